/*
 * Edits one block of story text. An editable field and a read-only preview are kept in step with
 * an EditorTextInfo model, which holds the colors, border, background, gradient shader, gravity,
 * size, curve, the selected style slot and the selected option tab. The model arrives in the
 * fragment arguments. onViewCreated binds the views, bindViews wires the pickers and buttons, and
 * applyTextInfo pushes the model onto both text views; refreshPreview then redraws the preview on
 * the UI thread. A global layout listener on the window's decor view measures how much of the
 * window the soft keyboard covers, sizes the bottom panel to match, and shows the panel for the
 * option stored in the model. Confirming hides the keyboard, leaves after a short delay and hands
 * the text and font to the EditorCallback, and every detach reports the close.
 */
package com.landerel.storymaker.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.adapter.FontAdapter;
import com.landerel.storymaker.base.BaseActivity;
import com.landerel.storymaker.listener.AnimationEndListener;
import com.landerel.storymaker.model.EditorTextInfo;
import com.landerel.storymaker.model.FontInfo;
import com.landerel.storymaker.model.ShaderEntry;
import com.landerel.storymaker.resource.FontManager;
import com.landerel.storymaker.util.AppPrefs;
import com.landerel.storymaker.util.ViewUtils;
import com.landerel.storymaker.view.CirclePointView;
import com.landerel.storymaker.view.GradientPickerView;
import com.landerel.storymaker.view.OutLineEditText;
import com.landerel.storymaker.view.OutLineTextView;
import com.landerel.storymaker.view.ShaderView;
import com.landerel.storymaker.view.TextColorPickerView;
import com.landerel.storymaker.view.VipLinearLayout;
import com.landerel.storymaker.view.span.TextSpanHelper;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.List;

/**
 * Acts as the click listener for the option, style, alignment, confirm and upgrade buttons, and as
 * the FontAdapter selection listener. Most user input therefore arrives through onClick and
 * onFontSelected. Color changes arrive through relay objects that are built around this fragment.
 */
public class TextEditorFragment extends Fragment implements View.OnClickListener, FontAdapter.FontSelectListener {
    public static final String TAG = TextEditorFragment.class.getSimpleName();

    /**
     * Each constant's ordinal is what gets stored as the model's option index and compared in
     * updateOptionStatus. Reordering the constants changes the meaning of any index already held
     * in an EditorTextInfo.
     */
    public enum EditorOption {
        KEYBORD, COLOR, FONT, HIGHLIGHT, CURVE
    }

    /**
     * onTextConfirmed fires only from the confirm button, and only when the entered text is
     * non-empty. onEditorClosed fires from onDetach on every detach, including the one that
     * follows a confirm.
     */
    public interface EditorCallback {
        void onTextConfirmed(EditorTextInfo textInfo, FontInfo fontInfo);

        void onEditorClosed();
    }

    /**
     * Stays 0 (transparent) until onCreate loads the real colors. It is painted behind the
     * highlight and curve option buttons when their panels open. accentColor marks the active
     * style slot's label and dot, and inactiveColor marks the other two.
     */
    private int highlightColor = 0;
    private int inactiveColor = Color.BLACK;
    private int accentColor;


    private FontInfo selectedFont;
    private List<FontInfo> fontList;
    private EditorTextInfo textInfo = new EditorTextInfo();
    private EditorCallback editorCallback;

    private InputMethodManager inputMethodManager;

    private boolean seekBarTouched = false;
    private boolean spanColorApplied = false;

    /**
     * Mutated copies made in onViewCreated. setViewBackgroundColor switches a view between these
     * two objects, and because both text views can hold the same object, a color set on one
     * drawable shows on every view currently using it.
     */
    private GradientDrawable normalBackground, selectedBackground;
    private View placeholderView;   // 占位文本

    private SeekBar curveSeekBar;
    private OutLineEditText editText;
    private OutLineTextView previewText;
    private View confirmButton;
    private View fontOptionButton;
    private View colorOptionButton;
    private View highlightOptionButton;
    private View curveOptionButton;
    private View colorPanel;
    private View highlightPanel;
    private View curvePanel;
    private View keyboardButton;
    private View fontPanel;
    private TextView styleLabel0;
    private View textStyleButton0;
    private TextView styleLabel1;
    private View textStyleButton1;
    private TextView styleLabel2;
    private View textStyleButton2;
    private CirclePointView stylePoint0;
    private CirclePointView stylePoint1;
    private CirclePointView stylePoint2;
    private TextColorPickerView textColorPicker;
    private TextColorPickerView borderColorPicker;
    private TextColorPickerView backgroundColorPicker;
    private TextColorPickerView effectColorPicker;
    private GradientPickerView gradientPicker;
    private ImageView alignStartButton;
    private ImageView alignCenterButton;
    private ImageView alignEndButton;
    private TextView spannableLabel;
    private VipLinearLayout vipLayout;
    TextSpanHelper spanHelper;

