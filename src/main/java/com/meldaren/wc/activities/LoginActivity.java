package com.meldaren.wc.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.meldaren.wc.R;
import com.meldaren.wc.api.API;
import com.meldaren.wc.domain.AppSession;
import com.meldaren.wc.domain.User;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Launcher. Signs in with the stored email and password, or with those typed in, and opens the
 * home screen.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        API.init(this);

        final EditText email = (EditText) findViewById(R.id.login_email);
        final EditText password = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = new User();
                user.setEmail(email.getText().toString().trim());
                user.setPassword(password.getText().toString());
                signIn(user);
            }
        });

        User stored = new User();
        stored.setCredentials(this);
        email.setText(stored.getEmail());
        if (stored.getEmail() != null && stored.getPassword() != null) {
            signIn(stored);
        }
    }

    private void signIn(final User credentials) {
        AppSession.setLoggedUser(credentials);
        API.call().me(new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                user.setEmail(credentials.getEmail());
                user.setPassword(credentials.getPassword());
                user.storeCredentials(LoginActivity.this);
                AppSession.setLoggedUser(user);
                AppSession.getInstance().start(LoginActivity.this);
                AppSession.getInstance().saveInstallation();
                startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                AppSession.setLoggedUser(null);
                credentials.clearCredentials(LoginActivity.this);
                Toast.makeText(LoginActivity.this, R.string.sign_in_failed, Toast.LENGTH_LONG).show();
            }
        });
    }
}
