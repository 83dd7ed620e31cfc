/*
 * Static helpers that map the app's selected language to a Locale and to the language codes used
 * for remote strings files, and that apply a locale to resources or contexts. They also read
 * package metadata and country information. getCurrentLanguage connects them: it reads the saved
 * selection, resolves it through toLocale against SUPPORTED_LANGUAGES, and normalises the result
 * to codes like "id" or "zh_tw".
 */
package com.landerel.storymaker.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.LocaleList;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.landerel.storymaker.StoryApp;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LocaleUtils {
    public static final List<String> SUPPORTED_LANGUAGES;

    static {
        // Index 0 holds "default", which toLocale treats the same as an unsupported value; it
        // appears only in this list, so other languages may be reordered but this one must stay
        // first.
        SUPPORTED_LANGUAGES = Arrays.asList(
                "default",//this is a fake one
                "de",
                "es",
                "id",
                "en",
                "fil",
                "fr",
                "it",
                "ms",
                "pt",
                "ru",
                "tr",
                "ar",
                "fa",
                "hi",
                "te",
                "th",
                "ko",
                "zh_tw",
                "zh_cn",
                "ja"
        );
    }


    /**
     * Uses the long version code on API 28 and later, and the int field before that. It returns 0
     * if the package lookup fails.
     */
    public static long getVersionCode(Context context) {
        PackageInfo pInfo = null;
        long versionCode = 0;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= 28) {
                versionCode = pInfo.getLongVersionCode();
            } else {
                versionCode = pInfo.versionCode;
            }
        } catch (Exception e) {
        }

        return versionCode;
    }

    /**
     * Returns null when the package is not installed.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return info.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Prefers the SIM's country, then falls back to the device's primary locale when that is
     * blank. The letter case can differ between the two sources.
     */
    public static String getCountryCode() {
        TelephonyManager telMngr = (TelephonyManager) StoryApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = telMngr.getSimCountryIso();
        if (ParseUtils.isBlank(countryCode)) {
            Locale locale = getDeviceLocale();
            countryCode = locale.getCountry();
        }

        return countryCode;
    }

    public static Locale toLocale(String language) {
        // A null value, an unlisted value, or "default" (index 0) returns the app's stored locale.
        if (language == null || SUPPORTED_LANGUAGES.indexOf(language) <= 0) {
            return StoryApp.getInstance().locale;
        }

        // Both Chinese checks succeed on the first pass, so for "zh_tw" or "zh_cn" the loop never
        // reaches a list comparison. Any other listed code, for example "fr", becomes new
        // Locale("fr").
        for (String localeString : SUPPORTED_LANGUAGES) {
            if ("zh_tw".equalsIgnoreCase(language)) {
                return Locale.TRADITIONAL_CHINESE;
            }

            if ("zh_cn".equalsIgnoreCase(language)) {
                return Locale.SIMPLIFIED_CHINESE;
            }

            if (language.equals(localeString)) {
                return new Locale(language);
            }
        }

        return StoryApp.getInstance().locale;
    }

    /**
     * Updates the application resources' configuration in place. On API 24 and later it also sets
     * the default LocaleList and the JVM default locale.
     */
    public static void setAppLocale(Context context, Locale locale) {
        Resources res = context.getApplicationContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            conf.setLocale(locale);
        } else {
            conf.locale = locale;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            conf.setLocales(localeList);
            context.createConfigurationContext(conf);
            res.updateConfiguration(conf, dm);
            Locale.setDefault(locale);
        } else {
            res.updateConfiguration(conf, dm);
        }
    }

    public static Context wrapContext(Context context, Locale locale) {
        return createLocalizedContext(context, locale);
    }

    /**
     * The returned code matches the names in SUPPORTED_LANGUAGES, which buildRemoteUrl and the
     * strings table lookup rely on.
     */
    public static String getCurrentLanguage() {
        Locale locale = LocaleUtils.toLocale(AppPrefs.getLanguageSelect());
        String curLanguage = locale.getLanguage();
        // Java may report Indonesian under the legacy code "in", and this is mapped back to the
        // "id" used in the list.
        if ("in".equalsIgnoreCase(curLanguage)) {
            curLanguage = "id";
        }
        // Example: a locale of zh with country TW or HK becomes "zh_tw", and zh with any other
        // country becomes "zh_cn". toLocale("zh_tw") returns TRADITIONAL_CHINESE, whose country is
        // TW.
        if ("zh".equalsIgnoreCase(curLanguage)) {
            String country = locale.getCountry();
            //if country is tw or hk, set to tw
            if ("tw".equalsIgnoreCase(country)
                    || "hk".equalsIgnoreCase(country)) {
                //traditional chinese strings.json refer to tw value
                curLanguage += "_" + "tw".toLowerCase();
            } else {
                //otherwise set as cn
                curLanguage += "_" + "cn".toLowerCase();
            }
        }
        return curLanguage;
    }

    /**
     * Returns an empty string when the lookup fails, or the package's versionName as is, which can
     * be null.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * Any exception from the package lookup, including NameNotFoundException, is reported as not
     * installed.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Also changes the JVM-wide default locale as a side effect, then returns a new context built
     * from a copied configuration, leaving the original context unchanged.
     */
    private static Context createLocalizedContext(Context context, Locale lang) {
        Locale.setDefault(lang);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(lang);
        return context.createConfigurationContext(config);
    }


    /**
     * Returns the device's primary locale, independent of the locale set for the app.
     */
    public static Locale getDeviceLocale() {
        Locale deviceLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            deviceLocale = LocaleList.getDefault().get(0);
        } else {
            deviceLocale = Locale.getDefault();
        }
        return deviceLocale;
    }

}
