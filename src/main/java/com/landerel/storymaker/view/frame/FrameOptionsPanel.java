/*
 * Drives a drawing options panel made of a color picker, a size seek bar, a list of action items
 * and toolbar buttons, and forwards user input from each of them to one TouchListener set through
 * setListener. The selected action item decides which of two remembered colors the picker edits
 * and reports, so picking a color, switching items and getCurrentColor all route by its action
 * type. The panel also consumes raw touches on touchView, and forwardTouch can replay touches from
 * another view onto the size seek bar. Callbacks fired before setListener are dropped, except in
 * onTouch, which calls the listener directly.
 */
package com.landerel.storymaker.view.frame;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.action.ui.ActionRecyclerView;
import com.landerel.storymaker.listener.TouchListener;
import com.landerel.storymaker.background.BackgroundTypes;
import com.landerel.storymaker.ui.action.ActionItem;
import com.landerel.storymaker.util.ViewUtils;
import com.landerel.storymaker.view.ColorPickerView;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.List;

public class FrameOptionsPanel implements View.OnTouchListener {

    private Toolbar toolbar;
    private View container;
    private View touchView;
    private ColorPickerView colorPicker;
    private SeekBar sizeSeekBar;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private ActionRecyclerView actionList;
    /**
     * Decides color routing in every method below: action type 282 uses brushColor, 283 uses
     * neither color, and any other type uses textColor.
     */
    private ActionItem selectedAction;
    private Integer brushColor;
    private Integer textColor;
    private TextView sizeLabel;
    /**
     * Fallback returned by getCurrentColor when no action is selected or the selected type is 283.
     */
    private int initialColor;

    private TouchListener listener;

    private List<ActionItem> actionItems = new ArrayList<>();


