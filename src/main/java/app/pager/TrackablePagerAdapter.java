/*
 * A pager adapter that reports the page the user settles on. setPrimaryItem restarts a single
 * timer whenever the primary position changes, and the timer's task calls trackPosition.
 * trackPosition looks up the page's tag through getItemTag and sends it as a screen view for a
 * String or as an event for an AnalyticsEvent. IllegalStateException from the base adapter's
 * destroyItem, and any Throwable from its setPrimaryItem, is logged rather than thrown. stopTimer
 * cancels a report that is still pending.
 */
package app.pager;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import common.AppContextProvider;

import app.text.Log2;

import app.logging.ErrorReporter;

import app.tracking.AnalyticsEvent;
import app.tracking.ScreenEventTracker;

import java.util.Timer;
import java.util.TimerTask;

public abstract class TrackablePagerAdapter extends FragmentStatePagerAdapter {
	
	/**
	 * -1 matches no page, so the first setPrimaryItem call always schedules tracking.
	 */
	public int currentPosition = -1;
	public Timer timer = new Timer();
	
	public TrackablePagerAdapter(FragmentManager fm) {
		super(fm);
    }
	
	public abstract Object getItemTag(int position);


	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Log.i("TrackableFSPAdapter","destroyItem position:" + position);
		try {
			super.destroyItem(container, position, object);
		} catch(IllegalStateException ex) {
			Log2.getHelper(ErrorReporter.class).logError(ex);
		}
	}

	@Override
	public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
		Log.i("TrackableFSPAdapter","setPrimaryItem position:" + position);
		
		// setPrimaryItem is called again for the page already shown. This comparison keeps those
		// repeat calls from restarting the delay.
		if(currentPosition != position) {
			currentPosition = position;
			// A cancelled Timer refuses new tasks, so the old one is dropped and a fresh one
			// replaces it.
			timer.cancel();
			timer = new Timer();
			// the page is tracked only once it has stayed primary for five seconds
			timer.schedule(new TimerTask() {
				public void run() {
			        // Runs on the timer's own thread. The fragment may have lost its activity by
			        // then, and in that case nothing is tracked. The object passed in must be a
			        // Fragment, or this cast throws.
			        Activity activity = ((Fragment)object).getActivity();
			        if(activity != null) {
			        	trackPosition(activity, position);
				    }
				}
			}, 5 * 1000L);
		}
		try {
			super.setPrimaryItem(container, position, object);
		} catch(Throwable ex) {
			// A missing FragmentManager gets its own log line before the exception, which helps
			// explain this failure.
			if(((Fragment) object).getFragmentManager() == null) {
				Log2.getHelper(ErrorReporter.class).log("there is no FragmentManager in " + object);
			}
			Log2.getHelper(ErrorReporter.class).logError(ex);
		}
	}
	
	public void stopTimer() {
		Log.i("TrackableFSPAdapter","stopTask()");
		if(timer != null){
			this.timer.cancel();
		}
	}

	/**
	 * A tag of any other type, or null, sends nothing.
	 */
	public void trackPosition(Activity activity, int position) {
		Object itemTag = getItemTag(position);
		
		if(itemTag instanceof String) {
			Log.w("TrackableFSPAdapter","track :" + itemTag);
			Log2.getHelper(ScreenEventTracker.class).trackScreen(activity, (String)itemTag);
		} 
		if(itemTag instanceof AnalyticsEvent) {
			AnalyticsEvent event = (AnalyticsEvent)itemTag;
			Log.w("TrackableFSPAdapter","track action:" + event.getAction() + " category:"+event.getCategory() + " label:" + event.getLabel());
			Log2.getHelper(ScreenEventTracker.class).trackEvent(AppContextProvider.empty(), event);
		} 
	}

}
