/*
 * Describes one background pack as delivered in JSON; Gson fills the fields from the snake_case
 * keys named in the SerializedName annotations. A pack carries display text and image addresses,
 * language and country lists, premium and downloaded flags, timestamps kept as strings, the file
 * names of its backgrounds, which of those are premium, and a BackgroundExtra. The Parcelable
 * methods pass it between Android components. convertToBackgroundPack turns it into a
 * BackgroundPack holding one BackgroundEntry per background name.
 */
package com.landerel.storymaker.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.landerel.storymaker.resource.BackgroundManager;

import java.util.ArrayList;
import java.util.List;

public class RemoteBackgroundPack implements Parcelable {
    /**
     * Used in convertToBackgroundPack to build each background's name and copied onto every entry,
     * which ties each background to its pack.
     */
    @SerializedName("pack_unique_name")
    private String packUniqueName;
    // 标签
    @SerializedName("pack_label")
    private String packLabel;
    // 远端地址
    @SerializedName("pack_url")
    private String packUrl;
    @SerializedName("pack_cover_url")
    private String packCoverUrl;
    // 描述
    @SerializedName("pack_desc")
    private String packDesc;
    @SerializedName("pack_banner_url")
    private String packBannerUrl;

    @SerializedName("pack_filter_lan")
    private List<String> packFilterLan;

    @SerializedName("pack_select_lan")
    private List<String> packSelectedLan;

    @SerializedName("pack_filter_country")
    private List<String> packFilterCountry;

    @SerializedName("pack_select_country")
    private List<String> packSelectedCountry;


    /**
     * Applies to the pack as a whole; whether a single background is premium comes from
     * packBackgroundsPremium.
     */
    @SerializedName("pack_premium")
    private boolean packPremium;
    // 创建时间
    @SerializedName("pack_create_time")
    private String packCreateTime;
    // 更新时间
    @SerializedName("pack_update_time")
    private String packUpdateTime;
    @SerializedName("pack_invalidate")
    private String packInvalidate;

    @SerializedName("pack_downloaded")
    private boolean packDownloaded;

    /**
     * File names within the pack. convertToBackgroundPack turns each one into a BackgroundEntry
     * and keeps their order.
     */
    @SerializedName("pack_backgrounds")
    private List<String> packBackgrounds;

    /**
     * Meant to name the premium backgrounds of packBackgrounds. They are matched by exact string
     * equality, so a name that differs in case or path is not counted as premium.
     */
    @SerializedName("pack_backgrounds_premium")
    private List<String> packBackgroundsPremium;

    @SerializedName("pack_backgrounds_extra")
    private BackgroundExtra packBackgroundExtra;

    /**
     * Gives Gson a no-argument constructor to call before it sets the annotated fields.
     */
    public RemoteBackgroundPack() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. If one side changes and the
     * other does not, every later field is read from the wrong place.
     */
    protected RemoteBackgroundPack(Parcel in) {
        packUniqueName = in.readString();
        packLabel = in.readString();
        packUrl = in.readString();
        packCoverUrl = in.readString();
        packDesc = in.readString();
        packBannerUrl = in.readString();
        packFilterCountry = in.createStringArrayList();
        packSelectedCountry = in.createStringArrayList();
        // Each boolean travels as one byte, written in writeToParcel as 1 for true and 0 for
        // false.
        packPremium = in.readByte() != 0;
        packCreateTime = in.readString();
        packUpdateTime = in.readString();
        packInvalidate = in.readString();
        packDownloaded = in.readByte() != 0;
        packBackgrounds = in.createStringArrayList();
        packBackgroundsPremium = in.createStringArrayList();
        // The class loader of BackgroundExtra lets the Parcel rebuild that nested Parcelable.
        packBackgroundExtra = in.readParcelable(BackgroundExtra.class.getClassLoader());
    }

    public static final Creator<RemoteBackgroundPack> CREATOR = new Creator<RemoteBackgroundPack>() {
        @Override
        public RemoteBackgroundPack createFromParcel(Parcel in) {
            return new RemoteBackgroundPack(in);
        }

        @Override
        public RemoteBackgroundPack[] newArray(int size) {
            return new RemoteBackgroundPack[size];
        }
    };

    public String getPackUniqueName() {
        return packUniqueName;
    }

    public void setPackUniqueName(String packUniqueName) {
        this.packUniqueName = packUniqueName;
    }

    public String getPackLabel() {
        return packLabel;
    }

    public void setPackLabel(String packLabel) {
        this.packLabel = packLabel;
    }

    public String getPackUrl() {
        return packUrl;
    }

    public void setPackUrl(String packUrl) {
        this.packUrl = packUrl;
    }

    public String getPackCoverUrl() {
        return packCoverUrl;
    }

    public void setPackCoverUrl(String packCoverUrl) {
        this.packCoverUrl = packCoverUrl;
    }

    public String getPackDesc() {
        return packDesc;
    }

    public void setPackDesc(String packDesc) {
        this.packDesc = packDesc;
    }

    public String getPackBannerUrl() {
        return packBannerUrl;
    }

    public void setPackBannerUrl(String packBannerUrl) {
        this.packBannerUrl = packBannerUrl;
    }

    public List<String> getPackFilterLan() {
        return packFilterLan;
    }

    public void setPackFilterLan(List<String> packFilterLan) {
        this.packFilterLan = packFilterLan;
    }

