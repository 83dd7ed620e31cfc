package com.landerel.storymaker.model;

/**
 * The common data of a selectable item in the editor's lists (filters, background choices): id,
 * title, thumbnails, type and state.
 */
public class ItemInfo {
    protected long mId;
    protected String mTitle;
    protected String eventName;
    protected int mActionType;
    protected int mDataType;
    protected int mShowingType;
    protected boolean mEnable = true;
    protected boolean mSelected;
    protected String mThumbnail;
    protected String mSelectedThumbnail;
    protected String mLastModified;
    protected String mStatus;
    public CollageImageEntry collageImageEntry = new CollageImageEntry();

    /** The image an item shows: its id and where the image comes from. */
    public static class CollageImageEntry {
        public long id;
        public String imageSource;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setLastModified(String lastModified) {
        mLastModified = lastModified;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public void setThumbnail(String thumbnail) {
        mThumbnail = thumbnail;
    }

    public void setSelectedThumbnail(String selectedThumbnail) {
        mSelectedThumbnail = selectedThumbnail;
    }
}
