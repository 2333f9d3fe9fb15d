/*
 * Exercises PerfectKickActivity's static screen helpers inside a startup activity run by
 * Robolectric: text fields created by createText and addressed by integer id, the quit dialog and
 * the web window. The helpers keep fields in static lists that outlive an activity, so each test
 * clears the lists before launching and again after finishing; otherwise ids and fields would
 * carry over between tests. The at helper checks the view's RelativeLayout margins and size, and
 * that the view hangs in the activity's own window.
 */
package com.telneza.PerfectKick;

import static com.telneza.PerfectKick.PerfectKickActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.Process;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.telneza.PerfectKick.google.startup;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ScreenHelpersTest {
	ActivityController<startup> ctl;

	@Before
	public void launch() {
		clear();
		ctl = Robolectric.buildActivity(startup.class).setup();
	}

	@After
	public void clear() {
		s_array_txt.clear();
		s_hidden_txt.clear();
	}

	static EditText field(int id) {
		return s_array_txt.get(id).m_txtCtl;
	}

	static int make(boolean pwd, int kType) {
		// Every field made here starts at 10, 20 with size 200 x 50 and hint "name"; only the
		// password flag and kType vary.
		return createText(10, 20, 200, 50, pwd, "name", false, kType);
	}

	/** v stands in the activity's window at x, y, w, h. */
	void at(View v, int... xywh) {
		// The position is read from the layout margins, so the helpers are expected to place views
		// with RelativeLayout.LayoutParams.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
		assertArrayEquals(xywh, new int[] {lp.leftMargin, lp.topMargin, lp.width, lp.height});
		assertSame(ctl.get().getWindow().getDecorView(), v.getRootView());
	}

	@Test
	public void textField() {
		int id = make(false, 0);
		EditText t = field(id);
		at(t, 10, 20, 200, 50);
		// The expected text size tracks the height: 12 at height 50, and 20 after the move to
		// height 80.
		assertEquals(12f, t.getTextSize(), 0);
		assertEquals("name", t.getHint().toString());
		SetEditText(id, "Ali");
		assertEquals("Ali", getTextFromHandle(id));
		moveEdit(id, 30, 40, 100, 80);
		at(t, 30, 40, 100, 80);
		assertEquals(20f, t.getTextSize(), 0);
		showEdit(id, false);
		assertEquals(View.GONE, t.getVisibility());
		showEdit(id, true);
		assertEquals(View.VISIBLE, t.getVisibility());
		RemoveEdit(id);
		// Removing hides the field and empties its text, and the slot stays for reuse.
		assertEquals(View.GONE, t.getVisibility());
		assertEquals("", getTextFromHandle(id));
	}

	@Test
	public void idsAreSmallestFreeAndRemovedFieldIsReused() {
		assertArrayEquals(new int[] {1, 2, 3}, new int[] {make(false, 0), make(false, 0), make(false, 0)});
		EditText t = field(2);
		SetEditText(2, "old");
		RemoveEdit(2);
		// Id 2 is the smallest free one, so the removed field's EditText comes back, reset from
		// the new arguments. The next new id is 4, because 1 to 3 are taken.
		assertEquals(2, createText(5, 6, 70, 40, false, "new", false, 0));
		assertSame(t, field(2));
		assertEquals("", getTextFromHandle(2));
		assertEquals(View.VISIBLE, t.getVisibility());
		assertEquals("new", t.getHint().toString());
		at(t, 5, 6, 70, 40);
		assertEquals(4, make(false, 0));
	}

	@Test
	public void inputTypeFollowsPasswordThenKType() {
		int T = InputType.TYPE_CLASS_TEXT, N = InputType.TYPE_CLASS_NUMBER;
		// The password flag wins over kType 1. Without it, kType 0, 1 and 2 give text, number and
		// decimal number.
		assertEquals(T | InputType.TYPE_TEXT_VARIATION_PASSWORD, field(make(true, 1)).getInputType());
		assertEquals(T, field(make(false, 0)).getInputType());
		assertEquals(N, field(make(false, 1)).getInputType());
		assertEquals(N | InputType.TYPE_NUMBER_FLAG_DECIMAL, field(make(false, 2)).getInputType());
	}

	@Test
	public void unknownIdIsOnlyLogged() {
		// The log is cleared first, so only the five calls on id 9, which was never created, are
		// counted.
		ShadowLog.clear();
		moveEdit(9, 1, 2, 3, 4);
		showEdit(9, true);
		SetEditText(9, "x");
		RemoveEdit(9);
		assertEquals("", getTextFromHandle(9));
		assertEquals(5, ShadowLog.getLogsForTag("PerfectKickActivity").size());
	}

	@Test
	public void fieldsStandAgainAfterRecreate() {
		int id = make(false, 0);
		moveEdit(id, 30, 40, 100, 80);
		EditText old = field(id);
		// Recreating builds a new EditText for the same id, with the same place and hint.
		ctl.recreate();
		assertNotSame(old, field(id));
		at(field(id), 30, 40, 100, 80);
		assertEquals("name", field(id).getHint().toString());
	}

	static Button button(AlertDialog d, String text) {
		// which runs from -3 to -1, the DialogInterface BUTTON_NEUTRAL, BUTTON_NEGATIVE and
		// BUTTON_POSITIVE values, so a button is found by its label whichever slot it uses.
		for (int which = -3; which < 0; which++)
			if (d.getButton(which) != null && text.equals(d.getButton(which).getText().toString()))
				return d.getButton(which);
		throw new AssertionError(text);
	}

	@Test
	public void quitDialogYesQuitsNoOnlyCloses() {
		askQuitGame("Quit", "Leave the game?", "Yes", "No");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("Quit", shadowOf(d).getTitle().toString());
		assertEquals("Leave the game?", shadowOf(d).getMessage().toString());
		button(d, "No").performClick();
		// Idling the main looper runs whatever the click posted before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		// No must close the dialog without finishing the activity or killing the process; Yes must
		// do both.
		assertFalse(d.isShowing() || ctl.get().isFinishing() || ShadowProcess.wasKilled(Process.myPid()));
		askQuitGame("Quit", "Leave the game?", "Yes", "No");
		button(ShadowAlertDialog.getLatestAlertDialog(), "Yes").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ctl.get().isFinishing() && ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void webWindowShowsMovesAndHides() {
		createWebWindow("https://a.example/", 10, 20, 300, 200);
		android.webkit.WebView w = ((PerfectKickActivity) ctl.get()).m_webView;
		at(w, 10, 20, 300, 200);
		assertEquals(View.VISIBLE, w.getVisibility());
		assertEquals("https://a.example/", shadowOf(w).getLastLoadedUrl());
		closeWebWindow();
		assertNotEquals(View.VISIBLE, w.getVisibility());
		createWebWindow("https://b.example/", 5, 6, 70, 80);
		// A second createWebWindow reuses the same WebView, moving it and loading the new address.
		assertSame(w, ((PerfectKickActivity) ctl.get()).m_webView);
		at(w, 5, 6, 70, 80);
		assertEquals(View.VISIBLE, w.getVisibility());
		assertEquals("https://b.example/", shadowOf(w).getLastLoadedUrl());
	}
}
