/*
 * Shows the location history of one object passed to the host activity as its "object" extra. It
 * reads the SerializableObjectDetail, puts the object's name in the title and asks the API for
 * that object's history for the current user. On a 200 reply, each Location becomes a "name
 * dateUpdate" row in a plain ArrayAdapter. Two text links navigate away: one reopens
 * ObjectActivity with the same object, the other opens ObjectsActivity. When the extra is absent,
 * only the inflated layout is returned, with no request and no click handlers.
 */
package rd.marqer.ui.location;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import rd.marqer.App;
import rd.marqer.R;
import rd.marqer.activities.ObjectActivity;
import rd.marqer.activities.ObjectsActivity;
import rd.marqer.entity.Location;
import rd.marqer.entity.ObjectsDetail;
import rd.marqer.entity.UserDetails;
import rd.marqer.entity.serializable.SerializableObjectDetail;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LocationsHistory extends Fragment {

    View view;
    ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_locations_history, container, false);
        UserDetails userDetails = App.getUser_2();

        // The object comes from the host activity's intent rather than from fragment arguments, so
        // the fragment relies on how the activity was started.
        SerializableObjectDetail serializable = (SerializableObjectDetail) getActivity().getIntent().getExtras().getSerializable("object");

        if(serializable != null){

            ObjectsDetail objectsDetail = serializable.getObject();

            String objectName = objectsDetail.getName();
            // ObjectsDetail holds the id as a string; a non-numeric id throws
            // NumberFormatException here, before any request is sent.
            int objectId = Integer.parseInt(objectsDetail.getId());

            TextView title = (TextView) view.findViewById(R.id.history_list_title);
            title.setText(objectName);

            App.getApi().getObjectLocationsHistory(userDetails.getId(), objectId).enqueue(new Callback<List<Location>>() {
                @Override
                public void onResponse(Call<List<Location>> call, Response<List<Location>> response) {
                    // The reply can arrive after the fragment is detached, when getContext would
                    // return null; returning early avoids touching views and the context in that
                    // state.
                    if (!isAdded()) return;

                    int responseCode = response.code();
                    // The HTTP status is toasted for every reply, including non-200 ones that show
                    // no list.
                    App.logToast(getContext(), "Ответ сервера: " + responseCode);

                    if(responseCode == 200){

                        List<Location> locations = response.body();

                        listView = (ListView) view.findViewById(R.id.history_list_locations);

                        // The array is sized to the reply so each index maps to one location, e.g.
                        // three locations fill values[0] to values[2] in response order.
                        String[] values = new String[locations.size()];

                        for (int i = 0; i < locations.size(); i++){

                            Location location = locations.get(i);

                            values[i] = location.getName() + " "+location.getDateUpdate();

                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                getContext(),
                                android.R.layout.simple_list_item_1,
                                android.R.id.text1,
                                values);

                        listView.setAdapter(adapter);
                    }
                }

                @Override
                public void onFailure(Call<List<Location>> call, Throwable t) {

                    App.logToast(getContext(), t.getMessage());

                }
            });

            TextView backToObject = view.findViewById(R.id.history_list_back_to_object);
            backToObject.setOnClickListener((navigation) -> {
                Intent intent = new Intent(view.getContext(), ObjectActivity.class);
                // Passes the same serializable back so ObjectActivity receives the object it was
                // originally opened with.
                intent.putExtra("object", serializable);
                startActivity(intent);
            });

            TextView backToList = view.findViewById(R.id.history_list_back_to_list);
            backToList.setOnClickListener((navigation) -> {
                startActivity(new Intent(view.getContext(), ObjectsActivity.class));
            });

        }

        return view;
    }

}
