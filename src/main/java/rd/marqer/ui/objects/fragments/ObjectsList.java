/*
 * Loads the current user's objects from the API when the view is created and shows them in a
 * RecyclerView with a live text filter and swipe-to-delete with undo. sendRequest runs
 * asynchronously. On a 200 response it builds the adapter, the search listener and the swipe
 * helper, and all three close over the fetched list. A 404 shows the empty-list text, and a
 * failure only toasts the error. A swiped item leaves the adapter at once, but the server delete
 * is sent only when its snackbar closes without the undo action.
 */
package rd.marqer.ui.objects.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import rd.marqer.App;
import rd.marqer.R;
import rd.marqer.adapters.RecyclerViewAdapter;
import rd.marqer.entity.APIResponse;
import rd.marqer.entity.ObjectsDetail;
import rd.marqer.entity.State;
import rd.marqer.entity.UserDetails;
import rd.marqer.services.SwipeHelper;
import rd.marqer.utils.LoaderUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ObjectsList extends Fragment {

    /**
     * The root view is kept so the network callback can look up child views after onCreateView has
     * returned.
     */
    View view;
    /**
     * listLayout and itemAdapter are assigned only on a 200 response, and the swipe and search
     * callbacks read them afterwards.
     */
    RecyclerView listLayout;
    RecyclerViewAdapter itemAdapter;
    private LoaderUtils loader;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_objects, container, false);
        // The loader is bound to this view before the request starts, so the response and failure
        // callbacks can hide it.
        loader = new LoaderUtils(view);
        sendRequest();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void sendRequest() {
        // The undo label is read from index 2 of dialog_buttons, and swipe_actions supplies
        // indexes 0 and 1, so the arrays need at least that many entries.
        String[] buttonsName = getResources().getStringArray(R.array.dialog_buttons);
        String[] swipeActions = getResources().getStringArray(R.array.swipe_actions);

        // The user from App.getUser_2() supplies the id for both the list request and each later
        // delete.
        UserDetails user = App.getUser_2();

        App.getApi().getUserObjects(user.getId())
                .enqueue(new Callback<List<ObjectsDetail>>()
                {
                    @Override
                    public void onResponse(Call call, Response response)
                    {
                        TextView objectListEmptyText = view.findViewById(R.id.object_list_empty);
                        SearchView searchViewField = view.findViewById(R.id.object_list_search_text);
                        int code = response.code();
                        // The loader is hidden before the status code is checked, so it ends for
                        // every response code, including codes other than 200 and 404.
                        loader.hideAndShowContent();
                        if (code == 200)
                        {
                            // This full list stays the source for every filter pass, and the
                            // adapter only receives filtered copies of it.
                            final List<ObjectsDetail> list = (List<ObjectsDetail>) response.body();

                            listLayout = view.findViewById(R.id.objectList);
                            itemAdapter = new RecyclerViewAdapter(getContext(), getActivity(), list);
                            itemAdapter.notifyDataSetChanged();
                            listLayout.setAdapter(itemAdapter);

                            searchViewField.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                                @Override
                                public boolean onQueryTextSubmit(String query) {
                                    return false;
                                }

                                @Override
                                public boolean onQueryTextChange(String newText) {
                                    // Both the query and every compared field are lower-cased, so
                                    // matching ignores case; for example, "AB" becomes "ab" and
                                    // matches an object named "Lab".
                                    String searchedText = newText.toLowerCase();
                                    // An empty query gives the adapter the full fetched list back
                                    // instead of an empty result.
                                    if(searchedText.isEmpty()){
                                        itemAdapter.setFilter(list);
                                        return true;
                                    }
                                    List<ObjectsDetail> newList = new ArrayList<>();
                                    // An object is kept if its name, any state text, any state
                                    // note, or its code contains the query, and the contains
                                    // checks stop it from being added twice when several fields
                                    // match.
                                    for(ObjectsDetail objectsDetail: list){
                                        String objectName = objectsDetail.getName().toLowerCase();

                                        if(objectName.contains(searchedText)){
                                            newList.add(objectsDetail);
                                        }

                                        // The state list may be null, and only then is the state
                                        // and note check skipped.
                                        if(objectsDetail.getState() != null){
                                            for (State state : objectsDetail.getState()) {
                                                String objectState = state.getState().toLowerCase();
                                                String objectNote = state.getNote().toLowerCase();
                                                if(!newList.contains(objectsDetail) && objectState.contains(searchedText)) newList.add(objectsDetail);
                                                if(!newList.contains(objectsDetail) && objectNote.contains(searchedText)) newList.add(objectsDetail);
                                            }
                                        }
                                        String objectCode = objectsDetail.getCode().toLowerCase();
                                        if(objectCode.contains(searchedText) && !newList.contains(objectsDetail)) newList.add(objectsDetail);
                                    }
                                    itemAdapter.setFilter(newList);
                                    return true;
                                }
                            });

                            // Each swiped row gets one red underlay button labelled
                            // swipeActions[0].
                            SwipeHelper swipeHelper = new SwipeHelper(view.getContext()) {
                                @Override
                                public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                                    underlayButtons.add(new SwipeHelper.UnderlayButton(swipeActions[0], 0,
                                            Color.parseColor("#FF3C30"),
                                            new SwipeHelper.UnderlayButtonClickListener() {
                                                @Override public void onClick(int pos) {
                                                    // The item is captured before removal so that undo
                                                    // can reinsert the same object at the same position.
                                                    ObjectsDetail item = (ObjectsDetail) itemAdapter.getData().get(pos);
                                                    itemAdapter.removeItem(pos);
                                                    // The snackbar is anchored to the list, and its
                                                    // action restores the item and scrolls back to it.
                                                    Snackbar snackbar = Snackbar.make(listLayout, swipeActions[1], Snackbar.LENGTH_LONG);
                                                    snackbar.setAction(buttonsName[2], new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            itemAdapter.restoreItem(item, pos);
                                                            listLayout.scrollToPosition(pos);
                                                        }
                                                    });
                                                    snackbar.setActionTextColor(Color.YELLOW);
                                                    snackbar.addCallback(new Snackbar.Callback(){
                                                        @Override
                                                        public void onDismissed(Snackbar snackbar, int event) {
                                                            // The server delete runs only when the snackbar is
                                                            // dismissed by any event other than its own action,
                                                            // so undo keeps the object on the server.
                                                            if (event != DISMISS_EVENT_ACTION) {
                                                                // The object id is held as a string and parsed here,
                                                                // so a non-numeric id throws NumberFormatException.
                                                                App.getApi().deleteObject(user.getId(), Integer.parseInt(item.getId()))
                                                                        .enqueue(new Callback<APIResponse>()
                                                                        {
                                                                            @Override
                                                                            public void onResponse(Call call, Response response)
                                                                            {
                                                                                int code = response.code();
                                                                                // Every response code is toasted, and only 202 gets
                                                                                // a second toast confirming deletion on the server.
                                                                                App.logToast(getContext(), "Ответ сервера: " + code);
                                                                                if (code == 202){
                                                                                    App.logToast(getContext(), "Удален на сервере");
                                                                                }
                                                                            }

                                                                            // Нет ответа от сервера
                                                                            @Override
                                                                            public void onFailure(Call call, Throwable t)
                                                                            {
                                                                                App.logToast(getContext(), t.getMessage());
                                                                            }
                                                                        });
                                                            }
                                                        }
                                                    });
                                                    snackbar.show();
                                                }
                                            }
                                    ));
                                }
                            };
                            // The swipe handling is attached only after a successful load, so it
                            // never runs on an empty or failed list.
                            swipeHelper.attachToRecyclerView(listLayout);


                        } else if (code == 404)
                        {
                            // A 404 is treated as the user having no objects, so the empty-list
                            // text is shown instead of the list.
                            objectListEmptyText.setVisibility(View.VISIBLE);
                        }
                    }

                    // Нет ответа от сервера
                    @Override
                    public void onFailure(Call call, Throwable t)
                    {
                        // On a network failure the loader is hidden as well, so the spinner never
                        // stays visible.
                        loader.hideAndShowContent();
                        App.logToast(getContext(), t.getMessage());
                    }
                });
    }
}
