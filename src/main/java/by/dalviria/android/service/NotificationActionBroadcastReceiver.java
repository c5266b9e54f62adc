/*
 * Handles taps on notification actions. The intent's extras name the action, may carry an
 * analytics event to log, and for add-to-favourites give the news id. The favourite is sent to the
 * API with a bare subscribe, and a centred long toast is shown without waiting for the result.
 */
package by.dalviria.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import app.text.Log2;
import app.tracking.AnalyticsEvent;
import app.tracking.ScreenEventTracker;

import by.melvono.core.data.favorites.Favorite;
import by.dalviria.android.R;
import by.dalviria.android.app.BaseApplication;

import notification.NotificationAction;

import common.AppContextProvider;

public class NotificationActionBroadcastReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(final Context context, Intent intent) {
        NotificationAction action = NotificationAction.fromKey(intent.getStringExtra("action.key"));
        
        // Null when the intent carries no event, in which case tracking is skipped.
        AnalyticsEvent event = (AnalyticsEvent) intent.getSerializableExtra("tracker_event.key");

        if(event != null) {
            Log2.getHelper(ScreenEventTracker.class).trackEvent(AppContextProvider.empty(),event);
        }
        
        if(action == NotificationAction.ADD_TO_FAVOURITES){
            // With no id extra the value is -1, and that value is still sent as the Favorite.
            int id = intent.getIntExtra("news_id.key", -1);        
        
            BaseApplication.getInstance().getApi().addFavorites(new Favorite(id)).subscribe();
        
            Toast toast = Toast.makeText(context, R.string.added_to_favourites, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

    }
}
