package by.dalviria.android.widgettut;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.widget3.WidgetJobs;

/**
 * Enabled while home-screen widgets exist; after a reboot it schedules their refresh jobs again.
 */
public class TUTBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            WidgetJobs.rescheduleAll(context);
        }
    }
}
