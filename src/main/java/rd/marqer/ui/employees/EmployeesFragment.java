/*
 * Shows the current user's employees in a list, lets the user remove one by swiping and add one by
 * email through a dialog, and sends each change to the server API. onCreate builds the adapter
 * once, and onCreateView starts an asynchronous load that fills the adapter and attaches
 * swipe-to-delete only after a 200 reply. A removal happens on screen at once, but it reaches the
 * server only when the undo snackbar closes without its action being pressed. A new employee comes
 * from a 201 reply and is added to the end of the adapter's data.
 */
package rd.marqer.ui.employees;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import rd.marqer.adapters.EmployeesListViewAdapter;
import rd.marqer.entity.APIResponse;
import rd.marqer.entity.UserDetails;
import rd.marqer.services.SwipeHelper;
import rd.marqer.services.Toaster;
import rd.marqer.utils.ErrorResponseUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmployeesFragment extends Fragment {
    View view;
    RecyclerView listLayout;
    /**
     * Holds the layout inflated for the latest add dialog, so the positive-button listener can
     * read the email field from it.
     */
    View editableFieldView;
    List<UserDetails> list = new ArrayList<>();
    EmployeesListViewAdapter itemAdapter;
    /**
     * Keeps the last error parsed from a 409 reply to an add request.
     */
    APIResponse apiError;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is made once per fragment instance here, not in onCreateView, so the same
        // adapter and its data are reused if the view is rebuilt.
        itemAdapter = new EmployeesListViewAdapter(getContext(), getActivity(),  list);

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        view = inflater.inflate(R.layout.fragment_employees, container, false);
        UserDetails userDetails = App.getUser_2();
        listLayout = (RecyclerView)view.findViewById(R.id.employees_list);
        listLayout.setAdapter(itemAdapter);
        // Requests the employees of the logged-in user by id. Any reply other than 200 only shows
        // the reply message, and the list stays as it was.
        App.getApi().getUserEmployees(userDetails.getId()).enqueue(new Callback<List<UserDetails>>() {
            @Override
            public void onResponse(Call call, Response response) {
                if(response.code() == 200){
                    // The field now points at the reply body, but what the list shows is changed
                    // only through the adapter's own getData() list in the next steps.
                    list = (List<UserDetails>)response.body();
                    itemAdapter.getData().clear();
                    itemAdapter.getData().addAll(list);
                    itemAdapter.notifyDataSetChanged();

                    // The swipe helper is attached only after a successful load, so swiping does
                    // nothing if the load failed. Each successful load attaches a new helper.
                    SwipeHelper swipeHelper = new SwipeHelper(view.getContext()) {
                        @Override
                        public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                            String txt = view.getResources().getText(R.string.swipe_action_delete).toString();
                            int color = ContextCompat.getColor(App.applicationContext, R.color.swipe_delete_color);
                            underlayButtons.add(new UnderlayButton(txt, 0, color, pos -> {
                                // The item is kept before it is removed, so both undo and the
                                // later server delete still have it.
                                UserDetails item = itemAdapter.getData().get(pos);
                                itemAdapter.removeItem(pos);
                                // Отображаем уведомление после удвления
                                Snackbar snackbar = Snackbar.make(listLayout, view.getResources().getText(R.string.swipe_action_delete_notify).toString(), Snackbar.LENGTH_LONG);
                                snackbar.setAction(view.getResources().getText(R.string.swipe_action_cancel).toString(), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Undo puts the same object back at the index it was
                                        // swiped from and scrolls to it.
                                        itemAdapter.restoreItem(item, pos);
                                        listLayout.scrollToPosition(pos);
                                    }
                                });
                                snackbar.setActionTextColor(Color.YELLOW);
                                // Удаление после скрытия snackbar
                                snackbar.addCallback(new Snackbar.Callback() {
                                    @Override
                                    public void onDismissed(Snackbar snackbar, int event) {
                                        // Every way of closing except pressing the action sends
                                        // the delete. For example, if the LENGTH_LONG timeout ends
                                        // with event DISMISS_EVENT_TIMEOUT, the request is sent,
                                        // while a tap on cancel gives DISMISS_EVENT_ACTION and
                                        // skips it.
                                        if (event != DISMISS_EVENT_ACTION) {
                                            // The delete request takes both the owner's id and the
                                            // removed employee's id.
                                            App.getApi().deleteEmployee(userDetails.getId(), item.getId()).enqueue(new Callback<Void>() {
                                                @Override
                                                public void onResponse(Call call, Response response) {
                                                    int errorCode = response.code();
                                                    App.logToast(getContext(), "Ответ сервера: "+ errorCode);
                                                    // Only 204 counts as deleted on the server. With any
                                                    // other code the row stays gone on screen, and only
                                                    // the code is shown.
                                                    if(errorCode == 204)
                                                        App.logToast(getContext(), "Удален на сервере");
                                                }
                                                @Override
                                                public void onFailure(Call call, Throwable t) {
                                                    App.logToast(getContext(), t.getMessage());
                                                }
                                            });
                                        }
                                    }
                                });
                                snackbar.show();
                            }));
                    }};
                    swipeHelper.attachToRecyclerView(listLayout);

                }
                else
                    App.logToast(response.message());
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                App.logToast(getContext(), t.getMessage());
            }
        });

        Button buttonEmployeeAdd = (Button)view.findViewById(R.id.submit_new_employee);
        buttonEmployeeAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                Resources res = getResources();
                // Entries are read by fixed index (errors[2], buttonsName[0] and [2], titles[1]),
                // so the order of these resource arrays must match.
                final String[] errors = res.getStringArray(R.array.dialog_errors);
                String[] buttonsName = res.getStringArray(R.array.dialog_buttons);
                String[] titles = res.getStringArray(R.array.dialog_titles);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setTitle(titles[1]);
                editableFieldView = layoutInflater.inflate(R.layout.add_employee, null);
                dialogBuilder.setView(editableFieldView);
                // The positive button gets no listener here, and its handler is added after
                // show(). That keeps the dialog from closing on its own, so it stays open when the
                // email is empty. getButton returns the button only after show().
                dialogBuilder.setPositiveButton(buttonsName[0], null);
                dialogBuilder.setNegativeButton(buttonsName[2], null);
                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            EditText editTextObjectNameField = (EditText) editableFieldView.findViewById(R.id.input_employee_email);
                            String employeeEmail = editTextObjectNameField.getText().toString();
                            // Only an empty string is rejected. An email made of spaces still goes
                            // to the server.
                            if(employeeEmail.isEmpty()){
                                Toaster.showDanger(getContext(), errors[2]);
                            } else {
                                // Each field goes as a text/plain part. LinkedHashMap keeps them
                                // in the order userId, then email.
                                LinkedHashMap<String, RequestBody> postData = new LinkedHashMap<>();
                                UserDetails userDetails = App.getUser_2();
                                RequestBody userId = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(userDetails.getId()));
                                postData.put("userId", userId);
                                RequestBody objectName = RequestBody.create(MediaType.parse("text/plain"), employeeEmail);
                                postData.put("email", objectName);

                                App.getApi().insertEmployee(postData).enqueue(new Callback<UserDetails>() {
                                    @Override
                                    public void onResponse(Call<UserDetails> call, Response<UserDetails> response) {
                                        int responseCode = response.code();
                                        App.logToast(getContext(), "Ответ сервера: "+ responseCode);
                                        // A 201 reply adds the returned user to the end of the
                                        // list. A 409 reply has its error body parsed, and its
                                        // message is shown. Other codes only show the code logged
                                        // above.
                                        if(responseCode == 201){
                                            UserDetails user = response.body();
                                            itemAdapter.getData().add(user);
                                            itemAdapter.notifyDataSetChanged();
                                        } else if (responseCode == 409){
                                            apiError = ErrorResponseUtils.parseError(response);
                                            Toaster.showDanger(getContext(), apiError.getMessage());
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<UserDetails> call, Throwable t) {
                                        App.logToast(getContext(), t.getMessage());
                                    }
                                });
                                // The dialog closes as soon as the request is queued, before any
                                // reply arrives.
                                alertDialog.dismiss();
                            }
                        } catch (Exception e){
                            // Отображаем отладочную информацию
                            App.logToast(getContext(), e.getMessage());
                        }
                    }
                });
            }
        });

        return view;
    }

}
