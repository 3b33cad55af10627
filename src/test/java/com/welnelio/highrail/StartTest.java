/*
 * Drives the app's start-up from a launcher intent through the help screen and the skipped login
 * to the search screen, then checks the notice title and the search tab there. The four tests
 * share the TITLE constant and assertSearchScreen, and build each flow from AppTestBase helpers.
 * They cover a first start with help followed by a second start without it, a back press while
 * loading that is then cancelled, an exit question that must go when the search screen is
 * recreated, and a notice board that finishes itself when no board has been fetched.
 */
package com.welnelio.highrail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.welnelio.highrail.util.TrainUtil;
import com.welnelio.shareModule.LoginActivity;

public class StartTest extends AppTestBase {
	/**
	 * The notice title the stub data gives: expected both in the search screen's advise line and
	 * as the board screen's title.
	 */
	private static final String TITLE = "五一假期车票预售期调整公告";

	private void assertSearchScreen(LauncherActivity search) {
		assertEquals(TITLE, ((TextView) search.findViewById(R.id.advise)).getText().toString());
		TextView tab = (TextView) search.findViewById(R.id.zr_tool_btn1);
		assertEquals("搜索", tab.getText().toString());
		// getColor resolves the resource, so the comparison is between the ARGB ints of
		// R.color.tool and the tab's current text colour.
		assertEquals(search.getResources().getColor(R.color.tool), tab.getCurrentTextColor());
	}

	@Test
	public void startsHelpOnceThenSearchWithNotice() throws Exception {
		start(LauncherWait.class, launcherIntent());
		final HelpViewFlowActivity help = follow(HelpViewFlowActivity.class);
		// The private isFinish flag is read by reflection and polled until true before close is
		// tapped; renaming that field makes getDeclaredField throw NoSuchFieldException.
		final Field loaded = HelpViewFlowActivity.class.getDeclaredField("isFinish");
		loaded.setAccessible(true);
		waitFor(() -> loaded.getBoolean(help));
		help.findViewById(R.id.circle_layout_close).performClick();
		LauncherActivity search = skipLogin();
		assertSearchScreen(search);

		TextView advise = (TextView) search.findViewById(R.id.advise);
		touch(advise);
		CallBoardActivity board = follow(CallBoardActivity.class);
		assertEquals(TITLE, ((TextView) board.findViewById(R.id.TvCallBoardTitle)).getText().toString());
		assertEquals("2012-04-20", ((TextView) board.findViewById(R.id.TvCallBoardTime)).getText().toString());

		// the next start, in a new process: no help, the waiting screen fetches the board
		((CTApplication) app).setmCallBoard(null);
		// peekNextStartedActivity waits for the waiting screen to ask for its next screen without
		// consuming that start, so the start is still queued for skipLogin.
		start(LauncherWait.class, launcherIntent());
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertSearchScreen(skipLogin());
	}

	@Test
	public void backWhileLoadingThenCancelGoesOn() throws Exception {
		TrainUtil.setFirstHelp(app);
		// With AsyncTask work routed into a paused executor, nothing in the background runs until
		// runAll, so the back press lands while the waiting screen is still loading.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		start(LauncherWait.class, launcherIntent()).onBackPressed();
		background.runAll();
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// After the dialog's negative button, idle runs the work it posted, so the start that
		// skipLogin follows has been queued.
		idle();
		assertSearchScreen(skipLogin());
	}

	@Test
	public void exitQuestionGoesWithTheSearchScreenWhenThePhoneTurns() throws Exception {
		startFromLauncher();
		follow(LoginActivity.class).findViewById(R.id.TvSkip).performClick();
		ActivityController<LauncherActivity> search = Robolectric.buildActivity(LauncherActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		search.get().onBackPressed();
		AlertDialog exit = alert();
		// recreate destroys the search screen and builds a new one; the exit dialog shown on the
		// old instance must no longer be showing.
		search.recreate();
		assertFalse(exit.isShowing());
	}

	@Test
	public void boardOpenedAgainAfterTheAppWasKilledGoesBack() throws Exception {
		LauncherActivity search = openSearchScreen();
		touch(search.findViewById(R.id.advise));
		// The board intent is only taken from the queue here, not started, so the board can be
		// started after the application's cached board is cleared.
		Intent board = shadowOf(app).getNextStartedActivity();
		((CTApplication) app).setmCallBoard(null); // a new process: the notice not fetched yet
		// Started on that intent with no board cached, CallBoardActivity finishes itself during
		// start.
		assertTrue(start(CallBoardActivity.class, board).isFinishing());
	}
}
