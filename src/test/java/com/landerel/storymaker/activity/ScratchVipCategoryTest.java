package com.landerel.storymaker.activity;

import android.content.Intent;
import com.landerel.storymaker.entry.TemplateCategory;
import com.landerel.storymaker.entry.TemplateEntry;
import com.landerel.storymaker.resource.TemplateManager;
import com.landerel.storymaker.template.TemplateCategories;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchVipCategoryTest {
    @Test
    public void show() throws Exception {
        for (int i = 0; i < 200 && TemplateManager.buildCategories(RuntimeEnvironment.getApplication()).get(0).getTemplateEntryList().isEmpty(); i++) {
            Thread.sleep(50); ShadowLooper.idleMainLooper();
        }
        TemplateEntry pick = null; String product = null;
        for (TemplateCategory c : TemplateCategories.loadCategories(RuntimeEnvironment.getApplication()).values()) {
            for (TemplateEntry e : c.getTemplateEntryList()) {
                String p = TemplateCategories.getPurchaseTemplate(e.getProductKey());
                System.out.println("CAT " + c.getIdentify() + " " + e.getIdentify() + " key=" + e.getProductKey() + " product=" + p);
                if (p != null && !p.isEmpty() && pick == null) { pick = e; product = p; }
            }
        }
        System.out.println("PICK " + pick + " " + product);
        if (pick == null) return;
        Intent intent = new Intent().putExtra("template_entry", pick).putExtra("product_id", product);
        VipTemplateCategoryActivity a = Robolectric.buildActivity(VipTemplateCategoryActivity.class, intent).setup().get();
        HomeDrawerTest.settle(a);
        HomeDrawerTest.savePng(a, "vip_category.png");
        a.findViewById(istory.storymaker.storycreator.instastoryeditor.makefbstory.R.id.p4).performClick();
        System.out.println("DIALOG " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        HomeDrawerTest.savePng(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "vip_category_buy.png");
    }
}
