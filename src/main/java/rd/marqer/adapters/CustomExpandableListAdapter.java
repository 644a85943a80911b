/*
 * Backs an expandable list with a list of titles and a map from each title to its lines. Group
 * positions index the titles, each child is looked up through its group's title, and every row is
 * a plain text view from the platform's stock layouts.
 */
package rd.marqer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

// A group per title, its detail lines as the children
public class CustomExpandableListAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<String> titles;
    /**
     * Keyed by the titles; every title needs an entry here, or the child lookups below fail on
     * null.
     */
    private final HashMap<String, List<String>> details;

    public CustomExpandableListAdapter(Context context, List<String> titles, HashMap<String, List<String>> details) {
        this.context = context;
        this.titles = titles;
        this.details = details;
    }

    @Override
    public int getGroupCount() {
        return titles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The lookup goes through the title, so two groups with the same title share one list of
        // lines.
        return details.get(titles.get(groupPosition)).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return titles.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return details.get(titles.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions and child ids repeat across groups (each group's first child is
        // 0), so they are not reported as stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return textView(android.R.layout.simple_expandable_list_item_1, getGroup(groupPosition), parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return textView(android.R.layout.simple_list_item_1, getChild(groupPosition, childPosition), parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Inflates a new row from the given layout on each call, using the parent for layout params
     * without attaching to it.
     */
    private View textView(int layout, String text, ViewGroup parent) {
        TextView view = (TextView) LayoutInflater.from(context).inflate(layout, parent, false);
        view.setText(text);
        return view;
    }
}