    /**
     * Bound to the main looper, so the delayed confirm work runs on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private TextView optionLabel1;
    private TextView optionLabel2;
    private View clearColorButton;
    private View extraPanel;
    private View freeFlagA;
    private View freeFlagB;
    private View proFlagA;
    private View proFlagB;
    private View proBanner;
    private View upgradeButton1;
    private View upgradeButton2;
    private ShaderView shaderView;
    private View bottomPanel;
    private RecyclerView fontRecyclerView;

    /**
     * Taken from the activity window in onAttach; keyboard coverage is measured against it and the
     * VIP views are looked up through it.
     */
    private View decorView;
    /**
     * Result of the last updateKeyboardState pass. animateBottomPanel and updateOptionStatus read
     * it.
     */
    private boolean keyboardShown;
    /**
     * Last height, in pixels, given to the bottom panel's layout params. It is never less than
     * minBottomAreaHeight (300).
     */
    private int bottomAreaHeight;
    private int minBottomAreaHeight = 300;
    /**
     * Stays -1 until onViewCreated reads the platform value. Cover height is compared against it
     * to decide whether the keyboard is up.
     */
    private int navigationBarHeight = -1;
    /**
     * Part of the bottom cover that is not counted as keyboard. It absorbs changes of exactly one
     * navigation-bar height, so the keyboard height excludes the bar.
     */
    private int coveredHeight;
    private int keyboardHeightTemp;
    private View keyboardOptionPanel;
    private View fontOptionBar;
    private View colorOptionBar;


    /**
     * Runs on every global layout of the decor view. The keyboard state must be measured first
     * because updateOptionStatus reads keyboardShown.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {


        @Override
        public void onGlobalLayout() {
            updateKeyboardState();
            updateOptionStatus();
        }
    };
    /**
     * Cache of the previous pass. When both the cover height and the window bottom are unchanged,
     * updateKeyboardState returns early; this also stops the layout it requests itself from being
     * handled twice.
     */
    private int lastCoverHeight;
    private int lastBottomValue;

