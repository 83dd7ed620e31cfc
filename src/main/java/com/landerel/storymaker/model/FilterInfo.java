/*
 * Filter item that keeps a comma-separated command string and builds a GpuFilter from it on
 * demand. setCmd stores the command and drops the cached split. getImageFilter builds a filter
 * whenever none exists or the current one reports it is not initialized, parsing each part with
 * FilterParser. One part is used directly, several parts are wrapped in a FilterChain, and a null,
 * empty or part-less command gives a plain GpuFilter. Constructors build an item from ids and
 * strings, from a FilterEntry, or by copying another FilterInfo.
 */
package com.landerel.storymaker.model;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import com.landerel.storymaker.entry.FilterEntry;
import com.landerel.storymaker.gpuimage.FilterParser;
import com.landerel.storymaker.gpuimage.filter.FilterChain;
import com.landerel.storymaker.gpuimage.filter.GpuFilter;
import com.landerel.storymaker.resource.MaterialCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class FilterInfo extends ItemInfo {

	private Language[] mNames;
	private long mPackageId;

	private GpuFilter mImageFilter;
	private String mCmd;
	private String mPackageFolder;
	private Map<String, ArrayList<String>> mParamsMap = new HashMap<>();
	private String[] mCommands;

	private static final String TAG = FilterInfo.class.getSimpleName();
	private Bitmap iconBitmap;
	private boolean iconChanged;
	private FilterEntry filterEntry;
	private String uniqueName;
	public boolean isOrigin;

	private float intensity = 1.0f;

	public FilterInfo() {
	}

	public FilterInfo(long id, String title, String cmd) {
		this.setId(id);
		this.setTitle(title);
		this.setCmd(cmd);
	}

	public FilterInfo(long id, String title, String thumbnail, String selectedThumbnail, String cmd, int actionType, String lastModified, String remoteVersion) {
		this.setId(id);
		this.setLastModified(lastModified);
		this.setStatus(remoteVersion);
		this.setTitle(title);
		this.setThumbnail(thumbnail);
		this.setSelectedThumbnail(selectedThumbnail);
		this.setCmd(cmd);
		// The actionType argument is stored as the package id, widened from int to long.
		this.setPackageId(actionType);

	}

	/**
	 * The title is translated through MaterialCache using the entry's label and unique name. The
	 * command is set only when the entry is downloaded; otherwise mCmd stays null and
	 * getImageFilter yields a plain GpuFilter.
	 */
	public FilterInfo(FilterEntry filterEntry) {
		this.filterEntry = filterEntry;
		this.setTitle(MaterialCache.getInstance().translate(filterEntry.getFilterLabel(), filterEntry.getFilterUniqueName()));
		this.setUniqueName(filterEntry.getFilterUniqueName());
		if (filterEntry.isDownloaded()) {
			this.setCmd(filterEntry.getCompleteCommand());
		}
	}

	/**
	 * Copies fields one by one and shares the same mCommands array, FilterEntry and
	 * collageImageEntry references with the source. mImageFilter, the icon and the package and
	 * language fields are not copied, so the copy builds its own filter on its first
	 * getImageFilter call. A null argument leaves every field at its default.
	 */
	public FilterInfo(FilterInfo filterInfo) {
		if (filterInfo != null) {
			this.mId = filterInfo.mId;
			this.filterEntry = filterInfo.filterEntry;
			this.intensity = filterInfo.intensity;
			this.isOrigin = filterInfo.isOrigin;
			this.mCmd = filterInfo.mCmd;
			this.mCommands = filterInfo.mCommands;
			this.eventName = filterInfo.eventName;
			this.mTitle = filterInfo.mTitle;
			this.uniqueName = filterInfo.uniqueName;
			this.mActionType = filterInfo.mActionType;
			this.mDataType = filterInfo.mDataType;
			this.collageImageEntry = filterInfo.collageImageEntry;
			this.mShowingType = filterInfo.mShowingType;
			this.mEnable = filterInfo.mEnable;
			this.mSelected = filterInfo.mSelected;
			this.mSelectedThumbnail = filterInfo.mSelectedThumbnail;
			this.mThumbnail = filterInfo.mThumbnail;
		}

	}

	public FilterInfo(String uniqueName, String cmd) {
		this.setUniqueName(uniqueName);
		this.setCmd(cmd);
	}

	private void buildImageFilter() {
		// A null or empty command skips parsing and gives a bare GpuFilter.
		if (mCmd == null || mCmd.length() < 1) {
			mImageFilter = new GpuFilter();
			return;
		}
		// The split is cached in mCommands and reused on later rebuilds until setCmd changes the command.
		if (mCommands == null) {
			mCommands = mCmd.split(",");
		}

		List<GpuFilter> filterList = new ArrayList<GpuFilter>();
		if (mCommands != null) {
			for (String cmd : mCommands) {
				filterList.add(FilterParser.createFilter(cmd));
			}
		}
		// For example, a command with three comma-separated parts yields three filters wrapped in
		// one FilterChain, while a single part is used as is. A command made only of commas, such
		// as ",,", splits into an empty array and reaches the last branch.
		if (filterList.size() > 1) {
			mImageFilter = new FilterChain(filterList);
		} else if (filterList.size() > 0) {
			mImageFilter = filterList.get(0);
		} else {
			mImageFilter = new GpuFilter();
		}

	}

	public String getCmd() {
		return mCmd;
	}

	public FilterEntry getFilterEntry() {
		return filterEntry;
	}

	public Bitmap getIconBitmap() {
		return iconBitmap;
	}

	public GpuFilter getImageFilter() {
		// A filter that is not yet initialized is replaced by a freshly built one on every call. A
		// rebuild reuses the split cached in mCommands.
		if (mImageFilter == null || !mImageFilter.isInitialized()) {
			buildImageFilter();
		}
		return mImageFilter;
	}

	public float getIntensity() {
		return intensity;
	}

	public Language[] getLanguages() {
		return mNames;
	}

	public String getPackageFolder() {
		return mPackageFolder;
	}

	public long getPackageId() {
		return mPackageId;
	}

	public String getUniqueName() {
		return uniqueName;
	}

	public boolean isIconChanged() {
		return iconChanged;
	}

	/**
	 * Clearing mCommands makes the next build split the new command. mImageFilter is kept, so
	 * getImageFilter keeps returning the old filter for as long as that filter reports itself
	 * initialized.
	 */
	public void setCmd(String cmd) {
		mCmd = cmd;
		mCommands = null;
	}

	public void setFilterEntry(FilterEntry filterEntry) {
		this.filterEntry = filterEntry;
	}

	public void setIconBitmap(Bitmap iconBitmap) {
		this.iconBitmap = iconBitmap;
	}

	public void setIconChanged(boolean iconChanged) {
		this.iconChanged = iconChanged;
	}

	public void setIntensity(float intensity) {
		this.intensity = intensity;
	}

	public void setLanguages(Language[] langs) {
		mNames = langs;
	}

	public void setPackageFolder(String packageFolder) {
		mPackageFolder = packageFolder;
	}

	public void setPackageId(long packageId) {
		mPackageId = packageId;
	}

	public void setUniqueName(String uniqueName) {
		this.uniqueName = uniqueName;
	}

	/**
	 * mCommands shows as null until a build has split the command. The bitmap, filter and entry
	 * appear through their own toString.
	 */
	@Override
	public String toString() {
		return "FilterInfo{" + "mNames=" + Arrays.toString(mNames) + ", mPackageId=" + mPackageId + ", mImageFilter=" + mImageFilter + ", mCmd='" + mCmd + '\'' + ", mPackageFolder='" + mPackageFolder + '\'' + ", mParamsMap=" + mParamsMap + ", mCommands=" + Arrays.toString(mCommands) + ", iconBitmap=" + iconBitmap + ", iconChanged=" + iconChanged + ", filterEntry=" + filterEntry + ", uniqueName='" + uniqueName + '\'' + ", isOrigin=" + isOrigin + ", intensity=" + intensity + '}';
	}


}
