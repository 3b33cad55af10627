/*
 * Robolectric tests of the shared address book. They cover adding, editing, setting a default and
 * deleting from the user centre, picking an address for an order, and edge cases: a reload in
 * progress, a failed delete, a missing places database and phone validation. The stub
 * AddressServer keeps addresses per muid as maps that hold province, city and district codes. The
 * list and the editor show the names for those codes from the places database, which copyAreas
 * prepares before each test. add and save drive the editor and hand its result back to the list,
 * then call settle. row, item, rows and clickRow read the list's ListView by position.
 */
package com.welnelio.shareModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.welnelio.highrail.AppTestBase;
import com.welnelio.highrail.util.Constants;
import com.welnelio.highrail.util.TrainUtil;
import com.welnelio.shareModule.comm.Constant;
import com.welnelio.shareModule.entities.PostalInfo;
import com.welnelio.shareModule.entities.PostalInfoList;
import com.welnelio.shareModule.http.LoginAccessor;
import com.welnelio.stub.AddressServer;
import com.welnelio.stub.StubServer;

public class AddressesTest extends AppTestBase {
	/**
	 * Runs before every test so that the places database exists; listOpensBeforeThePlacesAreCopied
	 * removes it again to test the opposite case.
	 */
	@Before
	public void copyAreas() {
		// the databases, as the app copies them at start
		TrainUtil.initApp(app);
	}

