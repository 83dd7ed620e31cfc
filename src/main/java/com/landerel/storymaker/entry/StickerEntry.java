/*
 * Describes one item in a sticker list, either a pack label row or a decoration sticker, and works
 * out where its image can come from. The candidates are a local drawable or bundled asset, a file
 * in the sticker resource directory, or remote full-size and thumbnail URLs built from the sticker
 * and pack names. Identity rests on stickerName alone, so equals and hashCode treat two entries
 * with the same name as one regardless of type, pack or flags. Display and loading go through
 * ImageLoader with both the local file and the remote URL, and the entry is Parcelable so
 * components can pass it between them.
 */
package com.landerel.storymaker.entry;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;
import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.resource.ResourceConfigManager;
import com.landerel.storymaker.resource.AssetListCache;
import com.landerel.storymaker.resource.ImageLoader;
import com.landerel.storymaker.resource.StickerManager;

import java.io.File;

public class StickerEntry implements Parcelable {
    /**
     * 标签
     */
    public static final int TYPE_LABEL = 1;
    /**
     * 贴纸
     */
    public static final int TYPE_DECORATION = 2;

    /**
     * Every constructor overwrites this initializer: the no-arg one sets TYPE_DECORATION, the
     * label one sets TYPE_LABEL, and the copy and Parcel ones take the stored type.
     */
    private int type = TYPE_LABEL;
    private boolean stickerPremium;
    private String stickerName;// 贴纸名称
    private String packUniqueName;// 包名
    private String packLabel;// 贴纸包标签
    private long firstShowTime;// 第一次显示时间
    private boolean newSticker;// 新贴纸

    public StickerEntry() {
        type = TYPE_DECORATION;
    }

    /**
     * Label rows carry only the pack label; stickerName stays null, so such an entry equals only
     * itself.
     */
    public StickerEntry(String label) {
        packLabel = label;
        type = TYPE_LABEL;
    }

    public StickerEntry(StickerEntry entry) {
        type = entry.type;
        stickerPremium = entry.stickerPremium;
        stickerName = entry.stickerName;
        packLabel = entry.packLabel;
        firstShowTime = entry.firstShowTime;
        newSticker = entry.newSticker;
        packUniqueName = entry.packUniqueName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof StickerEntry))
            return false;

        // A null name never matches, even against another entry whose name is also null.
        return stickerName != null && stickerName.equals(((StickerEntry) obj).stickerName);
    }

    @Override
    public int hashCode() {
        // A null name hashes to 0, which keeps hashCode consistent with equals.
        return stickerName != null ? stickerName.hashCode() : 0;
    }

    public long getFirstShowTime() {
        return firstShowTime;
    }

    public String getPackLabel() {
        return packLabel;
    }

    public String getPackUniqueName() {
        return packUniqueName;
    }

    /**
     * The file name is stickerName plus ".webp" inside the directory StickerManager reports;
     * nothing here checks that the file exists.
     */
    public File getStickerFile() {
        File dir = StickerManager.getResourceDir();
        return new File(dir, stickerName + ".webp");
    }

    public String getStickerName() {
        return stickerName;
    }

    /**
     * The thumbnail path depends on both packUniqueName and stickerName, while the full-size URL
     * below needs only stickerName.
     */
    public String getStickerThumbUrl() {
        return "https://media-cdn.example/sticker/" + packUniqueName + "/thumb/" + stickerName + ".webp";
    }

    public String getStickerUrl() {
        return "https://media-cdn.example/sticker/resource/" + stickerName + ".webp";
    }

    public int getType() {
        return type;
    }

    public boolean isInLocal() {
        // getIdentifier returns 0 when no drawable of that name exists in the app package, which
        // makes the first check fail.
        int id = StoryApp.getInstance().getResources()
                .getIdentifier(stickerName, "drawable", StoryApp.getInstance().getPackageName());
        ResourceConfigManager.log(stickerName + " getLocalDrawableId " + id);
        if (id != 0)
            return true;

        // Falls back to the material asset folder, trying the .webp name before the .png one; the
        // sticker counts as not local only if all three lookups fail.
        if (AssetListCache.getInstance().containsAsset("material", stickerName + ".webp"))
            return true;

        if (AssetListCache.getInstance().containsAsset("material", stickerName + ".png"))
            return true;

        return false;
    }

    public boolean isNewSticker() {
        return newSticker;
    }

    public boolean isStickerPremium() {
        return stickerPremium;
    }

    public void loadBitmap(RequestListener<Bitmap> target) {
        // Passes both the local file and the remote URL, so ImageLoader receives both candidate
        // sources for the same sticker name.
        ImageLoader.getInstance().loadBitmapAsync(StoryApp.getInstance(), stickerName, getStickerFile(), getStickerUrl(), target);
    }

    public void setFirstShowTime(long firstShowTime) {
        this.firstShowTime = firstShowTime;
    }

    public void setNewSticker(boolean newSticker) {
        this.newSticker = newSticker;
    }

    public void setPackLabel(String packLabel) {
        this.packLabel = packLabel;
    }

    public void setPackUniqueName(String packUniqueName) {
        this.packUniqueName = packUniqueName;
    }

    public void setStickerName(String stickerName) {
        this.stickerName = stickerName;
    }

    public void setStickerPremium(boolean stickerPremium) {
        this.stickerPremium = stickerPremium;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void showInImageView(ImageView imageView) {
        ImageLoader.getInstance().displayImage(StoryApp.getInstance(), stickerName, getStickerFile(), getStickerUrl(), imageView, null);
    }

    public void showThumbInImageView(ImageView imageView) {
        // Thumbnails go by name and thumbnail URL only, without the local sticker file.
        ImageLoader.getInstance().showResourceOrUrl(StoryApp.getInstance(), stickerName, getStickerThumbUrl(), imageView);
    }

    @Override
    public String toString() {
        return "StickerEntry{" +
                "type=" + type +
                ", stickerPremium=" + stickerPremium +
                ", stickerName='" + stickerName + '\'' +
                ", packUniqueName='" + packUniqueName + '\'' +
                ", packLabel='" + packLabel + '\'' +
                ", firstShowTime=" + firstShowTime +
                ", newSticker=" + newSticker +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly; booleans travel as single
        // bytes.
        dest.writeInt(this.type);
        dest.writeByte(this.stickerPremium ? (byte) 1 : (byte) 0);
        dest.writeString(this.stickerName);
        dest.writeString(this.packUniqueName);
        dest.writeString(this.packLabel);
        dest.writeLong(this.firstShowTime);
        dest.writeByte(this.newSticker ? (byte) 1 : (byte) 0);
    }

    protected StickerEntry(Parcel in) {
        this.type = in.readInt();
        this.stickerPremium = in.readByte() != 0;
        this.stickerName = in.readString();
        this.packUniqueName = in.readString();
        this.packLabel = in.readString();
        this.firstShowTime = in.readLong();
        this.newSticker = in.readByte() != 0;
    }

    public static final Creator<StickerEntry> CREATOR = new Creator<StickerEntry>() {
        @Override
        public StickerEntry createFromParcel(Parcel source) {
            return new StickerEntry(source);
        }

        @Override
        public StickerEntry[] newArray(int size) {
            return new StickerEntry[size];
        }
    };
}
