/*
 * Employee rows for ListViewAdapter: each user's name is the first line and their email the
 * second, in the order of the given list.
 */
package rd.marqer.adapters;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import rd.marqer.entity.UserDetails;

public class EmployeesListViewAdapter extends ListViewAdapter<UserDetails> {

    public EmployeesListViewAdapter(Context context, FragmentActivity activity, List<UserDetails> data) {
        super(context, data);
    }

    @Override
    String title(UserDetails employee) {
        return employee.getName();
    }

    @Override
    String subtitle(UserDetails employee) {
        return employee.getEmail();
    }
}
