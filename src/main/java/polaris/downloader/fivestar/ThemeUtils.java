package polaris.downloader.fivestar;

import android.content.Context;
import android.util.TypedValue;

/**
 * Colours of the current theme.
 */
public class ThemeUtils {

    /** The theme's colorPrimary. */
    public static int getPrimaryColor(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true);
        return value.data;
    }
}
