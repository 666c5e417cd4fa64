/*
 * Robolectric tests of gamepad handling inside a Host.GameActivity. They cover device detection
 * and key, scan and axis mapping, and the translation of pad keys, sticks, hat and triggers into
 * touches and keys. They also cover the remote-control types, the mouse cursor, hot-plug rescans
 * with their analytics event, and the original, native and dialog entry points. Each test starts
 * with cleared data, device 5 connected with Host.XBOX and the config loaded. received() turns the
 * events the game got into text and empties the list, and tearDown restores the static state the
 * tests change.
 */
package com.talsavia.ptsdk;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.talsavia.ptsdk.activity.GrapeAlertDialog;
import com.talsavia.ptsdk.activity.GrapeBaseNativeActivity;
import com.talsavia.ptsdk.activity.GrapeBaseOriginalActivity;
import com.talsavia.ptsdk.activity.GrapeBaseRANativeActivity;
import com.talsavia.ptsdk.activity.GrapeFullBaseOriginalActivity;
import com.talsavia.ptsdk.control.GrapeMenueControler;
import com.talsavia.ptsdk.core.AppConfig;
import com.talsavia.ptsdk.core.common.GlobalData;
import com.talsavia.ptsdk.core.device.InputDeviceManager;
import com.talsavia.ptsdk.view.GrapeGameControlView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ly.count.android.api.Countly;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GamepadTest {
	private ActivityController<Host.GameActivity> mController;
	private Host.GameActivity mGame;

	@Before
	public void setUp() throws Exception {
		Host.clearData();
		Host.connect(5, Host.XBOX);
		// The config is read before the activity is built, and the events received during setup
		// are dropped so that each test sees only its own.
		AppConfig.obtainConfig(org.robolectric.RuntimeEnvironment.getApplication(), "config");
		mController = Robolectric.buildActivity(Host.GameActivity.class).setup();
		mGame = mController.get();
		mGame.mReceived.clear();
	}

	@After
	public void tearDown() {
		// An open menu is closed and the remote type goes back to original support, since both are
		// static and would leak into the next test.
		if (GrapeMenueControler.shoMenue) {
			GrapeMenueControler.getGrapeMenueControler().showGrapeMenue();
		}
		AppConfig.mRemoteControllerType = AppConfig.RC_TYPE_ORIGINAL_SUPPORT;
		// The activity is paused and stopped, and pending main-looper work is given time to run.
		mController.pause().stop();
		Host.idle(100);
	}

	private void press(int deviceId, int keyCode, int scanCode) {
		mGame.dispatchKeyEvent(Host.key(deviceId, KeyEvent.ACTION_DOWN, keyCode, scanCode));
		mGame.dispatchKeyEvent(Host.key(deviceId, KeyEvent.ACTION_UP, keyCode, scanCode));
	}

	private String received() {
		StringBuilder text = new StringBuilder();
		for (InputEvent event : mGame.mReceived) {
			if (event instanceof KeyEvent) {
				KeyEvent key = (KeyEvent) event;
				text.append("key ").append(key.getKeyCode()).append(key.getAction() == 0 ? " down; " : " up; ");
			} else {
				// For motions the masked action is written: 0 for down, 1 for up and 2 for move.
				// For keys, action 0 is down and anything else is written as up.
				MotionEvent touch = (MotionEvent) event;
				text.append("touch ").append(touch.getActionMasked()).append(' ')
						.append((int) touch.getX()).append(',').append((int) touch.getY()).append("; ");
			}
		}
		// Cleared after each read, so each assertion sees only the events since the previous call.
		mGame.mReceived.clear();
		return text.toString();
	}

	@Test
	public void detection() throws Exception {
		// Written before forceScanGamepad so that the scan can find it.
		Host.write(new File(Host.DATA_DIR + "c/Vendor_0810_Product_0001_Version_0110.pkl"),
				"key 304 96\naxis 0x00 0\ncfg_mouse_reverse 1\n".getBytes());
		Host.connect(6, Host.MI);
		Host.connect(7, "ECJOY A2811D");
		Host.connect(8, "ECJOY A2811D");
		Host.connect(9, "mtkinp_events");
		InputDeviceManager manager = InputDeviceManager.getInstance();
		manager.forceScanGamepad();

		// Of devices 5 to 9, three count. Id 7 is not among the current ids although id 8, with
		// the same name, is, and id 9 is not supported.
		assertEquals(3, manager.getGamepadCount());
		assertArrayEquals(new int[] {5, 6, 8}, manager.getCurrentIds());
		assertFalse(manager.isSupportedGamepad(9));
		// Xbox: the scan codes of its kl, keyed by scan code and by keycode
		assertEquals(KeyEvent.KEYCODE_BUTTON_START, manager.mapScanCode(5, 315));
		assertEquals(KeyEvent.KEYCODE_BACK, manager.mapKeyCode(5, KeyEvent.KEYCODE_BACK));
		assertEquals(-1, manager.mapKeyCode(5, KeyEvent.KEYCODE_BUTTON_L2));
		assertEquals(MotionEvent.AXIS_Z, manager.mapAxisCode(5, MotionEvent.AXIS_Z));
		assertEquals(0, manager.getDeviceContext(5).mConfigFlag);
		// pkl + Generic.kl: the pkl's codes on the kl's keys and axes
		assertEquals(108, manager.mapKeyCode(6, KeyEvent.KEYCODE_BUTTON_START));
		assertEquals(4, manager.mapScanCode(6, 314));
		assertEquals(MotionEvent.AXIS_BRAKE, manager.mapAxisCode(6, MotionEvent.AXIS_LTRIGGER));
		assertEquals(1, manager.getDeviceContext(8).mConfigFlag);
	}

	@Test
	public void keysBecomeTheTablesTouchesAndKeys() throws Exception {
		press(5, KeyEvent.KEYCODE_BUTTON_A, 304);
		// Button A becomes a tap: a down and an up at the same point.
		assertEquals("touch 0 1600,800; touch 1 1600,800; ", received());
		press(5, KeyEvent.KEYCODE_BUTTON_B, 305);
		assertEquals("key 62 down; key 62 up; ", received());
		press(5, KeyEvent.KEYCODE_BUTTON_X, 307);
		String swipe = received();
		// X becomes a swipe, and only its first two events and its last one are checked.
		assertTrue(swipe, swipe.startsWith("touch 0 400,600; touch 2 "));
		assertTrue(swipe, swipe.endsWith("touch 1 1400,600; "));

		// remote keys: volume passes, a key is swallowed, then translated as A with the simulate type
		assertFalse(GlobalData.mCurActivity != mGame);
		KeyEvent volume = Host.key(0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, 0);
		assertFalse(com.talsavia.ptsdk.core.GrapeManager.getInstance().handleKeyEvent(volume));
		press(0, KeyEvent.KEYCODE_DPAD_CENTER, 0);
		// With the original type the centre key yields no event in the game; with the simulate
		// type it yields the same tap as button A.
		assertEquals("", received());
		AppConfig.mRemoteControllerType = AppConfig.RC_TYPE_SIMULATE_SUPPORT;
		press(0, KeyEvent.KEYCODE_DPAD_CENTER, 0);
		assertEquals("touch 0 1600,800; touch 1 1600,800; ", received());
		AppConfig.mRemoteControllerType = 0;
		// With type 0 the key is still reported as handled but produces no event.
		assertTrue(com.talsavia.ptsdk.core.GrapeManager.getInstance().handleKeyEvent(Host.key(0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0)));
		assertEquals("", received());

		press(0, KeyEvent.KEYCODE_MENU, 0);
		assertTrue(GrapeMenueControler.shoMenue);
	}

	@Test
	public void sticksHatAndTriggers() throws Exception {
		mGame.dispatchGenericMotionEvent(Host.axes(5, MotionEvent.AXIS_X, 0.5f));
		mGame.dispatchGenericMotionEvent(Host.axes(5, MotionEvent.AXIS_X, 0.8f));
		mGame.dispatchGenericMotionEvent(Host.axes(5, MotionEvent.AXIS_X, 0.1f));
		// The stick acts as a held touch: the first deflection puts it down, a larger value moves
		// it, and a small value lifts it.
		assertEquals("touch 0 300,800; touch 2 420,800; touch 1 315,800; ", received());

		mGame.dispatchGenericMotionEvent(Host.axes(5, MotionEvent.AXIS_HAT_X, 1f));
		mGame.dispatchGenericMotionEvent(Host.axes(5, MotionEvent.AXIS_HAT_X, 0.9f));
		mGame.dispatchGenericMotionEvent(Host.axes(5, MotionEvent.AXIS_HAT_X, 0f));
		// The hat gives a single key press: 0.9 after 1 adds no event, and 0 releases the key.
		assertEquals("key 22 down; key 22 up; ", received());

		mGame.dispatchGenericMotionEvent(Host.axes(5, MotionEvent.AXIS_LTRIGGER, 0.8f));
		mGame.dispatchGenericMotionEvent(Host.axes(5, MotionEvent.AXIS_LTRIGGER, 0.5f));
		mGame.dispatchGenericMotionEvent(Host.axes(5, MotionEvent.AXIS_LTRIGGER, 0.3f));
		// The trigger behaves the same way: 0.8 presses, 0.5 adds nothing and 0.3 releases.
		assertEquals("key 243 down; key 243 up; ", received());

		// another device's motion is not the manager's
		assertFalse(com.talsavia.ptsdk.core.GrapeManager.getInstance().handleMotionEvent(Host.axes(42, MotionEvent.AXIS_X, 1f)));
	}

	/**
	 * The cursor is the window view whose params have TYPE_SYSTEM_ALERT; the method returns null
	 * when no such view is present.
	 */
	private WindowManager.LayoutParams cursor() {
		for (View view : Host.windowViews()) {
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
			if (params.type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT) {
				return params;
			}
		}
		return null;
	}

	@Test
	public void mouse() throws Exception {
		// THUMBR toggles the mouse. Here the first press disables it with no cursor shown, and the
		// second enables it at the horizontal centre.
		press(5, KeyEvent.KEYCODE_BUTTON_THUMBR, 318);
		assertEquals("*** 鼠标已禁用 ***", ShadowToast.getTextOfLatestToast());
		assertNull(cursor());
		press(5, KeyEvent.KEYCODE_BUTTON_THUMBR, 318);
		assertEquals("*** 鼠标已启用 ***", ShadowToast.getTextOfLatestToast());
		WindowManager.LayoutParams cursor = cursor();
		int width = mGame.getResources().getDisplayMetrics().widthPixels;
		assertEquals(width / 2, cursor.x);

		mGame.dispatchGenericMotionEvent(Host.axes(5, MotionEvent.AXIS_Z, 1f));
		// Full deflection moves the cursor until it sits 30 pixels from the right edge, and after
		// release it must stay there.
		Host.idleUntil(() -> cursor.x == width - 30);
		mGame.dispatchGenericMotionEvent(Host.axes(5, MotionEvent.AXIS_Z, 0f));
		Thread.sleep(100);
		Host.idle(100);
		assertEquals(width - 30, cursor.x);
		// Discards the events from the stick so that only the R1 click is checked.
		received();

		mGame.dispatchKeyEvent(Host.key(5, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_R1, 311));
		mGame.dispatchKeyEvent(Host.key(5, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_R1, 311));
		// R1 is a tap at the cursor position.
		assertEquals("touch 0 " + cursor.x + "," + cursor.y + "; touch 1 " + cursor.x + "," + cursor.y + "; ", received());
	}

	@Test
	public void hotPlugRescans() throws Exception {
		// Creating /dev/input/event6 triggers a rescan. The test waits for an analytics event,
		// then checks the toast, the second pad flag and a gamepad event with count 2 and action
		// add.
		Countly.sharedInstance().mEvents.clear();
		Host.connect(6, Host.MI);
		new File("/dev/input/event6").createNewFile();
		Host.idleUntil(() -> !Countly.sharedInstance().mEvents.isEmpty());
		Host.idle(100);
		new File("/dev/input/event6").delete();
		assertEquals("新手柄已连接", ShadowToast.getTextOfLatestToast());
		assertTrue(GrapeGameControlView.P2);
		Map<String, String> event = Countly.sharedInstance().mEvents.get(0);
		assertEquals("gamepad", event.get("key"));
		assertEquals("2", event.get("gamepads"));
		assertEquals("add", event.get("action"));
	}

	public static class OriginalGame extends GrapeBaseOriginalActivity {
		/**
		 * The key codes that reach onKeyDown, in order.
		 */
		final List<Integer> mKeys = new ArrayList<Integer>();

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			mKeys.add(keyCode);
			return true;
		}
	}

	public static class FullOriginalGame extends GrapeFullBaseOriginalActivity {
		final List<Integer> mKeys = new ArrayList<Integer>();

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			mKeys.add(keyCode);
			return true;
		}
	}

	@Test
	public void originalActivitiesRouteBackAndStartToTheManager() throws Exception {
		OriginalGame original = Robolectric.buildActivity(OriginalGame.class).setup().get();
		// A reaches onKeyDown as 96, the repeated B is consumed without reaching it, and START
		// opens the menu instead, so only one code is recorded.
		original.dispatchKeyEvent(Host.key(5, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 304));
		KeyEvent repeat = KeyEvent.changeTimeRepeat(Host.key(5, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B, 305), 0, 1);
		assertTrue(original.dispatchKeyEvent(repeat));
		original.dispatchKeyEvent(Host.key(5, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_START, 315));
		assertEquals("[96]", original.mKeys.toString());
		assertTrue(GrapeMenueControler.shoMenue);
		// Closed before the next activity so that the full variant's MENU key can open the menu
		// again.
		GrapeMenueControler.getGrapeMenueControler().showGrapeMenue();

		FullOriginalGame full = Robolectric.buildActivity(FullOriginalGame.class).setup().get();
		full.dispatchKeyEvent(Host.key(5, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 304));
		assertTrue(full.dispatchKeyEvent(repeat));
		full.dispatchKeyEvent(Host.key(0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 0));
		assertEquals("[96]", full.mKeys.toString());
		assertTrue(GrapeMenueControler.shoMenue);
	}

	@Test
	public void nativeActivitiesReportTheirLifecycle() throws Exception {
		// For each native base activity, setup must make it current and start a Countly session,
		// and stop must end that session.
		for (Class<? extends Activity> type : new Class[] {GrapeBaseNativeActivity.class, GrapeBaseRANativeActivity.class}) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
			assertSame(controller.get(), GlobalData.mCurActivity);
			assertTrue(Countly.sharedInstance().mSessionStarted);
			controller.pause().stop();
			assertFalse(Countly.sharedInstance().mSessionStarted);
		}
	}

	static class Dialog extends GrapeAlertDialog {
		Dialog(Context context) {
			super(context);
		}
	}

	@Test
	public void alertDialogHandsPadMotionToTheManager() throws Exception {
		Dialog dialog = new Dialog(mGame);
		dialog.show();
		// The dialog passes pad motion on, reports it as handled, and the game receives the tap.
		assertTrue(dialog.dispatchGenericMotionEvent(Host.axes(5, MotionEvent.AXIS_X, 0.5f)));
		assertTrue(dialog.dispatchGenericMotionEvent(Host.axes(5, MotionEvent.AXIS_X, 0f)));
		assertEquals("touch 0 300,800; touch 1 300,800; ", received());
		dialog.dismiss();
	}
}
