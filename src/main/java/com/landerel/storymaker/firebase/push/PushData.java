/*
 * Carries a remote push notification's title, description, image and URL as a Parcelable, read
 * from a message map under the PARAMS_ keys. Image and URL are trimmed. getActionIntent puts the
 * object into an Intent for NotiRecieverActivity, marked as coming from a push. The parcel write
 * and read order of the four strings must stay the same.
 */
package com.landerel.storymaker.firebase.push;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class PushData implements Parcelable {
    /**
     * StoryMessagingService fills its message map under these same keys, so changing a value here
     * changes which payload entries are picked up.
     */
    public static final String PARAMS_NOTI_DESCRIPTION = "noti_description";
    public static final String PARAMS_NOTI_IMAGE = "noti_image";
    public static final String PARAMS_NOTI_TITLE = "noti_title";
    public static final String PARAMS_NOTI_URL = "noti_url";

    public static final Creator<PushData> CREATOR = new Creator<PushData>() {
        @Override
        public PushData createFromParcel(Parcel in) {
            return new PushData(in);
        }

        @Override
        public PushData[] newArray(int size) {
            return new PushData[size];
        }
    };

    private String noti_title;
    private String noti_description;
    private String noti_image;
    private String noti_url;

    /**
     * Any key missing from the map leaves its field null; title and description are not trimmed.
     */
    public PushData(Map<String, String> params) {
        noti_title = params.get(PARAMS_NOTI_TITLE);
        noti_description = params.get(PARAMS_NOTI_DESCRIPTION);
        noti_image = params.get(PARAMS_NOTI_IMAGE);
        noti_url = params.get(PARAMS_NOTI_URL);
        if (noti_image != null) {
            noti_image = noti_image.trim();
        }
        if (noti_url != null) {
            noti_url = noti_url.trim();
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * No activity flags are set here. StoryMessagingService wraps this intent in a PendingIntent
     * with a fixed request code.
     */
    public Intent getActionIntent(Context context) {
        Intent intent = new Intent(context, NotiRecieverActivity.class);
        intent.putExtra("from_push_notification", true);
        intent.putExtra("push_data", this);
        return intent;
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

    /**
     * Must stay in the same order as the reads in PushData(Parcel).
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(noti_title);
        dest.writeString(noti_description);
        dest.writeString(noti_image);
        dest.writeString(noti_url);
    }

    protected PushData(Parcel in) {
        noti_title = in.readString();
        noti_description = in.readString();
        noti_image = in.readString();
        noti_url = in.readString();
    }
}
