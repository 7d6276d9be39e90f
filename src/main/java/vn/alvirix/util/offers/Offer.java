/*
 * Plain data object for one offer, filled field by field through setters and able to be written to
 * a Parcel. The two enums map numeric codes to types, and out-of-range codes fall back to OTHER
 * and OTHER_TYPE rather than failing. The enums are written to the parcel by name(), and that text
 * is what setActionType(String) accepts.
 */
package vn.alvirix.util.offers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One campaign of the offer wall: what to install, where to get it and what it pays.
 */
public class Offer implements Parcelable {

	/** How the campaign's link is opened. The XML's type_link is 1-based. */
	public enum LinkType {
		DIRECT, GOOGLE_PLAY, QPLAY, OTHER_TYPE
	}

	/** What the user must do. The XML's type_action 1 is INSTALL. */
	public enum ActionType {
		OTHER, INSTALL
	}

	private String id;
	private String campaignName;
	private String name;
	private String iconLink;
	private String bannerLink;
	private String description;
	private int alvirixValue;
	private int money;
	private String currency;
	private String packageName;
	private int fileSize;
	private boolean hasTracker;
	private boolean progressing;
	/**
	 * These defaults hold until a setter runs, so an offer built without these fields reports
	 * OTHER and OTHER_TYPE.
	 */
	private ActionType actionType = ActionType.OTHER;
	private LinkType linkType = LinkType.OTHER_TYPE;

	public Offer() {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields go out in a fixed order, with strings and ints interleaved; a Parcel has to be
		// read back in exactly the same order and types.
		dest.writeString(id);
		dest.writeString(campaignName);
		dest.writeString(name);
		dest.writeString(iconLink);
		dest.writeString(bannerLink);
		dest.writeString(description);
		dest.writeInt(alvirixValue);
		dest.writeInt(money);
		dest.writeString(currency);
		dest.writeString(packageName);
		dest.writeInt(fileSize);
		// The flag travels as an int: true is 1 and false is 0.
		dest.writeInt(hasTracker ? 1 : 0);
		// name() gives the constant's identifier, such as "INSTALL", so renaming an enum constant
		// changes what is written.
		dest.writeString(actionType.name());
		dest.writeString(linkType.name());
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	/** The file the offer's APK is downloaded to. */
	public String getApkName() {
		// "com.example.game" gives "com.example.game.apk".
		return packageName + ".apk";
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCampaignName() {
		return campaignName;
	}

	public void setCampaignName(String campaignName) {
		this.campaignName = campaignName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconLink() {
		return iconLink;
	}

	public void setIconLink(String iconLink) {
		this.iconLink = iconLink;
	}

	public void setBannerLink(String bannerLink) {
		this.bannerLink = bannerLink;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getAlvirixValue() {
		return alvirixValue;
	}

	public void setAlvirixValue(int alvirixValue) {
		this.alvirixValue = alvirixValue;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public boolean isHasTracker() {
		return hasTracker;
	}

	public void setHasTracker(boolean hasTracker) {
		this.hasTracker = hasTracker;
	}

	public boolean isProgressing() {
		return progressing;
	}

	public void setProgressing(boolean progressing) {
		this.progressing = progressing;
	}

	public ActionType getActionType() {
		return actionType;
	}

	/** Takes the XML's number; an unknown one gives OTHER. */
	public void setActionType(int actionType) {
		// Uses the number as an ordinal: 0 gives OTHER, 1 gives INSTALL, and 7 or -1 give OTHER.
		this.actionType = actionType >= 0 && actionType < ActionType.values().length
				? ActionType.values()[actionType] : ActionType.OTHER;
	}

	/** Takes the name that the pending-request files write back. */
	public void setActionType(String actionType) {
		// Needs an exact constant name such as "INSTALL"; Enum.valueOf throws
		// IllegalArgumentException for any other text and NullPointerException for null.
		this.actionType = ActionType.valueOf(actionType);
	}

	public LinkType getLinkType() {
		return linkType;
	}

	/** Takes the 0-based index; an unknown one gives OTHER_TYPE. */
	public void setLinkType(int linkType) {
		// Indexes the declaration order: 0 is DIRECT, 1 is GOOGLE_PLAY, 2 is QPLAY and 3 is
		// OTHER_TYPE. A value of 4 or a negative value also gives OTHER_TYPE, so reordering the
		// constants changes every mapping.
		this.linkType = linkType >= 0 && linkType < LinkType.values().length
				? LinkType.values()[linkType] : LinkType.OTHER_TYPE;
	}
}
