/*
 * Location rows for ListViewAdapter: the name is the only line, since the subtitle is null and the
 * second text view is left empty.
 */
package rd.marqer.adapters;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import rd.marqer.entity.Location;

public class LocationsListViewAdapter extends ListViewAdapter<Location> {

    public LocationsListViewAdapter(Context context, FragmentActivity activity, List<Location> data) {
        super(context, data);
    }

    @Override
    String title(Location location) {
        return location.getName();
    }

    @Override
    String subtitle(Location location) {
        return null;
    }
}
