/*
 * Collects and submits a train ticket order for one train. The train, stations and date come from
 * the launching intent; the user then picks a seat type, a ticket count of 1 to 9, passengers, a
 * delivery address and a delivery method. Changes to seat, count or delivery method call getPrice,
 * which runs getPriceTask to fetch fees from the server into priceResult. The next button
 * validates every section, builds an Order with setOrder and sends it through getOrderTask, which
 * opens OrderDetailActivity on success. All tasks share the single progress dialog field mPd, and
 * child screens are started for results using view ids as request codes.
 */
package com.welnelio.highrail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.highrail.base.HighRailBaseActivity;
import com.welnelio.highrail.http.TrainAccessor;
import com.welnelio.highrail.model.Order;
import com.welnelio.highrail.model.PriceResult;
import com.welnelio.highrail.model.Ticket;
import com.welnelio.highrail.model.Train;
import com.welnelio.highrail.util.Constants;
import com.welnelio.highrail.util.DateUtil;
import com.welnelio.highrail.util.NetIOUtils;
import com.welnelio.highrail.view.LinearLayoutForListView;
import com.welnelio.shareModule.LoginActivity;
import com.welnelio.shareModule.comm.CommTools;
import com.welnelio.shareModule.comm.Constant;
import com.welnelio.shareModule.db.AreaDBHelper;
import com.welnelio.shareModule.db.CityDBHelper;
import com.welnelio.shareModule.db.ProvinceDBHelper;
import com.welnelio.shareModule.entities.AddResult;
import com.welnelio.shareModule.entities.Contact;
import com.welnelio.shareModule.entities.ContactList;
import com.welnelio.shareModule.entities.PostalInfo;
import com.welnelio.shareModule.entities.PostalInfoList;
import com.welnelio.shareModule.entities.UserInfo;
import com.welnelio.shareModule.http.LoginAccessor;
import com.welnelio.shareModule.utils.LoginUtil;
import com.welnelio.statapi.StatApi;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in the fields below and is shared by the click listener, onActivityResult and
 * the async tasks; every task callback except doInBackground runs on the main thread.
 */
public class TrainOrderActivity extends HighRailBaseActivity {

    /**
     * Train passed in the "train" extra; supplies the train number, times, station type codes and
     * the ticket list used for seats and prices.
     */
    private Train train;
    /**
     * Taken from the intent extras; setOrder sends these station names, while the header shows
     * train.getStartStation() and train.getEndStation() instead.
     */
    private String startStation, endStation, date;

    private ImageView startImage, endImage;

    private TextView trainDate, trainInfo, checi, startStationEdit,
            endStationEdit, startTime, endTime;

    private Button seatType, choosePerson, chooseAddress, trainOrderNext;

    /**
     * Parallel arrays built in getBundleData: trainType[i] and trainTypePrice[i] describe the same
     * seat, and defaultSeatType indexes both.
     */
    private String[] trainType = null;
    private String[] trainTypePrice = null;

    /**
     * The one delivery address for the order; null means none is chosen, which puts the address
     * section into its add state and blocks submission.
     */
    private PostalInfo receiver = null;

    private TextView pName, pPhone, pProvince, pCity, pArea, pAddress, title,
            seatPrice, pay_price, traffic_price, daishou_price, ticketPriceCounts,
            priceTotal, helpClick;

    private ViewGroup helpViewGroup, trafficLay;

    /**
     * Kept equal to the number shown in mTvRoom; starts at 1, is passed to every price request and
     * must equal the passenger count before an order is sent.
     */
    private int currentTicketNum = 1; // 当前的订票数量

    /**
     * Index into trainType and trainTypePrice of the seat currently selected, first set in
     * getBundleData and then changed by the seat dialog.
     */
    private int defaultSeatType = 0; // 默认座位类型

    /**
     * Replaced by the train's own ticket list in getBundleData; setOrder scans it to find the
     * price for the seat text shown on the button.
     */
    ArrayList<Ticket> tickets = new ArrayList<Ticket>();

    private GetDefaultDataTask getDefaultDataTask;

    private UserInfo userinfo;

    private CheckBox orderCheck;

    /**
     * Delivery method code returned by TrainChooseTraffic; -1 means none chosen, which makes
     * getPrice skip the request and blocks submission.
     */
    private int currentTrafficType = -1;

    /**
     * At most one price request runs at a time: getPrice cancels this task before starting a new
     * one.
     */
    private getPriceTask getpriceTask;

    /**
     * The order request in flight, cancelled and replaced when the next button passes validation
     * again.
     */
    private getOrderTask getorderTask;

    /**
     * Last seat or failure dialog created here; onResume dismisses it if it is still showing.
     */
    private AlertDialog ad;

    /**
     * Written by getOrderTask.doInBackground so that onPostExecute can stamp the returned order
     * id, date and time onto the same object.
     */
    private Order order;

    /**
     * Cleared at the start of every getPrice call and set only by a successful getPriceTask;
     * getOrderTask sends nothing while it is null.
     */
    PriceResult priceResult = null;

    private Button mBtnEditPassenger, mBtnAddPassenger, mBtnFinishPassenger,
            mBtnEditAddress, mBtnAddAddress, mBtnFinishAddress, mAddRoom,
            mReduceRoom, mChooseTraffic;

    private TextView mTvRoom, mPassengerTip, mReceiverTip;

    private LinearLayoutForListView layoutListView;

    private ImageView mImgDeleteAddress;

    private ViewGroup mReceiverLay;

    /**
     * True while the passenger list is in edit mode, where each row shows a delete icon and the
     * finish button replaces add and edit.
     */
    private boolean bEditPassenger = false;

    private PassengerListAdapter mAdapter;

    /**
     * Passengers backing PassengerListAdapter; filled from defaults, replaced wholesale by the
     * multi-pick screen, and edited row by row.
     */
    private ContactList mPassengerData = new ContactList();

    /**
     * Row opened in PassengerEditActivity; onActivityResult replaces the contact at this position
     * when R.id.ListPassenger returns.
     */
    private int mSelectedPassengerPos = -1;

    /**
     * True while the address section is in edit mode, showing the finish button and, when an
     * address exists, the delete icon.
     */
    private boolean mEditAddress = false;

