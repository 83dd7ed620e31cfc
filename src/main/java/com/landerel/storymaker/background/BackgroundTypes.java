/*
 * Static registry of the action items shown in the editor's toolbars. init builds one shared
 * ActionItem per type code, with its label, subtitle key and normal and selected icons, and stores
 * it in a SparseArray on first use. getItem reads from that array, and each list method picks a
 * fixed set of type codes for one toolbar. getBackgroundItems appends one freshly built pack item
 * per available background pack to its fixed entries; BackgroundHolder.create turns these pack
 * items into PackHolders.
 */
package com.landerel.storymaker.background;

import android.util.SparseArray;

import com.landerel.storymaker.ui.action.ActionItem;
import com.landerel.storymaker.entry.BackgroundPack;
import com.landerel.storymaker.resource.BackgroundManager;
import com.landerel.storymaker.resource.MaterialCache;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;

public class BackgroundTypes {

    /**
     * Filled once by init and never cleared. The lists share the same instances, so changing an
     * item returned by getItem changes it in every list that holds it.
     */
    private static SparseArray<ActionItem> sItems = new SparseArray<>();

    /**
     * Creates a bare item with only its type set; it is used both for the cached entries and for
     * the per-pack items, which are not cached.
     */
    public static ActionItem newItem(int type) {
        ActionItem item = new ActionItem();
        item.setActionType(type);
        return item;
    }

    /**
     * Starts with the custom, color and gradient entries (220, 222, 224), then appends one
     * type-225 item per fitting pack. Each label is the pack's label translated through the
     * material cache with the pack's unique name, and the subtitle is that unique name. Pack items
     * are rebuilt on every call, so they are new objects each time.
     */
    public static ArrayList<ActionItem> getBackgroundItems() {
        ArrayList<ActionItem> items = new ArrayList<>();
        items.add(getItem(220));
        items.add(getItem(222));
        items.add(getItem(224));
        for (BackgroundPack label : BackgroundManager.getInstance().getFitPacks()) {
            ActionItem newItem = newItem(225);
            newItem.setActionName(
                    MaterialCache
                            .getInstance()
                            .translate(label.getPackLabel(), label.getPackUniqueName())
            );
            newItem.setSubtitle(label.getPackUniqueName());
            newItem.setBackgroundPack(label);
            items.add(newItem);
        }
        return items;
    }

    /**
     * Triggers init on the first call, then returns the cached item, or null for a code init does
     * not register. Example: a first getItem(222) fills all 20 entries and returns the one with
     * subtitle bg_color.
     */
    public static ActionItem getItem(int i2) {
        init();
        return sItems.get(i2);
    }

    /**
     * The four drawing tools, 280 to 283: solid, dotted, fluorescent and erase.
     */
    public static ArrayList<ActionItem> getDrawItems() {
        ArrayList<ActionItem> items = new ArrayList<>();
        items.add(getItem(280));
        items.add(getItem(281));
        items.add(getItem(282));
        items.add(getItem(283));
        return items;
    }

    /**
     * Same as the main list, except that the last entry is 206 (origin) instead of 106
     * (background).
     */
    public static ArrayList<ActionItem> getEditItems() {
        ArrayList<ActionItem> items = new ArrayList<>();
        items.add(getItem(101));
        items.add(getItem(102));
        items.add(getItem(103));
        items.add(getItem(104));
        items.add(getItem(105));
        items.add(getItem(206));
        return items;
    }

    /**
     * Entries 101 to 106 in order, ending with the background entry.
     */
    public static ArrayList<ActionItem> getMainItems() {
        ArrayList<ActionItem> items = new ArrayList<>();
        items.add(getItem(101));
        items.add(getItem(102));
        items.add(getItem(103));
        items.add(getItem(104));
        items.add(getItem(105));
        items.add(getItem(106));
        return items;
    }

