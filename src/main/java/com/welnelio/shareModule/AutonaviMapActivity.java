/*
 * Shows one place on a map embedded in the app. onCreate reads the coordinates and name from the
 * launching intent and sets the screen title. If the coordinates are missing or invalid, it shows
 * a no-data dialog whose button finishes the activity. Otherwise it centres the map at zoom 17 and
 * adds a VenueOverlay holding a single marker labelled "1". The coordinate fields must be set
 * before the overlay is built, because the overlay reads them for its only item.
 */
package com.welnelio.shareModule;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.shareModule.comm.CommTools;
import com.welnelio.shareModule.comm.Constant;
import com.welnelio.shareModule.comm.Log;
import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.ItemizedOverlay;
import com.mapabc.mapapi.MapView;
import com.mapabc.mapapi.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class AutonaviMapActivity extends BaseMapActivity {
    private final String TAG = "AutonaviMapActivity";

    /**
     * Raw strings from the intent; X is treated as the longitude and Y as the latitude.
     */
    private String mGpsX;
    private String mGpsY;
    private String mName;
    /**
     * Parsed degrees, set only when both strings parse; getPoint and VenueOverlay read them.
     */
    private double mLatitude;
    private double mLongitude;
    private MapView mMapView = null;

    /**
     * Required by the map activity base; this screen never displays a route.
     */
    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.comm_module_autonavi_map);

        Intent intent = getIntent();

        mGpsX = intent
                .getStringExtra("Constant.intent.gpsX");
        mGpsY = intent
                .getStringExtra("Constant.intent.gpsY");
        mName = intent.getStringExtra("Constant.intent.name");

        mMapView = (MapView) this.findViewById(R.id.restaurant_map);

        updateTitle();
        
        try {
            String latitude = mGpsY;
            String longitude = mGpsX;
            Log.v(TAG, "latitude=" + latitude + ",longitude" + longitude);
            // If either extra is missing, the map is left unconfigured and no overlay is added.
            // mShowDialog is still true here unless the activity has already been paused.
            if ((longitude == null) || (latitude == null)) {
                // 无经纬度，显示提示框退出
                if (mShowDialog)
                    showDialog(Constant.NODATA);
                return;
            }
            // A value such as "abc" throws NumberFormatException and takes the same no-data path
            // as a missing value.
            mLatitude = Double.valueOf(latitude);
            mLongitude = Double.valueOf(longitude);

        } catch (NumberFormatException e) {
            e.printStackTrace();
            // 经纬度无效，同无经纬度
            if (mShowDialog)
                showDialog(Constant.NODATA);
            return;
        }
        
        
        Log.v(TAG, "latitude=" + mLatitude + ",longitude" + mLongitude);
        mMapView.getController().setZoom(17);
        mMapView.setBuiltInZoomControls(true);
        mMapView.getController().setCenter(getPoint(mLatitude, mLongitude));
        // The decoded resource is copied into a mutable bitmap because a Canvas can only draw onto
        // a mutable one.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.comm_module_map_model).copy(
                Bitmap.Config.ARGB_4444, true);
        bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        
        int textSize = getResources().getDimensionPixelSize(R.dimen.tiny_text_size);
        paint.setTextSize(textSize);
        String index = "1";
        // Centres the label horizontally: with a 40 px wide bitmap and an 8 px wide "1", the text
        // starts at x = 16. The baseline sits 13 dp below the top, converted to pixels.
        float width = paint.measureText(index);
        canvas.drawText(index, (bitmap.getWidth() - width) / 2, CommTools.dip2px(this, 13), paint);
        canvas.save();

        Drawable marker = new BitmapDrawable(bitmap);
        // Bounds start at the marker's intrinsic size, and the overlay constructor then anchors
        // them with boundCenterBottom so the bottom centre sits on the point.
        marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker
                .getIntrinsicHeight());
        mMapView.getOverlays().add(new VenueOverlay(marker));
    }

    /**
     * Uses the trimmed venue name as the title, or keeps the fixed default when the name is null
     * or blank.
     */
    private void updateTitle() {
        String title = "商家地图";
        if (mName != null && !mName.trim().equals(""))
            title = mName.trim();
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(title);
    }

    /**
     * Holds exactly one item: the venue at mLatitude and mLongitude, with mName as its snippet.
     */
    class VenueOverlay extends ItemizedOverlay<OverlayItem> {
        private List<OverlayItem> items = new ArrayList<OverlayItem>();
        private Drawable marker = null;

        public VenueOverlay(Drawable marker) {
            super(boundCenterBottom(marker));
            this.marker = marker;
            items.add(new OverlayItem(getPoint(mLatitude, mLongitude), "",
                    mName));
            // populate must run after the item list is filled, so the base class can read size and
            // createItem; without it the marker is neither drawn nor tappable.
            populate();
        }

        @Override
        protected OverlayItem createItem(int i) {
            return (items.get(i));
        }

        @Override
        public int size() {
            return (items.size());
        }

        @Override
        public void draw(android.graphics.Canvas canvas, MapView mapView,
                boolean shadow) {
            super.draw(canvas, mapView, shadow);
            boundCenterBottom(marker);
        }

        /**
         * Toasts the tapped item's snippet, which is the venue name, only while mShowDialog is
         * set. It returns true so the tap is consumed either way.
         */
        @Override
        protected boolean onTap(int i) {
            if (mShowDialog)
                Toast.makeText(AutonaviMapActivity.this,
                        items.get(i).getSnippet(), Toast.LENGTH_SHORT).show();
            return (true);
        }
    }

    /**
     * Converts degrees to the integer micro-degrees that GeoPoint takes, truncating toward zero,
     * so 31.2345678 becomes 31234567.
     */
    private GeoPoint getPoint(double lat, double lon) {
        return (new GeoPoint((int) (lat * 1000000), (int) (lon * 1000000)));
    }

    /**
     * Builds the no-data alert for Constant.NODATA. Any other id goes to BaseMapActivity, which
     * asks its controller first.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case Constant.NODATA:
                dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage(
                        "对不起，该商家没有经纬度").setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).create();
                break;

            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
}
