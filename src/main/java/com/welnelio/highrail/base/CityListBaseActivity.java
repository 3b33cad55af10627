/*
 * Provides a base screen for picking a station from a long list, with a floating letter overlay
 * and an auto-complete search box. onCreate runs the subclass hooks in a fixed order: content
 * view, letter table and database helper, then the hot-city and flight-city entries for citylist,
 * then adapters and listeners. A TextView inflated in init is added to the window in onStart and
 * removed in onStop. While the list scrolls, the overlay shows the section letter of the middle
 * visible row, and a Handler hides it three seconds after the last scroll. A TextWatcher cuts
 * search input back to 25 characters.
 */
package com.welnelio.highrail.base;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.highrail.R;
import com.welnelio.highrail.adapter.LetterListAdapter;
import com.welnelio.highrail.model.Station;

import java.util.ArrayList;

public abstract class CityListBaseActivity extends HighRailBaseActivity implements AbsListView.OnScrollListener {
    
	public ListView mAllListView;
	public int mHotCount = 0;
	public Cursor mHotCursor;
	public String[] flight_city_first_letter;
	public	LetterListAdapter llAdapter;
	public TextView mDialogText;
	public WindowManager windowManager;
	public Handler handler;
	public ArrayAdapter<String> aAdapter;
	public AutoCompleteTextView auto_text;
	public RemoveWindow mRemoveWindow;
	public ArrayList<Station> citylist = new ArrayList<Station>();
	boolean mShowing = false;
	int mScroll;
	int	selectType;
	static final int	SELECT_HOT_CITY		=	0;
	static final int	SELECT_FLIGHT_CITY	=	1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheContentView();
		initFirstLetter();
		init();
		setListViewOnItemClickListener();
		setAutoCompleteTextViewOnItemClickListener();
	}
	
	/**
	 * Hooks are called in dependency order: the letter table and database helper are set up before
	 * any cities are added.
	 */
	private void initFirstLetter() {
		setFirstletter();
		initDBHelper();
		addHotCityFirstLetter();
		// mHotCount is citylist's size between the two add hooks, so it counts whatever the
		// hot-city hook added; if that added 8 entries, the flight cities start at index 8.
		mHotCount = citylist.size();
		addFlightCityFirstLetter();
	}
	
	private void init() {
		// The overlay is inflated with no parent because it is not part of the layout; onStart
		// attaches it as a window of its own.
		mDialogText = (TextView) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.city_position, null);
        mDialogText.setVisibility(View.INVISIBLE);
        mRemoveWindow = new RemoveWindow();
        handler = new Handler();
        windowManager = getWindowManager();
        
        // mAllListView must already be assigned by setTheContentView or setAdapter, since the next
        // lines call it.
        setAdapter();
        
        mAllListView.setOnScrollListener(this);
        mAllListView.setFastScrollEnabled(true);
		
		initAutoData();
		auto_text.setAdapter(aAdapter);
	    // A threshold of 1 makes suggestions appear after the first typed character.
	    auto_text.setThreshold(1);
	    auto_text.addTextChangedListener(textWatcher);
	}
	
    public void onStart(){
        super.onStart();
        // The overlay window covers the screen, is translucent, and is neither touchable nor
        // focusable, so touches and keys still reach the list underneath.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                |WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        
        windowManager.addView(mDialogText, lp);
        // Resetting the counter means the first onScroll callback after the overlay is attached is
        // ignored, so no letter shows before the user scrolls.
        mScroll = 0;
        
    }
    
    public void onStop() {
        super.onStop();
        // removeView throws if the overlay is not attached, which is why the call is wrapped.
        try {
            mScroll = 0;
            windowManager.removeView(mDialogText);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    private void removeWindow() {
    	if (mShowing) {
    		mShowing = false;
    		mDialogText.setVisibility(View.INVISIBLE);
    	}
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        
        mScroll ++;
        if (mScroll >= 2) {
        	// Picks the row in the middle of the visible rows; with firstVisibleItem 10 and 7 rows
        	// visible, i is 10 + 3 = 13.
        	int i = firstVisibleItem + (visibleItemCount / 2);
            String letter = null;
            String hot = ((Station)mAllListView.getAdapter().getItem(i)).getHot();
            // Hot rows, and rows whose first letter contains "1", both show entry 0 of
            // flight_city_first_letter.
            if(hot != null && hot.contains("1")) {
            	letter = flight_city_first_letter[0];
            } else {
                letter = ((Station)mAllListView.getAdapter().getItem(i)).getFirst_letter();
                if (letter != null && letter.contains("1")) {
                	letter = flight_city_first_letter[0];
                }
            }
            if (letter != null) {
            	mShowing = true;
            	mDialogText.setVisibility(View.VISIBLE);
            	mDialogText.setText(letter);
            	// Dropping any pending hide before posting a new one makes the overlay vanish 3000
            	// ms after the last scroll, not the first.
            	handler.removeCallbacks(mRemoveWindow);
            	handler.postDelayed(mRemoveWindow, 3000);
            }
        }  
    }	

    /**
     * Posted through handler so that removeWindow changes the overlay on the UI thread.
     */
    final class RemoveWindow implements Runnable {
        @Override
        public void run() {
            removeWindow();
        }
    }
    
    public abstract void setTheContentView();
    
    public abstract void setFirstletter();
    
    public abstract void initDBHelper();
    
    public abstract void addHotCityFirstLetter();
    
    public abstract void addFlightCityFirstLetter();
    
    public abstract void setListViewOnItemClickListener();
    
	public abstract void setAdapter();
	
	public abstract void initAutoData();
	
	public abstract void setAutoCompleteTextViewOnItemClickListener();
	
    /**
     * beforeTextChanged stores the text and afterTextChanged reads its length to enforce the
     * 25-character limit.
     */
    private TextWatcher textWatcher = new TextWatcher() {
		private int selectionStart;
		private int selectionEnd;
		private CharSequence temp;

		@Override
		public void afterTextChanged(Editable s) {
			
			selectionStart = auto_text.getSelectionStart();
			selectionEnd = auto_text.getSelectionEnd();

			if (temp.length() > 25) {
				Toast.makeText(CityListBaseActivity.this, "不可超过25字", Toast.LENGTH_SHORT).show();
				// Removes the overflow just before the cursor; with 27 characters and the cursor
				// at 27, it deletes range 25 to 27.
				s.delete((selectionStart - (temp.length()-25)), selectionEnd);
				int tempSelection = selectionStart;
				// setText fires this watcher again, so the cursor position is saved first and
				// restored afterwards.
				auto_text.setText(s);
				auto_text.setSelection(tempSelection);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Every edit moves the cursor to the end of the text.
			auto_text.setSelection(auto_text.getText().length());
		}
	};
}
