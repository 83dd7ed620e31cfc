/*
 * Builds and shows the app's dialogs as static helpers that inflate a layout, wrap it in an
 * AlertDialog and either return it or just show it. The rating path starts in showRatePrompt or
 * showRateLaterPrompt. These read usage counts and timestamps from AppPrefs and pick at most one
 * prompt. showRateDialog then logs each step per page and hands ratings other than 5 to
 * showFeedbackDialog. The rating and share prompts share one stored last-dialog time, so showing
 * any of them holds back the others for a day. Several builders swallow exceptions and return null
 * instead of a dialog.
 */
package com.landerel.storymaker.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.analytics.AnalyticsTracker;
import com.landerel.storymaker.util.AppLinkUtils;
import com.landerel.storymaker.util.AppPrefs;
import com.landerel.storymaker.util.ViewUtils;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import polaris.downloader.fivestar.RateDialog;

public class AppDialogs {
    /**
     * Reuses showChoiceDialog with a fixed layout and choice ids. It then sets the title and both
     * choice labels from string resources and fades each label to its own alpha. The dialog is
     * already showing at that point, so the changes appear in place. A null from showChoiceDialog
     * is passed straight through. Any failure while setting text is ignored, leaving the layout's
     * defaults on screen.
     */
    public static AlertDialog showAlphaChoiceDialog(Activity activity,int title, int yesRes,int noRes,float yesAlpha, float noAlpha,ChoiceListener listener) {
        AlertDialog dialog = showChoiceDialog(activity,R.layout.bu,R.id.gi,R.id.gj,listener);
        if (dialog != null) {
            try {
                TextView titleTv = dialog.findViewById(R.id.gn);
                TextView tv1 = dialog.findViewById(R.id.gi);
                TextView tv2 = dialog.findViewById(R.id.gj);
                if (titleTv!=null){
                    titleTv.setText(title);
                }
                if (tv1 != null) {
                    tv1.setText(yesRes);
                    tv1.setAlpha(yesAlpha);
                }
                if (tv2 != null) {
                    tv2.setText(noRes);
                    tv2.setAlpha(noAlpha);
                }

            }catch (Exception ex){
            }
        }
        return dialog;
    }

    /**
     * Inflates layout and shows it. choice1 calls onChoiceSelected(1) and choice2 calls onChoiceSelected(0).
     * Neither click dismisses the dialog, so the caller must. Returns null if anything throws,
     * including a choice id that is absent from layout.
     */
    public static AlertDialog showChoiceDialog(Activity activity,int layout,int choice1,int choice2, ChoiceListener listener){
        try {
            final View root = LayoutInflater.from(activity).inflate(layout, null);
            AlertDialog dialog = new AlertDialog.Builder(activity).setView(root).create();
            dialog.show();
            // Click listeners are attached after show(); a null listener makes both choices do
            // nothing when clicked.
            root.findViewById(choice1).setOnClickListener(new View.OnClickListener() {
                public final void onClick(View it) {
                    if(listener!=null){
                        listener.onChoiceSelected(1);
                    }
                }
            });

            root.findViewById(choice2).setOnClickListener(new View.OnClickListener() {
                public final void onClick(View it) {
                    if(listener!=null){
                        listener.onChoiceSelected(0);
                    }
                }
            });

            Window window = dialog.getWindow();
            if(window!=null) {
                window.setBackgroundDrawableResource(R.color.l2);
            }
            // Only outside touches are blocked; setCancelable is left at its default, so the back
            // key can still cancel the dialog.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        } catch (Exception ex){
            return null;
        }
    }

    /**
     * Same two-choice flow on a fixed layout: the first id reports 1 and the second reports 0.
     */
    public static AlertDialog showSimpleChoiceDialog(Activity activity,ChoiceListener listener){
        return showChoiceDialog(activity,R.layout.bp,R.id.gk,R.id.gl,listener);
    }
    public static AlertDialog showLoadingDialog(Activity activity,String msg){
        try {
            final View root = LayoutInflater.from(activity).inflate(R.layout.bv, null);
            AlertDialog dialog = new AlertDialog.Builder(activity).setView(root).create();
            TextView msgTv = root.findViewById(R.id.oo);
            // TextUtils.isEmpty treats null and "" alike, so either one hides the message view
            // rather than leaving an empty line.
            if (!TextUtils.isEmpty(msg)) {
                msgTv.setText(msg);
            } else {
                msgTv.setVisibility(View.GONE);
            }

            // Showing on a finishing or destroyed activity fails, so the dialog is shown only
            // while the activity is alive. The built dialog is returned either way, so a caller
            // may receive one that is not showing.
            if(!activity.isFinishing() && !activity.isDestroyed()) {
                dialog.show();
                dialog.setCanceledOnTouchOutside(false);
            }
            return  dialog;
        } catch (Exception ex){
        }
        return null;
    }

