package com.melvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/** The device list: the seeded entry, selection, add, modify, delete, about and exit. */
@RunWith(RobolectricTestRunner.class)
public class NetVideoTest extends Steps {

	static String row(NetVideo list, int i) {
		// Reads the title and info of the i-th visible row, for example "Shop / dvr.example"; only
		// rows on screen have a child view here.
		View v = list.getListView().getChildAt(i);
		return ((TextView) v.findViewById(R.id.title)).getText() + " / "
				+ ((TextView) v.findViewById(R.id.info)).getText();
	}

	static boolean checked(NetVideo list, int i) {
		return ((CheckedTextView) list.getListView().getChildAt(i).findViewById(R.id.text1)).isChecked();
	}

	static void select(NetVideo list, int i) {
		ListView lv = list.getListView();
		// A click through the ListView reaches the same item-click listener a tap would.
		lv.performItemClick(lv.getChildAt(i), i, i);
	}

	@Test
	public void newInstallShowsTheSeededEntry() throws Exception {
		NetVideo list = open();
		assertEquals(1, list.getListAdapter().getCount());
		assertEquals("108 / 192.168.1.108", row(list, 0));
	}

	@Test
	public void openListsStoredEntries() throws Exception {
		store(entry("108", "192.168.1.108", 5500), entry("Shop", "dvr.example", 6000));
		NetVideo list = open();
		assertEquals(2, list.getListAdapter().getCount());
		assertEquals("Shop / dvr.example", row(list, 1));
	}

	@Test
	public void selectingARowMovesTheCheckMark() throws Exception {
		store(entry("108", "192.168.1.108", 5500), entry("Shop", "dvr.example", 6000));
		NetVideo list = open();
		select(list, 1);
		assertTrue(checked(list, 1));
		select(list, 0);
		assertTrue(checked(list, 0));
		assertFalse(checked(list, 1));
		ListView lv = list.getListView();
		// Selection through onItemSelected, as keys or a trackball would make it, must move the
		// check mark just as a click does.
		lv.getOnItemSelectedListener().onItemSelected(lv, lv.getChildAt(1), 1, 1);
		assertTrue(checked(list, 1));
		assertFalse(checked(list, 0));
	}

	@Test
	public void addSavesTheEntryAndCancelStoresNothing() throws Exception {
		NetVideo list = open();
		touch(list.findViewById(R.id.add));
		DvrMsg form = next(list, DvrMsg.class);
		// A new entry's port field starts at 5500.
		assertEquals("5500", ((TextView) form.findViewById(R.id.port)).getText().toString());
		type(form, R.id.devname, "Shop");
		type(form, R.id.ip, "dvr.example");
		touch(form.findViewById(R.id.save));
		list = next(form, NetVideo.class);
		assertEquals("Shop / dvr.example", row(list, 1));
		// The new entry is stored after the seeded one, at index 1, with the default port.
		assertEquals(5500, stored().Logmsg[1].Port);

		touch(list.findViewById(R.id.add));
		form = next(list, DvrMsg.class);
		type(form, R.id.devname, "Yard");
		type(form, R.id.ip, "yard.example");
		// Cancel returns to the list without storing, so the count stays at 2.
		touch(form.findViewById(R.id.cancel));
		list = next(form, NetVideo.class);
		assertEquals(2, list.getListAdapter().getCount());
		assertEquals(2, stored().DvrCount);
	}

	/** Fills the add form and saves; returns the warning shown, or null. */
	static AlertDialog addRefused(String name, String address, String port) throws Exception {
		// Clearing earlier dialogs makes dialog() return the warning from this save, not one left
		// over from a previous call.
		ShadowAlertDialog.reset();
		NetVideo list = open();
		touch(list.findViewById(R.id.add));
		DvrMsg form = next(list, DvrMsg.class);
		type(form, R.id.devname, name);
		type(form, R.id.ip, address);
		type(form, R.id.port, port);
		int before = stored().DvrCount;
		touch(form.findViewById(R.id.save));
		// A refused save must leave the stored count unchanged and keep the form open.
		assertEquals(before, stored().DvrCount);
		assertFalse(form.isFinishing());
		return dialog();
	}

	/** Stores 50 entries, as many as the list holds. */
	static void storeAFullList() throws Exception {
		// Distinct names D0..D49 keep the duplicate-name rule out of the way, so the next add can
		// be refused only for the count.
		String[][] full = new String[50][];
		for (int i = 0; i < 50; i++) {
			full[i] = entry("D" + i, "d.example", 5500);
		}
		store(full);
	}

