/*
 * Lists the current user's locations in a RecyclerView, deletes them by swipe and adds new ones
 * through a dialog. The adapter starts over an empty list and is filled from getUserLocations on a
 * 200 reply. Only then is a SwipeHelper attached: its delete button removes the row locally and
 * shows an undo snackbar, and the server delete is sent when the snackbar closes by any means
 * other than its action. The add button opens an AlertDialog whose name is posted with the user id
 * as text/plain request bodies, and a 201 reply appends the returned Location. If App.getUser_2()
 * returns null, the bare layout is returned.
 */
package rd.marqer.ui.location;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rd.marqer.App;
import rd.marqer.R;
import rd.marqer.adapters.LocationsListViewAdapter;
import rd.marqer.entity.Location;
import rd.marqer.entity.UserDetails;
import rd.marqer.services.SwipeHelper;
import rd.marqer.services.Toaster;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LocationsList extends Fragment {

    /**
     * Shared by the load callback, the swipe delete and undo actions, and the add dialog; all of
     * them read and change rows through itemAdapter.getData().
     */
    LocationsListViewAdapter itemAdapter;
    RecyclerView listLayout;
    View view;
    /**
     * Holds the layout inflated for the most recently opened add dialog so the positive-button
     * listener can find its name field; it is replaced on each opening.
     */
    View editableFieldView;
    /**
     * Passed to the adapter at creation; reassigning this field later does not change the
     * reference the adapter was given.
     */
    List<Location> list = new ArrayList<>();

    /**
     * Index 0 holds x and index 1 holds y, both from MotionEvent.getX/getY and so relative to the
     * touched view.
     */
    private float[] lastTouchDownXY = new float[2];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_locations, container, false);
        UserDetails userDetails = App.getUser_2();

        // With no user, no adapter is created and no request or listener is set up.
        if(userDetails != null) {

            itemAdapter = new LocationsListViewAdapter(getContext(), getActivity(), list);
            listLayout = (RecyclerView) view.findViewById(R.id.locations_list);
            listLayout.setAdapter(itemAdapter);

            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Records coordinates for every touch event type, not only the initial press,
                    // so the array holds the latest event's position.
                    lastTouchDownXY[0] = event.getX();
                    lastTouchDownXY[1] = event.getY();

                    Toaster.showSuccess(event.getX() + " - "+event.getY());

                    // Returning false leaves the event unconsumed so it still reaches other
                    // handlers.
                    return false;
                }
            });

            final View.OnTouchListener listener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    lastTouchDownXY[0] = event.getX();
                    lastTouchDownXY[1] = event.getY();

                    Toaster.showSuccess(event.getX() + " - "+event.getY());
                    return false;
                }
            };

            View.OnClickListener listClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reads whatever the touch listeners last stored; before any touch both values
                    // are 0.
                    float x = lastTouchDownXY[0];
                    float y = lastTouchDownXY[1];

                    Toaster.showSuccess(lastTouchDownXY[0] + " - "+lastTouchDownXY[1]);;

                    Log.i("TAG", "onLongClick: x = " + x + ", y = " + y);
                }

            };

            App.getApi().getUserLocations(userDetails.getId()).enqueue(new Callback<List<Location>>() {
                @Override
                public void onResponse(Call<List<Location>> call, Response<List<Location>> response) {

                    int responseCode = response.code();

                    if(responseCode == 200){

                        list = response.body();

                        // New rows are appended to the adapter's own data, then
                        // notifyDataSetChanged redraws the whole list.
                        itemAdapter.getData().addAll(list);
                        itemAdapter.notifyDataSetChanged();

                        // Created inside the success branch, so swipe actions exist only after the
                        // list has loaded.
                        SwipeHelper swipeHelper = new SwipeHelper(view.getContext()) {
                            @Override
                            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                                // Each row gets one underlay button; its lambda receives the
                                // adapter position of the swiped row.
                                underlayButtons.add(new SwipeHelper.UnderlayButton(
                                        view.getResources().getText(R.string.swipe_action_delete).toString(),
                                        0,
                                        ContextCompat.getColor(App.applicationContext, R.color.swipe_delete_color),
                                        (pos) -> {

                                            // The item is captured before removal so the undo
                                            // action and the server delete still have it after the
                                            // row is gone.
                                            Location d = itemAdapter.getData().get(pos);

                                            itemAdapter.removeItem(pos);

                                            Snackbar snackbar = Snackbar.make(listLayout, view.getResources().getText(R.string.swipe_action_delete_notify).toString(), Snackbar.LENGTH_LONG);
                                            snackbar.setAction(view.getResources().getText(R.string.swipe_action_cancel).toString(), (view) -> {
                                                // Undo reinserts the item at its old index, e.g.
                                                // deleting row 2 of 5 and undoing puts it back at
                                                // index 2, then scrolls there.
                                                itemAdapter.restoreItem(d, pos);
                                                listLayout.scrollToPosition(pos);
                                            });
                                            snackbar.setActionTextColor(Color.YELLOW);
                                            snackbar.addCallback(new Snackbar.Callback() {

                                                @Override
                                                public void onDismissed(Snackbar snackbar, int event) {

                                                    // Delete on the server unless the snackbar action (undo) dismissed it
                                                    if(event != 1) {

                                                        // Uses the removed location's own user id and id,
                                                        // not the signed-in user's id.
                                                        App.getApi().deleteLocation(d.getUserId(), d.getId()).enqueue(new Callback<Void>() {
                                                            @Override
                                                            public void onResponse(Call<Void> call, Response<Void> response) {
                                                                int responseCode = response.code();
                                                                App.logToast(getContext(), "Ответ сервера: " + responseCode);

                                                                // Only 204 No Content is reported as a server
                                                                // delete; other codes are just toasted, and the row
                                                                // stays removed locally either way.
                                                                if(responseCode == 204){
                                                                    App.logToast(getContext(), "Удален на сервере");
                                                                }

                                                            }

                                                            @Override
                                                            public void onFailure(Call<Void> call, Throwable t) {
                                                                App.logToast(getContext(), t.getMessage());
                                                            }

                                                        });
                                                    }

                                                }
                                            });

                                            snackbar.show();
                                        }
                                ));
                            }
                        };

                        swipeHelper.attachToRecyclerView(listLayout);
                    }
                }

                @Override
                public void onFailure(Call<List<Location>> call, Throwable t) {

                    App.logToast(getContext(), t.getMessage());

                }

            });

            Button buttonLocationAdd = (Button) view.findViewById(R.id.submit_new_location);
            buttonLocationAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    LayoutInflater adbInflater = getActivity().getLayoutInflater();

                    Resources res = getResources();
                    // Entries are chosen by index: buttonsName[0] for confirm, buttonsName[2] for
                    // cancel, errors[0] for an empty name and titles[0] for the title.
                    String[] buttonsName = res.getStringArray(R.array.dialog_buttons);
                    String[] errors = res.getStringArray(R.array.dialog_errors);
                    String[] titles = res.getStringArray(R.array.dialog_titles);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(titles[0]);
                    editableFieldView = adbInflater.inflate(R.layout.add_location, null);
                    builder.setView(editableFieldView);
                    // The positive listener is left null here and replaced after show(), because
                    // getButton returns null before the dialog is shown and the default handler
                    // would close the dialog even on invalid input.
                    builder.setPositiveButton(buttonsName[0], null);

                    builder.setNegativeButton(buttonsName[2], null);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v) {
                            try {
                                EditText editTextObjectNameField = (EditText) editableFieldView.findViewById(R.id.input_location_name);
                                String locationName = editTextObjectNameField.getText().toString();

                                // An empty name shows an error and keeps the dialog open; a name
                                // of only spaces is not empty and is accepted.
                                if(locationName.isEmpty()){

                                    Toaster.showDanger(getContext(), errors[0]);

                                } else {

                                    // LinkedHashMap keeps the parts in insertion order, userId
                                    // first, then name.
                                    LinkedHashMap<String, RequestBody> postData = new LinkedHashMap<>();

                                    UserDetails userDetails = App.getUser_2();

                                    // The numeric user id is sent as its decimal string, e.g. 42
                                    // becomes "42".
                                    RequestBody userId = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(userDetails.getId()));
                                    postData.put("userId",userId);

                                    RequestBody name = RequestBody.create(MediaType.parse("text/plain"), locationName);
                                    postData.put("name",name);

                                    App.getApi().insertLocation(postData).enqueue(new Callback<Location>() {
                                        @Override
                                        public void onResponse(Call<Location> call, Response<Location> response) {

                                            int responseCode = response.code();

                                            App.logToast(getContext(), "Ответ сервера: " + responseCode);

                                            // The body is read before the status check but is only
                                            // used when the code is 201.
                                            Location location = response.body();

                                            if(responseCode == 201){
                                                // The created location is appended at the end of the
                                                // list, after the rows already shown.
                                                itemAdapter.getData().add(location);
                                                itemAdapter.notifyDataSetChanged();
                                            }

                                        }

                                        @Override
                                        public void onFailure(Call<Location> call, Throwable t) {
                                            App.logToast(getContext(), t.getMessage());
                                        }
                                    });

                                    // dialog close
                                    alertDialog.dismiss();
                                }

                            } catch (Exception e) {
                                // Any exception while reading the field or building the request is
                                // shown as a toast, and the dialog stays open because dismiss is
                                // skipped.
                                App.logToast(getContext(), e.getMessage());
                            }
                        }
                    });

                }
            });
        }

        return view;
    }
}