    public static void showShareAppDialog(Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.df).setMessage(R.string.bq).setPositiveButton(R.string.br,new ShareNowClickListener(activity))
                .setNegativeButton(R.string.fo,ShareLaterClickListener.INSTANCE).create();
        dialog.show();
        // getButton returns null until the dialog has been shown, which is why the buttons are
        // styled after show() and null-checked.
        Button yes = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button no =   dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (yes != null) {
            yes.setTextColor(ContextCompat.getColor(activity, R.color.as));
            yes.setAllCaps(true);
        }
        if (no != null) {
            no.setTextColor(ContextCompat.getColor(activity, R.color.hh));
            no.setAllCaps(true);
        }
        dialog.setCanceledOnTouchOutside(false);
        // The event is logged on every call, because this method applies no gate of its own;
        // showRatePrompt does the gating.
        AnalyticsTracker.getInstance().logEvent("shareapp_popup_show");
    }

    /**
     * eventId picks the analytics event sent on submit. Values 0 and 1 log the typed text, values
     * 2 to 4 log only an event name, and any other value logs nothing but still toasts and
     * dismisses. showRateDialog passes page+1, so page 2 arrives as 3 and logs
     * result1_rateus_feedback.
     */
    public static void showFeedbackDialog(Activity activity,int eventId){
        if (activity==null){
            return;
        }
        View view = activity.getLayoutInflater().inflate(R.layout.f2,null,false);
        EditText editText = view.findViewById(R.id.t9);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        dialog.show();
        // Views are looked up on the dialog after show(), once its content has been created.
        dialog.findViewById(R.id.ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(eventId==0) {
                    AnalyticsTracker.getInstance().logDetailEvent("setting_feedback", "msg", editText.getText().toString());
                } else if(eventId==1){
                    AnalyticsTracker.getInstance().logDetailEvent("setting_rateus_feedback","msg",editText.getText().toString());
                } else if(eventId==2){
                    AnalyticsTracker.getInstance().logEvent("home1_rateus_feedback");
                } else if(eventId==3){
                    AnalyticsTracker.getInstance().logEvent("result1_rateus_feedback");
                } else if(eventId==4){
                    AnalyticsTracker.getInstance().logEvent("home2_rateus_feedback");
                }
                ViewUtils.showToastText(activity,activity.getString(R.string.cq));
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.i_).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling closes the form without logging anything or showing the toast.
                dialog.dismiss();
            }
        });
    }

    /**
     * page names the screen in event names: 0 is setting, 1 is home1, 2 is result1 and 3 is home2.
     * Other values log no events, but the rating actions still run. subTitle is passed straight to
     * RateDialog.show.
     */
    public static void showRateDialog(Activity activity,final int subTitle,final int page){
        new RateDialog(activity).show(subTitle, new RateDialog.RateListener() {
            @Override
            public void onLater() {
                if(page==0) {
                    AnalyticsTracker.getInstance().logEvent("setting_rateus_later_click");
                } else if(page==1){
                    AnalyticsTracker.getInstance().logEvent("home1_rateus_later_click");
                } else if(page==2){
                    AnalyticsTracker.getInstance().logEvent("result1_rateus_later_click");
                } else if(page==3){
                    AnalyticsTracker.getInstance().logEvent("home2_rateus_later_click");
                }
            }

            @Override
            public void onRate(int rate) {
                // Ratings 1 to 4 log a per-page, per-star event and open the feedback form. A
                // rating of 5 opens this app's store page instead. Any other value opens feedback
                // without logging. Example: page 1 with 2 stars logs home1_rateus_rate_click_2 and
                // opens feedback with eventId 2.
                switch (rate){
                    case 1:
                       if(page==0) {
                            AnalyticsTracker.getInstance().logEvent("setting_rateus_rate_click_1");
                       } else if(page==1){
                            AnalyticsTracker.getInstance().logEvent("home1_rateus_rate_click_1");
                       } else if(page==2){
                            AnalyticsTracker.getInstance().logEvent("result1_rateus_rate_click_1");
                       } else if(page==3){
                            AnalyticsTracker.getInstance().logEvent("home2_rateus_rate_click_1");
                       }
                       showFeedbackDialog(activity,page+1);
                        break;
                    case 2:
                        if(page==0) {
                            AnalyticsTracker.getInstance().logEvent("setting_rateus_rate_click_2");
                        } else if(page==1){
                            AnalyticsTracker.getInstance().logEvent("home1_rateus_rate_click_2");
                        } else if(page==2){
                            AnalyticsTracker.getInstance().logEvent("result1_rateus_rate_click_2");
                        } else if(page==3){
                            AnalyticsTracker.getInstance().logEvent("home2_rateus_rate_click_2");
                        }
                        showFeedbackDialog(activity,page+1);
                        break;
                    case 3:
                        if(page==0) {
                            AnalyticsTracker.getInstance().logEvent("setting_rateus_rate_click_3");
                        } else if(page==1){
                            AnalyticsTracker.getInstance().logEvent("home1_rateus_rate_click_3");
                        } else if(page==2){
                            AnalyticsTracker.getInstance().logEvent("result1_rateus_rate_click_3");
                        } else if(page==3){
                            AnalyticsTracker.getInstance().logEvent("home2_rateus_rate_click_3");
                        }
                        showFeedbackDialog(activity,page+1);
                        break;
                    case 4:
                        if(page==0) {
                            AnalyticsTracker.getInstance().logEvent("setting_rateus_rate_click_4");
                        } else if(page==1){
                            AnalyticsTracker.getInstance().logEvent("home1_rateus_rate_click_4");
                        } else if(page==2){
                            AnalyticsTracker.getInstance().logEvent("result1_rateus_rate_click_4");
                        } else if(page==3){
                            AnalyticsTracker.getInstance().logEvent("home2_rateus_rate_click_4");
                        }
                        showFeedbackDialog(activity,page+1);
                        break;
                    case 5:
                        if(page==0) {
                            AnalyticsTracker.getInstance().logEvent("setting_rateus_rate_click_5");
                        } else if(page==1){
                            AnalyticsTracker.getInstance().logEvent("home1_rateus_rate_click_5");
                        } else if(page==2){
                            AnalyticsTracker.getInstance().logEvent("result1_rateus_rate_click_5");
                        } else if(page==3){
                            AnalyticsTracker.getInstance().logEvent("home2_rateus_rate_click_5");
                        }
                        // The store link uses the application's package name, not anything taken
                        // from the activity.
                        AppLinkUtils.openGooglePlay(activity, StoryApp.getInstance().getPackageName());
                        break;
                    default:
                        showFeedbackDialog(activity,page+1);
                        break;
                }
            }

            @Override
            public void onShown() {
                // Fires once RateDialog reports it is visible, so the show event is counted per
                // page.
                if(page==0) {
                    AnalyticsTracker.getInstance().logEvent("setting_rateus_show");
                } else if(page==1){
                    AnalyticsTracker.getInstance().logEvent("home1_rateus_show");
                } else if(page==2){
                    AnalyticsTracker.getInstance().logEvent("result1_rateus_show");
                } else if(page==3){
                    AnalyticsTracker.getInstance().logEvent("home2_rateus_show");
                }
            }
        });
    }

    // Shows at most one prompt per day
    public static void showRatePrompt(Activity activity){
        // 24*60*60*1000 is 86,400,000 ms, so nothing is shown until a full day has passed since
        // the stored dialog time.
        if(System.currentTimeMillis()-AppPrefs.getDialogTime()<=24*60*60*1000){
            return;
        }
        long createTime = AppPrefs.getStickerCreateCount();
        // useTime is the number of milliseconds since first open. 4*24*60*60*1000 is 345,600,000,
        // which still fits in an int, so the day thresholds do not overflow.
        long useTime = System.currentTimeMillis()-AppPrefs.getFirstOpenTime();
        // The branches are tried in order and at most one runs: the first rating after one
        // creation, the second rating after five creations and four days, then the share prompt
        // after three creations and two days. Each flag is set once, so each prompt appears at
        // most once. Example: 3 creations, 3 days, first rating done and second not done; the
        // second branch fails on the count, so the share prompt shows.
        if (createTime>=1 && !AppPrefs.isRateFirst()){
            showRateDialog(activity,R.string.aj,1);
            AppPrefs.setRateFirst(true);
            // Storing the time restarts the 24-hour gate for every prompt here and in
            // showRateLaterPrompt.
            AppPrefs.setDialogTime(System.currentTimeMillis());
        } else if(createTime>=5 && useTime>=4*24*60*60*1000 && !AppPrefs.isRateSecond()){
            showRateDialog(activity,R.string.aj,3);
            AppPrefs.setRateSecond(true);
            AppPrefs.setDialogTime(System.currentTimeMillis());
        } else if(createTime>=3 && useTime>=2*24*60*60*1000 && !AppPrefs.isShareApp()){
            showShareAppDialog(activity);
            AppPrefs.setShareApp(true);
            AppPrefs.setDialogTime(System.currentTimeMillis());
        }
    }

    /**
     * Offers only the first rating prompt, logged as page 2. It shares the rateFirst flag with
     * showRatePrompt, so whichever method runs first uses up that prompt.
     */
    public static void showRateLaterPrompt(Activity activity){
        if(System.currentTimeMillis()-AppPrefs.getDialogTime()<=24*60*60*1000){
            return;
        }
        long createTime = AppPrefs.getStickerCreateCount();
        long useTime = System.currentTimeMillis()-AppPrefs.getFirstOpenTime();
        if (createTime>=1  && !AppPrefs.isRateFirst()){
            showRateDialog(activity,R.string.aj,2);
            AppPrefs.setRateFirst(true);
            AppPrefs.setDialogTime(System.currentTimeMillis());
        }
    }
    public static AlertDialog showLottieDialog(Activity activity){
        try {
            final View root = LayoutInflater.from(activity).inflate(R.layout.bw, null);
            AlertDialog dialog = new AlertDialog.Builder(activity).setView(root).create();
            LottieAnimationView view = root.findViewById(R.id.px);
            // Lottie loads the images its animation needs from the anim/ assets folder.
            view.setImageAssetsFolder("anim/");
            // This builder also calls setCancelable(false), so neither the back key nor an outside
            // touch closes the dialog and the caller must dismiss it. It is shown only on a live
            // activity but returned either way.
            if(!activity.isFinishing() && !activity.isDestroyed()) {
                Window window = dialog.getWindow();
                if(window!=null) {
                    window.setBackgroundDrawableResource(R.color.l2);
                    window.setWindowAnimations(R.style.hs);
                }
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }
            return dialog;
        } catch (Exception ex){
        }
        return null;
    }

    public static AlertDialog showCountDialog(Activity activity){
        try {
            final View root = LayoutInflater.from(activity).inflate(R.layout.bx, null);
            AlertDialog dialog = new AlertDialog.Builder(activity).setView(root).create();
            dialog.show();
            Window window = dialog.getWindow();
            if(window!=null) {
                window.setBackgroundDrawableResource(R.color.l2);
            }
            dialog.setCanceledOnTouchOutside(false);
            TextView countTv = root.findViewById(R.id.lt);
            if (countTv!=null){
                // The counter text starts from the c0 format string filled with 0; a missing view
                // is skipped rather than treated as an error.
                countTv.setText(activity.getString(R.string.c0,0));
            }
            return dialog;
        } catch (Exception ex){
        }
        return null;
    }
    public static AlertDialog showTransparentDialog(Activity activity){
        try {
            final View root = LayoutInflater.from(activity).inflate(R.layout.by, null);
            AlertDialog dialog = new AlertDialog.Builder(activity).setView(root).create();
            dialog.show();
            Window window = dialog.getWindow();
            if(window!=null) {
                window.setBackgroundDrawableResource(R.color.l2);
                // A dim amount of 0 leaves the activity behind at full brightness while the dialog
                // is up.
                window.setDimAmount(0.f);
            }
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        } catch (Exception ex){
        }
        return null;
    }
    /**
     * Callback for showChoiceDialog: yesNo is 1 for the first choice view and 0 for the second.
     */
    public abstract static class ChoiceListener{
        public abstract void onChoiceSelected(int yesNo);
    }
}
