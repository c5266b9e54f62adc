/*
 * Supplies intents that the menu tries in order until one starts.
 */
package menu;

import android.content.Intent;

public interface IntentProvider {

    Intent[] getIntents();
}
