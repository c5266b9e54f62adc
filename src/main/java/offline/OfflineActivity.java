/*
 * Activity that hosts OfflineFragment as its whole content, under the app's chosen theme.
 */
package offline;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import by.dalviria.android.app.BaseApplication;

/**
 * Stand-alone screen around the offline archive.
 */
public class OfflineActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the views created there use it.
        setTheme(BaseApplication.getInstance().getThemeResId());
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment, so adding it again would
        // create a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new OfflineFragment()).commit();
        }
    }
}
