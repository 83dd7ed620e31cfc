/*
 * Holds one filter's metadata, whose fields map to JSON keys through Gson's SerializedName, along
 * with local state those keys don't cover: the database id, the first show time, extra data and
 * two download flags. An entry can be copied, sent between Android components as a Parcelable, and
 * compared with others by unique name regardless of case. The unique name also sets where the
 * filter lives on disk: getCompleteCommand, getFilterCoverFile and showCoverInImageView each build
 * paths or a cache key from it through ResFilterManager.
 */
package com.landerel.storymaker.entry;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.google.gson.annotations.SerializedName;
import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.resource.ImageLoader;
import com.landerel.storymaker.resource.ResFilterManager;
import com.landerel.storymaker.util.ParseUtils;

import java.io.File;

/**
 * Equality and hashing look only at filterUniqueName, so two entries with different labels or
 * download state count as the same filter when their names match apart from case.
 */
public class FilterEntry implements Parcelable {

    @SerializedName("filter_unique_name")
    private String filterUniqueName;
    @SerializedName("filter_label")
    private String filterLabel;
    @SerializedName("filter_url")
    private String filterUrl;
    @SerializedName("filter_command")
    private String filterCommand;
    @SerializedName("filter_cover_url")
    private String filterCoverUrl;
    @SerializedName("filter_premium")
    private boolean filterPremium;
    @SerializedName("filter_create_time")
    private String filterCreateTime;
    @SerializedName("filter_update_time")
    private String filterUpdateTime;
    @SerializedName("filter_invalidate")
    private String filter_invalidate;
    @SerializedName("filter_category")
    private String filterCategory;
    /**
     * Gson fills this field from the filter_downloaded key even though the Java name has no filter
     * prefix, so renaming the field does not change the JSON key.
     */
    @SerializedName("filter_downloaded")
    private boolean downloaded;

    /**
     * These fields have no SerializedName, so Gson matches them by their Java names. Otherwise
     * they are filled by the full constructor, the setters, the copy constructor or a Parcel.
     */
    private Long id;
    private long firstShowTime;
    private FilterExtra extra;
    private boolean downloading;
    /**
     * This flag holds only true or false, not a percentage.
     */
    private boolean dlProgress;

    /**
     * Leaves every field at its default, for Gson or for callers that fill the entry through
     * setters.
     */
    public FilterEntry() {
    }

    /**
     * Stores extra by reference, whereas the copy constructor builds a new FilterExtra.
     */
    public FilterEntry(Long id, String filterUniqueName, String filterLabel, String filterUrl, String filterCommand,
                       String filterCoverUrl, boolean filterPremium, String filterCreateTime,
                       String filterUpdateTime, String filter_invalidate, String filterCategory,
                       boolean downloaded, long firstShowTime, FilterExtra extra, boolean downloading,
                       boolean dlProgress) {
        this.id = id;
        this.filterUniqueName = filterUniqueName;
        this.filterLabel = filterLabel;
        this.filterUrl = filterUrl;
        this.filterCommand = filterCommand;
        this.filterCoverUrl = filterCoverUrl;
        this.filterPremium = filterPremium;
        this.filterCreateTime = filterCreateTime;
        this.filterUpdateTime = filterUpdateTime;
        this.filter_invalidate = filter_invalidate;
        this.filterCategory = filterCategory;
        this.downloaded = downloaded;
        this.firstShowTime = firstShowTime;
        this.extra = extra;
        this.downloading = downloading;
        this.dlProgress = dlProgress;
    }

    public FilterEntry(String filterUniqueName) {
        this.filterUniqueName = filterUniqueName;
    }

    public FilterEntry(String filterUniqueName, String filterCommand) {
        this.filterUniqueName = filterUniqueName;
        this.filterCommand = filterCommand;
    }

