/*
 * Holds one attempt to open an offer: the Offer, the server's success flag, the tracking link, and
 * the session code sent later to confirm completion. getOfferLink fills it in, and
 * checkOfferSuccess reads its session code.
 */
package vn.alvirix.util.offers;

public class OfferRequest {
    private Offer offer;
    /**
     * This stays false when the server response is missing or has no response element.
     */
    private boolean isSuccess;
    private String link;
    private String sessionCode;
    private Errors error;

    public static enum Errors {
        NETWORK, SERVER_REFUSE
    }

    public OfferRequest (Offer offer) {
        this.offer = offer;
    }

    public Offer getOffer() {
        return offer;
    }

    public void setOffer(Offer offer) {
        this.offer = offer;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getSessionCode() {
        return sessionCode;
    }

    public void setSessionCode(String sessionCode) {
        this.sessionCode = sessionCode;
    }

    public Errors getError() {
        return error;
    }

    public void setError(Errors error) {
        this.error = error;
    }
}
