/*
 * Holds one photo slot of a story template as raw strings and flags, can be written to a Parcel,
 * and turns into a LayoutElement for the editor. createPhotoItem is the main path. It parses
 * geometry and style with fallbacks and completes the filter command through
 * getCompleteFilterCommand. It then copies the file that command names into the filter directory
 * through copyFilterFile and registers or updates the filter entry in ResFilterManager. Last, it
 * builds clip and outline paths with parserPath from text read from assets or the template
 * directory. Each resource is looked for first in the asset listing kept by AssetListCache and
 * then on disk through TemplateManager, and the Parcel constructor and writeToParcel must keep
 * their field order identical.
 */
package com.landerel.storymaker.entry;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.SizeF;

import androidx.core.graphics.PathParser;

import com.landerel.storymaker.model.LayoutElement;
import com.landerel.storymaker.model.PhotoMaterial;
import com.landerel.storymaker.resource.AssetListCache;
import com.landerel.storymaker.resource.ResFilterManager;
import com.landerel.storymaker.resource.ResourceConfigManager;
import com.landerel.storymaker.resource.TemplateManager;
import com.landerel.storymaker.util.FileUtils;
import com.landerel.storymaker.util.ViewUtils;
import com.landerel.storymaker.util.ParseUtils;
import com.landerel.storymaker.manager.crypt.FilterHeader;
import com.landerel.storymaker.manager.crypt.FilterRelateFile;
import com.landerel.storymaker.model.FilterInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements Parcelable so a mask can travel in a Parcel; CREATOR rebuilds it through the Parcel
 * constructor.
 */
public class TemplateMask implements Parcelable
{

    /**
     * Every field holds raw template text or a flag and nothing is parsed when set, so a malformed
     * value only matters in createPhotoItem, where each string is parsed with a fallback: alpha
     * and scale 1, rotate and border width 0, colors null.
     */
    private String  maskId;
    private String  picture;
    private String  alpha;
    private String  area;
    private String  path;
    private String  pathArea;
    private boolean centerH;
    private boolean centerV;
    private boolean alignRight;
    private boolean alignBottom;
    /**
     * A point list that parses to a non-null list takes precedence over path and pathArea:
     * createPhotoItem then skips clip-path loading entirely.
     */
    private String  pointList;
    private boolean drag;
    private String  bgColor;
    private String  rotate;
    private String  scale;
    /**
     * clearPath and its area are handled independently of the point list and path, and feed the
     * element's outline path.
     */
    private String  clearPath;
    private String  clearPathArea;
    private boolean clearCenterH;
    private boolean clearCenterV;
    private boolean clearAlignRight;
    private boolean clearAlignBottom;
    private boolean fitBound;
    private boolean clearFitBound;
    private String  borderColor;
    private String  borderWidth;
    private String  borderOffset;
    private String  filterCmd;
    private String  filterId;

    /**
     * Parsed as a float with a fallback of 1 and applied only when a filter id is set.
     */
    private String filterIntensity;

