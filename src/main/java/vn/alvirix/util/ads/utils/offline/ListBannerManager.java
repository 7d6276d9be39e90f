/*
 * Keeps one shared list of offline ad campaigns, refreshing it from a server feed or from a cached
 * XML file and fetching banner images for it. getInstance returns the shared manager, and each
 * call starts updateData, which runs UpdateTask: canUpdate picks network or file, campaignsFromXml
 * turns the XML into Product objects, a non-empty network result is written to the cache file with
 * its time saved in preferences, and loadImages queues banner downloads. The products field is
 * shared by the update task and getAdsBanner, which picks a weighted-random product that already
 * has a downloaded banner of the requested size. The refresh interval is static and can be
 * replaced by the feed's period_time value.
 */
package vn.alvirix.util.ads.utils.offline;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import vn.alvirix.util.LoadParam;
import vn.alvirix.util.Utils;
import vn.alvirix.util.ads.AlvirixAdView;
import vn.alvirix.util.ads.AlvirixAdsHelper;
import vn.alvirix.util.ads.notifications.AdsRequest;
import vn.alvirix.util.ads.utils.FileUtils;
import vn.alvirix.util.ads.utils.offline.imageloader.ImageHandler;
import vn.alvirix.util.network.NetworkUtil;
import vn.alvirix.util.offers.OffersServerAdapter;
import vn.alvirix.util.offers.data.apkloader.MyAsyncTask;
import vn.alvirix.util.offers.data.xml.XMLParser;
import vn.alvirix.util.offers.helpers.PackageHelper;
import vn.alvirix.util.security.AlvirixPreferenceManager;
import vn.alvirix.util.security.InvalidChecksumException;

public class ListBannerManager {
    /**
     * Feed address handed to AlvirixAdsHelper.getLink in the constructor; linkGenerator later
     * produces the URL that loadCampaignFromUrl fetches.
     */
    private static final String LOAD_BANNERS_LIST_LINK = "https://cpa.adnetwork.example/index/get-listoffline";

    private static final String KEY_LAST_UPDATE = "last_update";
    private static final String KEY_INTERVAL = "interval";
    /**
     * Static and not final, so it is shared by every instance: the constructor replaces it with
     * the stored value, and campaignsFromXml replaces it from the feed. The default 30 * 60 * 1000
     * is 1,800,000 ms.
     */
    private static int INTERVAL_IN_MILISEC = 30 * 60 * 1000; // 30 minutes.

    /**
     * Builds "/data/alvirix/offline/" using the platform separator.
     */
    private static final String PREF_FOLDER = new StringBuilder(File.separator)
            .append("data").append(File.separator).append("alvirix").append(File.separator)
            .append("offline").append(File.separator).toString();
    private static final String LINK_FILE_NAME = "links";
    private Context context;
    private static ListBannerManager listBannerManager;
    private AlvirixAdsHelper.StringLinkContainer linkGenerator;
    private ArrayList<Product> products;
    private ListBannerDialog dialog;
    private AlvirixPreferenceManager alvirixPreferences;
    /**
     * canUpdate refuses a network update while this is false.
     */
    private boolean hasBannerAds = true;
    private ImageHandler imageHandler;
    /**
     * Zero means not yet read. canUpdate loads it from preferences while it is zero, and a failed
     * update resets it to zero so that the next check allows a network load, since now minus 0
     * exceeds any interval.
     */
    private long lastUpdate = 0;
    LoadParam loadParams;
    /**
     * Guards against starting a second UpdateTask; updateData sets it and UpdateTask.onPostExecute
     * clears it.
     */
    private boolean isUpdating;

    /**
     * Creates the single instance on first use. A call with a different Context swaps in the new
     * context and drops the dialog, so the next showDialog builds one for the new context. Every
     * call also starts an update unless one is already running, and this includes the call inside
     * getAdsBanner.
     */
    public static ListBannerManager getInstance(Context context) {
        if (listBannerManager == null) {
            listBannerManager = new ListBannerManager(context);
        } else if (!listBannerManager.context.equals(context)) {
            listBannerManager.context = context;
            listBannerManager.dialog = null;
        }
        listBannerManager.updateData();
        return listBannerManager;
    }