    public FrameOptionsPanel(Toolbar toolbar, View touchView, View container, int defaultColor) {
        this.toolbar = toolbar;
        this.container = container;
        this.touchView = touchView;
        this.initialColor = defaultColor;
        // The brush color starts from a fixed color resource, while the text color starts at
        // defaultColor.
        this.brushColor = ContextCompat.getColor(StoryApp.getInstance(), R.color.ei);
        this.colorPicker = container.findViewById(R.id.ff);
        this.sizeLabel = container.findViewById(R.id.dh);

        colorPicker.selectColor(initialColor);
        this.textColor = initialColor;
        // The label starts at 40 without reading the seek bar, so it only matches the bar after
        // the first progress change.
        sizeLabel.setText(String.valueOf(40));
        colorPicker.setListener(new ColorPickerView.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                if (listener != null) {
                    listener.onTouchStart(color);
                }
                // Example: with type 282 selected, picking a color updates brushColor only; with
                // type 280 it updates textColor; with 283 neither changes, though the listener has
                // already been told the color.
                if (selectedAction != null) {
                    if (selectedAction.getActionType() == 282) {
                        brushColor = color;
                    } else if (selectedAction.getActionType() != 283) {
                        textColor = color;
                    }
                }
            }
        });

        sizeSeekBar = container.findViewById(R.id.dj);

        final Rect rect = new Rect();
        container.findViewById(R.id.qk).setOnTouchListener(new FrameTouchListener(this, container, rect));
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Clamps progress to at least 1, so a progress of 0 reaches the listener and the
                // label as 1.
                if (progress == 0) progress = 1;
                if (listener != null) {
                    listener.onTouchMove(progress);
                }
                sizeLabel.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // toolbarClickListener is a field initializer, so it is already assigned when this
        // constructor body runs.
        this.toolbar.setOnClickListener(toolbarClickListener);
        this.container.setOnClickListener(toolbarClickListener);
        this.touchView.setOnTouchListener(this);
        this.leftIcon = this.toolbar.findViewById(R.id.gy);
        this.rightIcon = this.toolbar.findViewById(R.id.gv);
        View resetButton = this.toolbar.findViewById(R.id.gu);
        resetButton.setOnClickListener(toolbarClickListener);
        leftIcon.setOnClickListener(toolbarClickListener);
        rightIcon.setOnClickListener(toolbarClickListener);
        toolbar.findViewById(R.id.gw).setOnClickListener(toolbarClickListener);

        actionList = container.findViewById(R.id.gt);
        actionList.setEditMode(true, ViewUtils.dpToPx(32));
        actionItems.clear();
        actionItems.addAll(BackgroundTypes.getDrawItems());
        actionList.setItems(actionItems);
        // Requires getDrawItems to return at least one item, since get(0) throws on an empty list.
        // updateColorPicker is not called here, so the picker keeps initialColor until the first
        // selection.
        selectedAction = actionItems.get(0);
        actionList.selectPosition(0);
        // selectedAction is updated before updateColorPicker runs, so the picker switches to the
        // newly chosen item's color set and stored color.
        actionList.setActionListener(new ActionRecyclerView.ActionListener() {
            @Override
            public void onActionSelected(ActionItem action, int position) {
                selectedAction = action;
                if (listener != null) {
                    listener.onTouchTarget(action);
                }
                if (actionList != null) {
                    actionList.selectPosition(position);
                }
                updateColorPicker();
            }
        });

    }

    private void updateColorPicker() {
        if (selectedAction == null || colorPicker == null) return;
        // Each visible branch also reports the restored color through onTouchStart, so the
        // listener's color follows the switch. Types other than 280 to 283 leave the picker as it
        // was.
        if (selectedAction.getActionType() == 282) {
            colorPicker.setVisibility(View.VISIBLE);
            colorPicker.setColorSet(StoryApp.getInstance(), 1);
            colorPicker.selectColor(brushColor);
            if (listener != null) {
                listener.onTouchStart(brushColor);
            }
        } else if (selectedAction.getActionType() == 283) {
            colorPicker.setVisibility(View.GONE);
        } else if (selectedAction.getActionType() == 280 || selectedAction.getActionType() == 281) {
            colorPicker.setVisibility(View.VISIBLE);
            colorPicker.setColorSet(StoryApp.getInstance(), 0);
            colorPicker.selectColor(textColor);
            if (listener != null) {
                listener.onTouchStart(textColor);
            }
        }
    }

    public int getCurrentColor() {
        if (selectedAction != null) {
            if (selectedAction.getActionType() == 282) {
                return brushColor;
            } else if (selectedAction.getActionType() != 283) {
                return textColor;
            }
        }
        return initialColor;
    }

    public void setListener(TouchListener listener) {
        this.listener = listener;
    }

    /**
     * 0xFF is fully opaque and 0x80 about half, dimming the left icon when undoable is false and
     * the right icon when redoable is false.
     */
    public void setIconsAlpha(boolean undoable, boolean redoable) {
        this.leftIcon.getDrawable().setAlpha(undoable ? 0xFF : 0x80);
        this.rightIcon.getDrawable().setAlpha(redoable ? 0xFF : 0x80);
    }

    /**
     * Rebuilds the event with the same times, action, x and meta state, but with y pinned to half
     * the container's hit rect height. For example, a 121-pixel-high rect gives y = 60 by integer
     * division, so drags anywhere over the container move the seek bar horizontally. rect is
     * overwritten by getHitRect, so callers can reuse one instance.
     */
    public boolean forwardTouch(View container, Rect rect, View touchView, MotionEvent event) {
        container.getHitRect(rect);
        MotionEvent event2 = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                event.getAction(), event.getX(), (float) (rect.height() / 2), event.getMetaState());
        boolean handled = sizeSeekBar.onTouchEvent(event2);
        // The copy comes from MotionEvent.obtain and is recycled once the seek bar has handled it;
        // the original event is left untouched.
        event2.recycle();
        return handled;
    }

    public void hideToolbar() {
        this.toolbar.setVisibility(View.GONE);
    }

    public void showToolbar() {
        this.toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Returning true consumes every touch on touchView after handing it to the listener, so views
     * beneath it never receive these events.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        listener.onTouchEvent2(event);
        return true;
    }

    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener == null) return;
            // Maps the four toolbar ids to listener callbacks; a view whose id matches none of the
            // cases produces no callback.
            switch (v.getId()) {
                case R.id.gu:
                    listener.onTouchReset();
                    break;
                case R.id.gy:
                    listener.onTouchCancel();
                    break;
                case R.id.gv:
                    listener.onTouchUp();
                    break;
                case R.id.gw:
                    listener.onTouchComplete();
                    break;
            }
        }
    };
}
