/*
 * Drives the rating popup from a RatingStorage state value. update moves the state to 1 once a
 * launch countdown or a stored time runs out. State 4 stops all of this. shouldShow is true for
 * any state other than 0 and 4. The show methods open a themed RatingDialogFragment whose
 * arguments carry the state and the app labels.
 */
package app.text;

import android.util.TypedValue;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import args.BundleBuilder;
import args.FragmentArgs;
import common.AppContextProvider;
import rating.RatingStorage;
import app.rating.RatingDialogFragment;
import by.dalviria.android.R;
import app.tracking.AnalyticsEvent;
import app.tracking.ScreenEventTracker;

import java.util.Calendar;

public class RatingHelper {
   /**
    * For example, state 1 gives true, while 0 or 4 give false.
    */
   public static boolean shouldShow(RatingStorage ratingStorage) {
      int value = ratingStorage.getState();
      boolean result = false;
      if (value != 0) {
         boolean isDismiss = value == 4;
         if (!isDismiss) {
            result = true;
         }
      }

      return result;
   }

   public static void showStyledDialog(FragmentActivity activity, DialogFragment dialog) {
      TypedValue tv = new TypedValue();
      // Resolves the tutSmallBannerStyle theme attribute to the style resource applied to the
      // dialog.
      activity.getTheme().resolveAttribute(R.attr.tutSmallBannerStyle, tv, true);
      dialog.setStyle(1, tv.resourceId);
      dialog.show(activity.getSupportFragmentManager(), "dialog");
   }

   public static void showInfoDialog(FragmentActivity activity, int loadingState) {
      // The arguments carry typeView (the state passed in), appInfo (the label with version code)
      // and appLabel (the plain label).
      showStyledDialog(activity, FragmentArgs.withArguments(new RatingDialogFragment(), (new BundleBuilder()).putInt("typeView", loadingState).putString("appInfo", AppInfo.getOwnAppLabel(activity, true)).putString("appLabel", AppInfo.getOwnAppLabel(activity, false)).build()));
   }

   public static void showDialogFor(FragmentActivity activity, RatingStorage ratingStorage) {
      showInfoDialog(activity, ratingStorage.getState());
   }

   public static void show(FragmentActivity activityContext, int loadingState, ScreenEventTracker frag) {
      AnalyticsEvent appLaunchEvent = new AnalyticsEvent("popup_1", "view");
      // Records a popup_1/view analytics event before the dialog is shown.
      frag.trackEvent(AppContextProvider.empty(), appLaunchEvent);
      showInfoDialog(activityContext, loadingState);
   }

   /** Counts launches down (or waits for the stored time) and then switches the state to 1. */
   public static void update(RatingStorage storage) {
      // In state 4 nothing changes: there is no countdown and no time check.
      if (storage.getState() != 4) {
         long nextRequestDate = storage.getTimeToStartRatingCheck();
         Calendar today = Calendar.getInstance();
         // A nonzero stored time takes precedence over the counter. Once that time passes, it is
         // cleared and the state is set to 1, so later calls use the counter again.
         if (nextRequestDate != 0L) {
            if (nextRequestDate - today.getTimeInMillis() <= 0L) {
               storage.setTimeToStartRatingCheck(0L);
               storage.setState(1);
            }

         } else {
            int callCount = storage.getLaunchCounter();
            // For example, from counter 3 the calls leave 2, then 1, then reset it to 5 and set
            // state 1. A counter of 0 or less triggers on the first call.
            if (callCount > 1) {
               storage.setLaunchCounter(callCount - 1);
            } else {
               storage.setLaunchCounter(5);
               storage.setState(1);
            }

         }
      }
   }
}
