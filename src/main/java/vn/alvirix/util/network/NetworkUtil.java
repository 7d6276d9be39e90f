/*
 * Static helpers that report connectivity, the operator name, the Wi-Fi MAC and the first
 * non-loopback IPv4 address, and that fetch a URL's body through CustomHttpClient. Each helper
 * returns a fallback value instead of throwing: false, null or an empty string.
 */
package vn.alvirix.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import vn.alvirix.util.httpclient.CustomHttpClient;

public class NetworkUtil {

	public static boolean haveInternet(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and the lack of an active network both give false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getNetworkProvider(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null ? null : tm.getNetworkOperatorName();
	}

	public static String getMACAddress(Context ctx) {
		// Without the Wi-Fi state permission the result is "", the same as for a missing MAC, not
		// null.
		if (!DeviceInfoUtil.hasPermission("android.permission.ACCESS_WIFI_STATE", ctx))
			return "";
		WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
	}

	/** The first IPv4 address that is not a loopback one, or "" when there is none. */
	public static String getIPv4Address() {
		try {
			// Interfaces and addresses are checked in the order the platform lists them, and the
			// first match wins, so a device with several active networks may report any one of
			// them.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	/** The body of a GET of the URL, or null when it fails. */
	public static String getDataFromUrl(String url) {
		try {
			// A GET with no parameters, so the URL is used as given; an HTTP error status or a
			// network failure becomes null after its stack trace is printed.
			return new CustomHttpClient(url).request();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
