/*
 * Handles package broadcasts: it takes the package name from the intent's data URI and, only for
 * package-added actions, passes it to a new PackageEventListener; every other action is ignored.
 */
package vn.alvirix.util.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import vn.alvirix.util.offers.helpers.PackageEventListener;

public class PackagesReceiver extends BroadcastReceiver {

		
	@Override
	public void onReceive(Context context, Intent intent) {
		Uri packageURI = intent.getData();
		// For a package URI the scheme-specific part is the package name; with no data URI the
		// name stays null and is still forwarded.
		String packageName = (packageURI != null ? packageURI.getSchemeSpecificPart() : null);
		
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			
			PackageEventListener listener = new PackageEventListener();
			listener.onPackageAdded(context, packageName);
		}
	}
	
	public interface EventListener {
		public void onPackageAdded(Context context, String packageName);
		public void onPackageRemove(Context context, String packageName);
		public void onPackageOpened(Context context, String packageName);
	}
}
