/*
 * Talks to the offers server over XML. It fetches the campaign list into Offer objects, asks for
 * the tracking link of a chosen offer, confirms completion by session code, and reports installed
 * packages. Each request builds its URL through AlvirixAdsHelper.getLink with the ad widget id
 * from LoadParam, then appends its own parameter. A missing document or element falls back to an
 * empty list, an unsuccessful OfferRequest, or false. The package report runs in RequestHandler.
 */
package vn.alvirix.util.offers;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import vn.alvirix.util.LoadParam;
import vn.alvirix.util.ads.AlvirixAdsHelper;
import vn.alvirix.util.ads.notifications.AdsRequest;
import vn.alvirix.util.offers.data.apkloader.MyAsyncTask;
import vn.alvirix.util.offers.data.xml.XMLParser;
import vn.alvirix.util.offers.helpers.PackageHelper;

public class OffersServerAdapter {
    /**
     * Blocks until the XML string is fetched, and returns an empty list when it cannot be parsed
     * or has no campaign elements.
     */
    public static ArrayList<Offer> loadDataFromUrl(String url) {
        ArrayList<Offer> offerList = new ArrayList<Offer>();
        XMLParser parser = new XMLParser();
        String xml = parser.getXmlFromUrl(url);
        Document doc = XMLParser.getDomElement(xml);
        if (doc == null)
            return offerList;
        NodeList nl = doc.getElementsByTagName("campaign");
        if (nl == null)
            return offerList;
        int i = 0;
        for (i = 0; i < nl.getLength(); i++) {

            Element e = (Element) nl.item(i);
            Offer p = new Offer();
            p.setCampaignName(XMLParser.getValue(e, "name_cam"));
            p.setId(XMLParser.getValue(e, "id_link"));
            p.setName(XMLParser.getValue(e, "name_link"));
            p.setIconLink(XMLParser.getValue(e, "icon_url"));
            p.setBannerLink(XMLParser.getValue(e, "banner"));
            p.setDescription(XMLParser.getValue(e, "description"));
            // Integer.parseInt throws on any non-numeric field, which ends the whole list instead
            // of skipping just that campaign.
            p.setAlvirixValue(Integer.parseInt(XMLParser.getValue(e, "alvirix_value")));

            p.setMoney(Integer.parseInt(XMLParser.getValue(e, "money")));
            p.setCurrency(XMLParser.getValue(e, "currency"));
            p.setPackageName(XMLParser.getValue(e, "package"));
            p.setActionType(Integer.parseInt(XMLParser.getValue(e, "type_action")));
            // The server's type_link is shifted down by one, so 1 becomes link type 0.
            p.setLinkType(Integer.parseInt(XMLParser.getValue(e, "type_link")) - 1);
            p.setFileSize(Integer.parseInt(XMLParser.getValue(e, "file_size")));
            // Only the exact string "1" marks an offer as tracked, and CheckOfferAsyncTask
            // confirms only tracked offers.
            p.setHasTracker("1".equals(XMLParser.getValue(e, "is_library")));
            offerList.add(p);
        }
        return offerList;
    }

    /**
     * The returned request always carries the offer. Its link and session code stay null and
     * success stays false unless a response element is found.
     */
    public static OfferRequest getOfferLink(Context context, Offer offer) {
        AlvirixAdsHelper.StringLinkContainer linkGenerator = new AlvirixAdsHelper.StringLinkContainer();
        AdsRequest adsRequest = new AdsRequest();
        LoadParam loadParam = new LoadParam(context);
        adsRequest.widgetId = loadParam.getAdWidgetId();
        AlvirixAdsHelper.getLink(context, linkGenerator, adsRequest, Constants.OPEN_OFFER_LINK);
        linkGenerator.addParams("link_id", offer.getId());
        OfferRequest request = new OfferRequest(offer);
        XMLParser parser = new XMLParser();
        String xml = parser.getXmlFromUrl(linkGenerator.generateUrl());
        Document doc = XMLParser.getDomElement(xml);
        if (doc == null)
            return request;
        NodeList nl = doc.getElementsByTagName("response");
        if (nl == null || nl.getLength() == 0)
            return request;
        Element e = (Element) nl.item(0);
        // Success requires the status text to be exactly "Success".
        request.setSuccess(XMLParser.getValue(e, "status").equals("Success"));
        request.setLink(XMLParser.getValue(e, "url_cpa"));
        request.setSessionCode(XMLParser.getValue(e, "session_code"));

        return request;
    }

