/*
 * Places and manages editable items on a frame container. Text, emoji and decoration views go on
 * the frame layer, free-style images go on the image layer, and brush calls are passed to the
 * container's brush view. Every added view is tracked in addedViews, and removeItem only removes
 * views found there. Selection is shared state: frame-layer items keep a Boolean selected flag in
 * their view tag, and deselectAll clears the selection and controls in both layers before any item
 * is added or selected. Gesture results and selection changes are reported to the
 * FreeStyleImageListener set through setFrameListener.
 */
package com.landerel.storymaker.view.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landerel.storymaker.analytics.AnalyticsTracker;
import com.landerel.storymaker.listener.FreeStyleImageListener;
import com.landerel.storymaker.model.LayoutElement;
import com.landerel.storymaker.util.ViewUtils;
import com.landerel.storymaker.view.BrushDrawingView;
import com.landerel.storymaker.view.FreeStyleImageView;
import com.landerel.storymaker.view.touch.TouchGestureDetector;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.List;

public class FrameViewManager {

    private FrameContainerLayout container;
    private final LayoutInflater inflater;
    private BrushDrawingView brushView;
    private FreeStyleImageListener frameListener;
    /**
     * Slop distance in pixels, converted once from 30 dp and handed to each item's
     * TouchGestureDetector.
     */
    private float touchSlop;
    /**
     * Holds every view added through either layer method; removeItem relies on it to ignore views
     * this manager did not add.
     */
    private List<View> addedViews = new ArrayList<>();

    /**
     * Only TEXT, DECORATION and EMOJI have layouts in inflateItem. In removeItem, IMAGE_FREE_STYLE
     * selects the image layer and every other value selects the frame layer.
     */
    public enum FrameItemType {
        ALL, BRUSH_DRAWING, TEXT, DECORATION, EMOJI, IMAGE_FREE_STYLE
    }

    public FrameViewManager(Context context, FrameContainerLayout container) {
        this.container = container;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        touchSlop = ViewUtils.dpToPx(30);
        brushView = container.getBrushView();
        // Lets the container's children draw beyond their own bounds.
        container.setClipChildren(false);
    }

