/*
 * Describes one background list item: either a pack label row or a decoration that names a
 * background image, with premium, first-shown and new flags plus an optional tile mode. The image
 * name drives the rest of the class: it forms the full-size and thumbnail addresses, the cached
 * file under BackgroundManager's resource directory, the ImageLoader key, and the lookup in
 * bundled drawables and assets. Equality and hashing depend on that name alone. Items travel as
 * Parcelables, so the field order written in writeToParcel must match the order read in the Parcel
 * constructor.
 */
package com.landerel.storymaker.entry;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.resource.AssetListCache;
import com.landerel.storymaker.resource.BackgroundManager;
import com.landerel.storymaker.resource.ResourceConfigManager;
import com.landerel.storymaker.resource.ImageLoader;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

public class BackgroundEntry implements Parcelable {
    /**
     * TYPE_LABEL marks an item that carries only packLabel, and TYPE_DECORATION marks an item
     * naming an actual image; BackgroundPack.getNoLabelDecorationList keeps only the latter.
     */
    public static final int TYPE_LABEL = 1;
    public static final int TYPE_DECORATION = 2;

    /**
     * Every constructor assigns type, so this initializer never decides the final value.
     */
    private int type = TYPE_LABEL;
    private boolean backgroundPremium;//是否是高级版修，true表示是，false表示免费版
    private String backgroundName;
    private String packUniqueName;
    private String packLabel;
    /**
     * Zero means the item was never shown; BackgroundPack.hasNewDecorationAndNoShow tests for
     * exactly 0.
     */
    private long firstShowTime;//首次展示时间
    private boolean newBackground;

    /**
     * Copied and parcelled like the other fields but left out of toString.
     */
    private String tileMode;

    /**
     * Decoration item with every string still null until set; with a null backgroundName, equals
     * accepts only the same instance.
     */
    public BackgroundEntry() {
        this.type = TYPE_DECORATION;
    }

    /**
     * Label item: only packLabel and type are set, so backgroundName stays null and the item
     * equals only itself.
     */
    public BackgroundEntry(String packLabel) {
        this.packLabel = packLabel;
        this.type = TYPE_LABEL;
    }