	private static void pick(Activity screen, int button, String name) {
		screen.findViewById(button).performClick();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Picks by displayed name: the index is looked up in the dialog's items, and indexOf
		// returns -1 for a name that is not listed.
		dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf(name));
	}

	private static AddressListActivity.ViewHolder row(AddressListActivity list, int i) {
		// Reads the holder from a child view, so i counts laid-out rows, while item and rows go
		// through the adapter instead.
		return (AddressListActivity.ViewHolder) ((ListView) list.findViewById(android.R.id.list)).getChildAt(i).getTag();
	}

	private static PostalInfo item(AddressListActivity list, int i) {
		return (PostalInfo) ((ListView) list.findViewById(android.R.id.list)).getAdapter().getItem(i);
	}

	private static int rows(AddressListActivity list) {
		return ((ListView) list.findViewById(android.R.id.list)).getAdapter().getCount();
	}

	private static void clickRow(AddressListActivity list, int i) {
		ListView lv = (ListView) list.findViewById(android.R.id.list);
		// Position and id are both passed as i.
		lv.performItemClick(lv.getChildAt(i), i, i);
	}

	/** Saves the editor, confirms its message, and hands its result back to the list. */
	private void save(AddressListActivity list, Intent toEdit, AddressEditActivity edit, String message) throws Exception {
		edit.findViewById(R.id.BtnSave).performClick();
		AlertDialog dialog = alert();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(edit.isFinishing());
		// Delivers the editor's result code and data to the list as the answer to toEdit.
		shadowOf(list).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		// settle gives the list's reload time to finish, so callers can read the new rows right
		// after save.
		settle();
	}

	private void add(AddressListActivity list, String name, String phone, String address, String... places)
			throws Exception {
		list.findViewById(R.id.BtnAdd).performClick();
		Intent toEdit = shadowOf(app).getNextStartedActivity();
		AddressEditActivity edit = start(AddressEditActivity.class, toEdit);
		type(edit, R.id.EditName, name);
		type(edit, R.id.EditPhone, phone);
		type(edit, R.id.EditAddress, address);
		// With no places given, the editor keeps its own default province, city and area, which
		// the second add below checks as codes 310000 310100 310101.
		if (places.length > 0) {
			pick(edit, R.id.add_address_province, places[0]);
			pick(edit, R.id.add_address_city, places[1]);
			pick(edit, R.id.add_address_area, places[2]);
		}
		save(list, toEdit, edit, "添加常用地址成功!");
	}

	private static String codes(Map<String, String> address) {
		// Joins the three codes with spaces; a missing key appears as "null" through string
		// concatenation.
		return address.get("provinceCode") + " " + address.get("cityCode") + " " + address.get("districtCode");
	}

	@Test
	public void addEditMakeDefaultAndDeleteFromUserCentre() throws Exception {
		String muid = logIn("13977770001");
		AddressListActivity list = open(AddressListActivity.class, fromUserCentre(R.id.usercenter_address));
		ViewFlipper flipper = (ViewFlipper) list.findViewById(R.id.address_list_viewFlipper);
		// An empty list shows the tip view instead of the list.
		assertSame(list.findViewById(R.id.TvAddressTip), flipper.getCurrentView());

		// province, city and area chosen from the database travel as codes and come back as names
		add(list, "张三", "13912345678", "人民路1号", "江苏省", "苏州市", "姑苏区");
		// The names picked in the editor must reach the server as codes.
		assertEquals("320000 320500 320508", codes(AddressServer.of(muid).get(0)));
		// After the first address is added, the flipper turns from the tip to the list.
		assertSame(list.findViewById(android.R.id.list), flipper.getCurrentView());
		assertEquals("张三", row(list, 0).name.getText().toString());
		assertEquals("人民路1号", row(list, 0).address.getText().toString());
		PostalInfo first = item(list, 0);
		assertEquals("江苏省 苏州市 姑苏区", first.postalprovince + " " + first.postalcity + " " + first.postalarea);
		// the editor's own default place
		add(list, "李四", "13812345678", "淮海路2号");
		assertEquals("310000 310100 310101", codes(AddressServer.of(muid).get(1)));
		assertEquals(2, rows(list));

		// edit: the editor shows the names and sends the codes again
		clickRow(list, 0);
		Intent toEdit = shadowOf(app).getNextStartedActivity();
		AddressEditActivity edit = start(AddressEditActivity.class, toEdit);
		assertEquals("江苏省", text(edit, R.id.add_address_province));
		assertEquals("苏州市", text(edit, R.id.add_address_city));
		assertEquals("姑苏区", text(edit, R.id.add_address_area));
		type(edit, R.id.EditAddress, "人民路8号");
		save(list, toEdit, edit, "编辑常用地址成功!");
		assertEquals("人民路8号", row(list, 0).address.getText().toString());
		// Only the street was edited, and the stored codes must come back unchanged.
		assertEquals("320000 320500 320508", codes(AddressServer.of(muid).get(0)));

		// make it the default
		list.findViewById(R.id.BtnEdit).performClick();
		idle();
		touch(row(list, 0).btnDefault);
		settle();
		assertEquals("编辑常用地址成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", AddressServer.of(muid).get(0).get("isDefault"));
		// Setting the default must not disturb the stored codes.
		assertEquals("320000 320500 320508", codes(AddressServer.of(muid).get(0)));
		// In this state the default row's button reads 取消默认; after BtnFinish the same button reads
		// 默认.
		assertEquals("取消默认", row(list, 0).btnDefault.getText().toString());

		// delete the other one
		touch(row(list, 1).ImgDelete);
		// Deleting asks for confirmation, and the request goes out only after the dialog's
		// positive button is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		settle();
		assertEquals("删除常用地址成功", ShadowToast.getTextOfLatestToast());
		// One row remains both in the list and on the server.
		assertEquals(1, rows(list));
		assertEquals(1, AddressServer.of(muid).size());

		list.findViewById(R.id.BtnFinish).performClick();
		idle();
		assertEquals("默认", row(list, 0).btnDefault.getText().toString());
		assertEquals(View.VISIBLE, row(list, 0).btnDefault.getVisibility());
	}

	@Test
	public void pickReturnsTheChosenAddressToTheOrder() throws Exception {
		String muid = logIn("13977770002");
		AddressServer.add(muid, "王五", "13700000001", "深南大道3号", "518000", "440000", "440300", "440305");
		// Only the second address is marked isDefault, so getAddress with 1 is expected to return
		// just that one.
		AddressServer.add(muid, "赵六", "13700000002", "中关村5号", "100080", "110000", "110100", "110108")
				.put("isDefault", "1");
		// the order screen's receiver: the default address
		PostalInfoList defaults = LoginAccessor.getAddress(app, 1);
		assertEquals(1, defaults.size());
		PostalInfo receiver = defaults.getFirstItem();
		assertEquals("北京市 海淀区", receiver.postalprovince + " " + receiver.postalarea);

		// The pick intent carries the current receiver as selected_data, so the list opens with
		// that address already chosen.
		Intent pick = new Intent(Constants.ADDRESS_ACTION_PICK);
		pick.putExtra("action_model", 1604);
		pick.putExtra("selected_data", receiver);
		AddressListActivity list = open(AddressListActivity.class, pick);
		assertEquals(View.VISIBLE, list.findViewById(R.id.bottom).getVisibility());
		// In pick mode the rows show radio buttons and the bottom bar is visible.
		assertEquals(View.VISIBLE, row(list, 0).radio.getVisibility());

		// unchecking the receiver leaves nothing chosen
		clickRow(list, 1);
		list.findViewById(R.id.BtnSelected).performClick();
		assertEquals("请选择常用地址", ShadowToast.getTextOfLatestToast());
		assertFalse(list.isFinishing());

		clickRow(list, 0);
		list.findViewById(R.id.BtnSelected).performClick();
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		PostalInfo chosen = (PostalInfo) shadowOf(list).getResultIntent().getSerializableExtra("selected_data");
		assertEquals("王五 深南大道3号", chosen.postalname + " " + chosen.postaladdr);
		// The chosen address comes back with its place names filled in from its codes.
		assertEquals("广东省 深圳市 南山区", chosen.postalprovince + " " + chosen.postalcity + " " + chosen.postalarea);
	}

	@Test
	public void listKeepsItsRowsUntilTheReloadedAddressesAreShown() throws Exception {
		String muid = logIn("13977770003");
		AddressServer.add(muid, "王五", "13700000001", "深南大道3号", "518000", "440000", "440300", "440305");
		AddressListActivity list = open(AddressListActivity.class, fromUserCentre(R.id.usercenter_address));
		list.findViewById(R.id.BtnAdd).performClick();
		Intent toEdit = shadowOf(app).getNextStartedActivity();
		AddressEditActivity edit = start(AddressEditActivity.class, toEdit);
		type(edit, R.id.EditName, "张三");
		type(edit, R.id.EditPhone, "13912345678");
		type(edit, R.id.EditAddress, "人民路1号");
		edit.findViewById(R.id.BtnSave).performClick();
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		// the list asks for its addresses again: until their answer is shown, the list view and its adapter agree
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		shadowOf(list).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		background.runAll();
		// Restores the default executor so that later tasks in this test and in other tests run
		// normally.
		ShadowPausedAsyncTask.overrideExecutor(null);
		ListView lv = (ListView) list.findViewById(android.R.id.list);
		assertEquals(lv.getCount(), rows(list));
		settle();
		// Once the queued answer is shown, both the old address and the new one are listed.
		assertEquals(2, rows(list));
	}

	@Test
	public void failedDeleteKeepsTheRowsPlaceNames() throws Exception {
		String muid = logIn("13977770004");
		AddressServer.add(muid, "王五", "13700000001", "深南大道3号", "518000", "440000", "440300", "440305");
		AddressListActivity list = open(AddressListActivity.class, fromUserCentre(R.id.usercenter_address));
		AddressServer.of(muid).clear(); // deleted meanwhile on another phone

		list.findViewById(R.id.BtnEdit).performClick();
		idle();
		touch(row(list, 0).ImgDelete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The server reports that the address no longer exists, and the list shows this in a
		// dialog.
		assertEquals("该常用地址不存在", shadowOf(alert()).getMessage().toString());
		PostalInfo item = item(list, 0);
		// After the failed delete, the row must still hold its place names rather than lose them.
		assertEquals("广东省 深圳市 南山区", item.postalprovince + " " + item.postalcity + " " + item.postalarea);
	}

	@Test
	public void listOpensBeforeThePlacesAreCopied() throws Exception {
		String muid = logIn("13977770005");
		AddressServer.add(muid, "王五", "13700000001", "深南大道3号", "518000", "440000", "440300", "440305");
		// just installed and opened by another app: the places database is not copied yet
		app.deleteDatabase(Constant.DATABASE);
		app.getSharedPreferences(Constant.INIT_DB_VERSION, Context.MODE_PRIVATE).edit().clear().commit();
		// The list is opened by its action alone, without coming from the user centre.
		AddressListActivity list = open(AddressListActivity.class, new Intent(Constants.ADDRESS_ACTION_VIEW));
		assertEquals(1, rows(list));
		assertEquals("王五", row(list, 0).name.getText().toString());
	}

	@Test
	public void editorRefusesEightDigitPhone() throws Exception {
		AddressEditActivity edit = start(AddressEditActivity.class, new Intent(app, AddressEditActivity.class));
		type(edit, R.id.EditName, "张三");
		// An eight-digit number must be refused as a mobile number before any request is sent.
		type(edit, R.id.EditPhone, "87654321");
		type(edit, R.id.EditAddress, "人民路1号");
		List<String> before = StubServer.requests();
		// The request count before saving, which assertNothingSentSince compares against.
		int asked = before.size();
		edit.findViewById(R.id.BtnSave).performClick();
		idle();
		assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		assertNothingSentSince(asked);
	}
}
