/*
 * Mutable text-style state for an editor: the plain input, an optional Spannable, colours, border,
 * background, gravity, shader, curve, size and spacing. getText and setText(TextView) both prefer
 * the Spannable over the plain string whenever one is set. The Parcel constructor and
 * writeToParcel must list fields in the same order. spannableString is never written, so a copy
 * sent through a Parcel keeps only the plain input text.
 */
package com.landerel.storymaker.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 用来保存输入界面用户的多种输入样式
 */
public class EditorTextInfo implements Parcelable {

	/**
	 * Alignment names accepted by setGravity(String) and compared ignoring case. Left and start
	 * map to the same gravity, and so do right and end.
	 */
	public static final String ALIGN_LEFT = "left";
	public static final String ALIGN_CENTER = "center";
	public static final String ALIGN_RIGHT = "right";
	public static final String ALIGN_START = "start";
	public static final String ALIGN_END = "end";

	// 预设的文字大小
	public final static int DEFAULT_TEXT_SIZE = 36;
	/**
	 * Starts as an empty string, so getText returns an empty string rather than null until text or
	 * a Spannable is set.
	 */
	private String inputText = "";

	private int optIndex = 0;

	// 预设 颜色界面索引
	private int textIndex = 0;
	// 文字颜色
	private int textColor = Color.BLACK;

	// 边框颜色
	private int borderColor = Color.WHITE;
	private float borderWidth = 2.0f;
	// 边框使能
	private boolean borderEnable = true;

	// 背景颜色
	private int backgroundColor = 0;

	private int backgroundRadius = 4;
	
	/**
	 * Defaults to Gravity.CENTER. setGravity(String) leaves it unchanged when the alignment name
	 * is unknown or null.
	 */
	private int gravity = Gravity.CENTER;

	/**
	 * Styled form of the text. When non-null it takes priority over inputText in getText and
	 * setText, and it is never written to a Parcel.
	 */
	private Spannable spannableString;

	/**
	 * Sent with writeParcelable, so a null entry comes back as null after a Parcel round trip.
	 */
	private ShaderEntry shaderEntry;

	private int curveProgress;
	
	/**
	 * Starts at 0 until setTextSize or a Parcel supplies a value. DEFAULT_TEXT_SIZE is not
	 * assigned to it anywhere in this class.
	 */
	private float textSize;

	/**
	 * letterSpace starts at -1, while lineSpace and textAreaWidth start at 0. This class only
	 * stores and parcels these values.
	 */
	private float letterSpace = -1, lineSpace = 0, textAreaWidth = 0;

