/*
 * Drives the frequent-passenger list and its editor against a stub passenger server, checking
 * after each step that the rows on screen match what the server stores. The list starts the editor
 * for a result; the helpers start that editor, press save, confirm its dialogs and hand its result
 * code back to the list, after which the list reloads. Passengers for the picking tests are
 * created directly through the accessor, so the list's first load already finds them.
 */
package com.welnelio.shareModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.highrail.AppTestBase;
import com.welnelio.highrail.util.Constants;
import com.welnelio.shareModule.entities.Contact;
import com.welnelio.shareModule.entities.ContactList;
import com.welnelio.shareModule.http.LoginAccessor;
import com.welnelio.stub.PassengerServer;
import com.welnelio.stub.StubServer;

public class FrequentPassengersTest extends AppTestBase {
	/**
	 * Set by each test's login and used by assertShowsServer to look up that account's passengers,
	 * so it must be set before any such assertion.
	 */
	private String muid;

	private static ListView listView(Activity list) {
		return (ListView) list.findViewById(android.R.id.list);
	}

	private static View row(Activity list, int position) {
		ListView view = listView(list);
		return view.getAdapter().getView(position, null, view);
	}

	/** The names the list shows and the names the server keeps, in order. */
	private void assertShowsServer(Activity list, String... names) {
		List<String> shown = new ArrayList<String>();
		// The adapter is re-read on every pass and may still be null before the first load, in
		// which case no rows are counted.
		for (int i = 0; listView(list).getAdapter() != null && i < listView(list).getAdapter().getCount(); i++) {
			shown.add(((TextView) row(list, i).findViewById(R.id.TvName)).getText().toString());
		}
		List<String> kept = new ArrayList<String>();
		for (Map<String, String> p : PassengerServer.passengers(muid)) {
			kept.add(p.get("realname"));
		}
		// Two steps: the expected names must equal the server's list, then the screen must equal
		// the server's, so passing no names asserts both are empty.
		assertEquals(Arrays.asList(names), kept);
		assertEquals(kept, shown);
	}

