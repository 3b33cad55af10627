/*
 * Shows a month calendar as a six-row, seven-column grid of day cells with a header bar for moving
 * between months, and reports the day the user picks to a subclass through setAction. onCreate and
 * onConfigurationChanged both rebuild the view through getContentView: getParams_2 sizes the cells
 * from the display, then the top bar and the grid are built, and setStartDay fills the cells with
 * dates. mStartedCalendar, mTodayCalendar and mSelectedCalendar are shared by every step;
 * mStartedCalendar holds the first day of the viewed month and is then moved back to the first
 * date shown in the grid. Picks before today are refused, and months before today's month cannot
 * be reached with the previous button.
 */
package com.welnelio.calendar;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.calendar.view.DayCellView;
import com.welnelio.calendar.view.DayViewStyle;
import com.welnelio.calendar.view.SymbolButton;
import com.welnelio.calendar.view.SymbolButton.symbol;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public abstract class MyCalendar extends Activity {

    /**
     * Pixel sizes below are worked out from the display in getParams_2 on each rebuild.
     */
    private int iDayCellHeight = 0;

    private int iDayCellWidth = 0;

    private int iTotalWidth = 0;

    private int iTotalDayCellHeight = 0;

    private int iTotalHeight = 0;

    private TextView tvMonth;
    private SymbolButton btnNext;
    private SymbolButton btnPrev;

    /**
     * Holds the 42 cells in row-major order as getCalendarRow adds them; updateCalendar gives them
     * consecutive dates in this order.
     */
    private ArrayList<DayCellView> mDayCells = new ArrayList<DayCellView>();
    /**
     * After setCurrentMonthView this is the date in the top-left cell, which can fall in the
     * previous month.
     */
    private Calendar mStartedCalendar = null;
    private Calendar mTodayCalendar = null;
    private Calendar mSelectedCalendar = null;

    private LinearLayout mDayContentLayout = null;

    /**
     * With the default of Sunday, DAY_OF_WEEK minus this value is always in 0..6, giving the grid
     * column of a weekday.
     */
    private int iFirstDayOfWeek = Calendar.SUNDAY;
    private int iCurrentViewYear = 0;
    private int iCurrentViewMonth = 0;

    /**
     * Both are given in dp and turned into pixels once in onCreate, before any layout uses them.
     */
    private int iTopLayoutHeight = 40;
    private int iDayHeaderHeight = 26;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        iTopLayoutHeight = DayViewStyle.dip2px(this, iTopLayoutHeight);
        iDayHeaderHeight = DayViewStyle.dip2px(this, iDayHeaderHeight);

        setContentView(getContentView());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // mStartedCalendar has been moved back to the start of a week, so it is reset to the first
        // of the viewed month before setCurrentMonthView shifts it again; this needs onCreate to
        // have run, since the calendars are created there.
        mStartedCalendar.set(iCurrentViewYear, iCurrentViewMonth, 1);
        setContentView(getContentView());
    }

    private void getParams_2() {

        // get parameters
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        iTotalWidth = display.getWidth();
        // The last column takes what integer division leaves over: a width of 1080 gives cells 154
        // wide and a last column of 1080 - 924 = 156.
        iDayCellWidth = iTotalWidth / 7;
        iTotalHeight = display.getHeight();
        // status bar height assumed to be 25dp
        int iStatusBarHeight = (int) Math.ceil(25 * getResources()
                .getDisplayMetrics().density);
        // With density 2 the status bar counts as 50 px, so a height of 1920 minus 50, the top bar
        // and the header is shared by the six rows, the last row getting the remainder.
        iTotalDayCellHeight = iTotalHeight - iStatusBarHeight - iTopLayoutHeight
                - iDayHeaderHeight;
        iDayCellHeight = (iTotalDayCellHeight) / 6;
        if (mTodayCalendar != null) {
            // rebuilt for a new screen: keep the month shown and the day selected
            return;
        }

        // Runs only on the first build; by default today is both the selected day and the month
        // shown.
        mTodayCalendar = Calendar.getInstance();
        mTodayCalendar.setFirstDayOfWeek(iFirstDayOfWeek);
        mStartedCalendar = Calendar.getInstance();
        mStartedCalendar.setFirstDayOfWeek(iFirstDayOfWeek);
        mSelectedCalendar = Calendar.getInstance();
        mSelectedCalendar.setFirstDayOfWeek(iFirstDayOfWeek);
        
        // An optional extra in yyyy-MM-dd form selects that day and opens its month; if parsing
        // fails the error is only logged and the defaults of today stay.
        String selectedTime = this.getIntent().getStringExtra("SelectedTime");
        if(selectedTime != null) {
          try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Date date = df.parse(selectedTime);
            mSelectedCalendar.setTime(date);
            mStartedCalendar.set(mSelectedCalendar.get(Calendar.YEAR),
                  mSelectedCalendar.get(Calendar.MONTH),
                  mSelectedCalendar.get(Calendar.DAY_OF_MONTH));
          } catch (Exception e) {
              Log.d("MyCalendar", "Exception: " + e);
          }
        }
    }

    private View getContentView() {

        // Must run first, since the layouts below read the sizes and calendars it sets.
        getParams_2();

        LinearLayout layMain = new LinearLayout(this);
        layMain.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));
        layMain.setBackgroundColor(DayViewStyle.iColorPageBkg);
        layMain.setOrientation(LinearLayout.VERTICAL);

        LinearLayout topLayout = getTopLayout();
        layMain.addView(topLayout);

        mDayContentLayout = getCalendarLayout();
        layMain.addView(mDayContentLayout);

        // Fills the cells only after getCalendarLayout has created them.
        setStartDay();
        return layMain;
    }

    /**
     * Builds the bar with the previous button, the month label and the next button; the label set
     * here is replaced by updateTopLayout during setStartDay.
     */
    private LinearLayout getTopLayout() {
        LinearLayout topLayout = new LinearLayout(this);
        topLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                iTopLayoutHeight));
        topLayout.setOrientation(LinearLayout.HORIZONTAL);
        topLayout.setGravity(Gravity.CENTER);
        topLayout.setBackgroundColor(DayViewStyle.iColorBkgTopLayout);

        int iHorPadding = DayViewStyle.dip2px(this, 20);
        int iBtnSize = DayViewStyle.dip2px(this, 26);
        // previous view button
        btnPrev = new SymbolButton(this, symbol.arrowLeft);
        btnPrev.setLayoutParams(new LayoutParams(iBtnSize, iBtnSize));
        btnPrev.setBackgroundResource(android.R.drawable.btn_default_small);
        btnPrev.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                setPrevViewItem();
            }
        });
        topLayout.addView(btnPrev);

        // view month label
        tvMonth = new TextView(this);
        tvMonth.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                iTopLayoutHeight));
        tvMonth.setGravity(Gravity.CENTER);
        tvMonth.setPadding(iHorPadding, 0, iHorPadding, 0);
        tvMonth.setTextColor(Color.BLACK);
        tvMonth.setTextSize(DayViewStyle.iTopFontSize);
        tvMonth.setText(mTodayCalendar.get(Calendar.YEAR) + "年" + (mTodayCalendar.get(Calendar.MONTH) + 1) + "月");
        topLayout.addView(tvMonth);

        // next view button
        btnNext = new SymbolButton(this, symbol.arrowRight);
        btnNext.setLayoutParams(new LayoutParams(iBtnSize, iBtnSize));
        btnNext.setBackgroundResource(android.R.drawable.btn_default_small);
        btnNext.setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {
                setNextViewItem();
            }

        });
        topLayout.addView(btnNext);
        return topLayout;
    }

    /**
     * Hides the previous button while the viewed month is today's month, so navigation cannot go
     * back before the current month; it reads mStartedCalendar while it still holds the first of
     * the viewed month.
     */
    private void setBtnPrevVisibility() {
        if (mStartedCalendar.get(Calendar.YEAR) == mTodayCalendar
                .get(Calendar.YEAR)
                && mStartedCalendar.get(Calendar.MONTH) == mTodayCalendar
                        .get(Calendar.MONTH)) {
            btnPrev.setVisibility(View.GONE);
        } else {
            btnPrev.setVisibility(View.VISIBLE);
        }
    }

    private LinearLayout createLayout(int iOrientation) {
        LinearLayout lay = new LinearLayout(this);
        lay.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));
        lay.setOrientation(iOrientation);
        return lay;
    }

    private LinearLayout getCalendarLayout() {
        mDayContentLayout = createLayout(LinearLayout.VERTICAL);

        mDayContentLayout.addView(getCalendarHeader());

        // Clearing before adding keeps the list at 42 cells when the view is rebuilt after a
        // configuration change.
        mDayCells.clear();

        for (int iRow = 0; iRow < 6; iRow++) {
            mDayContentLayout.addView(getCalendarRow(iRow));
        }

        return mDayContentLayout;
    }

    private View getCalendarHeader() {
        LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);
        layRow.setBackgroundColor(DayViewStyle.iColorFrameHeader);
        for (int iDay = 0; iDay < 7; iDay++) {
            TextView day = new TextView(this);
            day.setGravity(Gravity.CENTER);
            day.setTextSize(DayViewStyle.iDayHeaderFontSize);
            day.setTextColor(Color.WHITE);
            // The last header cell takes the leftover width so the header lines up with the day
            // columns.
            if (iDay == 6) {
                day.setLayoutParams(new LayoutParams(iTotalWidth
                                - iDayCellWidth * 6, iDayHeaderHeight));
            } else {
                day.setLayoutParams(new LayoutParams(iDayCellWidth,
                        iDayHeaderHeight));
            }
            int iWeekDay = DayViewStyle.getWeekDay(iDay, iFirstDayOfWeek);
            day.setText(DayViewStyle.getWeekDayName(iWeekDay));
            layRow.addView(day);
        }
        return layRow;
    }

    private View getCalendarRow(int rowIndex) {
        LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);
        for (int iDay = 0; iDay < 7; iDay++) {

            DayCellView dayCell = null;
            // The last row takes whatever height the integer division left over, and the last
            // column the leftover width.
            if (rowIndex == 5) {
                if (iDay == 6) {
                    dayCell = new DayCellView(this, iTotalWidth - iDayCellWidth
                            * 6, iTotalDayCellHeight - iDayCellHeight * 5, iDay);
                } else {
                    dayCell = new DayCellView(this, iDayCellWidth,
                          iTotalDayCellHeight - iDayCellHeight * 5, iDay);
                }
            } else {
                if (iDay == 6) {
                    dayCell = new DayCellView(this, iTotalWidth - iDayCellWidth
                            * 6, iDayCellHeight, iDay);
                } else {
                    dayCell = new DayCellView(this, iDayCellWidth,
                            iDayCellHeight, iDay);
                }
            }
            // Every cell shares one click handler, which reads the date from the clicked cell.
            dayCell.setItemClick(mOnDayCellClick); // bind days event on click
            mDayCells.add(dayCell);
            layRow.addView(dayCell);
        }
        return layRow;
    }

    private void setStartDay() {
        setCurrentMonthView();
        // Focus goes to the selected day's cell when it lies in the grid; otherwise nothing gets
        // focus here.
        DayCellView mDayCellselected = updateCalendar();
        if (mDayCellselected != null)
            mDayCellselected.requestFocus();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pressing left on a focused cell whose tag is 0 goes to the previous month while that
        // button is shown, and right on tag 6 goes to the next month; other keys go to the default
        // handling.
        for (int i=0; i < mDayCells.size(); i++) {
            DayCellView dayCell = mDayCells.get(i);
            if (dayCell.IsViewFocused()) {
                int position = Integer.valueOf((dayCell.getTag()).toString());
                if (position == 0 && keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                        && btnPrev.getVisibility() == View.VISIBLE) {
                    setPrevViewItem();
                    return true;
                } else if (position == 6 && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        setNextViewItem();
                        return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private DayCellView.OnItemClick mOnDayCellClick = new DayCellView.OnItemClick() {
        public void OnClick(DayCellView item) {
            Calendar calendar = item.getDate();
            // A day earlier than today only shows a short toast; today and later days become the
            // selection.
            if (compareToCalendar(calendar, mTodayCalendar)) {
                Toast.makeText(MyCalendar.this, "选择日期需从今天起", Toast.LENGTH_SHORT).show();
            } else {
                item.setSelected(true);
                mSelectedCalendar.set(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));

                // Redraws every cell so the old selection is cleared and the new one is marked.
                updateCalendar();

                String selectedDay = getSelectedDay(mSelectedCalendar);
                // Passes the pick as yyyy-MM-dd, for example 2 March of a year as year-03-02, to
                // the subclass.
                setAction(selectedDay);
            }
        }
    };

    public abstract void setAction(String selectedDay);

    @SuppressWarnings("deprecation")
    private boolean compareToCalendar(Calendar before, Calendar now) {
        int beforeYear = before.get(Calendar.YEAR);
        int beforeMonth = before.get(Calendar.MONTH);
        int beforeDay = before.get(Calendar.DAY_OF_MONTH);
        Date beforeDate = new Date(beforeYear - 1900, beforeMonth, beforeDay);

        int nowYear = now.get(Calendar.YEAR);
        int nowMonth = now.get(Calendar.MONTH);
        int nowDay = now.get(Calendar.DAY_OF_MONTH);
        Date nowDate = new Date(nowYear - 1900, nowMonth, nowDay);

        return beforeDate.before(nowDate);
    }

    private String getSelectedDay(Calendar calendar) {
        return (calendar.get(Calendar.YEAR) + "-"
                + format(calendar.get(Calendar.MONTH) + 1) + "-"
                + format(calendar.get(Calendar.DAY_OF_MONTH)));
    }

    private DayCellView updateCalendar() {
        DayCellView mDayCellselected = null;
        boolean bIsSelection = false;
        // The selection counts whenever its time is non-zero; a cell is marked only if its year,
        // month and day all match.
        if (0 != mSelectedCalendar.getTimeInMillis()) {
            bIsSelection = true;
        }
        final int iSelectedYear = mSelectedCalendar.get(Calendar.YEAR);
        final int iSelectedMonth = mSelectedCalendar.get(Calendar.MONTH);
        final int iSelectedDay = mSelectedCalendar
                .get(Calendar.DAY_OF_MONTH);

        Calendar calCalendar = Calendar.getInstance();
        // Starts from the top-left grid date and steps one day per cell, so the 42 cells get
        // consecutive dates across month edges.
        calCalendar.set(mStartedCalendar.get(Calendar.YEAR),
                mStartedCalendar.get(Calendar.MONTH),
                mStartedCalendar.get(Calendar.DAY_OF_MONTH));

        for (int i = 0; i < mDayCells.size(); i++) {
            final int iYear = calCalendar.get(Calendar.YEAR);
            final int iMonth = calCalendar.get(Calendar.MONTH);
            final int iDay = calCalendar.get(Calendar.DAY_OF_MONTH);
            DayCellView dayCell = mDayCells.get(i);
            boolean bToday = false;
            if (mTodayCalendar.get(Calendar.YEAR) == iYear
                    && mTodayCalendar.get(Calendar.MONTH) == iMonth
                    && mTodayCalendar.get(Calendar.DAY_OF_MONTH) == iDay) {
                bToday = true;
            }

            // False only for days of today's month that come before today; days of other months,
            // earlier ones included, stay true.
            boolean bFutureMonth = true;
            if (iYear == mTodayCalendar.get(Calendar.YEAR)
                    && iMonth == mTodayCalendar.get(Calendar.MONTH)
                    && iDay < mTodayCalendar.get(Calendar.DAY_OF_MONTH)) {
                bFutureMonth = false;
            }
            // The viewed month is passed with each date so every cell knows which month the grid
            // is showing.
            dayCell.setData(iYear, iMonth, iDay, bToday, bFutureMonth,
                    iCurrentViewMonth);

            boolean bSelected = false;
            // mark the day when select
            if (bIsSelection && (iSelectedDay == iDay)
                    && (iSelectedMonth == iMonth)
                    && (iSelectedYear == iYear)) {
                bSelected = true;
            }
            dayCell.setSelected(bSelected);
            if (bSelected) {
                mDayCellselected = dayCell;
            }
            calCalendar.add(Calendar.DATE, 1);
        }
        mDayContentLayout.invalidate();
        return mDayCellselected;
    }

    /**
     * Records the viewed year and month, updates the label while mStartedCalendar is still the
     * first of that month, then moves it back to the start of its week: a month starting on a
     * Wednesday (4) with Sunday (1) as first day gives 3, so the grid begins three days earlier.
     */
    private void setCurrentMonthView() {
        this.iCurrentViewYear = mStartedCalendar.get(Calendar.YEAR);
        this.iCurrentViewMonth = mStartedCalendar.get(Calendar.MONTH);
        mStartedCalendar.set(Calendar.DAY_OF_MONTH, 1);
        updateTopLayout();

        int iDay = mStartedCalendar.get(Calendar.DAY_OF_WEEK) - iFirstDayOfWeek;

        // A negative difference can only come with a first weekday other than Sunday; 6 is then
        // used as the column.
        if (iDay < 0) {
            iDay = 6;
        }
        mStartedCalendar.add(Calendar.DAY_OF_WEEK, -iDay);
    }

    private void updateTopLayout() {
        String s = mStartedCalendar.get(Calendar.YEAR) + "年"
                + (mStartedCalendar.get(Calendar.MONTH) + 1) + "月";
        tvMonth.setText(s);
        setBtnPrevVisibility();
    }

    private void setPrevViewItem() {
        // Month 0 steps back to month 11 of the previous year.
        iCurrentViewMonth--;
        if (iCurrentViewMonth == -1) {
            iCurrentViewMonth = 11;
            iCurrentViewYear--;
        }
        // The day is set to 1 before the month so a day such as 31 cannot roll the date into the
        // following month when the month changes.
        mStartedCalendar.set(Calendar.DAY_OF_MONTH, 1);
        mStartedCalendar.set(Calendar.MONTH, iCurrentViewMonth);
        mStartedCalendar.set(Calendar.YEAR, iCurrentViewYear);
        setCurrentMonthView();
        updateCalendar();
    }

    private void setNextViewItem() {
        // Month 11 steps forward to month 0 of the next year.
        iCurrentViewMonth++;
        if (iCurrentViewMonth == 12) {
            iCurrentViewMonth = 0;
            iCurrentViewYear++;
        }
        mStartedCalendar.set(Calendar.DAY_OF_MONTH, 1);
        mStartedCalendar.set(Calendar.MONTH, iCurrentViewMonth);
        mStartedCalendar.set(Calendar.YEAR, iCurrentViewYear);
        setCurrentMonthView();
        updateCalendar();
    }

    /**
     * Pads one-digit numbers with a leading zero, so 3 gives "03" and 12 stays "12".
     */
    private String format(int x) {
        String s = "" + x;
        if (s.length() == 1)
            s = "0" + s;
        return s;
    }
}
