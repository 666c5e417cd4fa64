/*
 * Drives the in-game menu with pad key events and checks GrapeGameControlView's static fields for
 * row, layer and page, the latest Countly event, toasts and the window views. setUp clears the
 * data folder, connects pad 5, loads the config and builds the activity, then idles so posted work
 * runs. Menu state lives in static fields shared between tests. So tearDown calls showGrapeMenue
 * to close the menu if shoMenue is still set, before it stops the activity.
 */
package com.talsavia.ptsdk;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.talsavia.ptsdk.control.GrapeHandler;
import com.talsavia.ptsdk.control.GrapeMenueControler;
import com.talsavia.ptsdk.core.AppConfig;
import com.talsavia.ptsdk.core.common.GlobalData;
import com.talsavia.ptsdk.util.GrapeMsgCode;
import com.talsavia.ptsdk.view.GrapeGameControlView;

import java.io.File;
import java.util.List;
import java.util.Map;

import ly.count.android.api.Countly;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private ActivityController<Host.GameActivity> mController;
	private Host.GameActivity mGame;
	private GrapeMenueControler mMenu;

	@Before
	public void setUp() throws Exception {
		Host.clearData();
		Host.connect(5, Host.XBOX);
		AppConfig.obtainConfig(RuntimeEnvironment.getApplication(), "config");
		// A static field, reset so each test starts without the array an earlier test left.
		GrapeGameControlView.imgarray = null;
		mController = Robolectric.buildActivity(Host.GameActivity.class).setup();
		mGame = mController.get();
		// The controller the activity stored in GlobalData while it was set up.
		mMenu = GlobalData.mGrapeMenuControler;
		Host.idle(10);
	}

	@After
	public void tearDown() {
		if (GrapeMenueControler.shoMenue) {
			mMenu.showGrapeMenue();
		}
		mController.pause().stop();
		Host.idle(100);
	}

	/**
	 * Sends a down and an up to the target, ignoring the results, then idles 10 ms so any handler
	 * messages they post run. The target is either the activity's or the menu view's
	 * dispatchKeyEvent.
	 */
	private void padKey(java.util.function.Predicate<KeyEvent> target, int keyCode, int scanCode) {
		target.test(Host.key(5, KeyEvent.ACTION_DOWN, keyCode, scanCode));
		target.test(Host.key(5, KeyEvent.ACTION_UP, keyCode, scanCode));
		Host.idle(10);
	}

	/**
	 * Draws the menu once onto a 1920x1080 bitmap, so each lookup also runs the view's drawing
	 * code. Returns null when the menu window is gone.
	 */
	private GrapeGameControlView menuView() {
		for (View view : Host.windowViews()) {
			if (view instanceof GrapeGameControlView) {
				view.draw(new Canvas(Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888)));
				return (GrapeGameControlView) view;
			}
		}
		return null;
	}

	/**
	 * Tips count as shown when an ImageView window has TYPE_APPLICATION layout params.
	 */
	private boolean tipsShown() {
		for (View view : Host.windowViews()) {
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
			if (view instanceof ImageView && params.type == WindowManager.LayoutParams.TYPE_APPLICATION) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Throws when no event has been recorded yet.
	 */
	private Map<String, String> lastReport() {
		List<Map<String, String>> events = Countly.sharedInstance().mEvents;
		return events.get(events.size() - 1);
	}

	@Test
	public void startOpensTheMenuAndBackClosesIt() throws Exception {
		// Wall-clock start, used as the upper bound for the seconds that menu_off reports.
		long opened = System.currentTimeMillis();
		padKey(mGame::dispatchKeyEvent, KeyEvent.KEYCODE_BUTTON_START, 315);
		GrapeGameControlView menu = menuView();
		assertNotNull(menu);
		assertTrue(mMenu.getMenuStatus());
		assertEquals("menu_on", lastReport().get("key"));
		assertEquals("NeoEmux", GrapeGameControlView.GameName);
		// Pad 5 is the only device connected, so only P1 is lit.
		assertEquals(4, GrapeGameControlView.count);
		assertTrue(GrapeGameControlView.P1);
		assertFalse(GrapeGameControlView.P2);

		padKey(menu::dispatchKeyEvent, KeyEvent.KEYCODE_DPAD_DOWN, 0);
		// Rows sit 100 apart: row 1 is at y 300. Four more downs stop at row 3, y 500, so position
		// never goes past the last of the four rows.
		assertEquals(300, GrapeGameControlView.y);
		assertEquals(1, GrapeGameControlView.position);
		for (int i = 0; i < 4; i++) {
			padKey(menu::dispatchKeyEvent, KeyEvent.KEYCODE_DPAD_DOWN, 0);
		}
		assertEquals(500, GrapeGameControlView.y);
		assertEquals(3, GrapeGameControlView.position);
		padKey(menu::dispatchKeyEvent, KeyEvent.KEYCODE_DPAD_UP, 0);
		assertEquals(2, GrapeGameControlView.position);

		// Sleeping over a second makes the reported seconds at least 1.
		Thread.sleep(1100);
		padKey(menu::dispatchKeyEvent, KeyEvent.KEYCODE_BACK, 314);
		assertNull(menuView());
		assertFalse(GrapeMenueControler.shoMenue);
		assertEquals("menu_off", lastReport().get("key"));
		int seconds = Integer.parseInt(lastReport().get("seconds"));
		assertTrue(seconds >= 1 && seconds <= (System.currentTimeMillis() - opened) / 1000);

		// MENU of a remote opens it too, "返回游戏" closes it, "结束游戏" ends the game
		mGame.dispatchKeyEvent(Host.key(0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 0));
		Host.idle(10);
		// A on the first row closes the menu.
		padKey(menuView()::dispatchKeyEvent, KeyEvent.KEYCODE_BUTTON_A, 304);
		assertNull(menuView());
		mMenu.showGrapeMenue();
		Host.idle(10);
		padKey(menuView()::dispatchKeyEvent, KeyEvent.KEYCODE_DPAD_DOWN, 0);
		// Only the down of A is sent. Clearing the UI handler then drops everything the exit step
		// queued, so none of it runs later in this test or the next.
		menuView().dispatchKeyEvent(Host.key(5, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 304));
		GlobalData.mUIHandler.removeCallbacksAndMessages(null);
		assertEquals("正在结束游戏...", ShadowToast.getTextOfLatestToast());
		assertEquals("game_exit", lastReport().get("key"));
		assertEquals("menu", lastReport().get("how"));
	}

	@Test
	public void helpPages() throws Exception {
		// Copying the asset dft.p into the data folder as 2.p is what gives the help screen its
		// two pages (imgcount 2).
		Host.write(new File(Host.DATA_DIR + "2.p"), java.nio.file.Files.readAllBytes(new File("src/main/assets/ptsdk/dft.p").toPath()));
		mMenu.showGrapeMenue();
		Host.idle(10);
		GrapeGameControlView menu = menuView();
		padKey(menu::dispatchKeyEvent, KeyEvent.KEYCODE_DPAD_DOWN, 0);
		padKey(menu::dispatchKeyEvent, KeyEvent.KEYCODE_DPAD_DOWN, 0);
		// Row 2 opens help.
		padKey(menu::dispatchKeyEvent, KeyEvent.KEYCODE_BUTTON_A, 304);
		assertEquals(2, GrapeGameControlView.layer_one_id);
		assertEquals(2, GrapeGameControlView.imgcount);
		assertEquals("help_view", lastReport().get("key"));
		padKey(menu::dispatchKeyEvent, KeyEvent.KEYCODE_DPAD_RIGHT, 0);
		// There are two pages and no wrap: right twice stops at page 1, and left twice stops at 0.
		padKey(menu::dispatchKeyEvent, KeyEvent.KEYCODE_DPAD_RIGHT, 0);
		assertEquals(1, GrapeGameControlView.img_id);
		padKey(menu::dispatchKeyEvent, KeyEvent.KEYCODE_DPAD_LEFT, 0);
		padKey(menu::dispatchKeyEvent, KeyEvent.KEYCODE_DPAD_LEFT, 0);
		assertEquals(0, GrapeGameControlView.img_id);
		padKey(menu::dispatchKeyEvent, KeyEvent.KEYCODE_DPAD_RIGHT, 0);
		// Back from page 1 returns to layer one with img_id reset to 0, and the menu stays open.
		padKey(menu::dispatchKeyEvent, KeyEvent.KEYCODE_BACK, 314);
		assertTrue(GrapeGameControlView.layer_one);
		assertEquals(0, GrapeGameControlView.img_id);
		assertTrue(GrapeMenueControler.shoMenue);
	}

	@Test
	public void settingsToggleTipsAndShowAbout() throws Exception {
		mMenu.showGrapeMenue();
		Host.idle(10);
		GrapeGameControlView menu = menuView();
		// Three downs reach row 3, the settings.
		for (int i = 0; i < 3; i++) {
			padKey(menu::dispatchKeyEvent, KeyEvent.KEYCODE_DPAD_DOWN, 0);
		}
		padKey(menu::dispatchKeyEvent, KeyEvent.KEYCODE_BUTTON_A, 304);
		assertEquals(3, GrapeGameControlView.layer_one_id);
		assertEquals("setup_view", lastReport().get("key"));
		assertFalse(mMenu.tipSettingStatus());
		// Each A toggles the tips setting. The second A turns it off again, and the value is kept
		// in the shared preference "tipopen" of "com.talsavia.ptsdk".
		padKey(menu::dispatchKeyEvent, KeyEvent.KEYCODE_BUTTON_A, 304);
		assertTrue(mMenu.tipSettingStatus());
		padKey(menu::dispatchKeyEvent, KeyEvent.KEYCODE_BUTTON_A, 304);
		assertFalse(GrapeMenueControler.getSharePreference("com.talsavia.ptsdk", "tipopen"));

		padKey(menu::dispatchKeyEvent, KeyEvent.KEYCODE_DPAD_DOWN, 0);
		// One row down and A opens layer three. Back returns to layer two.
		padKey(menu::dispatchKeyEvent, KeyEvent.KEYCODE_BUTTON_A, 304);
		assertTrue(GrapeGameControlView.layer_three);
		padKey(menu::dispatchKeyEvent, KeyEvent.KEYCODE_BACK, 314);
		assertTrue(GrapeGameControlView.layer_two);
		assertFalse(GrapeGameControlView.layer_three);
	}

	@Test
	public void keyTips() throws Exception {
		// the first run shows the tips once
		assertTrue(mMenu.tipStatus());
		assertTrue(tipsShown());
		// THUMBL hides the first-run tips. After showTipsFirst the next THUMBL shows them and the
		// one after hides them again.
		padKey(mGame::dispatchKeyEvent, KeyEvent.KEYCODE_BUTTON_THUMBL, 317);
		assertFalse(tipsShown());
		mMenu.showTipsFirst();
		assertFalse(mMenu.tipStatus());
		padKey(mGame::dispatchKeyEvent, KeyEvent.KEYCODE_BUTTON_THUMBL, 317);
		assertTrue(tipsShown());
		padKey(mGame::dispatchKeyEvent, KeyEvent.KEYCODE_BUTTON_THUMBL, 317);

		// with tipopen on, the tips show while the key is held
		GrapeMenueControler.setSharepreference("com.talsavia.ptsdk", "tipopen", true);
		mGame.dispatchKeyEvent(Host.key(5, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_THUMBL, 317));
		assertTrue(tipsShown());
		mGame.dispatchKeyEvent(Host.key(5, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_THUMBL, 317));
		assertFalse(tipsShown());
	}

	@Test
	public void gamepadIconsAndHideMessage() throws Exception {
		// dealOperation(2, 2) lights P1 and P2 and leaves P3 and P4 off.
		mMenu.dealOperation(2, 2);
		assertTrue(GrapeGameControlView.P1 && GrapeGameControlView.P2);
		assertFalse(GrapeGameControlView.P3 || GrapeGameControlView.P4);
		mMenu.showGrapeMenue();
		Host.idle(10);
		assertNotNull(menuView());
		// shoMenue is cleared before hideMenue is sent. After idling, the menu window is gone.
		GrapeMenueControler.shoMenue = false;
		GrapeHandler.getGrapeHandler().sendEmptyMessage(GrapeMsgCode.hideMenue);
		Host.idle(10);
		assertNull(menuView());
	}
}
