/*
 * Launches PTMainActivity as a launcher would, with ResourceServer serving a temporary folder over
 * https. It checks the download of the layouting resource into the data folder, the help screen
 * and pad icon built from it, the start prompt and the intent that starts the game, plus the
 * Countly start event and helper methods. Each test clears data, connects pad 5 and forces a
 * gamepad scan. tearDown stops the server so the next test can bind its port again. The help
 * background appears asynchronously, so tests poll helpWidth through Host.idleUntil.
 */
package com.talsavia.ptsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talsavia.ptsdk.activity.PTMainActivity;
import com.talsavia.ptsdk.core.device.InputDeviceManager;
import com.talsavia.ptsdk.model.AppModel;
import com.talsavia.ptsdk.utils.ResourceUtils;
import com.talsavia.ptsdk.utils.Utils;
import com.talsavia.server.ResourceServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import ly.count.android.api.Countly;
import ly.count.android.api.CountlyUtil;
import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	/**
	 * The file at this path under the server root is the update body for package
	 * com.wellelio.NeoEmux, version 1.0.
	 */
	private static final String LAYOUTING = "resource/layouting/com.wellelio.NeoEmux!1.0";

	@Rule
	public TemporaryFolder mServerRoot = new TemporaryFolder();
	private HttpServer mServer;

	@Before
	public void setUp() throws Exception {
		Host.clearData();
		Host.connect(5, Host.XBOX);
		// The forced scan is what makes the start report count one gamepad.
		InputDeviceManager.getInstance().forceScanGamepad();
	}

	@After
	public void tearDown() {
		// Tests that serve nothing leave mServer null.
		if (mServer != null) {
			mServer.stop(0);
		}
	}

	/**
	 * A blank PNG 36 high, whose width alone tells which picture the screen shows.
	 */
	private static byte[] png(int width) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, 36, BufferedImage.TYPE_INT_ARGB), "png", bytes);
		return bytes.toByteArray();
	}

	private PTMainActivity launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(PTMainActivity.class, launcher).setup().get();
	}

	private static RelativeLayout root(PTMainActivity activity) {
		return (RelativeLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Returns -1 until a bitmap background is set.
	 */
	private static int helpWidth(PTMainActivity activity) {
		BitmapDrawable background = (BitmapDrawable) root(activity).getBackground();
		return background == null ? -1 : background.getBitmap().getWidth();
	}

	private static TextView prompt(PTMainActivity activity) {
		RelativeLayout root = root(activity);
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof TextView) {
				return (TextView) root.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void plainZipUpdateShowsHelpAndStartsTheGame() throws Exception {
		// Here 1.p, 64 wide, becomes the help background and i/g1.p, 50 wide, becomes the pad
		// icon.
		Host.write(new File(mServerRoot.getRoot(), LAYOUTING), Host.zip("k.b", "3 96 96 10 20\n", "1.p", png(64), "i/g1.p", png(50)));
		mServer = ResourceServer.start(mServerRoot.getRoot());
		PTMainActivity activity = launch();

		// The launch has already recorded the start report, so it is the last event.
		Map<String, String> start = Countly.sharedInstance().mEvents.get(Countly.sharedInstance().mEvents.size() - 1);
		assertEquals("start", start.get("key"));
		assertEquals("launcher", start.get("source"));
		assertEquals("1", start.get("gamepads"));
		assertEquals(CountlyUtil.getReporterModel(), Countly.sharedInstance().mModel);
		assertNotNull(Countly.sharedInstance().mDeviceId);

		Host.idleUntil(() -> helpWidth(activity) > 0);
		assertTrue(new File(Host.DATA_DIR + "k.b").isFile());
		// Extraction writes .tmp files (see helpers), and none may stay behind.
		assertFalse(new File(Host.DATA_DIR + "k.b.tmp").exists());
		assertEquals(64, helpWidth(activity));
		ImageView pad = (ImageView) root(activity).getChildAt(0);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pad.getLayoutParams();
		assertEquals(30, params.leftMargin);
		assertEquals(40, params.topMargin);
		assertEquals(50, ((BitmapDrawable) pad.getBackground()).getBitmap().getWidth());
		// Before the prompt, the icon is the only child.
		assertEquals(1, root(activity).getChildCount());

		Host.idle(2000);
		assertEquals("任意键开始游戏", prompt(activity).getText().toString());
		// Any key down after the prompt starts ORIGINAL_MAIN in the game package and finishes the
		// splash.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("ptsdk.action.ORIGINAL_MAIN", next.getAction());
		assertEquals("com.wellelio.NeoEmux", next.getPackage());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void ptgUpdateIsUnpackedWithItsPassword() throws Exception {
		// The body is "ptg", one byte (7), then a zip4j zip with standard encryption. Its password
		// is getPackageNameV for the package, version and that same byte.
		File plain = mServerRoot.newFile("k.b");
		Host.write(plain, "2 97 97 62\n".getBytes());
		File protectedZip = new File(mServerRoot.getRoot(), "p.zip");
		ZipParameters parameters = new ZipParameters();
		parameters.setEncryptFiles(true);
		parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
		parameters.setPassword(AppModel.getPackageNameV("com.wellelio.NeoEmux", "1.0", 7));
		new ZipFile(protectedZip).addFile(plain, parameters);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write("ptg".getBytes());
		body.write(7);
		body.write(java.nio.file.Files.readAllBytes(protectedZip.toPath()));
		Host.write(new File(mServerRoot.getRoot(), LAYOUTING), body.toByteArray());
		mServer = ResourceServer.start(mServerRoot.getRoot());

		PTMainActivity activity = launch();
		Host.idleUntil(() -> helpWidth(activity) > 0);
		assertEquals("2 97 97 62\n", new String(java.nio.file.Files.readAllBytes(new File(Host.DATA_DIR + "k.b").toPath())));
		// The intermediate "zip" is removed after unpacking.
		assertFalse(new File(Host.DATA_DIR + "zip").exists());
		// This update has no 1.p, so the default help picture shows; the asset dft.p is 1920 wide.
		assertEquals(1920, helpWidth(activity));
	}

	@Test
	public void brokenUpdatesKeepNoPartFilesAndShowHelpOnce() throws Exception {
		byte[] noise = new byte[4096];
		new java.util.Random(1).nextBytes(noise);
		File layouting = new File(mServerRoot.getRoot(), LAYOUTING);
		// The zip is cut to 2000 bytes, so the archive is broken. Neither k.b nor its .tmp may be
		// kept, and help must still show.
		Host.write(layouting, java.util.Arrays.copyOf(Host.zip("k.b", "3 96 96 10 20\n", "1.p", noise), 2000));
		mServer = ResourceServer.start(mServerRoot.getRoot());
		PTMainActivity truncated = launch();
		Host.idleUntil(() -> helpWidth(truncated) > 0);
		assertFalse(new File(Host.DATA_DIR + "k.b").exists());
		assertFalse(new File(Host.DATA_DIR + "k.b.tmp").exists());

		Host.write(layouting, "x".getBytes());
		PTMainActivity tooShort = launch();
		Host.idleUntil(() -> helpWidth(tooShort) > 0);
		// The extra sleep and 4 s of looper time leave room for a second help display. Exactly one
		// icon and one prompt must remain.
		Thread.sleep(300);
		Host.idle(4000);
		// one pad icon and one prompt
		assertEquals(2, root(tooShort).getChildCount());
	}

	@Test
	public void failedUpdateStillShowsHelpAndIgnoresEarlyKeys() throws Exception {
		// With no server the download fails. The default help shows, and A before the prompt
		// starts nothing.
		PTMainActivity activity = launch();
		Host.idleUntil(() -> helpWidth(activity) > 0);
		assertEquals(1920, helpWidth(activity));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(prompt(activity));
	}

	@Test
	public void disabledUpdateMakesNoRequest() throws Exception {
		Host.write(new File(mServerRoot.getRoot(), LAYOUTING), Host.zip("k.b", "3 96 96 10 20\n"));
		mServer = ResourceServer.start(mServerRoot.getRoot());
		// With this flag file in external storage, help is shown during launch without waiting,
		// and k.b is never written.
		File flag = new File(Environment.getExternalStorageDirectory(), "ptsdkdisableupdate");
		Host.write(flag, new byte[0]);
		try {
			PTMainActivity activity = launch();
			assertEquals(1920, helpWidth(activity));
			Host.idle(3000);
			Thread.sleep(300);
			Host.idle(100);
			assertFalse(new File(Host.DATA_DIR + "k.b").exists());
		} finally {
			flag.delete();
		}
	}

	@Test
	public void extDataIsExtractedOnce() throws Exception {
		PTMainActivity activity = launch();
		// The first launch extracts the core into the app's data folder. After it is deleted, a
		// second launch does not extract it again.
		File core = new File(activity.getApplicationInfo().dataDir, "cores/fb_alpha_libretro_android.so");
		assertTrue(core.isFile());
		core.delete();
		launch();
		assertFalse(core.exists());
	}

	@Test
	public void helpers() throws Exception {
		File zip = mServerRoot.newFile("a.zip");
		// unZip still returns true for an archive holding "../../out.txt". It writes a/b.txt.tmp
		// and nothing two levels above out. A missing archive gives false.
		Host.write(zip, Host.zip("a/b.txt", "b", "../../out.txt", "x"));
		File out = mServerRoot.newFolder("out", "in");
		assertTrue(Utils.unZip(zip.getPath(), out.getPath()));
		assertTrue(new File(out, "a/b.txt.tmp").isFile());
		assertFalse(Utils.unZip(new File(out, "missing.zip").getPath(), out.getPath()));
		assertFalse(new File(out.getParentFile().getParentFile(), "out.txt.tmp").exists());

		// The result is package!version rotated left by n characters. 3 + 24 gives the same string
		// as 3, as for a rotation modulo the 24 characters.
		assertEquals(".wellelio.NeoEmux!1.0com", AppModel.getPackageNameV("com.wellelio.NeoEmux", "1.0", 3));
		assertEquals(".wellelio.NeoEmux!1.0com", AppModel.getPackageNameV("com.wellelio.NeoEmux", "1.0", 3 + 24));

		android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
		// The asset dft.p is 1920 wide, but a dft.p in the data folder is read in its place.
		assertEquals(1920, ResourceUtils.getResourceBitmap(context, "dft.p").getWidth());
		Host.write(new File(Host.DATA_DIR + "dft.p"), png(48));
		assertEquals(48, ResourceUtils.getResourceBitmap(context, "dft.p").getWidth());
	}
}
