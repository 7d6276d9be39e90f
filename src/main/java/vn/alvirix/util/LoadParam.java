/*
 * Reads app configuration from two sources: a properties file bundled in the assets and the
 * application's manifest meta-data. It exposes typed getters over both. The constructor loads both
 * sources once, and every lookup through getString, getInt and getBoolean tries the properties
 * first, then the meta-data, so an asset value overrides a manifest entry with the same key. Some
 * getters read user data from login or partner preference stores, the telephony service, the
 * requested permissions or the device accounts instead. The security manifest manager is built
 * last and receives this fully loaded instance.
 */
package vn.alvirix.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import vn.alvirix.util.security.AlvirixLoginPreferenceManager;
import vn.alvirix.util.security.AlvirixPreferenceManager;
import vn.alvirix.util.security.AlvirixToPartnerPreferenceManager;
import vn.alvirix.util.security.InvalidChecksumException;
import vn.alvirix.util.security.SecurityManifestManager;

public class LoadParam
{
	private static final String PROPERTIES_FILE_NAME = "paymentInfo.properties";
	/**
	 * Fallback amount returned by getWapChargingValue when its key is missing, empty or not an
	 * integer.
	 */
	private int WAP_CHARGING_VALUE = 15000;
	/**
	 * Fallback amount returned by getWapChargingHighscoreValue under the same conditions.
	 */
	private int WAP_CHARGING_HIGHSCORE_VALUE = 5000;

	public final static int SHARE_INTENT_REQUEST_CODE = 2007;

	public static final String PAR_CHANNEL_ID = "util.param.channel_id";

	public static final String PAR_PAYMENT_CONTENT_LEVEL_1 = "util.param.payment_content_level1";

	public static final String PAR_PAYMENT_CONTENT_LEVEL_2 = "util.param.payment_content_level2";
	public static final String PAR_PAYMENT_CONTENT_HIGHSCORE_LEVEL_1 = "util.param.payment_content_highscore_level1";
	public static final String PAR_PAYMENT_CONTENT_ACHIVEMENT_LEVEL_1 = "param.payment_content_achievement_level1";
	public static final String PAR_PAYMENT_CONTENT_COUPON_LEVEL1 = "util.param.payment_content_coupon_level1";

	public static final String PAR_DOWNLOAD_URI = "util.param.download_uri";
	public static final String PAR_SHARE_URI = "util.param.share_uri";
	public static final String PAR_SHOW_PARTNER_LOGO = "util.param.show_partner_logo";
	public static final String PAR_SHOW_PARTNER_LOGO_BKGROUND_COLOR = "util.param.show_partner_logo_bkground_color";
	public static final String PAR_PARTNER_LOGO = "util.param.partner_logo";
	public static final String PAR_PARTNER_LOGO_BKGROUND = "util.param.partner_logo_bkground";
	public static final String PAR_HAS_SMS = "util.param.has_sms";
	public static final String PAR_HAS_SCRATCH = "util.param.has_scratch";
	public static final String PAR_HAS_COUPON = "util.param.has_coupon";
	public static final String PAR_SEND_SCORE_SMS = "util.param.send_score_sms";
	public static final String PAR_TRACE_VERSION_NAME = "util.param.trace_version_name";
	public static final String PAR_TRACE_DEVICE_MODEL = "util.param.trace_device_model";
	public static final String PAR_TRACE_DISTRIBUTOR = "util.param.trace_distributor";

	public static final String PAR_DISTRIBUTOR_ID = "util.param.distributor_id";
	public static final String PAR_SEND_ACHIEVEMENT_SMS = "util.param.send_achievement_sms";
	public static final String PAR_HAS_VISA_GOOGLE = "util.param.has_visa_google";
	public static final String PAR_DOWNLOAD_HOT_GAME = "util.param.download_hot_game";
	public static final String PAR_FREE_COIN = "util.param.free_coin";

	/**
	 * Channel values compared against getChannelID(), which returns the configured channel as a
	 * decimal string; in this class only IMPLEMENT_QSTORE is compared.
	 */
	public final static String IMPLEMENT_ANDROID_MARKET = "1";
	public final static String IMPLEMENT_QPLAY_VN = "2";
	public final static String IMPLEMENT_QSTORE = "3";
	public final static String IMPLEMENT_PARTNER = "5";

	public static boolean sblnDenyUpdate = false;
	private PackageInfo mPackageInfo;
	protected ApplicationInfo mApplicationInfo;
	protected Properties mProperties = new Properties();
	protected Context mCtx;
	/**
	 * Created on the first QSTORE-channel call to getPaymentContentLevel1 and reused by later
	 * calls.
	 */
	private AlvirixToPartnerPreferenceManager mPreferPartner;

