/*
 * Carries ad request parameters and is Parcelable so it can travel as an Intent extra to
 * AlvirixService. Fields are written and read in one fixed order. Three enums are stored by
 * ordinal, animType by name, and the boolean as a string.
 */
package vn.alvirix.util.ads.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import vn.alvirix.util.ads.AlvirixAdView;

public class AdsRequest implements Parcelable {
    public AlvirixAdView.Category category;
    public AlvirixAdView.WidgetSize widgetSize;
    public AdsPushingInfo.Type notiType;

    public String widgetId;
    public AlvirixAdView.AnimationType animType;
    public String paymentContentLevel1;
    public String paymentContentLevel2;
    public String itemProductId;
    public String channelId;
    public String partnerName;
    public boolean checkNonIncent;

    public AdsRequest() {
    }

    public AdsRequest(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // category, widgetSize and notiType must be set before parceling, because ordinal() is
        // called on each of them.
        dest.writeInt(category.ordinal());
        dest.writeInt(widgetSize.ordinal());
        dest.writeInt(notiType.ordinal());
        dest.writeString(widgetId);
        // Storing the name lets a null animType round-trip as null.
        dest.writeString(animType == null ? null : animType.name());
        dest.writeString(paymentContentLevel1);
        dest.writeString(paymentContentLevel2);
        dest.writeString(itemProductId);
        dest.writeString(channelId);
        dest.writeString(partnerName);
        // Writes "true" or "false", which Boolean.parseBoolean turns back into the same value on
        // read.
        dest.writeString(String.valueOf(checkNonIncent));
    }

    /**
     * The read order must match writeToParcel exactly. Ordinals index values(), so reordering
     * constants in any of those enums changes what is decoded.
     */
    private void readFromParcel(Parcel in) {
        category = AlvirixAdView.Category.values()[in.readInt()];
        widgetSize = AlvirixAdView.WidgetSize.values()[in.readInt()];
        notiType = AdsPushingInfo.Type.values()[in.readInt()];
        widgetId = in.readString();
        String anim = in.readString();
        animType = anim == null ? null : AlvirixAdView.AnimationType.valueOf(anim);
        paymentContentLevel1 = in.readString();
        paymentContentLevel2 = in.readString();
        itemProductId = in.readString();
        channelId = in.readString();
        partnerName = in.readString();
        checkNonIncent = Boolean.parseBoolean(in.readString());
    }

    /**
     * Parcelable requires this creator, and it is what Intent.getParcelableExtra uses to rebuild
     * the request inside the service.
     */
    public static final Parcelable.Creator<AdsRequest> CREATOR = new Parcelable.Creator<AdsRequest>() {
        @Override
        public AdsRequest createFromParcel(Parcel in) {
            return new AdsRequest(in);
        }

        @Override
        public AdsRequest[] newArray(int size) {
            return new AdsRequest[size];
        }
    };

}