	private AlertDialog waitDialog(String message) throws Exception {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// The message is matched as well, so an older dialog still showing with another text
			// does not end the wait.
			return d != null && d.isShowing() && message.equals(shadowOf(d).getMessage().toString());
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The editor the list started for a result; saves it and hands its result back to the list. */
	private ContactEditActivity editor(Activity list) {
		// Only peeks, so the same intent is still queued when save later takes it to pass the
		// result back.
		Intent next = shadowOf(list).peekNextStartedActivityForResult().intent;
		assertEquals(ContactEditActivity.class.getName(), next.getComponent().getClassName());
		return start(ContactEditActivity.class, next);
	}

	private void save(Activity list, ContactEditActivity edit, String idCardNo, String done) throws Exception {
		edit.findViewById(R.id.BtnSave).performClick();
		if (idCardNo != null) {
			// An ID card brings a confirmation dialog showing the number before the save goes out;
			// callers pass null for other card types to skip it.
			waitDialog("身份证号：\n    " + idCardNo).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		waitDialog(done).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(edit.isFinishing());
		// The result is delivered by hand because Robolectric does not route one activity's result
		// to another; the list's reload follows it.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent,
				shadowOf(edit).getResultCode(), null);
		settle();
	}

	/** A row's default button (in edit mode the list gives it the row's position as its id). */
	private static TextView defaultButton(Activity list) {
		return ((ContactListActivity.ViewHolder) row(list, 0).getTag()).btnDefault;
	}

	@Test
	public void userCentreAddsEditsDeletesAndSetsDefault() throws Exception {
		muid = logIn("13922221101");
		ContactListActivity list = open(ContactListActivity.class, fromUserCentre(R.id.usercenter_person));
		assertEquals(View.VISIBLE, list.findViewById(R.id.TvContactTip).getVisibility());
		assertShowsServer(list);

		// an ID card: the number is confirmed and gives the birthday
		list.findViewById(R.id.BtnAdd).performClick();
		ContactEditActivity edit = editor(list);
		type(edit, R.id.EditName, "张三");
		type(edit, R.id.EditPhone, "13800000001");
		edit.findViewById(R.id.radio1).performClick();
		edit.findViewById(R.id.LayoutCardType).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The typed number ends in a lower-case x; the confirmation expects it in upper case, and
		// its digits 19491231 are the birthday the server stores as 1949-12-31.
		type(edit, R.id.EditCardNo, "11010519491231002x");
		save(list, edit, "11010519491231002X", "添加常用联系人成功");
		assertShowsServer(list, "张三");
		assertEquals(View.VISIBLE, listView(list).getVisibility());
		Map<String, String> zhang = PassengerServer.passengers(muid).get(0);
		assertEquals("1949-12-31", zhang.get("birthday"));
		assertEquals("1", zhang.get("sex"));
		assertEquals("0", zhang.get("certificatetype"));

		list.findViewById(R.id.BtnAdd).performClick();
		edit = editor(list);
		type(edit, R.id.EditName, "Li Si");
		edit.findViewById(R.id.LayoutCardType).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		type(edit, R.id.EditCardNo, "G12345678");
		save(list, edit, null, "添加常用联系人成功");
		assertShowsServer(list, "张三", "Li Si");
		assertEquals("护照", ((TextView) row(list, 1).findViewById(R.id.TvCardType)).getText().toString());

		// a row opens the editor filled with the passenger
		View first = row(list, 0);
		listView(list).performItemClick(first, 0, 0);
		edit = editor(list);
		assertEquals("张三", ((EditText) edit.findViewById(R.id.EditName)).getText().toString());
		type(edit, R.id.EditName, "张小三");
		save(list, edit, "11010519491231002X", "编辑常用联系人成功");
		assertShowsServer(list, "张小三", "Li Si");

		// edit mode: delete after the confirmation, then set the default
		list.findViewById(R.id.BtnEdit).performClick();
		// Delete asks first; the server changes only after the positive button, and the list
		// reports it with a toast before reloading.
		touch(row(list, 0).findViewById(R.id.ImgDelete));
		waitDialog("确定删除此项常用人信息").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "删除常用联系人成功".equals(ShadowToast.getTextOfLatestToast()));
		settle();
		assertShowsServer(list, "Li Si");

		touch(defaultButton(list));
		waitFor(() -> "编辑常用联系人成功".equals(ShadowToast.getTextOfLatestToast()));
		settle();
		assertEquals("1", PassengerServer.passengers(muid).get(0).get("isDefault"));
		assertEquals("取消默认", defaultButton(list).getText().toString());
		// Leaving edit mode turns the label from the cancel-default text back to the plain default
		// text.
		list.findViewById(R.id.BtnFinish).performClick();
		assertEquals("默认", defaultButton(list).getText().toString());
	}

	private Contact passenger(String name, int isDefault) {
		Contact c = new Contact();
		c.name = name;
		c.phone = "";
		c.cardType = 3;
		// The names used here hash to different values, so each passenger gets its own card number
		// after the E prefix.
		c.cardNo = "E" + name.hashCode();
		c.sex = "2";
		c.birthday = "";
		c.isDefault = isDefault;
		// Keeps the id the server returned so the contact can later be sent back to the list as
		// already selected.
		c.id = LoginAccessor.addContact(app, c, "0").id;
		return c;
	}

	private static List<String> names(ContactList contacts) {
		List<String> names = new ArrayList<String>();
		for (Contact c : contacts.getList()) {
			names.add(c.name);
		}
		return names;
	}

	/** The booking screen's multi pick: the defaults come checked the first time, later the passengers it sends. */
	@Test
	public void bookingPicksPassengers() throws Exception {
		muid = logIn("13922221102");
		passenger("Wang Wu", 1);
		passenger("Zhao Liu", 0);
		Contact chen = passenger("Chen Qi", 0);

		Intent pick = new Intent(Constants.PASSENGER_ACTION_PICK);
		pick.putExtra("action_model", 1602);
		ContactListActivity list = open(ContactListActivity.class, pick);
		assertShowsServer(list, "Wang Wu", "Zhao Liu", "Chen Qi");
		// Wang Wu is the default and comes checked, so ticking the third row, Chen Qi, gives two
		// picks in list order.
		listView(list).performItemClick(row(list, 2), 2, 2);
		list.findViewById(R.id.BtnSelected).performClick();
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals(Arrays.asList("Wang Wu", "Chen Qi"),
				names((ContactList) shadowOf(list).getResultIntent().getSerializableExtra("selected_data")));

		ContactList chosen = new ContactList();
		chosen.addItem(chen);
		pick = new Intent(Constants.PASSENGER_ACTION_PICK);
		// Handing the list a selection replaces the default: Wang Wu starts unchecked and only
		// Chen Qi is ticked.
		pick.putExtra("selected_data", chosen);
		pick.putExtra("action_model", 1602);
		list = open(ContactListActivity.class, pick);
		listView(list).performItemClick(row(list, 1), 1, 1);
		// Row 1 ticks Zhao Liu and row 2 unticks Chen Qi, leaving a single pick.
		listView(list).performItemClick(row(list, 2), 2, 2);
		list.findViewById(R.id.BtnSelected).performClick();
		assertEquals(Arrays.asList("Zhao Liu"),
				names((ContactList) shadowOf(list).getResultIntent().getSerializableExtra("selected_data")));
	}

