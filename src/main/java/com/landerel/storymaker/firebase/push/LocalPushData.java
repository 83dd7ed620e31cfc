/*
 * Carries the content of a locally built notification as a Parcelable. It holds four text fields
 * taken from a string map, plus optional background, filter, sticker and template entries, a type
 * string, a flag, an integer id and a name, all set through setters. getActionIntent puts the
 * whole object into an Intent aimed at NotiRecieverActivity and marks it as coming from a local
 * notification. writeToParcel and the Parcel constructor read and write fields in the same fixed
 * order, and must keep matching.
 */
package com.landerel.storymaker.firebase.push;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.landerel.storymaker.entry.BackgroundEntry;
import com.landerel.storymaker.entry.BackgroundPack;
import com.landerel.storymaker.entry.FilterEntry;
import com.landerel.storymaker.entry.StickerEntry;
import com.landerel.storymaker.entry.StickerPack;
import com.landerel.storymaker.entry.TemplateEntry;

import java.util.Map;

public class LocalPushData implements Parcelable {

    /**
     * Android uses this to rebuild instances from a Parcel through the protected constructor, for
     * example when the receiving activity reads the "local_data" extra.
     */
    public static final Creator<LocalPushData> CREATOR = new Creator<LocalPushData>() {
        @Override
        public LocalPushData createFromParcel(Parcel source) {
            return new LocalPushData(source);
        }

        @Override
        public LocalPushData[] newArray(int size) {
            return new LocalPushData[size];
        }
    };

    /**
     * When built from a map, noti_image and noti_url are trimmed; title and description are kept
     * exactly as given.
     */
    private String noti_title;
    private String noti_description;
    private String noti_image;
    private String noti_url;

    private BackgroundEntry backgroundEntry;
    private BackgroundPack backgroundPack;
    private FilterEntry filterEntry;
    private StickerEntry stickerEntry;
    private StickerPack stickerPack;


    private boolean showGroup1;
    /**
     * Read by both getType and getmType and written by both setType and setmType. These are two
     * names for one field.
     */
    private String mType;

    private int notiId;
    private String notiName;
    /**
     * These key constants are public static but not final, so any code can reassign them at
     * runtime.
     */
    public static String BACKGROUND_ENTRY = "background_entry";
    public static String BACKGROUND_PACK ="background_pack";
    public static String FILTER_ENTRY = "filter_entry";
    public static String STICKER_ENTRY = "sticker_entry";
    public static String STICKER_PACK = "sticker_pack";


    private TemplateEntry templateEntry;

    /**
     * Missing keys leave the matching field null. Every field not read here keeps its default
     * (null, false or 0) until a setter is called.
     */
    public LocalPushData(Map<String, String> data) {
        noti_title = data.get("noti_title");
        noti_description = data.get("noti_description");
        noti_image = data.get("noti_image");
        noti_url = data.get("noti_url");
        if (noti_image != null) {
            noti_image = noti_image.trim();
        }
        if (noti_url != null) {
            noti_url = noti_url.trim();
        }
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows starting the activity from a context that is not an Activity.
     * The object is put in as a Parcelable extra, so every attached entry is serialized along with
     * it.
     */
    public Intent getActionIntent(Context context) {
        Intent intent = new Intent(context, NotiRecieverActivity.class);
        intent.putExtra("from_local_notification", true);
        intent.putExtra("local_data", this);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public BackgroundEntry getBackgroundEntry() {
        return backgroundEntry;
    }

    public BackgroundPack getBackgroundPack() {
        return backgroundPack;
    }

    public FilterEntry getFilterEntry() {
        return filterEntry;
    }

    public int getNotiId() {
        return notiId;
    }

    public String getNotiName() {
        return notiName;
    }

    public String getNoti_description() {
        return noti_description;
    }

    public String getNoti_image() {
        return noti_image;
    }

    public String getNoti_title() {
        return noti_title;
    }

    public String getNoti_url() {
        return noti_url;
    }

    public StickerEntry getStickerEntry() {
        return stickerEntry;
    }

    public StickerPack getStickerPack() {
        return stickerPack;
    }

    public TemplateEntry getTemplateEntry() {
        return templateEntry;
    }

    /**
     * Same value as getmType.
     */
    public String getType() {
        return mType;
    }

    /**
     * Same value as getType.
     */
    public String getmType() {
        return mType;
    }

    public boolean isShowGroup1() {
        return showGroup1;
    }

    public void setBackgroundEntry(BackgroundEntry backgroundEntry) {
        this.backgroundEntry = backgroundEntry;
    }

    public void setBackgroundPack(BackgroundPack backgroundPack) {
        this.backgroundPack = backgroundPack;
    }

    public void setFilterEntry(FilterEntry filterEntry) {
        this.filterEntry = filterEntry;
    }

    public void setNotiId(int notiId) {
        this.notiId = notiId;
    }

    public void setNotiName(String notiName) {
        this.notiName = notiName;
    }

    public void setNoti_description(String noti_description) {
        this.noti_description = noti_description;
    }

    public void setNoti_image(String noti_image) {
        this.noti_image = noti_image;
    }

    public void setNoti_title(String noti_title) {
        this.noti_title = noti_title;
    }

    public void setNoti_url(String noti_url) {
        this.noti_url = noti_url;
    }

    public void setShowGroup1(boolean showGroup1) {
        this.showGroup1 = showGroup1;
    }

    public void setStickerEntry(StickerEntry stickerEntry) {
        this.stickerEntry = stickerEntry;
    }

    public void setStickerPack(StickerPack stickerPack) {
        this.stickerPack = stickerPack;
    }

    public void setTemplateEntry(TemplateEntry templateEntry) {
        this.templateEntry = templateEntry;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    /**
     * The write order must exactly match the read order in LocalPushData(Parcel). Adding, removing
     * or reordering a field on only one side shifts every later read.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(noti_title);
        dest.writeString(noti_description);
        dest.writeString(noti_image);
        dest.writeString(noti_url);
        dest.writeParcelable(backgroundEntry, flags);
        dest.writeParcelable(backgroundPack, flags);
        dest.writeParcelable(filterEntry, flags);
        dest.writeParcelable(stickerEntry, flags);
        dest.writeParcelable(stickerPack, flags);
        // The boolean is stored as one byte, 1 or 0, because it is read back with readByte.
        dest.writeByte(showGroup1 ? (byte) 1 : (byte) 0);
        dest.writeString(mType);
        dest.writeInt(notiId);
        dest.writeString(notiName);
        dest.writeParcelable(templateEntry, flags);
    }

    protected LocalPushData(Parcel in) {
        noti_title = in.readString();
        noti_description = in.readString();
        noti_image = in.readString();
        noti_url = in.readString();
        // Each entry is read with its own class's loader so its CREATOR can be found. An entry
        // written as null comes back as null.
        backgroundEntry = (BackgroundEntry) in.readParcelable(BackgroundEntry.class.getClassLoader());
        backgroundPack = (BackgroundPack) in.readParcelable(BackgroundPack.class.getClassLoader());
        filterEntry = (FilterEntry) in.readParcelable(FilterEntry.class.getClassLoader());
        stickerEntry = (StickerEntry) in.readParcelable(StickerEntry.class.getClassLoader());
        stickerPack = (StickerPack) in.readParcelable(StickerPack.class.getClassLoader());
        showGroup1 = in.readByte() != 0;
        mType = in.readString();
        notiId = in.readInt();
        notiName = in.readString();
        templateEntry = (TemplateEntry) in.readParcelable(TemplateEntry.class.getClassLoader());
    }
}
