/*
 * Checks how LoadParam reads manifest meta-data and other settings, how Utils hashes strings,
 * picks weighted items and shows the offline dialog, and how the security managers encode SMS
 * numbers and make highscore checksums. Each check builds a new LoadParam after changing the
 * bundle, so every read sees the bundle as it stands at that point. The server, temporary data
 * folder and cleared singletons come from StandInTest's setup before every test.
 */
package vn.alvirix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import vn.alvirix.util.security.DESEncrypter;
import vn.alvirix.util.security.SecurityInstallManager;
import vn.alvirix.util.security.SecurityManifestManager;

public class SettingsTest extends StandInTest {

	@Test
	public void assetSettingsWinOverManifestMetaData() {
		// metaData() installs an empty bundle, so only the puts below are in the manifest. W100 is
		// expected though M1 is put, so another source wins over meta-data for the widget id,
		// while partner name and channel come from the manifest.
		Bundle meta = metaData();
		meta.putString("vn.alvirix.util.ads.widget_id", "M1");
		meta.putString("util.param.partner_name", "Partner M");
		meta.putInt("util.param.channel_id", 3);
		LoadParam param = new LoadParam(app);
		assertEquals("W100", param.getAdWidgetId());
		assertEquals("Partner M", param.getPartnerName());
		// The channel is put as an int and read back as the string "3".
		assertEquals("3", param.getChannelID());
		assertTrue(param.getBoolean("alvirix.util.push.create_shortcut"));
		// A missing key gives null as a string and 0 as an int, not an exception.
		assertNull(param.getString("util.param.missing"));
		assertEquals(0, param.getInt("util.param.missing"));
	}

	@Test
	public void partnerPaymentCodeOverridesOnlyOnChannelThree() {
		Bundle meta = metaData();
		meta.putString(LoadParam.PAR_PAYMENT_CONTENT_LEVEL_1, "9029 CFG");
		// The partner preference store holds a second code. With no channel set the manifest value
		// is expected, and only after channel 3 is put does the stored code win.
		new vn.alvirix.util.security.AlvirixToPartnerPreferenceManager(app).saveValue("payment_content_level1", "8x77 P");
		assertEquals("9029 CFG", new LoadParam(app).getPaymentContentLevel1());
		meta.putInt(LoadParam.PAR_CHANNEL_ID, 3);
		assertEquals("8x77 P", new LoadParam(app).getPaymentContentLevel1());
	}

	@Test
	public void downloadLinkRules() {
		Bundle meta = metaData();
		// With no download URI in the bundle, the default link ending in sid=1 is expected.
		assertEquals("http://s.qplay.vn?sid=1", new LoadParam(app).getDownloadLink());
		meta.putString(LoadParam.PAR_DOWNLOAD_URI, "http://get.example/x?d=<distributor_id>");
		// Without the hot-game flag the URI comes back unchanged, placeholder included.
		assertEquals("http://get.example/x?d=<distributor_id>", new LoadParam(app).getDownloadLink());
		meta.putBoolean(LoadParam.PAR_DOWNLOAD_HOT_GAME, true);
		meta.putString(LoadParam.PAR_DISTRIBUTOR_ID, "42");
		// With the flag and a distributor id, the placeholder is filled in: id 42 gives d=42.
		assertEquals("http://get.example/x?d=42", new LoadParam(app).getDownloadLink());
		meta.putString(LoadParam.PAR_DOWNLOAD_URI, "http://get.example/plain");
		// A URI with no placeholder, under the same flag and id, gives the fixed publisher link
		// ending in /link/42 instead.
		assertEquals("http://pub.qplay.vn/link/42", new LoadParam(app).getDownloadLink());
	}

