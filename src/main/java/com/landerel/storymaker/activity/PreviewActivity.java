/*
 * Shows a full-screen pager of the projects passed in the intent, starting at the given project.
 * Once the content view is laid out, it fits the page area to the tab and places either a story
 * line indicator or a feed dot indicator at its edge. It also registers a page callback that
 * records currentPosition and restarts a 5 second auto-advance. The advance repeats page by page
 * until the last entry and is removed on destroy. Back, delete and share appear only when
 * preview_from_project is true.
 */
package com.landerel.storymaker.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.landerel.storymaker.adapter.ProjectGridAdapter;
import com.landerel.storymaker.adapter.transformer.ScaleTransformer;
import com.landerel.storymaker.base.BaseActivity;
import com.landerel.storymaker.entry.ProjectEntry;
import com.landerel.storymaker.model.AspectLayout;
import com.landerel.storymaker.resource.ProjectCache;
import com.landerel.storymaker.util.ParseUtils;
import com.landerel.storymaker.util.ViewUtils;
import com.landerel.storymaker.view.CircleIndicatorView;
import com.landerel.storymaker.view.LineIndicatorView;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.List;

public class PreviewActivity extends BaseActivity {
    private ViewPager2 viewPager;
    private ProjectEntry currentProject;
    private boolean fromProject;
    private CircleIndicatorView feedIndicator;
    private View storyIndicatorContainer;
    private LineIndicatorView storyIndicator;
    private String tab;
    /**
     * A copy filled from the intent list. It backs the adapter, sets both indicator counts and
     * bounds scrollToNextPage.
     */
    private List<ProjectEntry> projectEntries = new ArrayList<>();
    /**
     * Starts at the first page shown, then changes only in the page callbacks; scrollToNextPage
     * advances from it.
     */
    private int currentPosition;
    private View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and the fullscreen flag are requested before setContentView;
        // requestWindowFeature throws if content has already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.am);
        getIntent().getBooleanExtra("preview_from_result", false);
        fromProject = getIntent().getBooleanExtra("preview_from_project", false);
        ProjectEntry current = getIntent().getParcelableExtra("project_entry");
        List<ProjectEntry> entries = getIntent().getParcelableArrayListExtra("project_entry_list");
        projectEntries.clear();
        if (entries != null) {
            projectEntries.addAll(entries);
        }
        // indexOf compares with ProjectEntry.equals. A project missing from the list, or a null
        // one, gives -1, so the pager starts at 0 and currentProject stays null; an empty list
        // behaves the same way.
        int position = projectEntries.indexOf(current);
        if (position == -1) {
            position = 0;
        } else {
            this.currentProject = current;
        }
        tab = getIntent().getStringExtra("tab");

