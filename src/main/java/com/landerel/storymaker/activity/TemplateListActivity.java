package com.landerel.storymaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.landerel.storymaker.base.BaseActivity;
import com.landerel.storymaker.entry.KeywordEntry;
import com.landerel.storymaker.entry.TemplateCategory;
import com.landerel.storymaker.fragment.TemplateListFragment;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

/**
 * Hosts TemplateListFragment for the list BaseActivity.openTemplateList asks for: a category's
 * templates ("template_category"), or a keyword's templates on a tab ("keyword_entry" and "tab").
 * The toolbar shows the category or keyword, and its up arrow acts as back.
 */
public class TemplateListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.template_list_activity);
        Toolbar toolbar = findViewById(R.id.template_list_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        TemplateCategory category = intent.getParcelableExtra("template_category");
        KeywordEntry keywordEntry = intent.getParcelableExtra("keyword_entry");
        if (category != null) {
            setTitle(category.getDisplayNameResId());
        } else if (keywordEntry != null) {
            setTitle(keywordEntry.getShowText());
        }
        // A recreated activity finds the fragment the manager restored.
        if (!isFragmentAddedByTag(TemplateListFragment.TAG)) {
            TemplateListFragment fragment = category != null
                    ? TemplateListFragment.newCategoryInstance(category)
                    : TemplateListFragment.newKeywordInstance(keywordEntry, intent.getStringExtra("tab"));
            fragment.showInFragmentManager(getSupportFragmentManager(), TemplateListFragment.TAG, R.id.template_list_container);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
