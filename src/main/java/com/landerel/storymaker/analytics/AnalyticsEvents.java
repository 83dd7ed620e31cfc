/*
 * Keeps one list of analytics event names, built lazily and shared by every caller;
 * AnalyticsTracker checks an event's name against it to decide whether to log a second,
 * "newuser_"-prefixed copy. The list is built with double-checked locking: there is a check
 * without a lock, then a second check while holding the class lock. The list is filled completely
 * in a local variable and only then assigned to the volatile field. Other threads therefore see
 * either null or the finished list, never a half-filled one.
 */
package com.landerel.storymaker.analytics;

import java.util.ArrayList;

public class AnalyticsEvents {
    /**
     * Stays null until the first getEventNames call. Being volatile, the assignment of the fully
     * built list becomes visible to threads that skip the lock.
     */
    private static volatile ArrayList<String> eventNames;

    /**
     * Returns the same shared, mutable list on every call, not a copy. A caller that adds or
     * removes names changes which events the tracker duplicates for new users.
     */
    public static ArrayList<String> getEventNames() {
        if (eventNames == null) {
            synchronized (AnalyticsEvents.class) {
                if (eventNames == null) {
                    // This local shadows the field on purpose, so the field stays null until every
                    // name below has been added.
                    ArrayList<String> eventNames = new ArrayList<>();
                    // Matching in the tracker uses ArrayList.contains, which is an exact,
                    // case-sensitive equals check. Each string here must equal, character for
                    // character, the name that is passed to logEvent.
                    eventNames.add("home_show");
                    eventNames.add("home_feed_click");
                    eventNames.add("home_operatetotal_click");
                    eventNames.add("home_quickstart_click");
                    eventNames.add("home_mine_click");
                    eventNames.add("home_menu_click");
                    eventNames.add("home_keywords_click");
                    eventNames.add("home_story_template_click");
                    eventNames.add("home_feed_template_click");
                    eventNames.add("home_story_more_click");
                    eventNames.add("home_story_more_slide");
                    eventNames.add("material_loading");
                    eventNames.add("material_loading_success");
                    eventNames.add("material_loading_fail");
                    eventNames.add("material_loading_back");



                    eventNames.add("tp_edit_show");
                    eventNames.add("tp_edit_back");
                    eventNames.add("tp_edit_backdialog_show");
                    eventNames.add("tp_edit_backdialog_cancel");
                    eventNames.add("tp_edit_backdialog_discard");
                    eventNames.add("tp_edit_save");
                    eventNames.add("tp_edit_preview_click");
                    eventNames.add("tp_edit_imageplus_click");
                    eventNames.add("tp_edit_siglepic_toolbar_show");
                    eventNames.add("tp_edit_siglepic_toolbar_replace");
                    eventNames.add("tp_edit_backdirect");
                    eventNames.add("tp_edit_buttom_editbar_show");
                    eventNames.add("tp_edit_buttom_template_click");
                    eventNames.add("tp_edit_buttom_sticker_click");
                    eventNames.add("tp_edit_buttom_text_click");
                    eventNames.add("tp_edit_buttom_filter_click");
                    eventNames.add("tp_edit_buttom_draw_click");
                    eventNames.add("tp_edit_buttom_background_click");
                    eventNames.add("tp_edit_buttom_originalimage_click");
                    eventNames.add("tp_edit_addnewcanvas");

                    eventNames.add("result_show_tp");
                    eventNames.add("result_show_qs");

                    eventNames.add("result_home_click");
                    eventNames.add("result_back_click");
                    eventNames.add("result_share_click");
                    eventNames.add("result_share_ins");
                    eventNames.add("result_share_fb");
                    eventNames.add("result_share_wa");

                    eventNames.add("qs_choosesize_show");
                    eventNames.add("qs_choosesize_story");
                    eventNames.add("qs_choosesize_feed");
                    eventNames.add("selectpic_show");
                    eventNames.add("selectpic_next_click");
                    eventNames.add("selectpic_skip_click");
                    eventNames.add("qs_edit_show");
                    eventNames.add("qs_edit_back");
                    eventNames.add("qs_edit_save");
                    eventNames.add("qs_edit_preview_click");
                    eventNames.add("qs_edit_siglepic_toolbar_show");
                    eventNames.add("qs_edit_siglepic_toolbar_replace");
                    eventNames.add("qs_edit_buttom_template_click");
                    eventNames.add("qs_edit_buttom_sticker_click");
                    eventNames.add("qs_edit_buttom_text_click");
                    eventNames.add("qs_edit_buttom_filter_click");
                    eventNames.add("qs_edit_buttom_draw_click");
                    eventNames.add("qs_edit_buttom_background_click");
                    eventNames.add("qs_edit_buttom_originalimage_click");
                    eventNames.add("qs_edit_addnewcanvas");


                    eventNames.add("template_click_before_edit");

                    eventNames.add("edit_show");
                    eventNames.add("result_show");
                    // The finished list is published only at this point, as the last step inside
                    // the lock.
                    AnalyticsEvents.eventNames = eventNames;
                }
            }
        }
        return eventNames;
    }
}
