/*
 * Fills a ListView with SheetList entries, each row showing the sheet name and its count of active
 * elements. getView inflates a new row from rowlayout_sheet_list on every call and reads the entry
 * at that position from the list passed to the constructor.
 */
package rd.marqer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import rd.marqer.R;
import rd.marqer.entity.SheetList;

public class SheetListArrayAdapter extends ArrayAdapter {

    private final Context context;
    private final List<SheetList> items;

    public SheetListArrayAdapter(Context context, List<SheetList> items) {
        // The layout given to the superclass is not the one this getView inflates.
        super(context, R.layout.rowlayout, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 2. Get rowView from inflater
        View rowView = inflater.inflate(R.layout.rowlayout_sheet_list, parent, false);
        // 3. Get title & counter views from the rowView
        TextView label = (TextView) rowView.findViewById(R.id.label);
        TextView activeCount = (TextView) rowView.findViewById(R.id.active_count);
        // 4. Set the text for textView

        String title = items.get(position).getName();
        // A fixed label followed by the active-element count; a count missing from the data shows
        // as 0.
        String desc = "Активировано: " + items.get(position).getCntActiveElement();

        label.setText(title);
        activeCount.setText(desc);

        return rowView;
    }

    public List<SheetList> getItems() {
        return items;
    }
}
