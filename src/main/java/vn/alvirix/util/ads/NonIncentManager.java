/*
 * Decides whether non-incentive banners may be shown for a widget size, and builds the banner
 * (product plus image) to display. The constructor creates one link container for the check
 * endpoint, and isEnable reuses it, refilling it with the requested size before each network
 * check. Each answer is stored on the per-size config returned by NonIncentSettings, which is
 * reused until its reload interval runs out. The two getBanner overloads read products and images
 * from the ListBannerManager singleton and differ only in how the size is given.
 */
package vn.alvirix.util.ads;

import android.content.Context;
import android.graphics.Bitmap;

import vn.alvirix.util.LoadParam;
import vn.alvirix.util.ads.notifications.AdsRequest;
import vn.alvirix.util.ads.offline.NonIncentSettings;
import vn.alvirix.util.ads.utils.offline.ListBannerManager;
import vn.alvirix.util.ads.utils.offline.Product;
import vn.alvirix.util.network.NetworkUtil;
import vn.alvirix.util.security.AlvirixPreferenceManager;

public class NonIncentManager {
    private static final String CHECK_NON_INCENT_LINK = "https://cpa.adnetwork.example/api/check-nonincent";

    private static final String KEY_RELOAD_TIME = "RELOAD_TIME";
    private static final String KEY_LAST_LOADED_TIME = "LAST_LOADED_TIME";
    private static final String KEY_STATUS = "STATUS";

    private static final String PAR_WIDGET_SMALL = "small";
    private static final String PAR_WIDGET_LARGE = "large";
    private static final String PAR_WIDGET_FULLSCREEN = "fullscreen";
    private static final String PAR_WIDGET_LIST_BANNER = "list_banner";

    Context context;
    AlvirixPreferenceManager preferenceManager;
    NonIncentSettings settings;

    private AlvirixAdsHelper.HttpClientLinkContainer checkEnableHttpClient;
    private LoadParam loadParams;

    /**
     * Fills the shared container with the widget id once, before any isEnable call refills it with
     * a size as well.
     */
    public NonIncentManager(Context context) {
        this.context = context;
        this.loadParams = new LoadParam(context);

        preferenceManager = new AlvirixPreferenceManager(context, "vn.alvirix", "nonincent", 1);
        settings = new NonIncentSettings();

        checkEnableHttpClient = new AlvirixAdsHelper.HttpClientLinkContainer(CHECK_NON_INCENT_LINK);
        AdsRequest adsRequest = new AdsRequest();
        adsRequest.widgetId = this.loadParams.getAdWidgetId();
        AlvirixAdsHelper.getLink(context, checkEnableHttpClient, adsRequest, CHECK_NON_INCENT_LINK);
    }

    public boolean isEnable(AlvirixAdView.WidgetSize size) {
        // With no connection the method reports enabled at once, and it neither reads nor updates
        // the cached config.
        if (!NetworkUtil.haveInternet(context)) {
            return true;
        }

        NonIncentSettings.BannerConfig config = settings.getConfig(size);
        // A size with no config in settings is reported as disabled and never triggers a network
        // check.
        if (config == null) return false;

        // Reload interval is in minutes; reuse the cached state until it expires
        if (config.getReloadInterval() * 60000 + config.getLastLoad()
                > System.currentTimeMillis()) {
            // Example: an interval of 5 and a last load at 1,000,000 ms keep this cached answer
            // until the clock passes 1,300,000 ms.
            return config.isEnable();
        }

        // A fresh request carries the size, so the check is made for this size and not the one
        // left from the constructor.
        AdsRequest request = new AdsRequest();
        request.widgetId = this.loadParams.getAdWidgetId();
        request.widgetSize = size;
        AlvirixAdsHelper.getLink(context, checkEnableHttpClient, request, CHECK_NON_INCENT_LINK);

        String result = null;
        try {
            // The call blocks the calling thread until the server answers. Any exception is
            // printed and leaves result null, which is then handled as a disabled answer.
            result = checkEnableHttpClient.request();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == null || "".equals(result)) {
            config.setEnable(false);
        } else {
            // Response format: "<enabled flag>|<reload interval>"
            String[] sArr = result.split("\\|");
            // Example: "1|15" enables the size with a 15-minute reload, and "0|abc" disables it
            // and keeps the old interval. A body with no '|' changes neither value but still gets
            // the new timestamp below.
            if (sArr.length > 1) {
                config.setEnable("1".equals(sArr[0]));
                try {
                    config.setReloadInterval(Integer.parseInt(sArr[1]));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        // The timestamp is set even after a failed or empty check, so that answer is reused until
        // the existing interval ends.
        config.setLastLoad(System.currentTimeMillis());
        return config.isEnable();
    }

    /**
     * Maps the widget size to a banner size, then works like the other overload. A null bitmap or
     * product is left unset, so callers must check both fields of the returned holder.
     */
    public NonIncentBanner getBanner(AlvirixAdView.WidgetSize size) {
        Product.Banner.BannerSize bannerSize = ListBannerManager.widgetSizeToBannerSize(size);
        Product product = ListBannerManager.getInstance(context).getAdsBanner(bannerSize);
        NonIncentBanner bannerRet = new NonIncentBanner();
        bannerRet.setProduct(product);
        if (product != null) {
            for (Product.Banner banner : product.getBannerList()) {
                if (banner.getBannerSize() == bannerSize) {
                    Bitmap bmp = ListBannerManager.getInstance(context).getImageHandler().getBanner(banner.getUrl());
                    if (bmp != null) {
                        bannerRet.setBitmap(bmp);
                    }
                }
            }
            return bannerRet;
        }
        return bannerRet;
    }

    /**
     * Only banners whose size matches are used. If several match and have images, the last one
     * found supplies the bitmap.
     */
    public NonIncentBanner getBanner(Product.Banner.BannerSize bannerSize) {
        Product product = ListBannerManager.getInstance(context).getAdsBanner(bannerSize);
        NonIncentBanner bannerRet = new NonIncentBanner();
        bannerRet.setProduct(product);
        if (product != null) {
            for (Product.Banner banner : product.getBannerList()) {
                if (banner.getBannerSize() == bannerSize) {
                    Bitmap bmp = ListBannerManager.getInstance(context).getImageHandler().getBanner(banner.getUrl());
                    if (bmp != null) {
                        bannerRet.setBitmap(bmp);
                    }
                }
            }
            return bannerRet;
        }
        return bannerRet;
    }

    /**
     * Pairs a product with its banner image. Either field may be null when ListBannerManager has
     * no product or no cached image.
     */
    public static class NonIncentBanner {
        private Bitmap bitmap;
        private Product product;

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Product getProduct() {
            return product;
        }

        public void setProduct(Product product) {
            this.product = product;
        }
    }
}