	public EditorTextInfo() {

	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public int getBackgroundRadius() {
		return backgroundRadius;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public float getBorderWidth() {
		return borderWidth;
	}

	public int getCurveProgress() {
		return curveProgress;
	}

	public int getGravity() {
		return gravity;
	}

	public String getInputText() {
		return inputText;
	}

	public float getLetterSpace() {
		return letterSpace;
	}

	public float getLineSpace() {
		return lineSpace;
	}

	public int getOptIndex() {
		return optIndex;
	}

	public ShaderEntry getShaderEntry() {
		return shaderEntry;
	}

	public Spannable getSpannableString() {
		return spannableString;
	}

	/**
	 * Returns the Spannable when one is present, otherwise the plain string.
	 */
	public CharSequence getText() {
		return spannableString != null ? spannableString : inputText;
	}

	public float getTextAreaWidth() {
		return textAreaWidth;
	}

	public int getTextColor() {
		return textColor;
	}

	public int getTextIndex() {
		return textIndex;
	}
	
	public float getTextSize() {
		return textSize;
	}

	public boolean isBorderEnable() {
		return borderEnable;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setBackgroundRadius(int radius) {
		this.backgroundRadius = radius;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public void setBorderEnable(boolean borderEnable) {
		this.borderEnable = borderEnable;
	}

	public void setBorderWidth(float borderWidth) {
		this.borderWidth = borderWidth;
	}

	public void setCurveProgress(int curveProgress) {
		this.curveProgress = curveProgress;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	/**
	 * Maps an alignment name to a Gravity constant, ignoring case. For example, "Left" or "start"
	 * gives Gravity.START, "center" gives Gravity.CENTER, and "RIGHT" or "end" gives Gravity.END.
	 * Any other string, including null, keeps the current gravity, because equalsIgnoreCase
	 * returns false for null.
	 */
	public void setGravity(String align) {
		if (ALIGN_LEFT.equalsIgnoreCase(align) || ALIGN_START.equalsIgnoreCase(align)) {
			gravity = Gravity.START;
		} else if (ALIGN_CENTER.equalsIgnoreCase(align)) {
			gravity = Gravity.CENTER;
		} else if (ALIGN_RIGHT.equalsIgnoreCase(align) || ALIGN_END.equalsIgnoreCase(align)) {
			gravity = Gravity.END;
		}
	}

	public void setInputText(String inputText) {
		this.inputText = inputText;
	}

	public void setLetterSpace(float letterSpace) {
		this.letterSpace = letterSpace;
	}

	public void setLineSpace(float lineSpace) {
		this.lineSpace = lineSpace;
	}

	public void setOptIndex(int optIndex) {
		this.optIndex = optIndex;
	}

	public void setShaderEntry(ShaderEntry shaderEntry) {
		this.shaderEntry = shaderEntry;
	}

	public void setSpannableString(Spannable spannableString) {
		this.spannableString = spannableString;
	}

	/**
	 * Puts the text and colour on a TextView, using the same Spannable-first choice as getText.
	 * Size, border, background and gravity are not applied here.
	 */
	public void setText(TextView textView) {
		if (getSpannableString() != null) {
			textView.setText(getSpannableString());
		} else {
			textView.setText(getInputText());
		}
		textView.setTextColor(getTextColor());
	}

	public void setTextAreaWidth(float textAreaWidth) {
		this.textAreaWidth = textAreaWidth;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextIndex(int textIndex) {
		this.textIndex = textIndex;
	}
	
	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. A new field must go at the same
	 * position in both methods, or every later value is read from the wrong slot.
	 */
	protected EditorTextInfo(Parcel in) {
		inputText = in.readString();
		optIndex = in.readInt();
		textIndex = in.readInt();
		textColor = in.readInt();
		borderColor = in.readInt();
		borderWidth = in.readFloat();
		backgroundColor = in.readInt();
		backgroundRadius = in.readInt();
		gravity = in.readInt();
		// The flag travels as a byte, and any non-zero value reads back as true.
		borderEnable = in.readByte() != 0;
		// ShaderEntry's own class loader is passed so its type can be resolved when the parcel is
		// read back.
		shaderEntry = in.readParcelable(ShaderEntry.class.getClassLoader());
		curveProgress = in.readInt();
		textSize = in.readFloat();
		letterSpace = in.readFloat();
		lineSpace = in.readFloat();
		textAreaWidth = in.readFloat();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// spannableString is skipped here, so only inputText carries the text across a Parcel and
		// any spans are dropped.
		dest.writeString(inputText);
		dest.writeInt(optIndex);
		dest.writeInt(textIndex);
		dest.writeInt(textColor);
		dest.writeInt(borderColor);
		dest.writeFloat(borderWidth);
		dest.writeInt(backgroundColor);
		dest.writeInt(backgroundRadius);
		dest.writeInt(gravity);
		// Writes 1 for true and 0 for false, matching the non-zero test on read.
		dest.writeByte((byte) (borderEnable ? 1 : 0));
		dest.writeParcelable(shaderEntry, flags);
		dest.writeInt(curveProgress);
		dest.writeFloat(textSize);
		dest.writeFloat(letterSpace);
		dest.writeFloat(lineSpace);
		dest.writeFloat(textAreaWidth);
	}

	public static final Creator<EditorTextInfo> CREATOR = new Creator<EditorTextInfo>() {
		@Override
		public EditorTextInfo createFromParcel(Parcel in) {
			return new EditorTextInfo(in);
		}

		@Override
		public EditorTextInfo[] newArray(int size) {
			return new EditorTextInfo[size];
		}
	};
}
