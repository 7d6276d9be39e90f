/*
 * Static helpers shared across the package. They keep a client ID in a lazily created preference
 * store and build MD5 fingerprints from field values joined with "+". They load scaled bitmaps and
 * text from assets or class resources and pick weighted random items. They also cache the browser
 * user agent string and show an offline dialog. Every hashing overload ends in hashMd5, and each
 * getAlvirixHashCode only fixes the argument order passed to hash. The preference manager and the
 * user agent are held in static fields that are filled on first use and reused by later calls.
 */
package vn.alvirix.util;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import vn.alvirix.util.security.AlvirixPreferenceManager;
import vn.alvirix.util.security.InvalidChecksumException;

public class Utils
{
	/**
	 * Weights are relative shares summed and subtracted in getWeightedRandomItem, so they need not
	 * add up to 1.
	 */
	public interface WeightedItem
	{
		public float getWeight();
	}

	public final static Random random = new Random();
	public static String USER_AGENT = null;
	public static final boolean DEBUG_MODE = false;

	public static final void log(String msg, int priority)
	{
	}

	public static final void log(String tag, String msg, int priority)
	{
	}

	private static AlvirixPreferenceManager preferenceManager;

	/**
	 * Built on the first call with that call's context and reused afterward, so contexts passed to
	 * later calls are ignored.
	 */
	public static final AlvirixPreferenceManager getPrefecenceManager(Context ctx)
	{
		if (preferenceManager == null)
		{
			preferenceManager = new AlvirixPreferenceManager(ctx, "vn.alvirix",
					"prefs", 1);
		}
		return preferenceManager;
	}

	/**
	 * A checksum failure returns an empty string, while a missing ID returns the null default
	 * passed here.
	 */
	public static final String getClientID(Context ctx)
	{
		AlvirixPreferenceManager prefs = getPrefecenceManager(ctx);
		try
		{
			return prefs.getStringValue("client_id", null);
		}
		catch (InvalidChecksumException e)
		{
			return "";
		}

	}

	public static final void setClientID(Context ctx, String clientId)
	{
		AlvirixPreferenceManager prefs = getPrefecenceManager(ctx);

		prefs.saveValue("client_id", clientId);
	}

	public static String getAlvirixHashCode(String alvirixCode, String androidId,
			String IMEI, String MAC, String model, String widgetCode,
			String IP, String version, String packages)
	{
		return hash(alvirixCode, androidId, IMEI, MAC, model, widgetCode, IP,
				version, packages);
	}

	/**
	 * The extra strings are hashed after the nine fixed fields, in the order they are given.
	 */
	public static String getAlvirixHashCode(String alvirixCode, String androidId,
			String IMEI, String MAC, String model, String widgetCode,
			String IP, String version, String packages, String... extraString)
	{
		return hash(extraString, alvirixCode, androidId, IMEI, MAC, model,
				widgetCode, IP, version, packages);
	}

	public static String getAlvirixHashCode(String androidId, String IMEI,
			String MAC, String model, String widgetCode, String packageName)
	{
		return hash(androidId, IMEI, MAC, model, widgetCode, packageName);
	}

	/**
	 * Null values are skipped rather than joined, so ("a", null, "b") hashes "a+b", the same as
	 * ("a", "b"); no input or all-null input hashes the empty string.
	 */
	public static String hash(String... params)
	{
		String code = "";
		for (String param : params)
		{
			if (param == null)
				continue;
			code += param + "+";
		}
		if (code.length() > 0)
		{
			// Drops the trailing "+" left by the last appended value.
			code = code.substring(0, code.length() - 1);
		}
		return hashMd5(code);
	}

	public static String hash(String[] extraParams, String... params)
	{
		String code = "";
		for (String param : params)
		{
			if (param == null)
				continue;
			code += param + "+";
		}
		for (String param : extraParams)
		{
			if (param == null)
				continue;
			code += param + "+";
		}
		if (code.length() > 0)
		{
			code = code.substring(0, code.length() - 1);
		}
		return hashMd5(code);
	}

	public static String hashMd5(String str)
	{
		return hashMd5(str, null);
	}

	/**
	 * Appends the salt if one is given, digests the bytes in the platform default charset, and
	 * writes each byte as two uppercase hex digits, giving a 32-character string.
	 */
	public static String hashMd5(String str, String salt)
	{
		if (salt != null)
		{
			str += salt;
		}
		MessageDigest messageDigest = null;
		try
		{
			messageDigest = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}

		messageDigest.update(str.getBytes());
		byte[] p_md5Data = messageDigest.digest();
		String m_szUniqueID = new String();
		for (int i = 0; i < p_md5Data.length; i++)
		{
			// The mask turns a signed byte such as -1 into 255 before hex conversion.
			int b = (0xFF & p_md5Data[i]);
			// if it is a single digit, make sure it have 0 in front
			// (proper padding)
			if (b <= 0xF)
				m_szUniqueID += "0";
			// add number to string
			m_szUniqueID += Integer.toHexString(b);
		} // hex string to uppercase
		m_szUniqueID = m_szUniqueID.toUpperCase();
		return m_szUniqueID;
	}

	/**
	 * A non-positive scale is treated as 1, an asset that cannot be opened returns null, and the
	 * finally block closes the stream on both paths.
	 */
	public static Bitmap getBitmapFromAsset(Context context, String fileName,
			float scale)
	{
		Bitmap scaledBitmap = null;
		InputStream ims = null;
		try
		{
			ims = context.getAssets().open(fileName);
			Bitmap tmp = BitmapFactory.decodeStream(ims);
			if (scale <= 0)
				scale = 1;
			scaledBitmap = createScaleBitmap(tmp, scale);
		}
		catch (IOException ex)
		{
			return null;
		}
		finally
		{
			if (ims != null)
			{
				try
				{
					ims.close();
				}
				catch (IOException e)
				{
				}
				ims = null;
			}
		}
		return scaledBitmap;
	}

