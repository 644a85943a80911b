/*
 * Shows the state history of one object, read from the "object" extra of the host activity's
 * intent. The object's name becomes the title, and the current user's id and the object code are
 * sent to the API asynchronously. A 200 response is grouped by creation date into an expandable
 * list, with dates as groups and title and description lines as children. Every response code is
 * shown in a toast, and only a 200 fills the list.
 */
package rd.marqer.ui.states;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import rd.marqer.App;
import rd.marqer.R;
import rd.marqer.adapters.CustomExpandableListAdapter;
import rd.marqer.entity.ObjectsDetail;
import rd.marqer.entity.State;
import rd.marqer.entity.UserDetails;
import rd.marqer.entity.serializable.SerializableObjectDetail;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StatesHistory extends Fragment {

    View view;
    List<String> expandableListTitle;
    HashMap<String, List<String>> expandableListDetail;
    ExpandableListAdapter expandableListAdapter;
    ExpandableListView expandableListView;

    ListView listView;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        view = inflater.inflate(R.layout.fragment_states_history, container, false);

        UserDetails userDetails = App.getUser_2();

        // The host intent must carry extras. Without an "object" extra the empty layout is
        // returned and no request is made.
        SerializableObjectDetail serializableObjectDetail = (SerializableObjectDetail) getActivity().getIntent().getExtras().getSerializable("object");
        if(serializableObjectDetail == null) return view;

        ObjectsDetail objectsDetail = serializableObjectDetail.getObject();
        String objectName = objectsDetail.getName();
        String objectCode = objectsDetail.getCode();

        TextView titleTextView = view.findViewById(R.id.history_list_title);
        titleTextView.setText(objectName);

        App.getApi().getObjectStatesHistory(userDetails.getId(), objectCode).enqueue(new Callback<List<State>>() {
            @Override
            public void onResponse(Call call, Response response) {
                // The response can arrive after the fragment has been detached, and then it is
                // dropped instead of touching the missing context.
                if (!isAdded()) return;
                App.logToast(getContext(), "Ответ сервера: " + response.code());
                if(response.code() == 200) {
                    List<State> list = (List<State>) response.body();

                    // LinkedHashMap keeps dates in the order they first appear in the response,
                    // which later becomes the group order. For example, states dated A, B, A give
                    // group A with four lines and group B with two.
                    HashMap<String, List<String>> expandableListDetail = new LinkedHashMap<String, List<String>>();
                    for(int i = 0; i < list.size(); i++) {
                        State state = list.get(i);
                        // Each state appends two children, its title and its note, to the list for
                        // its date. The list is created the first time that date appears.
                        List<String> itemList = expandableListDetail.containsKey(state.getDateCreated()) ? expandableListDetail.get(state.getDateCreated()) : new ArrayList<>();
                        itemList.add("Заговок: " +state.getState());
                        itemList.add("Описание: " +state.getNote());
                        expandableListDetail.put(state.getDateCreated(), itemList);
                    }

                    expandableListView = (ExpandableListView) view.findViewById(R.id.history_list_states);
                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    expandableListAdapter = new CustomExpandableListAdapter(getContext(), expandableListTitle, expandableListDetail);
                    expandableListView.setAdapter(expandableListAdapter
                    );
                }

            }

            @Override
            public void onFailure(Call call, Throwable t) {
                App.logToast(t.getMessage());
            }
        });

        return view;
    }
}
