// Stand-in for the polaris.ad ad SDK (not served on Maven Central). It shows no ad.
// Maps the parts of a native ad onto view ids in the given ad layout.
package polaris.ad.binder;

import java.util.HashMap;
import java.util.Map;

public class AdViewBinder {
    public final int layoutId;
    public final Map<String, Integer> viewIds = new HashMap<>();

    public AdViewBinder(int layoutId) {
        this.layoutId = layoutId;
    }

    private AdViewBinder put(String part, int id) {
        viewIds.put(part, id);
        return this;
    }

    public AdViewBinder titleId(int id) { return put("title", id); }
    public AdViewBinder textId(int id) { return put("text", id); }
    public AdViewBinder iconImageId(int id) { return put("icon", id); }
    public AdViewBinder mainImageId(int id) { return put("main_image", id); }
    public AdViewBinder callToActionId(int id) { return put("call_to_action", id); }
    public AdViewBinder adChoicesId(int id) { return put("ad_choices", id); }
    public AdViewBinder mediaViewId(int id) { return put("media_view", id); }
    public AdViewBinder ratingId(int id) { return put("rating", id); }
    public AdViewBinder adLayoutId(int id) { return put("ad_layout", id); }
    public AdViewBinder sponsoredId(int id) { return put("sponsored", id); }
    public AdViewBinder adBadgeId(int id) { return put("ad_badge", id); }
    public AdViewBinder privacyId(int id) { return put("privacy", id); }

    public AdViewBinder build() {
        return this;
    }
}
