/*
 * Gradient panel of the background editor. The constructor inflates its layout and registers this
 * holder as listener of the gradient picker. bind marks the background's current gradient entry in
 * the picker before notifying the host. A picked gradient is passed straight to the host's
 * applyGradient.
 */
package com.landerel.storymaker.background;

import com.landerel.storymaker.ui.action.ActionItem;
import com.landerel.storymaker.background.callback.BackgroundCallback;
import com.landerel.storymaker.model.GradientEntry;
import com.landerel.storymaker.view.GradientPickerViewBg;
import com.landerel.storymaker.view.TemplateBgView;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

public class GradientHolder extends BackgroundHolder implements GradientPickerViewBg.OnGradientSelectedListener {
    private GradientPickerViewBg gradientPicker;

    public GradientHolder(BackgroundCallback callback, ActionItem item) {
        super(callback, item);
        // findViews must run after super, which inflates the view the picker is looked up in.
        findViews();
        setupPicker();
    }

    @Override
    public int getLayoutId() {
        return R.layout.a6;
    }

    @Override
    public void bind(int position) {
        // Without a background view the picker's selection is left unchanged, and the host's
        // onItemClick still runs.
        TemplateBgView backgroundView = host.getBackgroundView();
        if (backgroundView != null) {
            GradientEntry gradientEntry = backgroundView.getGradientEntry();
            this.gradientPicker.setSelectedEntry(gradientEntry);
        }
        host.onItemClick(item, position, view);
    }

    @Override
    public void onGradientSelected(GradientEntry gradientEntry) {
        host.applyGradient(gradientEntry);
    }

    public void setupPicker() {
    }

    public void findViews() {
        this.gradientPicker = this.view.findViewById(R.id.d9);
        this.gradientPicker.setOnGradientSelectedListener(this);
    }
}
