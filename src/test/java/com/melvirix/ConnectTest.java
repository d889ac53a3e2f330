/*
 * Each test sets up a device on its own port, stores device-list entries and taps connect through
 * connect(), then reads the intent the list starts. A successful login must open PlayVideo with
 * the channel names, their count and the device type. A refused, unreachable or unselected entry
 * must instead show a dialog and start nothing. dvrLog is checked for the login outcome the device
 * recorded.
 */
package com.melvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Connect logs in through RecvData and opens PlayVideo with the device's channels. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest extends Steps {

	@Test
	public void connectOpensTheLiveViewWithTheChannels() throws Exception {
		// Three channels on port 15501 give three display names of the form CamNN--name, so index
		// 2 becomes Cam03--Yard.
		dvr(15501, "Gate", "Hall", "Yard");
		store(entry("108", "192.168.1.108", 15501));
		NetVideo list = connect();
		Intent play = shadowOf(list).getNextStartedActivity();
		assertEquals(PlayVideo.class.getName(), play.getComponent().getClassName());
		String[] channels = play.getStringArrayExtra(NetVideo.DISPLAYCHANNEL);
		assertEquals("Cam01--Gate", channels[0].trim());
		assertEquals("Cam03--Yard", channels[2].trim());
		assertEquals(3, play.getIntExtra(NetVideo.CAM_COUNT, -1));
		// A device with plain channel names is expected as type 0, while the IP-camera test below
		// expects 1.
		assertEquals(0, play.getIntExtra(NetVideo.DEVICETYPE, -1));
		assertTrue(dvrLog.toString().contains("dvr: login ok"));
	}

	@Test
	public void refusedUnreachableAndUnselectedWarn() throws Exception {
		dvr(15502, "Gate");
		// The five-field entry carries the password wrong, so the device refuses the login and no
		// activity starts.
		store(new String[] {"108", "192.168.1.108", "15502", "admin", "wrong"});
		NetVideo list = connect();
		assertEquals("用户名或密码不正确", message(dialog()));
		assertNull(shadowOf(list).getNextStartedActivity());
		assertTrue(dvrLog.toString().contains("dvr: login refused"));

		// Nothing is set up on 15503, so the connection itself fails with a different message than
		// a refused login.
		store(entry("108", "192.168.1.108", 15503));
		list = connect();
		assertEquals("无法连接到服务器!", message(dialog()));
		assertNull(shadowOf(list).getNextStartedActivity());

		// With two stored entries and none selected, connect warns instead of picking one.
		store(entry("108", "192.168.1.108", 15502), entry("Shop", "shop.example", 15502));
		list = open();
		touch(list.findViewById(R.id.connect));
		assertEquals("未选中任何DVR!", message(dialog()));
	}

	@Test
	public void p2pIdsReachTheDeviceAndAnIpCameraIsType1() throws Exception {
		dvr(15504, "IPC:front");
		// An 8-character and a 12-character P2P id in the address field must both reach the device
		// on 15504 and name the channel after the id.
		for (String id : new String[] {"AB12CD34", "AB12CD34EF56"}) {
			store(entry("cam", id, 15504));
			Intent play = shadowOf(connect()).getNextStartedActivity();
			assertEquals(1, play.getIntExtra(NetVideo.DEVICETYPE, -1));
			assertEquals(1, play.getIntExtra(NetVideo.CAM_COUNT, -1));
			assertEquals("Cam01--" + id, play.getStringArrayExtra(NetVideo.DISPLAYCHANNEL)[0]);
		}
	}
}