	@Test
	public void addRefusesBadEntries() throws Exception {
		assertTrue(addRefused("", "a.example", "5500").isShowing());
		assertTrue(addRefused("A", "", "5500").isShowing());
		assertTrue(addRefused("A", "a.example", "").isShowing());
		// 108 repeats the seeded name, 70000 lies above the 65535 port range, and "port" is not a
		// number.
		assertTrue(addRefused("108", "a.example", "5500").isShowing());
		assertTrue(addRefused("A", "a.example", "70000").isShowing());
		assertTrue(addRefused("A", "a.example", "port").isShowing());
		storeAFullList();
		assertTrue(addRefused("A", "a.example", "5500").isShowing());
	}

	@Test
	public void modifyFillsTheFormAndStoresTheChange() throws Exception {
		store(entry("108", "192.168.1.108", 5500), entry("Shop", "dvr.example", 6000));
		NetVideo list = open();
		touch(list.findViewById(R.id.modify));
		assertEquals("未选中任何DVR!", message(dialog()));
		select(list, 1);
		touch(list.findViewById(R.id.modify));
		DvrMsg form = next(list, DvrMsg.class);
		TextView name = form.findViewById(R.id.devname);
		assertEquals("Shop", name.getText().toString());
		// In the edit form the name is fixed, so only the address and port can change.
		assertFalse(name.isEnabled());
		assertEquals("6000", ((TextView) form.findViewById(R.id.port)).getText().toString());
		type(form, R.id.port, "port");
		touch(form.findViewById(R.id.save));
		// A bad port makes the save fail with 保存失败!, and the form stays open for correction.
		assertEquals("保存失败!", message(dialog()));
		assertEquals(2, stored().DvrCount);
		type(form, R.id.port, "6000");
		type(form, R.id.ip, "shop.example");
		touch(form.findViewById(R.id.save));
		list = next(form, NetVideo.class);
		assertEquals("Shop / shop.example", row(list, 1));
		assertEquals("shop.example", stored().Logmsg[1].Ip);
	}

	@Test
	public void deleteRemovesTheEntryButKeepsTheSeededOne() throws Exception {
		store(entry("108", "192.168.1.108", 5500), entry("Shop", "dvr.example", 6000),
				entry("Yard", "yard.example", 6000), entry("Gate", "127.0.0.1", 1));
		NetVideo list = open();
		touch(list.findViewById(R.id.del));
		assertEquals("未选中任何DVR!", message(dialog()));
		select(list, 1);
		touch(list.findViewById(R.id.del));
		assertEquals(3, list.getListAdapter().getCount());
		// Deleting row 1 shifts later entries up, so Yard moves into index 1.
		assertEquals("Yard", stored().Logmsg[1].DvrName);
		assertEquals(3, stored().DvrCount);
		select(list, 0);
		touch(list.findViewById(R.id.del));
		// Row 0 is the seeded entry, so deleting it changes nothing.
		assertEquals(3, stored().DvrCount);
		assertEquals("108 / 192.168.1.108", row(list, 0));
		select(list, 2);
		touch(list.findViewById(R.id.del));
		// Deleting the last row clears its slot and drops the selection, so connect then warns.
		assertNull(stored().Logmsg[2]);
		touch(list.findViewById(R.id.connect));
		assertEquals("未选中任何DVR!", message(dialog()));

		storeAFullList();
		list = open();
		ListView lv = list.getListView();
		// Row 49 is off screen, so its view comes from the adapter; deleting the last slot of a
		// full list leaves 49 entries.
		lv.performItemClick(lv.getAdapter().getView(49, null, lv), 49, 49);
		touch(list.findViewById(R.id.del));
		assertEquals(49, list.getListAdapter().getCount());
		assertEquals(49, stored().DvrCount);
	}

	@Test
	public void aboutExitAndBack() throws Exception {
		NetVideo list = open();
		touch(list.findViewById(R.id.about));
		assertEquals("版本信息", shadowOf(dialog()).getTitle().toString());
		touch(list.findViewById(R.id.exit));
		assertTrue(list.isFinishing());

		list = open();
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = dialog();
		assertEquals("确定要退出吗?", message(ask));
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		// Only confirming the exit dialog kills the process; the process is still alive before
		// that.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
