/*
 * Keeps one shared OfferManager that shows the offers dialog and totals rewards from completed
 * offers. prepare and getInstance create the instance and rebind it to a new Context, dropping the
 * cached OffersDialog so the next showOffers builds one for that Context with the current exchange
 * rate, unit, title and listener. checkSuccessOffer runs CheckOfferAsyncTask, which drains stored
 * successful requests, confirms tracked pending ones with the server, and reports the money total
 * or a FailCode to the listener. The constructor starts a client id request when none is stored.
 */
package vn.alvirix.util.offers;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

import vn.alvirix.util.Utils;
import vn.alvirix.util.ads.helpers.GetClientIdHandler;
import vn.alvirix.util.httpclient.HttpEventListener;
import vn.alvirix.util.offers.data.apkloader.MyAsyncTask;
import vn.alvirix.util.offers.dialogs.OffersDialog;
import vn.alvirix.util.offers.localpreference.LocalPreferenceManager;

public class OfferManager {
    /**
     * This is the single shared instance, and the static methods change its fields directly.
     */
    private static OfferManager offerManager;

    private Context context;
    private OffersDialog offersDialog;

    private float exchangeRate;
    private String inAppUnit;
    private String strTitle;
    private OfferEventListener eventListener;

    /**
     * The id is stored only when PrepareHandler's success callback fires, not by the time the
     * constructor returns.
     */
    public OfferManager(Context context) {
        this.context = context;
        String clientId = Utils.getClientID(context);
        if (clientId == null) {
            PrepareHandler handler = new PrepareHandler();
            handler.requestClientId();
        }
    }

    public static void prepare(Context context,
            float exchangeRate, String inAppUnit, String strTitle) {
        if (offerManager == null) {
            offerManager = new OfferManager(context);
        }

        // A Context that differs by equals clears the cached dialog, so a dialog built on the old
        // Context is never shown again. The settings below are overwritten on every call, even
        // when the Context is unchanged.
        if (!context.equals(offerManager.context)) {
            offerManager.context = context;
            offerManager.offersDialog = null;
        }
        offerManager.exchangeRate = exchangeRate;
        offerManager.inAppUnit = inAppUnit;
        offerManager.strTitle = strTitle;
    }

    public static void prepare(Context context, float exchangeRate, String inAppUnit) {
        if (offerManager == null) {
            offerManager = new OfferManager(context);
        }

        if (!context.equals(offerManager.context)) {
            offerManager.context = context;
            offerManager.offersDialog = null;
        }
        offerManager.exchangeRate = exchangeRate;
        offerManager.inAppUnit = inAppUnit;
        // This fixed default title is used when the caller supplies none.
        offerManager.strTitle = "Tải game và nhận ngay COIN miễn phí";
    }

    /**
     * This does nothing before prepare or getInstance has created the instance. A dialog that is
     * already built keeps the listener it was given.
     */
    public static void setOfferEventListener(OfferEventListener eventListener) {
        if (offerManager == null) {
            return;
        }
        offerManager.eventListener = eventListener;
    }

    /**
     * Unlike prepare, this leaves the exchange rate, unit and title as they were, which is 0 and
     * null on a fresh instance.
     */
    public static OfferManager getInstance(Context context) {
        if (offerManager == null) {
            offerManager =new OfferManager(context);
        }

        if (!context.equals(offerManager.context)) {
            offerManager.context = context;
            offerManager.offersDialog = null;
        }

        return  offerManager;
    }

    public void showOffers() {
        // The dialog is cached, so the settings it was built with stay until a Context change
        // clears it.
        if(offersDialog == null) {
            offersDialog = new OffersDialog(context, exchangeRate, inAppUnit, strTitle, eventListener);
        }
        offersDialog.show();
    }

    /**
     * strTitle is used only when a new dialog is built, and a cached dialog keeps its earlier
     * title.
     */
    public void showOffers(String strTitle) {
        if(offersDialog == null) {
            offersDialog = new OffersDialog(context, exchangeRate, inAppUnit, strTitle, eventListener);
        }
        offersDialog.show();
    }

    public void hideOffersDialog() {
        // forceDismiss is used here, and the dialog stays cached for the next showOffers.
        if (offersDialog!= null && offersDialog.isShowing())
            offersDialog.forceDismiss();
    }

    public void checkSuccessOffer() {
        new CheckOfferAsyncTask().execute();
    }

    private class PrepareHandler implements HttpEventListener {
        public void requestClientId() {
            GetClientIdHandler handler = new GetClientIdHandler(this);
            handler.request(context);
        }

        @Override
        public void onReceiveSuccess(int statusCode, int sessionId,
                                     String response) {
            // A response of "0" is treated as no id and is not stored, leaving the client id
            // unset.
            if (!response.equals("0"))
            {
                Utils.setClientID(context, response);
            }

        }

        /**
         * Failures are ignored, and the client id stays unset.
         */
        @Override
        public void onReceiveFailure(int errorCode, int sessionId, String response) {

        }
    }

    /**
     * money is a field so that onPostExecute can report the total built up in doInBackground.
     */
    private class CheckOfferAsyncTask extends MyAsyncTask<Void, Void, OfferEventListener.FailCode> {
        int money;
        @Override
        protected OfferEventListener.FailCode doInBackground(Void... args) {
            money = 0;
            // check successful requests
            ConcurrentHashMap<String, OfferRequest> successRequest =
                    LocalPreferenceManager.getInstant().getSuccessfulRequests();
            // Successful requests are already confirmed, so each one is removed and its money
            // counted without contacting the server.
            for (OfferRequest request : successRequest.values()) {
                LocalPreferenceManager.getInstant().removeSuccessfulRequest(request);
                money += request.getOffer().getMoney();
            }

            // check the pending
            ConcurrentHashMap<String, OfferRequest> map =
                    LocalPreferenceManager.getInstant().getPendingRequests();
            // With nothing stored at all, the result is NO_PENDING_OFFER. Stored successes with no
            // pending requests fall through and are paid.
            if (money == 0 && map.size() == 0) {
                return OfferEventListener.FailCode.NO_PENDING_OFFER;
            }
            // Only offers with a tracker are checked, and others stay pending untouched. Each
            // confirmed request is removed so that it is paid only once.
            for (OfferRequest request : map.values()) {
                if (request.getOffer().isHasTracker()) {
                    if (OffersServerAdapter.checkOfferSuccess(context, request)) {
                        LocalPreferenceManager.getInstant().removePendingRequest(request);
                        money += request.getOffer().getMoney();
                    }
                }
            }
            // For example, two confirmed offers worth 50 and 30 give money 80 and a null code, and
            // null means success.
            if (money <= 0)
                return OfferEventListener.FailCode.NO_SUCCESS_OFFER;
            else
                return null;
        }

        @Override
        protected void onPostExecute(OfferEventListener.FailCode failCode) {
            // With no listener the result is discarded, and the requests removed above are not
            // restored.
            if (eventListener != null) {
                 if (failCode == null) {
                     //success
                     eventListener.onOffersSuccess(money);
                 }
                else {
                    //fail
                    eventListener.onCheckOfferFail(failCode);
                 }
            }
        }
    }


    public static interface OfferEventListener {
        public void onOfferViewOpen();
        public void onOfferViewClosed();
        public void onNoOfferLoaded();
        public void onOffersSuccess(int money);
        public void onCheckOfferFail(FailCode code);

        public static enum FailCode {
            NO_PENDING_OFFER, NO_SUCCESS_OFFER, NETWORK_ERROR
        }

    }
}
