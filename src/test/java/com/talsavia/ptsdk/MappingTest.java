/*
 * Tests AppConfig loading and EventMapper's key table with pad 5 connected and a GameActivity
 * running. setUp clears the data folder before it builds the activity and rebuilds the table.
 * AppConfig and the EventMapper singleton keep static state between tests, so tearDown rebuilds
 * the table from an empty folder, sets mapping mode 1 again and reloads the config.
 */
package com.talsavia.ptsdk;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talsavia.ptsdk.core.AppConfig;
import com.talsavia.ptsdk.core.EventMapper;
import com.talsavia.ptsdk.core.MappingConfig;
import com.talsavia.ptsdk.core.processor.MouseProcessor;
import com.talsavia.ptsdk.core.processor.TouchProcessor;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MappingTest {
	private ActivityController<Host.GameActivity> mController;
	private EventMapper mMapper;

	@Before
	public void setUp() throws Exception {
		Host.clearData();
		Host.connect(5, Host.XBOX);
		mController = Robolectric.buildActivity(Host.GameActivity.class).setup();
		mMapper = EventMapper.getInstance();
		mMapper.generateMappintTable();
	}

	@After
	public void tearDown() throws Exception {
		mController.pause().stop();
		Host.clearData();
		mMapper.generateMappintTable();
		mMapper.setMappingMode(1);
		// Reloading matters because configFromAssetsAndDataDir leaves GameName=Other loaded
		// otherwise.
		AppConfig.obtainConfig(RuntimeEnvironment.getApplication(), "config");
	}

	@Test
	public void configFromAssetsAndDataDir() throws Exception {
		// setUp emptied the data folder, so these values come from the assets only.
		AppConfig.obtainConfig(RuntimeEnvironment.getApplication(), "config");
		assertEquals("com.wellelio.NeoEmux", AppConfig.mPackageName);
		assertEquals("1.0", AppConfig.mPackageVary);
		assertEquals("NeoEmux", AppConfig.mGameName);
		assertTrue(AppConfig.mMouseEnabled);
		assertEquals(AppConfig.APP_TYPE_NORMAL, AppConfig.mAppType);
		assertEquals(AppConfig.RC_TYPE_ORIGINAL_SUPPORT, AppConfig.mRemoteControllerType);

		// A config in the data folder overrides only the keys it names. Version and mouse keep
		// their asset values, and RemoteControllerType=2 becomes RC_TYPE_SIMULATE_SUPPORT.
		Host.write(new File(Host.DATA_DIR + "config"), "GameName=Other\nRemoteControllerType=2\n".getBytes());
		AppConfig.obtainConfig(RuntimeEnvironment.getApplication(), "config");
		assertEquals("Other", AppConfig.mGameName);
		assertEquals(AppConfig.RC_TYPE_SIMULATE_SUPPORT, AppConfig.mRemoteControllerType);
		assertEquals("1.0", AppConfig.mPackageVary);
		assertTrue(AppConfig.mMouseEnabled);
	}

	@Test
	public void tableRulesAndModes() throws Exception {
		assertTrue(mMapper.hasDefineDpad());
		assertEquals(1, mMapper.getRightStickConfigMode());

		// Comment and blank lines are skipped, and fields split on tabs or runs of spaces. The
		// type-3 line gives key 97 a touch mapping, the type-9 line leaves 96 unmapped, and the 21
		// line keeps a dpad defined.
		Host.write(new File(Host.DATA_DIR + "k.b"), "# test\n\n9 96 96 1 2\n3\t97  97 10 20\n21 22 22\n".getBytes());
		mMapper.generateMappintTable();
		assertNull(mMapper.getMappingConfig(96));
		MappingConfig touch = mMapper.getMappingConfig(97);
		assertSame(TouchProcessor.getInstance(), touch.mBaseEventProcessor);
		// The four given values are padded with zeros to ten shorts.
		assertArrayEquals(new short[] {97, 97, 10, 20, 0, 0, 0, 0, 0, 0}, touch.mMappingParams);
		assertTrue(mMapper.hasDefineDpad());
		assertFalse(mMapper.mHasAxisXYMapping);

		// right stick: not mapped, then the mouse when switched on
		assertEquals(0, mMapper.getRightStickConfigMode());
		assertNull(mMapper.getMappingConfig(242));
		// Switching on maps key 242 to the mouse with 242 as its first parameter. Switching off
		// removes the mapping again.
		mMapper.changeRightStickConfig(true);
		assertSame(MouseProcessor.getInstance(), mMapper.getMappingConfig(242).mBaseEventProcessor);
		assertEquals(242, mMapper.getMappingConfig(242).mMappingParams[0]);
		mMapper.changeRightStickConfig(false);
		assertNull(mMapper.getMappingConfig(242));

		// with a dpad and no left-stick mapping, the left stick is the dpad
		Host.GameActivity game = mController.get();
		// X at 0.8 gives a DPAD_RIGHT down, and going back to 0 gives its up, so two key events
		// are recorded.
		game.dispatchGenericMotionEvent(Host.axes(5, MotionEvent.AXIS_X, 0.8f));
		game.dispatchGenericMotionEvent(Host.axes(5, MotionEvent.AXIS_X, 0f));
		assertEquals(2, game.mReceived.size());
		assertEquals(KeyEvent.KEYCODE_DPAD_RIGHT, ((KeyEvent) game.mReceived.get(0)).getKeyCode());
		assertEquals(KeyEvent.ACTION_UP, ((KeyEvent) game.mReceived.get(1)).getAction());

		// without a dpad the hat is not one
		Host.write(new File(Host.DATA_DIR + "k.b"), "3 97 97 10 20\n".getBytes());
		mMapper.generateMappintTable();
		assertFalse(mMapper.hasDefineDpad());
		// The count stays at 2, so a hat value of 1 produces no key.
		game.dispatchGenericMotionEvent(Host.axes(5, MotionEvent.AXIS_HAT_X, 1f));
		assertEquals(2, game.mReceived.size());

		// Mode 0 leaves even the table's key 97 unmapped. tearDown sets mode 1 again.
		mMapper.setMappingMode(0);
		assertNull(mMapper.getMappingConfig(97));
	}
}
