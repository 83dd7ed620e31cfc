/*
 * Keeps one highlight span and one selection range for a single label. The builder applies the
 * colours and size and installs the helper as the label's touch listener. select() turns selection
 * on over the whole text, touches then move the range and the span, and reset() clears both.
 * Callers read the range and the span through the getters between select() and reset().
 */
package com.landerel.storymaker.view.span;

import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Lets the user mark a range of a label's text by dragging over it. The range is shown with a
 * background-colour span, which callers remove from their own copy before colouring the range.
 */
public class TextSpanHelper implements View.OnTouchListener {

    private final TextView textView;
    private final BackgroundColorSpan highlightSpan;
    /**
     * While this is false, onTouch returns false and the label handles its touches as usual.
     */
    private boolean selecting;
    /**
     * The character offset where the current drag went down; the other end of the range follows
     * the finger.
     */
    private int anchor;
    private int selectionStart;
    private int selectionEnd;

    private TextSpanHelper(TextSpanBuilder builder) {
        this.textView = builder.textView;
        this.highlightSpan = new BackgroundColorSpan(builder.highlightColor);
        textView.setTextColor(builder.textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.textSize);
        textView.setOnTouchListener(this);
    }

    /**
     * Starts a selection, first covering the whole text; a drag then narrows it.
     */
    public void select() {
        selecting = true;
        // setSpan needs a Spannable buffer, so plain text is set again as spannable; otherwise
        // setSelection would return without doing anything.
        if (!(textView.getText() instanceof Spannable)) {
            textView.setText(textView.getText(), TextView.BufferType.SPANNABLE);
        }
        setSelection(0, textView.getText().length());
    }

    /**
     * Ends the selection and takes the highlight off the label.
     */
    public void reset() {
        selecting = false;
        if (textView.getText() instanceof Spannable) {
            ((Spannable) textView.getText()).removeSpan(highlightSpan);
        }
        selectionStart = 0;
        selectionEnd = 0;
    }

    public Object getHighlightSpan() {
        return highlightSpan;
    }

    public int getSelectionStart() {
        return selectionStart;
    }

    public int getSelectionEnd() {
        return selectionEnd;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!selecting) {
            return false;
        }
        int offset = textView.getOffsetForPosition(event.getX(), event.getY());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            anchor = offset;
        }
        // min and max order the two ends so that dragging backwards works: an anchor at 7 with the
        // finger at 3 gives the range 3..7. Moves and the final up keep extending from the same
        // anchor.
        setSelection(Math.min(anchor, offset), Math.max(anchor, offset));
        return true;
    }

    private void setSelection(int start, int end) {
        if (!(textView.getText() instanceof Spannable)) {
            return;
        }
        Spannable text = (Spannable) textView.getText();
        // The same span object is removed first, so an empty range (end equal to start) leaves no
        // highlight while the fields still record it.
        text.removeSpan(highlightSpan);
        selectionStart = start;
        selectionEnd = end;
        if (end > start) {
            // Exclusive at both ends, so text inserted at either edge is not highlighted.
            text.setSpan(highlightSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public static class TextSpanBuilder {
        private final TextView textView;
        /**
         * Any value that is not set stays 0 and is applied to the label as it is.
         */
        private int textColor;
        private float textSize;
        private int highlightColor;

        public TextSpanBuilder(TextView textView) {
            this.textView = textView;
        }

        public TextSpanBuilder setTextColor(int color) {
            this.textColor = color;
            return this;
        }

        public TextSpanBuilder setTextSize(float size) {
            this.textSize = size;
            return this;
        }

        public TextSpanBuilder setHighlightColor(int color) {
            this.highlightColor = color;
            return this;
        }

        public TextSpanHelper build() {
            return new TextSpanHelper(this);
        }
    }
}
