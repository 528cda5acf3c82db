package com.meldaren.wc.activities.user;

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
 * Edits the signed-in user's name and email (extra is_editing) and saves them on the server.
 */
public class EmailRegisterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_register);
        final EditText name = (EditText) findViewById(R.id.register_name);
        final EditText email = (EditText) findViewById(R.id.register_email);
        final User logged = AppSession.getLoggedUser();
        if (getIntent().getBooleanExtra("is_editing", false)) {
            name.setText(logged.getFullName());
            email.setText(logged.getEmail());
        }

        findViewById(R.id.register_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User changes = new User();
                changes.setFullName(name.getText().toString().trim());
                changes.setEmail(email.getText().toString().trim());
                API.call().saveUser(changes, new Callback<User>() {
                    @Override
                    public void success(User saved, Response response) {
                        logged.setFullName(saved.getFullName());
                        logged.setEmail(saved.getEmail());
                        logged.storeCredentials(EmailRegisterActivity.this);
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(EmailRegisterActivity.this, R.string.error_found, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }
}
