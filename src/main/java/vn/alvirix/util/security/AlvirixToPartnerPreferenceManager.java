/*
 * Reads one value from the partner store, a file named PartnerPayment in a vn.alvirix.partner
 * folder of external storage. The value is checked against the default unique ID
 * "vn.alvirix.partner/PartnerPayment".
 */
package vn.alvirix.util.security;

import android.content.Context;

/**
 * The payment code a partner store leaves for the games it distributes.
 */
public class AlvirixToPartnerPreferenceManager extends AlvirixPreferenceManager {
	public static final String DATA_FOLDER = "vn.alvirix.partner";
	public static final String DATA_NAME = "PartnerPayment";
	public static final String DATA_FIELD_PAYMENT_CONTENT_LEVEL1 = "payment_content_level1";

	public AlvirixToPartnerPreferenceManager(Context ctx) {
		super(ctx, DATA_FOLDER, DATA_NAME, 1);
	}

	/** The stored code, or null when there is none or its checksum fails. */
	public String getPaymentContentLevel1() {
		try {
			return getStringValue(DATA_FIELD_PAYMENT_CONTENT_LEVEL1, null);
		} catch (InvalidChecksumException e) {
			return null;
		}
	}
}
