/*
 * Shows a preview of one background pack as a three-column grid, with its translated description
 * and an action button. The button's download goes through DownloadClickListener. A wrapping
 * listener mirrors download progress into the dialog while it is showing, forwards every callback
 * to the caller's listener, and dismisses the dialog once a result arrives. If the pack is already
 * downloading when the dialog opens, the wrapper is handed to BackgroundManager again so progress
 * keeps reaching this dialog.
 */
package com.landerel.storymaker.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landerel.storymaker.adapter.BackgroundAdapter;
import com.landerel.storymaker.base.BaseActivity;
import com.landerel.storymaker.entry.BackgroundPack;
import com.landerel.storymaker.listener.GenericItemListener;
import com.landerel.storymaker.resource.ResourceConfigManager;
import com.landerel.storymaker.resource.MaterialCache;
import com.landerel.storymaker.resource.BackgroundManager;
import com.landerel.storymaker.util.AppPrefs;
import com.landerel.storymaker.view.DownloadProgressBar;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

public class BackgroundPackDialog {
    public static AlertDialog show(final BaseActivity activity, final BackgroundPack pack, final GenericItemListener<BackgroundPack> itemListener) {
        final View root = LayoutInflater.from(activity).inflate(R.layout.br, null);
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(root).create();
        RecyclerView bgRecycler = (RecyclerView)root.findViewById(R.id.cu);
        bgRecycler.setAdapter(new BackgroundAdapter(activity,pack.getBackgroundList()));
        bgRecycler.setLayoutManager(new GridLayoutManager(activity,3));
        TextView addToWhatsAppBox = (TextView)root.findViewById(R.id.cq);
        TextView descTv = (TextView)root.findViewById(R.id.ct);
        View progress = root.findViewById(R.id.cr);
        DownloadProgressBar progressBar = (DownloadProgressBar)root.findViewById(R.id.cs);
        descTv.setText(MaterialCache.getInstance().translate(pack.getPackDesc(),pack.getPackUniqueName()));
        if(pack.isPackPremium()){
            // An unbought premium pack shows two labels joined by " & ". Bought premium packs and
            // free packs show only the second label. The drawable depends on premium status alone.
            addToWhatsAppBox.setText(AppPrefs.isAlreadyBuy()?activity.getString(R.string.by):activity.getString(R.string.cz)+" & "+activity.getString(R.string.by));
            addToWhatsAppBox.setBackgroundResource(R.drawable.c9);
        }else{
            addToWhatsAppBox.setText(R.string.by);
            addToWhatsAppBox.setBackgroundResource(R.drawable.c8);
        }
        ResourceConfigManager.log("showBgDownload backgroundPack "+pack.isPackDownloaded());
        GenericItemListener<BackgroundPack> listener = new GenericItemListener<BackgroundPack>() {
            @Override
            public void onItemSelected(BackgroundPack data) {
                // The progress UI is updated only while the dialog is showing, but the caller's
                // listener is notified either way.
                if(dialog!=null && dialog.isShowing()){
                    progress.setVisibility(View.VISIBLE);
                    progressBar.setProgress(data.getProgress());
                }
                if (itemListener!=null){
                    itemListener.onItemSelected(data);
                }
            }

            @Override
            public void onItemResult(BackgroundPack data, boolean success, String result) {
                // The caller hears the result before the dialog is dismissed and its progress view
                // hidden.
                if (itemListener!=null){
                    itemListener.onItemResult(data,success,result);
                }
                if(dialog!=null && dialog.isShowing()) {
                    progress.setVisibility(View.GONE);
                    dialog.dismiss();
                }
            }

            @Override
            public void onItemProgress(BackgroundPack data) {
                if(dialog!=null && dialog.isShowing()){
                    progress.setVisibility(View.VISIBLE);
                    progressBar.setProgress(data.getProgress());
                }
                if (itemListener!=null){
                    itemListener.onItemProgress(data);
                }
            }

        };
        // The click handler receives the wrapper, not the caller's listener, so downloads started
        // from the button also drive this dialog's progress view.
        addToWhatsAppBox .setOnClickListener(new DownloadClickListener(pack,activity,listener));
        dialog.show();
        // Reattach to a download that is already running
        if (pack.isDownloading()){
            progress.setVisibility(View.VISIBLE);
            BackgroundManager.getInstance().download(pack, listener);
        }
        return dialog;
    }
}