    public static boolean checkOfferSuccess(Context context, OfferRequest offerRequest) {
        AlvirixAdsHelper.StringLinkContainer linkGenerator = new AlvirixAdsHelper.StringLinkContainer();
        AdsRequest adsRequest = new AdsRequest();
        LoadParam loadParam = new LoadParam(context);
        adsRequest.widgetId = loadParam.getAdWidgetId();
        AlvirixAdsHelper.getLink(context, linkGenerator, adsRequest, Constants.CONFIRM_OFFER_LINK);

        // The session code from getOfferLink is the only per-offer value sent for confirmation.
        linkGenerator.addParams("amobicode", offerRequest.getSessionCode());
        XMLParser parser = new XMLParser();
        String xml = parser.getXmlFromUrl(linkGenerator.generateUrl());
        Document doc = XMLParser.getDomElement(xml);
        if (doc == null)
            return false;
        NodeList nl = doc.getElementsByTagName("response");
        if (nl == null || nl.getLength() == 0)
            return false;
        Element e = (Element) nl.item(0);
        return XMLParser.getValue(e, "status").equals("Success");
    }

    /**
     * Returns a new list without the offers whose app is installed, and starts the report of
     * installed names without waiting for it. For example, offers for A, B and C with B installed
     * return [A, C] and send [B].
     */
    public static ArrayList<Offer> filterInstalledPackages(Context context, List<Offer> offers) {
        ArrayList<String> packageNames = new ArrayList<String>();
        ArrayList<Offer> freshOffers = new ArrayList<Offer>();
        freshOffers.addAll(offers);
        PackageHelper packagesHelper = new PackageHelper(context);
        for (Offer offer: offers) {
            String packageName = offer.getPackageName();
            if (packagesHelper.isPackageInstalled(packageName)) {
                packageNames.add(packageName);
                // Removal happens on the copy, so iterating the input list stays valid. remove
                // drops the first equal element.
                freshOffers.remove(offer);
            }
        }

        // Nothing is sent when no offer's package is installed.
        if (packageNames.size() > 0) {
            sendInstalledPackages(context, packageNames);
        }

        return freshOffers;
    }

    public static void sendInstalledPackages(Context context, List<String> packageNames) {
        RequestHandler handler = new RequestHandler(context);
        handler.execute(packageNames);

    }

    /**
     * Posts the package list and yields true only when the server replies "1".
     * sendInstalledPackages does not read this result.
     */
    private static class RequestHandler extends MyAsyncTask<List<String>, Void, Boolean> {
        private Context context;
        public RequestHandler(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(List<String>... params) {
            // With no argument there is nothing to send.
            if (params.length == 0) return false;
            List<String> packageNames = params[0];
            AlvirixAdsHelper.HttpClientLinkContainer linkGenerator = new AlvirixAdsHelper.HttpClientLinkContainer(Constants.SEND_PACKAGES_LINK);
            AdsRequest adsRequest = new AdsRequest();
            LoadParam loadParam = new LoadParam(context);
            adsRequest.widgetId = loadParam.getAdWidgetId();
            AlvirixAdsHelper.getLink(context, linkGenerator, adsRequest, Constants.SEND_PACKAGES_LINK);
            StringBuilder packagesBuilder = new StringBuilder();
            // Names are joined with "||" and no trailing separator, so [a, b, c] becomes
            // "a||b||c".
            for (int i = 0; i < packageNames.size(); i++) {
                packagesBuilder.append(packageNames.get(i));
                if (i < packageNames.size() - 1)
                    packagesBuilder.append("||");
            }
            linkGenerator.addParam(Constants.PAR_PACKAGE_LIST, packagesBuilder.toString());
            String result = null;
            // A request error is printed and leaves result null, so the task returns false.
            try {
                result = linkGenerator.request();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "1".equals(result);
        }
    }
}
