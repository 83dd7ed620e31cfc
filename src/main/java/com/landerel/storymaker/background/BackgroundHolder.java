/*
 * Base for the panels of the background editor. create maps an action item's type code to the
 * matching subclass. The constructor inflates that subclass's layout and keeps the host callback,
 * context and item for later binding. Subclasses then look up their child views in the inflated
 * root and forward user choices to the host.
 */
package com.landerel.storymaker.background;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.landerel.storymaker.ui.action.ActionItem;
import com.landerel.storymaker.background.callback.BackgroundCallback;

public abstract class BackgroundHolder {
    static void ignoreClick(View view) {
    }

    protected Context context;
    protected BackgroundCallback host;

    protected LayoutInflater inflater;
    protected ActionItem item;

    protected View view;

    /**
     * Type 221 gives a PagerHolder, 222 a ColorHolder, 224 a GradientHolder and 225 a PackHolder.
     * Any other type, 220 included, returns null, so callers must check.
     */
    public static BackgroundHolder create(ActionItem item, BackgroundCallback host) {
        switch (item.getActionType()) {
            case 221:
                return new PagerHolder(host, item);
            case 222:
                return new ColorHolder(host, item);
            case 224:
                return new GradientHolder(host, item);
            case 225:
                return new PackHolder(host, item);
        }
        return null;
    }

    /**
     * getLayoutId is called here, before the subclass constructor body runs, so implementations
     * must not depend on subclass fields. A zero layout id leaves view null, and each subclass
     * reads view in its constructor, so their layout ids must stay nonzero.
     */
    public BackgroundHolder(BackgroundCallback host, ActionItem actionItem) {
        Context context = host.getActivity2();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.host = host;
        this.item = actionItem;
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            this.view = this.inflater.inflate(layoutId, null);
            // Giving the root a click listener makes it clickable, so taps on empty parts of the
            // panel are consumed here instead of reaching views underneath.
            this.view.setOnClickListener(NoopClickListener.INSTANCE);
        }
    }

    public abstract void bind(int position);

    public abstract int getLayoutId();

}
