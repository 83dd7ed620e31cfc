/*
 * Hosts the settings screen. The activity sets up its layout, back arrow and a version label built
 * from package info, while SettingsFragment loads preferences from XML and attaches click handlers
 * for feedback, rating, language, privacy and about entries. The static Companion holds the
 * language helpers and the browser launch used by those handlers. The language summary and the
 * language dialog both index R.array.a by positions in LocaleUtils.SUPPORTED_LANGUAGES, so the two
 * lists must stay in the same order. Confirming a different language goes through
 * LanguageSelectListener.
 */
package com.landerel.storymaker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;
import androidx.preference.TwoStatePreference;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.ModalDialog;
import com.afollestad.materialdialogs.list.DialogSingleChoiceExtKt;
import com.landerel.storymaker.base.BaseActivity;
import com.landerel.storymaker.dialogs.AppDialogs;
import com.landerel.storymaker.util.AppPrefs;
import com.landerel.storymaker.util.LocaleUtils;
import com.landerel.storymaker.util.ViewUtils;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.HashMap;

public final class SettingsActivity extends BaseActivity {
    /**
     * Single shared instance through which the fragment's handlers reach the language and website
     * helpers.
     */
    public static final Companion Companion = new Companion();

    public SettingsActivity() {
    }

    /**
     * Empty override of the inherited click handler. The back arrow gets its own listener below.
     */
    @Override
    public void onClick(View view) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.aq);
        ViewUtils.applyStatusBarDarkMode(this);
        ImageView back = this.findViewById(R.id.to);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SettingsActivity.this.finish();
            }
        });
        // getSupportActionBar returns null when the theme has no action bar, so the up arrow and
        // title are set only if one exists.
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.de);
        }

        // The label is the R.string.gh prefix followed directly by versionName. With no
        // PackageManager or PackageInfo it ends in "null", because StringBuilder appends a null
        // String as that word.
        TextView version = (TextView) this.findViewById(R.id.ux);
        String string = this.getString(R.string.gh);
        String versionName = null;
        try {
            PackageManager packageManager = this.getPackageManager();
            PackageInfo packageInfo = packageManager != null
                    ? packageManager.getPackageInfo(this.getPackageName(), 0) : null;
            if (packageInfo != null) {
                versionName = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // sneakyThrow throws by itself and never returns. The throw keyword only lets the
            // compiler treat this branch as ending.
            throw sneakyThrow(e);
        }
        version.setText((new StringBuilder()).append(string).append(versionName).toString());
    }

    /**
     * Every menu item, including the up arrow enabled in onCreate, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        this.finish();
        return true;
    }

    // Rethrows the checked exception unchanged, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class SettingsFragment extends PreferenceFragmentCompat {
        /**
         * Read in onResume; while it is null, the summary refresh is skipped.
         */
        private Preference listPreference;
        /**
         * Emptied by clearViewCache in onDestroyView, and a null map is tolerated there.
         */
        private HashMap viewCache;

        /**
         * Left empty because the preferences are added in onCreate instead.
         */
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The superclass receives a new empty Bundle, not savedInstanceState, and the
            // preference XML is added right after.
            super.onCreate(new Bundle());
            this.addPreferencesFromResource(R.xml.b);
            Preference preference = this.findPreference("feedback");
            if (preference != null) {
                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public final boolean onPreferenceClick(Preference it) {
                        AppDialogs.showFeedbackDialog(SettingsFragment.this.getActivity(), 0);
                        // Returning false reports the click as unhandled, so the preference's
                        // default click handling still runs.
                        return false;
                    }
                });
            }

            preference = this.findPreference("rate");
            if (preference != null) {
                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public final boolean onPreferenceClick(Preference it) {
                        AppDialogs.showRateDialog(SettingsFragment.this.getActivity(), R.string.aj, 0);
                        return false;
                    }
                });
            }

            preference = this.findPreference("language");
            String[] languages = null;
            Context context = this.getContext();
            if (context != null) {
                Resources resources = context.getResources();
                if (resources != null) {
                    languages = resources.getStringArray(R.array.a);
                }
            }

            String languageSelect = AppPrefs.getLanguageSelect();
            // A missing or unknown code gives index 0, the first language. The summary lookup
            // needs R.array.a to be at least as long as SUPPORTED_LANGUAGES.
            int languageIndex = languageSelect != null ? Companion.indexOfLanguage(languageSelect) : 0;
            if (preference != null) {
                preference.setSummary(languages != null ? languages[languageIndex] : null);
            }

            if (preference != null) {
                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public final boolean onPreferenceClick(Preference it) {
                        // Confirming a different language in this dialog saves it and calls
                        // BaseActivity.openHome through LanguageSelectListener.
                        Companion.showLanguageDialog(SettingsFragment.this.getActivity());
                        return false;
                    }
                });
            }

            preference = this.findPreference("privacy");
            if (preference != null) {
                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public final boolean onPreferenceClick(Preference it) {
                        // Goes through the static forwarder because openWebsite is private to
                        // Companion.
                        Companion.openWebsiteFor(SettingsActivity.Companion, SettingsFragment.this.getActivity());
                        return false;
                    }
                });
            }

            preference = this.findPreference("disclaimer");
            if (preference != null) {
                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public final boolean onPreferenceClick(Preference it) {
                        SettingsFragment fragment = SettingsFragment.this;
                        // Goes through the static bridge because showAboutDialog is private.
                        showAboutDialogFor(fragment, fragment.getActivity());
                        return false;
                    }
                });
            }

            // Version title. If the activity is gone, the text ends in "null". A
            // NameNotFoundException leaves the title as it was.
            preference = this.findPreference("version");
            if (preference != null) {
                try {
                    StringBuilder builder = (new StringBuilder()).append(this.getString(R.string.gh));
                    String versionName = null;
                    Activity activity = this.getActivity();
                    if (activity != null) {
                        PackageManager localPackageManager = activity.getPackageManager();
                        if (localPackageManager != null) {
                            Activity current = this.getActivity();
                            PackageInfo packageInfo = localPackageManager.getPackageInfo(current != null ? current.getPackageName() : null, 0);
                            if (packageInfo != null) {
                                versionName = packageInfo.versionName;
                            }
                        }
                    }

                    preference.setTitle(builder.append(versionName).toString());
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }

        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only request code 10000 is handled here, and -1 is Activity.RESULT_OK. The watermark
            // switch is turned on only when the result has data and AppPrefs already records a
            // purchase. Other codes go to the superclass.
            if (requestCode == 10000) {
                if (resultCode == -1 && data != null && AppPrefs.isAlreadyBuy()) {
                    TwoStatePreference pref = (SwitchPreference) this.findPreference("watermark");
                    if (pref != null) {
                        pref.setChecked(true);
                    }
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }

        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Shows the value stored under the preference's key, or AppPrefs.getDownloadLocation()
            // when nothing is stored. It runs on each resume, so changes made elsewhere appear on
            // return.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
            if (prefs != null) {
                Preference preference = this.listPreference;
                if (preference != null) {
                    preference.setSummary(prefs.getString(preference.getKey(), AppPrefs.getDownloadLocation()));
                }
            }

        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            this.clearViewCache();
        }

        /**
         * Static bridge that lets the anonymous click listener reach the private showAboutDialog.
         */
        public static final void showAboutDialogFor(SettingsFragment fragment, Activity activity) {
            fragment.showAboutDialog(activity);
        }

        private final void showAboutDialog(Activity activity) {
            // A null activity, as when the fragment is detached, shows nothing.
            if (activity != null) {
                View layout = View.inflate(activity, R.layout.bq, null);
                TextView textView = (TextView) layout.findViewById(R.id.ua);
                // R.string.bu is formatted with R.string.ah as its single argument.
                String text = this.getResources().getString(R.string.bu, this.getString(R.string.ah));
                textView.setText(text);
                final AlertDialog dialog = (new AlertDialog.Builder(activity)).setView(layout).create();
                dialog.show();
                // Looked up after show(), once the dialog has installed the inflated layout. If
                // the view is not found, the dialog gets no OK handler.
                TextView okBtn = (TextView) dialog.findViewById(R.id.ub);
                if (okBtn != null) {
                    okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View it) {
                            dialog.dismiss();
                        }
                    });
                }

            }
        }

        public void clearViewCache() {
            if (this.viewCache != null) {
                this.viewCache.clear();
            }

        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Linear search by exact equals. A code found third returns 2, but no match also returns
         * 0, the same as a match in the first slot, so callers cannot tell the two apart.
         */
        public final int indexOfLanguage(String lan) {
            int size = LocaleUtils.SUPPORTED_LANGUAGES.size();

            for (int i = 0; i < size; i++) {
                if (LocaleUtils.SUPPORTED_LANGUAGES.get(i).equals(lan)) {
                    return i;
                }
            }

            return 0;
        }

        public final boolean showLanguageDialog(FragmentActivity activity) {
            String languageSelect = AppPrefs.getLanguageSelect();
            // The saved code is read before the activity is checked. A null activity throws
            // NullPointerException instead of returning false, and every other path returns true.
            int selectedIndex = languageSelect != null ? this.indexOfLanguage(languageSelect) : 0;
            if (activity == null) {
                throw new NullPointerException();
            }
            MaterialDialog dialog = new MaterialDialog(activity, ModalDialog.INSTANCE);
            dialog.title(Integer.valueOf(R.string.ge), null);
            FrameLayout rootView = dialog.getView();
            // The title's vertical scroll bar is turned off only when the library's title view is
            // found in the dialog's root.
            if (rootView != null) {
                AppCompatTextView rv = (AppCompatTextView) rootView.findViewById(com.afollestad.materialdialogs.R.id.md_text_title);
                if (rv != null) {
                    rv.setVerticalScrollBarEnabled(false);
                }
            }

            // selectedIndex is passed both as the initial choice and into the listener, which
            // compares it with the picked index. The choice is delivered when the positive button
            // is pressed (waitForPositiveButton keeps its default, true; colours keep theirs, -1).
            DialogSingleChoiceExtKt.listItemsSingleChoice(dialog, Integer.valueOf(R.array.a), null, null, selectedIndex, true,
                    -1, -1, new LanguageSelectListener(selectedIndex));
            // This is the button that delivers the choice to the listener.
            dialog.positiveButton(Integer.valueOf(R.string.d5), null, null);
            dialog.show();
            return true;
        }

        /**
         * Opens the privacy page in whatever app handles ACTION_VIEW. A null activity does
         * nothing, and a launch failure, such as no matching app, is only printed.
         */
        private final void openWebsite(Activity activity) {
            if (activity != null) {
                try {
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://developer.example/privacy/")));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        /**
         * Static forwarder that lets the fragment's listener call the private openWebsite on a
         * given Companion.
         */
        public static final void openWebsiteFor(Companion companion, Activity activity) {
            companion.openWebsite(activity);
        }
    }
}