	protected SecurityManifestManager mSecurityManifest;

	/**
	 * A missing or unreadable asset file is ignored and leaves mProperties empty, so lookups fall
	 * through to the manifest; if the package lookup fails, the info fields stay null and the
	 * manifest helpers return null, 0 or false.
	 */
	public LoadParam(Context ctx)
	{
		try
		{
			InputStream fileStream = ctx.getAssets().open(PROPERTIES_FILE_NAME);
			if (fileStream != null)
			{
				mProperties.load(fileStream);
				fileStream.close();
			}
		}
		catch (IOException e)
		{
		}

		try
		{
			// mCtx is assigned before the package lookups so it is set even if they throw.
			mCtx = ctx;
			mPackageInfo = mCtx.getPackageManager().getPackageInfo(
					mCtx.getPackageName(), 0);
			// GET_META_DATA is needed here, because without it metaData is null and every manifest
			// fallback yields its default.
			mApplicationInfo = mCtx.getPackageManager().getApplicationInfo(
					mCtx.getPackageName(), PackageManager.GET_META_DATA);
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}

		mSecurityManifest = new SecurityManifestManager(this);
	}

	/**
	 * Reads the stored name from the login preferences and strips every character outside ASCII
	 * letters and digits, so "an_b 9" becomes "anb9"; an absent name or a checksum failure gives
	 * null.
	 */
	public String getYocityName()
	{
		String strYocityUserName = null;
		AlvirixLoginPreferenceManager loginPreference = AlvirixLoginPreferenceManager
				.getCalridorPreference(mCtx);
		try
		{
			strYocityUserName = loginPreference.getStringValue(
					AlvirixLoginPreferenceManager.DATA_FIELD_NAME, null);
		}
		catch (InvalidChecksumException e)
		{
			return null;
		}
		if (strYocityUserName != null)
		{
			strYocityUserName = strYocityUserName.replaceAll("[^A-Za-z0-9]", "");
		}
		return strYocityUserName;
	}

	public String getPackageName()
	{
		if (mPackageInfo == null)
			return null;
		return mPackageInfo.packageName;
	}

	public String getPartnerName()
	{
		return getString("util.param.partner_name");
	}

