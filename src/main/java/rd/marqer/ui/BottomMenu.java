/*
 * Connects the bottom navigation bar, found by the id nav_view, so that each of its three items
 * opens its matching screen with no transition animation. The listener is set in onPostCreate,
 * which runs after onCreate, so a subclass's layout is already in place when the bar is looked up.
 * getInstance hands out one shared object, built when its holder class first loads.
 */
package rd.marqer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import rd.marqer.R;
import rd.marqer.activities.AbstractActivity;
import rd.marqer.activities.JournalActivity;
import rd.marqer.activities.ObjectsActivity;
import rd.marqer.activities.ScanActivity;

public class BottomMenu extends AbstractActivity {
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Any activity extending this one needs a view with this id in its layout, or the listener
        // call below gets a null view.
        BottomNavigationView navView = findViewById(R.id.nav_view);
        navView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.navigation_journal:
                        startActivity(new Intent(getApplicationContext(), JournalActivity.class));
                        // Passing zero for both animations turns off the slide between screens, so
                        // switching tabs looks instant.
                        overridePendingTransition(0, 0);
                        return true;
                    case R.id.navigation_objects:
                        startActivity(new Intent(getApplicationContext(), ObjectsActivity.class));
                        overridePendingTransition(0, 0);
                        return true;
                    case R.id.navigation_scan:
                        startActivity(new Intent(getApplicationContext(), ScanActivity.class));
                        overridePendingTransition(0, 0);
                        return true;
                }
                // Any other item id is not handled, and returning false leaves the bar's selection
                // as it was.
                return false;
            }
        });
    }
    /**
     * The nested holder class is loaded only on the first getInstance call, and the JVM makes that
     * one-time setup thread-safe.
     */
    private static class BottomMenuHandler{
        private static final BottomMenu instance = new BottomMenu();
    }

    public static BottomMenu getInstance() {
        return BottomMenuHandler.instance;
    }
}
