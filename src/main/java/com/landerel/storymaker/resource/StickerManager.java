/*
 * Keeps the in-memory and database list of sticker packs in step with a JSON config read from the
 * network or from app assets, and downloads pack archives on request. Config text passes through
 * applyRemoteJson, which parses it, drops packs by country, language and app condition, then hands
 * them to mergePacks to rebuild the stored list. Downloads start in downloadPack, run on a pool
 * thread through downloadPackFile and unzipPack, and come back through onDownloadProgress,
 * onDownloadSuccess or onDownloadFailed. Listener callbacks are posted to the handler. init must
 * run first, since most methods use its context, handler and DAO.
 */
package com.landerel.storymaker.resource;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landerel.storymaker.entry.RemoteStickerPack;
import com.landerel.storymaker.entry.StickerEntry;
import com.landerel.storymaker.entry.StickerExtra;
import com.landerel.storymaker.entry.StickerPack;
import com.landerel.storymaker.entry.StickerPackDao;
import com.landerel.storymaker.listener.GenericItemListener;
import com.landerel.storymaker.util.AppPrefs;
import com.landerel.storymaker.util.ExecutorPools;
import com.landerel.storymaker.util.FileUtils;
import com.landerel.storymaker.util.LocaleUtils;
import com.landerel.storymaker.util.NetworkUtils;
import com.landerel.storymaker.util.ParseUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.json.JSONObject;

public class StickerManager {

	private Context context;
	private Handler handler;
	private Gson gson = new Gson();
	private StickerPackDao packDao;
	/**
	 * The current pack list; mergePacks replaces its contents and the download callbacks change
	 * entries in place, and it is also read from other threads.
	 */
	private final List<StickerPack> packs = Collections.synchronizedList(new ArrayList<StickerPack>());
	/**
	 * Listeners per pack unique name, waiting for a download result; notifyDownloadResult empties
	 * a name's list after one delivery.
	 */
	private final HashMap<String, List<GenericItemListener<StickerPack>>> packListeners = new HashMap<>();

	// Sorts by create time, newest first.
	static int compareNewPacks(StickerPack pack, StickerPack other) {
		// Treats the packs as equal when either pack is null or the first pack has no create time.
		if (pack != null && other != null && pack.getPackCreateTime() != null) {
			return other.getPackCreateTime().compareTo(pack.getPackCreateTime());
		}
		return 0;
	}

	// Sorts by create time, newest first.
	static int compareUnshownPacks(StickerPack pack, StickerPack other) {
		// Unlike its neighbours, this one checks the second pack's create time for null.
		if (pack != null && other != null && other.getPackCreateTime() != null) {
			return other.getPackCreateTime().compareTo(pack.getPackCreateTime());
		}
		return 0;
	}

	// Sorts by create time, newest first.
	static int compareShownPacks(StickerPack pack, StickerPack other) {
		if (pack != null && other != null && pack.getPackCreateTime() != null) {
			return other.getPackCreateTime().compareTo(pack.getPackCreateTime());
		}
		return 0;
	}

	/**
	 * Lookup goes through indexOf, so it finds the stored entry that equals() matches to temp and
	 * returns null when there is none.
	 */
	private static StickerPack findPack(StickerPack temp, List<StickerPack> in) {
		final int i = in.indexOf(temp);
		return i != -1 ? in.get(i) : null;
	}

	private static StickerPack findPackByName(String packName, List<StickerPack> in) {
		// A pack built from the name alone is used as the key for the equals() match in findPack.
		final StickerPack temp = new StickerPack(packName);
		return findPack(temp, in);
	}

	public static List<StickerPack> convertRemotePacks(List<RemoteStickerPack> remotePacks) {
		final List<StickerPack> list = new ArrayList<>();
		for (RemoteStickerPack rsp : remotePacks) {
			list.add(rsp.convertToStickerPack());
		}
		return list;
	}

	/**
	 * Creates the list the first time a name is seen; the same listener can be added more than
	 * once and is then called once per entry.
	 */
	private void addListener(String packName, GenericItemListener<StickerPack> listener) {
		List<GenericItemListener<StickerPack>> listeners = packListeners.get(packName);
		if (listeners == null) {
			listeners = new ArrayList<>();
			packListeners.put(packName, listeners);
		}
		listeners.add(listener);
	}

