/*
 * Signs the user in with a login and password, keeps the returned user in App and its token in
 * Retrofit, then moves on to the objects screen; a user already held in App skips the form.
 */
package rd.marqer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import okhttp3.Credentials;

import rd.marqer.App;
import rd.marqer.R;
import rd.marqer.entity.APIResponse;
import rd.marqer.entity.UserDetails;
import rd.marqer.http.retrofit2.Retrofit;
import rd.marqer.services.Toaster;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// Sign-in: the launcher screen, and what the reminder notification opens
public class MainActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is checked before setContentView, so a user already held never sees the form, and
        // the return skips wiring its views.
        if (App.getUser_2() != null) {
            openObjects();
            return;
        }
        setContentView(R.layout.activity_main);
        EditText loginField = findViewById(R.id.login);
        EditText passwordField = findViewById(R.id.password);
        findViewById(R.id.sign_in).setOnClickListener(v -> {
            String login = loginField.getText().toString();
            String password = passwordField.getText().toString();
            // Empty fields are refused here, before any request goes out.
            if (login.isEmpty() || password.isEmpty()) {
                Toaster.showDanger(this, getString(R.string.sign_in_error_empty));
                return;
            }
            // The auth request goes out with HTTP Basic credentials; once it answers, the token is
            // replaced by the user's JWT for later calls.
            Retrofit.setToken(Credentials.basic(login, password));
            App.getApi().auth().enqueue(new Callback<UserDetails>() {
                @Override
                public void onResponse(Call<UserDetails> call, Response<UserDetails> response) {
                    // Only 200 counts as signed in; any other code, other 2xx codes included, goes
                    // to APIResponse.showError.
                    if (response.code() == 200) {
                        UserDetails user = response.body();
                        App.setUser(user);
                        Retrofit.setToken(user.getJwt());
                        openObjects();
                    } else {
                        APIResponse.showError(response, MainActivity.this);
                    }
                }

                @Override
                public void onFailure(Call<UserDetails> call, Throwable t) {
                    Toaster.showDanger(MainActivity.this, t.getMessage());
                }
            });
        });
    }

    private void openObjects() {
        startActivity(new Intent(this, ObjectsActivity.class));
        // finish removes the sign-in screen, so Back from the objects screen does not return to
        // it.
        finish();
    }
}
