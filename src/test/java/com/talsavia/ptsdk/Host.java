/*
 * Shared Robolectric helpers for the SDK tests. They register fake gamepads with the shadow
 * InputManager, advance the main looper, wipe the SDK data folder, build zip payloads and files,
 * and create gamepad key and joystick motion events for a GameActivity. A test calls clearData and
 * connect before it builds the activity, then feeds it events from key or axes and reads
 * windowViews or GameActivity.mReceived. The data folder, the MouseController singleton and the
 * shadow devices outlive a single test, so each test has to clear them again.
 */
package com.talsavia.ptsdk;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.input.InputManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.robolectric.RuntimeEnvironment;

import com.talsavia.ptsdk.activity.GrapeBaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** What the tests share: the gamepads of stubs/device, the data dir, the clock and a game activity. */
public class Host {
	/**
	 * Tests write "config", "k.b", "2.p" and "dft.p" here, and the SDK then reads them in place of
	 * its assets.
	 */
	public static final String DATA_DIR = "/data/data/com.wellelio.NeoEmux/ptsdk/";
	public static final String XBOX = "Microsoft Xbox 360 Controller";
	public static final String MI = "\u5c0f\u7c73\u84dd\u7259\u6e38\u620f\u624b\u67c4";

	/**
	 * Both the gamepad and joystick source bits are set, so a scan of input devices sees a
	 * gamepad. Tests connect id 5 and then send events with device id 5.
	 */
	public static void connect(int id, String name) {
		InputDevice device = InputDeviceBuilder.newBuilder().setId(id).setName(name)
				.setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build();
		InputManager im = RuntimeEnvironment.getApplication().getSystemService(InputManager.class);
		shadowOf(im).addInputDevice(device);
	}

	/**
	 * Runs at most 600 rounds. Each round moves the looper 50 ms of fake time and sleeps 10 ms of
	 * real time so background threads can finish, which gives 30 s of looper time at most. It
	 * returns quietly on timeout and leaves the caller's assert to fail.
	 */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	/**
	 * Runs only the tasks that fall due within ms of fake time, with no real sleep.
	 */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * A fresh app process: no downloaded data, and no cursor window left from an earlier test's
	 * window manager.
	 */
	public static void clearData() throws ReflectiveOperationException {
		delete(new File(DATA_DIR));
		// A renamed field makes getDeclaredField throw, which is why clearData declares
		// ReflectiveOperationException.
		java.lang.reflect.Field cursor = com.talsavia.ptsdk.core.device.MouseController.class.getDeclaredField("mCursorView");
		cursor.setAccessible(true);
		cursor.set(com.talsavia.ptsdk.core.device.MouseController.getInstance(), null);
	}

	/**
	 * Deletes depth first, because File.delete fails on a non-empty folder. listFiles gives null
	 * for a plain or missing file, which ends the recursion. Failed deletes are ignored.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** A zip of name and content pairs; a content is a String or a byte[]. */
	public static byte[] zip(Object... nameAndContent) throws IOException {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		// The stream must be closed before toByteArray, because closing writes the zip's central
		// directory. Without it the bytes are not a complete archive.
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			// Arguments come in pairs: zip("k.b", "3 96 96 10 20\n", "1.p", bytes) gives two
			// entries. An odd count throws at i + 1, and content that is neither a String nor a
			// byte[] throws ClassCastException.
			for (int i = 0; i < nameAndContent.length; i += 2) {
				Object content = nameAndContent[i + 1];
				out.putNextEntry(new ZipEntry((String) nameAndContent[i]));
				out.write(content instanceof byte[] ? (byte[]) content : ((String) content).getBytes("UTF-8"));
			}
		}
		return bytes.toByteArray();
	}

	public static void write(File file, byte[] content) throws IOException {
		// The mkdirs result is ignored, and a file without a parent throws NullPointerException.
		// An existing file is overwritten.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content);
		}
	}

	public static KeyEvent key(int deviceId, int action, int keyCode, int scanCode) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now. Repeat, meta state and flags are 0. The deviceId
		// must match an id given to connect for the SDK to find the pad.
		return new KeyEvent(now, now, action, keyCode, 0, 0, deviceId, scanCode, 0, InputDevice.SOURCE_GAMEPAD);
	}

	/** A joystick event of the device; axisAndValue holds pairs of MotionEvent axis and value. */
	public static MotionEvent axes(int deviceId, float... axisAndValue) {
		// A single pointer of unknown tool type carries all the axis values.
		MotionEvent.PointerProperties pp = new MotionEvent.PointerProperties();
		pp.toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
		MotionEvent.PointerCoords pc = new MotionEvent.PointerCoords();
		for (int i = 0; i < axisAndValue.length; i += 2) {
			// The axis comes in as a float and is cast back to its int constant, so axes(5,
			// AXIS_X, 0.8f) sets X to 0.8.
			pc.setAxisValue((int) axisAndValue[i], axisAndValue[i + 1]);
		}
		long now = SystemClock.uptimeMillis();
		// A one-pointer ACTION_MOVE from a joystick source, with precision 1 on both axes.
		return MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] {pp},
				new MotionEvent.PointerCoords[] {pc}, 0, 0, 1, 1, deviceId, 0, InputDevice.SOURCE_JOYSTICK, 0);
	}

	/**
	 * The views the shadow window manager holds, which is where the SDK's menu and tip overlays
	 * show up.
	 */
	public static List<View> windowViews() {
		WindowManager wm = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
		return ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
	}

	/** A game made for touch screens, as the library's caller hands it in. */
	public static class GameActivity extends GrapeBaseActivity {
		/**
		 * In MappingTest the dpad keys made from stick motion of pad 5 arrive here, so they carry
		 * device id -2. Keys sent straight from pad 5 are not recorded.
		 */
		public final List<InputEvent> mReceived = new ArrayList<InputEvent>();

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(new View(this));
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			// MotionEvent.obtain(ev) stores a copy, because the dispatched event can be recycled
			// after dispatch.
			mReceived.add(MotionEvent.obtain(ev));
			return super.dispatchTouchEvent(ev);
		}

		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			if (event.getDeviceId() == -2) {
				mReceived.add(event);
			}
			return super.dispatchKeyEvent(event);
		}
	}
}
