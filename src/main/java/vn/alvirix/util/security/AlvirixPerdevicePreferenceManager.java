/*
 * Preference manager keyed to the device: it only replaces the unique ID with the device ID from
 * the AlvirixPreferenceManager base class, and both constructors pass their arguments straight
 * through.
 */
package vn.alvirix.util.security;

import android.content.Context;

public class AlvirixPerdevicePreferenceManager extends AlvirixPreferenceManager {

	public AlvirixPerdevicePreferenceManager(Context ctx, String strPackageName,
			String name, int algorithm) {
		super(ctx, strPackageName, name, algorithm);
	}
	
	public AlvirixPerdevicePreferenceManager(Context ctx, String strPackageName,
			String name, int algorithm, String strUniqueID) {
		super(ctx, strPackageName, name, algorithm, strUniqueID);
	}


	@Override
	protected String getUniqueID() {
		return getDeviceID();
	}

}
