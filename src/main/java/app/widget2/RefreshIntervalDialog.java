/*
 * Shows the refresh choices from a string array as a single-choice dialog and tracks the tapped
 * choice as a RefreshInterval by its position. It calls the subclass's onIntervalChosen when the
 * positive button is pressed, or onCancelled on cancel. The first interval is preselected and
 * stored before the dialog shows, so getSelection has a value even without a tap.
 */
package app.widget2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import by.dalviria.android.R;

public abstract class RefreshIntervalDialog {
    public Context context;
    public RefreshInterval selectedInterval;

    public RefreshIntervalDialog(Context context) {
        this.context = context;
    }

    private void onIntervalSelected(DialogInterface dialogInterface, int which) {
        // The row position maps to the enum by declaration order, so row 1 gives EVERY_3_HOURS;
        // the array's rows must follow that order.
        selectedInterval = RefreshInterval.values()[which];
    }

    private void onIntervalConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        onIntervalChosen(which);
    }

    private void onDialogCancelled(DialogInterface dialog) {
        onCancelled(dialog);
    }

    public abstract void onCancelled(DialogInterface dialog);

    public abstract void onIntervalChosen(int which);

    public boolean display() {
        // Uses a fixed dialog style resource rather than resolving dialogTheme from the context.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.Theme_TUTBY_Dialog));
        builder.setTitle(context.getString(R.string.widget_auto_refresh_title));
        int intervalIndex = 0;
        selectedInterval = RefreshInterval.values()[intervalIndex];
        builder.setSingleChoiceItems(R.array.widget_auto_refresh_items, intervalIndex, (dialog, which) -> onIntervalSelected(dialog, which));
        builder.setOnCancelListener(dialog -> onDialogCancelled(dialog));
        builder.setPositiveButton(R.string.widget_auto_refresh_button, (dialog, which) -> onIntervalConfirmed(dialog, which));
        AlertDialog dialog = builder.create();
        dialog.show();
        return true;
    }

    public RefreshInterval getSelection() {
        return selectedInterval;
    }

    public enum RefreshInterval {
        EVERY_HOUR,
        EVERY_3_HOURS,
        EVERY_6_HOURS,
        MANUALY;

        public static RefreshInterval[] all() {
            return new RefreshInterval[]{
                    EVERY_HOUR,
                    EVERY_3_HOURS,
                    EVERY_6_HOURS,
                    MANUALY
            };
        }

        public int getHours() {
            // Turns the choice into hours between refreshes: 1, 3 or 6, and 0 for MANUALY.
            switch (this) {
                case MANUALY:
                    return 0;
                case EVERY_HOUR:
                    return 1;
                case EVERY_3_HOURS:
                    return 3;
                case EVERY_6_HOURS:
                    return 6;
                default:
                    return 0;
            }
        }
    }
}
