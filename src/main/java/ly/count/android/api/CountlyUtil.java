/*
 * Builds device identifiers for reporting: a model string and a serial. The serial is the MAC
 * address of the first wlan or eth interface that has one, written as lowercase hex without
 * separators. When none is found, getUDID supplies the Android ID, or a fresh random value if that
 * ID is missing or rejected.
 */
package ly.count.android.api;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.talsavia.ptsdk.core.common.GlobalData;
import com.talsavia.ptsdk.utils.Utils;

import java.math.BigInteger;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.Enumeration;

public class CountlyUtil {

    public static String getReporterModel() {
        String mModel = getModel();
        // For example, a model "abc" and Build.MODEL "XY-1" give "abc@xy-1".
        return (mModel + "@" + Build.MODEL).toLowerCase();
    }

    public static String getReporterSerial() {
        String mSerial = getSerial();
        if (mSerial == null || "" == mSerial) {
            mSerial = getUDID();
        }
        return mSerial;
    }

    /**
     * GlobalData.mCurActivity must be set before this is called. The random fallback differs on
     * each call, so it is not stable across runs.
     */
    public static String getUDID() {
        String OpenUDID = null;
        Context mContext = GlobalData.mCurActivity.getApplicationContext();

        if (mContext != null) {
            OpenUDID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        // Rejects null, one fixed listed value, and any ID shorter than 15 characters.
        if (OpenUDID == null || OpenUDID.equals("9774d56d682e549c") || OpenUDID.length() < 15) {
            final SecureRandom random = new SecureRandom();
            // Sixty-four random bits are turned into hex of up to 16 digits; leading zeros are
            // dropped, so the result can be shorter.
            OpenUDID = new BigInteger(64, random).toString(16);
        }
        return OpenUDID;
    }

    /**
     * The same cpuinfo "Hardware" lookup as Utils.getModel.
     */
    public static String getModel() {
        return Utils.getModel();
    }

    @SuppressLint( { "DefaultLocale" })
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static String getSerial() {
        boolean onlyWired = false;
        String mac = "";

        Enumeration<NetworkInterface> netInterface = null;
        try {
            // If the interfaces can't be listed this returns null, which getReporterSerial handles
            // like an empty result.
            netInterface = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
            return null;
        }
        while (netInterface.hasMoreElements()) {
            NetworkInterface ni = netInterface.nextElement();
            // Lowercasing lets names such as "WLAN0" match the prefixes below.
            String ncName = ni.getName().toLowerCase();
            if (!onlyWired || ncName.startsWith("eth")) {
                if (ncName.startsWith("wlan") || ncName.startsWith("eth")) {
                    byte[] mac_bytes = null;
                    try {
                        mac_bytes = ni.getHardwareAddress();
                    } catch (SocketException e) {
                        e.printStackTrace();
                    }
                    // An interface without a hardware address is passed over.
                    if (mac_bytes == null) continue;
                    for (int j = 0; j < mac_bytes.length; j++) {
                        // Values 0 to 15 get a leading zero, e.g. 0x0a gives "0a"; 0x3f falls
                        // through to the last branch as "3f".
                        if ((mac_bytes[j] & 0x0f) == mac_bytes[j]) {
                            mac += "0" + Integer.toHexString(mac_bytes[j]);
                        } else if ((mac_bytes[j] & 0x80) != 0) {
                            // negative bytes widen to ffffffXX; keep the last two hex digits
                            mac += Integer.toHexString(mac_bytes[j]).substring(6, 8);
                        } else {
                            mac += Integer.toHexString(mac_bytes[j]);

                        }

                    }
                    // Only the first matching interface with an address is used.
                    break;

                }
            }
        }
        // A 6-byte address gives 12 hex characters; with no matching interface the result stays
        // empty.
        return mac;
    }
}
