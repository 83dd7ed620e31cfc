/*
 * Holds the settings for one action entry: a type code, a display name given either as a string or
 * as a string resource id, icon and tint resource ids, two drawable ids, an optional background
 * pack, and selected and enabled flags. Its setters and getters store and return these values, and
 * equality compares the type code plus whichever name form is set.
 */
package com.landerel.storymaker.ui.action;

import com.landerel.storymaker.entry.BackgroundPack;

public class ActionItem {
	private int actionType;
	private String actionName;
	private int actionNameResId;
	private int normalDrawableId;
	private BackgroundPack backgroundPack;
	private boolean selected;
	/**
	 * New items start enabled, while `selected` and the int ids start at the Java defaults of
	 * false and 0.
	 */
	private boolean enabled = true;
	private int iconTintResId;
	private int iconResId;
	private int selectDrawableId;


	public String getActionName() {
		return actionName;
	}

	public void setActionNameResId(int actionNameResId) {
		this.actionNameResId = actionNameResId;
	}

	public void setBackgroundPack(BackgroundPack backgroundPack) {
		this.backgroundPack = backgroundPack;
	}

	public void setSubtitle(String subtitle) {
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getActionNameResId() {
		return this.actionNameResId;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}

	public int getIconResId() {
		return this.iconResId;
	}

	public void setIconTintResId(int iconTintResId) {
		this.iconTintResId = iconTintResId;
	}

	public int getIconTintResId() {
		return this.iconTintResId;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public int getActionType() {
		return this.actionType;
	}

	public void setNormalDrawableId(int normalDrawableId) {
		this.normalDrawableId = normalDrawableId;
	}

	public BackgroundPack getBackgroundPack() {
		return this.backgroundPack;
	}

	public void setSelectDrawableId(int selectDrawableId) {
		this.selectDrawableId = selectDrawableId;
	}

	public int getNormalDrawableId() {
		return this.normalDrawableId;
	}

	public int getSelectDrawableId() {
		return this.selectDrawableId;
	}


	public boolean isSelected() {
		return this.selected;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * Two items are equal only when their type codes match and they also share either the same
	 * non-null name string or the same non-zero name resource id. For example, two items of type 3
	 * that both have resource id 7 are equal even if only one of them has a name string. Anything
	 * that is not an ActionItem, null included, falls through to Object identity and so compares
	 * false.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ActionItem)) {
			return super.equals(o);
		} else {
			boolean result1;
			if (this.actionName != null && this.actionName.equals(((ActionItem) o).actionName)) {
				result1 = true;
			} else {
				result1 = false;
			}

			boolean result2;
			if (this.actionNameResId != 0 && this.actionNameResId == ((ActionItem) o).actionNameResId) {
				result2 = true;
			} else {
				result2 = false;
			}

			return this.actionType == ((ActionItem) o).actionType && (result1 || result2);
		}
	}

	@Override
	public String toString() {
		return "ActionItem{actionType=" + this.actionType + ", actionNameResId='" + this.actionNameResId + '\'' + ", normalDrawableId=" + this.normalDrawableId + ", selectDrawableId=" + this.selectDrawableId + ", backgroundPack=" + this.backgroundPack + '}';
	}
}
