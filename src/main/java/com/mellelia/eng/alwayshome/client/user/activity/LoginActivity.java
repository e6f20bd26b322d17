/*
 * Collects a user name and password and hands them to UserHttpManager, which finishes this screen
 * on success and shows the server's message otherwise.
 */
package com.mellelia.eng.alwayshome.client.user.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mellelia.eng.alwayshome.R;
import com.mellelia.eng.alwayshome.client.user.service.UserHttpManager;

public class LoginActivity extends Activity implements View.OnClickListener {
    private EditText mUserName, mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mUserName = findViewById(R.id.user_name);
        mPassword = findViewById(R.id.password);
        findViewById(R.id.login_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The name is trimmed; the password is sent as typed, spaces included.
        String username = mUserName.getText().toString().trim();
        String password = mPassword.getText().toString();
        // Empty fields are stopped here, so no request is sent unless both are filled.
        if (username.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "Please enter your user name and password.", Toast.LENGTH_SHORT).show();
            return;
        }
        UserHttpManager.getInstance().login(this, username, password);
    }
}
