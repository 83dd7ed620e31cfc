/*
 * Offers two share targets. Tapping one reports its view id together with "story" or "feed" to the
 * IdNameListener, taps on oz are absorbed, and any other tap that reaches onClick (the root view)
 * dismisses by triggering the host's back press. Without a listener, the two choice taps do
 * nothing.
 */
package com.landerel.storymaker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;

import com.landerel.storymaker.listener.IdNameListener;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

public class ShareChoiceFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = ShareChoiceFragment.class.getSimpleName();

    private IdNameListener listener;

    public void setListener(IdNameListener listener) {
        this.listener = listener;
    }

    /**
     * Closing goes through the host activity's back press; when the fragment is detached there is
     * no activity and nothing happens.
     */
    public void dismiss() {
        ComponentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.oy) {
            if (listener != null) {
                listener.onIdNameResult(v.getId(), "story");
            }
        } else if (v.getId() == R.id.ox) {
            if (listener != null) {
                listener.onIdNameResult(v.getId(), "feed");
            }
        } else if (v.getId() == R.id.oz) {
            // clicks on this view are consumed without dismissing
        } else {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cd, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The root is a listener too, so a tap anywhere outside the three registered views falls
        // into the else branch and dismisses.
        view.setOnClickListener(this);
        view.findViewById(R.id.oy).setOnClickListener(this);
        view.findViewById(R.id.ox).setOnClickListener(this);
        view.findViewById(R.id.oz).setOnClickListener(this);
        view.setOnClickListener(this);
    }
}