    public TemplateMask()
    {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, with each boolean as one byte
     * where any non-zero value means true; reading out of order would shift every later field.
     */
    protected TemplateMask(Parcel in)
    {
        maskId = in.readString();
        picture = in.readString();
        alpha = in.readString();
        area = in.readString();
        path = in.readString();
        pathArea = in.readString();
        centerH = in.readByte() != 0;
        centerV = in.readByte() != 0;
        alignRight = in.readByte() != 0;
        alignBottom = in.readByte() != 0;
        pointList = in.readString();
        drag = in.readByte() != 0;
        bgColor = in.readString();
        rotate = in.readString();
        scale = in.readString();
        clearPath = in.readString();
        clearPathArea = in.readString();
        clearCenterH = in.readByte() != 0;
        clearCenterV = in.readByte() != 0;
        clearAlignRight = in.readByte() != 0;
        clearAlignBottom = in.readByte() != 0;
        fitBound = in.readByte() != 0;
        clearFitBound = in.readByte() != 0;
        borderColor = in.readString();
        borderWidth = in.readString();
        borderOffset = in.readString();
        filterCmd = in.readString();
        filterId = in.readString();

        filterIntensity = in.readString();
    }

    /**
     * Copies each field by reference; strings are immutable, so changing the copy through its
     * setters leaves the source unchanged.
     */
    public TemplateMask(TemplateMask mask)
    {
        maskId = mask.maskId;
        picture = mask.picture;
        alpha = mask.alpha;
        path = mask.path;
        area = mask.area;
        pathArea = mask.pathArea;
        centerH = mask.centerH;
        centerV = mask.centerV;
        alignRight = mask.alignRight;
        alignBottom = mask.alignBottom;
        pointList = mask.pointList;
        drag = mask.drag;
        bgColor = mask.bgColor;
        rotate = mask.rotate;
        scale = mask.scale;
        clearPath = mask.clearPath;
        clearPathArea = mask.clearPathArea;
        clearCenterH = mask.clearCenterH;
        clearCenterV = mask.clearCenterV;
        clearAlignRight = mask.clearAlignRight;
        clearAlignBottom = mask.clearAlignBottom;
        fitBound = mask.fitBound;
        clearFitBound = mask.clearFitBound;
        borderColor = mask.borderColor;
        borderWidth = mask.borderWidth;
        borderOffset = mask.borderOffset;
        filterCmd = mask.filterCmd;
        filterId = mask.filterId;
        filterIntensity = mask.filterIntensity;
    }

    /**
     * Required by the Parcelable contract; newArray only allocates, so its entries start as null.
     */
    public static final Creator<TemplateMask> CREATOR = new Creator<TemplateMask>()
    {
        @Override
        public TemplateMask createFromParcel(Parcel in)
        {
            return new TemplateMask(in);
        }

        @Override
        public TemplateMask[] newArray(int size)
        {
            return new TemplateMask[size];
        }
    };

    public String getMaskId()
    {
        return maskId;
    }

    public void setMaskId(String maskId)
    {
        this.maskId = maskId;
    }

    public String getPicture()
    {
        return picture;
    }

    public void setPicture(String picture)
    {
        this.picture = picture;
    }

    public String getAlpha()
    {
        return alpha;
    }

    public void setAlpha(String alpha)
    {
        this.alpha = alpha;
    }

    public String getArea()
    {
        return area;
    }

    public void setArea(String area)
    {
        this.area = area;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getPathArea()
    {
        return pathArea;
    }

    public void setPathArea(String pathArea)
    {
        this.pathArea = pathArea;
    }

    public boolean isCenterH()
    {
        return centerH;
    }

    public void setCenterH(boolean centerH)
    {
        this.centerH = centerH;
    }

    public boolean isCenterV()
    {
        return centerV;
    }

    public void setCenterV(boolean centerV)
    {
        this.centerV = centerV;
    }

    public boolean isAlignRight()
    {
        return alignRight;
    }

    public void setAlignRight(boolean alignRight)
    {
        this.alignRight = alignRight;
    }

    public boolean isAlignBottom()
    {
        return alignBottom;
    }

    public void setAlignBottom(boolean alignBottom)
    {
        this.alignBottom = alignBottom;
    }

    public String getPointList()
    {
        return pointList;
    }

    public void setPointList(String pointList)
    {
        this.pointList = pointList;
    }

    public boolean isDrag()
    {
        return drag;
    }

    public void setDrag(boolean drag)
    {
        this.drag = drag;
    }

    public String getBgColor()
    {
        return bgColor;
    }

    public void setBgColor(String bgColor)
    {
        this.bgColor = bgColor;
    }

    public String getRotate()
    {
        return rotate;
    }

    public void setRotate(String rotate)
    {
        this.rotate = rotate;
    }

    public String getScale()
    {
        return scale;
    }

    public void setScale(String scale)
    {
        this.scale = scale;
    }

    public String getClearPath()
    {
        return clearPath;
    }

    public void setClearPath(String clearPath)
    {
        this.clearPath = clearPath;
    }

    public String getClearPathArea()
    {
        return clearPathArea;
    }

    public void setClearPathArea(String clearPathArea)
    {
        this.clearPathArea = clearPathArea;
    }

    public boolean isClearCenterH()
    {
        return clearCenterH;
    }

    public void setClearCenterH(boolean clearCenterH)
    {
        this.clearCenterH = clearCenterH;
    }

    public boolean isClearCenterV()
    {
        return clearCenterV;
    }

    public void setClearCenterV(boolean clearCenterV)
    {
        this.clearCenterV = clearCenterV;
    }

    public boolean isClearAlignRight()
    {
        return clearAlignRight;
    }

    public void setClearAlignRight(boolean clearAlignRight)
    {
        this.clearAlignRight = clearAlignRight;
    }

    public boolean isClearAlignBottom()
    {
        return clearAlignBottom;
    }

    public void setClearAlignBottom(boolean clearAlignBottom)
    {
        this.clearAlignBottom = clearAlignBottom;
    }

    public boolean isFitBound()
    {
        return fitBound;
    }

    public void setFitBound(boolean fitBound)
    {
        this.fitBound = fitBound;
    }

    public boolean isClearFitBound()
    {
        return clearFitBound;
    }

    public void setClearFitBound(boolean clearFitBound)
    {
        this.clearFitBound = clearFitBound;
    }

    public String getBorderColor()
    {
        return borderColor;
    }

    public void setBorderColor(String borderColor)
    {
        this.borderColor = borderColor;
    }

    public String getBorderWidth()
    {
        return borderWidth;
    }

    public void setBorderWidth(String borderWidth)
    {
        this.borderWidth = borderWidth;
    }

    public String getBorderOffset()
    {
        return borderOffset;
    }

    public void setBorderOffset(String borderOffset)
    {
        this.borderOffset = borderOffset;
    }

    public String getFilterCmd()
    {
        return filterCmd;
    }

    public void setFilterCmd(String filterCmd)
    {
        this.filterCmd = filterCmd;
    }

    public String getFilterId()
    {
        return filterId;
    }

    public void setFilterId(String filterId)
    {
        this.filterId = filterId;
    }


    public String getFilterIntensity() {
        return filterIntensity;
    }

    public void setFilterIntensity(String filterIntensity) {
        this.filterIntensity = filterIntensity;
    }

    /**
     * Matches a token that starts with the file prefix and runs without whitespace to the end of
     * the command, optionally ending in a quote or comma; because $ is used without MULTILINE,
     * only a token at the very end of the input can match, so find yields at most one match.
     */
    public static Pattern pattern = Pattern.compile("@filename/\\S+[\",]?$");

    public static final String FILE_PREFIX = "@filename/";

    /**
     * Copies the file that the raw filter command names into the filter's own directory and writes
     * header.json there. It returns true unless a copy or the header write left its file missing.
     * A blank mask name, filter id or command returns false before any directory is created.
     */
    public static boolean copyFilterFile(Context context, String maskName, String filterId, String filterCmd)
    {
        if (ParseUtils.isBlank(maskName)||ParseUtils.isBlank(filterId) || ParseUtils.isBlank(filterCmd))
        {
            return false;
        }

        FilterHeader         filterHeader = new FilterHeader();
        List<FilterRelateFile> relateFiles=new ArrayList<>();
        filterHeader.setRelateFiles(relateFiles);
        filterHeader.setCmd(filterCmd);
        // Matching runs on the raw command, which still holds the prefix, so the file name can be
        // cut out of it.
        Matcher        matcher  = pattern.matcher(filterCmd);
        boolean flag = true;
        // 找到所有相关联的文件
        String templateName = TemplateManager.resolveResourcePath(maskName);
        // The filter directory is created up front so the copied file and the header both have a
        // parent.
        File constantDir = ResFilterManager.getFilterDir(filterId);
        if (!constantDir.exists())
        {
            constantDir.mkdirs();
        }
        while (matcher.find())
        {
            // Example: a command ending in "@filename/lut.png" with its closing quote gives this
            // token with the quote, and stripping the prefix plus every quote and comma leaves
            // lut.png.
            String ll=filterCmd.substring(matcher.start(), matcher.end());
            String file = ll.replace(FILE_PREFIX, "").replaceAll("[\",]","").trim();
            File one = new File(constantDir, file);

            ResourceConfigManager.log(one.exists() + " picFile = " + one.getAbsolutePath());
            // A file already in the filter directory is not copied again; only its name and size
            // are recorded.
            if (one.exists())
            {
                // 为了获取文件大小
                relateFiles.add(new FilterRelateFile(file, one.length()));
                if(flag&& !one.exists())
                {
                    flag = false;
                }
            }
            else
            {

                // Otherwise the file is looked up first among the template's listed assets, then
                // in the template directory on disk; a file found in neither place is not recorded
                // and does not change the result.
                if (AssetListCache.getInstance().containsAsset(templateName, file))
                {
                    // The helper logs its own failures instead of throwing, so success is judged
                    // afterwards by whether the target exists; if it is missing, length() records
                    // 0.
                    copyAssetFilterRelativeFile(context, constantDir, one,maskName, file);
                    relateFiles.add(new FilterRelateFile(file, one.length()));

                    File oneFile = new File(constantDir, file);
                    if (!oneFile.exists())
                    {
                        flag = false;
                    }
                    // Skips the disk lookup once the asset route was taken.
                    continue;
                }
                File assetFile=TemplateManager.getTemplateFile(maskName, file);
                if (assetFile.exists())
                {
                    try
                    {
                        FileUtils.copyFile(TemplateManager.getTemplateFile(maskName, file), one);

                        File oneFile = new File(constantDir, file);
                        if (!oneFile.exists())
                        {
                            flag = false;
                        }
                        relateFiles.add(new FilterRelateFile(file, one.length()));
                    }
                    catch (Exception e)
                    {
                    }
                }

            }
        }

        // header.json is written only when absent, so an existing header is kept as is and the
        // related-file list gathered in this call is not saved over it.
        File headFile = new File(constantDir, "header.json");
        if (!headFile.exists())
        {
            // Existence is checked again afterwards to detect a failed write, which turns the
            // result false.
            FileUtils.saveFilterHeader(filterHeader, headFile.getAbsolutePath());
            File            headFile1 = new File(constantDir, "header.json");
            if (!headFile1.exists())
            {
                flag = false;
            }
        }

        return flag;
    }

    /**
     * Streams the template asset named oneName into oneSrc, opening it at the path TemplateManager
     * resolves for the mask; any failure is logged, not thrown, and both streams are closed in
     * finally whether or not the copy succeeded.
     */
    private static void copyAssetFilterRelativeFile(Context context,File assetDir, File oneSrc,String maskName,String oneName)
    {
        InputStream  is = null;
        FileOutputStream fo = null;
        try
        {
            String path = TemplateManager.resolveResourceFilePath(maskName, oneName);
            is = context.getAssets().open(path);
            fo = new FileOutputStream(oneSrc);
            FileUtils.copyStream(is, fo);
        }
        catch (Exception e)
        {
            ResourceConfigManager.log("copyAssetFilterRelativeFile e = " + e.getMessage());
        }
        finally
        {
            FileUtils.closeQuietly(is);
            FileUtils.closeQuietly(fo);
        }

    }
    /**
     * Returns an android_asset file URI when the template's asset listing contains the picture,
     * otherwise a file URI when it exists in the template directory on disk, otherwise null.
     * Assets win when both exist.
     */
    public static Uri getPictureUri(String materialName,String picture)
    {
        String dir = TemplateManager.resolveResourcePath(materialName);
        if(AssetListCache.getInstance().containsAsset(dir,picture))
        {
            String path = "file:///android_asset/" + TemplateManager.resolveResourceFilePath(materialName, picture);
            return Uri.parse(path);
        }

        File maskPictureFile = TemplateManager.getTemplateFile(materialName, picture);
        if(maskPictureFile.exists())
        {
            return Uri.fromFile(maskPictureFile);
        }
        return null;
    }

    /**
     * Rewrites the file prefix in the filter command to a real location. It returns an empty
     * string for a blank command, or when the referenced file exists neither in the template's
     * assets nor on disk, and createPhotoItem then skips copying and registering a new filter.
     */
    public String getCompleteFilterCommand(String maskName)
    {
        String filterCmd = getFilterCmd();
        if(ParseUtils.isBlank(filterCmd))
        {
            return "";
        }

        String  templateName = TemplateManager.resolveResourcePath(maskName);
        // Whether data.json is listed as an asset decides which location the prefix becomes,
        // independent of where the referenced file itself was found.
        boolean isFromAssets = AssetListCache.getInstance().containsAsset(templateName, "data.json");

        Matcher matcher = pattern.matcher(filterCmd);
        if (matcher.find())
        {
            String filterFileName = filterCmd.substring(matcher.start(), matcher.end()).replace(FILE_PREFIX, "").replaceAll("[\",]", "").trim();
            Log.e("devlog","filterFileName = "+filterFileName);
            if(!AssetListCache.getInstance().containsAsset(templateName,filterFileName))
            {
                File filterFile = TemplateManager.getTemplateFile(maskName,filterFileName);
                if(!filterFile.exists())
                {
                    return "";
                }
            }
        }

        if (isFromAssets)
        {
            return filterCmd.replaceAll(FILE_PREFIX, "assets://" + templateName + File.separator);
        }
        else
        {
            // Templates without data.json in the asset listing point to their resource directory
            // on disk instead.
            return filterCmd.replaceAll(FILE_PREFIX, TemplateManager.getResourceDir(maskName) + File.separator);
        }
    }

    /**
     * Geometry and style come from the mask argument, while the filter id, filter command and
     * picture are read from this instance. Returns null when the area does not parse, before any
     * filter file is copied or registered.
     */
    public LayoutElement createPhotoItem(Context context,String maskName,int shape,TemplateMask mask,boolean isResources,SizeF pageSize)
    {
        RectF    area    = ParseUtils.parseRectF(mask.getArea());
        if (area == null)
        {
            return null;
        }
        LayoutElement photoItem = new LayoutElement();
        // Border width falls back to 0 and color to null, so a border is applied only when both
        // are given.
        float borderWidth = ParseUtils.parseFloat(mask.getBorderWidth(), 0f);
        Integer borderColor = ParseUtils.parseColor(mask.getBorderColor(), null);

        String completeFilterCommand = getCompleteFilterCommand(maskName);

        Log.e("devlog","completeFilterCommand = "+completeFilterCommand);
        Log.e("devlog","filterId = "+filterId);
        Log.e("devlog","filterCmd = "+filterCmd);

        // Stays false when there is no usable command or the copy throws, and that value marks a
        // newly seen filter as not downloaded.
        boolean isCopySuccess = false;
        //copy 滤镜文件到项目
        if(!ParseUtils.isBlank(completeFilterCommand))
        {
            try
            {
                // The raw command is passed, not the completed one, because copyFilterFile locates
                // the file by its prefix, which the completed command no longer contains.
                isCopySuccess = TemplateMask.copyFilterFile(context, maskName, filterId, filterCmd);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        if(!ParseUtils.isBlank(filterId))
        {
            // A known entry is updated and saved only while not yet downloaded; a downloaded entry
            // keeps its stored command and state.
            FilterEntry filterEntry= ResFilterManager.getInstance().getEntry(filterId);

            float filterIntensity=ParseUtils.parseFloat(mask.getFilterIntensity(),1f);

            if(filterEntry!=null)
            {
                if(!filterEntry.isDownloaded())
                {
                    filterEntry.setFilterUniqueName(filterId);
                    filterEntry.setFilterCommand(completeFilterCommand);
                    filterEntry.setDownloaded(isCopySuccess);
                    ResFilterManager.getInstance().saveEntries();
                }
                photoItem.border.filterInfo = new FilterInfo(filterEntry);
                photoItem.border.filterInfo.setIntensity(filterIntensity);
                photoItem.border.filterInfo.isOrigin = true;
            }
            else
            {
                // An unknown filter is registered only when the completed command is non-blank;
                // otherwise the element gets no filter info.
                if(!ParseUtils.isBlank(completeFilterCommand))
                {
                    FilterEntry filter=new FilterEntry(filterId, completeFilterCommand);
                    if(!filter.isDownloaded())
                    {
                        filter.setDownloaded(isCopySuccess);
                    }
                    ResFilterManager.getInstance().addEntry(filter);

                    photoItem.border.filterInfo = new FilterInfo(filter);
                    photoItem.border.filterInfo.setIntensity(filterIntensity);
                    photoItem.border.filterInfo.isOrigin = true;
                }
            }
        }

        if(borderWidth> 0f && borderColor!=null)
        {
            photoItem.tag = borderColor;
            // Width is stored relative to page width, e.g. a border width of 6 on a page 1080 wide
            // gives 6 / 1080 ≈ 0.0056.
            photoItem.weight = borderWidth/pageSize.getWidth();
        }

        // The parsed area is replaced by the rectangle ViewUtils derives from it, the page size
        // and the border width; the width is passed even when no border color was given.
        area = ViewUtils.getNormalizedInsetRect(area, pageSize, borderWidth);
        float alpha=ParseUtils.parseFloat(mask.getAlpha(), 1f);
        photoItem.scaleX = alpha;

        photoItem.shape = shape;
        photoItem.bounds.set(area);
        photoItem.imageId = ParseUtils.parseColor(mask.getBgColor(), null);

        // Rotation falls back to 0 and scale to 1; the two fit-bound flags are carried in flippedH
        // and flippedV.
        photoItem.rotation = ParseUtils.parseFloat(mask.getRotate(), 0f);
        photoItem.scale = ParseUtils.parseFloat(mask.getScale(),1f);
        photoItem.flippedH = mask.isFitBound();
        photoItem.flippedV = mask.isClearFitBound();

        String picture = getPicture();
        // The mask name and picture name are set even when getPictureUri finds the file in neither
        // place and the URI is null.
        if (picture != null)
        {
            PhotoMaterial material = photoItem.border;
            material.maskName = maskName;
            material.maskType = picture;
            material.pictureUri = getPictureUri(maskName, picture);
        }

        photoItem.label = mask.getMaskId();
        List<PointF> pointFList = ParseUtils.parsePointList(mask.getPointList());
        // A parsed point list replaces any existing vertices, clearing first so none remain from
        // before, and the path branch below is skipped.
        if(pointFList!=null)
        {
            photoItem.vertices.clear();
            photoItem.vertices.addAll(pointFList);

            photoItem.autoSnap = mask.isDrag();
        }
        else
        {
            String path = mask.getPath();
            if(!ParseUtils.isBlank(path))
            {

                // The path is loaded only if its area also parses; without it no clip path, crop
                // rectangle or alignment flags are set.
                RectF pathArea=ParseUtils.parseRectF(mask.getPathArea());
                if(pathArea!=null)
                {

                    boolean isJson=path.endsWith(".json");
                    // isResources chooses between reading the named file from the app's assets and
                    // from the template directory on disk; the .json test travels with either
                    // read.
                    if(isResources)
                    {
                        String text = FileUtils.readAssetFile(TemplateManager.resolveResourceFilePath(maskName, path), isJson);
                        if(!FileUtils.isBlank(text))
                        {
                            photoItem.clipPath = parserPath(text);
                        }
                    }
                    else
                    {
                        String text = FileUtils.readFileText(TemplateManager.getTemplateFile(maskName, path), isJson);
                        if(!FileUtils.isBlank(text))
                        {
                            photoItem.clipPath = parserPath(text);
                        }
                    }
                    // The crop rectangle and the four flags are set even when the file text was
                    // blank, in which case clipPath is left as it was.
                    photoItem.cropRect = pathArea;

                    photoItem.selected = mask.isCenterH();
                    photoItem.locked = mask.isCenterV();
                    photoItem.dragging = mask.isAlignRight();
                    photoItem.visible = mask.isAlignBottom();
                }
            }
        }

        String clearPath = mask.getClearPath();
        // Follows the same loading rules as the path above but fills outlinePath and
        // originalBounds, and runs whether or not a point list was used.
        if(!ParseUtils.isBlank(clearPath))
        {
            RectF clearPathArea=ParseUtils.parseRectF(mask.getClearPathArea());
            if(clearPathArea!=null)
            {
                boolean isJson=clearPath.endsWith(".json");
                if(isResources)
                {
                    String text = FileUtils.readAssetFile(TemplateManager.resolveResourceFilePath(maskName, clearPath), isJson);
                    if(!FileUtils.isBlank(text))
                    {
                        photoItem.outlinePath = parserPath(text);
                    }
                }
                else
                {
                    String text = FileUtils.readFileText(TemplateManager.getTemplateFile(maskName, clearPath), isJson);
                    if(!FileUtils.isBlank(text))
                    {
                        photoItem.outlinePath = parserPath(text);
                    }
                }
                photoItem.originalBounds = clearPathArea;
                photoItem.animating = mask.isClearCenterH();
                photoItem.hidden = mask.isClearCenterV();

                mask.isClearAlignRight();
                mask.isClearAlignBottom();
            }
        }
        return photoItem;
    }

    /**
     * Splits the text on & and appends each piece as a subpath parsed from SVG path data; e.g. M0
     * 0L10 0L10 10Z & M20 20h5v5z yields one Path with two subpaths. A piece PathParser rejects is
     * left out while the others are still added, and blank text yields an empty Path.
     */
    private Path parserPath(String pathText)
    {
        ResourceConfigManager.log(" parserPath " + pathText);
        Path path=new Path();
        if(!FileUtils.isBlank(pathText))
        {
            String[] array = pathText.split("&");
            ResourceConfigManager.log(" split " + pathText);
            for (String item : array)
            {
                try
                {
                    path.addPath(PathParser.createPathFromPathData(item.trim()));
                }
                catch (Exception e)
                {
                }
            }
        }

        return path;
    }

    /**
     * No file descriptors are written, so the contents mask is 0.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The field order here is the contract with the Parcel constructor; a field added to one must
     * be added at the same position in the other.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(maskId);
        dest.writeString(picture);
        dest.writeString(alpha);
        dest.writeString(area);
        dest.writeString(path);
        dest.writeString(pathArea);
        dest.writeByte((byte) (centerH ? 1 : 0));
        dest.writeByte((byte) (centerV ? 1 : 0));
        dest.writeByte((byte) (alignRight ? 1 : 0));
        dest.writeByte((byte) (alignBottom ? 1 : 0));
        dest.writeString(pointList);
        dest.writeByte((byte) (drag ? 1 : 0));
        dest.writeString(bgColor);
        dest.writeString(rotate);
        dest.writeString(scale);
        dest.writeString(clearPath);
        dest.writeString(clearPathArea);
        dest.writeByte((byte) (clearCenterH ? 1 : 0));
        dest.writeByte((byte) (clearCenterV ? 1 : 0));
        dest.writeByte((byte) (clearAlignRight ? 1 : 0));
        dest.writeByte((byte) (clearAlignBottom ? 1 : 0));
        dest.writeByte((byte) (fitBound ? 1 : 0));
        dest.writeByte((byte) (clearFitBound ? 1 : 0));
        dest.writeString(borderColor);
        dest.writeString(borderWidth);
        dest.writeString(borderOffset);
        dest.writeString(filterCmd);
        dest.writeString(filterId);
        dest.writeString(filterIntensity);
    }

    @Override
    public String toString()
    {
        return "TemplateMask{" + "maskId='" + maskId + '\'' + ", picture='" + picture + '\'' + ", alpha='" + alpha + '\'' + ", area='" + area + '\'' + ", path='" + path + '\'' + ", pathArea='" + pathArea + '\'' + ", centerH=" + centerH + ", centerV=" + centerV + ", alignRight=" + alignRight + ", alignBottom=" + alignBottom + ", pointList='" + pointList + '\'' + ", drag=" + drag + ", bgColor='" + bgColor + '\'' + ", rotate='" + rotate + '\'' + ", scale='" + scale + '\'' + ", clearPath='" + clearPath + '\'' + ", clearPathArea='" + clearPathArea + '\'' + ", clearCenterH=" + clearCenterH + ", clearCenterV=" + clearCenterV + ", clearAlignRight=" + clearAlignRight + ", clearAlignBottom=" + clearAlignBottom + ", fitBound=" + fitBound + ", clearFitBound=" + clearFitBound + ", borderColor='" + borderColor + '\'' + ", borderWidth='" + borderWidth + '\'' + ", borderOffset='" + borderOffset + '\'' + ", filterCmd='" + filterCmd + '\'' + ", filterId='" + filterId + '\'' + '}';
    }
}