    /**
     * Loads the user's default passengers and default address off the main thread, then merges
     * them into screen state and refreshes both sections.
     */
    private class GetDefaultDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is shown only when the network helper returns false for this
            // task; any exception while showing it is ignored.
            if (!NetIOUtils.showNoNetDialogForTask(TrainOrderActivity.this,
                    getDefaultDataTask)) {
                try {
                    mPd = ProgressDialog
                            .show(TrainOrderActivity.this, "请稍后", "数据处理中...");
                    mPd.setCancelable(true);
                } catch (Exception e) {
                }

            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // 默认常用联系人
            mDefaultContact = LoginAccessor.getContacts(TrainOrderActivity.this,
                    1);
            // 默认地址
            mDefaultPostalInfo = LoginAccessor.getAddress(TrainOrderActivity.this,
                    1);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Default contacts are appended after any passengers already in the list rather than
            // replacing them.
            if (mDefaultContact != null) {
                for (Contact item : mDefaultContact.getList()) {
                    mPassengerData.addItem(item);
                }
            }
            // An address is adopted only when exactly one comes back; with none or several,
            // receiver keeps its current value.
            if (mDefaultPostalInfo != null && mDefaultPostalInfo.size() == 1) {
                receiver = mDefaultPostalInfo.getFirstItem();
            }

            // Refreshes the passenger list and the address section so they match the data just
            // merged.
            setDefaultContact();

            if (mPd != null) {
                mPd.dismiss();
            }

            // Passing false opens the help screen only when the stored help counter is still 0.
            showHelpDialog(false);

        }

    }

    /**
     * Caches the row views of one passenger item so getView can refill a recycled row without
     * looking the views up again.
     */
    class ViewHolder {
        int position;

        ImageView ImgDelete;

        TextView name;

        TextView cardtype;

        TextView cardNo;
    }

    /**
     * Adapter over mPassengerData that draws each passenger row and, in edit mode, wires the
     * delete icon to a confirmation dialog.
     */
    private class PassengerListAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        public PassengerListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mPassengerData.size();
        }

        @Override
        public Object getItem(int position) {
            return mPassengerData.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only negative positions are rejected here; getItem is called next with the position
            // as given.
            if (position < 0) {
                throw new AssertionError("tried to get a view out of range");
            }
            Contact item = mPassengerData.getItem(position);

            ViewHolder holder;
            // A new row is inflated only when there is no view to recycle; otherwise the holder
            // stored in its tag is reused.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.selected_passenger_edit_item, null);
                holder = new ViewHolder();
                holder.ImgDelete = (ImageView) convertView
                        .findViewById(R.id.ImgDelete);
                holder.name = (TextView) convertView.findViewById(R.id.TvName);
                holder.cardtype = (TextView) convertView
                        .findViewById(R.id.TvCardType);
                holder.cardNo = (TextView) convertView.findViewById(R.id.TvCardNo);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Stored so the holder always records which passenger the recycled row now shows.
            holder.position = position;

            holder.name.setText(item.name);
            // The card type code is turned into a display name by CommTools, the same lookup the
            // submit check uses.
            holder.cardtype.setText(CommTools.getCardName(item.cardType));
            holder.cardNo.setText(item.cardNo);

            // The row position goes into the icon's tag so the shared click listener knows which
            // passenger to delete.
            if (bEditPassenger) { // 编辑状态
                holder.ImgDelete.setVisibility(View.VISIBLE);
                holder.ImgDelete.setTag(position);
                holder.ImgDelete.setOnClickListener(clickListener);

            } else {
                holder.ImgDelete.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * One listener shared by all rows; it finds the row from the tag set in getView.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Read back from the tag and captured as final so the dialog's confirm callback
                // can use it after onClick returns.
                final int pos = Integer.valueOf(v.getTag().toString());
                // 删除动作
                new AlertDialog.Builder(TrainOrderActivity.this)
                        .setTitle("请选择操作")
                        .setMessage("确定删除此项乘机人信息")
                        .setCancelable(true)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.dismiss();
                                        // Removing a passenger does not change currentTicketNum,
                                        // so the count mismatch is caught later by the submit
                                        // check.
                                        mPassengerData.remove(pos);
                                        setPassengerListAdapter();
                                    }
                                })
                        .setNegativeButton("取消", null).show();

            }
        };

    }

    private ContactList mDefaultContact;
    private PostalInfoList mDefaultPostalInfo;
    private ProgressDialog mPd;
    private SyncPassengerTask mSyncContactTask;
    private SyncReceiverTask mSyncAddressTask;
    /**
     * Overwritten from each edit screen's "syn_checkbox" extra just before showSyncDataDialog
     * reads it; when false no upload is started.
     */
    private boolean mSynCheck = true;// 是否同步
    /**
     * Selects which background upload showSyncDataDialog starts; SYNC_ADDRESS below selects the
     * other one.
     */
    private final int SYNC_CONTACT = 1601;
    private final int SYNC_ADDRESS = 1602;

    /**
     * Order matters: the login check runs first, then the layout and base init, then intent data,
     * then views, then the defaults task.
     */
    @Override
    public void onCreate(Bundle saveBundle) {
        super.onCreate(saveBundle);
        // 需要登录的地方
        if (!LoginUtil.isLogin(TrainOrderActivity.this)) {
            // A user who is not logged in is sent to LoginActivity with this package, this class
            // and the original extras so the screen can be reopened afterwards.
            Intent intent = new Intent(TrainOrderActivity.this,
                    LoginActivity.class);
            intent.putExtra("com.welnelio.shareModule.comm.targerPackageName", getPackageName());
            intent.putExtra("com.welnelio.shareModule.comm.targetClassName",
                    TrainOrderActivity.class.getName());
            intent.putExtra("com.welnelio.shareModule.comm.targetData", this.getIntent().getExtras());
            startActivity(intent);
            // finish and return stop the rest of onCreate, so no view or intent data is touched
            // for a user who is not logged in.
            finish();
            return;
        }

        userinfo = LoginUtil.getUserInfo(TrainOrderActivity.this);

        setContentView(R.layout.train_order);
        init(this, -1);
        // Must run before initView, which reads train and indexes trainType with defaultSeatType.
        getBundleData(saveBundle);
        initView();
        // 异步获取默认联系人和默认地址
        getDefaultDataTask = new GetDefaultDataTask();
        // Started last because its onPostExecute updates views that initView has just looked up.
        getDefaultDataTask.execute();
    }

    /**
     * Reads the train and trip data from the launching intent's extras and builds the seat and
     * price arrays from the train's tickets.
     */
    private void getBundleData(Bundle saveBundle) {
        Bundle bundle = this.getIntent().getExtras();
        train = (Train) bundle.getSerializable("train");
        startStation = bundle.getString("startStation");
        date = bundle.getString("date");
        endStation = bundle.getString("endStation");

        tickets = train.getTickets();
        List<String> list = new ArrayList<String>();
        List<String> plist = new ArrayList<String>();
        for (int i = 0; i < tickets.size(); i++) {
            // Seats whose price is "--" are left out; for tickets A at 100, B at "--" and C at 200
            // the arrays become [A, C] and [100, 200].
            if (!train.getTickets().get(i).getSeatPrice().equals("--")) {
                list.add(train.getTickets().get(i).getSeatType());
                plist.add(train.getTickets().get(i).getSeatPrice());
            }
        }
        trainType = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
        	// The seat equal to Constants.TRAIN_TYPE[3] becomes the initial selection; with no
        	// match defaultSeatType stays 0, the first priced seat.
        	if (list.get(i).equals(Constants.TRAIN_TYPE[3])){
        		defaultSeatType = i;
        	}
            trainType[i] = list.get(i);
        }
        trainTypePrice = new String[plist.size()];
        for (int i = 0; i < plist.size(); i++) {
            trainTypePrice[i] = plist.get(i);
        }
    }

    /**
     * Looks up every view, fills the train header, and attaches listeners; all plain clicks go
     * through myListener, which dispatches by view id.
     */
    private void initView() {

        choosePerson = (Button) findViewById(R.id.choose_person);
        chooseAddress = (Button) findViewById(R.id.choose_address);
        trainOrderNext = (Button) findViewById(R.id.train_order_next);

        seatType = (Button) findViewById(R.id.train_order_seattype);
        pName = (TextView) findViewById(R.id.train_order_address_name);
        pPhone = (TextView) findViewById(R.id.train_order_address_phone);
        pProvince = (TextView) findViewById(R.id.train_order_province);
        pCity = (TextView) findViewById(R.id.train_order_city);
        pArea = (TextView) findViewById(R.id.train_order_area);
        pAddress = (TextView) findViewById(R.id.train_order_address);
        title = (TextView) findViewById(R.id.train_order_title);
        seatPrice = (TextView) findViewById(R.id.train_order_seatprice);

        ticketPriceCounts = (TextView) findViewById(R.id.confirm_price_count);
        pay_price = (TextView) findViewById(R.id.confirm_pay_price);
        daishou_price = (TextView) findViewById(R.id.confirm_daishou_price);
        traffic_price = (TextView) findViewById(R.id.confirm_traffic_price);

        priceTotal = (TextView) findViewById(R.id.confirm_price_counts);

        trafficLay = (ViewGroup) findViewById(R.id.btn_relative3);

        orderCheck = (CheckBox) findViewById(R.id.train_order_check);
        orderCheck.setChecked(false);
        helpClick = (TextView) findViewById(R.id.train_order_help_click);
        helpViewGroup = (ViewGroup) findViewById(R.id.train_order_help_lay);
        helpClick.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        checi = (TextView) findViewById(R.id.train_order_checi);
        trainInfo = (TextView) findViewById(R.id.train_order_traininfo);
        startStationEdit = (TextView) findViewById(R.id.start_station);
        endStationEdit = (TextView) findViewById(R.id.end_station);
        trainDate = (TextView) findViewById(R.id.train_order_date);
        startTime = (TextView) findViewById(R.id.start_time);
        endTime = (TextView) findViewById(R.id.arr_time);
        startImage = (ImageView) findViewById(R.id.start_station_img);
        endImage = (ImageView) findViewById(R.id.end_station_img);

        checi.setText(train.getCheci());
        trainInfo.setText(train.getInfo());
        startStationEdit.setText(train.getStartStation());
        endStationEdit.setText(train.getEndStation());
        trainDate.setText(date);
        startTime.setText(train.getStartTime());
        endTime.setText(train.getEndTime());
        // Station type "0", "2" and "1" pick the start, end and pass-through icons; any other
        // value leaves the image without a background.
        if (train.getStartStationType().equals("0")) {
            startImage.setBackgroundResource(R.drawable.start_station_ico);
        } else if (train.getStartStationType().equals("2")) {
            startImage.setBackgroundResource(R.drawable.end_station_ico);
        } else if (train.getStartStationType().equals("1")) {
            startImage.setBackgroundResource(R.drawable.pass_station_ico);
        }
        if (train.getEndStationType().equals("0")) {
            endImage.setBackgroundResource(R.drawable.start_station_ico);
        } else if (train.getEndStationType().equals("2")) {
            endImage.setBackgroundResource(R.drawable.end_station_ico);
        } else if (train.getEndStationType().equals("1")) {
            endImage.setBackgroundResource(R.drawable.pass_station_ico);
        }

        // The next button is only restyled by the checkbox, never disabled, so the terms check in
        // myListener is what stops an unchecked submit.
        trainOrderNext.setTextColor(0xFF808080);
        orderCheck
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {

                            orderCheck
                                    .setButtonDrawable(R.drawable.check1_active);
                            trainOrderNext
                                    .setTextColor(getResources().getColor(R.color.gray2));
                            trainOrderNext
                                    .setBackgroundResource(R.drawable.btn_orange_selector);

                        } else {

                            orderCheck
                                    .setButtonDrawable(R.drawable.check1_normal);
                            trainOrderNext.setTextColor(0xFF808080);
                            trainOrderNext
                                    .setBackgroundResource(R.drawable.btn_oranger_disable);
                        }
                    }
                });

        // Each view gets its own myListener instance; they hold no state, so behaviour depends
        // only on the clicked view's id.
        mBtnEditPassenger = (Button) findViewById(R.id.BtnEditPassenger);
        mBtnEditPassenger.setOnClickListener(new myListener());

        mBtnAddPassenger = (Button) findViewById(R.id.BtnAddPassenger);
        mBtnAddPassenger.setOnClickListener(new myListener());

        mBtnFinishPassenger = (Button) findViewById(R.id.BtnFinishPassenger);
        mBtnFinishPassenger.setOnClickListener(new myListener());

        mPassengerTip = (TextView) findViewById(R.id.TvPassnegerTip);
        mReceiverTip = (TextView) findViewById(R.id.TvAddressTip);

        mReceiverLay = (ViewGroup) findViewById(R.id.train_order_adress_layout);
        mReceiverLay.setOnClickListener(new myListener());

        mBtnEditAddress = (Button) findViewById(R.id.BtnEditAddress);
        mBtnEditAddress.setOnClickListener(new myListener());

        mBtnAddAddress = (Button) findViewById(R.id.BtnAddAddress);
        mBtnAddAddress.setOnClickListener(new myListener());

        mBtnFinishAddress = (Button) findViewById(R.id.BtnFinishAddress);
        mBtnFinishAddress.setOnClickListener(new myListener());

        mImgDeleteAddress = (ImageView) findViewById(R.id.ImgDeleteAddress);
        mImgDeleteAddress.setOnClickListener(new myListener());

        helpClick.setOnClickListener(new myListener());
        mChooseTraffic = (Button) findViewById(R.id.choose_traffic);
        mChooseTraffic.setOnClickListener(new myListener());

        layoutListView = (LinearLayoutForListView) findViewById(R.id.ListPassenger);

        layoutListView.setOnItemClickListener(new LinearLayoutForListView.OnItemClickListener() {

            @Override
            public void onItemClick(ViewGroup parent, View view, int position) {

                // Remembers the row so the edited contact can be put back at the same position
                // when R.id.ListPassenger returns.
                mSelectedPassengerPos = position;
                Intent intent = new Intent(TrainOrderActivity.this,
                        PassengerEditActivity.class);
                Contact contact = mPassengerData.getItem(position);
                intent.putExtra("Passenger", contact);
                // The list view's id doubles as the request code, which onActivityResult matches
                // to replace this passenger.
                startActivityForResult(intent, R.id.ListPassenger);

            }
        });

        seatType.setOnClickListener(new myListener());
        choosePerson.setOnClickListener(new myListener());
        chooseAddress.setOnClickListener(new myListener());
        trainOrderNext.setOnClickListener(new myListener());

        title.setText("票务预订" + "(" + train.getCheci() + ")");
        // Shows the initial seat and price without a price request, since the delivery method is
        // still -1 and getPrice would skip it anyway.
        seatType.setText(trainType[defaultSeatType]);
        seatPrice.setText(getString(R.string.rmb)
                + trainTypePrice[defaultSeatType] + "元");

        // 订票数量
        mAddRoom = (Button) findViewById(R.id.hotel_order_add);
        mReduceRoom = (Button) findViewById(R.id.hotel_order_reduce);
        mAddRoom.setOnClickListener(new myListener());

        mReduceRoom.setOnClickListener(new myListener());
        mTvRoom = (TextView) findViewById(R.id.TvRoom);
        // The counter starts at 1 with the reduce button disabled, matching currentTicketNum and
        // setEnabled(1).
        mTvRoom.setText("1");
        mReduceRoom.setEnabled(false);
        mReduceRoom.setBackgroundResource(R.drawable.reduce_disable);
        // Long presses jump the count: add doubles it and reduce halves it, both through the same
        // methods as a short click.
        mAddRoom.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                addRoomNum(true);
                return true;
            }
        });

        mReduceRoom.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                reduceRoomNum(true);
                return true;
            }
        });

    }

    /**
     * Refreshes both the passenger and the address sections from current state.
     */
    private void setDefaultContact() {
        setPassengerListAdapter();
        setReceiverView();
    }

    /**
     * Dismisses a seat or failure dialog left open when the screen returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (ad != null && ad.isShowing()) {
            ad.dismiss();
        }
    }

    /**
     * Shows the priced seats; choosing one updates the button and price text, and only a different
     * index changes defaultSeatType and requests a new price.
     */
    private void setSeatType() {
        ad = new AlertDialog.Builder(TrainOrderActivity.this)
                .setTitle("选择坐席")
                .setItems(trainType, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        seatType.setText(trainType[which]);
                        seatPrice.setText(getString(R.string.rmb)
                                + trainTypePrice[which] + "元");

                        if (which != defaultSeatType) {
                            defaultSeatType = which;
                            getPrice(currentTicketNum + "",
                                    trainTypePrice[defaultSeatType],
                                    currentTrafficType + "");
                        }

                    }
                }).create();
        ad.show();
    }

    /**
     * Reads the count back from mTvRoom, raises it, updates buttons and re-prices only if the
     * count changed. A long press doubles with a cap of 9: 3 becomes 6 and 5 becomes min(10, 9) =
     * 9.
     */
    private void addRoomNum(boolean isLong) {
        int currentNum = Integer.valueOf(mTvRoom.getText().toString());
        if (isLong) {// 长按
            currentNum = Math.min(currentNum * 2, 9);
        } else {
            currentNum++;
        }
        // Set only when the count really changed; a long press at 9 gives 9 again, so no new price
        // request is made.
        boolean f = false;
        if (currentTicketNum != currentNum) {
            f = true;
        }

        currentTicketNum = currentNum;

        mTvRoom.setText(currentNum + "");
        setEnabled(currentNum);

        if (f) {
            getPrice(currentTicketNum + "", trainTypePrice[defaultSeatType],
                    currentTrafficType + "");
        }

    }

    /**
     * Lowers the count read from mTvRoom and re-prices when it changed. A long press halves with
     * integer division, so 7 becomes 3 and 3 becomes 1; a short click subtracts one.
     */
    private void reduceRoomNum(boolean isLong) {
        int currentNum = Integer.valueOf(mTvRoom.getText().toString());

        if (isLong) {// 长按
            currentNum /= 2;
        } else {
            currentNum--;
        }

        boolean f = false;
        if (currentTicketNum != currentNum) {
            f = true;
        }

        currentTicketNum = currentNum;

        mTvRoom.setText(currentNum + "");
        setEnabled(currentNum);

        if (f) {
            getPrice(currentTicketNum + "", trainTypePrice[defaultSeatType],
                    currentTrafficType + "");
        }
    }

    /**
     * With no delivery method chosen the button keeps its default prompt; otherwise it shows the
     * text returned by the delivery screen.
     */
    private void changeTraffic(String text) {
        if (currentTrafficType == -1) {
            mChooseTraffic.setText("选择配送方式");
        } else {
            mChooseTraffic.setText(text);
        }
    }

    /**
     * At 1 only the reduce button is disabled and at 9 only the add button; in those two cases the
     * other button keeps whatever state an earlier call gave it, and counts 2 to 8 enable both.
     */
    private void setEnabled(int num) {

        if (num == 1) {
            mReduceRoom.setEnabled(false);
            mReduceRoom.setBackgroundResource(R.drawable.reduce_disable);
        } else if (num == 9) {
            mAddRoom.setEnabled(false);
            mAddRoom.setBackgroundResource(R.drawable.add_disable);
        } else {
            mAddRoom.setEnabled(true);
            mAddRoom.setBackgroundResource(R.drawable.hotel_order_add_selector);

            mReduceRoom.setEnabled(true);
            mReduceRoom.setBackgroundResource(R.drawable.hotel_order_reduce_selector);
        }
    }

    /**
     * Request codes are the ids of the views that opened each screen; only RESULT_OK is handled,
     * so a cancelled screen leaves all state as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == R.id.choose_person) {
                // 选择完毕后的常用联系人之后的逻辑
                mPassengerData.clear();
                mPassengerData = (ContactList) data
                        .getSerializableExtra("selected_data");
                setPassengerListAdapter();
            }
            if (requestCode == R.id.choose_address) {
                // 选择完毕后的收货地址的逻辑
                receiver = (PostalInfo) data
                        .getSerializableExtra("selected_data");
                setReceiverView();
            }

            // 每次添加选择的联系之后的逻辑
            if (requestCode == R.id.BtnAddPassenger) {
                Contact contact = (Contact) data
                        .getSerializableExtra("selected_data");
                mSynCheck = data.getBooleanExtra("syn_checkbox", false);
                mPassengerData.addItem(contact);
                setPassengerListAdapter();
                showSyncDataDialog(SYNC_CONTACT, contact); // 同步到服务器
            }
            if (requestCode == R.id.ListPassenger) {
                Contact contact = (Contact) data
                        .getSerializableExtra("selected_data");
                mSynCheck = data.getBooleanExtra("syn_checkbox", false);
                // Replaces the row recorded in mSelectedPassengerPos when the row was tapped.
                mPassengerData.replaceByPos(mSelectedPassengerPos, contact);
                setPassengerListAdapter();
                showSyncDataDialog(SYNC_CONTACT, contact); // 同步到服务器
            }

            // A new address replaces any current one, since the order holds a single receiver.
            if (requestCode == R.id.BtnAddAddress) {
                // 每次添加地址之后的逻辑
                receiver = (PostalInfo) data
                        .getSerializableExtra("selected_data");
                mSynCheck = data.getBooleanExtra("syn_checkbox", false);
                setReceiverView();
                showSyncDataDialog(SYNC_ADDRESS, receiver);// 同步到服务器
            }
            // Result of tapping the shown address to edit it; handled like a new address,
            // including the optional upload.
            if (requestCode == R.id.train_order_adress_layout) { // 修改地址之后的回调
                receiver = (PostalInfo) data
                        .getSerializableExtra("selected_data");
                mSynCheck = data.getBooleanExtra("syn_checkbox", false);
                setReceiverView();
                showSyncDataDialog(SYNC_ADDRESS, receiver);// 同步到服务器
            }

            // The delivery code arrives as a string; it is stored as an int, and the original
            // string is passed to getPrice.
            if (requestCode == R.id.choose_traffic) { // 选择配送之后的逻辑
                String type = data.getStringExtra("traffic_type");
                String text = data.getStringExtra("traffic_text");
                currentTrafficType = Integer.valueOf(type);
                // 经过配送选择之后重置数据和价格
                changeTraffic(text);
                getPrice(currentTicketNum + "", trainTypePrice[defaultSeatType], type);

            }

        }

    }

    /**
     * Sets the address section from receiver and mEditAddress: with an address it shows the
     * address fields and either edit or finish plus delete; without one it shows the tip and
     * either add or finish.
     */
    private void setReceiverView() {

        if (receiver != null) {
            if (mEditAddress) {
                mBtnAddAddress.setVisibility(View.GONE);
                mBtnEditAddress.setVisibility(View.GONE);
                mBtnFinishAddress.setVisibility(View.VISIBLE);
                mImgDeleteAddress.setVisibility(View.VISIBLE);

            } else {
                mBtnAddAddress.setVisibility(View.GONE);
                mBtnEditAddress.setVisibility(View.VISIBLE);
                mBtnFinishAddress.setVisibility(View.GONE);
                mImgDeleteAddress.setVisibility(View.GONE);

            }
            mReceiverTip.setVisibility(View.GONE);
            mReceiverLay.setVisibility(View.VISIBLE);
            chooseAddress.setText("选择地址");

            pName.setText(receiver.postalname);
            pPhone.setText(receiver.postalphone);
            pProvince.setText(receiver.postalprovince);
            pCity.setText(receiver.postalcity);
            pArea.setText(receiver.postalarea);
            pAddress.setText(receiver.postaladdr);

            // An address with an empty city hides the combined city and area row.
            if (receiver.postalcity.equals("")) {
                findViewById(R.id.city_area_layout).setVisibility(View.GONE);
            } else {
                findViewById(R.id.city_area_layout).setVisibility(View.VISIBLE);

            }

            // A province name longer than six characters switches the address row to vertical, so
            // it stacks instead of sitting side by side.
            if (receiver.postalprovince.length() > 6) {
                ((LinearLayout) findViewById(R.id.address_linear))
                        .setOrientation(LinearLayout.VERTICAL);
            } else {
                ((LinearLayout) findViewById(R.id.address_linear))
                        .setOrientation(LinearLayout.HORIZONTAL);
            }
            findViewById(R.id.train_order_address_arrow).setVisibility(
                    View.VISIBLE);

        } else {
            if (mEditAddress) {
                mBtnAddAddress.setVisibility(View.GONE);
                mBtnEditAddress.setVisibility(View.GONE);
                mBtnFinishAddress.setVisibility(View.VISIBLE);
                mImgDeleteAddress.setVisibility(View.GONE);

            } else {
                mBtnAddAddress.setVisibility(View.VISIBLE);
                mBtnEditAddress.setVisibility(View.GONE);
                mBtnFinishAddress.setVisibility(View.GONE);
                mImgDeleteAddress.setVisibility(View.GONE);
            }
            mReceiverTip.setVisibility(View.VISIBLE);
            mReceiverLay.setVisibility(View.GONE);
            chooseAddress.setText("添加地址");

            findViewById(R.id.train_order_address_arrow)
                    .setVisibility(View.GONE);
        }

    }

    /**
     * Sets the add, edit and finish buttons from edit mode, then shows either the passenger list
     * or the empty tip from the list size.
     */
    private void setPassengerListAdapter() {
        if (bEditPassenger) {
            mBtnAddPassenger.setVisibility(View.GONE);
            mBtnEditPassenger.setVisibility(View.GONE);
            mBtnFinishPassenger.setVisibility(View.VISIBLE);
        } else {
            mBtnAddPassenger.setVisibility(View.VISIBLE);
            mBtnEditPassenger.setVisibility(View.VISIBLE);
            mBtnFinishPassenger.setVisibility(View.GONE);
        }
        if (mPassengerData.size() > 0) {
            // With passengers present the edit button is made visible here, overriding the choice
            // made by the edit mode check above.
            mBtnEditPassenger.setVisibility(View.VISIBLE);
            mPassengerTip.setVisibility(View.GONE);

            layoutListView.setVisibility(View.VISIBLE);
            choosePerson.setText("选择乘客");

            // The adapter is created once; later calls notify it, and setAdapter is called on
            // every refresh either way.
            if (mAdapter == null) {
                mAdapter = new PassengerListAdapter(this);
            } else {
                mAdapter.notifyDataSetChanged();
            }

            layoutListView.setAdapter(mAdapter);

        } else {
            mBtnEditPassenger.setVisibility(View.GONE);
            mPassengerTip.setVisibility(View.VISIBLE);
            layoutListView.setVisibility(View.GONE);
            choosePerson.setText("添加乘客");
        }

    }

    /**
     * Builds an Order from the current screen state; prices and customer id are added later by
     * getOrderTask.
     */
    private Order setOrder() {
        final Order order = new Order();
        order.setCheci(train.getCheci());
        order.setEndStation(endStation);
        order.setStartStation(startStation);
        order.setTicketNum(currentTicketNum + "");
        order.setDate(date);
        order.setStartTime(train.getStartTime());
        order.setEndTime(train.getEndTime());
        order.setSeatType(seatType.getText().toString());
        order.setExpressType(currentTrafficType + "");

        // 得到坐席票价
        for (Ticket et : tickets) {
            if (et.getSeatType().equals(seatType.getText().toString())) {
                order.setPrice(et.getSeatPrice());
                break;
            }
        }

        order.setPassengers(mPassengerData.getList());
        // 设置收件人信息
        order.setReceiver(receiver);
        return order;
    }

    // 勾选同步时，把联系人或地址同步到服务器
    private void showSyncDataDialog(int type, Object o) {

        if (mSynCheck) {
            if (type == SYNC_CONTACT) {

                if (mSyncContactTask != null) {
                    mSyncContactTask.cancel(true);
                }
                mSyncContactTask = new SyncPassengerTask();
                mSyncContactTask.execute((Contact) o);

            } else if (type == SYNC_ADDRESS) {
                if (mSyncAddressTask != null) {
                    mSyncAddressTask.cancel(true);
                }
                mSyncAddressTask = new SyncReceiverTask();
                mSyncAddressTask.execute((PostalInfo) o);
            }
        }

    }

    /**
     * Uploads one edited or new passenger to the user's saved contacts and reports the outcome in
     * a toast.
     */
    private class SyncPassengerTask extends AsyncTask<Contact, Void, AddResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!NetIOUtils.showNoNetDialogForTask(TrainOrderActivity.this,
                    mSyncContactTask)) {

                try {

                    mPd = ProgressDialog.show(TrainOrderActivity.this,
                            "请稍后", "数据处理中...");
                    mPd.setCancelable(true);

                } catch (Exception e) {
                }

            }
        }

        @Override
        protected AddResult doInBackground(Contact... params) {
            Contact contact = params[0];
            String opType = "0";
            // opType is "0" when the contact's id is not positive and "1" when it is.
            if (contact.id > 0) {
                opType = "1";
            }
            return LoginAccessor
                    .addContact(TrainOrderActivity.this, params[0],
                            opType);
        }

        /**
         * A null result or a failing one without a description shows a generic retry toast; result
         * "0" means success, and otherwise the server's description is shown.
         */
        @Override
        protected void onPostExecute(AddResult result) {
            super.onPostExecute(result);

            if (mPd != null) {
                mPd.dismiss();
            }
            if (result == null) {
                Toast.makeText(TrainOrderActivity.this, "请稍后再试", Toast.LENGTH_SHORT)
                        .show();
            } else if (result.result != null && result.result.equals("0")) { // 同步成功
                Toast.makeText(TrainOrderActivity.this, "同步数据成功！",
                        Toast.LENGTH_SHORT).show();
            } else {
                if (result.description != null
                        && !result.description.equals("")) {
                    Toast.makeText(TrainOrderActivity.this, result.description,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(TrainOrderActivity.this, "请稍后再试",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Uploads one delivery address to the user's saved addresses after turning its place names
     * into codes.
     */
    private class SyncReceiverTask extends
            AsyncTask<PostalInfo, Void, AddResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!NetIOUtils.showNoNetDialogForTask(TrainOrderActivity.this,
                    mSyncAddressTask)) {

                try {
                    mPd = ProgressDialog.show(TrainOrderActivity.this,
                            "请稍后", "数据处理中...");
                    mPd.setCancelable(true);

                } catch (Exception e) {
                }

            }
        }

        @Override
        protected AddResult doInBackground(PostalInfo... params) {
            PostalInfo info = params[0];
            String opType = "0";
            // Same opType rule as for passengers: "1" for a positive id, otherwise "0".
            if (info.id > 0) {
                opType = "1";
            }

            String currentProvince, currentCity, currentArea;
            // Each region helper is closed right after its single lookup, so at most one of the
            // three is open at a time.
            ProvinceDBHelper pdb = new ProvinceDBHelper(TrainOrderActivity.this);
            currentProvince = pdb.getProvinceCode(info.postalprovince);
            if (pdb != null) {
                pdb.close();
            }
            CityDBHelper cdb = new CityDBHelper(TrainOrderActivity.this);
            currentCity = cdb.getCityCode(info.postalcity);
            if (cdb != null) {
                cdb.close();
            }
            AreaDBHelper adb = new AreaDBHelper(TrainOrderActivity.this);
            currentArea = adb.getAreaCode(info.postalarea);
            if (adb != null) {
                adb.close();
            }
            // A new PostalInfo is sent, holding codes in place of names, so receiver keeps the
            // names it displays.
            PostalInfo newInfo = new PostalInfo();
            newInfo.id = info.id;
            newInfo.postaladdr = info.postaladdr;
            newInfo.postalarea = currentArea;
            newInfo.postalcity = currentCity;
            newInfo.postalcode = info.postalcode;
            newInfo.postalisDefault = info.postalisDefault;
            newInfo.postalname = info.postalname;
            newInfo.postalphone = info.postalphone;
            newInfo.postalprovince = currentProvince;
            return LoginAccessor.addAddress(TrainOrderActivity.this,
                    newInfo, opType);
        }

        @Override
        protected void onPostExecute(AddResult result) {
            super.onPostExecute(result);

            if (mPd != null) {
                mPd.dismiss();
            }
            if (result == null) {
                Toast.makeText(TrainOrderActivity.this, "请稍后再试", Toast.LENGTH_SHORT)
                        .show();
            } else if (result.result != null && result.result.equals("0")) { // 同步成功
                Toast.makeText(TrainOrderActivity.this, "同步数据成功！",
                        Toast.LENGTH_SHORT).show();
            } else {
                if (result.description != null
                        && !result.description.equals("")) {
                    Toast.makeText(TrainOrderActivity.this, result.description,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(TrainOrderActivity.this, "请稍后再试",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Cancels any running price request and clears priceResult, then starts a new request only
     * when the count is at least 1 and a delivery method is chosen. For example, 2 tickets with
     * delivery -1 send nothing and leave priceResult null.
     */
    private void getPrice(String ticknum, String price,
                          String trafficType) {

        if (getpriceTask != null) {
            getpriceTask.cancel(true);
            getpriceTask = null;
        }
        priceResult = null;
        if (Integer.valueOf(ticknum) >= 1
                && Integer.valueOf(trafficType) != -1) {
            getpriceTask = new getPriceTask();
            getpriceTask.execute(price, ticknum, trafficType);
        }
    }

    /**
     * Fetches the fee breakdown for one seat price, ticket count and delivery method and shows it
     * in the price panel.
     */
    class getPriceTask extends AsyncTask<String, Void, PriceResult> {
        String ticketPrice;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!NetIOUtils.showNoNetDialogForTask(TrainOrderActivity.this,
                    getpriceTask)) {

                try {

                    mPd = ProgressDialog.show(TrainOrderActivity.this,
                            "请稍后", "正在计算费用...");
                    mPd.setCancelable(true);

                } catch (Exception e) {
                }

            }
        }

        @Override
        protected PriceResult doInBackground(String... params) {
            PriceResult pr = null;
            // Kept so onPostExecute can compute the ticket subtotal from the same price that was
            // sent.
            ticketPrice = params[0];
            try {
                // Arguments are passed as price, ticket count, delivery method, the order getPrice
                // gives to execute.
                pr = TrainAccessor.getPriceResult(TrainOrderActivity.this,
                        ticketPrice, params[1], params[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return pr;
        }

        @Override
        protected void onPostExecute(PriceResult re) {

            if (re != null) {
                findViewById(R.id.TvPriceTip).setVisibility(View.GONE);
                findViewById(R.id.train_list_confirm_layout05).setVisibility(
                        View.VISIBLE);
                // Stored only on success; getOrderTask reads the fees from here.
                priceResult = re;
                priceTotal.setText("共计：" + getString(R.string.rmb)
                        + re.getTotalPrice() + "元");

                pay_price.setText(String.valueOf(re.getPayFee()) + "元");

                traffic_price.setText(String.valueOf(re.getLogisticsFee())
                        + "元");

                daishou_price.setText(String.valueOf(re.getServiceFee()) + "元");

                // The ticket subtotal is computed locally with BigDecimal using the count at
                // display time: "120.5" times 2 shows 241.0.
                ticketPriceCounts.setText(new BigDecimal(ticketPrice)
                        .multiply(new BigDecimal(currentTicketNum))
                        + "元");


            } else {
                findViewById(R.id.TvPriceTip).setVisibility(View.VISIBLE);
                findViewById(R.id.train_list_confirm_layout05).setVisibility(
                        View.GONE);
            }
            // mPd is shared by all tasks, so clearing it here also drops any dialog a later task
            // has just assigned.
            if (mPd != null) {
                mPd.dismiss();
                mPd = null;
            }
        }
    }

    /**
     * Sends the order with the latest fees and, on a "0" code, opens the order detail screen for
     * the returned order id.
     */
    class getOrderTask extends AsyncTask<Order, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!NetIOUtils.showNoNetDialogForTask(TrainOrderActivity.this,
                    getorderTask)) {

                try {
                    mPd = ProgressDialog.show(TrainOrderActivity.this, "请稍后",
                            "数据处理中...");
                    mPd.setCancelable(true);

                } catch (Exception e) {
                }

            }
        }

        @Override
        protected String doInBackground(Order... params) {
            String result = null;
            order = params[0];
            // Runs on the worker thread; the customer id comes from the user info loaded in
            // onCreate.
            order.setCustId(userinfo.muid);
            // Without a price result no request is made and null is returned, which onPostExecute
            // treats as a failed order.
            if (priceResult != null) {
                order.setPaidPrice(priceResult.getPayFee());
                order.setExpressPrice(priceResult.getLogisticsFee());
                order.setServicePrice(priceResult.getServiceFee());
                order.setTotalPrice(priceResult.getTotalPrice());
                try {
                    result = TrainAccessor.sendOrder(TrainOrderActivity.this,
                            order);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String re) {

            if (re != null) {
                try {
                    // The response is JSON: code "0" means success and message carries the new
                    // order id.
                    JSONObject o = new JSONObject(re);
                    String code = o.optString("code"); // 成功为0
                    String orderId = o.optString("message");

                    if (code != null && code.equals("0")) {
                        // 下单成功
                        order.setOrderId(orderId);
                        order.setOrderDate(DateUtil.getCurrentDate());
                        order.setOrderTime(DateUtil.getTime());
                        Intent i = new Intent(TrainOrderActivity.this,
                                OrderDetailActivity.class);
                        i.putExtra("orderId", order.getOrderId());
                        startActivity(i);
                        StatApi.onEvent(TrainOrderActivity.this, "Train_Order_OK");
                    } else {
                        // 下单失败
                        StatApi.onEvent(TrainOrderActivity.this, "Train_Order_FAIL");
                        showFailDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // 下单失败
                    StatApi.onEvent(TrainOrderActivity.this, "Train_Order_FAIL");
                    showFailDialog();
                }
            } else {
                // 下单失败
                StatApi.onEvent(TrainOrderActivity.this, "Train_Order_FAIL");
                showFailDialog();
            }
            if (mPd != null) {
                mPd.dismiss();
                mPd = null;
            }
        }
    }

    /**
     * Records a failure event and shows a one-button dialog kept in ad so onResume can dismiss it.
     */
    private void showFailDialog() {
        StatApi.onEvent(TrainOrderActivity.this, "Train_Order_Fail");
        ad = new AlertDialog.Builder(TrainOrderActivity.this)
                .setTitle(R.string.alert_dialog_tip)
                .setMessage("下单失败，请重新下订单")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        ad.show();
    }

    /**
     * Confirms and then clears the address only on this screen; no upload or server call is made.
     */
    private void showDeleteReceiver() {
        new AlertDialog.Builder(TrainOrderActivity.this).setTitle("请选择操作")
                .setMessage("确定删除此配送地址").setCancelable(true)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        receiver = null;
                        setReceiverView();
                    }
                }).setNegativeButton("取消", null).show();

    }

    /**
     * With f true the help screen always opens; with f false it opens only while the stored
     * counter is 0, which is also the default when nothing is stored.
     */
    private void showHelpDialog(boolean f) {
        SharedPreferences sp = getSharedPreferences(HelpDailogActivity.SP_TAG,
                Activity.MODE_PRIVATE);
        int i = sp.getInt(HelpDailogActivity.SP_TAG, 0);

        if ((i == 0 && f == false) || f) {

            Intent intent = new Intent(TrainOrderActivity.this,
                    HelpDailogActivity.class);
            startActivity(intent);

        }

    }

    /**
     * Dispatches clicks by view id; the ids used to open child screens are reused as request codes
     * in onActivityResult.
     */
    class myListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.train_order_seattype:
                    setSeatType();
                    break;

                case R.id.hotel_order_reduce:
                    reduceRoomNum(false);
                    break;

                case R.id.hotel_order_add:
                    addRoomNum(false);
                    break;

                case R.id.BtnEditPassenger:
                    bEditPassenger = true;

                    setPassengerListAdapter();
                    break;

                // Opens the passenger editor with no contact, so its result is handled as an added
                // passenger.
                case R.id.BtnAddPassenger:
                    startActivityForResult(new Intent(
                                    TrainOrderActivity.this,
                                    PassengerEditActivity.class),
                            R.id.BtnAddPassenger);
                    break;

                case R.id.BtnFinishPassenger:
                    bEditPassenger = false;
                    setPassengerListAdapter();

                    break;
                case R.id.choose_person:
                    Intent intentPassenger = new Intent(
                            Constants.PASSENGER_ACTION_PICK);
                    // The current passengers are passed only when there are any, so the picker can
                    // show them as already selected.
                    if (mPassengerData != null && mPassengerData.size() > 0) {
                        intentPassenger.putExtra(
                                "selected_data",
                                mPassengerData);
                    }
                    intentPassenger.putExtra("action_model",
                            Constant.CONTACT_ACTION_MULTI_PICK_INDEX);
                    startActivityForResult(intentPassenger, R.id.choose_person);
                    break;

                case R.id.BtnEditAddress:
                    mEditAddress = true;
                    setReceiverView();

                    break;
                case R.id.BtnAddAddress:
                    startActivityForResult(new Intent(
                                    TrainOrderActivity.this,
                                    AddressNativeEditActivity.class),
                            R.id.BtnAddAddress);
                    break;
                case R.id.BtnFinishAddress:
                    mEditAddress = false;
                    setReceiverView();

                    break;
                case R.id.choose_address:
                    // Opens the address picker by its intent action with the current receiver,
                    // which may be null.
                    Intent intentContact = new Intent(
                            Constants.ADDRESS_ACTION_PICK);
                    intentContact.putExtra("action_model",
                            Constant.ADDRESS_ACTION_PICK_INDEX);
                    intentContact.putExtra("selected_data",
                            receiver);
                    startActivityForResult(intentContact, R.id.choose_address);
                    break;
                case R.id.train_order_adress_layout:
                    // 编辑已存地址
                    Intent intent = new Intent(TrainOrderActivity.this,
                            AddressNativeEditActivity.class);
                    intent.putExtra("PostalInfo", receiver);
                    startActivityForResult(intent,
                            R.id.train_order_adress_layout);
                    break;
                case R.id.ImgDeleteAddress:
                    showDeleteReceiver();
                    break;

                case R.id.choose_traffic:
                    // Passes the current delivery code, -1 when none is chosen, to the delivery
                    // screen.
                    Intent itf = new Intent(TrainOrderActivity.this,
                            TrainChooseTraffic.class);
                    itf.putExtra("traffic", currentTrafficType);
                    startActivityForResult(itf, R.id.choose_traffic);

                    break;
                case R.id.train_order_help_click:
                    showHelpDialog(true);
                    break;
                // Validates in a fixed order and stops at the first problem with a shake and a
                // toast: passengers present, passenger count equal to tickets, each passenger's
                // name, card type and card number, then the address fields, delivery method and
                // terms box.
                case R.id.train_order_next:

                    Animation shake = AnimationUtils.loadAnimation(
                            TrainOrderActivity.this, R.anim.shake);
                    int seatCount = currentTicketNum;
                    // 乘客数据集合
                    if (mPassengerData.size() < 1) {
                        mPassengerTip.requestFocus();
                        mPassengerTip.startAnimation(shake);
                        Toast.makeText(TrainOrderActivity.this, "请选择乘坐人",
                                Toast.LENGTH_SHORT).show();
                        break;
                    } else if (mPassengerData.size() != seatCount) {
                        Toast.makeText(TrainOrderActivity.this, "乘客数和预订票数不相同",
                                Toast.LENGTH_SHORT).show();
                        break;
                    } else if (mPassengerData.size() >= 1) {
                        for (Contact c : mPassengerData.getList()) {
                            if (c.name == null || c.name.equals("")) {
                                layoutListView.requestFocus();
                                layoutListView.startAnimation(shake);
                                Toast.makeText(TrainOrderActivity.this, "请填写乘坐人姓名",
                                        Toast.LENGTH_SHORT).show();
                                // return leaves onClick from inside the loop; it has the same
                                // effect as the break statements used elsewhere.
                                return;
                            }
                            String cardname = CommTools
                                    .getCardName(c.cardType);
                            // A card type code that CommTools cannot name counts as missing.
                            if (cardname == null || cardname.equals("")) {
                                layoutListView.requestFocus();
                                layoutListView.startAnimation(shake);
                                Toast.makeText(TrainOrderActivity.this,
                                        "请填写乘坐人证件类型", Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            }
                            if (c.cardNo == null || c.cardNo.equals("")) {
                                layoutListView.requestFocus();
                                layoutListView.startAnimation(shake);
                                Toast.makeText(TrainOrderActivity.this,
                                        "请填写乘坐人证件号码", Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            }
                        }
                    }

                    // 地址
                    if (receiver == null) {
                        mReceiverTip.requestFocus();
                        mReceiverTip.startAnimation(shake);
                        Toast.makeText(TrainOrderActivity.this, "请选择配送地址",
                                Toast.LENGTH_SHORT).show();
                        break;

                    } else if (receiver.postaladdr == null
                            || receiver.postaladdr.equals("")) {
                        mReceiverLay.startAnimation(shake);
                        Toast.makeText(TrainOrderActivity.this, "请填写详细配送地址",
                                Toast.LENGTH_SHORT).show();
                        break;
                    } else if (receiver.postaladdr.length() >= 180) {
                        mReceiverLay.startAnimation(shake);
                        Toast.makeText(TrainOrderActivity.this, "详细配送地址过长",
                                Toast.LENGTH_SHORT).show();
                        break;
                    } else if (receiver.postalname == null
                            || receiver.postalname.equals("")) {
                        mReceiverLay.startAnimation(shake);
                        Toast.makeText(TrainOrderActivity.this,
                                "请填写配送地址的接收人的姓名", Toast.LENGTH_SHORT).show();
                        break;
                    } else if (receiver.postalphone == null
                            || receiver.postalphone.equals("")) {

                        mReceiverLay.startAnimation(shake);
                        Toast.makeText(TrainOrderActivity.this,
                                "请填写配送地址的接收人的手机号", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    if (currentTrafficType == -1) {
                        trafficLay.requestFocus();
                        (trafficLay).startAnimation(shake);
                        Toast.makeText(TrainOrderActivity.this, "请选择配送方式",
                                Toast.LENGTH_SHORT).show();
                        break;
                    } else if ((orderCheck).isChecked() == false) {
                        helpViewGroup.startAnimation(shake);
                        Toast.makeText(TrainOrderActivity.this, "请查看并接受服务条款",
                                Toast.LENGTH_SHORT).show();
                        break;
                    }

                    StatApi.onEvent(TrainOrderActivity.this, "Train_Order");
                    // Reached only after every check passed; any earlier order task is cancelled
                    // before the new one starts.
                    Order order = setOrder();
                    if (getorderTask != null) {
                        getorderTask.cancel(true);
                        getorderTask = null;
                    }
                    getorderTask = new getOrderTask();
                    getorderTask.execute(order);

                    break;
            }

        }
    }

}
