/*
 * Shows the detail screen for one object read from the hosting activity's intent extra "object":
 * its name, photo, latest state and note, latest location, and last reminder with a computed
 * status. It also wires links that swap this fragment inside the shared frame container for the
 * edit, state history, location history and reminder screens. The log button opens a dialog whose
 * location spinner is filled asynchronously from the current user's locations. Submitting the
 * dialog posts a state record and/or a location relation through the app API, then shows the
 * entered values on screen at once without waiting for either reply. The fields are filled once in
 * onCreateView and then read by the click handlers.
 */
package rd.marqer.ui.objects.fragments;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rd.marqer.App;
import rd.marqer.R;
import rd.marqer.entity.Location;
import rd.marqer.entity.State;
import rd.marqer.entity.serializable.SerializableObjectDetail;
import rd.marqer.entity.serializable.SerializableReminder;
import rd.marqer.services.Toaster;
import rd.marqer.ui.location.LocationsHistory;
import rd.marqer.ui.reminders.ReminderFragment;
import rd.marqer.ui.states.StatesHistory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen state lives in package-private fields filled during onCreateView; the entity class with
 * the same simple name is referenced by its fully qualified name to avoid a clash with this
 * fragment.
 */
public class ObjectsDetail extends Fragment {
    /**
     * Root of the inflated layout; the dialog submit lambda reaches it as this.view because its
     * own parameter is also named view.
     */
    View view;
    TextView textView;
    String objectName;
    String objectCode;
    /**
     * Parsed from the entity's string id and sent as a text form part in both API calls.
     */
    int objectId;
    /**
     * Stays null when the object has no states, and that null hides the whole state, location and
     * reminder section.
     */
    String objectStateTitle;
    String objectLocationLastName;
    String objectLocationLastDate;
    String objectStateDescription;
    ImageView imageView;
    /**
     * Null when the object has no reminder, which keeps the reminder block hidden.
     */
    SerializableReminder objectSerializableReminder;
    /**
     * Re-inflated on every log button click, so the submit handler always reads the inputs of the
     * dialog currently shown.
     */
    View editableFieldView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_object_detail, container, false);

        // серилиазуемый обьект
        SerializableObjectDetail serializableObjectDetail = (SerializableObjectDetail) getActivity().getIntent().getExtras().getSerializable("object");
        // Without the extra, the bare layout is returned with nothing bound and no listeners set.
        if (serializableObjectDetail == null) return view;
        // детальная инфа по обекту из серилизуемого обьекта
        rd.marqer.entity.ObjectsDetail objectsDetail = serializableObjectDetail.getObject();

        // данные обекта
        this.objectName = objectsDetail.getName();
        this.objectCode = objectsDetail.getCode();
        // Integer.parseInt throws NumberFormatException for a non-numeric id, and this runs before
        // the try block below, so such an exception leaves onCreateView.
        this.objectId = Integer.parseInt(objectsDetail.getId());
        this.objectSerializableReminder = objectsDetail.getLastReminder();
        // локация
        if (objectsDetail.getLastLocation() != null) {
            // Name and date stay null when there is no last location; the null name later keeps
            // the location views hidden.
            this.objectLocationLastName = objectsDetail.getLastLocation().getName();
            this.objectLocationLastDate = objectsDetail.getLastLocation().getDateUpdate();
        }

        // состояние
        List<State> objectStates = objectsDetail.getState();
        State lastState = objectsDetail.getLastState();
        // The title is taken from getLastState only when the state list is non-empty, and the note
        // line is built only when that state has a note.
        if (objectStates != null && objectStates.size() > 0) {
            this.objectStateTitle = lastState.getState();
            if (lastState.getNote() != null) {
                // The description is the note, a single space, then the update date, so a note
                // "Checked" becomes "Checked " followed by the date string.
                this.objectStateDescription = lastState.getNote() + " " + lastState.getDateUpdated();
            }
        }

        if (objectsDetail.getImage() != null) {
            imageView = view.findViewById(R.id.object_photo);
            // The server-relative image path from the entity is appended to the base host; the
            // image view is only looked up and loaded when a path exists.
            Picasso.get().load("https://app-server.example" + objectsDetail.getImage()).into(imageView);
        }

        // текущий пользователь
        int userId = App.getUser_2().getId();

        // name menu
        getActivity().setTitle(objectName);

        // подписи кнопок
        String[] dialogButton = getResources().getStringArray(R.array.dialog_buttons);
        // массив ошибок
        String[] logLocationAddReminderErrors = getResources().getStringArray(R.array.dialog_errors);

        // Catches ParseException from the reminder dates and any runtime failure while binding;
        // the message is toasted and the view is still returned, without the listeners that come
        // after the failing line.
        try {
            // название обьекта
            textView = view.findViewById(R.id.object_detail);
            textView.setText(objectName);
            // кликабельная надпись - редактировать свойства обьекта
            TextView editObjectNameLink = view.findViewById(R.id.change_object_name_link);
            // replace plus addToBackStack(null) lets Back return to this screen; the history and
            // reminder links below use the same pattern.
            editObjectNameLink.setOnClickListener(v -> {
                FragmentTransaction fragmentManager = getParentFragmentManager().beginTransaction();
                fragmentManager.replace(R.id.frame_container, new ObjectEdit());
                fragmentManager.addToBackStack(null);
                fragmentManager.commit();
            });

            // данные - элементы интерфейса
            TextView objectDetailStateTitle = view.findViewById(R.id.object_detail_data);
            TextView objectDetailStateDescription = view.findViewById(R.id.object_detail_data_description);
            TextView objectHistoryList = view.findViewById(R.id.object_detail_history_list);
            TextView objectLocationDescription = view.findViewById(R.id.object_detail_location_description);
            TextView objectLocationDate = view.findViewById(R.id.object_detail_location_date);
            TextView objectLocationList = view.findViewById(R.id.object_detail_location_object_edit);
            LinearLayout objectReminderLayout = view.findViewById(R.id.layout_object_reminder_data);
            TextView objectReminderTextViewName = view.findViewById(R.id.object_detail_reminder_name);
            TextView objectReminderTextViewDate = view.findViewById(R.id.object_detail_reminder_date);
            TextView objectReminderTextViewStatus = view.findViewById(R.id.object_detail_reminder_status);
            // кнопки
            Button logAddButton = view.findViewById(R.id.submit_add_log);
            Button reminderAddButton = view.findViewById(R.id.submit_new_reminder);

            // показываем данные если есть состояние у обекта
            if (this.objectStateTitle != null) {
                objectDetailStateTitle.setVisibility(View.VISIBLE);
                objectDetailStateDescription.setVisibility(View.VISIBLE);
                objectHistoryList.setVisibility(View.VISIBLE);
                objectLocationList.setVisibility(View.VISIBLE);
                reminderAddButton.setVisibility(View.VISIBLE);

                objectDetailStateTitle.setText(this.objectStateTitle);
                if (this.objectStateDescription != null) {
                    objectDetailStateDescription.setText(this.objectStateDescription);
                }

                // показываем данные о локации
                if (this.objectLocationLastName != null && !this.objectLocationLastName.isEmpty()) {
                    objectLocationDescription.setVisibility(View.VISIBLE);
                    objectLocationDate.setVisibility(View.VISIBLE);

                    objectLocationDescription.setText(this.objectLocationLastName);
                    objectLocationDate.setText(this.objectLocationLastDate);
                }

                // показываем напоминание
                if (this.objectSerializableReminder != null) {
                    objectReminderLayout.setVisibility(View.VISIBLE);

                    // The reminder start string must match day.month.year with 24-hour time, or
                    // parse throws and the outer catch takes over.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                    Date dateReminder = simpleDateFormat.parse(this.objectSerializableReminder.getDateStart());
                    // The current time goes through the same format and back, dropping
                    // milliseconds, so both dates are compared at second precision.
                    Date dateCurrent = simpleDateFormat.parse(simpleDateFormat.format(new Date()));

                    objectReminderTextViewName.setText(this.objectSerializableReminder.getName());
                    objectReminderTextViewDate.setText(this.objectSerializableReminder.getDateStart());

                    // The default is an empty red status, used when the start is now or in the
                    // future. A past start with an end date gives "Завершено" in green. A past
                    // start with no end date gives "Удалено" if the reminder is deleted, otherwise
                    // "Просрочено", both in red.
                    String statusText = "";
                    int statusColor = Color.RED;
                    if (dateReminder.before(dateCurrent) && objectSerializableReminder.getDateEnd() != null) {
                        statusText = "Завершено";
                        statusColor = Color.GREEN;
                    } else if (dateReminder.before(dateCurrent) && objectSerializableReminder.getDateEnd() == null) {
                        statusText = this.objectSerializableReminder.isDeleted() ? "Удалено" : "Просрочено";
                        statusColor = Color.RED;
                    }

                    objectReminderTextViewStatus.setText(statusText);
                    objectReminderTextViewStatus.setTextColor(statusColor);
                }
            }

            // кнопка добавить запись в журнал
            logAddButton.setOnClickListener(v -> {
                // окно диалога из шаблона
                editableFieldView = getActivity().getLayoutInflater().inflate(R.layout.add_log, null);
                // подтверждение обновления
                Button dialogButtonLogSubmitAdd = (Button)editableFieldView.findViewById(R.id.dialog_button_log_submit_add);
                // список мест сохраняем для отсылки с формой, т.к. с полученным массивом не будем работать
                List<Location> locationsList = new ArrayList<>();

                // создаем новое окно диалога
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.log_dialog_title)
                        .setView(editableFieldView);

                // покажем окно диалога
                AlertDialog alert = alertDialog.create();
                // The dialog is shown before the locations request is sent, so the spinner stays
                // empty until the reply arrives. The fresh locationsList made for each click
                // collects the Location objects so that a spinner position can be mapped back to a
                // location id.
                alert.show();

                // выпадающий список с доступными локациями пользователя
                Spinner locationsSpinner = editableFieldView.findViewById(R.id.log_input_locations_list);
                // получаем список локаций пользователя и добавляем в спинер
                App.getApi().getUserLocations(userId).enqueue(new Callback<List<Location>>() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        // Only a 200 reply fills the spinner; any other code leaves it empty, so
                        // no location can be picked in this dialog.
                        if (response.code() == 200) {
                            List<Location> locationsListResponse = (List<Location>) response.body();

                            // копируем в объект выше
                            locationsList.addAll(locationsListResponse);

                            // массив для спинера, первым пунктом пустое значение
                            String[] locationsList = new String[locationsListResponse.size() + 1];
                            // Position 0 is a blank entry, so the spinner's default selection
                            // means "no location". Names shift up by one: with three locations the
                            // array holds four items, and the location at list index 2 appears at
                            // position 3.
                            locationsList[0] = "";
                            for (int index = 0; index < locationsListResponse.size(); index++) {
                                locationsList[index + 1] = locationsListResponse.get(index).getName();
                            }
                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, locationsList);
                            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            // ArrayAdapter reports each item's position as its id, which is why
                            // the submit handler can treat getSelectedItemId as a spinner
                            // position.
                            locationsSpinner.setAdapter(arrayAdapter);
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        // On network failure only the throwable message is toasted, and the
                        // spinner keeps no items.
                        App.logToast(getContext(), t.getMessage());
                    }
                });

                // срабатываем, когда пользователь собирается обновить данные
                dialogButtonLogSubmitAdd.setOnClickListener(view -> {
                    EditText logInputState = editableFieldView.findViewById(R.id.log_input_state);
                    EditText logDescription = editableFieldView.findViewById(R.id.log_description_text);

                    String note = logInputState.getText().toString();
                    String description = logDescription.getText().toString();
                    // Under ArrayAdapter this id is the selected position, so 0 means the blank
                    // placeholder and 1 and above map to locationsList index id minus 1.
                    long userLocation = locationsSpinner.getSelectedItemId();

                    // проверяем ошибки на заполнение
                    if (note.isEmpty() && userLocation <= 0) {
                        // A submit is rejected only when both the state text and the location are
                        // empty; a description alone does not count. The context comes from
                        // this.view because the lambda parameter shadows the field.
                        Toaster.showDanger(this.view.getContext(), logLocationAddReminderErrors[1]);
                    } else {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                        // One timestamp is shared by the on-screen location date and the state
                        // description, so both show the same moment.
                        String dateCurrent = simpleDateFormat.format(new Date());

                        // заполнили состояние
                        if (!note.isEmpty()) {
                            // The local RequestBody named objectId shadows the field, so the field
                            // is read as this.objectId. Each value is sent as a text/plain part
                            // keyed by its form field name.
                            try {
                                MediaType mediaType = MediaType.parse("text/plain");
                                LinkedHashMap<String, RequestBody> postData = new LinkedHashMap<>();
                                RequestBody objectId = RequestBody.create(mediaType, String.valueOf(this.objectId));
                                postData.put("objectId", objectId);
                                RequestBody userIdBody = RequestBody.create(mediaType, String.valueOf(userId));
                                postData.put("userId", userIdBody);
                                RequestBody state = RequestBody.create(mediaType, note);
                                postData.put("state", state);
                                RequestBody stateDescription = RequestBody.create(mediaType, description);
                                postData.put("note", stateDescription);
                                // The call is asynchronous; only a 201 reply toasts a
                                // confirmation, and any other status code is silent.
                                App.getApi().insertLog(postData).enqueue(new Callback<Void>() {
                                    @Override
                                    public void onResponse(Call call, Response response) {
                                        if (response.code() == 201) {
                                            App.logToast(getContext(), "Запись добавлена в журнал");
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call call, Throwable t) {
                                        App.logToast(getContext(), t.getMessage());
                                    }
                                });
                            } catch (Exception e) {
                                App.logToast(getContext(), e.getMessage());
                            }
                        }

                        // определился с выбором локации
                        if (userLocation > 0) {
                            // получаем id локации
                            int userLocId = locationsList.get((int) userLocation - 1).getId();
                            // userLocId is taken at spinner position minus one, which undoes the
                            // blank placeholder: position 3 maps to list index 2. The relation
                            // form carries the object, user and location ids.
                            MediaType mediaType = MediaType.parse("text/plain");
                            LinkedHashMap<String, RequestBody> postData = new LinkedHashMap<>();
                            // заполням данные формы
                            RequestBody objectId = RequestBody.create(mediaType, String.valueOf(this.objectId));
                            postData.put("objectId", objectId);
                            RequestBody userIdBody = RequestBody.create(mediaType, String.valueOf(userId));
                            postData.put("userId", userIdBody);
                            RequestBody locationId = RequestBody.create(mediaType, String.valueOf(userLocId));
                            postData.put("locationId", locationId);

                            try {
                                // This endpoint reports success with 204, unlike the 201 expected
                                // for the log insert, and only that code toasts.
                                App.getApi().insertRelation(postData).enqueue(new Callback<Void>() {
                                    @Override
                                    public void onResponse(Call call, Response response) {
                                        if (response.code() == 204) {
                                            App.logToast(getContext(), "Местоположение привязано к объекту");
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call call, Throwable t) {
                                        App.logToast(getContext(), t.getMessage());
                                    }
                                });
                            } catch (Exception e) {
                                App.logToast(getContext(), e.getMessage());
                            }
                        }

                        // пока показываем как запись в журнал не занесется на основании введеного пользователем
                        // текущего состояния
                        objectDetailStateTitle.setVisibility(View.VISIBLE);
                        // These views are shown before either reply arrives, so the screen
                        // reflects the submitted values even if a request later fails. This is
                        // also how an object with no earlier state gets its section revealed.
                        objectDetailStateDescription.setVisibility(View.VISIBLE);
                        objectHistoryList.setVisibility(View.VISIBLE);
                        objectLocationDescription.setVisibility(View.VISIBLE);
                        objectLocationDate.setVisibility(View.VISIBLE);
                        objectLocationList.setVisibility(View.VISIBLE);
                        reminderAddButton.setVisibility(View.VISIBLE);

                        // аналогично влиянию рест апи, добавляем данные в интерфейс для выведения на экран
                        if (!note.isEmpty()) objectDetailStateTitle.setText(note);
                        // The location name comes from the same position-minus-one lookup, and the
                        // date is the submit timestamp rather than a server value.
                        if (userLocation > 0) {
                            objectLocationDescription.setText(locationsList.get((int) userLocation - 1).getName());
                            objectLocationDate.setText(dateCurrent);
                        }
                        if (!note.isEmpty()) {
                            // This mirrors the server format built in onCreateView, with the text
                            // plus a space plus the date, but it uses the description field, while
                            // the state field goes to the title.
                            objectDetailStateDescription.setText(description + " " + dateCurrent);
                        }

                        // закрытие формы редактирования
                        alert.dismiss();
                    }
                });
            });

            // история состояний
            objectHistoryList.setOnClickListener(v -> {
                // Opens the state history in the same container; the new fragment receives no
                // arguments from here.
                FragmentTransaction fragmentManager = getParentFragmentManager().beginTransaction();
                fragmentManager.replace(R.id.frame_container, new StatesHistory());
                fragmentManager.addToBackStack(null);
                fragmentManager.commit();
            });

            // история местоположений
            objectLocationList.setOnClickListener(v -> {
                // Opens the location history the same way, and Back returns to this detail screen.
                FragmentTransaction fragmentManager = getParentFragmentManager().beginTransaction();
                fragmentManager.replace(R.id.frame_container, new LocationsHistory());
                fragmentManager.addToBackStack(null);
                fragmentManager.commit();
            });

            // кнопка добавить новое напоминание
            reminderAddButton.setOnClickListener(v -> {
                // Opens the reminder screen; this button becomes visible only once the object has
                // a state.
                FragmentTransaction fragmentManager = getParentFragmentManager().beginTransaction();
                fragmentManager.replace(R.id.frame_container, new ReminderFragment());
                fragmentManager.addToBackStack(null);
                fragmentManager.commit();
            });
        } catch (Exception e) {
            // Exceptions from binding end up here as a toast, and the partly bound view is still
            // returned below.
            App.logToast(getContext(), e.getMessage());
        }

        return view;
    }
}