	/** The single pick: the default comes checked; a passenger picked far down the list takes its place. */
	@Test
	public void singlePickFarDownTheList() throws Exception {
		muid = logIn("13922221104");
		// Twelve passengers, Sun A to Sun L; only Sun A is the default.
		for (char c = 'A'; c <= 'L'; c++) {
			passenger("Sun " + c, c == 'A' ? 1 : 0);
		}

		Intent pick = new Intent(Constants.PASSENGER_ACTION_PICK);
		pick.putExtra("action_model", 1601);
		ContactListActivity list = open(ContactListActivity.class, pick);
		ListView view = listView(list);
		// Scrolling to position 11, the last of twelve rows, and letting layout run makes the last
		// visible child that row, so the click carries the row view actually shown for it.
		view.setSelection(11);
		idle();
		view.performItemClick(view.getChildAt(view.getChildCount() - 1), 11, 11);
		list.findViewById(R.id.BtnSelected).performClick();
		// The result holds one entry; the default Sun A checked at open is gone.
		assertEquals(Arrays.asList("Sun L"),
				names((ContactList) shadowOf(list).getResultIntent().getSerializableExtra("selected_data")));
	}

	/** The list opened while the server cannot be reached shows the passengers of its next load. */
	@Test
	public void listReloadsAfterAFailedLoad() throws Exception {
		muid = logIn("13922221105");
		Intent view = fromUserCentre(R.id.usercenter_person);
		// Pointing the HTTP proxy port at the port closedPort gives makes the list's first load
		// fail; the stub server starts only after the list has opened.
		System.setProperty("http.proxyPort", String.valueOf(closedPort()));
		ContactListActivity list = open(ContactListActivity.class, view);
		StubServer.start();
		assertEquals(View.VISIBLE, list.findViewById(R.id.TvContactTip).getVisibility());

		list.findViewById(R.id.BtnAdd).performClick();
		ContactEditActivity edit = editor(list);
		type(edit, R.id.EditName, "Zhou Ba");
		edit.findViewById(R.id.LayoutCardType).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		type(edit, R.id.EditCardNo, "G87654321");
		save(list, edit, null, "添加常用联系人成功");
		// The passenger shows only if the save brings a fresh load that now reaches the server.
		assertShowsServer(list, "Zhou Ba");
	}

	private static int uploads() {
		int n = 0;
		for (String path : StubServer.requests()) {
			// Counts are cumulative over StubServer.requests(), so callers compare a before and
			// after value rather than expecting zero.
			n += path.endsWith("/uploadFrequentUser.do") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void editorWarnsBeforeSending() throws Exception {
		muid = logIn("13922221103");
		ContactListActivity list = open(ContactListActivity.class, fromUserCentre(R.id.usercenter_person));
		list.findViewById(R.id.BtnAdd).performClick();
		ContactEditActivity edit = editor(list);
		// Taken after the editor opens so only uploads caused by the save presses below are
		// measured.
		int asked = uploads();
		edit.findViewById(R.id.BtnSave).performClick();
		assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.EditName, "张三");
		edit.findViewById(R.id.LayoutCardType).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// This number differs from the one accepted in the first test only in its last character,
		// so the refusal comes from the check character.
		type(edit, R.id.EditCardNo, "110105194912310021");
		edit.findViewById(R.id.BtnSave).performClick();
		assertEquals("请填写正确的身份证号", ShadowToast.getTextOfLatestToast());
		idle();
		assertEquals(asked, uploads());
		assertFalse(edit.isFinishing());
	}
}
