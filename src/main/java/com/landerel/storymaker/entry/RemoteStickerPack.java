/*
 * Describes one sticker pack as it arrives in JSON, with Gson mapping the snake_case keys in the
 * SerializedName annotations onto the fields. It holds the pack's text and image addresses,
 * language and country lists, premium and downloaded flags, string timestamps, the sticker file
 * names, the premium subset of those names, and a StickerExtra. The class is Parcelable so it can
 * be handed between Android components. convertToStickerPack produces a StickerPack with one
 * StickerEntry for each sticker name.
 */
package com.landerel.storymaker.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.landerel.storymaker.resource.StickerManager;

import java.util.ArrayList;
import java.util.List;

public class RemoteStickerPack implements Parcelable {

    /**
     * Combined with each file name to build a sticker's name in convertToStickerPack, and also
     * stored on every StickerEntry.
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
     * A flag for the whole pack; each sticker's own premium status is taken from
     * packStickersPremium.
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
     * Sticker file names in pack order. Each becomes one StickerEntry, and that order is kept.
     */
    @SerializedName("pack_stickers")
    private List<String> packStickers;

    /**
     * Intended to hold the premium names from packStickers. Lookup uses exact string equality, so
     * only identical strings count as premium.
     */
    @SerializedName("pack_stickers_premium")
    private List<String> packStickersPremium;

    @SerializedName("pack_stickers_extra")
    private StickerExtra packStickerExtra;

    /**
     * No-argument constructor that Gson can use before it assigns the annotated fields.
     */
    public RemoteStickerPack() {
    }

    /**
     * Must read in the same sequence as writeToParcel. A mismatch shifts every following field, so
     * the two methods change together.
     */
    protected RemoteStickerPack(Parcel in) {
        packUniqueName = in.readString();
        packLabel = in.readString();
        packUrl = in.readString();
        packCoverUrl = in.readString();
        packDesc = in.readString();
        packBannerUrl = in.readString();
        packFilterCountry = in.createStringArrayList();
        packSelectedCountry = in.createStringArrayList();
        // Each boolean is read back from a single byte, where any non-zero value counts as true.
        packPremium = in.readByte() != 0;
        packCreateTime = in.readString();
        packUpdateTime = in.readString();
        packInvalidate = in.readString();
        packDownloaded = in.readByte() != 0;
        packStickers = in.createStringArrayList();
        packStickersPremium = in.createStringArrayList();
        // StickerExtra's class loader is needed to rebuild that nested Parcelable.
        packStickerExtra = in.readParcelable(StickerExtra.class.getClassLoader());
    }

    public static final Creator<RemoteStickerPack> CREATOR = new Creator<RemoteStickerPack>() {
        @Override
        public RemoteStickerPack createFromParcel(Parcel in) {
            return new RemoteStickerPack(in);
        }

        @Override
        public RemoteStickerPack[] newArray(int size) {
            return new RemoteStickerPack[size];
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

    public List<String> getPackStickers() {
        return packStickers;
    }

    public void setPackStickers(List<String> packStickers) {
        this.packStickers = packStickers;
    }

    public List<String> getPackStickersPremium() {
        return packStickersPremium;
    }

    public void setPackStickersPremium(List<String> packStickersPremium) {
        this.packStickersPremium = packStickersPremium;
    }

    public StickerExtra getPackStickerExtra() {
        return packStickerExtra;
    }

    public void setPackStickerExtra(StickerExtra packStickerExtra) {
        this.packStickerExtra = packStickerExtra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes defines the layout the Parcel constructor expects.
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
        dest.writeStringList(packStickers);
        dest.writeStringList(packStickersPremium);
        // Passes the caller's flags on to the nested extra.
        dest.writeParcelable(packStickerExtra, flags);
    }

    /**
     * Copies the pack-level fields, then turns the sticker names into StickerEntry objects. The
     * language and country lists are not given to the StickerPack.
     */
    public StickerPack convertToStickerPack() {
        StickerPack stickerPack = new StickerPack();
        stickerPack.setPackUniqueName(this.packUniqueName);
        stickerPack.setPackLabel(this.packLabel);
        stickerPack.setPackUrl(this.packUrl);
        stickerPack.setPackCoverUrl(packCoverUrl);
        stickerPack.setPackDesc(packDesc);
        stickerPack.setPackBannerUrl(packBannerUrl);
        stickerPack.setPackPremium(packPremium);
        stickerPack.setPackCreateTime(packCreateTime);
        stickerPack.setPackUpdateTime(this.packUpdateTime);
        stickerPack.setPackInvalidate(this.packInvalidate);
        stickerPack.setPackDownloaded(this.packDownloaded);
        stickerPack.setStickerExtra(this.packStickerExtra);

        // packStickers and packStickersPremium are both called directly, so each must be non-null
        // before this runs. An empty packStickers gives an empty sticker list.
        List<StickerEntry> stickerEntries = new ArrayList<>();
        for (String item : getPackStickers()) {
            StickerEntry stickerEntry = new StickerEntry();
            // For example, with stickers [x.png, y.png] and premium [x.png], x.png is marked
            // premium and y.png is not. contains scans the premium list once per sticker.
            stickerEntry.setStickerPremium(getPackStickersPremium().contains(item));
            // The sticker's name comes from StickerManager.buildDecorationName, applied to the
            // pack name and the item, not from the raw file name.
            stickerEntry.setStickerName(StickerManager.buildDecorationName(packUniqueName, item));
            stickerEntry.setPackUniqueName(packUniqueName);
            stickerEntries.add(stickerEntry);
        }
        // The list keeps the order of packStickers.
        stickerPack.setStickerList(stickerEntries);
        return stickerPack;
    }
}