	public static Bitmap getBitmapFromPackage(Class clazz, String fileName,
			float scale)
	{
		InputStream ims = null;
		Bitmap scaledBitmap;
		ims = clazz.getResourceAsStream(fileName);
		if (ims == null)
			return null;
		Bitmap tmp = BitmapFactory.decodeStream(ims);
		if (scale <= 0)
			scale = 1;
		try
		{
			ims.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			ims = null;
		}

		scaledBitmap = createScaleBitmap(tmp, scale);
		return scaledBitmap;
	}

	/**
	 * Each dimension is truncated toward zero, so a 101-pixel width at scale 0.5 becomes 50.
	 */
	public static Bitmap createScaleBitmap(Bitmap source, float scale)
	{
		return Bitmap.createScaledBitmap(source,
				(int) (source.getWidth() * scale),
				(int) (source.getHeight() * scale), true);
	}

	public static Bitmap createScaleBitmap(Bitmap source, int width, int height)
	{
		return Bitmap.createScaledBitmap(source, width, height, true);
	}

	/*
	 * Get text from asset file
	 */
	public static String getStringFromTextAsset(Context context,
			String fileName)
	{
		String content = "";
		InputStream ims = null;

		try
		{
			ims = context.getAssets().open(fileName);
			// The buffer is sized by available() and filled by a single read call, then decoded
			// with the default charset; any exception prints and returns null.
			int size = ims.available();
			byte[] buffer;
			buffer = new byte[size];
			ims.read(buffer);
			ims.close();
			content = new String(buffer);
		}
		catch (Exception e)
		{
			System.out.println(e);
			return null;
		}
		return content;
	}

	/**
	 * Draws r in [0, total) and subtracts weights in list order until r reaches 0 or below. With
	 * weights 1 and 3 and r = 2.5, r is 1.5 after the first item and -1.5 after the second, so the
	 * second is chosen. If no item is reached, the first is returned, and an empty list gives
	 * null.
	 */
	public static final WeightedItem getWeightedRandomItem(
			List<WeightedItem> weightedItems)
	{
		double totalWeight = 0.0;
		for (WeightedItem i : weightedItems)
		{
			totalWeight += i.getWeight();
		}

		double random = Math.random() * totalWeight;

		for (WeightedItem i : weightedItems)
		{
			random -= i.getWeight();
			if (random <= 0.0d)
			{
				return i;
			}
		}
		if (weightedItems.size() > 0)
		{
			return weightedItems.get(0);
		}
		return null;
	}

	/**
	 * Orders larger values first, so sorting 3, 7, 5 yields 7, 5, 3.
	 */
	public static class DescendingComparator implements Comparator<Integer>
	{
		@Override
		public int compare(Integer lhs, Integer rhs)
		{
			if (lhs > rhs)
			{
				return -1;
			}
			else if (lhs < rhs)
			{
				return 1;
			}
			else
			{
				return 0;
			}
		}
	}

	/**
	 * The result is cached in USER_AGENT, and an empty cached value causes another attempt. API 17
	 * and later use the public static method. Older versions call the hidden WebSettings
	 * constructor by reflection, then fall back to building a WebView, with an empty string as the
	 * last resort.
	 */
	public static String getDefaultUserAgentString(Context context)
	{

		if (USER_AGENT == null || USER_AGENT.equals(""))
		{

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			{

				USER_AGENT = NewApiWrapper.getDefaultUserAgent(context);

			}
			else
			{
				try
				{

					Constructor<WebSettings> constructor = WebSettings.class
							.getDeclaredConstructor(Context.class,
									WebView.class);
					constructor.setAccessible(true);
					try
					{
						WebSettings settings = constructor.newInstance(context,
								null);
						USER_AGENT = settings.getUserAgentString();
					}
					finally
					{
						// Restores the accessibility flag whether or not construction succeeded.
						constructor.setAccessible(false);
					}
				}
				catch (Exception e)
				{
					try
					{
						USER_AGENT = new WebView(context).getSettings()
								.getUserAgentString();
					}
					catch (Exception ex)
					{
						USER_AGENT = "";
					}
				}
			}
		}
		return USER_AGENT;
	}

	/**
	 * Keeps the API-17 call in its own class, reached only behind the version check in
	 * getDefaultUserAgentString.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	static class NewApiWrapper
	{

		static String getDefaultUserAgent(Context context)
		{
			return WebSettings.getDefaultUserAgent(context);
		}
	}

	/**
	 * The dialog cannot be cancelled with back or an outside touch. The positive button opens the
	 * Wi-Fi network picker, the neutral button opens data roaming settings, and the negative
	 * button only dismisses.
	 */
	public static void showNetworkOfflineAlertDialog(final Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("Thiết bị không có kết nối mạng, vui lòng bật kết nối wifi hoặc 3G để tiếp tục!");
		builder.setTitle("Thông báo");
		builder.setCancelable(false);
		builder.setPositiveButton("Wifi", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				context.startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
			}
		});
		builder.setNeutralButton("3G", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				context.startActivity(new Intent("android.settings.DATA_ROAMING_SETTINGS"));
			}
		});
		builder.setNegativeButton("Đóng", null);
		builder.show();
	}
}