    /**
     * Entries 201 to 205: replace, delete, filter, vertical and horizon.
     */
    public static ArrayList<ActionItem> getSwapItems() {
        ArrayList<ActionItem> items = new ArrayList<>();
        items.add(getItem(201));
        items.add(getItem(202));
        items.add(getItem(203));
        items.add(getItem(204));
        items.add(getItem(205));
        return items;
    }

    /**
     * Populates the array only while it is empty, so later calls return at once; each entry is
     * keyed by its own action type.
     */
    public static void init() {
        if (sItems.size() <= 0) {
            ActionItem newItem = newItem(101);
            newItem.setActionNameResId(R.string.d6);
            newItem.setSubtitle("sticker");
            newItem.setNormalDrawableId(R.drawable.jd);
            newItem.setSelectDrawableId(R.drawable.jd);
            sItems.put(newItem.getActionType(), newItem);

            ActionItem newItem2 = newItem(102);
            newItem2.setActionNameResId(R.string.ad);
            newItem2.setSubtitle("sticker");
            newItem2.setNormalDrawableId(R.drawable.aw);
            newItem2.setSelectDrawableId(R.drawable.aw);
            sItems.put(newItem2.getActionType(), newItem2);

            ActionItem newItem3 = newItem(103);
            newItem3.setActionNameResId(R.string.ae);
            newItem3.setSubtitle("text");
            newItem3.setNormalDrawableId(R.drawable.ax);
            newItem3.setSelectDrawableId(R.drawable.ax);
            sItems.put(newItem3.getActionType(), newItem3);

            ActionItem newItem4 = newItem(104);
            newItem4.setActionNameResId(R.string.a9);
            newItem4.setSubtitle("filter_all");
            newItem4.setNormalDrawableId(R.drawable.at);
            newItem4.setSelectDrawableId(R.drawable.at);
            sItems.put(newItem4.getActionType(), newItem4);

            // Shares the label and icon of 104 but carries the subtitle filter rather than
            // filter_all.
            ActionItem newItem5 = newItem(203);
            newItem5.setActionNameResId(R.string.a9);
            newItem5.setSubtitle("filter");
            newItem5.setNormalDrawableId(R.drawable.at);
            newItem5.setSelectDrawableId(R.drawable.at);
            sItems.put(newItem5.getActionType(), newItem5);

            ActionItem newItem6 = newItem(105);
            newItem6.setActionNameResId(R.string.a8);
            newItem6.setSubtitle("draw");
            newItem6.setNormalDrawableId(R.drawable.ak);
            newItem6.setSelectDrawableId(R.drawable.ak);
            sItems.put(newItem6.getActionType(), newItem6);

            ActionItem newItem7 = newItem(106);
            newItem7.setActionNameResId(R.string.a1);
            newItem7.setSubtitle("background");
            newItem7.setNormalDrawableId(R.drawable.ah);
            newItem7.setSelectDrawableId(R.drawable.ah);
            sItems.put(newItem7.getActionType(), newItem7);

            ActionItem newItem8 = newItem(204);
            newItem8.setActionNameResId(R.string.af);
            newItem8.setSubtitle("vertical");
            newItem8.setNormalDrawableId(R.drawable.ay);
            newItem8.setSelectDrawableId(R.drawable.ay);
            sItems.put(newItem8.getActionType(), newItem8);

            ActionItem newItem9 = newItem(205);
            newItem9.setActionNameResId(R.string.aa);
            newItem9.setSubtitle("horizon");
            newItem9.setNormalDrawableId(R.drawable.au);
            newItem9.setSelectDrawableId(R.drawable.au);
            sItems.put(newItem9.getActionType(), newItem9);

            // Unlike most entries, 206 uses different icons for its normal and selected states.
            ActionItem newItem10 = newItem(206);
            newItem10.setActionNameResId(R.string.ab);
            newItem10.setSubtitle("origin");
            newItem10.setNormalDrawableId(R.drawable.j7);
            newItem10.setSelectDrawableId(R.drawable.j6);
            sItems.put(newItem10.getActionType(), newItem10);

            ActionItem newItem11 = newItem(201);
            newItem11.setActionNameResId(R.string.ac);
            newItem11.setSubtitle("replace");
            newItem11.setNormalDrawableId(R.drawable.av);
            newItem11.setSelectDrawableId(R.drawable.av);
            sItems.put(newItem11.getActionType(), newItem11);

            ActionItem newItem12 = newItem(202);
            newItem12.setActionNameResId(R.string.a7);
            newItem12.setSubtitle("delete");
            newItem12.setNormalDrawableId(R.drawable.ai);
            newItem12.setSelectDrawableId(R.drawable.ai);
            sItems.put(newItem12.getActionType(), newItem12);

            // The four drawing entries share one label and differ only in subtitle and in their
            // normal and selected icons.
            ActionItem newItem13 = newItem(280);
            newItem13.setActionNameResId(R.string.ah);
            newItem13.setSubtitle("draw_solid");
            newItem13.setNormalDrawableId(R.drawable.ar);
            newItem13.setSelectDrawableId(R.drawable.as);
            sItems.put(newItem13.getActionType(), newItem13);

            ActionItem newItem14 = newItem(281);
            newItem14.setActionNameResId(R.string.ah);
            newItem14.setSubtitle("draw_dotted");
            newItem14.setNormalDrawableId(R.drawable.al);
            newItem14.setSelectDrawableId(R.drawable.am);
            sItems.put(newItem14.getActionType(), newItem14);

            ActionItem newItem15 = newItem(282);
            newItem15.setActionNameResId(R.string.ah);
            newItem15.setSubtitle("draw_fluorescent");
            newItem15.setNormalDrawableId(R.drawable.ap);
            newItem15.setSelectDrawableId(R.drawable.aq);
            sItems.put(newItem15.getActionType(), newItem15);

            ActionItem newItem16 = newItem(283);
            newItem16.setActionNameResId(R.string.ah);
            newItem16.setSubtitle("draw_erase");
            newItem16.setNormalDrawableId(R.drawable.an);
            newItem16.setSelectDrawableId(R.drawable.ao);
            sItems.put(newItem16.getActionType(), newItem16);

            // The custom background entry; BackgroundHolder.create returns null for its type 220.
            ActionItem newItem17 = newItem(220);
            newItem17.setActionNameResId(R.string.a6);
            newItem17.setSubtitle("bg_custom");
            newItem17.setNormalDrawableId(R.drawable.j5);
            newItem17.setSelectDrawableId(R.drawable.j5);
            sItems.put(newItem17.getActionType(), newItem17);

            // The only entry that also sets an icon and an icon tint, both given as string
            // resource ids.
            ActionItem newItem18 = newItem(221);
            newItem18.setActionNameResId(R.string.a2);
            newItem18.setIconResId(R.string.a4);
            newItem18.setIconTintResId(R.string.a3);
            newItem18.setSubtitle("bg_blur");
            newItem18.setNormalDrawableId(R.drawable.j3);
            newItem18.setSelectDrawableId(R.drawable.j3);
            sItems.put(newItem18.getActionType(), newItem18);

            ActionItem newItem19 = newItem(222);
            newItem19.setActionNameResId(R.string.a5);
            newItem19.setSubtitle("bg_color");
            newItem19.setNormalDrawableId(R.drawable.j4);
            newItem19.setSelectDrawableId(R.drawable.j4);
            sItems.put(newItem19.getActionType(), newItem19);

            // No normal or selected icon is set for the gradient entry.
            ActionItem newItem20 = newItem(224);
            newItem20.setActionNameResId(R.string.a_);
            newItem20.setSubtitle("bg_gradient");
            sItems.put(newItem20.getActionType(), newItem20);
        }
    }
}
