/*
 * A RecyclerView adapter over a list it shares with its caller: each row is the platform's
 * two-line item, filled through the subclasses' title and subtitle. removeItem and restoreItem
 * change the list and tell the view.
 */
package rd.marqer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

// The rows of a user's list (locations, employees): a title and a subtitle each
public abstract class ListViewAdapter<T> extends RecyclerView.Adapter<ListViewAdapter.ViewHolder> {

    /**
     * This is the caller's own list; changes made through getData need a matching notify call
     * before they show.
     */
    List<T> data;
    Context context;

    ListViewAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data;
    }

    abstract String title(T item);

    abstract String subtitle(T item);

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, viewGroup, false);
        // Opaque white, so the buttons SwipeHelper draws beneath a row show only where the row has
        // slid aside.
        view.setBackgroundColor(0xFFFFFFFF);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        viewHolder.title.setText(title(data.get(position)));
        viewHolder.subtitle.setText(subtitle(data.get(position)));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * The position must be within the list. Restoring the removed item at the same position brings
     * the order back: removing 0 from [A, B] leaves [B], and restoring A at 0 gives [A, B].
     */
    public void removeItem(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }

    public void restoreItem(T item, int position) {
        data.add(position, item);
        notifyItemInserted(position);
    }

    public List<T> getData() {
        return data;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView subtitle;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(android.R.id.text1);
            subtitle = itemView.findViewById(android.R.id.text2);
        }
    }
}
