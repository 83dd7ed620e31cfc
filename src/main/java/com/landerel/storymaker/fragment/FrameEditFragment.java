/*
 * Brush panel for the frame editor that drives a FrameViewManager's brush view from a
 * FrameOptionsPanel made of a toolbar, a colour bar and a drag strip. The host must call
 * setFrameViewManager, which also makes this fragment the brush view's listener; until then most
 * callbacks return without doing anything. Colour and size picks go straight to the manager, and
 * touches on the strip are shifted into the brush view's coordinates and replayed there. Action
 * items map to manager brush calls, and refreshIcons restyles the panel after strokes, clears and
 * resumes. Completing or resetting closes the panel through the activity's back handling.
 */
package com.landerel.storymaker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.listener.AnimationEndListener;
import com.landerel.storymaker.listener.BrushListener;
import com.landerel.storymaker.listener.TouchListener;
import com.landerel.storymaker.ui.action.ActionItem;
import com.landerel.storymaker.view.BrushDrawingView;
import com.landerel.storymaker.view.frame.FrameOptionsPanel;
import com.landerel.storymaker.view.frame.FrameViewManager;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

public class FrameEditFragment extends Fragment implements TouchListener, BrushListener {

    /**
     * Last colour read from the panel, falling back to the app colour resource when no panel or
     * earlier value exists.
     */
    private Integer currentColor = null;
    private FrameViewManager frameManager;
    private FrameOptionsPanel optionsPanel;

    /**
     * Needs both the panel and the manager, so it does nothing before onViewCreated and
     * setFrameViewManager have both run.
     */
    private void refreshIcons() {
        if (optionsPanel != null && frameManager != null) {
            optionsPanel.setIconsAlpha(frameManager.isBrushModeOn(), frameManager.isBrushEmpty());
        }
    }

    /**
     * Requires setFrameViewManager to have run, otherwise frameManager is null here.
     */
    public void enableBrush() {
        frameManager.setBrushEnabled(true);
        frameManager.setBrushColor(resolveColor());
        frameManager.deselectAll();
        refreshIcons();
    }

    /**
     * The panel's colour wins whenever the panel exists, even if it is null; the cached value is
     * used only without a panel, and the resource colour only when nothing else is available.
     */
    public int resolveColor() {
        if (optionsPanel != null) {
            currentColor = optionsPanel.getCurrentColor();
        }
        if (currentColor == null) {
            currentColor = ContextCompat.getColor(StoryApp.getInstance(), R.color.f0);
        }
        return currentColor;
    }

    @Override
    public void onBrushStart() {
    }

    @Override
    public void onTouchEvent2(MotionEvent event) {
        if (optionsPanel != null && frameManager != null) {
            BrushDrawingView brushView = frameManager.getBrushView();
            if (brushView != null && getView() != null) {
                // The strip and the brush view sit in different parents: the event is moved by
                // the gap between their screen positions so the stroke lands under the finger.
                int[] from = new int[2];
                int[] to = new int[2];
                getView().findViewById(R.id.h8).getLocationOnScreen(from);
                brushView.getLocationOnScreen(to);
                // A copy is shifted so the strip's own event stays unchanged. For example, a strip
                // at screen y 1200 and a brush view at y 200 move the copy down by 1000; the copy
                // is recycled after dispatch.
                MotionEvent brushEvent = MotionEvent.obtain(event);
                brushEvent.offsetLocation(from[0] - to[0], from[1] - to[1]);
                brushView.onTouchEvent(brushEvent);
                brushEvent.recycle();
            }

            // The whole action is compared, not a masked one, so only a plain ACTION_UP refreshes
            // the icons.
            int actionMasked = event.getAction();
            if (actionMasked == MotionEvent.ACTION_UP) {
                refreshIcons();
            }
        }
    }

    @Override
    public void onTouchTarget(ActionItem target) {
        if (frameManager != null) {
            int type = target.getActionType();
            // Type codes: 280 solid, 281 dotted, 282 fluorescent and 283 eraser (the manager's
            // clear/reset/redo/undoBrush set those styles). Any other type is ignored.
            if (280 == type) {
                frameManager.clearBrush();
            } else if (281 == type) {
                frameManager.resetBrush();
            } else if (282 == type) {
                frameManager.redoBrush();
            } else if (283 == type) {
                frameManager.undoBrush();
            }
        }
    }

    @Override
    public void onBrushViewChanged(BrushDrawingView view) {
    }

    public void setFrameViewManager(FrameViewManager frameViewManager) {
        this.frameManager = frameViewManager;
        // After this call, the brush view's start, end and clear events arrive at this fragment.
        frameViewManager.getBrushView().setListener(this);
    }

    @Override
    public void onBrushEnd() {
        refreshIcons();
    }

    @Override
    public void onTouchStart(int color) {
        if (frameManager != null) {
            // Colour picks reach the manager directly here, separately from the value cached by
            // resolveColor.
            frameManager.setBrushColor(color);
        }
    }

    @Override
    public void onTouchMove(int prog) {
        if (frameManager != null) {
            // Progress becomes the brush size unchanged, so 12 gives 12f.
            frameManager.setBrushSize((float) prog);
        }
    }

    @Override
    public void onTouchUp() {
        if (optionsPanel != null && frameManager != null) {
            frameManager.isBrushVisible();
            refreshIcons();
        }
    }

    public void dismiss() {
        // Does nothing once the fragment has no activity.
        ComponentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    @Override
    public void onTouchCancel() {
        if (optionsPanel != null && frameManager != null) {
            frameManager.isBrushActive();
            refreshIcons();
        }
    }

    @Override
    public void onTouchReset() {
        dismiss();
    }

    @Override
    public void onBrushClear() {
        refreshIcons();
    }

    @Override
    public void onTouchComplete() {
        if (frameManager != null) {
            frameManager.isBrushPainted();
            // Brush input is switched off before the panel closes.
            frameManager.setBrushEnabled(false);
        }

        dismiss();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation;
        try {
            animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            if (enter) {
                AnimationEndListener listener = new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (optionsPanel != null) {
                            optionsPanel.showToolbar();
                        }
                    }
                };
                animation.setAnimationListener(listener);
            } else {
                AnimationEndListener listener = new AnimationEndListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        if (optionsPanel != null) {
                            optionsPanel.hideToolbar();
                        }
                    }
                };
                animation.setAnimationListener(listener);
            }
        } catch (Exception ex) {
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        }

        return animation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.c7, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshIcons();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.h9);
        View colorBar = view.findViewById(R.id.h7);
        View dragBar = view.findViewById(R.id.h8);
        int color = ContextCompat.getColor(StoryApp.getInstance(), R.color.f0);
        // Starts with the same colour resource that resolveColor falls back to, and reports panel
        // events to this fragment.
        optionsPanel = new FrameOptionsPanel(toolbar, dragBar, colorBar, color);
        optionsPanel.setListener(this);
    }
}
