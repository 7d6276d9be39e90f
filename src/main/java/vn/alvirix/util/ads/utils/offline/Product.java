/*
 * An Offer that also carries ad banners and content text, and takes part in weighted random
 * selection with its money value as its weight. Each Banner pairs an image URL with one of five
 * fixed sizes. Sizes read from the feed snap to an exact match or fall back to 320x50.
 */
package vn.alvirix.util.ads.utils.offline;

import android.os.Parcel;

import java.util.ArrayList;

import vn.alvirix.util.Utils;
import vn.alvirix.util.offers.Offer;

public class Product extends Offer implements Utils.WeightedItem {

    public static final class Banner {

        public enum BannerSize {

            /**
             * Each constant holds width then height, and setBannerSize(int, int) matches on both.
             */
            B320x50(320, 50), B300x250(300, 250), B720x1280(720, 1280), B770x250(770, 250), B920x460(
                    920, 460);

            int w, h;

            BannerSize(int w, int h) {
                this.w = w;
                this.h = h;
            }

            public int getH() {
                return h;
            }

            public int getW() {
                return w;
            }
        }

        private String url;
        private BannerSize bannerSize;

        public Banner() {
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public BannerSize getBannerSize() {
            return bannerSize;
        }

        public void setBannerSize(BannerSize bannerSize) {
            this.bannerSize = bannerSize;
        }

        /**
         * Both dimensions must match exactly: 300 and 250 give B300x250, while 300 and 260 fall
         * back to B320x50.
         */
        public void setBannerSize(int width, int height) {

            for (BannerSize size : Banner.BannerSize.values()) {
                if (size.getW() == width && size.getH() == height) {
                    this.bannerSize = size;
                    return;
                }
            }

            bannerSize = BannerSize.B320x50;
        }
    }

    private String content;
    /**
     * Empty until the first addBanner, so a product without banners returns an empty list from
     * getBannerList.
     */
    private ArrayList<Banner> bannerList = new ArrayList<Banner>();
    public int bannerId = 0;

    public Product() {
        super();
        bannerId = 0;
    }

    public ArrayList<Banner> getBannerList() {
        return bannerList;
    }

    public void setBannerList(ArrayList<Banner> bannerList) {
        this.bannerList = bannerList;
    }

    /**
     * Replaces a null list, such as one set through setBannerList, with a new one before adding.
     */
    public void addBanner(Banner banner) {
        if (this.bannerList == null) {
            this.bannerList = new ArrayList<Product.Banner>();
        }
        this.bannerList.add(banner);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        String result = super.toString();
        result += ", Banner:\n";
        // Lists each banner's size and URL on its own tab-indented line.
        for (Banner b : bannerList) {
            result += "\t" + b.getBannerSize() + "==>" + b.getUrl() + "\n";
        }
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only what Offer writes goes into the parcel; content and banners are not written.
        super.writeToParcel(dest, flags);
    }

    @Override
    public float getWeight() {
        // getAdsBanner passes products to Utils.getWeightedRandomItem, which receives this money
        // value as the weight.
        return getMoney();
    }
}
