/*
 * Holds the server endpoints for the offer flow and the request parameter names. OPEN_OFFER_LINK,
 * CONFIRM_OFFER_LINK and SEND_PACKAGES_LINK are used by OffersServerAdapter.
 */
package vn.alvirix.util.offers;

public class Constants {
    public final static String LOAD_OFFERS_LINK = "http://cpa.offers.example/index/get-listcam";
    public final static String OPEN_OFFER_LINK = "https://cpa.offers.example/index/chose-link";
    public final static String CONFIRM_OFFER_LINK = "https://cpa.offers.example/index/confirm-cpa";

    public final static String INSTALL_CONFIRM_LINK = "http://cpa.offers.example/index/update-install";
    public final static String SEND_PACKAGES_LINK = "https://cpa.offers.example/api/check-package";
    public final static String INSTALL_REPORT_LINK = "http://cpa.offers.example/index/update-installwl";

    /**
     * Of these names, only PAR_PACKAGE_LIST is read in OffersServerAdapter, and getOfferLink
     * passes "link_id" as a literal.
     */
    public final static String PAR_LINK_ID = "link_id";
    public final static String PAR_TYPE_LINK = "type_link";
    public final static String PAR_PACKAGE_LIST = "list_package";
}
