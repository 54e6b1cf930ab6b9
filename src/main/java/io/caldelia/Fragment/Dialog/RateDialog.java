/*
 * Drives the in-app rating flow. show records that the prompt appeared, then builds and displays a
 * fresh non-cancelable dialog holding a rating bar. The first rating the user picks closes that
 * dialog and is checked against a remote-config threshold. A high rating leads to a second dialog
 * asking the user to rate on Google Play; a lower one opens a feedback form whose text is pushed
 * to Firebase Realtime Database. This class is the Google Play dialog's button listener, so
 * onClick handles those choices, opens the store and logs each rating to Google Analytics and
 * Firebase Analytics.
 */
package io.caldelia.Fragment.Dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.audiorave.R;
import io.caldelia.Activity.MainActivity;
import io.caldelia.Model.Feedback;
import io.caldelia.Util.FirebaseAnalyticsTracker;
import io.caldelia.Util.GoogleAnalyticsHelper;
import io.caldelia.Util.AppSettings;

public class RateDialog implements DialogInterface.OnClickListener {
    private View ratingView;
    private RatingBar ratingBar;
    private AlertDialog ratingDialog;
    private AlertDialog googlePlayDialog;
    /**
     * The context must be a MainActivity for the feedback path, because showFeedbackDialog casts
     * it to reach the support fragment manager.
     */
    private Context context;

    public RateDialog(Context context) {
        this.context = context;
    }

