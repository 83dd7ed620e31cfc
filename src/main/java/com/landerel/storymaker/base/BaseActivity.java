/*
 * Shared base for the app's screens that combines static navigation helpers with behavior for each
 * activity. The static methods build intents for each screen and pass them through launchIntent,
 * which adds new-task flags for non-Activity contexts. Media picking waits on
 * runWithStoragePermission, and deep-link URLs are routed by scheme. Each instance tracks an
 * exitPending flag, set when a template is opened and cleared by lifecycle callbacks. Instances
 * also pass activity results to callbacks registered by request code, apply the saved language to
 * each context, and forward permission results to PermissionsManager so pending storage requests
 * complete.
 */
package com.landerel.storymaker.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.activity.HomeActivity;
import com.landerel.storymaker.activity.MediaSelectActivity;
import com.landerel.storymaker.activity.MineActivity;
import com.landerel.storymaker.activity.PreviewActivity;
import com.landerel.storymaker.activity.ResultActivity;
import com.landerel.storymaker.activity.SettingsActivity;
import com.landerel.storymaker.activity.TemplateEditActivity;
import com.landerel.storymaker.activity.TemplateListActivity;
import com.landerel.storymaker.activity.VipBillingActivity;
import com.landerel.storymaker.activity.VipTemplateCategoryActivity;
import com.landerel.storymaker.analytics.AnalyticsTracker;
import com.landerel.storymaker.entry.TemplateEntry;
import com.landerel.storymaker.entry.TemplateMask;
import com.landerel.storymaker.resource.BillingManager;
import com.landerel.storymaker.template.StoragePermissions;
import com.landerel.storymaker.util.AppPrefs;
import com.landerel.storymaker.util.LocaleUtils;
import com.landerel.storymaker.util.NetworkUtils;
import com.landerel.storymaker.util.ParseUtils;
import com.landerel.storymaker.util.TemplateViewUtils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.List;

