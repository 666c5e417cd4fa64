package ly.count.android.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Countly analytics service (outside code, not rebuilt): it keeps the session
 * and the recorded events and logs each through CountlyLoger. It sends nothing.
 */
public class Countly {
	private static final Countly mInstance = new Countly();

	public String mDeviceId;
	public String mModel;
	public boolean mSessionStarted;
	public final List<Map<String, String>> mEvents = new ArrayList<Map<String, String>>();

	public static Countly sharedInstance() {
		return mInstance;
	}

	public void init(Context context, String deviceId, String model) {
		mDeviceId = deviceId;
		mModel = model;
		CountlyLoger.printLog("init " + context.getPackageName() + ", device " + deviceId + ", model " + model);
	}

	public void onStart() {
		mSessionStarted = true;
		CountlyLoger.printLog("session start");
	}

	public void onStop() {
		mSessionStarted = false;
		CountlyLoger.printLog("session end");
	}

	/**
	 * The event is kept as its segmentation with the key under "key".
	 */
	public void recordEvent(String key, Map<String, String> segmentation) {
		Map<String, String> event = new HashMap<String, String>(segmentation);
		event.put("key", key);
		mEvents.add(event);
		CountlyLoger.printLog("event " + event);
	}
}
