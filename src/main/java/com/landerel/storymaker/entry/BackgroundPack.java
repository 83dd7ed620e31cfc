/*
 * Models a downloadable pack of backgrounds: server metadata such as addresses, description and
 * timestamps, the download state and progress, the BackgroundEntry list and an optional
 * BackgroundExtra. The pack's newPack and firstShowTime fields, together with the same flags on
 * its entries, decide through isPackUpdateAndNoShow and hasNewDecorationAndNoShow whether the pack
 * still has unseen new content. Packs are identified by packUniqueName ignoring case, and equals
 * and hashCode keep that rule in step. The copy constructor deep-copies the entries and extra,
 * while the Parcel constructor and writeToParcel must handle fields in the same order.
 */
package com.landerel.storymaker.entry;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.resource.BackgroundManager;
import com.landerel.storymaker.resource.ImageLoader;
import com.landerel.storymaker.util.ParseUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackgroundPack implements Parcelable {
    /**
     * Zero means never shown; isPackUpdateAndNoShow treats a new pack as unseen only while this is
     * 0.
     */
    private long firstShowTime;//首次展示的时间
    private boolean newPack;//是否是新的背景包
    private Long id;
    private String packUniqueName;//背景包的名称，目录名称
    private String packLabel;//背景包的显示名称
    private String packUrl;//背景包的下载地址
    private String packCoverUrl;//背景包封面下载的地址
    private String packDesc;//背景包的描述
    private String packBannerUrl;//背景包横幅图的地址
    private boolean packPremium;//标志是否背景包都是限制的背景
    private String packCreateTime;//背景包创建的时间
    private String packUpdateTime;//背景包更新的时间
    private String packInvalidate;
    private boolean packDownloaded;//背景包是否已经下载

    /**
     * Mixes label and decoration items; it can be null unless the pack came from the copy
     * constructor.
     */
    private List<BackgroundEntry> backgroundList;

    private boolean downloading;//用来标志是否正在下载
    private int progress;//下载的进度

    /**
     * Optional; it stays null when absent, and a Parcel round trip keeps null as null.
     */
    private BackgroundExtra backgroundExtra;

    /**
     * True when a new pack was never shown, or when a downloaded pack's first new decoration was
     * never shown. The second clause checks isPackDownloaded first, so backgroundList must be non-null
     * only for a downloaded pack.
     */
    public boolean isPackUpdateAndNoShow() {
         return (isNewPack() && getFirstShowTime() == 0)
                || (isPackDownloaded() && hasNewDecorationAndNoShow());
     }

    /**
     * Reads the same field as isNewPack; the pairs getPackDownloaded/isPackDownloaded,
     * getPackPremium/isPackPremium and getDownloading/isDownloading likewise read one field each.
     */
    public boolean getNewPack() {
        return this.newPack;
    }

    public void setNewPack(boolean newPack) {
        this.newPack = newPack;
    }

    public long getFirstShowTime() {
        return this.firstShowTime;
    }

    public void setFirstShowTime(long firstShowTime) {
        this.firstShowTime = firstShowTime;
    }

    /**
     * Builds a new list with only TYPE_DECORATION items in their original order, and a null
     * backgroundList gives an empty list. The entries are shared, so changing one also changes the
     * pack's entry.
     */
    public List<BackgroundEntry> getNoLabelDecorationList() {
        List<BackgroundEntry> list = new ArrayList<>();
        if (getBackgroundList() != null) {
            for (BackgroundEntry entry : getBackgroundList()) {
                if (entry.getType() == BackgroundEntry.TYPE_DECORATION) {
                    list.add(entry);
                }
            }
        }
        return list;
    }

    // Only the first new decoration entry decides the result
    public boolean hasNewDecorationAndNoShow() {
        // Example: for the list [label, new decoration first shown at 500, new decoration never
        // shown] the result is false, because the first new decoration already has a show time;
        // decorations that are not new are skipped.
        for (BackgroundEntry entry : getBackgroundList()) {
            if (entry.getType() == BackgroundEntry.TYPE_DECORATION && entry.isNewBackground()) {
                return entry.getFirstShowTime() == 0;
            }
        }
        return false;
    }

     public Long getId() {
          return this.id;
     }

     public void setId(Long id) {
          this.id = id;
     }

     public String getPackUniqueName() {
          return this.packUniqueName;
     }

     public void setPackUniqueName(String packUniqueName) {
          this.packUniqueName = packUniqueName;
     }

     public String getPackLabel() {
        return this.packLabel;
    }

    public void setPackLabel(String packLabel) {
        this.packLabel = packLabel;
    }

    public String getPackUrl() {
        return this.packUrl;
    }

    public void setPackUrl(String packUrl) {
        this.packUrl = packUrl;
    }

    public String getPackCoverUrl() {
        return this.packCoverUrl;
    }

    public void setPackCoverUrl(String packCoverUrl) {
        this.packCoverUrl = packCoverUrl;
    }

    public String getPackDesc() {
        return this.packDesc;
    }

    public void setPackDesc(String packDesc) {
        this.packDesc = packDesc;
    }

    public String getPackBannerUrl() {
        return this.packBannerUrl;
    }

    public void setPackBannerUrl(String packBannerUrl) {
        this.packBannerUrl = packBannerUrl;
    }

    public boolean getPackPremium() {
        return this.packPremium;
    }

    public String getPackCreateTime() {
        return this.packCreateTime;
    }

    public void setPackCreateTime(String packCreateTime) {
        this.packCreateTime = packCreateTime;
    }

    public String getPackUpdateTime() {
        return this.packUpdateTime;
    }

    public void setPackUpdateTime(String packUpdateTime) {
        this.packUpdateTime = packUpdateTime;
    }

    public String getPackInvalidate() {
        return this.packInvalidate;
    }

    public void setPackInvalidate(String packInvalidate) {
        this.packInvalidate = packInvalidate;
    }

    public boolean getPackDownloaded() {
        return this.packDownloaded;
    }

    public boolean isPackDownloaded() {
        return packDownloaded;
    }

    public void setPackDownloaded(boolean packDownloaded) {
        this.packDownloaded = packDownloaded;
    }

    public void setPackPremium(boolean packPremium) {
        this.packPremium = packPremium;
    }


    public boolean isPackPremium() {
        return packPremium;
    }

    public List<BackgroundEntry> getBackgroundList() {
        return backgroundList;
    }

    public void setBackgroundList(List<BackgroundEntry> backgroundList) {
        this.backgroundList = backgroundList;
    }

    public boolean isNewPack() {
        return newPack;
    }

    public BackgroundExtra getBackgroundExtra() {
        return backgroundExtra;
    }

    public void setBackgroundExtra(BackgroundExtra backgroundExtra) {
        this.backgroundExtra = backgroundExtra;
    }

   /**
    * The cover path is packUniqueName plus _cover.webp in BackgroundManager's cover directory, so
    * pack city gives city_cover.webp and a null name gives null_cover.webp.
    */
   public File getCoverFile(){
        return new File(BackgroundManager.getCoverDir(), packUniqueName + "_cover.webp");
     }

    /**
     * Prints each entry through BackgroundEntry.toString but leaves out backgroundExtra.
     */
    @Override
    public String toString() {
        return "BackgroundPack{" +
                "id=" + id +
                ", packUniqueName='" + packUniqueName + '\'' +
                ", packLabel='" + packLabel + '\'' +
                ", packUrl='" + packUrl + '\'' +
                ", packCoverUrl='" + packCoverUrl + '\'' +
                ", packDesc='" + packDesc + '\'' +
                ", packBannerUrl='" + packBannerUrl + '\'' +
                ", packPremium=" + packPremium +
                ", packCreateTime='" + packCreateTime + '\'' +
                ", packUpdateTime='" + packUpdateTime + '\'' +
                ", packInvalidate='" + packInvalidate + '\'' +
                ", packDownloaded=" + packDownloaded +
                ", backgroundList=" + backgroundList +
                ", newPack=" + newPack +
                ", firstShowTime=" + firstShowTime +
                ", downloading=" + downloading +
                ", progress=" + progress +
                '}';
    }

    /**
     * Stores backgroundList and backgroundExtra as the given references, with no copying, unlike
     * the copy constructor.
     */
    public BackgroundPack(Long id, String packUniqueName, String packLabel, String packUrl, String packCoverUrl, String packDesc, String packBannerUrl, boolean packPremium, String packCreateTime, String packUpdateTime, String packInvalidate, boolean packDownloaded, List<BackgroundEntry> backgroundList, boolean newPack, long firstShowTime, boolean downloading, int progress, BackgroundExtra backgroundExtra) {
        this.id = id;
        this.packUniqueName = packUniqueName;
        this.packLabel = packLabel;
        this.packUrl = packUrl;
        this.packCoverUrl = packCoverUrl;
        this.packDesc = packDesc;
        this.packBannerUrl = packBannerUrl;
        this.packPremium = packPremium;
        this.packCreateTime = packCreateTime;
        this.packUpdateTime = packUpdateTime;
        this.packInvalidate = packInvalidate;
        this.packDownloaded = packDownloaded;
        this.backgroundList = backgroundList;
        this.newPack = newPack;
        this.firstShowTime = firstShowTime;
        this.downloading = downloading;
        this.progress = progress;
        this.backgroundExtra = backgroundExtra;
    }

    public BackgroundPack() {
    }

    /**
     * Sets only packUniqueName, which is all equals and hashCode read, so this pack matches any
     * full pack with the same name ignoring case, for example in contains or indexOf.
     */
    public BackgroundPack(String packTag) {
        this.packUniqueName = packTag;
    }

    public boolean getDownloading() {
        return this.downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public int getProgress() {
        return this.progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void showCoverInView(ImageView iv) {

        // The cover key is the pack name with a background_cover_ prefix, passed to ImageLoader
        // with the cover file and cover address, the same key, file and address pattern as
        // BackgroundEntry.showInImageView.
        String id = "background_cover_" + packUniqueName;

        ImageLoader.getInstance().displayImage(StoryApp.getInstance(), id,
                getCoverFile(), getPackCoverUrl(), iv, null);
    }

    /**
     * Compares packUniqueName ignoring case, so City equals city; id, download state and other
     * fields are ignored, and a null name matches only the same instance.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj == this) {
            return true;
        }
        if(!(obj instanceof BackgroundPack)) {
            return false;
        }
        BackgroundPack other = (BackgroundPack) obj;
        if(packUniqueName != null
                && packUniqueName.equalsIgnoreCase(other.packUniqueName)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (packUniqueName == null) {
            return super.hashCode();
        }
        // Equal packs must hash alike, so this hash has to ignore case the same way
        // equalsIgnoreCase does; otherwise City and city would fall into different hash buckets.
        return ParseUtils.hashIgnoreCase(packUniqueName);
    }

    protected BackgroundPack(Parcel in) {
        // readValue pairs with writeValue so that a null id survives the round trip, which a plain
        // long could not express.
        id = (Long) in.readValue(Long.class.getClassLoader());
        packUniqueName = in.readString();
        packLabel = in.readString();
        packUrl = in.readString();
        packCoverUrl = in.readString();
        packDesc = in.readString();
        packBannerUrl = in.readString();
        packPremium = in.readByte() != 0;
        packCreateTime = in.readString();
        packUpdateTime = in.readString();
        packInvalidate = in.readString();
        packDownloaded = in.readByte() != 0;
        // Rebuilds entries with BackgroundEntry.CREATOR; a list written as null comes back as null
        // here, unlike in the copy constructor.
        backgroundList = in.createTypedArrayList(BackgroundEntry.CREATOR);
        newPack = in.readByte() != 0;
        firstShowTime = in.readLong();
        downloading = in.readByte() != 0;
        progress = in.readInt();
        this.backgroundExtra = in.readParcelable(BackgroundExtra.class.getClassLoader());
    }

    /**
     * Deep copy: each entry and the extra are copied, so flags changed on the copy, such as
     * newBackground or firstShowTime, do not reach the source pack.
     */
    public BackgroundPack(BackgroundPack other) {

        this.id = other.id;
        this.packUniqueName = other.packUniqueName;
        this.packLabel = other.packLabel;
        this.packUrl = other.packUrl;
        this.packCoverUrl = other.packCoverUrl;
        this.packDesc = other.packDesc;
        this.packBannerUrl = other.packBannerUrl;
        this.packPremium = other.packPremium;
        this.packCreateTime = other.packCreateTime;
        this.packUpdateTime = other.packUpdateTime;
        this.packInvalidate = other.packInvalidate;
        this.packDownloaded=other.packDownloaded;
        // A null extra on the source stays null in the copy.
        if (other.backgroundExtra != null) {
            this.backgroundExtra = new BackgroundExtra(other.backgroundExtra);
        }
        if(other.backgroundList!=null){
            List<BackgroundEntry> newList = new ArrayList<>();
            for (BackgroundEntry origin:other.backgroundList){
                BackgroundEntry entry = new BackgroundEntry(origin);
                newList.add(entry);
            }
            this.backgroundList = newList;
        }else{
            // A null source list becomes an empty list, so hasNewDecorationAndNoShow can iterate
            // any copy without meeting a null list.
            this.backgroundList = new ArrayList<>();
        }

        this.newPack = other.newPack;
        this.firstShowTime = other.firstShowTime;
        this.downloading = other.downloading;
        this.progress = other.progress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor field for field; downloading and progress
     * are included, so a parcelled copy keeps an in-progress download state.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(packUniqueName);
        dest.writeString(packLabel);
        dest.writeString(packUrl);
        dest.writeString(packCoverUrl);
        dest.writeString(packDesc);
        dest.writeString(packBannerUrl);
        dest.writeByte((byte) (packPremium ? 1 : 0));
        dest.writeString(packCreateTime);
        dest.writeString(packUpdateTime);
        dest.writeString(packInvalidate);
        dest.writeByte((byte) (packDownloaded ? 1 : 0));
        dest.writeTypedList(backgroundList);
        dest.writeByte((byte) (newPack ? 1 : 0));
        dest.writeLong(firstShowTime);
        dest.writeByte((byte) (downloading ? 1 : 0));
        dest.writeInt(progress);
        dest.writeParcelable(backgroundExtra, flags);
    }

    /**
     * The Parcelable framework uses this static field to rebuild packs from a Parcel.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<BackgroundPack> CREATOR = new Parcelable.Creator<BackgroundPack>() {
        @Override
        public BackgroundPack createFromParcel(Parcel in) {
            return new BackgroundPack(in);
        }

        @Override
        public BackgroundPack[] newArray(int size) {
            return new BackgroundPack[size];
        }
    };
}
