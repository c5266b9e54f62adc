package offline;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-alone screen around the offline archive.
 */
public class OfflineActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new OfflineFragment()).commit();
        }
    }
}
