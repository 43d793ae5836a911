/*
 * Lets a user ask the server to send the password for a username. The submit handler refuses an
 * empty field or an offline device before any request is made; otherwise sendPassword posts the
 * username to forgot_password.php and shows the server's message. The screen closes only when the
 * reply's status is Success. The click handler writes the username field and sendPassword then
 * reads it, so the two must run in that order.
 */
package com.valrira.vehicleservicereminder;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valrira.vehicleservicereminder.models.loginModel;
import com.valrira.vehicleservicereminder.network.ApiService;
import com.valrira.vehicleservicereminder.network.CheckInternetConnection;
import com.valrira.vehicleservicereminder.network.RetrofitClientInstance;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the server to send the password of a username to its registered mobile.
 */
public class ForgotPasswordActivity extends AppCompatActivity {

    ImageView arrow_back;
    EditText editText;
    Button submit;
    CheckInternetConnection conn;
    String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        arrow_back = findViewById(R.id.forgot_arrow_back);
        arrow_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        conn = new CheckInternetConnection(this);
        editText = findViewById(R.id.forgot_et_username);
        submit = findViewById(R.id.forgot_submit);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                username = editText.getText().toString();
                // An empty field gets an inline error and nothing is sent; text made only of
                // spaces is not equal to "" and is sent.
                if (username.equals("")) {
                    editText.setError("Please insert Username");
                } else {
                    // When offline, only a toast is shown and the field keeps its text for another
                    // try.
                    if (conn.internetConnected()) {
                        sendPassword();
                    } else {
                        Toast.makeText(ForgotPasswordActivity.this, "Please Check your Internet Connection...", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void sendPassword() {
        // The call runs asynchronously, and its callbacks reach this activity on the main thread
        // through the executor set in RetrofitClientInstance.
        RetrofitClientInstance.getRetrofitInstance().create(ApiService.class)
                .forgotPassword("YOUR_ACCESS_TOKEN", username).enqueue(new Callback<loginModel>() {
            @Override
            public void onResponse(Call<loginModel> call, Response<loginModel> response) {
                // Retrofit leaves the body null for a non-2xx reply, so such replies show nothing.
                if (response.body() != null) {
                    Toast.makeText(ForgotPasswordActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    // Any other status leaves the screen open after the toast.
                    if (response.body().getStatus().equalsIgnoreCase("Success")) {
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<loginModel> call, Throwable t) {
                // This runs when no reply could be read, such as on a network error or a body Gson
                // cannot parse.
                Toast.makeText(ForgotPasswordActivity.this, "Failed", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
