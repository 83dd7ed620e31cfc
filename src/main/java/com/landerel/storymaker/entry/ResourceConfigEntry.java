/*
 * Holds the resource configuration state for backgrounds, filters, stickers, strings and
 * templates, pairing each applied category version with a pending target version. Gson fills it
 * from JSON, and Android passes it between components as a Parcelable. update merges a freshly
 * fetched config into this one. It copies a higher top-level version, along with the refresh and
 * expiry strings, straight into place. For each category it only records the higher number as a
 * pending target. The ...NeedUpdate checks then report a category as stale while its target
 * exceeds its applied version, which lasts until a caller sets the applied version.
 */
package com.landerel.storymaker.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Gson maps the annotated fields through the keys in their SerializedName annotations and the
 * unannotated ones under their own field names; every field also travels through the Parcel in one
 * fixed order.
 */
public class ResourceConfigEntry implements Parcelable {
    @SerializedName("version")
    private long version;// 版本号
    @SerializedName("bg_version")
    private long bgVersion;// 背景版本
    @SerializedName("filter_version")
    private long filterVersion;// 滤镜版本
    @SerializedName("sticker_version")
    private long stickerVersion;// 贴纸版本
    @SerializedName("strings_version")
    private long stringsVersion;// 语言版本
    @SerializedName("template_version")
    private long templateVersion;// 模板版本
    @SerializedName("refresh")
    private String refresh;
    @SerializedName("new_expire")
    private String newExpire;
    @SerializedName("poll_period")
    private String pollPeriod;// 轮询时间
    private String condition;// 检测条件

    /**
     * lastPullTime and appVersionCode change only through their setters; update leaves both
     * untouched.
     */
    private long lastPullTime;// 上次拉取配置时间
    private long appVersionCode;// 应用版本号

    /**
     * 待更新的新版本，大于当前版本时需要更新
     */
    private long newBgVersion;// 背景版本
    private long newFilterVersion;// 滤镜版本
    private long newStickerVersion;// 贴纸版本
    private long newStringsVersion;// 语言版本
    private long newTemplateVersion;// 模板版本

    /**
     * Set by update only when it finds at least one newer version; a call that finds nothing keeps
     * the previous value.
     */
    private boolean updateFromDefault;// 是否由默认配置更新

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other shifts every later value.
     */
    protected ResourceConfigEntry(Parcel in) {
        version = in.readLong();
        bgVersion = in.readLong();
        filterVersion = in.readLong();
        stickerVersion = in.readLong();
        stringsVersion = in.readLong();
        templateVersion = in.readLong();
        refresh = in.readString();
        newExpire = in.readString();
        pollPeriod = in.readString();
        condition = in.readString();
        lastPullTime = in.readLong();
        appVersionCode = in.readLong();
        newBgVersion = in.readLong();
        newFilterVersion = in.readLong();
        newStickerVersion = in.readLong();
        newStringsVersion = in.readLong();
        newTemplateVersion = in.readLong();
        // The flag is stored as one byte; any non-zero byte reads back as true.
        updateFromDefault = in.readByte() != 0;
    }

    /**
     * Parcelable factory that Android uses to rebuild single instances and typed arrays.
     */
    public static final Creator<ResourceConfigEntry> CREATOR = new Creator<ResourceConfigEntry>() {
        @Override
        public ResourceConfigEntry createFromParcel(Parcel in) {
            return new ResourceConfigEntry(in);
        }

        @Override
        public ResourceConfigEntry[] newArray(int size) {
            return new ResourceConfigEntry[size];
        }
    };

    /**
     * Copies the applied versions, the four strings, lastPullTime and appVersionCode; in the copy
     * the five pending targets stay 0 and updateFromDefault stays false.
     */
    public ResourceConfigEntry(ResourceConfigEntry entry) {
        this.version = entry.version;
        this.bgVersion = entry.bgVersion;
        this.filterVersion = entry.filterVersion;
        this.stickerVersion = entry.stickerVersion;
        this.stringsVersion = entry.stringsVersion;
        this.templateVersion = entry.templateVersion;
        this.refresh = entry.refresh;
        this.newExpire = entry.newExpire;
        this.pollPeriod = entry.pollPeriod;
        this.condition = entry.condition;
        this.lastPullTime = entry.lastPullTime;
        this.appVersionCode = entry.appVersionCode;
    }

    public long getAppVersionCode() {
        return appVersionCode;
    }

    public long getBgVersion() {
        return bgVersion;
    }

    public String getCondition() {
        return condition;
    }

    public long getFilterVersion() {
        return filterVersion;
    }

    public long getLastPullTime() {
        return lastPullTime;
    }

    public long getNewBgVersion() {
        return newBgVersion;
    }

    public String getNewExpire() {
        return newExpire;
    }

    public long getNewFilterVersion() {
        return newFilterVersion;
    }

    public long getNewStickerVersion() {
        return newStickerVersion;
    }

    public long getNewStringsVersion() {
        return newStringsVersion;
    }

    public long getNewTemplateVersion() {
        return newTemplateVersion;
    }

    public String getPollPeriod() {
        return pollPeriod;
    }

    public String getRefresh() {
        return refresh;
    }

    public long getStickerVersion() {
        return stickerVersion;
    }

    public long getStringsVersion() {
        return stringsVersion;
    }

    public long getTemplateVersion() {
        return templateVersion;
    }

    public long getVersion() {
        return version;
    }

    public boolean isUpdateFromDefault() {
        return updateFromDefault;
    }