	/**
	 * Reports telephony only when the service exists and a non-empty network operator code is
	 * available.
	 */
	public boolean isTelephonyAvailable()
	{
		TelephonyManager tel = (TelephonyManager) mCtx
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tel == null)
		{
			// if there is no telephone service at all
			return false;
		}
		else
		{
			// if there is a telephone service, but no sim
			if (tel.getNetworkOperator() == null
					|| tel.getNetworkOperator().equals(""))
			{
				return false;
			}
			else
			{
				return true;
			}
		}
	}

	/**
	 * Read through getInt, so a missing or non-numeric value becomes "0" rather than null, and a
	 * manifest entry stored as a string also reads as 0 through Bundle.getInt.
	 */
	public String getChannelID()
	{
		return getInt(PAR_CHANNEL_ID) + "";
	}

	public String getItemProductID()
	{
		return getInt("util.param.item_product_id") + "";
	}

	public String getAdsClassLauncher()
	{
		return getString("vn.alvirix.util.AdsLauncher.ClassLauncher");
	}

	public String getAdsLauncherBackground()
	{
		return getString("vn.alvirix.util.AdsLauncher.Background");
	}

	public int getLauncherAdsXPosition()
	{
		return getInt("vn.alvirix.util.AdsLauncher.AdsXPosition");
	}

	public int getLauncherAdsYPosition()
	{
		return getInt("vn.alvirix.util.AdsLauncher.AdsYPosition");
	}

	public int getLauncherButtonXPosition()
	{
		return getInt("vn.alvirix.util.AdsLauncher.ButtonXPosition");
	}

	public int getLauncherButtonYPosition()
	{
		return getInt("vn.alvirix.util.AdsLauncher.ButtonYPosition");
	}

	/**
	 * For the QSTORE channel, a non-blank value from the partner preferences wins; otherwise, and
	 * for every other channel, the configured level-1 content is returned.
	 */
	public String getPaymentContentLevel1()
	{
		if (IMPLEMENT_QSTORE.equals(getChannelID()))
		{
			String strCode = null;
			// prepare manager
			if (mPreferPartner == null)
			{
				mPreferPartner = new AlvirixToPartnerPreferenceManager(mCtx);
			}
			strCode = mPreferPartner.getPaymentContentLevel1();
			if (strCode != null && !strCode.trim().equals(""))
			{
				// we got value
				return strCode;
			}
		}

		return getManifestPaymentContentLevel1();
	}

	public String getManifestPaymentContentLevel1()
	{
		return getString(PAR_PAYMENT_CONTENT_LEVEL_1);
	}

	public String getPaymentContentLevel2()
	{
		return getString(PAR_PAYMENT_CONTENT_LEVEL_2);
	}

	public String getDataFolder()
	{
		return getString("util.param.data_folder");
	}

	/**
	 * Returns null when no data folder is configured, the stored value is absent, or its checksum
	 * fails; the folder name scopes the preference store opened here.
	 */
	public String getPaymentRefcode()
	{
		String strRefcode = null;
		String strDataFolder = getDataFolder();
		if (strDataFolder == null || strDataFolder.equals(""))
			return strRefcode;
		AlvirixPreferenceManager prefer = new AlvirixPreferenceManager(mCtx,
				strDataFolder, "REFCODE", 1);
		try
		{
			strRefcode = prefer.getStringValue("REFCODE", null);
		}
		catch (InvalidChecksumException e)
		{
		}
		return strRefcode;
	}

	public String getYocityPaymentContentLevel1()
	{
		return getString("util.param.yocity_payment_content_level1");
	}

	public String getYocityRefCode()
	{
		return getString("util.param.yocity_refcode");
	}

	/**
	 * Uses getString rather than getInt, so a manifest entry stored as an integer is not seen; for
	 * example, a missing key gives 15000, "20000" gives 20000 and "abc" gives 15000.
	 */
	public int getWapChargingValue()
	{
		String strValue = getString("util.param.wap_charging_value");
		if (strValue == null || strValue.equals(""))
			return WAP_CHARGING_VALUE;
		try
		{
			return Integer.parseInt(strValue);
		}
		catch (NumberFormatException e)
		{
		}
		return WAP_CHARGING_VALUE;
	}

	/**
	 * Follows the same steps as getWapChargingValue, with 5000 as the fallback.
	 */
	public int getWapChargingHighscoreValue()
	{
		String strValue = getString("util.param.wap_charging_highscore_value");
		if (strValue == null || strValue.equals(""))
			return WAP_CHARGING_HIGHSCORE_VALUE;
		try
		{
			return Integer.parseInt(strValue);
		}
		catch (NumberFormatException e)
		{
		}
		return WAP_CHARGING_HIGHSCORE_VALUE;
	}

	public String getUniqueID()
	{
		return getString("util.param.unique_id");
	}

	public int getQplayAdsCategory()
	{
		int id;
		// The "alvirix."-prefixed key takes precedence whenever it exists in either source, even if
		// its value reads as 0.
		if (containsKey("alvirix.util.param.ads_category"))
		{
			id = getInt("alvirix.util.param.ads_category");
		}
		else
		{
			id = getInt("util.param.ads_category");
		}

		return id;
	}

	public String getAdWidgetId()
	{
		String id;

		// Tries the "vn.alvirix." key, then the "alvirix." key. Returns null if no lookup finds a
		// value.
		id = getString("vn.alvirix.util.ads.widget_id");

		if (id == null)
			id = getString("alvirix.util.ads.widget_id");

		if (id == null)
			id = getString("vn.alvirix.util.ads.widget_id");

		return id;
	}

	public String getVirtualName()
	{
		AlvirixLoginPreferenceManager loginPreference = AlvirixLoginPreferenceManager
				.getCalridorPreference(mCtx);
		try
		{
			return loginPreference.getStringValue(
					AlvirixLoginPreferenceManager.DATA_FIELD_VIRTUAL_NAME, null);
		}
		catch (InvalidChecksumException e)
		{
			return null;
		}
	}

	public String getUserPhoneNumber()
	{
		AlvirixLoginPreferenceManager loginPreference = AlvirixLoginPreferenceManager
				.getCalridorPreference(mCtx);
		try
		{
			return loginPreference.getStringValue(
					AlvirixLoginPreferenceManager.DATA_FIELD_PHONE_NUMBER, null);
		}
		catch (InvalidChecksumException e)
		{
			return null;
		}
	}

	/**
	 * Returns null when the manifest does not request GET_ACCOUNTS; otherwise returns the local
	 * part of the first account of type "com.google", or an empty string if there is no such
	 * account.
	 */
	public String getGoogleName()
	{
		if (isPermissionAvailable("android.permission.GET_ACCOUNTS"))
		{
			return getEmail(mCtx);
		}
		return null;
	}

	/**
	 * Checks only whether the permission is listed as requested in this package's manifest, not
	 * whether it has been granted at runtime.
	 */
	public boolean isPermissionAvailable(String permissionName)
	{
		PackageManager p = mCtx.getPackageManager();

		try
		{
			PackageInfo packageInfo = p.getPackageInfo(mCtx.getPackageName(),
					PackageManager.GET_PERMISSIONS);
			String[] requestedPermissions = packageInfo.requestedPermissions;
			if (requestedPermissions != null)
			{
				for (String permissionInfo : requestedPermissions)
				{
					if (permissionInfo.equals(permissionName))
					{
						return true;
					}
				}
			}
			return false;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	private static String getEmail(Context context)
	{
		AccountManager accountManager = AccountManager.get(context);
		Account account = getAccount(accountManager);

		if (account == null)
		{
			return "";
		}
		else
		{
			return account.name.split("\\@")[0];
		}
	}

	private static Account getAccount(AccountManager accountManager)
	{
		Account[] accounts = accountManager.getAccountsByType("com.google");
		Account account;
		if (accounts.length > 0)
		{
			account = accounts[0];
		}
		else
		{
			account = null;
		}
		return account;
	}

	/**
	 * getDownloadLink never returns null, so Uri.parse always receives a string.
	 */
	public void openDownloadLink(Activity context)
	{
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(getDownloadLink()));
		context.startActivity(i);
	}

	/**
	 * With the hot-game flag on and a non-blank distributor ID, the ID fills a <distributor_id>
	 * placeholder in the configured URL, or is appended to a fixed link base when there is no
	 * placeholder. Otherwise a non-blank configured URL is returned unchanged, and a fixed default
	 * link covers the rest. For example, "…?d=<distributor_id>" with ID 42 becomes "…?d=42".
	 */
	public String getDownloadLink()
	{
		String downloadUrl = getString(PAR_DOWNLOAD_URI);
		if (getBoolean(PAR_DOWNLOAD_HOT_GAME))
		{
			String distributorId = getString(PAR_DISTRIBUTOR_ID);
			if (distributorId != null && !distributorId.trim().equals(""))
			{
				if (downloadUrl != null
						&& downloadUrl.contains("<distributor_id>"))
					downloadUrl = downloadUrl.replace("<distributor_id>",
							distributorId);
				else
					downloadUrl = "http://pub.qplay.vn/link/" + distributorId;
				return downloadUrl;
			}
		}
		if (downloadUrl != null && !downloadUrl.trim().equals(""))
			return downloadUrl;

		return "http://s.qplay.vn?sid=1";
	}

	/**
	 * Unlike the getters, this reports a key as present in either source even if its value is
	 * empty or of another type.
	 */
	public boolean containsKey(String key)
	{
		if (mProperties != null && mProperties.containsKey(key))
		{
			return true;
		}

		if (mApplicationInfo != null && mApplicationInfo.metaData != null
				&& mApplicationInfo.metaData.containsKey(key))
		{
			return true;
		}
		return false;
	}

	/**
	 * An empty string in the properties file is returned as it is and does not fall back to the
	 * manifest.
	 */
	public String getString(String key)
	{
		String result;
		result = mProperties.getProperty(key);
		if (result == null)
		{
			result = getManifestValue(key);
		}
		return result;
	}

	/**
	 * A non-numeric properties value is logged and falls through to the manifest; a key missing
	 * from both sources gives 0.
	 */
	public int getInt(String key)
	{
		int result;

		String value = mProperties.getProperty(key);
		if (value != null)
		{
			try
			{
				result = Integer.parseInt(value);
				return result;
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
		}
		result = getManifestIntValue(key);
		return result;
	}

	/**
	 * Any properties value other than "true", ignoring case, reads as false without consulting the
	 * manifest.
	 */
	public boolean getBoolean(String key)
	{
		boolean result;

		String value = mProperties.getProperty(key);
		if (value != null)
		{
			result = Boolean.parseBoolean(mProperties.getProperty(key));
			return result;
		}
		result = getManifestBooleanValue(key);
		return result;
	}

	private String getManifestValue(String key)
	{
		if (mApplicationInfo == null || mApplicationInfo.metaData == null)
			return null;
		return mApplicationInfo.metaData.getString(key);
	}

	/**
	 * Bundle.getInt returns 0 both for a missing key and for a key stored with a different type.
	 */
	private int getManifestIntValue(String key)
	{
		if (mApplicationInfo == null || mApplicationInfo.metaData == null)
			return 0;
		return mApplicationInfo.metaData.getInt(key);
	}

	private boolean getManifestBooleanValue(String key)
	{
		if (mApplicationInfo == null || mApplicationInfo.metaData == null)
			return false;
		return mApplicationInfo.metaData.getBoolean(key);
	}
}
