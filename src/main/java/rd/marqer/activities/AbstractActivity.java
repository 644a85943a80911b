/*
 * Base activity whose subclasses show fragments in one frame: showMenuScreen sets the bottom-menu
 * layout and checks its item, then showFragment puts the fragment in frame_container.
 */
package rd.marqer.activities;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import rd.marqer.R;

public abstract class AbstractActivity extends AppCompatActivity {

    // Shows a screen of the bottom menu: its layout, its item checked, its fragment
    protected void showMenuScreen(int menuItemId, Fragment fragment) {
        setContentView(R.layout.activity_menu);
        ((BottomNavigationView) findViewById(R.id.nav_view)).setSelectedItemId(menuItemId);
        showFragment(fragment);
    }

    protected void showFragment(Fragment fragment) {
        // No back stack entry is made, so Back does not undo this swap; the layout set earlier
        // must hold frame_container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, fragment)
                .commit();
    }
}
