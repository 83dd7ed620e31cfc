/*
 * Lets the user try three GPU filters on one bundled asset image and compare the result with an
 * unfiltered copy. One radio group picks which of the three filter instances is current. A second
 * radio group passes a mode index from 1 to 6 to that filter, and two seek bars set its strength
 * and, for ColorFilter2 only, its level. Each change rebuilds a chain made of a fixed ToneFilter
 * followed by the current filter, and renders sourceBitmap through it into previewView.
 */
package com.landerel.storymaker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.landerel.storymaker.base.BaseActivity;
import com.landerel.storymaker.gpuimage.FilterParser;
import com.landerel.storymaker.gpuimage.filter.ColorFilter2;
import com.landerel.storymaker.gpuimage.filter.FilterChain;
import com.landerel.storymaker.gpuimage.filter.GpuFilter;
import com.landerel.storymaker.gpuimage.filter.RgbShiftFilter;
import com.landerel.storymaker.gpuimage.filter.ToneFilter;
import com.landerel.storymaker.gpuimage.filter.VignetteFilter;
import com.landerel.storymaker.model.FilterInfo;
import com.landerel.storymaker.resource.ImageLoader;
import com.landerel.storymaker.util.ViewUtils;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

public class FilterTestActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    ImageView previewView;
    /**
     * Unfiltered input for every render, so effects are applied to the original each time rather
     * than stacking on the last preview.
     */
    Bitmap sourceBitmap;

    /**
     * Target of the index group, the strength bar and updatePreview.
     */
    GpuFilter currentFilter;
    TextView strengthLabel;
    TextView levelLabel;
    ViewGroup adjustPanel;

    /**
     * Each filter is created once and kept, so a mode or strength set on it remains when another
     * filter is picked and it is picked again later.
     */
    RgbShiftFilter firstFilter = new RgbShiftFilter();
    ColorFilter2 secondFilter = new ColorFilter2();
    VignetteFilter thirdFilter = new VignetteFilter();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.applyStatusBarDarkMode(this);
        setContentView(R.layout.c4);

        previewView = findViewById(R.id.ih);
        ImageView sampleView = findViewById(R.id.ii);
        ImageLoader loader = ImageLoader.getInstance();

        // The same asset is loaded twice: this copy is filtered, and bitmapSample is shown
        // unchanged in sampleView for comparison.
        sourceBitmap = loader.loadAssetSized(this, "aconfig/filter_test/2.jpg", -1, true);
        Bitmap bitmapSample = loader.loadAssetSized(this, "aconfig/filter_test/2.jpg", -1, true);
        sampleView.setImageBitmap(bitmapSample);

        FilterInfo info = new FilterInfo();
        info.setCmd("Lookup assets://filter_test/film_filter_033.png");

        SeekBar seekBar = findViewById(R.id.ji);
        strengthLabel = findViewById(R.id.jj);
        levelLabel = findViewById(R.id.j7);
        adjustPanel = findViewById(R.id.j5);


        RadioGroup radioGroup = findViewById(R.id.jg);
        radioGroup.setOnCheckedChangeListener(this);
        seekBar.setOnSeekBarChangeListener(this);

        // Gives the index and strength controls a target before any filter button is pressed.
        currentFilter = firstFilter;


        RadioGroup modeGroup = findViewById(R.id.jh);
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Hidden first and shown again only in the secondFilter case, so the level
                // controls appear only while ColorFilter2 is current.
                adjustPanel.setVisibility(View.GONE);
                switch (checkedId) {
                    case R.id.j8:
                        currentFilter = firstFilter;
                        break;
                    case R.id.j9:
                        currentFilter = secondFilter;
                        adjustPanel.setVisibility(View.VISIBLE);
                        break;
                    case R.id.j_:
                        currentFilter = thirdFilter;
                        break;
                }

                // Re-renders at once, so the preview shows the newly picked filter with whatever
                // settings it kept.
                updatePreview();
            }
        });


        SeekBar levelSeek = findViewById(R.id.j6);
        levelSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label follows the drag, e.g. progress 75 shows 0.75; the filter is
                // changed on release.
                levelLabel.setText(String.valueOf(progress / 100f));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only ColorFilter2 has a level; for the other filters the preview is re-rendered
                // unchanged.
                if (currentFilter instanceof ColorFilter2) {
                    ((ColorFilter2) currentFilter).setLevel(seekBar.getProgress() / 100f);
                }
                updatePreview();
            }


        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps six buttons to indices 1 to 6; an unlisted id changes nothing, but the preview is
        // still re-rendered.
        switch (checkedId) {
            case R.id.jd:
                selectFilter(4);
                break;
            case R.id.jf:
                selectFilter(6);
                break;
            case R.id.ja:
                selectFilter(1);
                break;
            case R.id.je:
                selectFilter(5);
                break;
            case R.id.jb:
                selectFilter(2);
                break;
            case R.id.jc:
                selectFilter(3);
                break;
        }

        updatePreview();
    }

    private void selectFilter(int index) {
        // Sends the index to the current filter's own setter: colour mode for RgbShiftFilter, mode
        // for the other two.
        if (currentFilter instanceof RgbShiftFilter) {
            ((RgbShiftFilter) currentFilter).setColorMode(index);
        } else if (currentFilter instanceof ColorFilter2) {
            ((ColorFilter2) currentFilter).setMode(index);
        } else if (currentFilter instanceof VignetteFilter) {
            ((VignetteFilter) currentFilter).setMode(index);
        }
    }

    private void updatePreview() {
        // A new chain is built on each call, with a ToneFilter at intensity 6 running before the
        // current filter; the render runs synchronously on the UI thread.
        FilterChain chain = new FilterChain();
        ToneFilter test = new ToneFilter();
        test.setIntensity(6f);
        chain.addFilter(test);
        chain.addFilter(currentFilter);
        Bitmap bitmap = FilterParser.applyFilter(sourceBitmap, chain);
        previewView.setImageBitmap(bitmap);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label updates live while the filter waits for release, so each drag costs only one
        // render.
        strengthLabel.setText(String.valueOf(progress / 100f));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // E.g. progress 40 becomes 0.4 before it reaches the current filter.
        applyStrength(seekBar.getProgress() / 100f);
        updatePreview();
    }

    private void applyStrength(float value) {
        // The same value means an offset for RgbShiftFilter and a strength for the other two.
        if (currentFilter instanceof RgbShiftFilter) {
            ((RgbShiftFilter) currentFilter).setOffset(value);
        } else if (currentFilter instanceof ColorFilter2) {
            ((ColorFilter2) currentFilter).setStrength(value);
        } else if (currentFilter instanceof VignetteFilter) {
            ((VignetteFilter) currentFilter).setStrength(value);

        }
    }

}
