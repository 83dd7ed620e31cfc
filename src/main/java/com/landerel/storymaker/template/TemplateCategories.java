/*
 * Builds and caches the template catalogue in static maps: named categories with their template id
 * lists, a table from feed and story keys to purchase identifiers, and a list of featured story
 * ids for each day. loadCategories and getPurchaseTemplate fill their maps on first use and return
 * the same shared instance on later calls. The public fields therefore start empty and are filled
 * by those methods. clearCategories empties the category map so the next loadCategories call
 * refills it. getDateStoryIds keeps no state and builds a fresh list from the values DateUtils
 * reports on each call.
 */
package com.landerel.storymaker.template;

import android.content.Context;

import com.landerel.storymaker.entry.TemplateCategory;
import com.landerel.storymaker.util.DateUtils;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TemplateCategories {

    /**
     * Maps a display name to its category and is shared by every caller. Being a HashMap, its
     * iteration order is not the insertion order used below, so iterating it gives no fixed
     * category sequence. clearCategories empties this same instance rather than replacing it, so
     * references handed out earlier see the change.
     */
    public static HashMap<String, TemplateCategory> categories = new HashMap<>();

    /**
     * Maps a key made of a category identifier followed by _feed or _story to a purchase
     * identifier string. It stays empty until the first getPurchaseTemplate call makes
     * buildPurchaseTemplates add its 14 entries.
     */
    public static HashMap<String, String> purchaseTemplates = new HashMap<>();

    /**
     * Looks up the purchase identifier for a theme key and builds the table on first use. For
     * example, "neon_story" gives "template.story.neon.purchase". A bare identifier such as
     * "neon", or any key not among the 14, gives null because HashMap.get returns null for a
     * missing key. Callers therefore see null for unknown keys and an empty string only when an
     * exception occurs.
     */
    public static String getPurchaseTemplate(String theme) {
        try {
            String desc =  buildPurchaseTemplates().get(theme);
            return desc;
        } catch (Exception e) {
            // Any exception thrown while building or reading the table is swallowed here, and the
            // caller gets an empty string instead.
            return "";
        }
    }

    /**
     * Returns the shared category map and fills it with 22 entries when it is empty. Each entry is
     * keyed by a display name and holds a TemplateCategory built from that same name, a lowercase
     * identifier, an R.string constant and an ordered list of template ids.
     */
    public static HashMap<String, TemplateCategory> loadCategories(
            Context context) {
        // A non-empty map counts as loaded and is returned as is. The puts below therefore run on
        // the first call and again after clearCategories, and a map that already has entries is
        // never refilled or updated by this method.
        if (!categories.isEmpty()) {
            return categories;
        }

        // Filling happens under the class lock, the same lock clearCategories takes, so a clear
        // cannot interleave with the puts of a refill. If the block runs twice, each put replaces
        // the entry with the same key, so the map still ends with the same 22 keys.
        synchronized (TemplateCategories.class) {
            // In every entry the map key equals the first constructor argument. Here the ids use
            // the story_simple03_ prefix rather than one built from "fresh", so ids cannot be
            // derived from the identifier and must be listed explicitly.
            categories.put("Fresh", new TemplateCategory("Fresh", "fresh",
                    R.string.hn, Arrays.asList(
                    "story_simple03_001", "story_simple03_002",
                    "story_simple03_003", "story_simple03_004",
                    "story_simple03_005", "story_simple03_006",
                    "story_simple03_007", "story_simple03_008")));
            // In most categories, this one included, each id is story_ plus the second argument
            // plus a three-digit number; "neon" gives story_neon_001 up to story_neon_006.
            categories.put("Neon", new TemplateCategory("Neon", "neon",
                    R.string.hs, Arrays.asList(
                    "story_neon_001",
                    "story_neon_002",
                    "story_neon_003",
                    "story_neon_004",
                    "story_neon_005",
                    "story_neon_006"
            )));
            // Minimalism uses story_simple02_ ids, another case where the prefix differs from the
            // second argument.
            categories.put("Minimalism", new TemplateCategory("Minimalism", "minimalism",
                    R.string.hr, Arrays.asList(
                    "story_simple02_001", "story_simple02_002",
                    "story_simple02_003", "story_simple02_004",
                    "story_simple02_005", "story_simple02_006")));
            // This entry is built into a local before the put but ends up keyed "Elegant" like the
            // others. Its identifier "elegant" is also the stem of the elegant_feed and
            // elegant_story purchase keys.
            TemplateCategory category = new TemplateCategory("Elegant", "elegant",
                    R.string.hj, Arrays.asList(
                    "story_elegant_001",
                    "story_elegant_002",
                    "story_elegant_003",
                    "story_elegant_004",
                    "story_elegant_005",
                    "story_elegant_006"
            ));
            categories.put("Elegant", category);
            // The display key contains a space, while the identifier "pinkart" does not. The
            // purchase table uses the identifier form, as in pinkart_story, so a purchase lookup
            // built from "Pink Art" returns null.
            categories.put("Pink Art", new TemplateCategory("Pink Art", "pinkart",
                    R.string.hw, Arrays.asList(
                    "story_pinkart_001",
                    "story_pinkart_002",
                    "story_pinkart_003",
                    "story_pinkart_004",
                    "story_pinkart_005",
                    "story_pinkart_006",
                    "story_pinkart_007"
            )));
            // Identifier "waterripple" has no key in buildPurchaseTemplates, so
            // getPurchaseTemplate returns null for waterripple_story.
            categories.put("Water Ripple", new TemplateCategory("Water Ripple", "waterripple",
                    R.string.i3, Arrays.asList(
                    "story_waterripple_001",
                    "story_waterripple_002",
                    "story_waterripple_003",
                    "story_waterripple_004",
                    "story_waterripple_005",
                    "story_waterripple_006",
                    "story_waterripple_007"
            )));
            // "plastic" is one of the seven identifiers with both a _feed and a _story key in the
            // purchase table.
            categories.put("Plastic", new TemplateCategory("Plastic", "plastic",
                    R.string.hx, Arrays.asList(
                    "story_plastic_001",
                    "story_plastic_002",
                    "story_plastic_003",
                    "story_plastic_004",
                    "story_plastic_005",
                    "story_plastic_006",
                    "story_plastic_007")));
            categories.put("Classic", new TemplateCategory("Classic", "classic",
                    R.string.hi, Arrays.asList(
                    "story_classic_001",
                    "story_classic_002",
                    "story_classic_003",
                    "story_classic_004",
                    "story_classic_005",
                    "story_classic_006",
                    "story_classic_007",
                    "story_classic_008")));
            categories.put("Vintage", new TemplateCategory("Vintage", "vintage",
                    R.string.i2, Arrays.asList(
                    "story_vintage_001",
                    "story_vintage_002",
                    "story_vintage_003",
                    "story_vintage_004",
                    "story_vintage_005",
                    "story_vintage_006")));
            categories.put("Birthday", new TemplateCategory("Birthday", "birthday",
                    R.string.hg, Arrays.asList(
                    "story_birthday_001",
                    "story_birthday_002",
                    "story_birthday_003",
                    "story_birthday_004",
                    "story_birthday_005",
                    "story_birthday_006")));
            // Arrays.asList keeps the order as written, so story_film_001 comes last here, after
            // 002 through 009. Anything that reads this list in order meets that id at the end.
            categories.put("Film", new TemplateCategory("Film", "film",
                    R.string.hk, Arrays.asList(
                    "story_film_002", "story_film_003",
                    "story_film_004", "story_film_005",
                    "story_film_006", "story_film_007",
                    "story_film_008", "story_film_009", "story_film_001")));
            // Identifier "retro_film" is the stem of the retro_film_feed and retro_film_story
            // purchase keys. The template ids, however, use the story_film03_ prefix, so for this
            // category the purchase stem and the id prefix differ.
            categories.put("Retro Film", new TemplateCategory("Retro Film", "retro_film",
                    R.string.hy, Arrays.asList(
                    "story_film03_001", "story_film03_002",
                    "story_film03_003", "story_film03_004",
                    "story_film03_005", "story_film03_006")));
            categories.put("Sale", new TemplateCategory("Sale", "sale",
                    R.string.hz, Arrays.asList(
                    "story_sale_001", "story_sale_002",
                    "story_sale_003", "story_sale_004",
                    "story_sale_005", "story_sale_006",
                    "story_sale_007", "story_sale_008")));
            // Love lists ten story_valentine_ ids, the longest of the story_ lists in this map.
            categories.put("Love", new TemplateCategory("Love", "love", R.string.hq,
                    Arrays.asList("story_valentine_001",
                            "story_valentine_002", "story_valentine_003",
                            "story_valentine_004", "story_valentine_005",
                            "story_valentine_006", "story_valentine_007",
                            "story_valentine_008", "story_valentine_009",
                            "story_valentine_010")));

            categories.put("Trendy", new TemplateCategory("Trendy", "trendy",
                    R.string.i1, Arrays.asList(
                    "story_trendy_001",
                    "story_trendy_002",
                    "story_trendy_003",
                    "story_trendy_004",
                    "story_trendy_005",
                    "story_trendy_006")));

            // Key "Paper" pairs with identifier "tearpaper". The ids and the tearpaper_feed and
            // tearpaper_story purchase keys follow the identifier, not the key.
            categories.put("Paper", new TemplateCategory("Paper", "tearpaper",
                    R.string.hu, Arrays.asList(
                    "story_tearpaper_001",
                    "story_tearpaper_002",
                    "story_tearpaper_003",
                    "story_tearpaper_004",
                    "story_tearpaper_005",
                    "story_tearpaper_006")));

            categories.put("Black", new TemplateCategory("Black", "black",
                    R.string.hh, Arrays.asList(
                    "story_black_001",
                    "story_black_002",
                    "story_black_003",
                    "story_black_004",
                    "story_black_005",
                    "story_black_006")));

            categories.put("Pet", new TemplateCategory("Pet", "pet",
                    R.string.hv, Arrays.asList(
                    "story_pet_001", "story_pet_002",
                    "story_pet_003", "story_pet_004",
                    "story_pet_005", "story_pet_006",
                    "story_pet_007", "story_pet_008")));

            // Key "Food" pairs with identifier "fooddoodle", which is also the id stem.
            categories.put("Food", new TemplateCategory("Food", "fooddoodle",
                    R.string.hl, Arrays.asList(
                    "story_fooddoodle_001",
                    "story_fooddoodle_002",
                    "story_fooddoodle_003",
                    "story_fooddoodle_004",
                    "story_fooddoodle_005",
                    "story_fooddoodle_006")));

            categories.put("Summer", new TemplateCategory("Summer", "summer",
                    R.string.i0, Arrays.asList(
                    "story_summer_001",
                    "story_summer_002",
                    "story_summer_003",
                    "story_summer_004",
                    "story_summer_005",
                    "story_summer_006")));

            categories.put("Graffiti", new TemplateCategory("Graffiti", "graffiti",
                    R.string.ho, Arrays.asList(
                    "story_graffiti_001",
                    "story_graffiti_002",
                    "story_graffiti_003",
                    "story_graffiti_004",
                    "story_graffiti_005",
                    "story_graffiti_006")));

            // Unlike every other entry, these ids carry no story_ prefix. Each is the identifier
            // plus a three-digit number, from highlight_purplegraffiti_001 to _012, which makes
            // this the largest list at twelve ids.
            categories.put("Highlight", new TemplateCategory("Highlight", "highlight_purplegraffiti",
                    R.string.hp, Arrays.asList(
                    "highlight_purplegraffiti_001",
                    "highlight_purplegraffiti_002",
                    "highlight_purplegraffiti_003",
                    "highlight_purplegraffiti_004",
                    "highlight_purplegraffiti_005",
                    "highlight_purplegraffiti_006",
                    "highlight_purplegraffiti_007",
                    "highlight_purplegraffiti_008",
                    "highlight_purplegraffiti_009",
                    "highlight_purplegraffiti_010",
                    "highlight_purplegraffiti_011",
                    "highlight_purplegraffiti_012")));

            // This is the same shared map that callers get from the early return, not a copy, so
            // changes one caller makes to it are seen by all later callers.
            return categories;
        }
    }

    /**
     * Empties the shared category map so the next loadCategories call rebuilds all 22 entries.
     * Because the map instance is kept, a reference held by an earlier loadCategories caller
     * becomes empty at once. The purchase table is not touched, so its entries survive a clear.
     */
    public static void clearCategories() {
        synchronized (TemplateCategories.class) {
            categories.clear();
        }
    }

    /**
     * Fills the purchase table on first use and afterwards returns the shared instance;
     * getPurchaseTemplate is its only caller in this class. The emptiness test means the puts
     * below run once for as long as the map stays non-empty.
     */
    private static HashMap<String, String> buildPurchaseTemplates() {
        if (!purchaseTemplates.isEmpty()) {
            return purchaseTemplates;
        }
        // Seven stems appear here, each with a _feed and a _story key: retro_film, elegant,
        // tearpaper, pinkart, vintage, plastic and neon. All of them are second constructor
        // arguments used in loadCategories, and identifiers outside this set, such as fresh or
        // waterripple, have no purchase entry.
        purchaseTemplates.put("retro_film_feed","template.feed.film.purchase");
        purchaseTemplates.put("elegant_feed", "template.feed.elegrant.purchase");
        purchaseTemplates.put("tearpaper_feed", "template.feed.paper.purchase");
        purchaseTemplates.put("pinkart_feed", "template.feed.pinkart.purchase");
        purchaseTemplates.put("vintage_feed", "template.feed.vintage.purchase");
        purchaseTemplates.put("plastic_feed", "template.feed.plastic.purchase");
        purchaseTemplates.put("neon_feed", "template.feed.neon.purchase");
        // The story keys repeat the same seven stems. The values are returned verbatim, so editing
        // one changes exactly what callers receive for that key.
        purchaseTemplates.put("tearpaper_story", "template.story.paper.purchase");
        purchaseTemplates.put("elegant_story", "template.elegant.purchase");
        purchaseTemplates.put("retro_film_story", "template.story.film.purchase");
        purchaseTemplates.put("pinkart_story", "template.story.pinkart.purchase");
        purchaseTemplates.put("vintage_story", "template.story.vintage.purchase");
        purchaseTemplates.put("plastic_story", "template.story.plastic.purchase");
        purchaseTemplates.put("neon_story", "template.story.neon.purchase");
        return purchaseTemplates;
    }

    // Story templates picked for the current date, with a default list for any other day
    public static List<String> getDateStoryIds() {
        // The three parts come from separate DateUtils calls and are compared as plain integers.
        // The range the month value uses is up to DateUtils, and the branches below match its
        // values literally.
        int year = DateUtils.getYear();
        int month = DateUtils.getMonth();
        int day = DateUtils.getDayOfMonth();
        // The branches are tested top to bottom, and the first exact match on year, month and day
        // returns its list; for example, month value 7 with day value 15 reaches the fifth branch
        // and returns the list starting with story_simple_006. Each call builds a new fixed-size
        // list through Arrays.asList, so a caller may replace elements, but add or remove throws
        // UnsupportedOperationException.
        if (year == 2020 && month == 7 && day == 11) {
            return Arrays.asList("story_festival_005", "story_festival_004", "story_black_003", "story_valentine_007", "story_pet_008", "story_graffiti_005");
        } else if (year == 2020 && month == 7 && day == 12) {
            return Arrays.asList("story_simple_010", "story_classic_008", "story_summer_001", "story_summer_004", "story_graffiti_006", "story_fooddoodle_004");
        } else if (year == 2020 && month == 7 && day == 13) {
            return Arrays.asList("story_fooddoodle_003", "story_simple_008", "story_simple_009", "story_classic_005", "story_graffiti_003", "story_pet_004");
        } else if (year == 2020 && month == 7 && day == 14) {
            return Arrays.asList("story_festival_006", "story_festival_007", "story_fooddoodle_004", "story_graffiti_003", "story_summer_002", "story_classic_006");
        } else if (year == 2020 && month == 7 && day == 15) {
            return Arrays.asList("story_simple_006", "story_simple_012", "story_valentine_005", "story_simple_007", "story_film_002", "story_film_001");
        } else if (year == 2020 && month == 7 && day == 16) {
            return Arrays.asList("story_festival_008", "story_festival_009", "story_classic_003", "story_tearpaper_002", "story_simple_012", "story_simple_006");
        } else if (year == 2020 && month == 7 && day == 17) {
            return Arrays.asList("story_simple_007", "story_film_001", "story_film_006", "story_film_007", "story_film_009", "story_tearpaper_006");
        } else if (year == 2020 && month == 7 && day == 18) {
            return Arrays.asList("story_festival_010", "story_festival_011", "story_film_002", "story_valentine_008", "story_pet_005", "story_summer_006");
        } else if (year == 2020 && month == 7 && day == 19) {
            // These lists are not limited to the categories in loadCategories. Prefixes such as
            // story_festival_, story_teatime_ and story_inspirational_phrasel_ appear here but in
            // no category list, so looking these ids up in the category lists finds nothing.
            return Arrays.asList("story_festival_012", "story_inspirational_phrasel_001", "story_teatime_001", "story_daily_001", "story_simple_008", "story_get_together_001");
        } else if (year == 2020 && month == 7 && day == 20) {
            return Arrays.asList("story_festival_013", "story_festival_014", "story_festival_015", "story_inspirational_phrasel_002", "story_film_006", "story_classic_004");
        } else if (year == 2020 && month == 7 && day == 21) {
            return Arrays.asList("story_festival_016", "story_festival_017", "story_inspirational_phrasel_003", "story_weather_002", "story_valentine_004", "story_tearpaper_005");
        } else if (year == 2020 && month == 7 && day == 22) {
            return Arrays.asList("story_birthday_001", "story_teatime_002", "story_waterripple_001", "story_weather_001", "story_film03_004", "story_film_004");
        } else if (year == 2020 && month == 7 && day == 23) {
            return Arrays.asList("story_festival_018", "story_festival_019", "story_waterripple_007", "story_film_003", "story_film03_002", "story_film03_005");
        }else if (year == 2020 && month == 7 && day == 24) {
            return Arrays.asList("story_travel_001", "story_inspirational_phrasel_004", "story_waterripple_004", "story_film03_003", "story_film_002", "story_film_006");
        }else if (year == 2020 && month == 7 && day == 25) {
            return Arrays.asList("story_simple03_005", "story_simple03_006", "story_waterripple_003", "story_fooddoodle_002", "story_graffiti_002", "story_summer_003");
        }
        else if (year == 2020 && month == 7 && day == 26) {
            return Arrays.asList("story_festival_020", "story_simple03_007", "story_simple03_008", "story_pet_002", "story_film03_006", "story_trendy_004");
        }
        else if (year == 2020 && month == 7 && day == 27) {
            return Arrays.asList("story_simple03_003", "story_simple03_004", "story_waterripple_005", "story_classic_002", "story_film03_001", "story_trendy_003");
        }
        else if (year == 2020 && month == 7 && day == 28) {
            return Arrays.asList("story_festival_021", "story_inspirational_phrasel_005", "story_elegant_005", "story_elegant_004", "story_simple03_001", "story_simple02_003");
        }
        else if (year == 2020 && month == 7 && day == 29) {
            return Arrays.asList("story_festival_022", "story_daily_002", "story_elegant_006", "story_simple03_002", "story_simple02_004", "story_black_003");
        }
        else if (year == 2020 && month == 7 && day == 30) {
            return Arrays.asList("story_festival_023", "story_travel_002", "story_elegant_003", "story_elegant_002", "story_black_004", "story_simple02_005");
        }
        else if (year == 2020 && month == 7 && day == 31) {
            return Arrays.asList("story_festival_024", "story_weather_003", "story_simple03_008", "story_tearpaper_001", "story_summer_003", "story_graffiti_002");
        }
        else if (year == 2020 && month == 8 && day == 1) {
            return Arrays.asList("story_festival_025", "story_inspirational_phrasel_006", "story_waterripple_004", "story_film03_002", "story_tearpaper_002", "story_simple03_007");
        }
        else if (year == 2020 && month == 8 && day == 2) {
            return Arrays.asList("story_daily_003", "story_teatime_003", "story_graffiti_006", "story_summer_001", "story_film03_004", "story_tearpaper_004");
        }
        else if (year == 2020 && month == 8 && day == 3) {
            return Arrays.asList("story_festival_027", "story_wedding_001", "story_valentine_008", "story_black_002", "story_classic_006", "story_pet_006");
        }
        else if (year == 2020 && month == 8 && day == 4) {
            return Arrays.asList("story_festival_026", "story_festival_002", "story_valentine_003", "story_classic_004", "story_film03_005", "story_fooddoodle_003");
        }
        else if (year == 2020 && month == 8 && day == 5) {
            return Arrays.asList("story_hobby_001", "story_simple02_004", "story_teatime_004", "story_valentine_006", "story_tearpaper_006", "story_fooddoodle_002");
        }
        else if (year == 2020 && month == 8 && day == 6) {
            return Arrays.asList("story_festival_028", "story_festival_029", "story_sale_004", "story_fooddoodle_001", "story_pinkart_004", "story_tearpaper_003");
        }
        else if (year == 2020 && month == 8 && day == 7) {
            return Arrays.asList("story_inspirational_phrasel_007", "story_classic_001", "story_simple03_005", "story_film_002", "story_pinkart_005", "story_tearpaper_002");
        }
        else if (year == 2020 && month == 8 && day == 8) {
            return Arrays.asList("story_hobby_002", "story_inspirational_phrasel_002", "story_sale_006", "story_simple03_006", "story_pinkart_006", "story_film03_006");
        }
        else if (year == 2020 && month == 8 && day == 9) {
            return Arrays.asList("story_festival_030", "story_hobby_003", "story_wedding_002", "story_teatime_005", "story_sale_005", "story_film03_005");
        }
        else if (year == 2020 && month == 8 && day == 10) {
            return Arrays.asList("story_festival_031", "story_classic_003", "story_sale_001", "story_valentine_009", "story_graffiti_003", "story_pinkart_003");
        }
        else if (year == 2020 && month == 8 && day == 11) {
            return Arrays.asList("story_festival_032", "story_weather_003", "story_simple02_005", "story_classic_007", "story_valentine_010", "story_graffiti_004");
        }
        else if (year == 2020 && month == 8 && day == 12) {
            return Arrays.asList("story_festival_033", "story_daily_002", "story_fooddoodle_002", "story_waterripple_003", "story_pinkart_001", "story_simple02_006");
        }
        else if (year == 2020 && month == 8 && day == 13) {
            return Arrays.asList("story_festival_034", "story_birthday_001", "story_fooddoodle_006", "story_waterripple_004", "story_pinkart_002", "story_film_007");
        }
        else if (year == 2020 && month == 8 && day == 14) {
            return Arrays.asList("story_get_together_002", "story_wedding_004", "story_simple03_005", "story_teatime_001", "story_sale_004", "story_black_002");
        }
        else if (year == 2020 && month == 8 && day == 15) {
            return Arrays.asList("story_festival_035", "story_festival_036", "story_classic_004", "story_valentine_007", "story_film03_003", "story_tearpaper_004");
        }
        else if (year == 2020 && month == 8 && day == 16) {
            return Arrays.asList("story_birthday_003", "story_travel_003", "story_classic_006", "story_daily_001", "story_film03_005", "story_valentine_005");
        }
        else if (year == 2020 && month == 8 && day == 17) {
            return Arrays.asList("story_festival_037", "story_inspirational_phrasel_008", "story_valentine_008", "story_classic_007", "story_vintage_001", "story_tearpaper_002");
        }
        else if (year == 2020 && month == 8 && day == 18) {
            return Arrays.asList("story_birthday_002", "story_teatime_006", "story_simple03_006", "story_sale_007", "story_pinkart_004", "story_vintage_002");
        }
        else if (year == 2020 && month == 8 && day == 19) {
            return Arrays.asList("story_wedding_003", "story_travel_002", "story_simple03_007", "story_pinkart_003", "story_vintage_004", "story_fooddoodle_006");
        }
        else if (year == 2020 && month == 8 && day == 27) {
            // No branch covers day values 20 to 26 of month 8, so on those values the chain falls
            // through to the default list at the end.
            return Arrays.asList("story_valentine_010", "story_summer_004", "story_simple03_008", "story_teatime_003", "story_trendy_003", "story_tearpaper_001");
        }
        else if (year == 2020 && month == 8 && day == 28) {
            return Arrays.asList("story_wedding_003", "story_simple03_005", "story_simple02_005", "story_waterripple_004", "story_pinkart_005", "story_hobby_004");
        }
        else if (year == 2020 && month == 8 && day == 29) {
            return Arrays.asList("story_valentine_004", "story_hobby_005", "story_elegant_002", "story_daily_001", "story_film_009", "story_waterripple_002");
        }
        else if (year == 2020 && month == 8 && day == 30) {
            return Arrays.asList("story_hobby_001", "story_valentine_003", "story_get_together_001", "story_simple03_001", "story_vintage_001", "story_pinkart_006");
        }
        else if (year == 2020 && month == 8 && day == 31) {
            return Arrays.asList("story_valentine_009", "story_sale_003", "story_film03_003", "story_summer_005", "story_simple03_002", "story_simple02_001");
        }
        else if (year == 2020 && month == 9 && day == 1) {
            return Arrays.asList("story_simple02_004", "story_sale_001", "story_graffiti_002", "story_film_007", "story_pinkart_001", "story_simple03_006");
        }else if (year == 2020 && month == 9 && (day == 2 || day == 3 || day == 4 || day == 5 || day == 6 || day == 7 || day == 8 || day == 9)) {
            // One list serves every day value from 2 to 9 of month 9. For example, day 5 passes
            // the OR test and returns this list, while day 10 fails it and moves on to the next
            // branch.
            return Arrays.asList("story_inspirational_phrasel_007", "story_pet_007", "story_film_002", "story_daily_003", "story_vintage_006", "story_sale_008");
        }else if (year == 2020 && month == 9 && day == 10) {
            return Arrays.asList("story_festival_039", "story_classic_003", "story_film03_004", "story_vintage_004", "story_pinkart_004", "story_classic_005");
        }
        else if (year == 2020 && month == 9 && day == 11) {
            return Arrays.asList("story_festival_041", "story_birthday_004", "story_plastic_007", "story_classic_006", "story_film03_005", "story_weather_003");
        }
        else if (year == 2020 && month == 9 && day == 12) {
            return Arrays.asList("story_festival_040", "story_pinkart_006", "story_hobby_002", "story_birthday_002", "story_simple03_002", "story_plastic_003");
        }
        else if (year == 2020 && month == 9 && day == 13) {
            return Arrays.asList("story_plastic_004", "story_teatime_005", "story_simple03_004", "story_sale_004", "story_film03_003", "story_pinkart_005");
        }
        else if (year == 2020 && month == 9 && day == 14) {
            return Arrays.asList("story_birthday_005", "story_hobby_005", "story_sale_005", "story_simple03_006", "story_elegant_002", "story_wedding_002");
        }
        else if (year == 2020 && month == 9 && day == 15) {
            return Arrays.asList("story_birthday_006", "story_wedding_004", "story_teatime_006", "story_pinkart_003", "story_simple02_002", "story_simple02_003");
        }
        else if (year == 2020 && month == 9 && day == 16) {
            return Arrays.asList("story_festival_038", "story_vintage_005", "story_film_009", "story_pet_008", "story_elegant_006", "story_valentine_003");
        }
        else if (year == 2020 && month == 9 && day == 17) {
            return Arrays.asList("story_classic_003", "story_teatime_006", "story_travel_003", "story_neon_002", "story_valentine_005", "story_film_002");
        }
        else if (year == 2020 && month == 9 && day == 18) {
            return Arrays.asList("story_teatime_001", "story_inspirational_phrasel_003", "story_valentine_004", "story_neon_003", "story_travel_001", "story_fooddoodle_002");
        }
        else if (year == 2020 && month == 9 && day == 19) {
            return Arrays.asList("story_birthday_006", "story_film_004", "story_valentine_006", "story_fooddoodle_003", "story_waterripple_005", "story_film03_005");
        }
        else if (year == 2020 && month == 9 && day == 20) {
            return Arrays.asList("story_festival_042", "story_graffiti_006", "story_sale_008", "story_vintage_004", "story_classic_005", "story_film03_004");
        }
        else if (year == 2020 && month == 9 && day == 21) {
            return Arrays.asList("story_birthday_005", "story_trendy_002", "story_waterripple_006", "story_pinkart_006", "story_vintage_003", "story_sale_003");
        }
        else if (year == 2020 && month == 9 && day == 22) {
            return Arrays.asList("story_travel_002", "story_get_together_002", "story_teatime_003", "story_pet_004", "story_plastic_005", "story_teatime_004");
        }
        // This list is returned whenever no branch matches, including any year other than 2020,
        // any month other than 7, 8 or 9, and the uncovered days within those months; it holds six
        // ids.
        return Arrays.asList("story_festival_043","story_daily_002","story_birthday_004", "story_vintage_005", "story_wedding_003", "story_plastic_003");
    }
}
