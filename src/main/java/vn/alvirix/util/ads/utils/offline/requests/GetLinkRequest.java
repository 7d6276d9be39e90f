/*
 * Asks the ad server for the link of one Product and wraps the answer in a LinkRequest. getLink
 * builds the request URL through AlvirixAdsHelper with the widget id, then adds the product id as
 * link_id. It fetches and parses the XML reply and reads only the first response element.
 */
package vn.alvirix.util.ads.utils.offline.requests;

import android.content.Context;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import vn.alvirix.util.LoadParam;
import vn.alvirix.util.ads.AlvirixAdsHelper;
import vn.alvirix.util.ads.notifications.AdsRequest;
import vn.alvirix.util.ads.utils.offline.Product;
import vn.alvirix.util.offers.OfferRequest;
import vn.alvirix.util.offers.data.xml.XMLParser;

public class GetLinkRequest {
    public static final String GET_LINK_LINK = "https://ads.example/index/chose-linkoffline";

    /**
     * Narrows OfferRequest to Product, so getProduct casts whatever offer was stored.
     */
    public static class LinkRequest extends OfferRequest {
        public LinkRequest(Product offer) {
            super(offer);
        }

        public Product getProduct() {
            return (Product) getOffer();
        }

        public void setProduct(Product offer) {
            setOffer(offer);
        }

    }

    public static LinkRequest getLink(Context context, Product offer) {
        AlvirixAdsHelper.StringLinkContainer linkGenerator = new AlvirixAdsHelper.StringLinkContainer();
        AdsRequest adsRequest = new AdsRequest();
        LoadParam loadParam = new LoadParam(context);
        adsRequest.widgetId = loadParam.getAdWidgetId();
        AlvirixAdsHelper.getLink(context, linkGenerator, adsRequest, GET_LINK_LINK);
        linkGenerator.addParams("link_id", offer.getId());
        LinkRequest request = new LinkRequest(offer);
        XMLParser parser = new XMLParser();
        String xml = parser.getXmlFromUrl(linkGenerator.generateUrl());
        Document doc = XMLParser.getDomElement(xml);
        // An empty or unparseable reply and a reply without a response element are both reported
        // as NETWORK errors, not as a server refusal.
        if (doc == null) {
            request.setError(OfferRequest.Errors.NETWORK);
            return request;
        }
        NodeList nl = doc.getElementsByTagName("response");
        if (nl == null || nl.getLength() == 0) {
            request.setError(OfferRequest.Errors.NETWORK);
            return request;
        }
        Element e = (Element) nl.item(0);
        // The status must equal Success exactly. Any other value, including a different letter
        // case, sets SERVER_REFUSE and leaves the link and session code unset.
        request.setSuccess(XMLParser.getValue(e, "status").equals("Success"));
        if (request.isSuccess()) {
            request.setLink(XMLParser.getValue(e, "url_cpa"));
            request.setSessionCode(XMLParser.getValue(e, "session_code"));
        } else {
            request.setError(OfferRequest.Errors.SERVER_REFUSE);
        }
        return request;
    }

}
