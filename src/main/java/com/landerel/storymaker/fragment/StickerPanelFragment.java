/*
 * Sticker picker with a horizontal category strip above a ViewPager2 of packs, both built over one
 * shared items list. Its first element is the emoji holder and the rest are the packs
 * StickerManager reports. Choosing a category or swiping keeps the strip and pager on the same
 * index, and landing on any page after the first updates that pack and requests its download.
 * Downloads are gated: premium packs without a purchase open billing, and a missing network shows
 * a toast. Chosen stickers and emoji keys go to the host's listener, and closing resets both views
 * to the emoji page before using the activity's back handling.
 */
package com.landerel.storymaker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.landerel.storymaker.adapter.StickerCategoryAdapter;
import com.landerel.storymaker.adapter.StickerPackAdapter;
import com.landerel.storymaker.base.BaseActivity;
import com.landerel.storymaker.entry.StickerEntry;
import com.landerel.storymaker.entry.StickerPack;
import com.landerel.storymaker.entry.StringListHolder;
import com.landerel.storymaker.listener.StickerPackListener;
import com.landerel.storymaker.listener.StickerSelectListener;
import com.landerel.storymaker.resource.StickerManager;
import com.landerel.storymaker.util.AppPrefs;
import com.landerel.storymaker.util.NetworkUtils;
import com.landerel.storymaker.util.ViewUtils;
import com.landerel.storymaker.view.ShaderView;
import com.landerel.storymaker.view.frame.FrameViewManager;
import com.landerel.storymaker.view.layoutmanager.InnerLayoutManager;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.List;

public class StickerPanelFragment extends Fragment implements StickerPackListener, View.OnClickListener, StickerSelectListener {

    public static final String TAG = StickerPanelFragment.class.getSimpleName();
    /**
     * Page last handled by the pager callback; it skips repeat selections and decides whether
     * onStickerPackIndexChanged must request the download itself.
     */
    private int currentPage;
    private RecyclerView categoryRecycler;
    private ViewPager2 packPager;
    private StickerCategoryAdapter categoryAdapter;
    private StickerPackAdapter packAdapter;
    /**
     * Element 0 is the emoji StringListHolder and each later element a StickerPack, which the page
     * callback relies on when it casts.
     */
    private List<Object> items = new ArrayList<>();
    private StickerSelectListener selectListener;
    private BaseActivity baseActivity;
    private StringListHolder emojiHolder = new StringListHolder();

    private void setupCategoryList() {
        FragmentActivity activity = getActivity();
        InnerLayoutManager lm = new InnerLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        categoryRecycler.setLayoutManager(lm);
        categoryAdapter = new StickerCategoryAdapter(activity, categoryRecycler);
        categoryAdapter.setItems(items);
        categoryRecycler.setAdapter(categoryAdapter);
        categoryAdapter.setItemSelectionListener(this);
    }

    private void setupPackPager() {
        packAdapter = new StickerPackAdapter(getContext(), items);
        packAdapter.setEntryListener(this);
        packPager.setCurrentItem(0, false);
        packPager.setAdapter(packAdapter);
        ViewUtils.disableItemAnimationsInPager(packPager);
        // currentPage starts at 0, so a first onPageSelected(0) is skipped as a repeat.
        packPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (currentPage != position) {
                    currentPage = position;

                    // Index 0 is the emoji page, which needs no update or download.
                    if (position >= 0 && position < items.size()) {
                        if (position != 0) {
                            StickerPack stickerPack = (StickerPack) items.get(position);
                            StickerManager.getInstance().updatePack(stickerPack, false);
                            requestPackDownload(stickerPack);
                        }

                        if (categoryAdapter != null) {
                            categoryAdapter.setSelectedPosition(position);
                        }
                    }
                }
            }
        });
    }

    private void requestPackDownload(final StickerPack sticker) {
        // Downloaded packs return at once. The purchase check runs before the network check, so an
        // offline user without a purchase still gets billing.
        if (!sticker.isPackDownloaded()) {
            if (sticker.isPackPremium() && !AppPrefs.isAlreadyBuy()) {
                if (baseActivity != null) {
                    BaseActivity.openVipBilling(baseActivity);
                }
                return;
            }

            // Also returns without downloading when no host activity is set.
            if (baseActivity == null || !NetworkUtils.isNetworkAvailable(baseActivity)) {
                Toast.makeText(baseActivity, R.string.ew, Toast.LENGTH_SHORT).show();
                return;
            }

            // download sticker pack
            StickerManager.getInstance().downloadPack(sticker, packAdapter.createDownloadListener());
        }
    }

    @Override
    public void onStickerPackIndex(int index) {
        if (packPager != null) {
            packPager.setCurrentItem(index, false);
        }
    }

    @Override
    public void onStickerPackIndexChanged(int newIndex, StickerPack entry) {
        // When the page changes, the page callback requests the pack itself.
        if (packPager == null || currentPage == newIndex) {
            requestPackDownload(entry);
        }
        // Moves without animation; when newIndex differs, onPageSelected then updates currentPage,
        // the strip and the download.
        if (packPager != null) {
            packPager.setCurrentItem(newIndex, false);
        }
    }

    @Override
    public void onStickerSelected(StickerEntry entry) {
        if (selectListener != null) {
            selectListener.onStickerSelected(entry);
        }
    }

    @Override
    public void onStickerPackSelected(StickerPack pack) {
        requestPackDownload(pack);
    }

    public void setSelectListener(StickerSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public void onStickerKeySelected(String key) {
        if (selectListener != null) {
            selectListener.onStickerKeySelected(key);
        }
    }

    /**
     * Both views are reset to the emoji page so the next opening starts there.
     */
    public void dismiss() {
        if (categoryAdapter != null) {
            categoryAdapter.setSelectedPosition(0);
        }
        if (packPager != null) {
            packPager.setCurrentItem(0, false);
        }
        ComponentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Both close buttons share this path.
        if (v.getId() == R.id.fw || v.getId() == R.id.fv) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.c6, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be a BaseActivity or this cast fails.
        baseActivity = (BaseActivity) getActivity();
        List<String> emojiList = FrameViewManager.getEmojiList(getActivity());
        emojiHolder.setItems(emojiList);
        // Read before items is rebuilt; clearing items first stops a recreated view from holding a
        // second copy of every pack.
        List<StickerPack> books = StickerManager.getInstance().getFitPacks();

        // push emoji pack
        items.clear();
        items.add(emojiHolder);

        // push other packs
        items.addAll(books);
        categoryRecycler = view.findViewById(R.id.g0);
        // Both setups run after items is filled, and each hands the same list to its adapter.
        setupCategoryList();
        packPager = view.findViewById(R.id.g6);
        setupPackPager();
        view.findViewById(R.id.fw).setOnClickListener(this);
        final ShaderView shader = (ShaderView) view.findViewById(R.id.r2);
        final View panel = view.findViewById(R.id.g4);
        // Sizes exist only after layout; the shader gets the panel's width, its own height minus
        // the panel height, and the panel height.
        ViewUtils.runWhenLaidOut(panel, new Runnable() {
            @Override
            public void run() {
                int w = panel.getWidth();
                int h = panel.getHeight();
                shader.setRectBounds(w, shader.getHeight() - h, 0, h);
            }
        });
        view.findViewById(R.id.fv).setOnClickListener(this);
    }
}
