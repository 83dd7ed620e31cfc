/*
 * Reads and writes text and bytes for the app, from local files, bundled assets and HTTPS
 * responses, optionally passing the raw bytes through CipherUtils.decrypt keyed by the package
 * name before UTF-8 decoding. readBytes and readStreamToString are the shared readers behind every
 * read method. Most methods catch their own exceptions, print them and report failure as null,
 * false or -1. The openHttpsConnection variants instead throw, and return an already-connected
 * connection that the caller reads and disconnects; getContentLength reads that connection's
 * header. deleteFile and deletePath call each other to remove directory trees.
 */
package com.landerel.storymaker.util;

import android.os.Environment;

import com.google.gson.Gson;
import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.resource.ResourceConfigManager;
import com.landerel.storymaker.resource.CipherUtils;
import com.landerel.storymaker.manager.crypt.FilterHeader;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Performs various stream and file operations such as reading/writing files,
 * reading/writing streams, and closing streams.
 */
public class FileUtils {
    /**
     * saveJsonToFile resolves its relative path against this app-private directory.
     */
    public static File getAppFilesDir() {
        return StoryApp.getInstance().getFilesDir();
    }

    public static String getStoryMakerDir() {
        StoryApp.getInstance();
        // Builds the path as the external storage root plus "/StoryMaker"; nothing is created on
        // disk here.
        return android.os.Environment.getExternalStorageDirectory().toString() + "/" + "StoryMaker";
    }

