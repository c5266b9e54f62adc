/*
 * Runs a three-step rating prompt. onCreate reads the step and app strings from the arguments,
 * onViewCreated binds the views and click handlers, and updateContent picks the texts for the step
 * and loads the analytics and rating storage helpers. The left button routes to onNegativeAction
 * and the right one to onPositiveAction. Each logs an event, writes a rating state into
 * RatingStorage, and then opens the next step through RatingHelper, the store page or the feedback
 * intent, or postpones the prompt by thirty days. onDestroy resets the prompt schedule when the
 * dialog closes with no handled answer.
 */
package app.rating;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.debug.AppContext;
import app.resources2.StringIds;
import app.resources2.ViewIds;
import app.text.AppInfo;
import app.text.IntentFactory;
import app.text.Log2;
import app.text.MarketLauncher;
import app.text.RatingHelper;
import app.tracking.AnalyticsEvent;
import app.tracking.ScreenEventTracker;

import java.util.Calendar;

import rating.RatingStorage;
import by.dalviria.android.R;
import common.AppContextProvider;

public class RatingDialogFragment extends DialogFragment {

    /**
     * Current step, 1 to 3, taken from the "typeView" argument; any other value keeps the layout's
     * texts, and both buttons then do nothing.
     */
    public int step;
    public String appInfo;
    public String appLabel;
    public RatingBar ratingBar;
    public Button leftButton;
    public Button rightButton;
    public TextView messageView;
    /**
     * Set once an answer has been acted on; onDestroy skips its reset when this is true.
     */
    public boolean handled;
    /**
     * Both helpers stay null until updateContent runs, which is why logEvent, setRatingState and
     * setNextPromptTime check for null.
     */
    public ScreenEventTracker analytics;
    public RatingStorage ratingPrefs;

    private void onLeftClick(View view) {
        onNegativeAction();
    }

    private void onRightClick(View view) {
        onPositiveAction();
    }

    /**
     * The rating bar shows five stars for display only. Step 1 keeps the layout's button texts and
     * fills the app label into the "__app_name__" placeholder; steps 2 and 3 hide the bar and
     * relabel both buttons.
     */
    public final void updateContent() {
        analytics =  Log2.getHelper(ScreenEventTracker.class);
        ratingPrefs = Log2.getHelper(RatingStorage.class);
        ratingBar.setRating(5);
        ratingBar.setClickable(false);
        ratingBar.setIsIndicator(true);
        if (step == 1) {
            messageView.setText(getActivity()
                    .getString(StringIds.rating_dialog_title_step_1)
                    .replace("__app_name__", appLabel)
            );
        } else {
            ratingBar.setVisibility(View.GONE);
            if (step == 2) {
                messageView.setText(AppContext.get().getText(StringIds.rating_dialog_title_step_2));
                leftButton.setText(AppContext.get().getText(StringIds.not_now));
                rightButton.setText(AppContext.get().getText(StringIds.want));
            } else {
                if (step == 3) {
                    messageView.setText(AppContext.get().getText(StringIds.rating_dialog_title_step_3));
                    leftButton.setText(AppContext.get().getText(StringIds.not_now));
                    rightButton.setText(AppContext.get().getText(StringIds.share));
                }
            }
        }
    }

    /**
     * The step checks are separate ifs, but step does not change here, so at most one branch runs.
     * Step 1 moves on to the dislike follow-up; steps 2 and 3 postpone the prompt.
     */
    public final void onNegativeAction() {
        if (step == 1) {
            logEvent(new AnalyticsEvent("popup_1", "dislike"));
            onDislikeStep();
            dismiss();
            handled = true;
        }
        if (step == 2 || step == 3) {
            logEvent(new AnalyticsEvent(step == 2 ? "popup_2" : "popup_3", "no"));
            postponeRating();
        }
    }

    /**
     * Step 1 moves on to the like follow-up. Steps 2 and 3 open the store page or the feedback
     * intent and store state 4, which also stops onDestroy's reset.
     */
    public final void onPositiveAction() {
        if (step == 1) {
            logEvent(new AnalyticsEvent("popup_1", "like"));
            onLikeStep();
            handled = true;
            dismiss();
        }
        if (step == 2) {
            logEvent(new AnalyticsEvent("popup_2", "yes"));
            rateInStore();
            handled = true;
            setRatingState(4);
            dismiss();
        }

        if (step == 3) {
            logEvent(new AnalyticsEvent("popup_3", "yes"));
            shareApp();
            handled = true;
            setRatingState(4);
            dismiss();
        }
    }

    /**
     * Stores state 1 and sets the next check to now plus 30 calendar days, with Calendar rolling
     * over month and year ends.
     */
    public final void postponeRating() {
        setRatingState(1);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, 30);
        setNextPromptTime(calendar.getTimeInMillis());
        dismiss();
    }

    public final void rateInStore() {
        MarketLauncher.openMarketPage(getActivity());
    }

    public final void shareApp() {
        // Builds the feedback intent from the appInfo argument and the current device info.
        getActivity().startActivity(IntentFactory.feedbackIntent(getActivity(), appInfo, AppInfo.getDeviceInfo()));
    }

    public final void onLikeStep() {
        logEvent(new AnalyticsEvent("popup_2", "view"));
        completeWithStatus(2);
    }

    public final void onDislikeStep() {
        logEvent(new AnalyticsEvent("popup_3", "view"));
        completeWithStatus(3);
    }

    /**
     * Events are dropped when the tracker has not been loaded yet.
     */
    public final void logEvent(AnalyticsEvent analyticsEvent) {
        if (analytics != null) {
            analytics.trackEvent(AppContextProvider.empty(), analyticsEvent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null; a missing "typeView" reads as 0, so no step matches.
        step = getArguments().getInt("typeView");
        appInfo = getArguments().getString("appInfo");
        appLabel = getArguments().getString("appLabel");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_googleplay_rating_dialog, container, false);
    }

    @Override
    public void onDestroy() {
        // dialog closed without an answer: ask again later
        if (!handled && ratingPrefs != null) {
            // State 4 is what the positive answers on steps 2 and 3 store. Any other state is
            // rewound to 0, with a launch counter of 5 and a next check 30 days ahead.
            if (ratingPrefs.getState() != 4) {
                ratingPrefs.setState(0);
                ratingPrefs.setLaunchCounter(5);
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_YEAR, 30);
                ratingPrefs.setTimeToStartRatingCheck(calendar.getTimeInMillis());
            }
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ratingBar = (RatingBar) view.findViewById(ViewIds.ratingBar);
        messageView = (TextView) view.findViewById(ViewIds.message);
        leftButton = (Button) view.findViewById(ViewIds.buttonLeft);
        leftButton.setOnClickListener((v) -> RatingDialogFragment.this.onLeftClick(v));
        rightButton = (Button) view.findViewById(ViewIds.buttonRight);
        rightButton.setOnClickListener((v) -> RatingDialogFragment.this.onRightClick(v));
        // Needs the views bound above, and loads the helpers the click handlers rely on.
        updateContent();
    }

    /**
     * The state is stored before RatingHelper.showDialogFor is called, so the prefs it receives
     * already carry the new value.
     */
    public final void completeWithStatus(int result) {
        setRatingState(result);
        RatingHelper.showDialogFor(getActivity(), ratingPrefs);
    }

    public final void setRatingState(int status) {
        if (ratingPrefs != null) {
            ratingPrefs.setState(status);
        }
    }

    public final void setNextPromptTime(long timestamp) {
        if (ratingPrefs != null) {
            ratingPrefs.setTimeToStartRatingCheck(timestamp);
        }
    }

}
