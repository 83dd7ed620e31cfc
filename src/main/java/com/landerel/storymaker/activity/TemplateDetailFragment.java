/*
 * Shows one template category as a swipeable pager of previews, with a title, a template count and
 * a single buy-or-open button. bindView runs from onCreateView, and again from setCategory when
 * the view already exists; it picks the start page, builds the pager and wires the buttons, or
 * removes the fragment when the category has no entries. selectedTemplate is the shared state: the
 * page callback and card taps set it, onClick reads it to open or buy, and refreshPrice reads it
 * to style the button and show a price. refreshPrice also runs on resume and on onUpdate, so the
 * button follows the stored purchase state.
 */
package com.landerel.storymaker.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.landerel.storymaker.adapter.TemplatePreviewAdapter;
import com.landerel.storymaker.adapter.transformer.FadeOverlapTransformer;
import com.landerel.storymaker.base.BaseActivity;
import com.landerel.storymaker.entry.TemplateCategory;
import com.landerel.storymaker.entry.TemplateEntry;
import com.landerel.storymaker.fragment.BaseTemplateFragment;
import com.landerel.storymaker.listener.UpdateListener;
import com.landerel.storymaker.model.AspectLayout;
import com.landerel.storymaker.model.StorySkuDetails;
import com.landerel.storymaker.resource.ResourceConfigManager;
import com.landerel.storymaker.template.TemplateCategories;
import com.landerel.storymaker.util.AppPrefs;
import com.landerel.storymaker.util.ParseUtils;
import com.landerel.storymaker.util.ViewUtils;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TemplateDetailFragment extends BaseTemplateFragment
  implements UpdateListener, View.OnClickListener
{
  public static final String TAG = TemplateDetailFragment.class.getSimpleName();
  private BaseActivity activity;
  private TemplateCategory category;
  private View fragmentView;
  private int initialIndex;
  private View purchaseButton;
  private TextView purchaseHintText;
  private TextView purchasePriceText;
  private String selectedLayoutType;
  private TemplateEntry selectedTemplate;
  private TextView templateCountView;

  private void bindPager(View paramView, final ArrayList<TemplateEntry> paramArrayList, int paramInt)
  {
    ViewPager2 localViewPager2 = (ViewPager2)paramView.findViewById(R.id.p5);
    // Keeps up to 12 pages on each side of the current one attached, so nearby previews stay built
    // while swiping.
    localViewPager2.setOffscreenPageLimit(12);
    FadeOverlapTransformer localFadeOverlapTransformer = new FadeOverlapTransformer(localViewPager2, this.selectedLayoutType);
    localViewPager2.setPageTransformer(localFadeOverlapTransformer);
    TemplatePreviewAdapter localTemplatePreviewAdapter = new TemplatePreviewAdapter(this.activity);
    // The count label formats R.string.it with the number of entries, for example 8 for an
    // eight-template category.
    this.templateCountView.setText(this.activity.getString(R.string.it, new Object[] { Integer.valueOf(paramArrayList.size()) }));
    localTemplatePreviewAdapter.setItems(paramArrayList);
    // A tap on a card acts like the buy or open button for that template.
    localTemplatePreviewAdapter.setListener(new TemplatePreviewAdapter.OnPreviewClickListener()
    {
      @Override
      public void onTemplateClick(TemplateEntry paramTemplateEntry)
      {
        TemplateDetailFragment.this.selectedTemplate = paramTemplateEntry;
        TemplateDetailFragment.this.onClick(TemplateDetailFragment.this.purchaseButton);
      }
    });
    localViewPager2.setAdapter(localTemplatePreviewAdapter);
    // Jumps straight to the clamped start page without a scroll animation; bindView has already
    // pointed selectedTemplate at that entry.
    localViewPager2.setCurrentItem(paramInt, false);
    ViewUtils.disableItemAnimationsInPager(localViewPager2);
    localViewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback()
    {
      @Override
      public void onPageSelected(int paramInt)
      {
        // Positions outside the list are ignored, so get can't throw on a stray index.
        if ((paramInt >= 0) && (paramInt < paramArrayList.size()))
        {
          TemplateDetailFragment.this.selectedTemplate = paramArrayList.get(paramInt);
          TemplateDetailFragment.this.refreshPrice();
        }
      }
    });
  }

  public static TemplateDetailFragment newInstance(TemplateCategory paramTemplateCategory)
  {
    TemplateDetailFragment localTemplateDetailFragment = new TemplateDetailFragment();
    localTemplateDetailFragment.setCategory(paramTemplateCategory);
    return localTemplateDetailFragment;
  }

  public void bindView(View paramView)
  {
    final View view;
    final View localView;
    // The host activity is fetched on the first bind and kept for later binds and clicks.
    if (this.activity == null)
      this.activity = ((BaseActivity)getActivity());
    if ((this.category != null) && (this.category.getTemplateEntryList() != null) && (this.category.getTemplateEntryList().size() > 0))
    {
      final ArrayList localArrayList = this.category.getTemplateEntryList();
      // Clamps initialIndex to the list: an index of 5 with three entries, or any negative index,
      // falls back to page 0.
      int i = this.initialIndex;
      int j = 0;
      if (i >= 0)
      {
        int l = this.initialIndex;
        j = 0;
        if (l < localArrayList.size())
          j = this.initialIndex;
      }
      this.selectedTemplate = ((TemplateEntry)localArrayList.get(j));
      this.selectedLayoutType = "story";
      view = paramView.findViewById(R.id.p6);
      ((TextView)paramView.findViewById(R.id.dy)).setText(this.category.getDisplayNameResId());
      this.templateCountView = ((TextView)paramView.findViewById(R.id.dz));
      localView = paramView.findViewById(R.id.p7);
      // The sizing needs the pager area's real width and height, which a view only has after
      // layout, so it waits until then.
      ViewUtils.runWhenLaidOut(view, new Runnable()
      {
        @Override
        public void run()
        {
          AspectLayout localAspectLayout = new AspectLayout(TemplateDetailFragment.this.selectedLayoutType);
          int i = ViewUtils.dpToPx(30);
          // Fits the layout's shape into the area's width less 30dp on each side, at the area's
          // full height.
          int[] arrayOfInt = localAspectLayout.fitSize(view.getWidth() - i * 2, view.getHeight());
          // For the feed shape the spacer view gets half the height the fitted preview leaves
          // free, e.g. a 1000px area and a 600px preview give a 200px spacer, with width -1
          // (MATCH_PARENT).
          if ("feed".equals(TemplateDetailFragment.this.selectedLayoutType))
          {
            int k = view.getHeight() - arrayOfInt[1];
            ViewUtils.setLayoutSize(localView, -1, k / 2);
          }
        }
      });
      bindPager(paramView, localArrayList, j);
      this.purchasePriceText = ((TextView)paramView.findViewById(R.id.p2));
      this.purchaseHintText = ((TextView)paramView.findViewById(R.id.p3));
      this.purchaseButton = paramView.findViewById(R.id.p4);
      this.purchaseButton.setOnClickListener(this);
      paramView.findViewById(R.id.p0).setOnClickListener(this);
      // The root view gets this listener too; onClick does nothing for its id, so a tap on the
      // background is taken and ignored.
      paramView.setOnClickListener(this);
    }
    else if (this.activity != null)
    {
      // With no entries to show, the fragment takes itself off the activity instead of showing an
      // empty pager.
      this.activity.removeFragment(this);
    }
  }

  @Override
  public void onClick(View paramView)
  {
    // With no purchase id for the template, or one already bought, the template opens; otherwise
    // the purchase flow starts for that id.
    if (paramView.getId() == R.id.p4)
    {
      if (this.selectedTemplate == null)
        return;
      String str = TemplateCategories.getPurchaseTemplate(this.selectedTemplate.getProductKey());
      if ((ParseUtils.isBlank(str)) || (AppPrefs.isPurchaseBuy(str)))
      {
        openTemplate(this.activity, this.selectedTemplate, "newCollection");
        return;
      }
      this.activity.getActionBarHelper().startPurchase(str);
      return;
    }
    if (paramView.getId() == R.id.p0)
    {
      this.activity.onBackPressed();
      return;
    }
  }

  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    this.fragmentView = paramLayoutInflater.inflate(R.layout.an, paramViewGroup, false);
    bindView(this.fragmentView);
    return this.fragmentView;
  }

  @Override
  public void onResume()
  {
    super.onResume();
    refreshPrice();
  }

  @Override
  public void onUpdate()
  {
    refreshPrice();
  }

  /**
   * Unbought purchasable templates get background gn and a visible price; all others get gk with
   * the price hidden (0 is VISIBLE, 8 is GONE).
   */
  public void refreshPrice()
  {
    if (this.selectedTemplate == null)
      return;
    String str1 = this.selectedTemplate.getProductKey();
    ResourceConfigManager.log("productKey = " + str1);
    String str2 = TemplateCategories.getPurchaseTemplate(str1);
    if ((!ParseUtils.isBlank(str2)) && (!AppPrefs.isPurchaseBuy(str2)))
    {
      try
      {
        this.purchaseButton.setBackgroundResource(R.drawable.gn);
        ViewUtils.setVisibility(this.purchasePriceText, 0);
        if (this.purchasePriceText != null)
        {
          // Cleared first so that, when no stored SKU detail matches, no price from an earlier
          // template stays on screen.
          this.purchasePriceText.setText("");
          this.purchasePriceText.setAllCaps(false);
          List<StorySkuDetails> localList = AppPrefs.getPurchaseSkuDetails();
          if (localList != null)
          {
            Iterator<StorySkuDetails> localIterator = localList.iterator();
            while (localIterator.hasNext())
            {
              StorySkuDetails localStorySkuDetails = (StorySkuDetails)localIterator.next();
              String str3 = localStorySkuDetails.getSku();
              // If several details share the SKU, the last one in the list sets the price.
              if ((str2 != null) && (str2.equals(str3)))
                this.purchasePriceText.setText(localStorySkuDetails.getPrice());
            }
          }
        }
      }
      catch (Exception localException)
      {
      }
    }
    else
    {
      this.purchaseButton.setBackgroundResource(R.drawable.gk);
      ViewUtils.setVisibility(this.purchasePriceText, 8);
    }
  }

  /**
   * newInstance calls this before any view exists, so binding waits for onCreateView; a later call
   * on a live fragment rebinds with the new category.
   */
  public void setCategory(TemplateCategory paramTemplateCategory)
  {
    this.category = paramTemplateCategory;
    if (this.fragmentView != null)
      bindView(this.fragmentView);
  }
}
