/*
 * Handles row clicks in an AdapterView by reading the clicked ObjectsDetail from the adapter and
 * opening ObjectActivity with the object's name and numeric id as extras. CustomObject pairs the
 * row position with the object, but only the object is read when building the intent.
 */
package rd.marqer.ui.objects.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;

import rd.marqer.activities.ObjectActivity;
import rd.marqer.entity.ObjectsDetail;

public class ObjectListItemListener implements AdapterView.OnItemClickListener {
    private Context context;
    private final FragmentActivity activity;

    public ObjectListItemListener(Context context, FragmentActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Adapter adapter = parent.getAdapter();
        // The adapter's items must be ObjectsDetail instances, or this cast throws
        // ClassCastException.
        ObjectsDetail objectsDetail = (ObjectsDetail) adapter.getItem(position);
        startNewActivity(view.getContext(), new CustomObject(position, objectsDetail));
    }

    private void startNewActivity(Context context, CustomObject customObject)
    {
        // The intent is built from the row view's context but is started through the stored
        // activity.
        Intent intent = new Intent(context, ObjectActivity.class);
        intent.putExtra("name", customObject.getObject().getName());
        // The id is stored as a string, and Integer.valueOf throws NumberFormatException if it is
        // not numeric.
        intent.putExtra("id", Integer.valueOf(customObject.getObject().getId()));
        activity.startActivity(intent);
    }

    class CustomObject implements Serializable {
        private int id;
        private ObjectsDetail objectsDetail;

        CustomObject(int id, ObjectsDetail objectsDetail) {
            this.id = id;
            this.objectsDetail = objectsDetail;
        }

        public int getId() {
            return id;
        }
        public ObjectsDetail getObject() {
            return objectsDetail;
        }
    }
}
