/*
 * The objects screen shows the bottom menu with its objects item checked and the user's objects
 * list in the frame.
 */
package rd.marqer.activities;

import android.os.Bundle;

import rd.marqer.R;
import rd.marqer.ui.BottomMenu;
import rd.marqer.ui.objects.fragments.ObjectsList;

public class ObjectsActivity extends BottomMenu {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showMenuScreen(R.id.navigation_objects, new ObjectsList());
    }
}