    /**
     * Inflates without a parent, so the params later passed to addView decide placement. Returns
     * null for types without a layout, and the cast assumes each layout root is a ViewGroup.
     */
    private View inflateItem(FrameItemType type) {
        View v = null;
        switch (type) {
            case TEXT:
                v = inflater.inflate(R.layout.g6, null);
                TextView textView = v.findViewById(R.id.u4);
                if (textView != null) {
                    textView.setGravity(Gravity.CENTER);
                }
                break;
            case DECORATION:
                v = inflater.inflate(R.layout.g4, null);
                break;
            case EMOJI:
                v = inflater.inflate(R.layout.g5, null);
                TextView emojiText = v.findViewById(R.id.u4);

                if (emojiText != null) {
                    emojiText.setGravity(Gravity.CENTER);
                    emojiText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                break;
        }

        if (v != null) {
            // The type tag is temporary: callers replace it with a Boolean selected flag, which is
            // why the touch handlers check instanceof Boolean before reading it.
            v.setTag(type);
            ((ViewGroup) v).setClipChildren(false);
        }
        return v;
    }

    /**
     * Converts each string array entry into emoji text in order. Entries that fail to parse become
     * empty strings instead of being skipped, so list positions match the array.
     */
    public static ArrayList<String> getEmojiList(Context context) {
        String[] emojis = context.getResources().getStringArray(R.array.b);
        ArrayList<String> list = new ArrayList<>();
        for (String emoji : emojis) {
            list.add(hexToEmoji(emoji));
        }
        return list;
    }

    /**
     * Image-layer counterpart of addViewToLayer. The default params center the view, and -1 is the
     * value of RelativeLayout.TRUE. deselectAll runs before addView, so it never clears the view
     * being added.
     */
    private void addToMainLayer(View view, RelativeLayout.LayoutParams lp) {
        if (lp == null) {
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        }
        deselectAll();
        container.getImageLayer().addView(view, lp);
        addedViews.add(view);
        // Raises the brush view to the front within its own parent after each addition.
        if (brushView != null) brushView.bringToFront();
    }

    private void addViewToLayer(View view, FrameItemType itemType, RelativeLayout.LayoutParams lp) {
        if (lp == null) {
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        }
        deselectAll();
        container.getFrameLayer().addView(view, lp);
        addedViews.add(view);
        if (brushView != null) brushView.bringToFront();
    }

    /**
     * Drops the first two characters and reads the rest as a hexadecimal code point. For example,
     * "0x1F600" gives 128512, which Character.toChars turns into a two-char surrogate pair.
     */
    private static String hexToEmoji(String text) {
        String emojiString = "";
        try {
            int value = Integer.parseInt(text.substring(2), 16);
            emojiString = new String(Character.toChars(value));
        }catch (NumberFormatException ignored){}
        return emojiString;
    }

    private void addItemView(View itemView, FrameItemType type) {
        addViewToLayer(itemView, type, null);
    }

    /**
     * Uses a two-tap flow driven by the view's tag. The first action-up on an unselected item
     * deselects the rest and shows its frame and controls. Later action-ups remove it on action 4
     * or mirror the image on action 3 by toggling scaleX between -1 and 1. With commit true it
     * starts unselected with its controls hidden; with commit false it starts selected.
     */
    public View addDecoration(Bitmap decoration, boolean commit) {
        final View view = inflateItem(FrameItemType.DECORATION);
        final ImageView content = view.findViewById(R.id.kl);
        final ViewGroup contentGroup = view.findViewById(R.id.j0);
        final ImageView deleteIcon = view.findViewById(R.id.kk);
        final View rotate = view.findViewById(R.id.kj);
        final View flip = view.findViewById(R.id.ki);

        content.setImageBitmap(decoration);
        TouchGestureDetector gestureDetector = new TouchGestureDetector(touchSlop);
        gestureDetector.setScaleRange(0.5f, 5f);
        gestureDetector.setListener(new TouchGestureDetector.TouchGestureListener() {
            @Override
            public void onActionUp(int action) {
                if (frameListener != null) {
                    frameListener.onFreeStyleIndex(action);
                }
                boolean active = view.getTag() instanceof Boolean && (Boolean)view.getTag();
                if (!active) {
                    deselectAll();
                    view.setTag(true);
                    contentGroup.setBackgroundResource(R.drawable.ct);
                    deleteIcon.setVisibility(View.VISIBLE);
                    rotate.setVisibility(View.VISIBLE);
                    flip.setVisibility(View.VISIBLE);
                } else {
                    if (action == 4) {
                        // Passing TEXT routes removal to the frame layer, which is where
                        // decorations are added.
                        removeItem(view, FrameItemType.TEXT);
                    } else if (action == 3) {
                        content.setScaleX(content.getScaleX() > 0 ? -1 : 1);
                    }
                }
            }

            @Override
            public void onActionDown(int action) {
                if (frameListener != null) {
                    frameListener.onFreeStyleReset();
                }
            }
        });
        view.setOnTouchListener(gestureDetector);

        addItemView(view, FrameItemType.DECORATION);

        if (commit) {
            contentGroup.setBackgroundResource(0);
            deleteIcon.setVisibility(View.INVISIBLE);
            rotate.setVisibility(View.INVISIBLE);
            flip.setVisibility(View.INVISIBLE);
        }
        // Written last, replacing the type tag from inflateItem; this is the flag the first touch
        // reads.
        view.setTag(!commit);
        return view;
    }

    /**
     * Follows the same select-then-act flow as addDecoration, but action 3 hands the view and its
     * current text to onFreeStyleViewChanged. It also logs an analytics event, but only for items
     * created with commit true. Brush drawing is turned off before the item is built.
     */
    public View addText(String text, boolean commit) {
        brushView.setDrawingEnabled(false);
        final View view = inflateItem(FrameItemType.TEXT);
        final TextView textView = view.findViewById(R.id.u4);
        final ImageView deleteIcon = view.findViewById(R.id.kk);
        final ViewGroup contentGroup = view.findViewById(R.id.j0);
        final ImageView editIcon = view.findViewById(R.id.kj);
        final View flip = view.findViewById(R.id.ki);
        editIcon.setImageResource(R.drawable.cw);
        textView.setText(text);

        TouchGestureDetector gestureDetector = new TouchGestureDetector(touchSlop);
        gestureDetector.setListener(new TouchGestureDetector.TouchGestureListener() {
            @Override
            public void onActionUp(int action) {
                if (frameListener != null) {
                    frameListener.onFreeStyleIndex(action);
                }
                boolean active = view.getTag() instanceof Boolean && ((Boolean) view.getTag());
                if (!active) {
                    deselectAll();
                    view.setTag(true);
                    contentGroup.setBackgroundResource(R.drawable.ct);
                    deleteIcon.setVisibility(View.VISIBLE);
                    editIcon.setVisibility(View.VISIBLE);
                    flip.setVisibility(View.VISIBLE);
                } else {
                    if (action == 4) {
                        removeItem(view, FrameItemType.TEXT);
                    } else if (action == 3) {
                        String text = textView.getText().toString();
                        if (frameListener != null) {
                            frameListener.onFreeStyleViewChanged(view, text);
                        }
                        if (commit) {
                            AnalyticsTracker.getInstance().logEvent("tp_edit_text_edit");
                        }
                    }
                }
            }

            @Override
            public void onActionDown(int action) {
                if (frameListener != null) {
                    frameListener.onFreeStyleReset();
                }
            }
        });
        view.setOnTouchListener(gestureDetector);

        addItemView(view, FrameItemType.TEXT);

        if (commit) {
            contentGroup.setBackgroundResource(0);
            deleteIcon.setVisibility(View.INVISIBLE);
            editIcon.setVisibility(View.INVISIBLE);
            flip.setVisibility(View.INVISIBLE);
        }
        view.setTag(!commit);
        return view;
    }

    /**
     * radius arrives in dp and is converted to pixels before the view is built. Layout with w, h
     * and scale is posted to the view's message queue instead of running immediately.
     */
    public FreeStyleImageView addFreeStyleImage(final Context context, LayoutElement style, int w, int h, float scale, float radius) {
        radius = ViewUtils.dpToPxFloat(radius);

        final FreeStyleImageView imageView = new FreeStyleImageView(context, radius);
        imageView.setEditModel(style);
        imageView.post(new ImageLayoutTask(context, imageView, w, h, scale));
        // When the new view has no layout params yet, addToMainLayer substitutes centered
        // wrap-content params.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        addToMainLayer(imageView, layoutParams);

        imageView.setOnActionListener(new FreeStyleImageView.OnActionListener() {
            @Override
            public void onActionUp(int action) {
                if (frameListener != null) {
                    if (!frameListener.isFreeStyleEnabled()) {
                        return;
                    }
                }
                if (action == 4) {
                    removeItem(imageView, FrameItemType.IMAGE_FREE_STYLE);
                    if (frameListener != null) frameListener.onFreeStyleImageAdded(imageView);
                } else if (action == 3) {
                    imageView.flipHorizontal();
                }
            }

            @Override
            public void onActionDown(int action) {
                if (frameListener != null) {
                    if (!frameListener.isFreeStyleEnabled()) {
                        return;
                    }
                }
                deselectAll();
                imageView.bringToFront();
                imageView.setShowControls(true);
                if (frameListener != null) frameListener.onFreeStyleImageRemoved(imageView);
            }
        });
        // Images start with their controls hidden; only an accepted action-down shows them.
        imageView.setShowControls(false);
        return imageView;
    }

    public void resetBrush() {
        if (brushView != null) {
            brushView.setDottedStyle();
        }
    }

    public void setBrushSize(float size) {
        if (brushView != null) {
            brushView.setStrokeSize(size);
        }
    }

    public void setBrushColor(int color) {
        if (brushView != null) {
            brushView.setBrushColor(color);
        }
    }

    /**
     * Unlike text and decorations, the emoji is created already selected. Its tag is set to true
     * before addItemView, and the flag survives because deselectAll runs before the view joins the
     * layer. Action 1 on a selected emoji shows its frame and controls again. Without a typeface,
     * the TextView keeps its default font.
     */
    public void addEmoji(Typeface typeface, String emoji) {
        brushView.setDrawingEnabled(false);
        final View view = inflateItem(FrameItemType.EMOJI);

        final TextView textView = view.findViewById(R.id.u4);
        final ViewGroup contentGroup = view.findViewById(R.id.j0);
        final ImageView deleteIcon = view.findViewById(R.id.kk);
        final ImageView editIcon = view.findViewById(R.id.kj);
        final ImageView flip = view.findViewById(R.id.ki);
        editIcon.setImageResource(R.drawable.jb);
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
        // The value is in sp, the unit TextView.setTextSize uses by default.
        textView.setTextSize(40f);
        textView.setText(emoji);
        TouchGestureDetector gestureDetector = new TouchGestureDetector(touchSlop);
        gestureDetector.setScaleRange(0.5f, 4.0f);
        gestureDetector.setListener(new TouchGestureDetector.TouchGestureListener() {
            @Override
            public void onActionUp(int action) {
                if (frameListener != null) {
                    frameListener.onFreeStyleIndex(action);
                }
                boolean active = view.getTag() instanceof Boolean && (Boolean)view.getTag();
                if (!active) {
                    deselectAll();
                    view.setTag(true);
                    contentGroup.setBackgroundResource(R.drawable.ct);
                    deleteIcon.setVisibility(View.VISIBLE);
                    editIcon.setVisibility(View.VISIBLE);
                    flip.setVisibility(View.VISIBLE);
                } else {
                    if (action == 4) {
                        removeItem(view, FrameItemType.TEXT);
                    } else if (action == 3) {
                        textView.setScaleX(textView.getScaleX() > 0 ? -1 : 1);
                    } else if (action == 1) {
                        view.setTag(true);
                        contentGroup.setBackgroundResource(R.drawable.ct);
                        deleteIcon.setVisibility(View.VISIBLE);
                        editIcon.setVisibility(View.VISIBLE);
                        flip.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onActionDown(int action) {
                if (frameListener != null) {
                    frameListener.onFreeStyleReset();
                }
            }
        });

        view.setOnTouchListener(gestureDetector);
        view.setTag(true);

        addItemView(view, FrameItemType.EMOJI);
    }

    /**
     * Views not in addedViews are ignored, so removing the same view a second time does nothing.
     * The type only picks the layer: IMAGE_FREE_STYLE removes from the image layer, and any other
     * type removes from the frame layer.
     */
    public void removeItem(View view, FrameItemType type) {
        if (type == FrameItemType.IMAGE_FREE_STYLE) {
            if (addedViews.size() > 0 && addedViews.contains(view)) {
                container.getImageLayer().removeView(view);
                addedViews.remove(view);
            }
        } else {
            if (addedViews.size() > 0 && addedViews.contains(view)) {
                container.getFrameLayer().removeView(view);
                addedViews.remove(view);
            }
        }
    }

    public void setFrameListener(FreeStyleImageListener listener) {
        this.frameListener = listener;
    }

    public void addEmojiWithDefaultFont(String emoji) {
        addEmoji(null, emoji);
    }

    public void setBrushEnabled(boolean enabled) {
        if (brushView != null) {
            brushView.setDrawingEnabled(enabled);
        }

    }

    /**
     * undoBrush, redoBrush and clearBrush set the brush view's erase, fluorescent and solid
     * styles, as resetBrush sets the dotted style; each does nothing without a brush view.
     */
    public void undoBrush() {
        if (brushView != null) {
            brushView.setEraseStyle();
        }
    }

    public void redoBrush() {
        if (brushView != null) {
            brushView.setFluorescentStyle();
        }
    }

    public void clearBrush() {
        if (brushView != null) {
            brushView.setSolidStyle();
        }
    }

    /**
     * Each brush query here is false without a brush view and otherwise returns the result of the
     * single BrushDrawingView call it wraps.
     */
    public boolean isBrushUndoable() {
        return brushView != null && brushView.hasSavedSteps();
    }

    public boolean isBrushRedoable() {
        return brushView != null && brushView.hasStepHistory();
    }

    public boolean isBrushEmpty() {
        return brushView != null && brushView.canRedo();
    }

    public boolean isBrushModeOn() {
        return brushView != null && brushView.canUndo();
    }

    /**
     * Clears selection in both layers. Each frame-layer child gets its tag set to false, and its
     * frame and three control views are hidden; any of these a child lacks is skipped, because
     * findViewById returns null for it. Each FreeStyleImageView in the image layer has its
     * controls hidden and is reported through onFreeStyleImageChanged, whether or not it was
     * selected.
     */
    public void deselectAll() {
        RelativeLayout frameLayer = container.getFrameLayer();
        for (int i = 0; i < frameLayer.getChildCount(); i++) {
            View view = frameLayer.getChildAt(i);
            view.setTag(false);
            ViewGroup contentGroup = view.findViewById(R.id.j0);
            if (contentGroup != null) {
                contentGroup.setBackgroundResource(0);
            }
            ImageView deleteIcon = view.findViewById(R.id.kk);
            if (deleteIcon != null) {
                deleteIcon.setVisibility(View.INVISIBLE);
            }
            View editIcon = view.findViewById(R.id.kj);
            View flip = view.findViewById(R.id.ki);
            if (editIcon != null) {
                editIcon.setVisibility(View.INVISIBLE);
            }
            if (flip != null) {
                flip.setVisibility(View.INVISIBLE);
            }
        }

        RelativeLayout imageLayer = container.getImageLayer();
        if (imageLayer != null) {
            for (int i = 0; i < imageLayer.getChildCount(); i++) {
                View view = imageLayer.getChildAt(i);
                if (view instanceof FreeStyleImageView) {
                    FreeStyleImageView imageView = (FreeStyleImageView) view;
                    imageView.setShowControls(false);
                    if (frameListener != null) {
                        frameListener.onFreeStyleImageChanged(imageView);
                    }
                }
            }
        }
    }

    /**
     * isBrushDrawing, isBrushVisible, isBrushPainted and isBrushActive return the result of
     * calling clearAll, redo, commitStep and tryUndo on the brush view, so each query runs that
     * method; each is false without a brush view.
     */
    public boolean isBrushDrawing() {
        return brushView != null && brushView.clearAll();
    }

    public BrushDrawingView getBrushView() {
        return brushView;
    }

    public boolean isBrushVisible() {
        return brushView != null && brushView.redo();
    }

    public boolean isBrushPainted() {
        return brushView != null && brushView.commitStep();
    }

    public boolean isBrushActive() {
        return brushView != null && brushView.tryUndo();
    }
}