    public ListBannerManager(Context ctx) {
        context = ctx;
        // These preferences hold the last_update and interval keys used below.
        alvirixPreferences = new AlvirixPreferenceManager(ctx, "alvirix/offline", "listBanner", 1);
        loadParams = new LoadParam(ctx);
        linkGenerator = new AlvirixAdsHelper.StringLinkContainer();
        imageHandler = ImageHandler.getInstance(ctx);

        AdsRequest request = new AdsRequest();
        request.widgetId = loadParams.getAdWidgetId();
        // Registers the feed link with the app's widget id; the URL built from it is used on every
        // network load.
        AlvirixAdsHelper.getLink(context, linkGenerator, request, LOAD_BANNERS_LIST_LINK);

        isUpdating = false;
        try {
            // An interval saved from an earlier feed overrides the 30-minute default. On a
            // checksum failure the current value is kept.
            INTERVAL_IN_MILISEC = alvirixPreferences.getIntValue(KEY_INTERVAL, INTERVAL_IN_MILISEC);
        } catch (InvalidChecksumException e) {
            e.printStackTrace();
        }
    }

    public void showDialog() {
        if (dialog == null) {
            dialog = new ListBannerDialog(context, null);
        }
        dialog.show();
    }

    /**
     * Returns true only when the device has internet, hasBannerAds is set and at least
     * INTERVAL_IN_MILISEC has passed since the last successful load. Example: lastUpdate 1,000,000
     * and now 2,000,000 give 1,000,000, which is below 1,800,000, so the file is read instead.
     */
    private boolean canUpdate() {
        if (!NetworkUtil.haveInternet(context)) {
            return false;
        }

        if (!hasBannerAds) {
            return false;
        }

        // Read from preferences only once; an unreadable or non-numeric stored value leaves zero,
        // which allows an update.
        if (lastUpdate == 0) {
            String update = "0";
            try {
                update = alvirixPreferences.getStringValue(KEY_LAST_UPDATE, "0");
            } catch (InvalidChecksumException e) {
                e.printStackTrace();
            }
            try {
                lastUpdate = Long.parseLong(update);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }
        if (System.currentTimeMillis() - lastUpdate >= INTERVAL_IN_MILISEC) {
            return true;
        }
        return false;
    }

    /**
     * Reads the whole cache file as UTF-8 and parses it. Any failure, such as a missing file,
     * gives null. ListBannerView also calls it to fill its list.
     */
    protected ArrayList<Product> loadCampaignFromFile() {
        StringBuilder xml;
        try {
            File file = FileUtils.getFile(PREF_FOLDER, LINK_FILE_NAME);
            InputStream fis = new FileInputStream(file);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis, Charset.forName("UTF-8")));
            xml = new StringBuilder();
            String line;

            while ((line = br.readLine()) != null) {
                // readLine drops line breaks, so each is put back.
                xml.append(line).append('\n');
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return campaignsFromXml(xml.toString());
    }

    /**
     * canUpdate is evaluated on the calling thread before the task starts, and its result tells
     * the task whether to use the network (true) or the cache file (false).
     */
    public void updateData() {
        if (isUpdating) {
            return;
        }
        isUpdating = true;

        new UpdateTask().execute(canUpdate());
    }

    /**
     * Only a non-empty parsed list is cached and timestamped, so a bad or empty response leaves
     * the previous file in place.
     */
    private ArrayList<Product> loadCampaignFromUrl() {
        XMLParser parser = new XMLParser();
        String xml = parser.getXmlFromUrl(linkGenerator.generateUrl());

        ArrayList<Product> productList = campaignsFromXml(xml);

        if (productList != null && productList.size() > 0) {
            saveCampaignList(xml);
            lastUpdate = System.currentTimeMillis();
            alvirixPreferences.saveValue(KEY_LAST_UPDATE, String.valueOf(lastUpdate));
        }

        return productList;
    }

    /**
     * Returns null when the XML cannot be parsed. As a side effect it updates and stores the
     * interval from period_time, even when the XML comes from the cache file. Each campaign
     * element becomes one Product.
     */
    private ArrayList<Product> campaignsFromXml(String xml) {
        Document doc = XMLParser.getDomElement(xml); // getting DOM element
        if (doc == null) {
            return null;
        }

        NodeList nl = doc.getElementsByTagName("campaign");
        if (nl == null) {
            return null;
        }

        try {
            // period_time is given in minutes: 15 becomes 15 * 60 * 1000 = 900,000 ms. A value
            // that is not an integer leaves the interval as it was.
            INTERVAL_IN_MILISEC = Integer.parseInt(XMLParser
                    .getValue(doc.getDocumentElement(), "period_time"));
            INTERVAL_IN_MILISEC *= 60 * 1000;
            alvirixPreferences.saveValue(KEY_INTERVAL, INTERVAL_IN_MILISEC);
        } catch (NumberFormatException nfe) {
        }

        ArrayList<Product> productList = new ArrayList<Product>();

        int i = 0;
        for (i = 0; i < nl.getLength(); i++) {
            try {
                Element e = (Element) nl.item(i);

                Product p = new Product();

                p.setCampaignName(XMLParser.getValue(e, "name_cam"));

                p.setId(XMLParser.getValue(e, "id_link"));
                p.setName(XMLParser.getValue(e, "name_link"));
                p.setIconLink(XMLParser.getValue(e, "icon_url"));
                p.setDescription(XMLParser.getValue(e, "description"));
                p.setActionType(Integer.parseInt(XMLParser.getValue(e, "type_action")));
                // The feed numbers link types from 1 and the product stores them from 0, so 1
                // becomes 0.
                p.setLinkType(Integer.parseInt(XMLParser.getValue(e, "type_link")) - 1);
                p.setAlvirixValue(Integer.parseInt(XMLParser.getValue(e, "alvirix_value")));
                p.setMoney(Integer.parseInt(XMLParser.getValue(e, "money")));
                p.setCurrency(XMLParser.getValue(e, "currency"));
                p.setPackageName(XMLParser.getValue(e, "package"));
                p.setFileSize(Integer.parseInt(XMLParser.getValue(e, "file_size")));
                p.setContent(XMLParser.getValue(e, "content"));

                // The tracker flag is set only when is_library is exactly "1".
                p.setHasTracker("1".equals(XMLParser.getValue(e, "is_library")));

                NodeList banners = e.getElementsByTagName("banner");
                if (banners != null) {
                    for (int j = 0; j < banners.getLength(); j++) {
                        Element b = (Element) banners.item(j);
                        Product.Banner banner = new Product.Banner();
                        banner.setUrl(XMLParser.getValue(b, "url"));
                        // A width and height pair that matches no known size becomes B320x50.
                        banner.setBannerSize(Integer.parseInt(XMLParser.getValue(b, "width")),
                                Integer.parseInt(XMLParser.getValue(b, "height")));
                        p.addBanner(banner);
                    }
                }

                // adding product to the list
                productList.add(p);

            } catch (NumberFormatException e) {
                // A bad number in any field, including a banner's size, drops the whole campaign,
                // and the loop moves on to the next one.
                e.printStackTrace();
            }
        }
        return productList;
    }

    /**
     * Overwrites the cache file rather than appending, and returns false on any exception.
     * loadCampaignFromUrl ignores the result.
     */
    private boolean saveCampaignList(String xml) {
        try {
            File file = FileUtils.getNewFile(PREF_FOLDER, LINK_FILE_NAME);
            FileWriter f = new FileWriter(file, false);
            BufferedWriter bw = new BufferedWriter(f);
            bw.write(xml);
            bw.close();
            return true;
        } catch (IOException e) {

        } catch (Exception e) {

        }
        return false;
    }

    private void loadImages() {
        // Refills the shared products field from the cache file before downloading.
        products = loadCampaignFromFile();

        if (products == null || products.size() <= 0)
            return;

        loadImages(products);
    }

    /**
     * Queues the first banner of every product before any others, so each product gets one image
     * early. It then blocks the calling thread, polling every 500 ms. UpdateTask calls it from
     * doInBackground.
     */
    private void loadImages(ArrayList<Product> products) {
        if (products == null || products.size() == 0)
            return;

        //download the first banner of each product
        for (Product product : products) {
            Iterator<Product.Banner> iterator = product.getBannerList().iterator();
            if (iterator.hasNext()) {
                Product.Banner banner = iterator.next();
                if (!imageHandler.hasBanner(banner.getUrl())) {
                    imageHandler.downloadImage(banner.getUrl());
                }
            }
        }

        //download the other banners
        for (Product product : products) {
            // i counts banners so that the first one, already queued in the loop above, is
            // skipped.
            int i = 0;
            for (Product.Banner banner : product.getBannerList()) {
                i++;
                if (i == 1)
                    continue;
                if (!imageHandler.hasBanner(banner.getUrl())) {
                    imageHandler.downloadImage(banner.getUrl());
                }
            }
        }

        // wait until at least one image has been downloaded, or none is left to download
        synchronized (this) {
            // Stops once any image has been downloaded or the handler has nothing left in
            // progress. An interrupt is printed and polling continues.
            while (imageHandler.countDownloaded() == 0 && imageHandler.isDownloading()) {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Queues a fresh download of the given image; null is ignored.
     */
    public void reloadFile(String url) {
        if (url != null)
            imageHandler.downloadImage(url);
    }

    public ImageHandler getImageHandler() {
        return imageHandler;
    }

    private class UpdateTask extends MyAsyncTask<Boolean, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Boolean... params) {
            boolean fromNetwork = true;
            if (params.length > 0) {
                fromNetwork = params[0];
            }
            if (fromNetwork) {
                products = loadCampaignFromUrl();
            } else {
                products = loadCampaignFromFile();
            }

            if (products == null || products.size() == 0) {
                //reset last update time
                lastUpdate = 0;
                alvirixPreferences.saveValue(KEY_LAST_UPDATE, String.valueOf(lastUpdate));
            }
            loadImages(products);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Cleared before the early return so a failed load does not block later updates.
            isUpdating = false;
            if (products == null || products.size() == 0)
                return;

            // Collects the package names of campaigns already installed on the device and reports
            // them through OffersServerAdapter.sendInstalledPackages.
            ArrayList<String> packageNames = new ArrayList<String>();
            PackageHelper packagesHelper = new PackageHelper(ListBannerManager.this.context);
            for (Product product : products) {
                String packageName = product.getPackageName();
                if (packagesHelper.isPackageInstalled(packageName)) {
                    packageNames.add(packageName);
                }
            }
            if (packageNames.size() > 0) {
                OffersServerAdapter.sendInstalledPackages(context, packageNames);
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Returns null for a null size. Otherwise it falls back to the cache file if no products are
     * loaded, keeps products that support the size and are not installed, and makes one
     * weighted-random pick. It returns that product only if it has a banner of the size whose
     * image is already downloaded; otherwise it returns null without trying another product.
     */
    public Product getAdsBanner(Product.Banner.BannerSize bannerSize) {
        //Choose suitable product
        if (bannerSize == null) {
            return null;
        }

        if ((products == null) || (products.size() == 0)) {
            products = loadCampaignFromFile();
        }
        if (products == null) {
            return null;
        }

        PackageHelper packageHelper = new PackageHelper(context);
        // Filters a copy, so the shared list keeps every size for later calls.
        ArrayList<Product> suitable = (ArrayList<Product>) packageHelper.getBannerSuportedList(products, bannerSize);
        suitable = (ArrayList<Product>) packageHelper.removeInstalledProduct(suitable);

        ArrayList<Utils.WeightedItem> items = new ArrayList<Utils.WeightedItem>();
        items.addAll(suitable);
        // Weights come from Product.getWeight, which returns the campaign's money value.
        Product product = (Product) Utils.getWeightedRandomItem(items);
        if (product == null) {
            return null;
        }

        for (Product.Banner banner : product.getBannerList()) {
            // The getInstance call also starts updateData each time it runs, which does nothing
            // while an update is already under way.
            if (banner.getBannerSize() == bannerSize
                    && ListBannerManager.getInstance(context).getImageHandler().hasBanner(banner.getUrl())) {
                return product;
            }
        }

        return null;
    }

    /**
     * LARGE maps to B300x250, FULL_SCREEN to B720x1280 and SMALL to B320x50. Any other size gives
     * null, for which getAdsBanner returns null.
     */
    public static Product.Banner.BannerSize widgetSizeToBannerSize(AlvirixAdView.WidgetSize widgetSize) {
        Product.Banner.BannerSize bannerSize = null;
        switch (widgetSize) {
        case LARGE:
          bannerSize = Product.Banner.BannerSize.B300x250;
          break;
        case FULL_SCREEN:
          bannerSize = Product.Banner.BannerSize.B720x1280;
          break;
        case SMALL:
          bannerSize = Product.Banner.BannerSize.B320x50;
          break;
        default:
          break;
      }
        return bannerSize;
    }
}
