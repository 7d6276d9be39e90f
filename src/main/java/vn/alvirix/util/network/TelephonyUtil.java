/*
 * Reads the device id and the mobile-data state from Android system services, returning an empty
 * string or false instead of failing.
 */
package vn.alvirix.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class TelephonyUtil {

 public static String getIMEI(Context ctx) {
  // Without READ_PHONE_STATE the device id cannot be read, so an empty string is returned instead.
  if (!DeviceInfoUtil.hasPermission("android.permission.READ_PHONE_STATE", ctx))
   return "";
  TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
  String imei = tm.getDeviceId();
  return imei == null ? "" : imei;
 }

 public static boolean haveMobileNetwork(Context ctx) {
  ConnectivityManager conMan = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
  // This is null on devices without a mobile network type, which counts as not connected.
  NetworkInfo mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
  if (mobile != null && mobile.isConnected())
   return true;
  return false;
 }

}