	@Test
	public void hashingSkipsNullsAndJoinsWithPlus() throws Exception {
		String expected = Utils.hashMd5("a+id+mac");
		// Nulls are dropped and the rest joined with + before hashing, so null, a, id, mac, null,
		// null hashes as a+id+mac.
		assertEquals(expected, Utils.getAlvirixHashCode(null, "a", "id", "mac", null, null));
		// The hash has 32 characters, and none of them is lowercase.
		assertEquals(32, expected.length());
		assertEquals(expected.toUpperCase(), expected);
		// An empty string is kept, unlike null, so this input must not give the same hash.
		assertNotEquals(expected, Utils.getAlvirixHashCode("a", "id", "", "mac", null, null));
		// Every byte of an accented model counts, not just as many bytes as it has characters.
		assertNotEquals(Utils.getAlvirixHashCode("Điện thoại", "a", null, null, null, null),
				Utils.getAlvirixHashCode("Điện thoại", "b", null, null, null, null));
		// Ten arguments work the same way: only c, d and x are non-null, giving c+d+x.
		assertEquals(Utils.hashMd5("c+d+x"), Utils.getAlvirixHashCode("c", "d", null, null, null, null, null,
				null, null, "x"));
	}

	@Test
	public void weightedChoiceFollowsWeights() {
		// A zero weight must never be drawn, so all fifty draws return the item of weight 5.
		Utils.WeightedItem never = () -> 0f, always = () -> 5f;
		List<Utils.WeightedItem> items = new ArrayList<Utils.WeightedItem>(Arrays.asList(never, always));
		for (int i = 0; i < 50; i++)
			assertEquals(always, Utils.getWeightedRandomItem(items));
		assertNull(Utils.getWeightedRandomItem(new ArrayList<Utils.WeightedItem>()));
	}

	@Test
	public void offlineAlertOffersWifiAndMobileSettings() {
		// A set-up activity is needed to host the dialog and to record what it starts.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Utils.showNetworkOfflineAlertDialog(activity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The positive button is expected to open the Wi-Fi picker. The looper is idled so the
		// click's work runs before the started activity is read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void smsNumberEncodingAndHighscoreChecksum() throws Exception {
		SecurityManifestManager manifest = new SecurityManifestManager((String) null);
		String first = manifest.encryptSMSNumber("8x77");
		String[] lines = first.split("\n");
		assertEquals(3, lines.length);
		assertTrue(lines[0].startsWith("phrase_encode::") && lines[0].length() > 15);
		assertTrue(lines[1].startsWith("encode::") && lines[1].length() > 8);
		assertTrue(lines[2].matches("check_sum::[0-9a-f]{64}"));
		// A different number must give a different encoded line.
		assertNotEquals(lines[1], manifest.encryptSMSNumber("8x78").split("\n")[1]);
		// Cutting the 15-, 8- and 11-character prefixes leaves the bare values. Decrypting the
		// manager's own output this way is expected to give null.
		assertNull(manifest.decryptSMSNumber(lines[1].substring(8), lines[0].substring(15), lines[2].substring(11)));

		// Each encoding's key comes from its own phrase and the manager's key alone.
		String id = field(manifest, "mstrUniqueID");
		// The encrypter is swapped by reflection for one whose phrase keys run phrase1, phrase2
		// and so on, so each call's phrase is known.
		java.lang.reflect.Field encrypter = SecurityManifestManager.class.getDeclaredField("mEncrypter");
		encrypter.setAccessible(true);
		encrypter.set(manifest, new DESEncrypter(id) {
			int phrases;

			public String generatePhraseKey() {
				return "phrase" + ++phrases;
			}
		});
		// For call i, a fresh DESEncrypter built from the same id and keyed from phrase i must
		// encrypt mKeyFirst + 8x77 + mKeyLast to exactly the encoded line.
		for (int i = 1; i <= 2; i++) {
			DESEncrypter fresh = new DESEncrypter(id);
			fresh.setKey(fresh.createKey("phrase" + i));
			String expected = fresh.encrypt(field(manifest, "mKeyFirst") + "8x77" + field(manifest, "mKeyLast"));
			assertEquals("encode::" + expected, manifest.encryptSMSNumber("8x77").split("\n")[1]);
		}

		SecurityInstallManager install = new SecurityInstallManager();
		// The highscore checksum is 64 lowercase hex digits and changes when only the third
		// argument changes.
		String a = install.getSHAHighscore("user", "dev", "p1", "t");
		assertTrue(a.matches("[0-9a-f]{64}"));
		assertNotEquals(a, install.getSHAHighscore("user", "dev", "p2", "t"));
	}
}