    /**
     * read String from a File
     */
    public static String readFileString(File file, boolean decrypt) {
        // Returns null both when the file is missing and when reading or decryption throws, so
        // callers cannot tell these cases apart.
        if (file.exists()) {
            try (FileInputStream stream = new FileInputStream(file)) {
                // Decryption needs the whole ciphertext as one array, so the file is read fully
                // into memory first; the plain branch decodes UTF-8 as it streams.
                if (decrypt) {
                    byte[] data = readBytes(stream);
                    byte[] decrypted = CipherUtils.decrypt(StoryApp.getInstance().getPackageName(), data);
                    return new String(decrypted, StandardCharsets.UTF_8);
                } else {
                    return readStreamToString(stream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * read String from a File
     */
    public static String readFileText(File file, boolean decrypt) {
        // Behaves the same as readFileString line for line, so a change to one usually belongs in
        // both.
        if (file.exists()) {
            try (FileInputStream stream = new FileInputStream(file)) {
                if (decrypt) {
                    byte[] data = readBytes(stream);
                    byte[] decrypted = CipherUtils.decrypt(StoryApp.getInstance().getPackageName(), data);
                    return new String(decrypted, StandardCharsets.UTF_8);
                } else {
                    return readStreamToString(stream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 读取assets文件夹下的文件
     */
    public static String readAssetFile(String name, boolean decrypt) {
        // The name is relative to the assets root; try-with-resources closes the asset stream, and
        // failures are both printed and sent to ResourceConfigManager.log before null is returned.
        try (InputStream stream = StoryApp.getInstance().getAssets().open(name)) {
            if (decrypt) {
                byte[] data = readBytes(stream);
                byte[] decrypted = CipherUtils.decrypt(StoryApp.getInstance().getPackageName(), data);
                return new String(decrypted, StandardCharsets.UTF_8);
            } else {
                return readStreamToString(stream);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ResourceConfigManager.log("readAssetFile" + e.getMessage());
            return null;
        }
    }

    /**
     * Builds a fresh TLS context on each call using newTrustManager, and uses 60 * 1000 = 60000 ms
     * for both the connect and read timeouts.
     */
    public static String httpsGetJson(String httpsUrl, boolean decrypt, String encKey) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{newTrustManager()}, null);
            SSLSocketFactory ssf = sslContext.getSocketFactory();

            URLConnection connection = new URL(httpsUrl).openConnection(Proxy.NO_PROXY);
            HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) connection;
            httpsUrlConnection.setSSLSocketFactory(ssf);
            httpsUrlConnection.setUseCaches(false);
            httpsUrlConnection.setRequestMethod("GET");
            httpsUrlConnection.setRequestProperty("Charset", "UTF-8");
            httpsUrlConnection.setRequestProperty("content-type", "application/json");
            httpsUrlConnection.setConnectTimeout(60 * 1000);
            httpsUrlConnection.setReadTimeout(60 * 1000);
            httpsUrlConnection.connect();

            // The try-with-resources closes the input stream before the finally block disconnects
            // the connection.
            try (InputStream is = httpsUrlConnection.getInputStream()) {
                String str;
                if (decrypt) {
                    byte[] data = readBytes(is);
                    byte[] decrypted = CipherUtils.decrypt(StoryApp.getInstance().getPackageName(), data);
                    str = new String(decrypted, StandardCharsets.UTF_8);
                } else {
                    str = readStreamToString(is);
                }
                return str;
            } finally {
                httpsUrlConnection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ResourceConfigManager.log("httpsGetJson ce = " + e);
        }
        // Any failure yields null, including status codes of 400 and above, where getInputStream
        // throws an IOException.
        return null;
    }


    /**
     * Uses the same 60000 ms connect and read timeouts as httpsGetJson.
     */
    public static HttpsURLConnection openHttpsConnection(String httpsUrl) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException {
        return openHttpsConnectionWithTimeout(httpsUrl, 60 * 1000, 60 * 1000);
    }

    /**
     * Unlike httpsGetJson, exceptions propagate here; the returned connection is already
     * connected, and the caller must read its stream and call disconnect.
     */
    public static HttpsURLConnection openHttpsConnectionWithTimeout(String httpsUrl, int connectTimeout, int readTimeout) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[]{newTrustManager()}, null);
        SSLSocketFactory ssf = sslContext.getSocketFactory();

        URLConnection connection = new URL(httpsUrl).openConnection(Proxy.NO_PROXY);
        HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) connection;
        httpsUrlConnection.setSSLSocketFactory(ssf);
        httpsUrlConnection.setUseCaches(false);
        httpsUrlConnection.setRequestMethod("GET");
        httpsUrlConnection.setRequestProperty("content-type", "application/octet-stream");
        httpsUrlConnection.setConnectTimeout(connectTimeout);
        httpsUrlConnection.setReadTimeout(readTimeout);
        httpsUrlConnection.connect();

        return httpsUrlConnection;
    }

    /**
     * save FilterHeader to a File as JSON
     */
    public static void saveFilterHeader(FilterHeader filterHeader, String path) {
        OutputStream stream = null;
        try {
            File file = new File(path);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            file.createNewFile();
            // FileOutputStream truncates an existing file, so the new JSON fully replaces any
            // earlier header at this path.
            stream = new FileOutputStream(file);
            // Gson serializes the FilterHeader fields by reflection, so the file's JSON keys
            // follow that class's field names.
            String json = new Gson().toJson(filterHeader);
            stream.write(json.getBytes(StandardCharsets.UTF_8));
            stream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(stream);
        }
    }

    /**
     * Close the given stream, ignoring errors
     */
    public static void closeQuietly(Closeable stream) {
        // Null is accepted so finally blocks can pass a stream whose opening never happened.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // Ignore
            }
        }
    }

    /**
     * delete file or path
     */
    public static void deleteFile(File file) {
        // Children are removed first through deletePath, because File.delete fails on a non-empty
        // directory; for a directory a holding file b, b is deleted and then a. If listFiles
        // returns null, the directory itself is left in place.
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                if (null != children) {
                    for (File child : children) {
                        deletePath(child.getAbsolutePath());
                    }
                    boolean deleted = file.delete();
                    ResourceConfigManager.log("deleteFile file " + file.getAbsolutePath() + " = " + deleted);
                }
            } else {
                boolean deleted = file.delete();
                ResourceConfigManager.log("deleteFile dir " + file.getAbsolutePath() + " = " + deleted);
            }
        }
    }

    /**
     * delete file or path
     */
    public static void deletePath(String file) {
        deleteFile(new File(file));
    }

    /**
     * Copy files by inputStream stream reading and writing
     */
    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        // Neither stream is closed here, since the caller owns both; data moves in 1024-byte
        // chunks, so 2500 bytes arrive as 1024, 1024 and 452.
        int len;
        byte[] buf = new byte[1024];
        while (-1 != (len = is.read(buf))) {
            os.write(buf, 0, len);
        }
        // The process of writing data is a process of filling the buffer, and then actually disk,
        // so after writing the data must be refresh, if not refresh data may not be.
        // Refresh before you close the stream
        os.flush();
    }