    /**
     * Copies every field. The strings are shared because they are immutable, but extra gets a new
     * FilterExtra built from the source's, so the two entries don't share that object. A null
     * extra stays null.
     */
    public FilterEntry(FilterEntry filterEntry) {
        id = filterEntry.id; 
        filterUniqueName = filterEntry.filterUniqueName;
        filterLabel = filterEntry.filterLabel;
        filterUrl = filterEntry.filterUrl;
        filterCommand = filterEntry.filterCommand;
        filterCoverUrl = filterEntry.filterCoverUrl;
        filterPremium = filterEntry.filterPremium;
        filterCreateTime = filterEntry.filterCreateTime;
        filterUpdateTime = filterEntry.filterUpdateTime;
        filter_invalidate = filterEntry.filter_invalidate;
        filterCategory = filterEntry.filterCategory;
        downloaded = filterEntry.downloaded;
        firstShowTime = filterEntry.firstShowTime;
        if(filterEntry.extra != null){
            extra = new FilterExtra(filterEntry.extra);
        }
        downloading = filterEntry.downloading;
        dlProgress = filterEntry.dlProgress;
    }

    public FilterExtra getExtra() {
        return extra;
    }

    public void setExtra(FilterExtra extra) {
        this.extra = extra;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFilterUniqueName() {
        return this.filterUniqueName;
    }

    public void setFilterUniqueName(String filterUniqueName) {
        this.filterUniqueName = filterUniqueName;
    }

    public String getFilterLabel() {
        return this.filterLabel;
    }

    public void setFilterLabel(String filterLabel) {
        this.filterLabel = filterLabel;
    }

    public String getFilterUrl() {
        return this.filterUrl;
    }

    public void setFilterUrl(String filterUrl) {
        this.filterUrl = filterUrl;
    }

    public String getFilterCommand() {
        return this.filterCommand;
    }

    public void setFilterCommand(String filterCommand) {
        this.filterCommand = filterCommand;
    }

    public String getFilterCoverUrl() {
        return this.filterCoverUrl;
    }

    public void setFilterCoverUrl(String filterCoverUrl) {
        this.filterCoverUrl = filterCoverUrl;
    }

    public boolean getFilterPremium() {
        return this.filterPremium;
    }

    public void setFilterPremium(boolean filterPremium) {
        this.filterPremium = filterPremium;
    }

    public String getFilterCreateTime() {
        return this.filterCreateTime;
    }

    public void setFilterCreateTime(String filterCreateTime) {
        this.filterCreateTime = filterCreateTime;
    }

    public String getFilterUpdateTime() {
        return this.filterUpdateTime;
    }

    public void setFilterUpdateTime(String filterUpdateTime) {
        this.filterUpdateTime = filterUpdateTime;
    }

    public String getFilter_invalidate() {
        return this.filter_invalidate;
    }

    public void setFilter_invalidate(String filter_invalidate) {
        this.filter_invalidate = filter_invalidate;
    }

    public String getFilterCategory() {
        return this.filterCategory;
    }

    public void setFilterCategory(String filterCategory) {
        this.filterCategory = filterCategory;
    }

    public boolean getDownloaded() {
        return this.downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public long getFirstShowTime() {
        return firstShowTime;
    }

    public void setFirstShowTime(long firstShowTime) {
        this.firstShowTime = firstShowTime;
    }

    public boolean getDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean getDlProgress() {
        return dlProgress;
    }

    public String getCompleteCommand(){
        String command = getFilterCommand();
        // A blank command is returned unchanged.
        if(!ParseUtils.isBlank(command)){
            String path = ResFilterManager.getFilterPath(filterUniqueName) + File.separator;
            // replaceAll treats its first argument as a regular expression and replaces every
            // @filename/ placeholder with the filter's directory plus a separator. For example, if
            // getFilterPath returns /data/f/warm, the command lut=@filename/a.png becomes
            // lut=/data/f/warm/a.png.
            command = command.replaceAll("@filename/", path);
        }
        return command;
    }

    public void setDlProgress(boolean dlProgress) {
        this.dlProgress = dlProgress;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public boolean isDlProgress() {
        return dlProgress;
    }

    public boolean isFilterPremium() {
        return filterPremium;
    }

    public File getFilterCoverFile(){
        // The cover file name embeds the unique name: for the name warm it is
        // filter_cover_warm.webp, inside the directory ResFilterManager gives for warm.
        File dst = new File(ResFilterManager.getFilterDir(filterUniqueName), "filter_cover_" + filterUniqueName + ".webp");
        return dst;
    }

    public void showCoverInImageView(ImageView to){
        // The cache key uses the same filter_cover_ prefix and unique name as the cover file, so
        // each filter gets one key. The loader receives that key together with both the local
        // cover file and the remote filterCoverUrl.
        String key = "filter_cover_" + filterUniqueName;
        ImageLoader.getInstance().displayImage(StoryApp.getInstance(),
                key,
                getFilterCoverFile(),
                filterCoverUrl,
                to,
                null);
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue stores the Long with a type tag, so a null id survives the trip and the
        // constructor reads it back with readValue. Fields are written in a fixed order that the
        // Parcel constructor must read in exactly the same order, so a new field has to be added
        // at the same position in both.
        dest.writeValue(this.id);
        dest.writeString(this.filterUniqueName);
        dest.writeString(this.filterLabel);
        dest.writeString(this.filterUrl);
        dest.writeString(this.filterCommand);
        dest.writeString(this.filterCoverUrl);
        // Each boolean is written as one byte, 1 or 0, and comes back true for any nonzero byte.
        dest.writeByte(this.filterPremium ? (byte) 1 : (byte) 0);
        dest.writeString(this.filterCreateTime);
        dest.writeString(this.filterUpdateTime);
        dest.writeString(this.filter_invalidate);
        dest.writeString(this.filterCategory);
        dest.writeByte(this.downloaded ? (byte) 1 : (byte) 0);
        dest.writeLong(this.firstShowTime);
        // extra may be null: writeParcelable records that, and readParcelable then returns null.
        dest.writeParcelable(this.extra, flags);
        dest.writeByte(this.downloading ? (byte) 1 : (byte) 0);
        dest.writeByte(this.dlProgress ? (byte) 1 : (byte) 0);
    }

    protected FilterEntry(Parcel in) {
        // Reads fields in the same order writeToParcel writes them; reading one out of order would
        // shift every later value.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.filterUniqueName = in.readString();
        this.filterLabel = in.readString();
        this.filterUrl = in.readString();
        this.filterCommand = in.readString();
        this.filterCoverUrl = in.readString();
        this.filterPremium = in.readByte() != 0;
        this.filterCreateTime = in.readString();
        this.filterUpdateTime = in.readString();
        this.filter_invalidate = in.readString();
        this.filterCategory = in.readString();
        this.downloaded = in.readByte() != 0;
        this.firstShowTime = in.readLong();
        this.extra = in.readParcelable(FilterExtra.class.getClassLoader());
        this.downloading = in.readByte() != 0;
        this.dlProgress = in.readByte() != 0;
    }

    /**
     * Parcelable requires this field so that Android can rebuild single entries, and arrays of
     * them, from a Parcel.
     */
    public static final Creator<FilterEntry> CREATOR = new Creator<FilterEntry>() {
        @Override
        public FilterEntry createFromParcel(Parcel source) {
            return new FilterEntry(source);
        }

        @Override
        public FilterEntry[] newArray(int size) {
            return new FilterEntry[size];
        }
    };

    @Override
    public String toString() {
        return "FilterEntry{" +
                "id=" + id +
                ", filterUniqueName='" + filterUniqueName + '\'' +
                ", filterLabel='" + filterLabel + '\'' +
                ", filterUrl='" + filterUrl + '\'' +
                ", filterCommand='" + filterCommand + '\'' +
                ", filterCoverUrl='" + filterCoverUrl + '\'' +
                ", filterPremium=" + filterPremium +
                ", filterCreateTime='" + filterCreateTime + '\'' +
                ", filterUpdateTime='" + filterUpdateTime + '\'' +
                ", filter_invalidate='" + filter_invalidate + '\'' +
                ", filterCategory='" + filterCategory + '\'' +
                ", downloaded=" + downloaded +
                ", firstShowTime=" + firstShowTime +
                ", extra=" + extra +
                ", downloading=" + downloading +
                ", dlProgress=" + dlProgress +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        //检查是否为同一个对象的引用
        if (o == this)
            return true;
        // Any object that is not a FilterEntry, including null, is unequal.
        if (!(o instanceof FilterEntry))
            return false;
        FilterEntry entry = (FilterEntry)o;
        // Two entries match when their unique names are equal ignoring case, such as Warm and
        // WARM. If this entry's name is null, the result is false unless o is this same object.
        if(filterUniqueName != null && filterUniqueName.equalsIgnoreCase(entry.getFilterUniqueName())){
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals: the hash depends only on the unique name, ignoring case.
        if (filterUniqueName == null)
            return 0;
        return ParseUtils.hashIgnoreCase(filterUniqueName);
    }
}
