/*
 * Binds a list of ObjectsDetail records to RecyclerView rows, showing each record's name, code,
 * last-modified day, last state, last location and a QR image fetched with Picasso. Tapping a row
 * wraps that record in a SerializableObjectDetail and opens ObjectActivity with it. The adapter
 * holds the list it is given, so removeItem and restoreItem change the caller's list, until
 * setFilter swaps in its own copy. Every change to the list goes through a notify call so the
 * RecyclerView stays in step with it.
 */
package rd.marqer.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rd.marqer.App;
import rd.marqer.R;
import rd.marqer.activities.ObjectActivity;
import rd.marqer.entity.Location;
import rd.marqer.entity.ObjectsDetail;
import rd.marqer.entity.State;
import rd.marqer.entity.serializable.SerializableObjectDetail;

public class RecyclerViewAdapter  extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder>{

    /**
     * Starts as the caller's own list instance; getData hands out this same live reference.
     */
    List<ObjectsDetail> data;
    Context context;
    FragmentActivity activity;

    public RecyclerViewAdapter(Context context, FragmentActivity activity, List<ObjectsDetail> data1){
        this.context = context;
        this.activity = activity;
        this.data = data1;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type, so a holder made for one
        // position is not reused to show another.
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position){
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.rowlayout_object_list, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        viewHolder.itemName.setText(data.get(position).getName());
        viewHolder.itemCode.setText(data.get(position).getCode());
        String lastDate = data.get(position).getLastModifyDate();
        // When the date is null or empty the view's text is left as it is.
        if (lastDate != null && !lastDate.isEmpty()) {
          try {
              // Parses the full date and time, then reuses the same formatter with a shorter
              // pattern, so only the day, month and year part is shown.
              SimpleDateFormat sourceFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
              Date parsed = sourceFormat.parse(lastDate);
              sourceFormat.applyPattern("dd.MM.yyyy");
              viewHolder.lastDate.setText(sourceFormat.format(parsed));
          } catch (ParseException e) {
             // On a string that does not match the pattern, a toast shows the parse message and
             // the date text stays unchanged.
             App.logToast(context, e.getMessage());
          }
        }
        State lastState = data.get(position).getLastState();
        Location lastLocation = data.get(position).getLastLocation();
        if (lastState != null) {
            viewHolder.stateName.setText(lastState.getState());
        } else {
            viewHolder.stateName.setText("");
        }
        if (lastLocation != null) {
            viewHolder.locationName.setText(lastLocation.getName());
        } else {
            viewHolder.locationName.setText("");
        }
        // Looks up the row with getAdapterPosition when the click happens rather than using the
        // bound position, so a row still opens the right record after removals or inserts above
        // it.
        viewHolder.clickableLayout.setOnClickListener(v -> {
            try {
                SerializableObjectDetail serObjectDetail = new SerializableObjectDetail(data.get(viewHolder.getAdapterPosition()));
                Intent intent = new Intent(context, ObjectActivity.class);
                intent.putExtra("object", serObjectDetail);
                activity.startActivity(intent);
            }catch (Exception e){
                App.logToast(e.getMessage());
            }
        });
        try{
            String imageLink = data.get(position).getQrCodeFile();
            if (imageLink != null) {
                // The stored QR path is appended to a fixed base address; rows without a path load
                // nothing.
                Picasso.get().load("https://service.example" + imageLink).into(viewHolder.itemQr);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the row's child views once when the holder is created, so binding only sets their
     * contents.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        View container;
        TextView itemName;
        TextView itemCode;
        ImageView itemQr;
        TextView stateName;
        TextView locationName;
        TextView lastDate;
        LinearLayout clickableLayout;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView;
            itemName = (TextView)itemView.findViewById(R.id.objectNameInList);
            itemCode = (TextView)itemView.findViewById(R.id.object_code);
            stateName = (TextView)itemView.findViewById(R.id.objectStateNameInList);
            locationName = (TextView)itemView.findViewById(R.id.objectLocationNameInList);
            itemQr = (ImageView)itemView.findViewById(R.id.icon);
            lastDate = (TextView)itemView.findViewById(R.id.object_list_last_date);
            clickableLayout = itemView.findViewById(R.id.object_list_clickable_layout);
        }
    }

    /**
     * Position must be a valid index; the notify call lets the RecyclerView animate just that row
     * away.
     */
    public void removeItem(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Undoes removeItem when given the same item and position; position may range from 0 to the
     * current size.
     */
    public void restoreItem(ObjectsDetail item, int position) {
        data.add(position, item);
        notifyItemInserted(position);
    }

    public List<ObjectsDetail> getData(){
        return data;
    }

    /**
     * Copies the given items into a new list, so later changes to listItem do not reach the
     * adapter, then redraws every row.
     */
    public void setFilter(List<ObjectsDetail> listItem){
        this.data = new ArrayList<>();
        this.data.addAll(listItem);
        notifyDataSetChanged();
    }
}