    public List<String> getPackSelectedLan() {
        return packSelectedLan;
    }

    public void setPackSelectedLan(List<String> packSelectedLan) {
        this.packSelectedLan = packSelectedLan;
    }

    public List<String> getPackFilterCountry() {
        return packFilterCountry;
    }

    public void setPackFilterCountry(List<String> packFilterCountry) {
        this.packFilterCountry = packFilterCountry;
    }

    public List<String> getPackSelectedCountry() {
        return packSelectedCountry;
    }

    public void setPackSelectedCountry(List<String> packSelectedCountry) {
        this.packSelectedCountry = packSelectedCountry;
    }

    public boolean isPackPremium() {
        return packPremium;
    }

    public void setPackPremium(boolean packPremium) {
        this.packPremium = packPremium;
    }

    public String getPackCreateTime() {
        return packCreateTime;
    }

    public void setPackCreateTime(String packCreateTime) {
        this.packCreateTime = packCreateTime;
    }

    public String getPackUpdateTime() {
        return packUpdateTime;
    }

    public void setPackUpdateTime(String packUpdateTime) {
        this.packUpdateTime = packUpdateTime;
    }

    public String getPackInvalidate() {
        return packInvalidate;
    }

    public void setPackInvalidate(String packInvalidate) {
        this.packInvalidate = packInvalidate;
    }

    public boolean isPackDownloaded() {
        return packDownloaded;
    }

    public void setPackDownloaded(boolean packDownloaded) {
        this.packDownloaded = packDownloaded;
    }

    public List<String> getPackBackgrounds() {
        return packBackgrounds;
    }

    public void setPackBackgrounds(List<String> packBackgrounds) {
        this.packBackgrounds = packBackgrounds;
    }

    public List<String> getPackBackgroundsPremium() {
        return packBackgroundsPremium;
    }

    public void setPackBackgroundsPremium(List<String> packBackgroundsPremium) {
        this.packBackgroundsPremium = packBackgroundsPremium;
    }

    public BackgroundExtra getPackBackgroundExtra() {
        return packBackgroundExtra;
    }

    public void setPackBackgroundExtra(BackgroundExtra packBackgroundExtra) {
        this.packBackgroundExtra = packBackgroundExtra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes here is the contract that the Parcel constructor reads back.
        dest.writeString(packUniqueName);
        dest.writeString(packLabel);
        dest.writeString(packUrl);
        dest.writeString(packCoverUrl);
        dest.writeString(packDesc);
        dest.writeString(packBannerUrl);
        dest.writeStringList(packFilterCountry);
        dest.writeStringList(packSelectedCountry);
        dest.writeByte((byte) (packPremium ? 1 : 0));
        dest.writeString(packCreateTime);
        dest.writeString(packUpdateTime);
        dest.writeString(packInvalidate);
        dest.writeByte((byte) (packDownloaded ? 1 : 0));
        dest.writeStringList(packBackgrounds);
        dest.writeStringList(packBackgroundsPremium);
        // The incoming flags are passed on so the nested extra is written under the same flags as
        // this pack.
        dest.writeParcelable(packBackgroundExtra, flags);
    }

    /**
     * Copies the pack-level fields, then turns the name lists into BackgroundEntry objects. The
     * language and country lists are not passed to the result.
     */
    public BackgroundPack convertToBackgroundPack() {
        BackgroundPack backgroundPack = new BackgroundPack();
        backgroundPack.setPackUniqueName(this.packUniqueName);
        backgroundPack.setPackLabel(this.packLabel);
        backgroundPack.setPackUrl(this.packUrl);
        backgroundPack.setPackCoverUrl(packCoverUrl);
        backgroundPack.setPackDesc(packDesc);
        backgroundPack.setPackBannerUrl(packBannerUrl);
        backgroundPack.setPackPremium(packPremium);
        backgroundPack.setPackCreateTime(packCreateTime);
        backgroundPack.setPackUpdateTime(this.packUpdateTime);
        backgroundPack.setPackInvalidate(this.packInvalidate);
        backgroundPack.setPackDownloaded(this.packDownloaded);
        backgroundPack.setBackgroundExtra(this.packBackgroundExtra);

        // packBackgrounds and packBackgroundsPremium must both be non-null here, because the loop
        // and the contains check call them directly. An empty packBackgrounds produces an empty
        // entry list.
        List<BackgroundEntry> backgroundEntries = new ArrayList<>();
        for (String item : getPackBackgrounds()) {
            BackgroundEntry background = new BackgroundEntry();
            // Premium status is decided by membership. With backgrounds [a.png, b.png] and premium
            // [b.png], a.png gets false and b.png gets true. Each contains call scans the premium
            // list, so the loop runs backgrounds × premium comparisons.
            background.setBackgroundPremium(getPackBackgroundsPremium().contains(item));
            // The entry's name comes from BackgroundManager.buildBackgroundName, applied to the
            // pack name and the item, not from the bare file name.
            background.setBackgroundName(BackgroundManager.buildBackgroundName(packUniqueName, item));
            background.setPackUniqueName(packUniqueName);
            backgroundEntries.add(background);
        }
        // The resulting list follows the order of packBackgrounds.
        backgroundPack.setBackgroundList(backgroundEntries);
        return backgroundPack;
    }


}
