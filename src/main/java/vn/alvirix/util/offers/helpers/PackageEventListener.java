/*
 * Handles package-install events by matching the new package against both pending stores,
 * incentive offers and non-incentive link requests. A match whose offer or product has no tracker
 * is taken out of pending, recorded and sent to reportInstall; a match with a tracker stays
 * pending. Remove and open events do nothing.
 */
package vn.alvirix.util.offers.helpers;

import android.content.Context;

import vn.alvirix.util.ads.utils.offline.requests.GetLinkRequest;
import vn.alvirix.util.offers.OfferRequest;
import vn.alvirix.util.offers.localpreference.LocalPreferenceManager;
import vn.alvirix.util.receivers.PackagesReceiver;
import vn.alvirix.util.referrer.AlvirixCampaign;

public class PackageEventListener implements PackagesReceiver.EventListener {
	private static final boolean DEBUG = false;

	@Override
	public void onPackageAdded(Context context, String packageName) {
		OfferRequest request = LocalPreferenceManager.getInstant().getPendingRequestByPackage(packageName);
		// Only the first pending request for this package is taken; one whose offer has a tracker
		// is left in the pending store.
		if (request != null && !request.getOffer().isHasTracker()) {
			// Removing from pending first means a repeated add event for the same package finds
			// nothing and reports nothing.
			LocalPreferenceManager.getInstant().removePendingRequest(request);

			LocalPreferenceManager.getInstant().addSuccessfulRequests(request);
			LocalPreferenceManager.getInstant().addUnreportedRequest(request);
			new AlvirixCampaign().reportInstall(context, request);
		}
		
		// Checked independently of the offer above, so one install can complete both an incentive
		// and a non-incentive request.
		GetLinkRequest.LinkRequest linkRequest = LocalPreferenceManager.getInstant().getNonIncentPendingRequestByPackage(packageName);
		if (linkRequest != null && !linkRequest.getProduct().isHasTracker()) {
			LocalPreferenceManager.getInstant().removeNonIncentPendingRequest(linkRequest);
			
			// Non-incentive requests go straight to the unreported store and are never added to
			// the successful store.
			LocalPreferenceManager.getInstant().addUnreportedRequest(linkRequest);
			new AlvirixCampaign().reportInstall(context, linkRequest);
		}
	}

	@Override
	public void onPackageRemove(Context context, String packageName) {

	}

	@Override
	public void onPackageOpened(Context context, String packageName) {

	}

}