    /**
     * Shows or hides the bottom panel in the keyboard option to match keyboardShown. The slide
     * distance is the panel's laid-out height, which updateKeyboardState sets. clearAnimation
     * cancels any slide still running, and each end listener reads keyboardShown when it finishes,
     * so the final visibility follows the latest state rather than the state at start.
     * updateOptionStatus wraps this call and falls back to setting visibility directly if it
     * throws.
     */
    private void animateBottomPanel() {
        int height = 0;
        // shaderView is bound only at the end of onViewCreated, so the shader bounds are skipped
        // until then.
        if (shaderView != null) {
            //计算底部区域高度
            ViewGroup.LayoutParams lp = bottomPanel.getLayoutParams();
            if (lp != null) {
                height = lp.height;
            }
            // Example: panel height 800 px with the keyboard shown, and 48 dp at density 3 equal
            // to 144 px, gives m = 944. The shader rect then ends 944 px above the bottom of the
            // shader view. With the keyboard hidden, only the 144 px are kept clear.
            int m = (keyboardShown ? height : 0) + ViewUtils.dpToPx(48);
            shaderView.setRectBounds(shaderView.getWidth(), m, 0, shaderView.getHeight() - m);
        }

        bottomPanel.clearAnimation();
        if (!keyboardShown) {
            if (getActivity() != null) {

                // Hiding slides the panel from its place down by its own height, and the end
                // listener then sets it to GONE.
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, height);
                translateAnimation.setAnimationListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        bottomPanel.setVisibility(keyboardShown ? View.VISIBLE : View.GONE);
                    }
                });
                bottomPanel.startAnimation(translateAnimation);
            } else
                bottomPanel.setVisibility(View.GONE);
        } else {
            if (getActivity() != null) {
                // Showing slides the panel up from below into its laid-out place. Without an
                // activity, visibility is set directly with no animation.
                TranslateAnimation translateAnimation2 = new TranslateAnimation(0, 0, height, 0);
                translateAnimation2.setAnimationListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        bottomPanel.setVisibility(keyboardShown ? View.VISIBLE : View.GONE);
                    }
                });

                bottomPanel.startAnimation(translateAnimation2);
            } else
                bottomPanel.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Measures the bottom of the window hidden by the keyboard or navigation bar as the hit-rect
     * bottom minus the visible-frame bottom. Example: a hit bottom of 2340 and a visible bottom of
     * 1500 give coverHeight 840, which is more than a 126 px bar, so the keyboard counts as shown.
     * l is the change since the last pass, and it is how a navigation bar appearing or vanishing
     * is told apart from the keyboard moving.
     */
    private void updateKeyboardState() {
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        Rect rect1 = new Rect();
        decorView.getHitRect(rect1);
        int i = rect1.bottom;

        int coverHeight = i - rect.bottom;
        if (lastCoverHeight == coverHeight && lastBottomValue == i)
            return;
        lastBottomValue = rect1.bottom;
        int l = coverHeight - lastCoverHeight;
        lastCoverHeight = coverHeight;

        Log.e(TAG, "coverHeight = " + coverHeight);
        Log.e(TAG, "mNavigationBarHeight = " + TextEditorFragment.this.navigationBarHeight);
        // 键盘是否显示判断条件，底部导航栏的高度
        if (coverHeight > navigationBarHeight) {
            // 此时输入法为显示状态 或者显示选项栏
            if (l == navigationBarHeight || l == -navigationBarHeight
            ) {
                if (keyboardShown)
                    coveredHeight += l;
            }
            //键盘高度赋值
            keyboardHeightTemp = coverHeight - coveredHeight;
            int bottomAreaHeight = keyboardHeightTemp < minBottomAreaHeight
                    ? minBottomAreaHeight
                    : keyboardHeightTemp;
            // The layout params change and requestLayout is called only when the height really
            // changes. Each requestLayout triggers another global layout, which the early return
            // at the top then absorbs.
            if (this.bottomAreaHeight != bottomAreaHeight) {
                this.bottomAreaHeight = bottomAreaHeight;
                Log.e(TAG, "bottomArea init = " + bottomAreaHeight);
                if (bottomPanel != null) {
                    ViewGroup.LayoutParams lp = bottomPanel.getLayoutParams();
                    if (lp != null) {

                        lp.height = bottomAreaHeight;
                        bottomPanel.requestLayout();
                    }
                }
            }
            keyboardShown = true;
        } else {
            if ((l == navigationBarHeight || l == -navigationBarHeight) && !keyboardShown) {
                coveredHeight += l;
            }
            if (coverHeight != coveredHeight) {
                coveredHeight = coverHeight;
            }
            keyboardShown = false;
        }
    }

    /**
     * Switches to typing. It clears the span helper's selection, makes the field focusable,
     * selects the keyboard option, and swaps the edit field in for the preview. The bottom panel
     * itself is updated later, by the layout listener, once the keyboard changes the visible
     * frame.
     */
    private void showKeyboardInput() {
        spanHelper.reset();
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        int selected = EditorOption.KEYBORD.ordinal();

        textInfo.setOptIndex(selected);
        editText.setVisibility(View.VISIBLE);
        previewText.setVisibility(View.GONE);

        // Focus and the keyboard request are posted 100 ms later, after the visibility change
        // above has taken effect.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            }
        }, 100);
        refreshPreview();
    }

    /**
     * Inverse of showKeyboardInput. Callers set the new option index before calling it and call
     * updateOptionStatus afterwards.
     */
    private void hideKeyboardInput() {
        spanHelper.reset();
        editText.setVisibility(View.GONE);
        previewText.setVisibility(View.VISIBLE);
        refreshPreview();
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 刷新预览
     *
     */
    private void refreshPreview() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                previewText.setTextInfo(textInfo);
                // 文字渐变色阴影效果
                ShaderEntry shaderEntry = textInfo.getShaderEntry();
                if (shaderEntry == null) {
                    editText.clearShader();
                    previewText.clearShader();
                    if (gradientPicker != null)
                        gradientPicker.selectPosition(-1);
                    previewText.setTextColor(textInfo.getTextColor());
                    previewText.setOutlineColor(textInfo.getBorderColor());
                } else {
                    if (textColorPicker != null) {
                        textColorPicker.setSelectedColor((Integer) null);
                    }
                    previewText.setShaderEntry(textInfo.getShaderEntry());
                    editText.setShaderEntry(textInfo.getShaderEntry());
                }

                setViewBackgroundColor(previewText, textInfo.getBackgroundColor());
                editText.invalidate();
                previewText.invalidate();
            }
        });
    }

    /**
     * Pushes every model field onto the edit field, the preview, the style slots and the alignment
     * icons, then refreshes the preview. A text size of 0 or less falls back to 36 dp. Letter
     * spacing is applied only when positive, so 0 keeps the view's current spacing. textIndex 0, 1
     * or 2 picks which picker is visible: text color, border or background. The clear button is
     * hidden for slot 0, so the text color itself can't be cleared.
     */
    private void applyTextInfo() {
        int curIndex = textInfo.getTextIndex();
        int gravity = textInfo.getGravity();

        editText.setTextColor(textInfo.getTextColor());
        float textSize = textInfo.getTextSize();
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize <= 0 ? 36 : textSize);
        previewText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize <= 0 ? 36 : textSize);
        float letterSpace = textInfo.getLetterSpace();
        if (letterSpace > 0) {
            editText.setLetterSpacing(ViewUtils.dpToPxFloat(letterSpace));
        }
        editText.setLineSpacing(ViewUtils.dpToPxFloat(textInfo.getLineSpace()), 1.0f);

        editText.setOutlineColor(textInfo.getBorderColor());
        editText.setOutlineWidth(ViewUtils.dpToPxFloat(textInfo.getBorderWidth()));
        editText.setOutlineEnabled(textInfo.isBorderEnable());
        setViewBackgroundColor(editText, textInfo.getBackgroundColor());

        previewText.setTextColor(textInfo.getTextColor());
        previewText.setOutlineColor(textInfo.getBorderColor());
        previewText.setOutlineEnabled(textInfo.isBorderEnable());
        setViewBackgroundColor(previewText, textInfo.getBackgroundColor());

        styleLabel0.setTextColor(curIndex == 0 ? accentColor : inactiveColor);
        stylePoint0.setColor(curIndex == 0 ? accentColor : inactiveColor);
        textColorPicker.setVisibility(curIndex == 0 ? View.VISIBLE : View.INVISIBLE);

        styleLabel1.setTextColor(curIndex == 1 ? accentColor : inactiveColor);
        stylePoint1.setColor(curIndex == 1 ? accentColor : inactiveColor);
        borderColorPicker.setVisibility(curIndex == 1 ? View.VISIBLE : View.INVISIBLE);

        styleLabel2.setTextColor(curIndex == 2 ? accentColor : inactiveColor);
        stylePoint2.setColor(curIndex == 2 ? accentColor : inactiveColor);
        backgroundColorPicker.setVisibility(curIndex == 2 ? View.VISIBLE : View.INVISIBLE);

        backgroundColorPicker.invalidate();
        borderColorPicker.invalidate();
        clearColorButton.setVisibility(curIndex == 0 ? View.INVISIBLE : View.VISIBLE);

        editText.setGravity(gravity);
        previewText.setGravity(gravity);

        alignStartButton.setImageResource(gravity == Gravity.START ?
                R.drawable.b6 : R.drawable.b5);
        alignCenterButton.setImageResource(gravity == Gravity.CENTER ? R.drawable.b2 : R.drawable.b1);
        alignEndButton.setImageResource(gravity == Gravity.END ?
                R.drawable.b4 : R.drawable.b3);

        // A null input text becomes empty so the cursor position below is 0 rather than a crash.
        String inputText = textInfo.getInputText();
        if (inputText == null) {
            inputText = "";
        }
        editText.setTextInfo(textInfo);


        // 文字渐变色阴影效果
        ShaderEntry shaderEntry = textInfo.getShaderEntry();
        if (shaderEntry == null) {
            editText.clearShader();
            previewText.clearShader();
            gradientPicker.selectPosition(-1);
        } else {
            textColorPicker.setSelectedColor((Integer) null);
            previewText.setShaderEntry(textInfo.getShaderEntry());
            editText.setShaderEntry(textInfo.getShaderEntry());
        }
        editText.setTextInfo(textInfo);

        editText.setSelection(inputText.length());
        editText.setCursorVisible(true);
        // vertical gravity form edit text

        ViewGroup.LayoutParams lp = editText.getLayoutParams();
        // Frame placement: multi-line text is centered horizontally, and any result other than
        // CENTER also gets CENTER_VERTICAL. Example: START on one line gives
        // START|CENTER_VERTICAL; START on three lines gives CENTER_HORIZONTAL|CENTER_VERTICAL;
        // CENTER stays CENTER. A layout is requested only when the gravity differs.
        if (lp instanceof FrameLayout.LayoutParams) {

            int editGravity = editText.getLineCount() > 1 ? Gravity.CENTER_HORIZONTAL : gravity;
            editGravity = editGravity != Gravity.CENTER ? (editGravity | Gravity.CENTER_VERTICAL) : editGravity;
            if (((FrameLayout.LayoutParams) lp).gravity != editGravity) {

                ((FrameLayout.LayoutParams) lp).gravity = editGravity;
                editText.requestLayout();
            }
        }
        // vertical gravity form preview text
        ViewGroup.LayoutParams lp1 = previewText.getLayoutParams();
        if (lp1 instanceof FrameLayout.LayoutParams) {

            int editGravity = previewText.getLineCount() > 1 ? Gravity.CENTER_HORIZONTAL : gravity;
            editGravity = editGravity != Gravity.CENTER ? (editGravity | Gravity.CENTER_VERTICAL) : editGravity;
            if (((FrameLayout.LayoutParams) lp1).gravity != editGravity) {

                ((FrameLayout.LayoutParams) lp1).gravity = editGravity;
                previewText.requestLayout();
            }
        }

        refreshPreview();
    }


    /**
     * Also runs on every global layout, so it must be cheap and repeatable. It returns until the
     * bottom panel is bound. All option bars are hidden first, then the one for the stored option
     * is shown. In the keyboard option the panel follows the keyboard. Color, font, highlight and
     * curve force the panel visible and show only their own sub-panel.
     */
    private void updateOptionStatus() {
        if (bottomPanel == null || textInfo == null)
            return;
        int selectedIndex = textInfo.getOptIndex();
        Log.e(TAG, "updateOptStatus selectedIndex = " + selectedIndex + " mIsKeyboardShow = " + keyboardShown);

        fontOptionBar.setVisibility(View.INVISIBLE);
        colorOptionBar.setVisibility(View.INVISIBLE);
        keyboardOptionPanel.setVisibility(View.INVISIBLE);
        if (selectedIndex == EditorOption.KEYBORD.ordinal()) {
            try {
                animateBottomPanel();
            } catch (Exception e) {
                bottomPanel.setVisibility(keyboardShown ? View.VISIBLE : View.GONE);
            }
            colorPanel.setVisibility(View.GONE);
            fontPanel.setVisibility(View.GONE);
            keyboardOptionPanel.setVisibility(keyboardShown ? View.VISIBLE : View.INVISIBLE);

        } else if (selectedIndex == EditorOption.COLOR.ordinal()) {
            bottomPanel.setVisibility(View.VISIBLE);
            showOnlyPanel(colorPanel);
            colorOptionBar.setVisibility(View.VISIBLE);
        } else if (selectedIndex == EditorOption.FONT.ordinal()) {
            bottomPanel.setVisibility(View.VISIBLE);
            showOnlyPanel(fontPanel);
            fontOptionBar.setVisibility(View.VISIBLE);
        } else if (selectedIndex == EditorOption.HIGHLIGHT.ordinal()) {
            bottomPanel.setVisibility(View.VISIBLE);
            highlightOptionButton.setBackgroundColor(highlightColor);
            showOnlyPanel(highlightPanel);
        } else if (selectedIndex == EditorOption.CURVE.ordinal()) {
            bottomPanel.setVisibility(View.VISIBLE);
            curveOptionButton.setBackgroundColor(highlightColor);
            showOnlyPanel(curvePanel);
        }
    }

    /**
     * Reads the platform dimension "navigation_bar_height" in pixels. This is the configured size,
     * not proof that a bar is on screen. The result is 0 when the resource is absent or the lookup
     * throws.
     */
    private static int getNavigationBarHeight(Context context) {
        int result = 0;
        try {
            int resourceId = context.getResources().
                    getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * A null model is replaced by a fresh EditorTextInfo, and no font is preselected.
     */
    public static TextEditorFragment newInstance(EditorTextInfo textInfo) {
        return newInstance(textInfo == null ? new EditorTextInfo() : textInfo, null);
    }

    /**
     * The model travels in the arguments under "extra_text_info" and is read back in
     * onViewCreated. The font is set only on the field. A fragment rebuilt from its arguments
     * alone therefore starts with no font, and onViewCreated then picks its default.
     */
    public static TextEditorFragment newInstance(EditorTextInfo textInfo, FontInfo fontInfo) {
        Bundle args = new Bundle();
        args.putParcelable("extra_text_info", textInfo);

        TextEditorFragment fragment = new TextEditorFragment();
        fragment.selectedFont = fontInfo;
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Needs fontList, selectedFont and textInfo to be set already, so onViewCreated calls it after
     * loading them. It wires the font grid, the color and gradient pickers, the clear button, the
     * curve bar and the click listeners, and seeds every picker from the model.
     */
    private void bindViews(View view) {
        keyboardButton = view.findViewById(R.id.l8);
        colorOptionButton = view.findViewById(R.id.tb);
        fontOptionButton = view.findViewById(R.id.t6);
        highlightOptionButton = view.findViewById(R.id.t8);
        curveOptionButton = view.findViewById(R.id.t5);
        colorPanel = view.findViewById(R.id.ld);
        fontPanel = view.findViewById(R.id.lf);
        highlightPanel = view.findViewById(R.id.lg);
        curvePanel = view.findViewById(R.id.le);
        clearColorButton = view.findViewById(R.id.f2);

        textStyleButton0 = view.findViewById(R.id.f9);
        textStyleButton1 = view.findViewById(R.id.f6);
        textStyleButton2 = view.findViewById(R.id.f3);

        styleLabel0 = (TextView) view.findViewById(R.id.fa);
        styleLabel1 = (TextView) view.findViewById(R.id.f8);
        styleLabel2 = (TextView) view.findViewById(R.id.f5);
        stylePoint0 = (CirclePointView) view.findViewById(R.id.f_);
        stylePoint1 = (CirclePointView) view.findViewById(R.id.f7);
        stylePoint2 = (CirclePointView) view.findViewById(R.id.f4);

        textColorPicker = (TextColorPickerView) view.findViewById(R.id.fd);
        borderColorPicker = (TextColorPickerView) view.findViewById(R.id.fc);
        backgroundColorPicker = (TextColorPickerView) view.findViewById(R.id.fb);
        effectColorPicker = (TextColorPickerView) view.findViewById(R.id.fe);
        spannableLabel = (TextView) view.findViewById(R.id.u9);
        TextSpanHelper.TextSpanBuilder spanBuilder = new TextSpanHelper.TextSpanBuilder(spannableLabel);
        spanBuilder.setTextColor(getResources().getColor(R.color.au));
        spanBuilder.setTextSize(20.0f);
        spanBuilder.setHighlightColor(getResources().getColor(R.color.au));
        spanHelper = spanBuilder.build();
        vipLayout = (VipLinearLayout) view.findViewById(R.id.lh);
        proBanner = view.findViewById(R.id.li);

        gradientPicker = (GradientPickerView) view.findViewById(R.id.jn);
        alignStartButton = (ImageView) view.findViewById(R.id.bz);
        alignCenterButton = (ImageView) view.findViewById(R.id.bx);
        alignEndButton = (ImageView) view.findViewById(R.id.by);

        optionLabel1 = (TextView) view.findViewById(R.id.ul);
        optionLabel2 = (TextView) view.findViewById(R.id.uf);
        extraPanel = view.findViewById(R.id.uj);
        curveSeekBar = (SeekBar) view.findViewById(R.id.q2);

        fontRecyclerView = (RecyclerView) view.findViewById(R.id.un);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        fontRecyclerView.setLayoutManager(layoutManager);
        ViewUtils.disableItemAnimations(fontRecyclerView);

        // A selected font missing from the list is appended so the grid can still mark it.
        // Example: a 10-font list without it gains it at index 10.
        int curSelectedFontIndex = -1;
        if (fontList != null && selectedFont != null) {
            curSelectedFontIndex = fontList.indexOf(selectedFont);
            if (curSelectedFontIndex == -1) {
                fontList.add(selectedFont);
                curSelectedFontIndex = fontList.size() - 1;
            }
        }

        FontAdapter fontAdapter = new FontAdapter(getActivity(), fontList);
        fontAdapter.setSelectedIndex(curSelectedFontIndex);
        fontAdapter.setSelectListener(this);
        fontRecyclerView.setAdapter(fontAdapter);

        textColorPicker.setSelectedColor(Integer.valueOf(textInfo.getTextColor()));
        borderColorPicker.setSelectedColor(Integer.valueOf(textInfo.getBorderColor()));
        backgroundColorPicker.setSelectedColor(Integer.valueOf(textInfo.getBackgroundColor()));
        gradientPicker.selectEntry(textInfo.getShaderEntry());

        textColorPicker.setOnColorChangedListener(new FontColorRelay(this));
        borderColorPicker.setOnColorChangedListener(new BorderColorRelay(this));
        backgroundColorPicker.setOnColorChangedListener(new BackgroundColorRelay(this));
        effectColorPicker.setOnColorChangedListener(new TextColorRelay(this));
        // Sends 0, fully transparent ARGB, to whichever of the border or background pickers is
        // visible. The text color picker is never cleared this way.
        clearColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ViewUtils.isVisible(borderColorPicker)) {
                    borderColorPicker.notifyColorChanged(0);
                } else if (ViewUtils.isVisible(backgroundColorPicker)) {
                    backgroundColorPicker.notifyColorChanged(0);
                }
            }
        });

        gradientPicker.setOnShaderSelectedListener(new GradientPickerListener(this));
        if (curveSeekBar != null) {
            curveSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Curve progress is written to the model and to the preview's arc live, while
                    // the bar is dragged.
                    textInfo.setCurveProgress(progress);
                    previewText.setArcProgress(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                    if (!seekBarTouched) {
                        seekBarTouched = true;
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            // Set after the listener is attached, so a stored value that differs from the bar's
            // current progress also reaches the preview.
            curveSeekBar.setProgress(textInfo.getCurveProgress());
        }


        keyboardButton.setOnClickListener(this);
        colorOptionButton.setOnClickListener(this);
        fontOptionButton.setOnClickListener(this);
        highlightOptionButton.setOnClickListener(this);
        curveOptionButton.setOnClickListener(this);

        textStyleButton0.setOnClickListener(this);
        textStyleButton1.setOnClickListener(this);
        textStyleButton2.setOnClickListener(this);

        vipLayout.setOnClickListener(this);
        alignStartButton.setOnClickListener(this);
        alignCenterButton.setOnClickListener(this);
        alignEndButton.setOnClickListener(this);
    }

    /**
     * Does nothing until the placeholder is bound. Shown, it blinks; hidden, its animation is
     * cleared so it stops running.
     */
    private void setPlaceholderVisible(boolean visible) {
        if (placeholderView == null)
            return;
        if (visible) {
            placeholderView.setVisibility(View.VISIBLE);
            startBlinkAnimation(placeholderView);
        } else {
            placeholderView.setVisibility(View.GONE);
            placeholderView.clearAnimation();
        }
    }


    /**
     * 高光颜色绘制
     *
     * @param color
     */
    private void applySpanColor(int color) {
        Spannable originalSpannable = (Spannable) spannableLabel.getText();
        Spannable newSpannable = new SpannableString(originalSpannable);

        // Remove the helper's span from the copy
        newSpannable.removeSpan(spanHelper.getHighlightSpan());

        originalSpannable.setSpan(new ForegroundColorSpan(color),
                spanHelper.getSelectionStart(),
                spanHelper.getSelectionEnd(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        newSpannable.setSpan(new ForegroundColorSpan(color),
                spanHelper.getSelectionStart(),
                spanHelper.getSelectionEnd(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        editText.setText(newSpannable);
        previewText.setText(newSpannable);
        textInfo.setSpannableString(newSpannable);
        refreshPreview();
    }

    /**
     * 初始化vip各种显示方式
     */
    public void bindVipViews() {
        proFlagA = decorView.findViewById(R.id.ev);
        proFlagB = decorView.findViewById(R.id.et);
        freeFlagB = decorView.findViewById(R.id.eu);
        freeFlagA = decorView.findViewById(R.id.ew);
        upgradeButton1 = decorView.findViewById(R.id.uk);
        upgradeButton2 = decorView.findViewById(R.id.u8);
        upgradeButton1.setOnClickListener(this);
        upgradeButton2.setOnClickListener(this);
    }

    /**
     * Each call swaps the view to the other drawable and sets the new color on that one. A view
     * holding any third background gets normalBackground. Example: a preview on normalBackground
     * moves to selectedBackground with the new color, and the next call moves it back.
     */
    public void setViewBackgroundColor(final View view, int i) {
        // set background color
        if (view.getBackground() == normalBackground) {
            selectedBackground.setColor(i);
            view.setBackground(selectedBackground);
        } else if (view.getBackground() == selectedBackground) {
            normalBackground.setColor(i);
            view.setBackground(normalBackground);
        } else {
            normalBackground.setColor(i);
            view.setBackground(normalBackground);
        }
    }

    /**
     * The decor view gets a click listener only so that taps on it are consumed while the editor
     * is shown; nothing else happens.
     */
    static void handleViewClick(View view) {
    }

    /**
     * May be null. Without a callback, a confirm still navigates back but reports nothing.
     */
    public void setEditorCallback(EditorCallback editorCallback) {
        this.editorCallback = editorCallback;
    }

    /**
     * Stores the gradient and re-applies the whole model. A null entry removes the gradient and
     * restores the solid colors.
     */
    public void setShader(ShaderEntry shaderEntry) {
        textInfo.setShaderEntry(shaderEntry);
        applyTextInfo();
    }

    @Override
    public void onFontSelected(FontInfo fontInfo) {
        selectedFont = fontInfo;
        editText.setTypeface(selectedFont.getTypeface());
        previewText.setTypeface(selectedFont.getTypeface());
    }

    // 文字闪动
    public void startBlinkAnimation(View v) {

        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setInterpolator(new LinearInterpolator() {
            @Override
            public float getInterpolation(float input) {
                return (input < 0.66) ? 1 : 0;
            }
        });
        animation.setDuration(2500);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);

        v.setAnimation(animation);
        animation.start();
    }

    /**
     * All four panels but the given one are hidden; the given one is never hidden on the way, so a
     * repeat call (every global layout) changes nothing and asks for no new layout. A view that is
     * not one of them is shown while all four stay hidden.
     */
    public void showOnlyPanel(View view) {
        colorPanel.setVisibility(colorPanel == view ? View.VISIBLE : View.GONE);
        fontPanel.setVisibility(fontPanel == view ? View.VISIBLE : View.GONE);
        highlightPanel.setVisibility(highlightPanel == view ? View.VISIBLE : View.GONE);
        curvePanel.setVisibility(curvePanel == view ? View.VISIBLE : View.GONE);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * A solid text color replaces both the gradient and any span coloring, so both are cleared
     * before the color is stored.
     */
    public void onTextColorChanged(int color) {
        textInfo.setShaderEntry(null);
        textInfo.setSpannableString(null);
        textInfo.setTextColor(color);

        applyTextInfo();
    }

    /**
     * Transparent (0) turns the outline off; any other color turns it on.
     */
    public void onBorderColorChanged(int color) {
        textInfo.setBorderColor(color);
        textInfo.setBorderEnable(color != Color.TRANSPARENT);

        applyTextInfo();
    }

    public void onBackgroundColorChanged(int i) {
        textInfo.setBackgroundColor(i);
        applyTextInfo();
    }

    /**
     * applySpanColor stores the colored text in the model, and applyTextInfo then re-applies the
     * model so both views pick it up.
     */
    public void onSpanColorChanged(int color) {
        applySpanColor(color);

        applyTextInfo();
        if (!spanColorApplied)
            spanColorApplied = true;
    }

    /**
     * The layout listener added here is removed in onDetach. The click listener on the decor view
     * makes taps on it land somewhere while the editor is open.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        decorView = getActivity().getWindow().getDecorView();
        decorView.setOnClickListener(ViewClickListener.INSTANCE);
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Dispatches on the clicked view's id. The cover view and the keyboard button both return to
     * typing. The option buttons store their option, leave typing mode and update the panels. The
     * three style buttons choose the active color slot, and the alignment buttons set the gravity,
     * each re-applying the model.
     */
    @Override
    public void onClick(View v) {
        final Activity activity = getActivity();
        switch (v.getId()) {
            case R.id.l8:
                showKeyboardInput();
                break;
            case R.id.hl:
                showKeyboardInput();
                break;
            case R.id.tb:
                textInfo.setOptIndex(EditorOption.COLOR.ordinal());
                hideKeyboardInput();
                updateOptionStatus();
                break;
            case R.id.t6:
                textInfo.setOptIndex(EditorOption.FONT.ordinal());
                hideKeyboardInput();
                updateOptionStatus();
                break;

            case R.id.t8:
                textInfo.setOptIndex(EditorOption.HIGHLIGHT.ordinal());
                hideKeyboardInput();
                textInfo.setText(spannableLabel);
                spanHelper.select();
                updateOptionStatus();
                break;
            case R.id.t5:
                textInfo.setOptIndex(EditorOption.CURVE.ordinal());
                hideKeyboardInput();
                textInfo.setText(spannableLabel);
                updateOptionStatus();
                break;
            case R.id.f9:
                textInfo.setTextIndex(0);
                applyTextInfo();
                break;
            case R.id.f6:
                textInfo.setTextIndex(1);
                applyTextInfo();
                break;
            case R.id.f3:
                textInfo.setTextIndex(2);
                applyTextInfo();
                break;
            case R.id.bz:
                textInfo.setGravity(Gravity.START);

                applyTextInfo();
                break;

            case R.id.bx:
                textInfo.setGravity(Gravity.CENTER);

                applyTextInfo();
                break;

            case R.id.by:
                textInfo.setGravity(Gravity.END);

                applyTextInfo();
                break;

            case R.id.lh:
                if (!AppPrefs.isAlreadyBuy() && activity instanceof BaseActivity) {
                    BaseActivity.openVipBilling(getActivity());
                    break;
                }
            case R.id.uk:
                if (activity instanceof BaseActivity)
                    BaseActivity.openVipBilling(getActivity());
                break;
            case R.id.u8:
                if (activity instanceof BaseActivity)
                    BaseActivity.openVipBilling(getActivity());
                break;
            // Returns when the fragment is detached. The keyboard hide is requested first.
            case R.id.bn:
                if (activity == null)
                    return;
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Back navigation and the callback run 200 ms later on the main thread, using the
                // activity captured above. The text is read after onBackPressed, and blank text
                // skips the callback.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.onBackPressed();
                        String inputText = editText.getText().toString();
                        if (!TextUtils.isEmpty(inputText) && editorCallback != null) {
                            textInfo.setInputText(inputText);
                            editorCallback.onTextConfirmed(textInfo, selectedFont);
                        }
                    }
                }, 200);
                break;

            default:
        }
    }

    /**
     * Colors come from the application context, so they don't depend on the activity.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        highlightColor = ContextCompat.getColor(StoryApp.getInstance(), R.color.bn);
        inactiveColor = ContextCompat.getColor(StoryApp.getInstance(), R.color.ds);
        accentColor = ContextCompat.getColor(StoryApp.getInstance(), R.color.aq);
    }

    /**
     * Only inflates the layout; all wiring happens in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.c2, container, false);

        return view;
    }

    /**
     * onEditorClosed fires on every detach, whether or not text was confirmed. Removing the
     * listener stops layout callbacks into a detached fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (editorCallback != null)
            editorCallback.onEditorClosed();

        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    /**
     * requestLayout on the decor view forces a global layout, so the keyboard and panel state are
     * measured again on return. The pro or free flags follow the purchase state.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (decorView != null)
            decorView.requestLayout();
        if (AppPrefs.isAlreadyBuy()) {
            proFlagA.setVisibility(View.VISIBLE);
            freeFlagA.setVisibility(View.GONE);
            proFlagB.setVisibility(View.VISIBLE);
            freeFlagB.setVisibility(View.GONE);
        } else {
            proFlagA.setVisibility(View.GONE);
            freeFlagA.setVisibility(View.VISIBLE);
            proFlagB.setVisibility(View.GONE);
            freeFlagB.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Order matters here. The model comes from the arguments first and is reset to the keyboard
     * option. The bar height and the mutated backgrounds must exist before any measurement or
     * color change. fontList and selectedFont must exist before bindViews. applyTextInfo runs
     * after bindViews because it touches the pickers.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            textInfo = getArguments().getParcelable("extra_text_info");
        }

        if (textInfo == null) {
            textInfo = new EditorTextInfo();
        }

        view.setOnClickListener(this);
        textInfo.setOptIndex(EditorOption.KEYBORD.ordinal());
        bindVipViews();

        navigationBarHeight = getNavigationBarHeight(getActivity());
        normalBackground = (GradientDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.co).mutate();
        selectedBackground = (GradientDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.cp).mutate();

        fontList = FontManager.getInstance().getFonts();
        // With no font passed in, the second font in the list becomes the default. A list of 0 or
        // 1 fonts leaves it null.
        if (selectedFont == null && fontList != null && fontList.size() > 1)
            selectedFont = fontList.get(1);

        inputMethodManager = (InputMethodManager) StoryApp.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Raises the keyboard at open, matching the keyboard option just stored.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        placeholderView = view.findViewById(R.id.bo);
        placeholderView.setBackgroundColor(ContextCompat.getColor(StoryApp.getInstance(), R.color.aq));

        editText = (OutLineEditText) view.findViewById(R.id.bp);
        previewText = (OutLineTextView) view.findViewById(R.id.bq);
        confirmButton = view.findViewById(R.id.bn);

        bottomPanel = view.findViewById(R.id.d7);
        keyboardOptionPanel = view.findViewById(R.id.l9);
        fontOptionBar = view.findViewById(R.id.t7);
        colorOptionBar = view.findViewById(R.id.tc);

        String inputText = textInfo.getInputText();
        editText.setTextInfo(textInfo);
        editText.setSelection(inputText.length());
        editText.requestFocus();
        editText.setCursorVisible(true);

        previewText.setTextInfo(textInfo);
        if (selectedFont != null) {
            editText.setTypeface(selectedFont.getTypeface());
            previewText.setTypeface(selectedFont.getTypeface());
        }

        confirmButton.setOnClickListener(this);

        // Cover aligner
        View coverView = view.findViewById(R.id.hl);
        coverView.setOnClickListener(this);

        // Match the cover width to the text area
        int areaWidth = (int) (textInfo.getTextAreaWidth() - getResources().getDisplayMetrics().density * 20);
        if (areaWidth <= 0)
            areaWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        ViewUtils.setLayoutSize(coverView, areaWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        // At open the placeholder shows only for blank text, where whitespace counts as blank. The
        // watcher below checks plain length, so typing spaces hides it.
        setPlaceholderVisible(editText.getText().toString().trim().length() > 0 ? false : true);
        editText.addTextChangedListener(new TextWatcher() {
            // The live editable, spans included, is stored in the model after each change.
            public void afterTextChanged(Editable editable) {
                textInfo.setSpannableString(editText.getText());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The placeholder and the model's plain text are updated on every keystroke.
                setPlaceholderVisible(charSequence.length() > 0 ? false : true);
                textInfo.setInputText(charSequence.toString());
            }
        });
        bindViews(view);
        applyTextInfo();

        //设置文字渐变渲染界面
        shaderView = (ShaderView) view.findViewById(R.id.r2);

    }

}