    /**
     * close all streams when copying is done
     */
    public static void closeAll(List<Closeable> closeables) {
        // Null entries are skipped, and a failed close is printed without stopping the rest of the
        // list from closing.
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @param src:  The original file
     * @param dest: Target file
     */
    public static boolean copyFile(File src, File dest) {
        InputStream is = null;
        OutputStream os = null;
        try {
            if (src.exists() && src.isFile() && src.canRead()) {//Only continue if the source file exists, is a file and is readable
                if (!dest.exists()) {//If the destination file does not exist, create a new file
                    dest.createNewFile();
                }
                is = new FileInputStream(src);
                // FileOutputStream truncates dest, so a longer existing file does not leave
                // trailing old bytes.
                os = new FileOutputStream(dest);
                copyStream(is, os);
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The output is closed before the input; neither close error changes the result.
            closeQuietly(os);
            closeQuietly(is);
        }
        // Reached only when the source check passed and the copy finished without an exception.
        return true;
    }

    /**
     * get http response header content length
     */
    public static long getContentLength(HttpsURLConnection httpConnection) {
        // Returns -1 for a null connection, a missing or blank header, or a non-numeric value such
        // as "abc"; a header of "1048576" gives 1048576.
        if (httpConnection == null) {
            return -1;
        }
        long contentLength = -1;
        String value = httpConnection.getHeaderField("Content-Length");
        if (!isBlank(value)) {
            try {
                contentLength = Long.parseLong(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return contentLength;
    }

    /**
     * Empty string judgment
     *
     * @return false not empty   true  empty
     */
    public static boolean isBlank(String content) {
        // trim strips characters at or below U+0020, so a string of only spaces and tabs counts as
        // blank.
        return content == null || content.trim().length() <= 0;
    }

    public static boolean saveJsonToFile(String packsJson, String cachePackFilePath) {
        // The whole JSON payload is written to the log before saving.
        ResourceConfigManager.log("saveJsonToFile packsJson = " + packsJson);
        FileWriter fileWriter = null;
        try {
            // The path is relative to getAppFilesDir, and FileWriter encodes with the platform
            // default charset; true is returned after flush, and a later close error is ignored.
            fileWriter = new FileWriter(new File(FileUtils.getAppFilesDir(), cachePackFilePath));
            fileWriter.write(packsJson);
            fileWriter.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fileWriter);
        }
        return false;
    }

    public static TrustManager newTrustManager() throws KeyStoreException, NoSuchAlgorithmException {
        // A new KeyStoreTrustManager is built with a null argument on each call, so every TLS
        // context gets its own instance.
        return new KeyStoreTrustManager(null);
    }

    /**
     * Blank input and parse failures both return false, so unreadable dates never count as
     * expired.
     */
    public static boolean isDateExpired(String dateStr) {
        try {
            if (!ParseUtils.isBlank(dateStr)) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // The date is interpreted in UTC.
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                // The date parses to midnight UTC at the start of that day, so the date counts as
                // expired from the first millisecond of that day onward. The default lenient
                // parsing lets a month of 13 roll into the next year.
                Date gotDate = dateFormat.parse(dateStr);

                long expiryMillis = gotDate.getTime();
                long currentMillis = System.currentTimeMillis();
                // Expired once the current time is past the given date.
                if (currentMillis > expiryMillis) {
                    return true;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null on an IOException and never closes inputStream, which stays owned by the
     * caller; closing the ByteArrayOutputStream only satisfies the finally block.
     */
    public static byte[] readBytes(InputStream inputStream) {
        ByteArrayOutputStream byteBuffer = null;
        try {
            byteBuffer = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
            byteBuffer.flush();
            byte[] bytes = byteBuffer.toByteArray();
            byteBuffer.close();
            return bytes;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(byteBuffer);
        }
        return null;
    }

    /**
     * Decodes UTF-8 in 1024-char chunks; the reader is not closed, so the caller keeps ownership
     * of the underlying stream and closes it.
     */
    public static String readStreamToString(InputStream inputStream) throws IOException {
        InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
        char[] rawBuffer = new char[1024];
        StringBuilder buffer = new StringBuilder();
        int length;
        while ((length = reader.read(rawBuffer, 0, rawBuffer.length)) != -1) {
            buffer.append(rawBuffer, 0, length);
        }
        return buffer.toString();
    }
}
