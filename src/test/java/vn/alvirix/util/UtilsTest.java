/*
 * Checks that a client id set through Utils reads back, and that editing the stored text in
 * external storage makes the read give an empty string rather than the edited id.
 */
package vn.alvirix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class UtilsTest extends StandInTest {

	@Test
	public void clientIdComesBackAndTamperingIsRefused() throws Exception {
		assertNull(Utils.getClientID(app));
		Utils.setClientID(app, "C42");
		assertEquals("C42", Utils.getClientID(app));

		File store = new File(Environment.getExternalStorageDirectory(), "vn.alvirix/prefs");
		String text = new String(Files.readAllBytes(store.toPath()), "UTF-8");
		Files.write(store.toPath(), text.replace("client_id=C42", "client_id=C43").getBytes("UTF-8"));
		assertEquals("", Utils.getClientID(app));
	}
}