    public void setAppVersionCode(long appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setBgVersion(long bgVersion) {
        this.bgVersion = bgVersion;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public void setFilterVersion(long filterVersion) {
        this.filterVersion = filterVersion;
    }

    public void setLastPullTime(long lastPullTime) {
        this.lastPullTime = lastPullTime;
    }

    public void setNewBgVersion(long newBgVersion) {
        this.newBgVersion = newBgVersion;
    }

    public void setNewExpire(String newExpire) {
        this.newExpire = newExpire;
    }

    public void setNewFilterVersion(long newFilterVersion) {
        this.newFilterVersion = newFilterVersion;
    }

    public void setNewStickerVersion(long newStickerVersion) {
        this.newStickerVersion = newStickerVersion;
    }

    public void setNewStringsVersion(long newStringsVersion) {
        this.newStringsVersion = newStringsVersion;
    }

    public void setNewTemplateVersion(long newTemplateVersion) {
        this.newTemplateVersion = newTemplateVersion;
    }

    public void setPollPeriod(String pollPeriod) {
        this.pollPeriod = pollPeriod;
    }

    public void setRefresh(String refresh) {
        this.refresh = refresh;
    }

    public void setStickerVersion(long stickerVersion) {
        this.stickerVersion = stickerVersion;
    }

    public void setStringsVersion(long stringsVersion) {
        this.stringsVersion = stringsVersion;
    }

    public void setTemplateVersion(long templateVersion) {
        this.templateVersion = templateVersion;
    }

    public void setUpdateFromDefault(boolean updateFromDefault) {
        this.updateFromDefault = updateFromDefault;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    /**
     * Stale while the pending target is strictly higher than the applied version: bgVersion 3 with
     * newBgVersion 5 gives true, and setBgVersion(5) turns it false; the other four checks follow
     * the same rule.
     */
    public boolean bgNeedUpdate() {
        return newBgVersion > bgVersion;
    }

    public boolean filterNeedUpdate() {
        return newFilterVersion > filterVersion;
    }

    public boolean stickerNeedUpdate() {
        return newStickerVersion > stickerVersion;
    }

    public boolean stringsNeedUpdate() {
        return newStringsVersion > stringsVersion;
    }

    public boolean templateNeedUpdate() {
        return newTemplateVersion > templateVersion;
    }

    @Override
    public String toString() {
        return "ResourceConfigEntry{" +
                "version=" + version +
                ", bgVersion=" + bgVersion +
                ", filterVersion=" + filterVersion +
                ", stickerVersion=" + stickerVersion +
                ", stringsVersion=" + stringsVersion +
                ", templateVersion=" + templateVersion +
                ", refresh='" + refresh + '\'' +
                ", newExpire='" + newExpire + '\'' +
                ", pollPeriod='" + pollPeriod + '\'' +
                ", condition='" + condition + '\'' +
                ", lastPullTime=" + lastPullTime +
                ", appVersionCode=" + appVersionCode +
                ", newBgVersion=" + newBgVersion +
                ", newFilterVersion=" + newFilterVersion +
                ", newStickerVersion=" + newStickerVersion +
                ", newStringsVersion=" + newStringsVersion +
                ", newTemplateVersion=" + newTemplateVersion +
                ", updateFromDefault=" + updateFromDefault +
                '}';
    }

    /**
     * @return true 有任一新版本，false 没有更新内容
     */
    public boolean update(ResourceConfigEntry newConfig, boolean fromDefault) {
        // Stays false unless at least one comparison below finds a strictly higher incoming
        // number; equal or lower values change nothing.
        boolean update = false;
        if (version < newConfig.getVersion()) {
            setVersion(newConfig.getVersion());
            setNewExpire(newConfig.getNewExpire());
            setRefresh(newConfig.getRefresh());
            update = true;
        }

        // Each category is compared against its applied version, not its pending target, so with
        // bgVersion 3 and newBgVersion 6 an incoming 5 still passes and sets the target to 5; the
        // applied version itself is not changed here.
        if (bgVersion < newConfig.getBgVersion()) {
            setNewBgVersion(newConfig.getBgVersion());
            update = true;
        }

        if (filterVersion < newConfig.getFilterVersion()) {
            setNewFilterVersion(newConfig.getFilterVersion());
            update = true;
        }

        if (stickerVersion < newConfig.getStickerVersion()) {
            setNewStickerVersion(newConfig.getStickerVersion());
            update = true;
        }

        if (stringsVersion < newConfig.getStringsVersion()) {
            setNewStringsVersion(newConfig.getStringsVersion());
            update = true;
        }

        if (templateVersion < newConfig.getTemplateVersion()) {
            setNewTemplateVersion(newConfig.getTemplateVersion());
            update = true;
        }

        // fromDefault is recorded only alongside an actual change, so a no-op merge leaves the
        // earlier flag in place.
        if (update)
            this.updateFromDefault = fromDefault;

        return update;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must mirror the Parcel constructor field by field; the trailing byte carries
        // updateFromDefault as 1 or 0.
        dest.writeLong(version);
        dest.writeLong(bgVersion);
        dest.writeLong(filterVersion);
        dest.writeLong(stickerVersion);
        dest.writeLong(stringsVersion);
        dest.writeLong(templateVersion);
        dest.writeString(refresh);
        dest.writeString(newExpire);
        dest.writeString(pollPeriod);
        dest.writeString(condition);
        dest.writeLong(lastPullTime);
        dest.writeLong(appVersionCode);
        dest.writeLong(newBgVersion);
        dest.writeLong(newFilterVersion);
        dest.writeLong(newStickerVersion);
        dest.writeLong(newStringsVersion);
        dest.writeLong(newTemplateVersion);
        dest.writeByte((byte) (updateFromDefault ? 1 : 0));
    }
}