    /**
     * Field-by-field copy; the strings are immutable, so BackgroundPack's copy constructor can
     * change flags on a copy without touching the source entry.
     */
    public BackgroundEntry(BackgroundEntry other) {
        this.type = other.type;
        this.backgroundPremium = other.backgroundPremium;
        this.backgroundName = other.backgroundName;
        this.packLabel = other.packLabel;
        this.firstShowTime = other.firstShowTime;
        this.newBackground = other.newBackground;
        this.packUniqueName = other.packUniqueName;
        this.tileMode = other.tileMode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isBackgroundPremium() {
        return backgroundPremium;
    }

    public void setBackgroundPremium(boolean backgroundPremium) {
        this.backgroundPremium = backgroundPremium;
    }

    public String getBackgroundName() {
        return backgroundName;
    }

    public void setBackgroundName(String backgroundName) {
        this.backgroundName = backgroundName;
    }

    public String getPackLabel() {
        return packLabel;
    }

    public void setPackLabel(String packLabel) {
        this.packLabel = packLabel;
    }

    public long getFirstShowTime() {
        return firstShowTime;
    }

    public void setFirstShowTime(long firstShowTime) {
        this.firstShowTime = firstShowTime;
    }

    public boolean isNewBackground() {
        return newBackground;
    }

    public void setNewBackground(boolean newBackground) {
        this.newBackground = newBackground;
    }

    public String getPackUniqueName() {
        return packUniqueName;
    }

    public void setPackUniqueName(String packUniqueName) {
        this.packUniqueName = packUniqueName;
    }

    /**
     * The full-size address depends on backgroundName only, not on the pack: the name followed by
     * .webp under the shared resource path.
     */
    public String getBackgroundUrl() {
        return "https://cdn.storage.example/background/resource/" +
                backgroundName + ".webp";
    }

    /**
     * Thumbnails live in a per-pack thumb folder, so packUniqueName must be set too; for example,
     * pack city and name sky give city/thumb/sky.webp.
     */
    public String getBackgroundThumbUrl() {
        return "https://cdn.storage.example/background/" +
                packUniqueName + "/thumb/" + backgroundName + ".webp";
    }

    /**
     * Local copy of the full image, using the same name.webp as the remote file; the File is only
     * a path and may not exist yet.
     */
    public File getBackgroundFile() {
        return new File(BackgroundManager.getResourceDir(), backgroundName + ".webp");
    }

    /**
     * Hands ImageLoader the name as key, plus the local file and the full-size address; loadBitmap
     * passes the same three values.
     */
    public void showInImageView(ImageView iv) {
        ImageLoader.getInstance().displayImage(StoryApp.getInstance(), backgroundName,
                getBackgroundFile(), getBackgroundUrl(), iv, null);
    }

    /**
     * Thumbnails go through showResourceOrUrl with no local file, only the name and the thumbnail
     * address.
     */
    public void showThumbInImageView(ImageView iv) {
        ImageLoader.getInstance().showResourceOrUrl(StoryApp.getInstance(), backgroundName, getBackgroundThumbUrl(), iv);
    }

    /**
     * Asynchronous form of showInImageView with the same key, file and address; the bitmap reaches
     * the Glide RequestListener instead of being returned.
     */
    public void loadBitmap(RequestListener<Bitmap> resultTask) {
        ImageLoader.getInstance().loadBitmapAsync(StoryApp.getInstance(), backgroundName,
                getBackgroundFile(), getBackgroundUrl(), resultTask);
    }

    /**
     * Checks for a copy bundled with the app, in order: a drawable of the same name, then
     * name.webp, then name.png in the material asset folder. The downloaded file from
     * getBackgroundFile is not consulted.
     */
    public boolean isInLocal() {
        Resources resources = StoryApp.getInstance().getResources();
        int id = resources.getIdentifier(backgroundName,
                "drawable", StoryApp.getInstance().getPackageName());
        ResourceConfigManager.log(backgroundName + " getLocalDrawableId " + id);
        // getIdentifier returns 0 when no drawable of that name exists, so any nonzero id means a
        // bundled resource.
        if (id != 0) {
            return true;
        }

        String fileName = backgroundName + ".webp";
        if (AssetListCache.getInstance().containsAsset("material", fileName)) {
            return true;
        }

        String pngFileName = backgroundName + ".png";
        if (AssetListCache.getInstance().containsAsset("material", pngFileName)) {
            return true;
        }

        return false;
    }

    @Override
    public String toString() {
        return "BackgroundEntry{" +
                "type=" + type +
                ", backgroundPremium=" + backgroundPremium +
                ", backgroundName='" + backgroundName + '\'' +
                ", packUniqueName='" + packUniqueName + '\'' +
                ", packLabel='" + packLabel + '\'' +
                ", firstShowTime=" + firstShowTime +
                ", newBackground=" + newBackground +
                '}';
    }

    /**
     * Only backgroundName counts; type, pack and flags are ignored, so the same image listed in
     * two packs compares equal.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj == this) {
            return true;
        }
        if(!(obj instanceof BackgroundEntry)) {
            return false;
        }
        BackgroundEntry other = (BackgroundEntry) obj;
        if(backgroundName != null
                && backgroundName.equals(other.backgroundName)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Falls back to the identity hash for a null name, in line with equals, which then accepts
        // only the same instance.
        return backgroundName != null ? backgroundName.hashCode() : super.hashCode();
    }

    public String getTileMode() {
        return tileMode;
    }

    public void setTileMode(String tileMode) {
        this.tileMode = tileMode;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, with booleans stored as one
     * byte where nonzero means true; reordering either side shifts every later field.
     */
    protected BackgroundEntry(Parcel in) {
        type = in.readInt();
        backgroundPremium = in.readByte() != 0;
        backgroundName = in.readString();
        packUniqueName = in.readString();
        packLabel = in.readString();
        firstShowTime = in.readLong();
        newBackground = in.readByte() != 0;
        tileMode = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeByte((byte) (backgroundPremium ? 1 : 0));
        dest.writeString(backgroundName);
        dest.writeString(packUniqueName);
        dest.writeString(packLabel);
        dest.writeLong(firstShowTime);
        dest.writeByte((byte) (newBackground ? 1 : 0));
        dest.writeString(tileMode);
    }

    /**
     * The Parcelable framework uses this static field to rebuild entries, including inside
     * BackgroundPack's createTypedArrayList.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<BackgroundEntry> CREATOR = new Parcelable.Creator<BackgroundEntry>() {
        @Override
        public BackgroundEntry createFromParcel(Parcel in) {
            return new BackgroundEntry(in);
        }

        @Override
        public BackgroundEntry[] newArray(int size) {
            return new BackgroundEntry[size];
        }
    };
}
