/*
 * The journal screen opens on the sheets list under the bottom menu's journal item, and its
 * options menu swaps in the sheets, locations, employees or feedback screen, each as a fresh
 * fragment.
 */
package rd.marqer.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import rd.marqer.R;
import rd.marqer.ui.BottomMenu;
import rd.marqer.ui.employees.EmployeesFragment;
import rd.marqer.ui.feedback.FeedbackFragment;
import rd.marqer.ui.location.LocationsList;
import rd.marqer.ui.sheet.SheetFragment;

public class JournalActivity extends BottomMenu {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showMenuScreen(R.id.navigation_journal, new SheetFragment());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated journal menu show.
        getMenuInflater().inflate(R.menu.journal, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each matched item swaps the fragment and returns true to mark it handled; any other item
        // goes on to super.
        switch (item.getItemId()) {
            case R.id.journal_sheets:
                showFragment(new SheetFragment());
                return true;
            case R.id.journal_locations:
                showFragment(new LocationsList());
                return true;
            case R.id.journal_employees:
                showFragment(new EmployeesFragment());
                return true;
            case R.id.journal_feedback:
                showFragment(new FeedbackFragment());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