	/**
	 * Rebuilds the pack list from newPack: packs missing from newPack are dropped, and the kept
	 * ones are ordered as downloaded or already seen, then brand new, then new but never shown,
	 * then new and shown.
	 */
	private synchronized void mergePacks(List<StickerPack> newPack, boolean pullFromRemote) {
		ResourceConfigManager.log("ResStickerManager mergeStickerPackList newPacks = " + newPack);
		// Posted to the handler, which runs posts in order, so the time is stored before the work
		// refreshLocalStickers queues.
		handler.post(new Runnable() {
			@Override
			public void run() {
				AppPrefs.setPullStickerConfigTime(System.currentTimeMillis());
			}
		});

		final List<StickerPack> allPacks = new ArrayList<>();
		final List<StickerPack> inactivePacks = new ArrayList<>();
		final List<StickerPack> resultPacks = new ArrayList<>();
		final List<StickerPack> aheadPacks = new ArrayList<>();
		StickerEntry firstSticker = null;
		for (StickerPack pack : newPack) {
			final int index = packs.indexOf(pack);
			ResourceConfigManager.log("mergePacks index = " + index + "  " + pack.getPackUniqueName());
			// A pack not stored yet is skipped once its invalidate date has passed.
			if (index == -1) {
				if (FileUtils.isDateExpired(pack.getPackInvalidate())) {
					continue;
				}

				// An already downloaded pack goes straight into the result; otherwise its cover
				// download starts now and it joins the new group.
				if (pack.isPackDownloaded()) {
					pack.setNewPack(false);
					resultPacks.add(pack);
				} else {
					pack.setNewPack(true);
					pack.setDownloading(false);
					allPacks.add(pack);
					ResourceConfigManager.getInstance(context).downloadAsync(pack.getCompletePackCoverUrl(), pack.getCoverFile());
				}
			} else {
				StickerPack existingPack = packs.get(index);

				// A stored pack past its invalidate date is kept only if it was downloaded.
				if (FileUtils.isDateExpired(existingPack.getPackInvalidate()) && !existingPack.isPackDownloaded()) {
					continue;
				}

				final List<StickerEntry> oldStickers = existingPack.getStickerList();
				// Stickers missing from the stored pack are flagged new and fetched; known ones
				// keep their stored first-show time.
				for (StickerEntry sticker : pack.getStickerList()) {
					final int sIndex = oldStickers.indexOf(sticker);
					if (sIndex == -1) {
						if (firstSticker == null) {
							firstSticker = sticker;
						}
						sticker.setNewSticker(true);
						ResourceConfigManager.getInstance(context).downloadAsync(sticker.getStickerUrl(), sticker.getStickerFile());
					} else {
						StickerEntry oldSticker = oldStickers.get(sIndex);
						sticker.setNewSticker(false);
						sticker.setFirstShowTime(oldSticker.getFirstShowTime());
					}
				}
				// The incoming pack takes over the stored pack's new, first-show and downloaded
				// flags, since the remote data lacks them.
				pack.setNewPack(existingPack.isNewPack());
				pack.setFirstShowTime(existingPack.getFirstShowTime());
				pack.setPackDownloaded(existingPack.isPackDownloaded());

				// A stored pack that is no longer new, or is downloaded, goes straight into the
				// result.
				if (!existingPack.isNewPack() || existingPack.isPackDownloaded()) {
					pack.setNewPack(false);
					resultPacks.add(pack);
				} else {
					// A first-show time of 0 means the new pack was never shown, so it goes in the
					// inactive group; otherwise it goes in the ahead group.
					final long ft = existingPack.getFirstShowTime();
					if (ft == 0) {
						inactivePacks.add(pack);
					} else {
						aheadPacks.add(pack);
					}
				}
			}
		}

		int count = 0;

		if (allPacks.size() > 1) {
			Collections.sort(allPacks, StickerPackComparator.INSTANCE);
		}

		// Under 100 new packs, all are added without counting, and the inactive and ahead groups
		// then share a cap of 100. With 3 new and 120 inactive, the result takes 3 new and the
		// first 100 inactive by name, and no ahead packs.
		if (allPacks.size() < 100) {
			resultPacks.addAll(allPacks);

			if (inactivePacks.size() > 1) {
				Collections.sort(inactivePacks, StickerNameComparator.INSTANCE);
			}
			for (StickerPack pack : inactivePacks) {
				if (count >= 100) {
					break;
				}
				resultPacks.add(pack);
				++count;
			}

			if (count < 100) {
				if (aheadPacks.size() > 1) {
					Collections.sort(aheadPacks, StickerPackSecondaryComparator.INSTANCE);
				}
				for (StickerPack pack : aheadPacks) {
					if (count >= 100) {
						break;
					}
					resultPacks.add(pack);
					++count;
				}
			}
		} else {
			// With 100 or more new packs, only the first 100 after sorting are kept, and the
			// inactive and ahead groups are left out.
			for (StickerPack pack : allPacks) {
				if (count < 100) {
					resultPacks.add(pack);
					++count;
				}
			}
		}

		// An empty result leaves both the list and the database as they were.
		if (resultPacks.size() > 0) {
			this.packs.clear();
			this.packs.addAll(resultPacks);

			try {
				// The table is cleared and written again from the new list. A failure here is
				// swallowed, so memory and database can then differ.
				packDao.deleteAll();
				packDao.insertOrReplaceInTx(packs, true);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns the unzip result; any exception is appended to errMsgBuffer and reported as false.
	 */
	private boolean downloadPackFile(String packName, String packUrl, File resourceDir, StringBuilder errMsgBuffer) {
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			// The trust manager comes from FileUtils and is the only one given to this TLS
			// context.
			sc.init(null, new TrustManager[]{FileUtils.newTrustManager()}, null);
			SSLSocketFactory ssf = sc.getSocketFactory();
			URL downloadUrl = new URL(packUrl);
			// Connects directly with Proxy.NO_PROXY and 60-second connect and read timeouts.
			HttpsURLConnection connection = (HttpsURLConnection) downloadUrl.openConnection(Proxy.NO_PROXY);
			connection.setSSLSocketFactory(ssf);
			connection.setUseCaches(false);
			connection.setRequestMethod("GET");
			connection.setRequestProperty("content-type", "application/octet-stream");
			connection.setConnectTimeout(60000);
			connection.setReadTimeout(60000);
			connection.connect();

			boolean success = unzipPack(packName, connection, resourceDir.getAbsolutePath(), errMsgBuffer);
			connection.disconnect();
			return success;
		} catch (Exception e) {
			e.printStackTrace();
			errMsgBuffer.append("dlStickerPackFile: ").append(e.getMessage());
			ResourceConfigManager.log("downloadStickerPackFile exception = " + e);
			return false;
		}
	}

	/**
	 * Streams the zip straight from the response into baseFolder and reports progress to the
	 * singleton as it goes. Returns true only after every entry is written on an HTTP 200 reply.
	 */
	private static boolean unzipPack(String packName, HttpsURLConnection connection, String baseFolder, StringBuilder errMsgBuffer) {
		final List<Closeable> closeables = new ArrayList<>();
		try {

			int statusCode = connection.getResponseCode();
			if (statusCode == HttpsURLConnection.HTTP_OK) {
				final long length;
				// getContentLengthLong exists only from API 24 on, so older devices get the length
				// from FileUtils.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					length = connection.getContentLengthLong();
				} else {
					length = FileUtils.getContentLength(connection);
				}

				ResourceConfigManager.log("unzipFolder length = " + length);

				final InputStream inputStream = connection.getInputStream();
				final ZipInputStream zipInputStream = new ZipInputStream(inputStream);

				ZipEntry zipEntry;
				long count = 0;
				int percent;
				int lastPercent = -1;

				// Entries are written in archive order, and an existing file is overwritten.
				while ((zipEntry = zipInputStream.getNextEntry()) != null) {
					String zipEntryName = zipEntry.getName();
					if (zipEntry.isDirectory()) {
						// Strips the trailing slash from a directory entry name before resolving
						// it.
						zipEntryName = zipEntryName.substring(0, zipEntryName.length() - 1);
						File folder = resolveEntryFile(baseFolder, zipEntryName);
						folder.mkdirs();
					} else {
						ResourceConfigManager.log("unzipFolder " + baseFolder + File.separator + zipEntryName);
						File file = resolveEntryFile(baseFolder, zipEntryName);
						if (!file.exists()) {
							ResourceConfigManager.log("unzipFolder Create the file:" + baseFolder + File.separator + zipEntryName);
							file.getParentFile().mkdirs();
							file.createNewFile();
						}
						final FileOutputStream fileOutputStream = new FileOutputStream(file);
						closeables.add(fileOutputStream);
						int len;
						byte buffer[] = new byte[1024];
						while ((len = zipInputStream.read(buffer)) != -1) {
							fileOutputStream.write(buffer, 0, len);
							count += len;

							ResourceConfigManager.log("unzipFolder count = " + count);
							// Percent covers bytes over the whole archive, not per entry: with
							// length 2000 and 1024 bytes written, 1024*100/2000 gives 51. A length
							// of 0 pins the value at 70.
							if (length != 0) {
								percent = (int) (count * 100 / length);
							} else {
								percent = 70;
							}

							// Sends a call only when the whole-number percent changes, which
							// limits posts to the handler.
							if (lastPercent != percent) {
								getInstance().onDownloadProgress(packName, percent);
								lastPercent = percent;
							}
						}
						fileOutputStream.flush();
						fileOutputStream.close();
					}
				}
				return true;
			}

			errMsgBuffer.append("sticker unzipFolder response code: ").append(connection.getResponseCode());
		} catch (Exception e) {
			e.printStackTrace();
			ResourceConfigManager.log("sticker unzipFolder e = " + e);
			errMsgBuffer.append("sticker unzipFolder: ").append(e.getMessage());
		} finally {
			// Closes every output stream opened here, including the one left open if a write
			// throws.
			FileUtils.closeAll(closeables);
		}

		return false;
	}

	/**
	 * Throws IOException when the entry's canonical path lies outside baseFolder's canonical path.
	 * For example, an entry named "../x" resolves beside the folder and is rejected.
	 */
	private static File resolveEntryFile(String baseFolder, String entryName) throws IOException {
		final String basePath = new File(baseFolder).getCanonicalPath();
		final File file = new File(baseFolder + File.separator + entryName);
		final String path = file.getCanonicalPath();
		// The separator is added before the prefix check, so a sibling folder whose name starts
		// with the base name does not pass.
		if (!path.equals(basePath) && !path.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
			throw new IOException("zip entry outside target folder: " + entryName);
		}
		return file;
	}

	/**
	 * Builds the decoration name of a sticker in a pack.
	 *
	 * @return the decoration name, or null when either argument is blank.
	 */
	public static String buildDecorationName(String packName, String sticker) {
		// Examples: pack "fun" with sticker "12" gives "decoration_fun_12"; sticker "star" gives
		// "decoration_star"; "decoration_star" is returned unchanged.
		String result;
		if (ParseUtils.isBlank(sticker) || ParseUtils.isBlank(packName)) {
			result = null;
		} else if (ParseUtils.isDigits(sticker)) {
			result = "decoration_" + packName + "_" + sticker;
		} else if (!sticker.contains("decoration_")) {
			result = "decoration_" + sticker;
		} else {
			result = sticker;
		}
		return result;
	}



	/**
	 * Volatile, so the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile StickerManager instance;

	public static StickerManager getInstance() {
		if (instance == null) {
			synchronized (StickerManager.class) {
				if (instance == null) {
					instance = new StickerManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Replaces the in-memory list with what the DAO holds; a null load leaves the list empty.
	 */
	public void init(Context context, StickerPackDao packDao, Handler handler) {
		this.context = context;
		this.handler = handler;
		this.packDao = packDao;

		packs.clear();
		List<StickerPack> list = packDao.loadAll();
		if (list != null) {
			ResourceConfigManager.log("ResStickerManager init " + list.size());
			packs.addAll(list);
		}
	}

	/**
	 * Creates the folder under the app files dir when it is missing.
	 */
	public static File getCoverDir() {
		String dir = FileUtils.getAppFilesDir().getAbsolutePath() + "/stickers/cover";

		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	public static File getResourceDir() {
		String dir = FileUtils.getAppFilesDir().getAbsolutePath() + "/stickers/resource";

		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	/**
	 * Unlike notifyDownloadResult, this keeps the listeners registered.
	 */
	public void notifyPackUpdated(StickerPack pack) {
		List<GenericItemListener<StickerPack>> listeners = packListeners.get(pack.getPackUniqueName());
		if (listeners != null) {
			for (GenericItemListener<StickerPack> listener : listeners) {
				if (listener != null) {
					listener.onItemProgress(pack);
				}
			}
		}
	}

	/**
	 * Held under the manager's lock, so only one caller can flip isDownloading and start the
	 * worker for a pack. Missing, already downloaded and URL-less packs are answered at once.
	 */
	public void downloadPack(StickerPack temp, GenericItemListener<StickerPack> listener) {
		synchronized (this) {
			String packName = temp.getPackUniqueName();

			StickerPack pack = findPack(temp, packs);
			if (pack == null) {
				if (listener != null) {
					listener.onItemResult(temp, false, "sticker pack is null");
				}
				return;
			}

			if (pack.isPackDownloaded()) {
				// Already downloaded
				if (listener != null) {
					listener.onItemResult(pack, true, "");
				}
				return;
			}

			String packUrl = pack.getCompletePackUrl();
			if (ParseUtils.isBlank(packUrl)) {
				if (listener != null) {
					listener.onItemResult(pack, false, "sticker pack url is null");
				}
				return;
			}

			// The listener is registered before the in-progress check, so a second caller during a
			// running download still gets that download's result.
			if (listener != null) {
				addListener(packName, listener);
				listener.onItemSelected(pack);
			}

			ResourceConfigManager.log("ResStickerManager downloadPack isDownloading = " + pack.isDownloading());
			if (pack.isDownloading()) {
				return;
			}

			pack.setDownloading(true);
			pack.setProgress(0);

			File resourceDir = getResourceDir();
			// The worker runs outside the lock; later progress and results come back through the
			// onDownload methods.
			ExecutorPools.cachedPool.execute(() -> downloadAndUnzip(resourceDir, packName, packUrl));
		}
	}

	/**
	 * Builds a new StickerPack from each stored one, so callers work on separate objects.
	 */
	private List<StickerPack> copyPacks() {
		final List<StickerPack> packs = this.packs;
		final List<StickerPack> result = new ArrayList<>();
		for (StickerPack pack : packs) {
			result.add(new StickerPack(pack));
		}
		return result;
	}

	private void postProgress(StickerPack pack) {
		handler.post(new StickerPackRunnable(this, pack));
	}

	private void deliverResult(StickerPack pack, boolean success, String errMsg) {
		handler.post(() -> notifyDownloadResult(pack, success, errMsg));
	}

	/**
	 * For packs not flagged new, drops stickers that are not local and are still downloading,
	 * missing or empty, and queues their download again. An exception ends the loop and returns
	 * the packs prepared so far.
	 */
	private List<StickerPack> prepareLocalPacks(List<StickerPack> packs) {
		final List<StickerPack> preparedPacks = new ArrayList<>();
		try {
			final ResourceConfigManager cache = ResourceConfigManager.getInstance(context);
			for (StickerPack srcPack : packs) {
				final StickerPack pack = new StickerPack(srcPack);
				boolean isNewPack = pack.isNewPack();
				if (!isNewPack) {
					List<StickerEntry> newStickerList = new ArrayList<>();
					List<StickerEntry> copyStickerList = srcPack.getStickerList();
					for (StickerEntry sticker : copyStickerList) {
						final File stickerFile = sticker.getStickerFile();
						if(!sticker.isInLocal() &&
								(cache.getDownloadingUrls().contains(sticker.getStickerUrl()) || !stickerFile.exists() || stickerFile.length() <= 0)) {
							cache.downloadAsync(sticker.getStickerUrl(), stickerFile);
						} else {
							newStickerList.add(new StickerEntry(sticker));
						}
					}
					pack.setStickerList(newStickerList);
				}
				preparedPacks.add(pack);
			}
		} catch (Exception ignored) {
		}
		return preparedPacks;
	}

	/**
	 * Keeps the stored order but moves two new packs to positions 1 and 2, rotating the choice
	 * once per day since the last config pull.
	 */
	public List<StickerPack> getFitPacks() {
		List<StickerPack> newPackList1 = new ArrayList<>();

		List<StickerPack> stickerPacks = prepareLocalPacks(copyPacks());

		ResourceConfigManager.log("getFitStickerPackList stickerPacks = " + stickerPacks);

		int count = 0;
		int selectPos = 0;
		int selectPos2 = 0;

		for (StickerPack pack : stickerPacks) {
			if (pack.isNewPack()) {
				++count;
			}
		}

		if (count > 0) {
			final long curLong = System.currentTimeMillis();
			final long timeLong = AppPrefs.getPullStickerConfigTime();
			final long timeInterval = 1000 * 60 * 60 * 24;
			// Whole days since the last pull, modulo the new-pack count: 7 days with 3 new packs
			// gives selectPos 1.
			final int days = (int) ((curLong - timeLong) / timeInterval);
			selectPos = days % (count);

			// A pull time in the future makes days negative, and the modulo result with it, so it
			// is reset to 0.
			if (selectPos > count - 1 || selectPos < 0) {
				selectPos = 0;
			}
		}

		// The second pick is the next new pack, or, at the end, the one before. With count 3 and
		// selectPos 2, selectPos2 becomes 2 and selectPos becomes 1. With a single new pack,
		// selectPos2 is 1 and never matches.
		if (count > 1) {
			selectPos2 = selectPos + 1;
			if (selectPos2 >= count) {
				selectPos2 = selectPos;
				selectPos = selectPos2 - 1;
			}
		} else {
			selectPos2 = 1;
		}

		ResourceConfigManager.log(count + " getFitStickerPackList selectPos = " + selectPos + "; selectPos2 = " + selectPos2);

		count = 0;
		for (StickerPack temp : stickerPacks) {
			if (temp.isNewPack()) {
				// Insertion at index 1 or 2 happens only when the result already holds enough
				// packs; otherwise the pack is appended in place.
				if (count == selectPos && newPackList1.size() > 1) {
					newPackList1.add(1, temp);
				} else if (count == selectPos2 && newPackList1.size() > 2) {
					newPackList1.add(2, temp);
				} else {
					newPackList1.add(temp);
				}
				count++;
			} else {
				newPackList1.add(temp);
			}
		}

		ResourceConfigManager.log("getFitStickerPackList resultList = " + newPackList1);

		return newPackList1;
	}

	/**
	 * Null text, or text that fails to parse, leaves the pack list untouched.
	 */
	public void applyRemoteJson(String stickerConfigJson, boolean pullFromRemote) {
		ResourceConfigManager.log("ResStickerManager deliverJson stickerConfigJson = " + stickerConfigJson);
		if (stickerConfigJson == null) {
			return;
		}

		final List<RemoteStickerPack> stickerList = parsePacksJson(stickerConfigJson);
		if (stickerList == null) {
			ResourceConfigManager.log("ResStickerManager deliverJson stickerPacks is null ");
			return;
		}

		// filter by country
		List<RemoteStickerPack> newstickerPackList1 = filterByCountry(stickerList);
		// filter by language
		List<RemoteStickerPack> newStickerPackList2 = filterByLanguage(newstickerPackList1);
		// filter by app condition
		List<RemoteStickerPack> newRemotePacks = filterByAppCondition(newStickerPackList2);
		// convert to local
		final List<StickerPack> newPacks = convertRemotePacks(newRemotePacks);
		// merge packs
		mergePacks(newPacks, pullFromRemote);
	}

	/**
	 * Returns true only when a first-show time was set: on a new pack, and, unless firstUpdate, on
	 * new stickers of a downloaded pack.
	 */
	private boolean markFirstShow(StickerPack pack, boolean firstUpdate) {
		boolean modified = false;
		if (pack.isNewPack()) {
			if (pack.getFirstShowTime() == 0) {
				pack.setFirstShowTime(System.currentTimeMillis());
				modified = true;
			}
			ResourceConfigManager.log("updateStickerPackNew " + pack.getFirstShowTime() + " " + System.currentTimeMillis());
		}

		if (!firstUpdate && pack.isPackDownloaded()) {
			List<StickerEntry> list = pack.getStickerList();
			for (StickerEntry subEntry : list) {
				if (subEntry.isNewSticker()) {
					if (subEntry.getFirstShowTime() == 0) {
						subEntry.setFirstShowTime(System.currentTimeMillis());
						modified = true;
					}
				}
			}
		}
		return modified;
	}

	/**
	 * The stored pack and the caller's copy are both stamped. Only a change to the stored one is
	 * saved.
	 */
	public void updatePack(StickerPack temp, boolean firstUpdate) {
		StickerPack pack = findPack(temp, packs);
		if (pack == null) {
			return;
		}

		boolean modified = markFirstShow(pack, firstUpdate);
		markFirstShow(temp, firstUpdate);
		if (modified) {
			packDao.insertOrReplace(pack);
		}
	}

	/**
	 * Each listener gets one result, and the name's list is then emptied so a later download
	 * starts with fresh listeners.
	 */
	public void notifyDownloadResult(StickerPack entry, boolean success, String errMsg) {
		List<GenericItemListener<StickerPack>> listeners = packListeners.get(entry.getPackUniqueName());
		if (listeners != null) {
			for (GenericItemListener<StickerPack> listener : listeners) {
				if (listener != null) {
					listener.onItemResult(entry, success, errMsg);
				}
			}
			listeners.clear();
		}
	}

	/**
	 * Called on a pool thread by downloadPack; success or failure goes to the matching onDownload
	 * method.
	 */
	public void downloadAndUnzip(File resourceDir, String packName, String packUrl) {
		if (!resourceDir.exists()) {
			resourceDir.mkdirs();
		}
		StringBuilder errMsgBuilder = new StringBuilder();
		boolean success = downloadPackFile(packName, packUrl, resourceDir, errMsgBuilder);
		if (success) {
			onDownloadSuccess(packName);
		} else {
			onDownloadFailed(packName, errMsgBuilder.toString());
		}
	}

	/**
	 * Called from unzipPack on the worker thread; repeats of the same value are dropped before a
	 * post to the handler.
	 */
	public void onDownloadProgress(String packUniqueName, int progress) {
		synchronized (this) {
			ResourceConfigManager.log("ResStickerManager notifyDownloadProgress uniqueName = " + packUniqueName + " " + progress);
			StickerPack pack = findPackByName(packUniqueName, packs);
			if (pack != null && pack.getProgress() != progress) {
				pack.setDownloading(true);
				pack.setProgress(progress);
				postProgress(pack);
			}
		}
	}

	/**
	 * Marks the pack downloaded and saves it before posting the result, so the database already
	 * reflects it when listeners run.
	 */
	public void onDownloadSuccess(String packUniqueName) {
		synchronized (this) {
			ResourceConfigManager.log("ResStickerManager updateDownloadSuccess uniqueName = ");
			StickerPack pack = findPackByName(packUniqueName, packs);
			if (pack != null) {
				pack.setDownloading(false);
				pack.setPackDownloaded(true);
				packDao.insertOrReplace(pack);
				deliverResult(pack, true, "");
			}
		}
	}

	/**
	 * Clears the downloading flag so a later downloadPack call can try again.
	 */
	public void onDownloadFailed(String packUniqueName, String errMsg) {
		synchronized (this) {
			ResourceConfigManager.log("ResStickerManager notifyDownloadFail uniqueName = " + packUniqueName);
			StickerPack pack = findPackByName(packUniqueName, packs);
			if (pack != null) {
				pack.setDownloading(false);
				deliverResult(pack, false, errMsg);
			}
		}
	}

	/**
	 * Reads the "pack_list" field as text and lets Gson turn it into packs; any exception returns
	 * null.
	 */
	private List<RemoteStickerPack> parsePacksJson(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			json = obj.optString("pack_list");
			return gson.fromJson(
					json,
					new TypeToken<ArrayList<RemoteStickerPack>>() {
					}.getType());
		} catch (Exception e) {
			ResourceConfigManager.log("parsePacksJson exception = " + e.getMessage());
			return null;
		}
	}

	/**
	 * A non-empty filter list excludes the listed countries, and otherwise a non-empty selected
	 * list admits only those. For example, filter ["us"] with device code "US" excludes the pack.
	 * Packs with no stickers are dropped, except when the country code is blank and the list is
	 * returned unchanged.
	 */
	private List<RemoteStickerPack> filterByCountry(List<RemoteStickerPack> list) {
		String countryCode = LocaleUtils.getCountryCode();
		ResourceConfigManager.log("filterCountry countryCode = " + countryCode);
		if (ParseUtils.isBlank(countryCode)) {
			return list;
		}

		List<RemoteStickerPack> newStickerPackList1 = new ArrayList<>();
		countryCode = countryCode.toLowerCase();

		for (RemoteStickerPack pack : list) {
			List<String> packStickerList = pack.getPackStickers();
			if (packStickerList == null || packStickerList.size() <= 0) {
				continue;
			}
			List<String> filterCountries = pack.getPackFilterCountry();
			List<String> selectedCountries = pack.getPackSelectedCountry();
			if (filterCountries != null && filterCountries.size() > 0) {
				if (!filterCountries.contains(countryCode)) {
					newStickerPackList1.add(pack);
				}
			} else if (selectedCountries != null && selectedCountries.size() > 0) {
				if (selectedCountries.contains(countryCode)) {
					newStickerPackList1.add(pack);
				}
			} else {
				newStickerPackList1.add(pack);
			}
		}
		return newStickerPackList1;
	}

	/**
	 * Same rules as filterByCountry, applied to the lowercased current language.
	 */
	private List<RemoteStickerPack> filterByLanguage(List<RemoteStickerPack> inList) {
		String language = LocaleUtils.getCurrentLanguage();
		ResourceConfigManager.log("sticker filterLan language = " + language);
		if (ParseUtils.isBlank(language)) {
			return inList;
		}

		List<RemoteStickerPack> outList = new ArrayList<>();
		language = language.toLowerCase();

		for (RemoteStickerPack pack : inList) {
			List<String> packStickerList = pack.getPackStickers();
			if (packStickerList == null || packStickerList.size() <= 0) {
				continue;
			}
			List<String> filterList = pack.getPackFilterLan();
			List<String> selectedList = pack.getPackSelectedLan();
			if (filterList != null && filterList.size() > 0) {
				if (!filterList.contains(language)) {
					outList.add(pack);
				}
			} else if (selectedList != null && selectedList.size() > 0) {
				if (selectedList.contains(language)) {
					outList.add(pack);
				}
			} else {
				outList.add(pack);
			}
		}
		return outList;
	}

	/**
	 * Packs without extra data or with a blank condition are kept; otherwise
	 * ResourceConfigManager.evalCondition decides.
	 */
	private List<RemoteStickerPack> filterByAppCondition(List<RemoteStickerPack> inList) {
		List<RemoteStickerPack> outList = new ArrayList<>();
		for (RemoteStickerPack pack : inList) {
			StickerExtra extra = pack.getPackStickerExtra();
			if (extra != null) {
				String condition = extra.getAppCondition();
				if (ParseUtils.isBlank(condition) || ResourceConfigManager.evalCondition(condition)) {
					outList.add(pack);
				}
			} else {
				outList.add(pack);
			}
		}
		return outList;
	}

	/**
	 * Network availability is checked before taking the lock. The fetch, merge and refresh then
	 * run while holding it.
	 */
	public void pullRemoteData() {

		if (!NetworkUtils.isNetworkAvailable(context)) {
			return;
		}
		synchronized (this) {
			ResourceConfigManager.log("ResStickerManager pullRemoteData");

			String STICKER_URL = "https://sticker-config.example/sticker.json";
			String stickerConfigJson = FileUtils.httpsGetJson(STICKER_URL, true, "sticker");
			ResourceConfigManager.log("ResStickerManager pullRemoteData httpsGetJson " + STICKER_URL);

			applyRemoteJson(stickerConfigJson, true);
			refreshLocalStickers(stickerConfigJson, true);
		}
	}

	/**
	 * Reads the bundled asset but passes true, so ResourceConfigManager.finishStickerUpdate is
	 * also called.
	 */
	public void updateLocalPacks() {
		synchronized (this) {
			ResourceConfigManager.log("ResStickerManager updateLocalPacks");
			String stickerAssetName = "sticker.json";
			String stickerConfigJson = FileUtils.readAssetFile(stickerAssetName, true);
			applyRemoteJson(stickerConfigJson, true);
			refreshLocalStickers(stickerConfigJson, true);
		}
	}

	/**
	 * Submits a StickerLoadTask built with this manager to the cached pool.
	 */
	public void updateInBackground() {
		ExecutorPools.cachedPool.execute(new StickerLoadTask(this));
	}

	/**
	 * Same as updateLocalPacks except that false skips the finishStickerUpdate call.
	 */
	public void updateFirst() {
		synchronized (this) {
			ResourceConfigManager.log("ResStickerManager updateFirst");
			String stickerAssetName = "sticker.json";
			String stickerConfigJson = FileUtils.readAssetFile(stickerAssetName, true);
			applyRemoteJson(stickerConfigJson, false);
			refreshLocalStickers(stickerConfigJson, false);
		}
	}

	/**
	 * Runs on the handler thread after the pull-time write that mergePacks posted earlier.
	 */
	private void refreshLocalStickers(final String json, final boolean pullFromRemote) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!ParseUtils.isBlank(json)) {
					MaterialCache.getInstance().updateFromJson(json);
				}
				if (pullFromRemote) {
					ResourceConfigManager.getInstance(context).finishStickerUpdate();
				}
			}
		});
	}

	/**
	 * Submits a StickerUpdateTask built with this manager to the cached pool.
	 */
	public void pullInBackground() {
		ExecutorPools.cachedPool.execute(new StickerUpdateTask(this));
	}

}
