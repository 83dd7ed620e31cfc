/*
 * Describes one downloadable story template. It holds catalogue data from the server (names, urls,
 * premium flag, tab and category, country and language lists), local download state and progress,
 * and nested TemplateExtra and TemplateResEntry data. Identity is the identify string: equals,
 * hashCode, the cover file name and cache key, and the fallback CDN urls are all derived from it.
 * Covers are shown through ImageLoader using both the local cover file and the remote url.
 * versionIsNew compares the remote version in extra with the loaded TemplateResEntry and deletes
 * local resources when they are stale. The Parcel constructor and writeToParcel share one field
 * order for passing entries between components.
 */
package com.landerel.storymaker.entry;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.resource.ImageLoader;
import com.landerel.storymaker.resource.TemplateManager;
import com.landerel.storymaker.util.FileUtils;
import com.landerel.storymaker.util.ParseUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TemplateEntry implements Parcelable {
    /**
     * A nullable Long, so an unset id stays distinct from 0; it plays no part in equals or
     * hashCode.
     */
    private Long id;
    private String identify;//唯一值
    private String name;
    private String desc;
    private String size;
    private boolean premium;//是否付费的
    private String bannerUrl;//bannerUrl
    private String coverUrl;//封面url
    private String resPackUrl;//资源包的url
    private String resPackSize;//资源包的资源包大小
    private String tab;//标签
    /**
     * keywords and the four country and language lists may be null; the copy constructor and
     * parceling both keep null as null.
     */
    private List<String> keywords;//关键字
    private String createTime;
    private String updateTime;
    private String invalidTime;
    private boolean downloaded;//是否下载过
    private boolean downloading;//是否正在下载
    /**
     * Public and also reachable through isChecked and setChecked; it is parceled but takes no part
     * in equality.
     */
    public boolean checked;//本地checked
    private int progress;//下载进度
    private TemplateExtra extra;//额外的参数
    private TemplateResEntry templateResEntry;//模板的数据

    private boolean newTemplate;//是否是新的模板
    private long firstShowTime;//第一次显示的时间
    private boolean collect;//是否添加到收藏中
    private String category;//分类

    private List<String> filterCountry;//过滤的国家列表
    private List<String> selectCountry;//显示的国家列表

    private List<String> filterLan;//过滤的语言列表
    private List<String> selectLan;//显示的语言列表

    /**
     * Tracked apart from downloading and progress, with its own progress value in picsProgress.
     */
    private boolean picsDownloading;//图片是否正在下载中

    private int picsProgress;//下载进度

    private boolean toady;

    public TemplateEntry() {
    }

    /**
     * List fields get fresh ArrayLists, and extra and templateResEntry are rebuilt through their
     * own copy constructors. Adding to or removing from the copy's lists therefore leaves the
     * original unchanged. Null lists and null nested objects stay null.
     */
    public TemplateEntry(TemplateEntry oldTemplate) {
        this.id = oldTemplate.id;
        this.identify = oldTemplate.identify;
        this.name = oldTemplate.name;
        this.desc = oldTemplate.desc;
        this.size = oldTemplate.size;
        this.premium = oldTemplate.premium;
        this.bannerUrl = oldTemplate.bannerUrl;
        this.coverUrl = oldTemplate.coverUrl;
        this.resPackUrl = oldTemplate.resPackUrl;
        this.resPackSize = oldTemplate.resPackSize;
        this.tab = oldTemplate.tab;
        if (oldTemplate.keywords != null) {
            this.keywords = new ArrayList<>(oldTemplate.keywords);
        }
        this.createTime = oldTemplate.createTime;
        this.updateTime = oldTemplate.updateTime;
        this.invalidTime = oldTemplate.invalidTime;
        this.downloaded = oldTemplate.downloaded;
        this.downloading = oldTemplate.downloading;
        this.progress = oldTemplate.progress;
        this.newTemplate = oldTemplate.newTemplate;
        this.firstShowTime = oldTemplate.firstShowTime;
        this.collect = oldTemplate.collect;
        this.category = oldTemplate.category;
        this.toady = oldTemplate.toady;
        if (oldTemplate.extra != null) {
            this.extra = new TemplateExtra(oldTemplate.extra);
        }
        if (oldTemplate.templateResEntry != null) {
            this.templateResEntry = new TemplateResEntry(oldTemplate.templateResEntry);
        }
        if (oldTemplate.filterCountry != null) {
            this.filterCountry = new ArrayList<>(oldTemplate.filterCountry);
        }
        if (oldTemplate.selectCountry != null) {
            this.selectCountry = new ArrayList<>(oldTemplate.selectCountry);
        }
        if (oldTemplate.filterLan != null) {
            this.filterLan = new ArrayList<>(oldTemplate.filterLan);
        }
        if (oldTemplate.selectLan != null) {
            this.selectLan = new ArrayList<>(oldTemplate.selectLan);
        }

    }

    /**
     * Stores the given lists and nested objects as they are, without copying, so the caller and
     * this entry share them. filterCountry, selectCountry, filterLan, selectLan, checked,
     * picsDownloading, picsProgress and toady keep their default null, false or 0.
     */
    public TemplateEntry(Long id, String identify, String name, String desc, String size, boolean premium, String bannerUrl,
                         String coverUrl, String resPackUrl, String resPackSize, String tab, List<String> keywords,
                         String createTime, String updateTime, String invalidTime, boolean downloaded, boolean downloading,
                         int progress, TemplateExtra extra, TemplateResEntry templateResEntry, boolean newTemplate, long firstShowTime,
                         boolean collect, String category) {
        this.id = id;
        this.identify = identify;
        this.name = name;
        this.desc = desc;
        this.size = size;
        this.premium = premium;
        this.bannerUrl = bannerUrl;
        this.coverUrl = coverUrl;
        this.resPackUrl = resPackUrl;
        this.resPackSize = resPackSize;
        this.tab = tab;
        this.keywords = keywords;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.invalidTime = invalidTime;
        this.downloaded = downloaded;
        this.downloading = downloading;
        this.progress = progress;
        this.extra = extra;
        this.templateResEntry = templateResEntry;
        this.newTemplate = newTemplate;
        this.firstShowTime = firstShowTime;
        this.collect = collect;
        this.category = category;
    }

    /**
     * Only identify is set. Because equality and hashing use identify alone, such an entry equals
     * any fully filled entry with the same identify.
     */
    public TemplateEntry(String id) {
        this.identify = id;
    }

    /**
     * Reads in exactly the writeToParcel order. id goes through readValue so a null Long survives.
     * Booleans come back from single bytes, where any non-zero byte means true. Lists come back as
     * new ArrayLists, or null when null was written. extra and templateResEntry are rebuilt with
     * their own class loaders and may be null.
     */
    protected TemplateEntry(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        identify = in.readString();
        name = in.readString();
        desc = in.readString();
        size = in.readString();
        premium = in.readByte() != 0;
        bannerUrl = in.readString();
        coverUrl = in.readString();
        resPackUrl = in.readString();
        resPackSize = in.readString();
        tab = in.readString();
        keywords = in.createStringArrayList();
        createTime = in.readString();
        updateTime = in.readString();
        invalidTime = in.readString();
        downloaded = in.readByte() != 0;
        downloading = in.readByte() != 0;
        progress = in.readInt();
        extra = in.readParcelable(TemplateExtra.class.getClassLoader());
        templateResEntry = in.readParcelable(TemplateResEntry.class.getClassLoader());
        newTemplate = in.readByte() != 0;
        firstShowTime = in.readLong();
        collect = in.readByte() != 0;
        category = in.readString();
        filterCountry = in.createStringArrayList();
        selectCountry = in.createStringArrayList();
        filterLan = in.createStringArrayList();
        selectLan = in.createStringArrayList();
        checked = in.readByte() != 0;
        picsDownloading = in.readByte() != 0;
        picsProgress = in.readInt();
        toady = in.readByte() != 0;
    }

    /**
     * Used by Parcel and Intent extras to rebuild single entries and arrays of them.
     */
    public static final Creator<TemplateEntry> CREATOR = new Creator<TemplateEntry>() {
        @Override
        public TemplateEntry createFromParcel(Parcel in) {
            return new TemplateEntry(in);
        }

        @Override
        public TemplateEntry[] newArray(int size) {
            return new TemplateEntry[size];
        }
    };

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getCategory() {
        return category;
    }

    public boolean getCollect() {
        return collect;
    }

    /**
     * The cover lives under the shared cover directory, named identify plus "_cover". For identify
     * "t1" that is t1_cover, the same string used as the cache key in getLocalCoverBitmap and
     * showCoverInView. A null identify gives null_cover through string concatenation.
     */
    public File getCoverFile() {
        return new File(TemplateManager.getCoverDir(), identify + "_cover");
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDesc() {
        return desc;
    }

    public boolean getDownloaded() {
        return downloaded;
    }

    public boolean getDownloading() {
        return downloading;
    }

    public TemplateExtra getExtra() {
        return extra;
    }

    public List<String> getFilterCountry() {
        return filterCountry;
    }

    public List<String> getFilterLan() {
        return filterLan;
    }

    public long getFirstShowTime() {
        return firstShowTime;
    }

    public Long getId() {
        return id;
    }

    public String getIdentify() {
        return identify;
    }

    public String getInvalidTime() {
        return invalidTime;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    /**
     * Builds the same key string as showCoverInView and reads from the same cover file, so both
     * paths refer to one cover under one key.
     */
    public Bitmap getLocalCoverBitmap() {
        String cacheKey = identify + "_cover";
        return ImageLoader.getInstance().loadDrawable(StoryApp.getInstance(), cacheKey, getCoverFile());
    }

    public String getName() {
        return name;
    }

    public boolean getNewTemplate() {
        return newTemplate;
    }

    public int getPicsProgress() {
        return picsProgress;
    }

    public boolean getPremium() {
        return premium;
    }

    public int getProgress() {
        return progress;
    }

    public String getResPackSize() {
        return resPackSize;
    }

    public String getResPackUrl() {
        return resPackUrl;
    }

    public List<String> getSelectCountry() {
        return selectCountry;
    }

    public List<String> getSelectLan() {
        return selectLan;
    }

    public String getSize() {
        return size;
    }

    public String getTab() {
        return tab;
    }

    /**
     * A blank coverUrl falls back to a CDN path built from identify with a _cover.webp suffix;
     * otherwise the server value is returned unchanged.
     */
    public String getTemplateCoverUrl() {
        if (ParseUtils.isBlank(getCoverUrl())) {
            return "https://cdn.example/template/cover/" + identify + "_cover.webp";
        } else {
            return getCoverUrl();
        }
    }

    /**
     * When resPackUrl is set this returns the same value as getTemplateResPackUrl. Only the
     * blank-url fallback differs, adding an _elements suffix before .zip.
     */
    public String getTemplateElementsPackUrl() {
        if (ParseUtils.isBlank(getResPackUrl())) {
            return "https://cdn.example/template/resource/" + identify + "_elements.zip";
        } else {
            return getResPackUrl();
        }
    }

    /**
     * Always built from identify and never from resPackUrl; identify "t1" yields a path ending in
     * t1_pics.zip.
     */
    public String getTemplatePicsPackUrl() {
        return "https://cdn.example/template/resource/" + identify + "_pics" + ".zip";
    }

    public TemplateResEntry getTemplateResEntry() {
        return templateResEntry;
    }

    /**
     * A blank resPackUrl falls back to identify plus .zip under the resource path; otherwise the
     * server url is used as given.
     */
    public String getTemplateResPackUrl() {
        if (ParseUtils.isBlank(getResPackUrl())) {
            return "https://cdn.example/template/resource/" + identify + ".zip";
        } else {
            return getResPackUrl();
        }
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isCollect() {
        return collect;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public boolean isNewTemplate() {
        return newTemplate;
    }

    public boolean isPicsDownloading() {
        return picsDownloading;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isToady() {
        return toady;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public void setExtra(TemplateExtra extra) {
        this.extra = extra;
    }

    public void setFilterCountry(List<String> filterCountry) {
        this.filterCountry = filterCountry;
    }

    public void setFilterLan(List<String> filterLan) {
        this.filterLan = filterLan;
    }

    public void setFirstShowTime(long firstShowTime) {
        this.firstShowTime = firstShowTime;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public void setInvalidTime(String invalidTime) {
        this.invalidTime = invalidTime;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNewTemplate(boolean newTemplate) {
        this.newTemplate = newTemplate;
    }

    public void setPicsDownloading(boolean picsDownloading) {
        this.picsDownloading = picsDownloading;
    }

    public void setPicsProgress(int picsProgress) {
        this.picsProgress = picsProgress;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setResPackSize(String resPackSize) {
        this.resPackSize = resPackSize;
    }

    public void setResPackUrl(String resPackUrl) {
        this.resPackUrl = resPackUrl;
    }

    public void setSelectCountry(List<String> selectCountry) {
        this.selectCountry = selectCountry;
    }

    public void setSelectLan(List<String> selectLan) {
        this.selectLan = selectLan;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTab(String tab) {
        this.tab = tab;
    }

    public void setTemplateResEntry(TemplateResEntry templateResEntry) {
        this.templateResEntry = templateResEntry;
    }

    public void setToady(boolean toady) {
        this.toady = toady;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Hands ImageLoader the local cover file, the remote cover url and a cache key equal to the
     * cover file name. The RequestOptions argument is forwarded as given.
     */
    public void showCoverInView(ImageView view, final RequestOptions listener) {
        String cacheKey = identify + "_cover";
        ImageLoader.getInstance().displayThumbnail(StoryApp.getInstance(), cacheKey, getCoverFile(),
                getTemplateCoverUrl(), view, listener);
    }

    @Override
    public String toString() {
        return "TemplateEntry{" +
                "id=" + id +
                ", identify='" + identify + '\'' +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", size='" + size + '\'' +
                ", premium=" + premium +
                ", bannerUrl='" + bannerUrl + '\'' +
                ", coverUrl='" + coverUrl + '\'' +
                ", resPackUrl='" + resPackUrl + '\'' +
                ", resPackSize='" + resPackSize + '\'' +
                ", tab='" + tab + '\'' +
                ", keywords=" + keywords +
                ", createTime='" + createTime + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", invalidTime='" + invalidTime + '\'' +
                ", downloaded=" + downloaded +
                ", downloading=" + downloading +
                ", progress=" + progress +
                ", extra=" + extra +
                ", templateResEntry=" + templateResEntry +
                ", newTemplate=" + newTemplate +
                ", firstShowTime=" + firstShowTime +
                ", collect=" + collect +
                ", category='" + category + '\'' +
                ", filterCountry=" + filterCountry +
                ", selectCountry=" + selectCountry +
                ", filterLan=" + filterLan +
                ", selectLan=" + selectLan +
                ", checked=" + checked +
                ", picsDownloading=" + picsDownloading +
                ", picsProgress=" + picsProgress +
                '}';
    }

    /**
     * An entry is listed unless extra exists and marks it as not shown; with no extra it is always
     * shown.
     */
    public boolean isShowInList() {
        if (extra == null) {
            return true;
        } else {
            return !extra.isNoShowInList();
        }
    }

    /**
     * Equality rests on identify alone, so entries that differ in download state or urls are still
     * equal when identify matches. An entry with a null identify equals only itself, and hashCode
     * returns 0 for it, which keeps the two methods consistent.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof TemplateEntry)) {
            return false;
        }

        return identify != null && identify.equals(((TemplateEntry) obj).identify);
    }

    @Override
    public int hashCode() {
        return identify != null ? identify.hashCode() : 0;
    }

    /**
     * Returns true when the local resources can be used as they are. With no extra there is
     * nothing to compare, so the result is true. With extra but no loaded templateResEntry,
     * newVersion stays false and the result is also true. Otherwise the remote version string is
     * parsed with 0 as its fallback and compared with the local version. Remote "3" against local
     * 2 deletes the resource directory, clears downloaded and returns false. Remote "2" against
     * local 2 returns true and changes nothing.
     */
    public boolean versionIsNew() {
        if (extra == null) {
            return true;
        }
        String remoteVersion = extra.getVersion();
        boolean newVersion = false;
        if (templateResEntry != null) {
            int lastVersion = ParseUtils.parseInt(remoteVersion, 0);
            Log.e("templateEntry", "version " + remoteVersion + " _ " + templateResEntry.getVersion());
            Log.e("templateEntry", "templateResEntry " + templateResEntry);
            newVersion = lastVersion > templateResEntry.getVersion();
            //如果远程版本更高，删除资源重新下载
            if (newVersion) {
                // Because this runs inside what reads like a check, calling versionIsNew can
                // remove files on disk. downloaded is cleared right after, so later calls to
                // isDownloaded report the files as gone.
                FileUtils.deleteFile(TemplateManager.getResourceDir(identify));
                setDownloaded(false);
            }
        }

        return !newVersion; //本地版本不低于服务器版本，不更新，使用本地的
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must mirror the Parcel constructor. writeValue keeps a null id, booleans become bytes
     * 1 or 0, and null lists and nested Parcelables are written so the reader turns them back into
     * null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(identify);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeString(size);
        dest.writeByte((byte) (premium ? 1 : 0));
        dest.writeString(bannerUrl);
        dest.writeString(coverUrl);
        dest.writeString(resPackUrl);
        dest.writeString(resPackSize);
        dest.writeString(tab);
        dest.writeStringList(keywords);
        dest.writeString(createTime);
        dest.writeString(updateTime);
        dest.writeString(invalidTime);
        dest.writeByte((byte) (downloaded ? 1 : 0));
        dest.writeByte((byte) (downloading ? 1 : 0));
        dest.writeInt(progress);
        dest.writeParcelable(extra, flags);
        dest.writeParcelable(templateResEntry, flags);
        dest.writeByte((byte) (newTemplate ? 1 : 0));
        dest.writeLong(firstShowTime);
        dest.writeByte((byte) (collect ? 1 : 0));
        dest.writeString(category);
        dest.writeStringList(filterCountry);
        dest.writeStringList(selectCountry);
        dest.writeStringList(filterLan);
        dest.writeStringList(selectLan);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeByte((byte) (picsDownloading ? 1 : 0));
        dest.writeInt(picsProgress);
        dest.writeByte((byte) (toady ? 1 : 0));
    }


    /**
     * A blank category yields an empty key; otherwise category and tab are joined by an
     * underscore. For example, category "love" and tab "pro" give love_pro, and a null tab gives
     * love_null through string concatenation.
     */
    public String getProductKey() {
        return ParseUtils.isBlank(this.category) ? "" : (this.category + "_" + this.tab);
    }
}
