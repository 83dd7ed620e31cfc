/*
 * Extends an ImageTemplate with list-section data (header flag, header text, section positions), a
 * VIP flag, corner and spacing values, attached background and foreground views, and a list of
 * LayoutElements. The copying constructor moves the shared template fields across from another
 * ImageTemplate. It then builds the element list by parsing that template's child string with
 * parseImageTemplate.
 */
package com.landerel.storymaker.model;

import com.landerel.storymaker.entry.TemplateEntry;
import com.landerel.storymaker.view.TemplateBgView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 画图布局实体类<br/>
 */
public class TemplateItem extends ImageTemplate {

    private String uniqueId;

    private boolean mIsHeader = false;

    private boolean mIsVip = false;

    private String mHeader;

    private int mSectionManager;

    private int mSectionFirstPosition;

    /**
     * Starts empty so getPhotoItemList does not return null for items made with the no-argument
     * constructor. parseImageTemplate also always returns a list.
     */
    private List<LayoutElement> mPhotoItemList = new ArrayList<>();

    public List<TemplateBgView> templateBgViewList;

    public List<TemplateBgView> templateFgViewList;

    public TemplateEntry templateEntry;

    private float corner;

    private float space;

    public TemplateItem() {
    }

    public TemplateItem(ImageTemplate it) {
        setLanguages(it.getLanguages());
        setPackageId(it.getPackageId());
        setPreview(it.getPreview());
        setTemplate(it.getTemplate());
        setChild(it.getChild());
        setTitle(it.getTitle());
        setThumbnail(it.getThumbnail());
        setSelectedThumbnail(it.getSelectedThumbnail());
        setSelected(it.isSelected());
        setShowingType(it.getShowingType());
        setLastModified(it.getLastModified());
        setStatus(it.getStatus());
        // Parse errors give an empty or partial list here instead of an exception.
        mPhotoItemList = parseImageTemplate(it);
    }

    public float getCorner() {
        return corner;
    }

    public String getHeader() {
        return mHeader;
    }

    public List<LayoutElement> getPhotoItemList() {
        return mPhotoItemList;
    }

    public int getSectionFirstPosition() {
        return mSectionFirstPosition;
    }

    public int getSectionManager() {
        return mSectionManager;
    }

    /**
     * 解析数据中child的内容<br/>
     *
     * @return List<LayoutElement>
     */
    public static List<LayoutElement> parseImageTemplate(ImageTemplate template) {
        List<LayoutElement> layoutElement = new ArrayList<>();
        try {
            // The child string is a semicolon-separated list of comma-separated records. For
            // example, 2,0,0,a;5,1,1,b yields two elements with shapes 2 and 5.
            String[] layoutElementArray = template.getChild().split(";");
            if (layoutElementArray != null) {
                for (String layout : layoutElementArray) {
                    String[] itemArray = layout.split(",");
                    if (itemArray != null) {
                        // Each record needs at least four fields, and the first three must be
                        // integers. Otherwise the exception goes to the catch below and ends the
                        // loop, keeping only the elements already added. Only the first field is
                        // stored on the element.
                        LayoutElement item = new LayoutElement();
                        //第1位
                        item.shape = Integer.parseInt(itemArray[0]);
                        //第2位
                        Integer.parseInt(itemArray[1]);
                        //第3位
                        Integer.parseInt(itemArray[2]);
                        //第4位
                        String type = itemArray[3];
                        layoutElement.add(item);
                    }
                }
                // Sorts by shape in descending order, so in the example above the shape-5 element
                // comes first.
                Collections.sort(layoutElement, new Comparator<LayoutElement>() {
                    @Override
                    public int compare(LayoutElement lhs, LayoutElement rhs) {
                        return rhs.shape - lhs.shape;
                    }
                });
            }
        } catch (Exception e) {
            // Any failure, including a null child string, is only printed. The method still
            // returns whatever elements were collected before it.
            e.printStackTrace();
        }
        return layoutElement;
    }

    public float getSpace() {
        return space;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public boolean isHeader() {
        return mIsHeader;
    }

    public boolean isVip() {
        return mIsVip;
    }

    public void setCorner(float corner) {
        this.corner = corner;
    }

    public void setHeader(String mHeader) {
        this.mHeader = mHeader;
    }

    public void setIsHeader(boolean isHeader) {
        mIsHeader = isHeader;
    }

    public void setIsVip(boolean isVip) {
        this.mIsVip = isVip;
    }

    public void setSectionFirstPosition(int mSectionFirstPosition) {
        this.mSectionFirstPosition = mSectionFirstPosition;
    }

    public void setSectionManager(int mSectionManager) {
        this.mSectionManager = mSectionManager;
    }

    public void setSpace(float space) {
        this.space = space;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
