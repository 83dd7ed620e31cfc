/*
 * Starts a BillingManager bound to this screen, then picks its path from the template extra by
 * scanning the loaded categories for one listing the template's identify. A found category gets a
 * TemplateDetailFragment, which is set as the manager's listener before it is shown, and
 * getActionBarHelper hands that same manager back to it. Otherwise the purchase of product_id
 * starts straight from onCreate.
 */
package com.landerel.storymaker.activity;

import android.os.Bundle;
import android.view.View;

import com.landerel.storymaker.base.BaseActivity;
import com.landerel.storymaker.entry.TemplateCategory;
import com.landerel.storymaker.entry.TemplateEntry;
import com.landerel.storymaker.resource.BillingManager;
import com.landerel.storymaker.template.TemplateCategories;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

/**
 * Sells one template pack (extra product_id). The category holding extra template_entry is shown
 * in TemplateDetailFragment, whose buy button purchases the pack through getActionBarHelper; when
 * no category holds the template, the purchase starts at once.
 */
public class VipTemplateCategoryActivity extends BaseActivity {
    private BillingManager billingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_template_category);
        billingManager = new BillingManager(this);
        TemplateEntry entry = getIntent().getParcelableExtra("template_entry");
        // A missing template_entry skips the search and goes straight to the purchase branch.
        TemplateCategory category = entry == null ? null : findCategory(entry.getIdentify());
        if (category != null) {
            TemplateDetailFragment fragment = TemplateDetailFragment.newInstance(category);
            billingManager.setListener(fragment);
            showFragment(fragment, TemplateDetailFragment.TAG, R.id.vip_category_container);
        } else {
            billingManager.startPurchase(getIntent().getStringExtra("product_id"));
        }
    }

    private TemplateCategory findCategory(String templateId) {
        // Categories are tried in the map's iteration order and the first match wins; categories
        // with a null id list are skipped.
        for (TemplateCategory category : TemplateCategories.loadCategories(this).values()) {
            if (category.getTemplateIdList() != null && category.getTemplateIdList().contains(templateId)) {
                return category;
            }
        }
        return null;
    }

    @Override
    public BillingManager getActionBarHelper() {
        return billingManager;
    }

    @Override
    public void onClick(View v) {
    }
}
