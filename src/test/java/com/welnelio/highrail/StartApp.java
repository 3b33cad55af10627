package com.welnelio.highrail;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelio.highrail.view.viewflow.ViewFlow;
import com.welnelio.shareModule.LoginActivity;
import com.welnelio.stub.StubServer;

/**
 * Starts the app as a phone's launcher does (run it by name: mvn -B test -Dtest=StartApp):
 * the MAIN/LAUNCHER intent to LauncherWait, then through the help pictures or the login
 * screen (skipped) to the search screen, whose texts it prints; its picture goes to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h533dp-hdpi")
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		launcher.setClassName(app, LauncherWait.class.getName());
		Activity screen = start(LauncherWait.class, launcher);
		// Each next screen is started here from the intent the previous screen started, until the
		// search screen is reached.
		while (!(screen instanceof LauncherActivity)) {
			System.out.println("screen: " + screen.getClass().getSimpleName());
			if (screen instanceof HelpViewFlowActivity) {
				// look at the pictures up to the last one, then tap "start"
				waitFor(() -> StubServer.requests().contains("/highrail/getversion.do"));
				ViewFlow pictures = (ViewFlow) screen.findViewById(R.id.viewflow);
				pictures.snapToScreen(pictures.getViewsCount() - 1);
				screen.findViewById(R.id.circle_layout_start).performClick();
			} else if (screen instanceof LoginActivity) {
				screen.findViewById(R.id.TvSkip).performClick();
			}
			waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
			Intent next = shadowOf(app).getNextStartedActivity();
			screen = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		}
		// the version check runs in the background
		waitFor(() -> StubServer.requests().contains("/upgrade/"));
		// Runs what the answer posted to the main thread, so the texts and picture include it.
		idle();

		View root = screen.getWindow().getDecorView();
		System.out.println("screen: " + screen.getClass().getSimpleName());
		for (String text : texts(root, new ArrayList<String>())) {
			System.out.println("  " + text);
		}
		// The decor view's laid-out size. At w320dp-h533dp-hdpi (1.5x) that is about 480 x 800
		// pixels.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File file = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("picture: " + file.getPath());
	}

	/** The texts of the visible views, top to bottom. */
	private static List<String> texts(View view, List<String> texts) {
		// A view that is not VISIBLE hides its whole subtree, so its children are skipped too.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		// Depth first, in child order. The list is top to bottom only where the layouts stack
		// their children that way.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), texts);
			}
		}
		return texts;
	}
}
