/*
 * Adapts the language dialog's single-choice callback to a Kotlin three-argument function. invoke
 * unboxes the position and hands it to onLanguageSelected, which saves the code at that position
 * in LocaleUtils.SUPPORTED_LANGUAGES. If the position differs from the index captured at
 * construction, it also applies the matching locale to the application and calls
 * BaseActivity.openHome.
 */
package com.landerel.storymaker.activity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.base.BaseActivity;
import com.landerel.storymaker.util.AppPrefs;
import com.landerel.storymaker.util.LocaleUtils;

import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

// Stores the picked language and applies it when it differs from the previous one.
final class LanguageSelectListener extends Lambda<Unit> implements Function3<MaterialDialog, Integer, CharSequence, Unit> {
    final int selectedIndex;

    LanguageSelectListener(int selectedIndex) {
        // The arity 3 given to the Lambda base matches the three parameters of Function3.
        super(3);
        this.selectedIndex = selectedIndex;
    }

    public final void onLanguageSelected(MaterialDialog dialog, int pos, CharSequence text) {
        String languageCode = LocaleUtils.SUPPORTED_LANGUAGES.get(pos);
        AppPrefs.setLanguageSelect(languageCode);
        // The pick is saved even when unchanged. Only a different index, for example 2 after
        // opening at 0, switches the locale and reopens home.
        if (this.selectedIndex != pos) {
            Locale locale = LocaleUtils.toLocale(LocaleUtils.SUPPORTED_LANGUAGES.get(pos));
            LocaleUtils.wrapContext(StoryApp.getInstance(), locale);
            LocaleUtils.setAppLocale(StoryApp.getInstance(), locale);
            BaseActivity.openHome(StoryApp.getInstance());
        }

    }

    @Override
    public Unit invoke(MaterialDialog dialog, Integer pos, CharSequence text) {
        // The boxed position is unboxed here, so a null Integer would throw before any preference
        // is written.
        this.onLanguageSelected(dialog, pos.intValue(), text);
        return Unit.INSTANCE;
    }
}
