/*
 * Holds one layer of a story template, either a sticker or a text block. Nearly all style values
 * are kept as raw strings; only textSize is a float. Instances travel between Android components
 * through a Parcelable pair: the Parcel constructor and writeToParcel must read and write the
 * seventeen fields in the same order. For a text layer, createEditTextInfo parses those strings,
 * falling back to fixed defaults, into an EditorTextInfo for the editor. The copy constructor
 * gives a separate instance that can be edited without touching the source element.
 */
package com.landerel.storymaker.entry;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.landerel.storymaker.util.ParseUtils;
import com.landerel.storymaker.model.EditorTextInfo;

public class TemplateElement implements Parcelable {
    /**
     * These are the values that isSticker and isText compare type against; any other value,
     * including null, makes both return false.
     */
    public static final String TYPE_STICKER = "sticker";
    public static final String TYPE_TEXT = "text";
    //模板数据定义
    private String type;//类型  sticker贴纸，text文字
    private String stickerName;//贴纸的名称
    private String location;//位置
    private String fontName;//字体名称
    private String content;//内容
    private String textAlign;//布局
    private String textColor;//颜色
    private String bgColor;//背景颜色
    private String bgRadius;//背景半径
    /**
     * The only numeric field. The other style values stay as text and are parsed only when
     * createEditTextInfo reads them.
     */
    private float textSize;//大小
    private String letterSpace;//字间距
    private String lineSpace;//行间距
    private String angle;//角度
    private String borderColor;//边框颜色
    private String borderWidth;//边框宽度
    private String scale;//缩放比例
    private String curveProgress;//弧形进度

    /**
     * Reads fields in exactly the order writeToParcel writes them, with textSize as the tenth
     * value and read as a float. Adding or reordering a field means changing both methods
     * together, or every later field is read from the wrong slot.
     */
    protected TemplateElement(Parcel in) {
        type = in.readString();
        stickerName = in.readString();
        location = in.readString();
        fontName = in.readString();
        content = in.readString();
        textAlign = in.readString();
        textColor = in.readString();
        bgColor = in.readString();
        bgRadius = in.readString();
        textSize = in.readFloat();
        letterSpace = in.readString();
        lineSpace = in.readString();
        angle = in.readString();
        borderColor = in.readString();
        borderWidth = in.readString();
        scale = in.readString();
        curveProgress = in.readString();
    }

    /**
     * Lets Parcel and Intent extras rebuild single elements and arrays of them.
     */
    public static final Creator<TemplateElement> CREATOR = new Creator<TemplateElement>() {
        @Override
        public TemplateElement createFromParcel(Parcel in) {
            return new TemplateElement(in);
        }

        @Override
        public TemplateElement[] newArray(int size) {
            return new TemplateElement[size];
        }
    };

    /**
     * Field-by-field copy of immutable Strings and a float, so the copy shares no mutable state
     * with element. A null element throws NullPointerException.
     */
    public TemplateElement(TemplateElement element) {
        this.type = element.type;
        this.stickerName = element.stickerName;
        this.location = element.location;
        this.fontName = element.fontName;
        this.content = element.content;
        this.textAlign = element.textAlign;
        this.textColor = element.textColor;
        this.bgColor = element.bgColor;
        this.bgRadius = element.bgRadius;
        this.textSize = element.textSize;
        this.letterSpace = element.letterSpace;
        this.lineSpace = element.lineSpace;
        this.angle = element.angle;
        this.borderColor = element.borderColor;
        this.borderWidth = element.borderWidth;
        this.scale = element.scale;
        this.curveProgress = element.curveProgress;
    }

    /**
     * Builds the editor's text state from the template strings, each parsed with a fallback: black
     * text, transparent background, radius 4, letter and line spacing 0, border width 2, white
     * border, curve progress 0. Content, alignment and size pass through unparsed, and fontName,
     * angle, scale, location and stickerName are not applied here. Example: textColor null and
     * bgRadius "8" give black text with a background radius of 8.
     */
    public EditorTextInfo createEditTextInfo() {
        EditorTextInfo editorTextInfo = new EditorTextInfo();
        int textColor = ParseUtils.parseColor(getTextColor(), Color.BLACK);
        int bgColor = ParseUtils.parseColor(getBgColor(), Color.TRANSPARENT);
        int radius = ParseUtils.parseInt(getBgRadius(), 4);
        float letterSpace = ParseUtils.parseFloat(getLetterSpace(), 0);
        float lineSpace = ParseUtils.parseFloat(getLineSpace(), 0);
        float borderWidth = ParseUtils.parseFloat(getBorderWidth(), 2);

        editorTextInfo.setTextColor(textColor);
        editorTextInfo.setInputText(getContent());
        editorTextInfo.setGravity(getTextAlign());
        editorTextInfo.setTextSize(getTextSize());
        editorTextInfo.setBackgroundColor(bgColor);
        editorTextInfo.setBackgroundRadius(radius);
        editorTextInfo.setLetterSpace(letterSpace);
        editorTextInfo.setLineSpace(lineSpace);
        // The border is switched on only when a border color string is present. Width and color
        // are still set when it is off, so turning it on later uses width 2 and white unless the
        // template gave other values.
        editorTextInfo.setBorderEnable(!ParseUtils.isBlank(borderColor));
        editorTextInfo.setBorderWidth(borderWidth);
        editorTextInfo.setBorderColor(ParseUtils.parseColor(getBorderColor(), Color.WHITE));
        editorTextInfo.setCurveProgress(ParseUtils.parseInt(curveProgress, 0));
        return editorTextInfo;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the contract read back by the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(stickerName);
        dest.writeString(location);
        dest.writeString(fontName);
        dest.writeString(content);
        dest.writeString(textAlign);
        dest.writeString(textColor);
        dest.writeString(bgColor);
        dest.writeString(bgRadius);
        dest.writeFloat(textSize);
        dest.writeString(letterSpace);
        dest.writeString(lineSpace);
        dest.writeString(angle);
        dest.writeString(borderColor);
        dest.writeString(borderWidth);
        dest.writeString(scale);
        dest.writeString(curveProgress);
    }

    public String getAngle() {
        return angle;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getBgRadius() {
        return bgRadius;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public String getBorderWidth() {
        return borderWidth;
    }

    public String getContent() {
        return content;
    }

    public String getCurveProgress() {
        return curveProgress;
    }

    public String getFontName() {
        return fontName;
    }

    public String getLetterSpace() {
        return letterSpace;
    }

    public String getLineSpace() {
        return lineSpace;
    }

    public String getLocation() {
        return location;
    }

    public String getScale() {
        return scale;
    }

    public String getStickerName() {
        return stickerName;
    }

    public String getTextAlign() {
        return textAlign;
    }

    public String getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public String getType() {
        return type;
    }

    public void setAngle(String angle) {
        this.angle = angle;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public void setBgRadius(String bgRadius) {
        this.bgRadius = bgRadius;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }

    public void setBorderWidth(String borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCurveProgress(String curveProgress) {
        this.curveProgress = curveProgress;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setLetterSpace(String letterSpace) {
        this.letterSpace = letterSpace;
    }

    public void setLineSpace(String lineSpace) {
        this.lineSpace = lineSpace;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public void setStickerName(String stickerName) {
        this.stickerName = stickerName;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Putting the constant first as the receiver keeps this from throwing when type is null.
     */
    public boolean isSticker() {
        return TYPE_STICKER.equals(type);
    }

    public boolean isText() {
        return TYPE_TEXT.equals(type);
    }
}
