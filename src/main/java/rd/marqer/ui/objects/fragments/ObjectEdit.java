/*
 * The object comes from the activity intent's "object" extra and is changed in place. saveObject
 * sends it; a success stores it back in that extra and pops the back stack, while a refusal or
 * failure restores the old name.
 */
package rd.marqer.ui.objects.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import rd.marqer.App;
import rd.marqer.R;
import rd.marqer.entity.APIResponse;
import rd.marqer.entity.ObjectsDetail;
import rd.marqer.entity.serializable.SerializableObjectDetail;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// Renames the object of the screen's "object" extra; back on the object screen the new name shows
public class ObjectEdit extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_object_edit, container, false);
        // Expects the activity's intent to carry this extra; without it this line fails.
        SerializableObjectDetail serializableObjectDetail = (SerializableObjectDetail) getActivity().getIntent().getExtras().getSerializable("object");
        ObjectsDetail objectsDetail = serializableObjectDetail.getObject();

        EditText nameField = view.findViewById(R.id.object_edit_name);
        nameField.setText(objectsDetail.getName());
        view.findViewById(R.id.object_edit_save).setOnClickListener(v -> {
            // The name is set before the request because the whole object is what gets sent; the
            // old name is kept to undo the change.
            String oldName = objectsDetail.getName();
            objectsDetail.setName(nameField.getText().toString());
            // Needs a signed-in user, and an object id that is a numeric string for parseInt.
            App.getApi().saveObject(App.getUser_2().getId(), Integer.parseInt(objectsDetail.getId()), objectsDetail)
                    .enqueue(new Callback<APIResponse>() {
                        @Override
                        public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                            // The answer can arrive after the fragment has left its activity, when
                            // getActivity would return null.
                            if (!isAdded()) return;
                            if (response.isSuccessful()) {
                                // A new holder goes into the extra, so the screen that the pop
                                // returns to reads the renamed object.
                                getActivity().getIntent().putExtra("object", new SerializableObjectDetail(objectsDetail));
                                getParentFragmentManager().popBackStack();
                            } else {
                                objectsDetail.setName(oldName);
                                APIResponse.showError(response, getContext());
                            }
                        }

                        @Override
                        public void onFailure(Call<APIResponse> call, Throwable t) {
                            objectsDetail.setName(oldName);
                            App.logToast(getContext(), t.getMessage());
                        }
                    });
        });
        return view;
    }
}