import polaris.ad.manager.AdManager;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Returns a picker builder with the settings shared by every media pick; callers still set the
     * selection maximum and start it, as startMatisseForResult does.
     */
    public static SelectionCreator createMatisseBuilder(Activity activity) {
        SelectionCreator builder = Matisse.from(activity)
                .choose(MimeType.b());
        builder.d(R.style.g2);
        builder.a(true);
        builder.c(4);
        builder.b(-1);
        builder.thumbnailScale(0.85f);
        builder.imageEngine(new com.zhihu.matisse.d.b.a_2());
        builder.b(false);
        builder.c(true);
        return builder;
    }

    /**
     * color is a color resource id resolved through ContextCompat. Window status bar coloring
     * needs API 21, and the system-bar-backgrounds flag must be set for the color to show. On
     * older devices the window is left unchanged, and errors are only printed.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // finally change the color
                window.setStatusBarColor(ContextCompat.getColor(activity, color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void requestStoragePermission(final Activity activity, final PermissionsResultAction callback) {
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity, StoragePermissions.permissions, callback);
    }

    /**
     * If storage access is already granted, the runnable runs at once on the calling thread.
     * Otherwise it runs later from onGranted, which depends on onRequestPermissionsResult
     * forwarding results to PermissionsManager.
     */
    public static void runWithStoragePermission(final Activity activity, final Runnable runnable) {
        if (hasStoragePermission(activity)) {
            runnable.run();
        } else {
            AnalyticsTracker.getInstance().logEvent("storageacess_request_show");
            requestStoragePermission(activity, new PermissionsResultAction() {
                @Override
                public void onGranted() {
                    runnable.run();
                    AnalyticsTracker.getInstance().logEvent("storageacess_allow_click");
                }

                // A denial does nothing, so the runnable is dropped and the request is not
                // repeated.
                @Override
                public void onDenied(String permission) {

                }
            });
        }
    }

    /**
     * Puts the tab name and the select-for-none marker into the intent, then defers the launch
     * until storage permission is held.
     */
    public static void openMediaSelect(Activity activity, String tabName) {
        Intent intent = new Intent(activity, MediaSelectActivity.class);
        intent.putExtra("tab", tabName);
        intent.putExtra("select_for_none", true);
        startWithStoragePermission(activity, intent, 6);
    }

    public static void openTemplateEdit(Context context) {
        openActivity(context, TemplateEditActivity.class);
    }

    /**
     * Reuses the caller's intent so its extras travel along; only the target class is replaced.
     */
    public static void openTemplateEditWithIntent(Context context, Intent intent) {
        intent.setClass(context, TemplateEditActivity.class);
        launchIntent(context, intent);
    }

    /**
     * open simple activity
     */
    public static void openActivity(Context context, Class<?> clz) {
        launchIntent(context, new Intent(context, clz));
    }

    public static void openUrl(Context context, String url) {
        // Any failure, such as no installed app being able to view the URI, is swallowed.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK;
            // setFlags replaces any flags already on the intent.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            }
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

    public static void openTemplateEntry(BaseActivity activity, TemplateEntry entry, String tabName) {
        // The template is prepared first; the picker opens only when both the entry and its
        // resource entry are present.
        TemplateViewUtils.prepareTemplate(entry);
        if (entry != null && entry.getTemplateResEntry() != null) {
            Intent intent = new Intent(activity, TemplateEditActivity.class);
            intent.putExtra("template_entry", entry);

            intent.putExtra("tp_edit_from", tabName);


            List<TemplateMask> masks = entry.getTemplateResEntry().getMasks();
            // The picker allows one image per mask, with a floor of one: null masks give 1, an
            // empty list gives max(0, 1) = 1, and three masks give 3.
            int selectMaxCount = masks == null ? 1 : masks.size();
            startMatisseForResult(activity, intent, Math.max(selectMaxCount, 1));


            // Marks the activity as leaving for the editor; onStart, onResume, onStop and
            // onDestroy each clear the flag again.
            activity.setExitPending(true);
        }
    }

    /**
     * Starts from the shared picker setup, applies selectMaxCount, then hands over the destination
     * intent with request code 10023.
     */
    private static void startMatisseForResult(Activity activity, Intent intent, int selectMaxCount) {
        SelectionCreator builder = createMatisseBuilder(activity);
        builder.a(selectMaxCount);
        builder.a(intent, 10023);
    }

    /**
     * Opens a store search restricted to the store app's package; failures, such as that app being
     * absent, are swallowed.
     */
    public static void openPublisherStore(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example+Studio"));
            intent.setPackage("com.android.vending");
            launchIntent(context, intent);
        } catch (Exception e) {}
    }

    /**
     * open preview template activity
     */
    public static void openPreview(Context context, Intent intent) {
        intent.setClass(context, PreviewActivity.class);
        launchIntent(context, intent);
    }

    /**
     * 打开应用市场的url
     */
    public static void openMarketUrl(Context context, String url){
        // Tries the store app first. If starting it throws, for example because that package is
        // not installed, the same URL is retried through openUrl without the package restriction.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage("com.android.vending");

            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // 打开浏览器链接
            openUrl(context, url);
        }
    }

    /**
     * True only when every permission in StoragePermissions.permissions is granted.
     */
    public static boolean hasStoragePermission(Activity activity) {
        return PermissionsManager.getInstance().hasAllPermissions(activity, StoragePermissions.permissions);
    }

    public static void startWithStoragePermission(final Activity activity, final Intent intent,
        final int requestCode) {
        // The picker launch is wrapped in runWithStoragePermission, so nothing starts if the user
        // denies access.
        runWithStoragePermission(activity, new Runnable() {
            @Override
            public void run() {
                startMatisseForResult(activity, intent, requestCode);
            }
        });
    }

    public static void openMine(Context context) {
        openActivity(context, MineActivity.class);
    }

    public static void openResult(Context context, Intent intent) {
        intent.setClass(context, ResultActivity.class);
        launchIntent(context, intent);
    }

    public static void openDeepLink(Context context, String url) {
        if (ParseUtils.isBlank(url)) {
            return;
        }
        try {
            StoryApp app = StoryApp.getInstance();
            Uri uri = Uri.parse(url);
            if (uri != null) {
                String scheme = uri.getScheme();
                String authority = uri.getHost();
                if ("istorypush".equalsIgnoreCase(scheme)) {
                    if ("home".equals(authority)) {
                        if (!app.isAnyActivityResumed()) {
                            openUrl(context, url);
                        }
                    } else {
                        openUrl(context, url);
                    }
                } else if ("market".equalsIgnoreCase(uri.getScheme())) {
                    openMarketUrl(context, url);
                } else if ("https".equalsIgnoreCase(uri.getScheme()) || "http".equalsIgnoreCase(uri.getScheme())) {
                    // 打开浏览器链接
                    openUrl(context, url);
                } else {
                    // 打开首页
                    if (!app.isAnyActivityResumed()) {
                        Uri homeUri = new Uri.Builder().scheme("istorypush")
                            .authority("home")
                            .build();
                        openUrl(context, homeUri.toString());
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public static void openSettings(Context context) {
        openActivity(context, SettingsActivity.class);
    }

    public static void openTemplateList(Context context, Intent intent) {
        intent.setClass(context, TemplateListActivity.class);
        launchIntent(context, intent);
    }

    public static void openVipBilling(Context context) {
        openActivity(context, VipBillingActivity.class);
    }

    /**
     * Flags are touched only for non-Activity contexts, where startActivity would otherwise throw;
     * Activity callers keep their own flags and task.
     */
    public static void launchIntent(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        context.startActivity(intent);
    }

    public static void openHome(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        // NEW_TASK combined with CLEAR_TASK discards the existing task, leaving HomeActivity as
        // its only activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Result callbacks keyed by request code. Registering the same code again replaces the earlier
     * callback, and entries are not removed after they run.
     */
    private SparseArray<ActivityResultCallback> callbacks = new SparseArray<>();
    /**
     * True from opening a template until the next lifecycle callback resets it.
     */
    protected boolean exitPending;

    public interface ActivityResultCallback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public void startVipBillingForResult(int requestCode, ActivityResultCallback callback) {
        // The callback must be stored before launching so onActivityResult can find it by
        // requestCode.
        callbacks.put(requestCode, callback);
        startActivityForResult(new Intent(this, VipBillingActivity.class), requestCode);
    }

    public void showFragment(Fragment fragment, String tag, int containerId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.m, R.anim.n);
        transaction.replace(containerId, fragment, tag);
        // Plain commit() is not wrapped here, unlike the other fragment helpers, so it throws if
        // called after the activity state has been saved.
        transaction.commit();
    }

    public void openVipTemplateCategory(TemplateEntry entry, String productId) {
        Intent intent = new Intent(this, VipTemplateCategoryActivity.class);
        intent.putExtra("product_id", productId);
        intent.putExtra("template_entry", entry);
        // Passes this activity as the context, so launchIntent adds no task flags.
        launchIntent(this, intent);
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // On API 21 to 25 the saved language is written into the override configuration directly;
        // attachBaseContext wraps the context with the same locale as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            overrideConfiguration.setLocale(LocaleUtils.toLocale(AppPrefs.getLanguageSelect()));
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        try {
            // If wrapping with the saved locale fails, the plain base context is attached instead,
            // because the activity cannot work without a base context.
            super.attachBaseContext(LocaleUtils.wrapContext(newBase, LocaleUtils.toLocale(AppPrefs.getLanguageSelect())));
        } catch (Exception e) {
            super.attachBaseContext(newBase);
        }
    }

    public Fragment findFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    public BillingManager getActionBarHelper() {
        return null;
    }

    public boolean getExitPending() {
        return exitPending;
    }

    public void removeFragment(Fragment fragment) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.m, R.anim.n);
            transaction.remove(fragment);
            // commitAllowingStateLoss lets the removal proceed even after state is saved; any
            // other exception is swallowed.
            transaction.commitAllowingStateLoss();
        } catch (Exception exception) {
        }
    }

    public void replaceFragmentWithBackStack(Fragment fragment, String tag, int containerId) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.m, R.anim.n);
            transaction.replace(containerId, fragment, tag);
            // Recording the replace on the back stack lets Back undo it and restore the previous
            // fragment.
            transaction.addToBackStack("");
            transaction.commitAllowingStateLoss();
        } catch (Exception e) { }
    }

    public void showExitAd(boolean allowBack) {
        try {
            // Runs only when isAdsEnabled() returns false and a network is available; all
            // exceptions are swallowed.
            if (!StoryApp.getInstance().isAdsEnabled() && NetworkUtils.isNetworkAvailable(this)) {
                AdManager.create("home_exit_native", this).setAllowBack(allowBack);
                AdManager.create("home_exit_native", this).show(this);
            }
        } catch (Exception e) {
        }
    }

    public void setExitPending(boolean pending) {
        this.exitPending = pending;
    }

    public boolean isFragmentAdded(Fragment fragment) {
        // A null fragment counts as not added.
        if (fragment != null) {
            return fragment.isAdded();
        }
        return false;
    }

    public boolean isFragmentAddedByTag(String tag) {
        Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
        return isFragmentAdded(f);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to super first so fragments still receive theirs, then to any callback
        // registered for this request code.
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultCallback callback = callbacks.get(requestCode);
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Declared abstract so every subclass must handle its own clicks.
     */
    @Override
    public abstract void onClick(View v);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ads are initialized on every activity creation, after super.onCreate.
        StoryApp.getInstance().initAds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        exitPending = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Needed by runWithStoragePermission: PermissionsManager calls the pending onGranted or
        // onDenied only after this notification.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        exitPending = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        exitPending = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        exitPending = false;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up button behaves exactly like Back; returning true marks it as handled.
        onBackPressed();
        return true;
    }

    public void showPrivacyNotice() {
        // Delegates to the settings screen's companion helper, with this activity as the context.
        SettingsActivity.Companion.openWebsiteFor(SettingsActivity.Companion, this);
    }
}
