/*
 * Creates, changes or deletes a reminder for one object passed in the host activity's "object"
 * intent extra. Fields are prefilled from the object's last reminder. Date and time pickers write
 * into dateAndTime, and submit is enabled only while that moment is later than currentDate.
 * Submitting posts plain-text parts to the API, and on a 201 response a local notification is
 * scheduled through NotificationService. Deleting calls the API, and on a 204 response the inputs
 * are cleared and the matching notification is removed.
 */
package rd.marqer.ui.reminders;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rd.marqer.App;
import rd.marqer.R;
import rd.marqer.entity.APIResponse;
import rd.marqer.entity.ObjectsDetail;
import rd.marqer.entity.UserDetails;
import rd.marqer.entity.serializable.SerializableNotification;
import rd.marqer.entity.serializable.SerializableObjectDetail;
import rd.marqer.entity.serializable.SerializableReminder;
import rd.marqer.services.NotificationService;
import rd.marqer.services.Toaster;
import rd.marqer.utils.LoaderUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReminderFragment extends Fragment {

    private View view;
    private EditText descriptionTextView;
    private TextView timeTextView;
    private TextView dateTextView;
    private Button submitReminderButton;
    private Button deleteReminderButton;
    /**
     * dateAndTime is the chosen reminder moment. It is changed by setInitialDateTime and both
     * picker listeners, and it is read on submit.
     */
    private Calendar dateAndTime = Calendar.getInstance();
    /**
     * currentDate is captured when the fragment instance is created and never updated, so
     * compareDate measures against that moment.
     */
    private Calendar currentDate = Calendar.getInstance();
    private LoaderUtils loader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_reminder_detail, container, false);
        UserDetails userDetails = App.getUser_2();
        SerializableObjectDetail serializableObjectDetail = (SerializableObjectDetail) getActivity().getIntent().getExtras().getSerializable("object");
        // With no "object" extra the bare layout is returned, with no listeners attached and no
        // loader created.
        if (serializableObjectDetail == null) {
            return view;
        }
        ObjectsDetail objectsDetail = serializableObjectDetail.getObject();
        String objectName = objectsDetail.getName();
        // The object id is stored as a string, and parsing a non-numeric id throws
        // NumberFormatException.
        int objectId = Integer.parseInt(objectsDetail.getId());
        SerializableReminder objectSerializableReminder = objectsDetail.getLastReminder();
        loader = new LoaderUtils(view);
        dateTextView = view.findViewById(R.id.reminder_detail_date_input);
        timeTextView = view.findViewById(R.id.reminder_detail_time_input);
        descriptionTextView = view.findViewById(R.id.reminder_detail_description_input);
        submitReminderButton = view.findViewById(R.id.reminder_detail_submit_button);
        // Submit starts disabled and is enabled only by a picker listener, even when the fields
        // are prefilled.
        submitReminderButton.setEnabled(false);
        deleteReminderButton = view.findViewById(R.id.reminder_detail_delete_button);
        // On API 21 and above, focus does not open the soft keyboard, so date and time change only
        // through the pickers.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            dateTextView.setShowSoftInputOnFocus(false);
            timeTextView.setShowSoftInputOnFocus(false);
        }else{
            dateTextView.setTextIsSelectable(true);
            timeTextView.setTextIsSelectable(true);
        }

        if (objectSerializableReminder != null) {
            // The delete button is shown only when the last reminder is active and has an end
            // date.
            if(objectSerializableReminder.isActive() && objectSerializableReminder.getDateEnd() != null) deleteReminderButton.setVisibility(View.VISIBLE);
            submitReminderButton.setText(R.string.reminder_button_change_title);
            descriptionTextView.setText(objectSerializableReminder.getName());
            // The stored start date is parsed into dateAndTime, so the pickers open on it and
            // submit sends it unless it is changed.
            setInitialDateTime(objectSerializableReminder.getDateStart());
            deleteReminderButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                    try {
                        App.getApi().deleteReminder(userDetails.getId(), objectId).enqueue(new Callback<APIResponse>() {
                            @Override
                            public void onResponse(Call call, Response response) {
                                // Only 204 counts as a successful delete. The inputs are reset,
                                // and a notification built from the same user, object, title and
                                // description is passed to deleteNotification.
                                if(response.code() == 204){
                                    App.logToast(getContext(), "Удалено");
                                    deleteReminderButton.setVisibility(View.GONE);
                                    submitReminderButton.setText(R.string.reminder_button_title);
                                    submitReminderButton.setEnabled(false);
                                    dateTextView.setText("");
                                    timeTextView.setText("");
                                    SerializableNotification serializableNotification = new SerializableNotification();
                                    serializableNotification.setUserId(userDetails.getId());
                                    serializableNotification.setObjectId(objectId);
                                    serializableNotification.setTitle(objectName);
                                    serializableNotification.setContent(descriptionTextView.getText().toString());
                                    NotificationService notificationService = new NotificationService(App.applicationContext);
                                    notificationService.deleteNotification(serializableNotification);
                                }
                            }
                            @Override
                            public void onFailure(Call call, Throwable t) {
                                App.logToast(getContext(), t.getMessage());
                            }
                        });
                    } catch (Exception e) {
                        // This catch covers only exceptions thrown while building or enqueueing
                        // the call; errors in the callbacks are handled there.
                        App.logToast(getContext(), e.getMessage());
                        loader.hideAndShowContent();
                    }
                }
            });
        }
        submitReminderButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                // The loader is shown here, and the response callback, the failure callback and
                // the catch all hide it.
                loader.show();
                // LinkedHashMap keeps the parts in insertion order: userId, objectId,
                // reminderTimestamp, reminderMessage, each sent as a text/plain body.
                LinkedHashMap<String, RequestBody> postData = new LinkedHashMap<>();
                RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(userDetails.getId()));
                postData.put("userId", requestBody);
                requestBody = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(objectId));
                postData.put("objectId", requestBody);
                // The timestamp is sent in whole seconds by integer division; for example, 90,500
                // ms becomes "90".
                requestBody = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(dateAndTime.getTimeInMillis() / 1000));
                postData.put("reminderTimestamp", requestBody);
                requestBody = RequestBody.create(MediaType.parse("text/plain"), descriptionTextView.getText().toString());
                postData.put("reminderMessage", requestBody);
                try {
                    App.getApi().insertReminder(postData).enqueue(new Callback<SerializableReminder>() {
                        @Override
                        public void onResponse(Call call, Response response) {
                            // Only a 201 schedules the local notification, at dateAndTime in
                            // milliseconds, and shows the delete button.
                            if(response.code() == 201){
                                SerializableNotification serializableNotification = new SerializableNotification();
                                serializableNotification.setUserId(userDetails.getId());
                                serializableNotification.setObjectId(objectId);
                                serializableNotification.setTitle(objectName);
                                serializableNotification.setContent(descriptionTextView.getText().toString());
                                NotificationService notificationService = new NotificationService(App.applicationContext);
                                notificationService.intentNotification(serializableNotification, dateAndTime.getTimeInMillis());
                                deleteReminderButton.setVisibility(View.VISIBLE);
                                // compareDate is checked again after a successful request, and a
                                // danger toast is shown if the chosen moment is no longer later
                                // than currentDate.
                                if(!compareDate()) Toaster.showDanger(getContext(), "Произошла ошибка установки. Попробуйте установить будильник еще раз");
                            }
                            // The loader is hidden for every response code, not just 201.
                            loader.hideAndShowContent();
                        }
                        @Override
                        public void onFailure(Call call, Throwable t) {
                            loader.hideAndShowContent();
                            App.logToast(getContext(), t.getMessage());
                        }
                    });
                } catch (Exception e){
                    App.logToast(getContext(), e.getMessage());
                    loader.hideAndShowContent();
                }
            }
        });

        dateTextView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                // The dialog opens on dateAndTime's current year, month and day, and the result
                // comes back through the date listener.
                new DatePickerDialog(getContext(), date, dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        timeTextView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                // The final true argument opens the picker in 24-hour mode.
                new TimePickerDialog(getContext(), time, dateAndTime.get(Calendar.HOUR_OF_DAY), dateAndTime.get(Calendar.MINUTE), true)
                        .show();
            }
        });

        return view;
    }

    /**
     * Expects text in "dd.MM.yyyy HH:mm:ss" format. A parse error is toasted and leaves
     * dateAndTime and both fields as they were.
     */
    private void setInitialDateTime(String dateCreated) {
        try {
            SimpleDateFormat dateTimeWriteFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            SimpleDateFormat dateWriteFormat = new SimpleDateFormat("dd.MM.yyyy");
            SimpleDateFormat timeWriteFormat = new SimpleDateFormat("HH:mm");
            Date date = dateTimeWriteFormat.parse(dateCreated);
            dateAndTime.setTime(date);
            dateTextView.setText(dateWriteFormat.format(date));
            timeTextView.setText(timeWriteFormat.format(date));
        } catch (Exception e){
            App.logToast(getContext(), e.getMessage());
        }
    }
    TimePickerDialog.OnTimeSetListener time = new TimePickerDialog.OnTimeSetListener()
    {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute)
        {
            dateAndTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
            dateAndTime.set(Calendar.MINUTE, minute);
            // Seconds are zeroed so the chosen time is a whole minute.
            dateAndTime.set(Calendar.SECOND, 0);
            // Submit is re-evaluated after every pick, so choosing a past time disables it again.
            submitReminderButton.setEnabled(compareDate());
            // Only the minute is zero-padded; for example, hour 9 and minute 7 display as "9:07".
            String curMinute = minute < 10 ? ("0" + minute) : (minute + "");
            timeTextView.setText(hourOfDay + ":" + curMinute);
        }
    };

    private boolean compareDate(){
        // Returns true only when dateAndTime is strictly later than currentDate, so an equal
        // moment returns false.
        return currentDate.compareTo(dateAndTime) < 0;
    }

    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener()
    {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            dateAndTime.set(Calendar.YEAR, year);
            // Calendar months are zero-based, which is why the displayed month below adds one.
            dateAndTime.set(Calendar.MONTH, monthOfYear);
            dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            submitReminderButton.setEnabled(compareDate());
            String curDay = dayOfMonth < 10 ? ("0" + dayOfMonth) : dayOfMonth + "";
            // The day is padded but the month is not; for example, day 5 with monthOfYear 2
            // displays as "05.3." followed by the year.
            dateTextView.setText(curDay + "." + (monthOfYear + 1) + "." + year);
        }
    };
}