    /**
     * Runs on every show, so the view, rating bar and dialog are rebuilt each time and the
     * listener always dismisses the current dialog.
     */
    private void buildDialog() {
        final FirebaseRemoteConfig fbConfig = AppSettings.getInstance().remoteConfig;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        ratingView = LayoutInflater.from(context).inflate(R.layout.rate, null);

        String titleToAdd =  fbConfig.getString("rTitle");

        ratingBar = (RatingBar) ratingView.findViewById(R.id.ratingBar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                //Ask for a Google Play rating if rating is high enough
                if (rating >= fbConfig.getLong("rUpperBound")) {
                    // Reached when the rating meets rUpperBound, read as a whole number. With a
                    // bound of 4, ratings from 4.0 to 5.0 land here, while 3.5 goes to the
                    // feedback form.
                    showGooglePlayDialog();
                    FirebaseAnalyticsTracker.getInstance().logRating("rate_app_favorable", Float.toString(rating));
                }

                //Show feedback dialog if rating is low enough
                else {
                    showFeedbackDialog();
                    FirebaseAnalyticsTracker.getInstance().logRating("rate_app_unfavorable", Float.toString(rating));
                }

                // Both branches fall through to these calls, so each rating yields two Firebase
                // events and one Google Analytics event carrying the raw rating.
                GoogleAnalyticsHelper.sendLabeledEvent("Rating", "Rate", Float.toString(rating));
                FirebaseAnalyticsTracker.getInstance().logRating("rate_app", Float.toString(rating));
                // Dismissing after the first change means a single tap decides the branch; the
                // follow-up dialog or fragment was requested just before.
                ratingDialog.dismiss();
            }
        });

        // Not cancelable, so back or an outside tap cannot close it; only choosing a rating does.
        ratingDialog = builder.setTitle(titleToAdd)
                .setView(ratingView)
                .setCancelable(false)
                .create();
    }

    //Public method to show rating dialog
    public void show() {
        //Remember that the rating dialog was shown
        AppSettings.getInstance().prefsEditor.putBoolean("rate_dialog_shown", true);
        // The flag is written before the dialog is built, so it is set even if the user never
        // picks a rating; apply saves it in the background.
        AppSettings.getInstance().prefsEditor.apply();

        buildDialog();
        ratingDialog.show();
    }

    /**
     * Only the Google Play dialog registers this object as its button listener; any other button
     * value is ignored.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        //This method is only called for the GooglePlayDialog
        if (dialog == ratingDialog) {

        }

        else if (dialog == googlePlayDialog) {
            //User selected Rate in Google Play
            if (which == DialogInterface.BUTTON_POSITIVE) {
                //Open the Play Store
                openPlayStore();

                //Analytics
                GoogleAnalyticsHelper.sendEvent("Rating", "WILL rate on Google Play");
                FirebaseAnalyticsTracker.getInstance().logWillRateGooglePlay(true);

            }

            //User said No Thanks
            else if (which == DialogInterface.BUTTON_NEGATIVE) {
                //Analytics
                GoogleAnalyticsHelper.sendEvent("Rating", "WILL NOT rate on Google Play");
                FirebaseAnalyticsTracker.getInstance().logWillRateGooglePlay(false);
            }
        }
    }

    private void showGooglePlayDialog() {
        final FirebaseRemoteConfig fbConfig = AppSettings.getInstance().remoteConfig;

        // A new dialog is created on each high rating. Both buttons call back into onClick, which
        // tells the dialogs apart by comparing against googlePlayDialog.
        googlePlayDialog = new AlertDialog.Builder(context)
                .setTitle(fbConfig.getString("rGPlayTitle"))
                .setMessage(fbConfig.getString("rGPlayMessage"))
                .setPositiveButton("Sure, I'll Rate!", this)
                .setNegativeButton("No Thanks", this)
                .setCancelable(false)
                .create();
        googlePlayDialog.show();
    }

    private void showFeedbackDialog() {
        final FeedbackDialogFragment feedbackDialogFragment = new FeedbackDialogFragment();
        feedbackDialogFragment.show(((MainActivity) context).getSupportFragmentManager(), "feedback");
    }

    /**
     * Public and static so the fragment manager can recreate it after a configuration change
     * without an enclosing RateDialog.
     */
    public static class FeedbackDialogFragment extends DialogFragment {
        //region Fields
        @BindView(R.id.feedbackTitle)
        TextView mFeedbackTitle;

        @BindView(R.id.feedbackDescription)
        TextView mFeedbackDescription;

        @BindView(R.id.feedbackEditText)
        EditText mFeedbackEditText;

        @BindView(R.id.cancelButton)
        TextView mCancelButton;

        @BindView(R.id.submitButton)
        TextView mSubmitButton;
        //endregion

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
            // Binding must come before the typeface and text calls, since it fills the view fields
            // they use.
            ButterKnife.bind(this, rootView);

            mFeedbackTitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.BebasNeueBold)));
            mFeedbackDescription.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.FuturaStdCondensedLight)));
            mFeedbackEditText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.FuturaStdCondensedMedium)));
            mCancelButton.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.BebasNeueRegular)));
            mSubmitButton.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.BebasNeueRegular)));

            // Title and description text come from remote config rather than the layout.
            mFeedbackTitle.setText(AppSettings.getInstance().remoteConfig.getString("feedbackTitle"));
            mFeedbackDescription.setText(AppSettings.getInstance().remoteConfig.getString("feedbackDescription"));

            return rootView;
        }

        @OnClick(R.id.cancelButton)
        public void cancel() {
            dismiss();
        }

        @OnClick(R.id.submitButton)
        public void submit() {
            String feedback = mFeedbackEditText.getText().toString();
            // Empty text does nothing and leaves the form open, so the user must type something or
            // cancel.
            if (feedback.length() > 0) {
                DatabaseReference feedbackCategoryDatabase = FirebaseDatabase.getInstance().getReference().child("feedback");
                // push adds a child under feedback with a new unique key, so each submission is
                // stored as its own entry instead of overwriting earlier ones.
                DatabaseReference feedbackCategoryChildDatabase = feedbackCategoryDatabase.push();
                feedbackCategoryChildDatabase.setValue(new Feedback(getContext(), feedback));

                dismiss();
                GoogleAnalyticsHelper.sendEvent("Rating", "Submit feedback");
            }
        }
    }

    /**
     * Tries the market scheme first, which opens the store app. If no app handles it, the
     * ActivityNotFoundException switches to the web page for the same package.
     */
    private void openPlayStore() {
        final String appPackageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
}
