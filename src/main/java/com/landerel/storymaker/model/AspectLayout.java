/*
 * Holds the target shape for a story canvas as a width-to-height ratio, plus a corner radius and
 * spacing, and trims an available area to that shape. A constructor fixes a fallback ratio from a
 * picture size or a category. applyTemplate may then override ratio, corner and space from a
 * template, and fitSize uses whichever ratio was set last.
 */
package com.landerel.storymaker.model;

import android.util.Size;
import android.util.SizeF;

import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.entry.TemplateEntry;
import com.landerel.storymaker.entry.TemplateResEntry;
import com.landerel.storymaker.util.ParseUtils;

public class AspectLayout {

    /**
     * Fallback ratio, 9:16 portrait by default; applyTemplate(null) restores it, while ratio holds
     * the value in effect.
     */
    private float aspectRatio = 9 / 16.0f;
    private float ratio = 1;
    private float corner = 0f;
    private float space = 0f;

    public AspectLayout(Size picSize){
        if(picSize != null && picSize.getWidth() > 0 && picSize.getHeight() > 0 ){
            // Float division keeps the fraction, so 1080x1920 gives 0.5625; a null size or a zero
            // side keeps the 9:16 default.
            aspectRatio = picSize.getWidth() / (float)picSize.getHeight();
        }
        setRatio(aspectRatio);
    }

    public AspectLayout(String category){
        if("feed".equalsIgnoreCase(category)){
            aspectRatio = 1;
        }
        setRatio(aspectRatio);
    }

    public float getCorner() {
        return corner;
    }

    public void setCorner(float corner) {
        this.corner = corner;
    }

    public void applyTemplate(TemplateEntry template) {
        if (template != null) {
            TemplateResEntry templateResEntry = template.getTemplateResEntry();
            if (templateResEntry != null) {
                // Template corner and space are multiplied by screen density, so 8 at density 2.0
                // becomes 16 pixels.
                float dp = StoryApp.getInstance().getResources().getDisplayMetrics().density;
                setCorner(templateResEntry.getCorner() * dp);
                setSpace(templateResEntry.getSpace() * dp);
            }
            SizeF sizeF = ParseUtils.parseSizeF(template.getSize());
            if (sizeF != null) {
                setRatio(sizeF.getWidth() / sizeF.getHeight());
            }
        } else {
            setCorner(0);
            setSpace(0);
            setRatio(aspectRatio);
        }
    }

    /**
     * Returns the largest {width, height} with the current ratio inside the given box by trimming
     * one side. With ratio 0.5625 and a 1000x2000 box, curRatio is 0.5, so height becomes
     * (int)(1000/0.5625)=1777 and width stays 1000.
     */
    public int[] fitSize(int width, int height){
        int[] size = new int[2];
        // An exact ratio of 1 uses the shorter side for both; a height of 0 falls to the else
        // branch, which copies width into height.
        if(ratio == 1){//正方形的
            if (width > height && height > 0) {
                width = height;
            } else {
                height = width;
            }
        }else {
            float curRatio = width / (float) height;
            if (curRatio >= ratio) {
                width = (int) (height * ratio);
            } else {
                height = (int) (width / ratio);
            }
        }
        size[0] = width;
        size[1] = height;
        return size;
    }

    public float getSpace() {
        return space;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setSpace(float space) {
        this.space = space;
    }
}
