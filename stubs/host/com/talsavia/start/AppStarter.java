package com.talsavia.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talsavia.ptsdk.core.common.GlobalData;
import com.talsavia.ptsdk.view.GrapeGameControlView;
import com.talsavia.server.ResourceServer;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Stand-in for the Android host that starts the app (Robolectric plays the device): with the
 * resource server stand-in answering and the gamepads of stubs/device connected, it launches the
 * manifest's launcher activity, lets its time run, presses a key at the prompt, starts each
 * activity the app asks for in turn and prints what each screen shows. Run it inside
 * stubs/device/run.sh (see the README); the test run does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStarter {
	private static final String[] PADS = {"Microsoft Xbox 360 Controller",
			"\u5c0f\u7c73\u84dd\u7259\u6e38\u620f\u624b\u67c4", "ECJOY A2811D", "ECJOY A2811D", "mtkinp_events"};

	@Test
	public void start() throws Exception {
		HttpServer server = ResourceServer.start(new File("stubs/server/root"));
		InputManager inputManager = RuntimeEnvironment.getApplication().getSystemService(InputManager.class);
		for (int i = 0; i < PADS.length; i++) {
			shadowOf(inputManager).addInputDevice(InputDeviceBuilder.newBuilder().setId(5 + i).setName(PADS[i])
					.setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build());
			System.out.println("device: input " + (5 + i) + " \"" + PADS[i] + "\"");
		}

		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = start(launcher);
		View root = ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		while (root.getBackground() == null) {
			run(100);
		}
		System.out.println("data dir: " + String.join(" ", new File(GlobalData.RES_EXTERNAL_PATH
				+ splash.getPackageName() + "/ptsdk").list()));
		show(splash);
		run(2000);
		show(splash);
		System.out.println("key: BUTTON_A");
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
		Intent next = shadowOf(splash).getNextStartedActivity();
		server.stop(0);

		Activity proxy = start(next);
		for (next = null; next == null; run(100)) {
			next = shadowOf(proxy).getNextStartedActivity();
		}
		Activity engine = start(next);
		show(engine);

		System.out.println("key: pad 5 START");
		engine.dispatchKeyEvent(padKey(KeyEvent.KEYCODE_BUTTON_START, 315));
		run(100);
		show(engine);
		System.out.println("key: pad 5 BACK on the menu");
		for (View window : windows(engine)) {
			if (window instanceof GrapeGameControlView) {
				window.dispatchKeyEvent(padKey(KeyEvent.KEYCODE_BACK, 314));
			}
		}
		run(100);
		show(engine);
		System.out.println("key: pad 5 BACK");
		engine.dispatchKeyEvent(padKey(KeyEvent.KEYCODE_BACK, 314));
		run(100);
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("dialog: \"" + shadowOf(quit).getMessage() + "\" [" + quit.getButton(AlertDialog.BUTTON_POSITIVE).getText()
				+ "] [" + quit.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
	}

	private static KeyEvent padKey(int keyCode, int scanCode) {
		long now = SystemClock.uptimeMillis();
		return new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0, 0, 5, scanCode, 0, InputDevice.SOURCE_GAMEPAD);
	}

	private static Activity start(Intent intent) throws ReflectiveOperationException {
		String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		System.out.println("start: " + (intent.getAction() != null ? intent.getAction() + " -> " : "") + name);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent);
		show(controller.create().get());
		return controller.start().postCreate(null).resume().visible().get();
	}

	private static void run(long millis) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		Thread.sleep(20);
	}

	/** Prints the activity's views and the SDK's windows above it. */
	private static void show(Activity activity) {
		System.out.println("screen: " + activity.getClass().getSimpleName());
		describe(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		for (View window : windows(activity)) {
			if (window instanceof GrapeGameControlView) {
				System.out.println("  window: game menu \"" + GrapeGameControlView.GameName + "\" "
						+ String.join(" | ", GrapeGameControlView.layer_one_data) + ", row " + GrapeGameControlView.position
						+ ", pads P1 " + GrapeGameControlView.P1 + " P2 " + GrapeGameControlView.P2 + " P3 " + GrapeGameControlView.P3);
			} else if (!window.getClass().getSimpleName().equals("DecorView")) {
				describe(window, "  window: ");
			}
		}
		if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() instanceof TextView) {
			System.out.println("  toast: " + ((TextView) ShadowToast.getLatestToast().getView()).getText());
		}
	}

	private static java.util.List<View> windows(Activity activity) {
		return ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
				activity.getSystemService(android.view.WindowManager.class))).getViews();
	}

	private static void describe(View view, String indent) {
		String text = view.getClass().getSimpleName() + picture(view.getBackground());
		if (view instanceof ImageView) {
			text += picture(((ImageView) view).getDrawable());
		}
		if (view instanceof TextView) {
			text += " \"" + ((TextView) view).getText() + "\"";
		}
		if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			text += " margins " + params.leftMargin + "," + params.topMargin + "," + params.rightMargin + "," + params.bottomMargin;
		}
		System.out.println(indent + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}

	private static String picture(Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return " picture " + ((BitmapDrawable) drawable).getBitmap().getWidth() + "x" + ((BitmapDrawable) drawable).getBitmap().getHeight();
		}
		return "";
	}
}
