/*
 * Runs two help screens built on the paging help activity and checks paging, the close and start
 * buttons, and how leaving relates to the start-up job. The subclasses record which thread ran the
 * job and whether the finish callback fired, and the tests read those fields from the test thread.
 */
package com.welnelio.shareModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.welnelio.highrail.AppTestBase;
import com.welnelio.shareModule.view.viewflow.ViewFlow;

public class HelpViewFlowTest extends AppTestBase {
	/** An app's help screen: three pages, and a start-up job run while they are shown. */
	public static class AppHelp extends HelpViewFlowActivity {
		boolean started;
		/**
		 * Written on the job's thread and read by the test's waits, hence volatile.
		 */
		volatile Thread job;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Three colour resources give the flow its three pages.
			setHelpData("高铁", new int[] { android.R.color.white, android.R.color.black, android.R.color.darker_gray }, null);
		}

		public void TreadIsFinish() {
			// The tests read this flag as the sign that the help handed over to the app.
			started = true;
		}

		public void TreadIsInterregnum() {
		}

		public void theTreadRun() {
			job = Thread.currentThread();
		}

		public void theApplicationExit() {
		}

		public View getCustomAdapterView(int layoutId, int position, View convertView, ViewGroup parent) {
			return null;
		}
	}

	@Test
	public void pagesThroughTheImagesAndStarts() throws Exception {
		final AppHelp help = start(AppHelp.class, new Intent(app, AppHelp.class));
		ViewFlow flow = (ViewFlow) help.findViewById(R.id.viewflow);
		assertEquals(3, flow.getChildCount());
		assertEquals(0, flow.getCurrentScreen());
		assertEquals(View.VISIBLE, flow.getChildAt(0).findViewById(R.id.circle_layout_close).getVisibility());

		swipeLeft(flow);
		assertEquals(1, flow.getCurrentScreen());
		swipeLeft(flow);
		assertEquals(2, flow.getCurrentScreen());
		swipeLeft(flow);
		// A third swipe on the last page leaves it at index 2; the flow does not wrap.
		assertEquals(2, flow.getCurrentScreen());

		// the last page offers to start the app once the start-up job is done
		View last = flow.getChildAt(2);
		assertEquals(View.GONE, last.findViewById(R.id.circle_layout_close).getVisibility());
		// The start button is tapped only after the job's thread has ended.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return help.job != null && !help.job.isAlive();
			}
		});
		last.findViewById(R.id.circle_layout_start).performClick();
		assertTrue(help.started);
		assertTrue(help.isFinishing());
	}

	/** A start-up job that is still running when the user leaves the help: it ends once the tap has come. */
	public static class SlowAppHelp extends AppHelp {
		volatile boolean tapped;

		@Override
		public void launchActivity() {
			tapped = true;
			super.launchActivity();
		}

		@Override
		public void theTreadRun() {
			super.theTreadRun();
			// Keeps the job alive until the tap sets the flag, or ends it early if the thread is
			// interrupted.
			while (!tapped) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	@Test
	public void closeTappedWhileTheJobRunsWaitsForIt() throws Exception {
		final SlowAppHelp help = start(SlowAppHelp.class, new Intent(app, SlowAppHelp.class));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return help.job != null;
			}
		});
		ViewFlow flow = (ViewFlow) help.findViewById(R.id.viewflow);
		// Close is tapped while the job is still looping; started being true right after the click
		// shows the close path let the job run out first.
		flow.getChildAt(0).findViewById(R.id.circle_layout_close).performClick();
		assertTrue(help.started);
		assertTrue(help.isFinishing());
	}

	private void swipeLeft(View v) {
		// For a view 400 pixels wide this drags from x 300 through 200 to 100 at mid height, half
		// the width spread over 300 ms.
		float y = v.getHeight() / 2;
		float from = v.getWidth() * 3 / 4;
		float to = v.getWidth() / 4;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, to, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, to, y, 0));
	}
}
