/*
 * Hosts a StoryTabFragment and shows its state in a like icon and a count. refreshLikeState copies
 * isSelecting() and getCurrentCount() from the fragment. It runs when the fragment reports ready,
 * after back hides the toolbar, and after an icon tap. While the toolbar is visible, back hides it
 * and refreshes the fragment instead of leaving the screen.
 */
package com.landerel.storymaker.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.landerel.storymaker.base.BaseActivity;
import com.landerel.storymaker.fragment.StoryTabFragment;
import com.landerel.storymaker.listener.ReadyListener;
import com.landerel.storymaker.util.ViewUtils;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

public class MineActivity extends BaseActivity implements ReadyListener {
    private StoryTabFragment userInfo;
    private Toolbar toolbar;
    private ImageView likeIcon;
    private TextView likeCount;
    private boolean liked = false;

    /**
     * Each field is null-checked because the fragment gets this activity as its listener before
     * the icon and count views are looked up. With no fragment, liked keeps its last value.
     */
    public void refreshLikeState() {
        if (userInfo != null) {
            liked = userInfo.isSelecting();
        }
        if (userInfo != null && likeCount != null) {
            likeCount.setText(String.valueOf(userInfo.getCurrentCount()));
        }
        if (likeIcon != null) {
            likeIcon.setImageResource(liked ? R.drawable.jg: R.drawable.jf );
        }
    }

    @Override
    public void onReady() {
        refreshLikeState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.applyStatusBarDarkMode(this);
        BaseActivity.setStatusBarColor(this, R.color.l3);

        setContentView(R.layout.al);

        // When a fragment with this tag already exists (recreate), it is fetched by its tag.
        if (!isFragmentAddedByTag(StoryTabFragment.TAG)) {
            userInfo = StoryTabFragment.newInstance(this, R.id.mm, this);
        } else {
            userInfo = (StoryTabFragment) getSupportFragmentManager().findFragmentByTag(StoryTabFragment.TAG);
            userInfo.setListener(this);
        }

        findViewById(R.id.mk).setOnClickListener(this);
        toolbar = findViewById(R.id.ee);
        likeIcon = findViewById(R.id.e9);
        likeIcon.setOnClickListener(this);
        findViewById(R.id.ef).setOnClickListener(this);
        findViewById(R.id.ea).setOnClickListener(this);
        likeCount = findViewById(R.id.ec);

    }

    @Override
    public void onBackPressed() {
        if (ViewUtils.isVisible(toolbar)) {
            toolbar.setVisibility(View.GONE);
            if (userInfo != null)
                userInfo.refreshPage();
            refreshLikeState();
        } else {
            super.onBackPressed();
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mk:
            case R.id.ef:
                onBackPressed();
                break;
            case R.id.ea:
                // Hides the toolbar and ends selection without the page refresh and icon update
                // that back performs.
                toolbar.setVisibility(View.GONE);
                userInfo.exitSelection();
                break;
            case R.id.e9:
                // The icon set from handleBackPressed is replaced at once, because
                // refreshLikeState reloads liked from isSelecting().
                liked = userInfo.handleBackPressed();
                likeIcon.setImageResource(liked ? R.drawable.jg: R.drawable.jf );
                refreshLikeState();
                break;
        }
    }
}
