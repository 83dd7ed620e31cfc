/*
 * Holds the settings of one template background, which the mode constants describe as either an
 * image or a solid colour, along with transform, mask, filter and border values that are mostly
 * kept as strings. Instances can be copied field by field with the copy constructor or sent
 * through an Android Parcel. For the Parcel path, writeToParcel and the Parcel constructor must
 * agree on field order. CREATOR is the hook Android uses to rebuild instances from a parcel.
 */
package com.landerel.storymaker.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class TemplateBackground implements Parcelable {

    /**
     * Values that mode is meant to hold; mode is a plain String, so nothing in this class stops
     * other values from being set.
     */
    public static final String MODE_IMAGE = "image";
    public static final String MODE_COLOR = "color";

    private String alpha;
    /**
     * 模式 分为Image  颜色
     */
    private String mode;
    /**
     * 模糊度
     */
    private int blur;
    /**
     * 填充模式
     */
    private String tileMode;
    /**
     * 文件名字
     */
    private String fileName;
    /**
     * 如果是纯色背景 则会有这个
     */
    private String color;
    /**
     * 在画布中的位置
     */
    private String location;

    private String angle;// 旋转角度
    private String scale;// 拉伸比例
    private String radius;// 圆角
    private String maskId;// 蒙版ID
    public String filterCmd;// 滤镜Cmd
    public String filterId;// 滤镜Id
    private String scaleType;// 图片填充类型
    /**
     * Kept as a float, unlike the string-typed border width, and parcelled with writeFloat and
     * readFloat.
     */
    private float borderWidthPercent;// 边框粗细的百分比
    private String borderColor;// 边框颜色
    private String borderWidth;// 边框粗细

    public TemplateBackground() {
    }

    /**
     * Takes the source's string references and primitive values directly; the source must be
     * non-null.
     */
    public TemplateBackground(TemplateBackground backgroudTemplate) {
        alpha = backgroudTemplate.alpha;
        mode = backgroudTemplate.mode;
        blur = backgroudTemplate.blur;
        tileMode = backgroudTemplate.tileMode;
        fileName = backgroudTemplate.fileName;
        color = backgroudTemplate.color;
        location = backgroudTemplate.location;
        angle = backgroudTemplate.angle;
        scale = backgroudTemplate.scale;
        radius = backgroudTemplate.radius;
        maskId = backgroudTemplate.maskId;
        scaleType = backgroudTemplate.scaleType;
        borderWidthPercent = backgroudTemplate.borderWidthPercent;
        borderColor = backgroudTemplate.borderColor;
        borderWidth = backgroudTemplate.borderWidth;
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them, with location fourth, right
     * after blur, rather than in declaration order; reading one out of place would shift every
     * later value.
     */
    protected TemplateBackground(Parcel in) {
        alpha = in.readString();
        mode = in.readString();
        blur = in.readInt();
        location = in.readString();
        tileMode = in.readString();
        fileName = in.readString();
        color = in.readString();
        angle = in.readString();
        scale = in.readString();
        radius = in.readString();
        maskId = in.readString();
        scaleType = in.readString();
        borderWidthPercent = in.readFloat();
        borderColor = in.readString();
        borderWidth = in.readString();
    }

    /**
     * Android calls createFromParcel to rebuild one object from a parcel, and newArray to make a
     * typed array when parcelling arrays.
     */
    public static final Creator<TemplateBackground> CREATOR = new Creator<TemplateBackground>() {
        @Override
        public TemplateBackground createFromParcel(Parcel in) {
            return new TemplateBackground(in);
        }

        @Override
        public TemplateBackground[] newArray(int size) {
            return new TemplateBackground[size];
        }
    };

    public String getAlpha() {
        return alpha;
    }

    public void setAlpha(String alpha) {
        this.alpha = alpha;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public int getBlur() {
        return blur;
    }

    public void setBlur(int blur) {
        this.blur = blur;
    }

    public String getTileMode() {
        return tileMode;
    }

    public void setTileMode(String tileMode) {
        this.tileMode = tileMode;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(alpha);
        dest.writeString(mode);
        dest.writeInt(blur);
        dest.writeString(location);
        dest.writeString(tileMode);
        dest.writeString(fileName);
        dest.writeString(color);
        dest.writeString(angle);
        dest.writeString(scale);
        dest.writeString(radius);
        dest.writeString(maskId);
        dest.writeString(scaleType);
        dest.writeFloat(borderWidthPercent);
        dest.writeString(borderColor);
        dest.writeString(borderWidth);
    }

    public void setAngle(String angle) {
        this.angle = angle;
    }

    public String getAngle() {
        return angle;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public String getScale() {
        return scale;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public String getRadius() {
        return radius;
    }

    public void setMaskId(String maskId) {
        this.maskId = maskId;
    }

    public String getMaskId() {
        return maskId;
    }

    public void setScaleType(String scaleType) {
        this.scaleType = scaleType;
    }

    public String getScaleType() {
        return scaleType;
    }

    public void setBorderWidthPercent(float borderWidthPercent) {
        this.borderWidthPercent = borderWidthPercent;
    }

    public float getBorderWidthPercent() {
        return borderWidthPercent;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public void setBorderWidth(String borderWidth) {
        this.borderWidth = borderWidth;
    }

    public String getBorderWidth() {
        return borderWidth;
    }
}
