/*
 * Covers a remote's screen, InfraredActivity. The @Before stores a plug with a remote named 电视遥控,
 * taps the remote's row and keeps the intent that row started. remote() builds a new activity from
 * that intent, so opening it twice shows what the first instance saved. Buttons are added through
 * the drop-down of infrared_add, moved by dragging, and saved with infrared_back. They learn a
 * code on long click and send it through the relay on click. Air-conditioner rows are added from a
 * dialog and learn and send in the same way.
 */
package cn.torritix.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dalmera.weiget.MoveButton;
import cn.torritix.adapter.AirconditionList;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A remote's own buttons, learning and sending infrared codes, air-conditioner rows. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest extends AppTest {
	private Intent open;

	@Before
	public void remoteOnList() throws Exception {
		// nowButton is static and would keep the remote an earlier test opened, so it is cleared
		// before the row is tapped.
		InfraredActivity.nowButton = null;
		MainActivity main = openWithPlug("电视遥控");
		// Row 0 is the plug and row 1 is the remote, because openWithPlug stores them in that
		// order.
		tap(row((ListView) main.findViewById(R.id.Main_ListView), 1));
		open = shadowOf(main).getNextStartedActivity();
	}

	private InfraredActivity remote() {
		return Robolectric.buildActivity(InfraredActivity.class, open).setup().get();
	}

	private static ViewGroup buttons(InfraredActivity r) {
		return (ViewGroup) r.findViewById(R.id.Infrared_Context);
	}

	/** 添加, then the entry of the menu that drops down. */
	private static void add(InfraredActivity r, int entry) {
		tap(r.findViewById(R.id.infrared_add));
		// The drop-down is a PopupWindow rather than a dialog, so it is found through the
		// application's shadow.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(entry).performClick();
		idle();
	}

	private static void drag(View v, float toX, float toY) {
		int[] loc = new int[2];
		v.getLocationOnScreen(loc);
		// The finger goes down 5 px inside the view's top-left corner and then jumps straight to
		// the absolute screen point (toX, toY).
		v.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, loc[0] + 5, loc[1] + 5));
		v.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, toX, toY));
		v.dispatchTouchEvent(event(MotionEvent.ACTION_UP, toX, toY));
		idle();
	}

	private static void confirm() {
		// Clicks confirm on whichever dialog opened last, then runs the work the click posted.
		ShadowDialog.getLatestDialog().findViewById(R.id.customdialog_confirm_btn).performClick();
		idle();
	}

	private static String latestDialogMessage() {
		return MainScreenTest.text(ShadowDialog.getLatestDialog(), R.id.customdialog_message);
	}

	@Test
	public void placesButtonsThatComeBackInPlace() {
		InfraredActivity r = remote();
		assertEquals("电视遥控", ((TextView) r.findViewById(R.id.infrared_title)).getText().toString());
		add(r, R.id.infrared_button_custom);
		ViewGroup choices = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.infrared_content);
		// The custom-button dialog offers 25 kinds. The test picks the third and the fifth.
		assertEquals(25, choices.getChildCount());
		choices.getChildAt(2).performClick();
		choices.getChildAt(4).performClick();
		assertEquals(2, buttons(r).getChildCount());
		MoveButton kept = (MoveButton) buttons(r).getChildAt(0);
		// The button made from choice 2 is expected to report type 3, and the same type must come
		// back after a reload.
		assertEquals(3, kept.getType());
		// Lets the new buttons lay out so their screen position is real before the drag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		drag(kept, 150, 300);
		RelativeLayout.LayoutParams placed = (RelativeLayout.LayoutParams) kept.getLayoutParams();
		// The drag must change the button's margins, otherwise the later check that they were
		// restored would prove nothing.
		assertNotEquals(0, placed.topMargin);

		// dragged above the top, a button asks to be deleted
		drag(buttons(r).getChildAt(1), 100, 0);
		assertEquals("确定删除该按钮吗?", latestDialogMessage());
		confirm();
		assertEquals(1, buttons(r).getChildCount());

		// In edit mode this tap saves, and the label turns to 返回.
		tap(r.findViewById(R.id.infrared_back)); // 保存
		assertEquals("返回", ((TextView) r.findViewById(R.id.infrared_back)).getText().toString());
		// A second activity built from the same intent has to restore the saved type and margins.
		MoveButton again = (MoveButton) buttons(remote()).getChildAt(0);
		RelativeLayout.LayoutParams back = (RelativeLayout.LayoutParams) again.getLayoutParams();
		assertEquals(3, again.getType());
		assertEquals(placed.leftMargin, back.leftMargin);
		assertEquals(placed.topMargin, back.topMargin);

		tap(r.findViewById(R.id.infrared_back)); // 返回
		assertTrue(r.isFinishing());
	}

	@Test
	public void buttonLearnsItsCodeAndSendsIt() {
		InfraredActivity r = remote();
		add(r, R.id.infrared_button_custom);
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.infrared_content)).getChildAt(0).performClick();
		tap(r.findViewById(R.id.infrared_back)); // 保存, leaves edit mode
		View button = buttons(r).getChildAt(0);

		// A button with no learned code must send nothing when clicked.
		button.performClick();
		assertEquals(0, relay.received().size()); // nothing learned, nothing sent

		// A long click learns a code. The result comes back from the relay on another thread, so
		// the test waits for the success toast.
		button.performLongClick();
		waitFor(() -> "学习成功!".equals(ShadowToast.getTextOfLatestToast()));
		String code = button.getTag().toString();
		// The learned code is kept in the button's tag. It is 16 characters long and is also
		// stored once in CONTROL.OTHER.
		assertEquals(16, code.length());
		Cursor c = MainActivity.mDalmeRaSQL.getReadableDatabase()
				.rawQuery("select OTHER from CONTROL where OTHER=?", new String[] { code });
		assertEquals(1, c.getCount());
		c.close();

		button.performClick();
		waitFor(() -> "遥控成功!".equals(ShadowToast.getTextOfLatestToast()));
		// The code is sent behind the 00004100 prefix, and the test reads the newest message the
		// relay received.
		assertEquals("00004100" + code, relay.received().get(relay.received().size() - 1));
	}

	private static String airOther(int id) {
		Cursor c = MainActivity.mDalmeRaSQL.getReadableDatabase()
				.rawQuery("select OTHER from AIRBUTTON where ID=?", new String[] { id + "" });
		// Null when no AIRBUTTON row has that ID, which is how the test shows a row was deleted.
		String other = c.moveToNext() ? c.getString(0) : null;
		c.close();
		return other;
	}

	@Test
	public void airConditionerRowsAreAddedLearnedSentAndDeleted() {
		InfraredActivity r = remote();
		ListView rows = (ListView) r.findViewById(R.id.aircondition_list);
		add(r, R.id.infrared_button_aircondition);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.aircondition_mode_radio2).performClick(); // 制冷
		dialog.findViewById(R.id.aircondition_temp_spinner).performClick();
		ListView temps = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ListView_dialog);
		// Picks position 10 of the temperature list. The test expects that to be 26℃.
		temps.performItemClick(null, 10, 10); // 26℃
		dialog.findViewById(R.id.customdialog_confirm_btn).performClick();
		add(r, R.id.infrared_button_aircondition);
		dialog.findViewById(R.id.aircondition_power_radio2).performClick(); // 关
		dialog.findViewById(R.id.customdialog_confirm_btn).performClick();

		assertEquals(2, rows.getAdapter().getCount());
		AirconditionList cool = (AirconditionList) rows.getAdapter().getItem(0);
		assertEquals("26℃", cool.getTEMPURE());
		assertEquals("制冷", cool.getMODE());
		assertEquals("关  闭  空  调", ((AirconditionList) rows.getAdapter().getItem(1)).getPOWER());

		// a button learned first does not take the row's code
		add(r, R.id.infrared_button_custom);
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.infrared_content)).getChildAt(0).performClick();
		tap(r.findViewById(R.id.infrared_back));
		View button = buttons(r).getChildAt(0);
		button.performLongClick();
		waitFor(() -> "学习成功!".equals(ShadowToast.getTextOfLatestToast()));
		String buttonCode = button.getTag().toString();
		// Clearing the toast means the next wait only ends on the row's own success toast, not the
		// button's earlier one.
		ShadowToast.reset();

		View row = row(rows, 0);
		drag(row, 50, 50); // puts the finger on the row
		row.performLongClick();
		waitFor(() -> "学习成功!".equals(ShadowToast.getTextOfLatestToast()));
		String rowCode = airOther(cool.getID());
		assertEquals(16, rowCode.length());
		// The row's code is saved under the row's ID, and the button's tag is unchanged.
		assertEquals(buttonCode, button.getTag().toString());

		tap(row);
		waitFor(() -> "遥控成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("00004100" + rowCode, relay.received().get(relay.received().size() - 1));

		swipeLeft(row);
		// A swipe on another row must not close the menu that is open on row 0.
		swipeRight(row(rows, 1)); // another row's menu is not open: row 0's stays
		rows.getChildAt(0).findViewById(R.id.airbutton_list_btn2).performClick();
		assertEquals("是否确定删除?", latestDialogMessage());
		confirm();
		assertEquals(1, rows.getAdapter().getCount());
		// After the delete, the row is gone from the adapter and from the AIRBUTTON table.
		assertEquals(null, airOther(cool.getID()));
	}
}
