/*
 * Wraps one private SharedPreferences file, reached through the StoryApp instance, behind typed
 * static getters and setters. Most of them use a fixed key, and some use a prefix plus an argument
 * such as a SKU or category. Reads fall back to 0, false or null when a key is absent, unless a
 * getter passes its own default. Writes use apply, so the new value is visible to later reads at
 * once while the disk write happens in the background. Lists of StorySkuDetails are stored as Gson
 * JSON text.
 */
package com.landerel.storymaker.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.model.StorySkuDetails;

import java.io.File;
import java.util.List;

/**
 * The app's persisted settings and counters, kept in one SharedPreferences file.
 */
public class AppPrefs {
    /**
     * prefs() opens the file by this name, so changing it leaves all earlier stored values behind.
     */
    private static final String PREFS_NAME = "story_prefs";

    /**
     * Looked up on each call rather than held in a field.
     */
    private static SharedPreferences prefs() {
        return StoryApp.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static long getLong(String key) {
        return prefs().getLong(key, 0L);
    }

    private static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    private static int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    private static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    private static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    private static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * Absent keys give null, so callers such as getLanguageSelect see null until a value has been
     * stored.
     */
    private static String getString(String key) {
        return prefs().getString(key, null);
    }

    private static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static String getLanguageSelect() {
        return getString("LanguageSelect");
    }

    public static void setLanguageSelect(String language) {
        putString("LanguageSelect", language);
    }

    public static boolean isAlreadyBuy() {
        return getBoolean("AlreadyBuy", false);
    }

    public static void setAlreadyBuy(boolean bought) {
        putBoolean("AlreadyBuy", bought);
    }

    /**
     * The SKU is appended to the key, so sku "vip" reads "PurchaseBuy_vip" and each product keeps
     * its own flag; a SKU never stored reads false.
     */
    public static boolean isPurchaseBuy(String sku) {
        return getBoolean("PurchaseBuy_" + sku, false);
    }

    public static void setPurchaseBuy(String sku, boolean bought) {
        putBoolean("PurchaseBuy_" + sku, bought);
    }

    public static void setVipType(String vipType) {
        putString("VipType", vipType);
    }

    /**
     * Gson returns null for null text, so this gives null until setPurchaseSkuDetails has run. The
     * anonymous TypeToken keeps the element type, so the items come back as StorySkuDetails.
     */
    public static List<StorySkuDetails> getPurchaseSkuDetails() {
        return new Gson().fromJson(getString("PurchaseSkuDetails"), new TypeToken<List<StorySkuDetails>>() {
        }.getType());
    }

    public static void setPurchaseSkuDetails(List<StorySkuDetails> skuDetails) {
        putString("PurchaseSkuDetails", new Gson().toJson(skuDetails));
    }

    public static void setSkuDetailsStory(List<StorySkuDetails> skuDetails) {
        putString("SkuDetailsStory", new Gson().toJson(skuDetails));
    }

    public static String getFirebaseToken() {
        return getString("FirebaseToken");
    }

    public static void setFirebaseToken(String token) {
        putString("FirebaseToken", token);
    }

    public static String getNewUserFirstDay() {
        return getString("NewUserFirstDay");
    }

    public static void setNewUserFirstDay(String day) {
        putString("NewUserFirstDay", day);
    }

    /**
     * Absent time keys read 0, which callers get before the matching setter has ever run.
     */
    public static long getFirstOpenTime() {
        return getLong("FirstOpenTime");
    }

    public static void setFirstOpenTime(long time) {
        putLong("FirstOpenTime", time);
    }

    public static long getDialogTime() {
        return getLong("DialogTime");
    }

    public static void setDialogTime(long time) {
        putLong("DialogTime", time);
    }

    public static long getFirebaseTokenTime() {
        return getLong("FirebaseTokenTime");
    }

    public static void setFirebaseTokenTime(long time) {
        putLong("FirebaseTokenTime", time);
    }

    public static long getLastLocalNotificationTime() {
        return getLong("LastLocalNotificationTime");
    }

    public static void setLastLocalNotificationTime(long time) {
        putLong("LastLocalNotificationTime", time);
    }

    public static long getTodayReserveShowTime() {
        return getLong("TodayReserveShowTime");
    }

    public static void setTodayReserveShowTime(long time) {
        putLong("TodayReserveShowTime", time);
    }

    public static long getPullStickerConfigTime() {
        return getLong("PullStickerConfigTime");
    }

    public static void setPullStickerConfigTime(long time) {
        putLong("PullStickerConfigTime", time);
    }

    public static boolean isFirstOpenRecorded() {
        return getBoolean("FirstOpenRecorded", false);
    }

    public static void setFirstOpenRecorded(boolean recorded) {
        putBoolean("FirstOpenRecorded", recorded);
    }

    /** True until the first day after the first open has passed. */
    public static boolean isWithinFirstDay() {
        // An absent key reads true, so a fresh install counts as inside the first day until false
        // is stored.
        return getBoolean("WithinFirstDay", true);
    }

    public static void setWithinFirstDay(boolean within) {
        putBoolean("WithinFirstDay", within);
    }

    public static boolean isRateFirst() {
        return getBoolean("RateFirst", false);
    }

    public static void setRateFirst(boolean shown) {
        putBoolean("RateFirst", shown);
    }

    public static boolean isRateSecond() {
        return getBoolean("RateSecond", false);
    }

    public static void setRateSecond(boolean shown) {
        putBoolean("RateSecond", shown);
    }

    public static boolean isShareApp() {
        return getBoolean("ShareApp", false);
    }

    public static void setShareApp(boolean shown) {
        putBoolean("ShareApp", shown);
    }

    /**
     * The category is part of the key, so each category keeps its own flag; a category never
     * stored reads false.
     */
    public static boolean isReminder(String category) {
        return getBoolean("Reminder_" + category, false);
    }

    public static void setReminder(String category, boolean reminded) {
        putBoolean("Reminder_" + category, reminded);
    }

    public static long getStickerCreateCount() {
        return getLong("StickerCreateCount");
    }

    public static void setStickerCreateCount(long count) {
        putLong("StickerCreateCount", count);
    }

    /**
     * SaveCount is stored as an int and StickerCreateCount as a long. SharedPreferences throws
     * ClassCastException when a key is read with a different type than it was written with, so
     * changing either type needs the old value moved.
     */
    public static int getSaveCount() {
        return getInt("SaveCount");
    }

    public static void setSaveCount(int count) {
        putInt("SaveCount", count);
    }

    public static int getTodayFestivalIndex() {
        return getInt("TodayFestivalIndex");
    }

    public static void setTodayFestivalIndex(int index) {
        putInt("TodayFestivalIndex", index);
    }

    public static int getTodayReserveIndex() {
        return getInt("TodayReserveIndex");
    }

    public static void setTodayReserveIndex(int index) {
        putInt("TodayReserveIndex", index);
    }

    /** Where saved pictures go: Pictures/iStory. */
    public static String getDownloadLocation() {
        // Only builds the path; nothing here creates the folder.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "iStory").getPath();
    }
}
