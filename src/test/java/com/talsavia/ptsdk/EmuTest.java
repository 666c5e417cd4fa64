/*
 * Robolectric tests of the emulator launch path. EmuProxyActivity is started, its output on
 * System.out is captured, and the intent it starts is used to build the engine's BaseActivity. The
 * tests check the ROM copy and the lines printed for the engine, the menu and quit dialog reached
 * through engine keys, the proxy's private core lookups through reflection, and that no gamepad
 * line is printed when no pad is connected.
 */
package com.talsavia.ptsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.imagine.BaseActivity;
import com.talsavia.ptsdk.activity.EmuProxyActivity;
import com.talsavia.ptsdk.control.GrapeMenueControler;
import com.talsavia.ptsdk.core.common.GlobalData;
import com.talsavia.ptsdk.core.device.InputDeviceManager;
import com.talsavia.ptsdk.emu.PEInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EmuTest {
	private final ByteArrayOutputStream mEngineOut = new ByteArrayOutputStream();
	private PrintStream mOut;

	@Before
	public void setUp() throws Exception {
		Host.clearData();
		mOut = System.out;
		// Standard output goes to mEngineOut and is flushed on each write, so assertions can read
		// the engine lines; tearDown restores the saved stream.
		System.setOut(new PrintStream(mEngineOut, true));
	}

	@After
	public void tearDown() {
		System.setOut(mOut);
		// shoMenue is static, so a menu left open would carry into the next test; showGrapeMenue
		// toggles it closed.
		if (GrapeMenueControler.shoMenue) {
			GrapeMenueControler.getGrapeMenueControler().showGrapeMenue();
		}
	}

	private EmuProxyActivity mProxy;

	private Intent launchProxy() throws InterruptedException {
		mProxy = Robolectric.buildActivity(EmuProxyActivity.class).setup().get();
		// Waits for the proxy to finish; the activity it started is then the engine launch intent.
		Host.idleUntil(mProxy::isFinishing);
		return shadowOf(mProxy).getNextStartedActivity();
	}

	@Test
	public void launchHandsTheRomToTheEngineAndStartsIt() throws Exception {
		Host.connect(5, Host.XBOX);
		Intent engine = launchProxy();
		String dataDir = org.robolectric.RuntimeEnvironment.getApplication().getApplicationInfo().dataDir;
		assertTrue(mEngineOut.toString(), mEngineOut.toString().contains(
				"engine: core id 3\nengine: rom file " + dataDir + "/rom/game.zip\n"));
		File rom = new File(dataDir, "rom/game.zip");
		assertTrue(rom.isFile());
		// the ROM line after the core line wins
		java.lang.reflect.Field romFile = EmuProxyActivity.class.getDeclaredField("mRomFile");
		romFile.setAccessible(true);
		assertEquals(rom.getPath(), romFile.get(mProxy));
		assertFalse(new File(dataDir, "rom/rom.cfg").exists());
		assertEquals(BaseActivity.class.getName(), engine.getComponent().getClassName());

		// Building the engine from the launch intent must make it the current activity and create
		// the menu controller.
		BaseActivity game = Robolectric.buildActivity(BaseActivity.class, engine).setup().get();
		assertSame(game, GlobalData.mCurActivity);
		assertNotNull(GlobalData.mGrapeMenuControler);
		assertTrue(mEngineOut.toString().endsWith("engine: gamepads 5\n"));
		String tip = ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
		assertTrue(tip, tip.startsWith("按下["));

		// the engine's keys: START opens the menu, BACK asks before quitting
		game.dispatchKeyEvent(Host.key(5, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_START, 315));
		assertTrue(GrapeMenueControler.shoMenue);
		GrapeMenueControler.getGrapeMenueControler().showGrapeMenue();
		game.dispatchKeyEvent(Host.key(5, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 314));
		Host.idle(10);
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出?", shadowOf(quit).getMessage().toString());
		quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle(10);
		assertFalse(quit.isShowing());

		// the same versionCode copies nothing again
		rom.delete();
		launchProxy();
		assertFalse(rom.exists());
	}

	@Test
	public void romConfigRules() throws Exception {
		Method coreId = EmuProxyActivity.class.getDeclaredMethod("getCoreId", String.class);
		coreId.setAccessible(true);
		Method coreName = EmuProxyActivity.class.getDeclaredMethod("getCoreName", String.class);
		coreName.setAccessible(true);
		EmuProxyActivity proxy = Robolectric.buildActivity(EmuProxyActivity.class).get();
		// Spaces around the core name do not stop the lookup. An unknown name gives id 0 and a
		// null core name.
		assertEquals(2, coreId.invoke(proxy, " mame2010(0.139) "));
		assertEquals(0, coreId.invoke(proxy, "Unknown"));
		assertNull(coreName.invoke(proxy, "Unknown"));
	}

	@Test
	public void noGamepadNothingForTheEngine() throws Exception {
		// Nothing is connected in this test, so the scan finds no gamepad and the update must
		// print no gamepads line.
		InputDeviceManager.getInstance().forceScanGamepad();
		PEInterface.getInstance().updateGamepadStat();
		assertFalse(mEngineOut.toString().contains("gamepads"));
	}
}
