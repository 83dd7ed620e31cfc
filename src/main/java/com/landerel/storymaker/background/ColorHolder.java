/*
 * Color panel of the background editor. On construction it inflates its layout, finds the color
 * picker and preselects -1. bind syncs the picker with the current background and notifies the
 * host. A color the user picks travels through ColorPickerCallback to onColorChanged and on to the
 * host's selectTab.
 */
package com.landerel.storymaker.background;

import com.landerel.storymaker.ui.action.ActionItem;
import com.landerel.storymaker.background.callback.BackgroundCallback;
import com.landerel.storymaker.view.ColorPickerView;
import com.landerel.storymaker.view.TemplateBgView;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

public class ColorHolder extends BackgroundHolder {
    private ColorPickerView colorPicker;

    public ColorHolder(BackgroundCallback baseActivity, ActionItem actionItem) {
        super(baseActivity, actionItem);
        // Must run after super, which inflates the view the picker is looked up in.
        setupPicker();
    }

    @Override
    public int getLayoutId() {
        return R.layout.a5;
    }

    @Override
    public void bind(int position) {
        // The picker shows the background's color only when the background type is 3; for any
        // other type the selection is cleared with null. With no background view the picker is
        // left as is, and the host is notified in every case.
        TemplateBgView backgroundView = this.host.getBackgroundView();
        if (backgroundView != null) {
            if (backgroundView.getBackgroundType() != 3) {
                this.colorPicker.selectColor(null);
            } else {
                this.colorPicker.selectColor(backgroundView.getColor());
            }
        }
        host.onItemClick(item, position, view);
    }

    public void setupPicker() {
        ColorPickerView colorPickerView = (ColorPickerView) this.view.findViewById(R.id.ff);
        this.colorPicker = colorPickerView;
        colorPickerView.selectColor(Integer.valueOf(-1));
        this.colorPicker.setListener(new ColorPickerCallback(this));
    }

    /**
     * Passes the chosen color value straight to the host's selectTab.
     */
    public void onColorChanged(int i) {
        this.host.selectTab(i);
    }
}