        viewPager = findViewById(R.id.of);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageTransformer(new ScaleTransformer(viewPager));
        final int startPosition = position;
        currentPosition = startPosition;
        ProjectGridAdapter adapter = new ProjectGridAdapter(this);
        adapter.setItems(projectEntries);
        viewPager.setAdapter(adapter);
        ViewUtils.disableItemAnimationsInPager(viewPager);
        // Jumps without animation. The page callbacks are registered only after layout, so this
        // jump moves no indicator and starts no auto-advance.
        viewPager.setCurrentItem(startPosition, false);
        findViewById(R.id.oj).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.ol).setOnClickListener(this);
        findViewById(R.id.oj).setVisibility(this.fromProject ? View.VISIBLE : View.GONE);
        findViewById(R.id.ol).setVisibility(this.fromProject ? View.VISIBLE : View.GONE);
        findViewById(R.id.ok).setVisibility(this.fromProject ? View.VISIBLE : View.GONE);
        // Tapping a page closes the preview.
        adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        contentView = findViewById(R.id.oh);
        // Placing an indicator needs contentView's measured width and height, which are zero
        // before layout. A tab other than story or feed gets neither an indicator nor a page
        // callback.
        ViewUtils.runWhenLaidOut(contentView, new Runnable() {
            @Override
            public void run() {
                if ("story".equals(tab)) {
                    setupStoryIndicator(startPosition);
                } else if ("feed".equals(tab)) {
                    setupFeedIndicator(startPosition);
                }
            }
        });
    }

    /**
     * Created in a field initializer on the main thread, so the posted Runnable runs there. Each
     * run of scrollToNextPage leads, through onPageSelected, to restartAutoPlay posting the next
     * run.
     */
    private Handler autoPlayHandler = new Handler();
    private Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            scrollToNextPage();
        }
    };

    /**
     * Removing before posting keeps at most one advance pending, 5000 ms away; a blank tab never
     * posts one.
     */
    private void restartAutoPlay() {
        if (!ParseUtils.isBlank(tab)) {
            autoPlayHandler.removeCallbacks(autoPlayRunnable);
            autoPlayHandler.postDelayed(autoPlayRunnable, 5000);
        }
    }

    public void setupFeedIndicator(final int startPosition) {
        AspectLayout layout = new AspectLayout(tab);
        int width = contentView.getWidth();
        int height = contentView.getHeight();
        // Example: a content area 1920 px high whose fitted page is 1080 px high leaves (1920 -
        // 1080) / 2 = 420 px below it. The bottom margin is that minus 20 dp, which is 360 px at
        // density 3.
        int viewHeight = layout.fitSize(width, height)[1];
        int margin = (height - viewHeight) / 2;
        margin -= ViewUtils.dpToPx(20);

        feedIndicator = findViewById(R.id.ep);
        feedIndicator.setCount(projectEntries.size());

        if ("feed".equals(tab)) {
            feedIndicator.setVisibility(View.VISIBLE);
            feedIndicator.setSelectedIndex(startPosition);
            ViewGroup.LayoutParams params = feedIndicator.getLayoutParams();
            // The margin is applied only when the indicator sits in a RelativeLayout; otherwise it
            // keeps its layout position.
            if (params instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) params).bottomMargin = margin;
                feedIndicator.requestLayout();
            }

            viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    currentPosition = position;
                    feedIndicator.setSelectedIndex(position);
                    restartAutoPlay();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    super.onPageScrollStateChanged(state);
                    // pause auto-play while the user is dragging
                    if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                        autoPlayHandler.removeCallbacks(autoPlayRunnable);
                    } else {
                        restartAutoPlay();
                    }
                }
            });
        } else {
            feedIndicator.setVisibility(View.GONE);
        }
    }

    public void scrollToNextPage() {
        // Stops at the last index. With 4 entries and currentPosition 3, 3 < 3 fails and
        // auto-advance ends.
        if (viewPager != null && currentPosition <  projectEntries.size() - 1) {
            viewPager.setCurrentItem(currentPosition + 1, true);
        }
    }

    public void setupStoryIndicator(int startPosition) {

        AspectLayout layout = new AspectLayout(tab);
        int width = contentView.getWidth();
        int height = contentView.getHeight();
        int viewHeight = layout.fitSize(width, height)[1];
        // The top margin is the full gap above the fitted page, without the 20 dp offset used for
        // the feed dots.
        int margin = (height - viewHeight) / 2;

        storyIndicator = findViewById(R.id.ln);
        storyIndicatorContainer = findViewById(R.id.lo);
        storyIndicator.setCount(projectEntries.size());
        if ("story".equals(tab)) {
            storyIndicatorContainer.setVisibility(View.VISIBLE);
            storyIndicator.setSelectedIndex(startPosition);

            ViewGroup.LayoutParams params = storyIndicatorContainer.getLayoutParams();
            if (params instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) params).topMargin = margin;
                storyIndicatorContainer.requestLayout();
            }

            // Unlike the feed callback, this one has no scroll-state handling, so a drag does not
            // remove the pending advance.
            viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    currentPosition = position;
                    storyIndicator.setSelectedIndex(position);
                    restartAutoPlay();
                }
            });
        } else {
            storyIndicatorContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each return to the foreground restarts the 5 second timer.
        restartAutoPlay();
    }

    @Override
    protected void onDestroy() {
        // Removing the pending advance keeps the runnable from paging the pager of a destroyed
        // activity.
        autoPlayHandler.removeCallbacks(autoPlayRunnable);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Delete and share act on the page shown. currentProject stays null when the screen was
        // opened on a project outside the list.
        if (currentProject != null) {
            currentProject = projectEntries.get(viewPager.getCurrentItem());
        }
        switch (v.getId()) {
            case R.id.oj:
                onBackPressed();
                break;
            case R.id.ok:
                // Delete removes the shown project from ProjectCache and leaves the screen;
                // without preview_from_project the tap does nothing.
                if (fromProject) {
                    ProjectCache.getInstance().removeProject(currentProject);
                    onBackPressed();
                }
                break;
            case R.id.ol:
                // Sharing needs a stored URI. The intent grants read access to the receiving app,
                // and the chooser result comes back under ResultActivity.REQUEST_CODE_SHARE.
                if (fromProject && currentProject != null && currentProject.getUri() != null) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(currentProject.getUri()));
                    shareIntent.setType("image/*");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.fu)), ResultActivity.REQUEST_CODE_SHARE);
                }
                break;
        }
    }
}
