/*
 * Shows a five-star rating dialog and reports the outcome through RateListener. show must run
 * first: it stores the listener, inflates and wires the layout, and creates the AlertDialog that
 * onClick later dismisses. Moving the rating bar hides the description, enables the rate-now
 * button and sets a mood label and colour for the whole-star count. Either button notifies the
 * listener and then closes the dialog.
 */
package polaris.downloader.fivestar;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public final class RateDialog implements View.OnClickListener {

    /**
     * onShown fires once the dialog is displayed. onRate receives the bar's progress, and onLater
     * fires when the later button is tapped.
     */
    public interface RateListener {
        void onShown();
        void onRate(int rate);
        void onLater();
    }

    private final Activity activity;

    private RateListener listener;

    /**
     * These view references stay null until show assigns them from the inflated layout.
     */
    private LinearLayout descLayout;
    private TextView reasonText;
    private AlertDialog dialog;
    private Button laterButton;
    private Button rateNowButton;
    private TextView modeText;
    private MaterialRatingBar ratingBar;

    public RateDialog(Activity activity) {
        this.activity = activity;
    }


    /**
     * reason_txt is a string resource id, not literal text. Each call inflates a fresh view and
     * replaces the stored dialog and view references.
     */
    public final void show(int reason_txt, RateListener listener) {
        this.listener = listener;
        View view = LayoutInflater.from(this.activity).inflate(R.layout.dialog_five_star, null, false);
        rateNowButton = view.findViewById(R.id.ratenow);
        // This object handles clicks for both buttons, and onClick tells them apart by view id.
        rateNowButton.setOnClickListener(this);
        laterButton = view.findViewById(R.id.later);
        laterButton.setOnClickListener(this);
        descLayout = view.findViewById(R.id.desc);
        modeText = view.findViewById(R.id.mode);
        reasonText = view.findViewById(R.id.rate_reason);
        reasonText.setText(reason_txt);
        ratingBar = view.findViewById(R.id.rate);
        ratingBar.setOnRatingChangeListener(new MaterialRatingBar.OnRatingChangeListener() {
            public final void onRatingChanged(MaterialRatingBar ratingBar, float rating) {
                descLayout.setVisibility(View.GONE);
                rateNowButton.setEnabled(true);
                rateNowButton.setTextColor(ThemeUtils.getPrimaryColor(activity));
                // The cast truncates, so a rating of 3.5 becomes 3 and shows the okay text in
                // light orange. A value outside 1 to 5, such as 0, leaves the label unchanged
                // while still enabling the button.
                switch ((int) rating) {

                    case 1:
                        modeText.setText(R.string.hateit);
                        modeText.setTextColor(ContextCompat.getColor(activity, R.color.light_middle_pink));
                        break;
                    case 2:
                        modeText.setText(R.string.dislikeit);
                        modeText.setTextColor(ContextCompat.getColor(activity, R.color.light_pink));
                        break;
                    case 3:
                        modeText.setTextColor(ContextCompat.getColor(activity, R.color.light_orange));
                        modeText.setText(R.string.okay);
                        break;
                    case 4:
                        modeText.setTextColor(ContextCompat.getColor(activity, R.color.light_green));
                        modeText.setText(R.string.likeit);
                        break;
                    case 5:
                        modeText.setTextColor(ContextCompat.getColor(activity, R.color.middle_green));
                        modeText.setText(R.string.loveit);
                }
            }
        });
        this.dialog = new AlertDialog.Builder(activity).create();
        this.dialog.setView(view);
        // Touches outside the dialog do not close it, so the user has to pick a button.
        this.dialog.setCanceledOnTouchOutside(false);
        // If the activity is finishing, the dialog is not shown and onShown is never called.
        if (!this.activity.isFinishing()) {
            this.dialog.show();
            // The listener must be non-null here, because onShown is called without the check that
            // onClick makes.
            listener.onShown();
        }
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.later) {
            if (listener != null) {
                listener.onLater();
            }
            dialog.dismiss();
        } else if (id == R.id.ratenow) {
            if (listener != null) {
                // This reports the bar's integer progress rather than the float rating passed to
                // the change listener.
                listener.onRate(ratingBar.getProgress());
            }
            // Dismissal comes after the callback, so the listener runs while the dialog is still
            // showing.
            dialog.dismiss();
        }

    }
}
