/*
 * Shows the announcement stored on the application object, closing at once if none is set, and
 * otherwise fills the time, title and text views with its strings after removing carriage returns.
 */
package com.welnelio.highrail;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.welnelio.highrail.base.HighRailBaseActivity;
import com.welnelio.highrail.model.CallBoard;

/**
 *   公告
 * */
public class CallBoardActivity extends HighRailBaseActivity {
	private TextView time, title, text;
	private CallBoard callBoard;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.call_board);

		init(this, -1);

		callBoard = ((CTApplication) getApplication()).getmCallBoard();
		// Returning right after finish keeps the view lookups and setText calls below from running
		// when there is no announcement.
		if (callBoard == null) {
			finish();
			return;
		}

		time = (TextView) findViewById(R.id.TvCallBoardTime);
		title = (TextView) findViewById(R.id.TvCallBoardTitle);
		text = (TextView) findViewById(R.id.TvCallBoardText);

		// Only carriage returns are removed, so line feeds still break lines in each view.
		time.setText(callBoard.getTimedesc().replace("\r", ""));
		title.setText(callBoard.getTitle().replace("\r", ""));
		text.setText(callBoard.getText().replace("\r", ""));
	}	
}
