/*
 * Lets the user send a free-text feedback message to the server. onCreateView only inflates the
 * layout. onViewCreated wires the send control, which checks that the text is not empty, posts the
 * user id and the message as text/plain parts, and reports the result in toasts. The input is
 * cleared only after a 200 reply, so a failed send keeps the text for another try.
 */
package rd.marqer.ui.feedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.LinkedHashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rd.marqer.App;
import rd.marqer.R;
import rd.marqer.entity.APIResponse;
import rd.marqer.entity.UserDetails;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackFragment extends Fragment {
    View view;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        view = inflater.inflate(R.layout.fragment_feedback, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        EditText feedbackMassageField = (EditText)view.findViewById(R.id.input_feedback);
        // A TextView acts as the send button here, so it is cast to TextView, not Button.
        TextView buttonSendMassage = (TextView)view.findViewById(R.id.input_feedback_send);
        buttonSendMassage.setOnClickListener(v -> {
            String feedbackMassage = feedbackMassageField.getText().toString();
            // Only an empty field is rejected. A message made only of spaces is still sent.
            if(!feedbackMassage.isEmpty()){
                UserDetails userDetails = App.getUser_2();
                // LinkedHashMap keeps the parts in the order userId, then message.
                LinkedHashMap<String, RequestBody> postData = new LinkedHashMap<>();
                RequestBody userId = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(userDetails.getId()));
                postData.put("userId", userId);
                RequestBody message = RequestBody.create(MediaType.parse("text/plain"), feedbackMassage);
                postData.put("message", message);
                // The try covers only building and queuing the request. Network errors come back
                // through onFailure instead.
                try{
                    App.getApi().feedback(postData).enqueue(new Callback() {
                        @Override
                        public void onResponse(Call call, Response response) {
                            int responseCode = response.code();
                            APIResponse apiResponse = (APIResponse)response.body();
                            // The raw status code is shown only when the app's debug flag is on.
                            if(App.debug){
                                Toast.makeText(v.getContext(),
                                        "Ответ сервера: "+ responseCode,
                                        Toast.LENGTH_SHORT).show();
                            }
                            // Only 200 counts as delivered. Any other code shows a general retry
                            // message and leaves the text in place.
                            if(responseCode == 200){
                                Toast.makeText(v.getContext(), "Сообщение получено!",
                                        Toast.LENGTH_SHORT).show();
                                feedbackMassageField.setText("");
                            } else {
                                Toast.makeText(v.getContext(),
                                        "Произошла ошибка, попробуйте написать позже!",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            // The failure's message is shown to the user whether or not debug is
                            // on.
                            Toast.makeText(v.getContext(),
                                    t.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {

                    // Отображаем отладочную информацию
                    if (App.debug)
                        Toast.makeText(v.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else
                Toast.makeText(v.getContext(),
                        "Вы не написали сообщение",
                        Toast.LENGTH_LONG).show();
        });
    }
}
