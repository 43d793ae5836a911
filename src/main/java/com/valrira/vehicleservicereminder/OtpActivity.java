/*
 * Completes a login that needs a one-time code. It receives the session data from LoginActivity as
 * intent extras, sends the entered code with the device id and token through ApiService, and on
 * success saves the session to the shared preference file and opens MainActivity. The keys written
 * match the ones LoginActivity checks at startup, so a later launch skips the login form. The
 * mobile number and profile picture come from the OTP reply, not from the extras.
 */
package com.valrira.vehicleservicereminder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.valrira.vehicleservicereminder.others.PreferenceKeys;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OtpActivity extends AppCompatActivity {

    ImageView arrow_back;
    EditText editText;
    Button submit;
    CheckInternetConnection conn;
    SharedPreferences preferences;

    String otp;
    /**
     * mobile_no and profile_pick start empty, so the preference write stores an empty string when
     * the reply leaves them empty.
     */
    String token, user_id, mobile_no = "", vehicle_active_credit = "", profile_pick = "";
    String device_id,vehicle_active = "";
    String username, role;
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        arrow_back = findViewById(R.id.otp_arrow_back);
        arrow_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        conn = new CheckInternetConnection(this);

        Intent i = getIntent();
        username = i.getStringExtra("username");
        user_id = i.getStringExtra("user_id");
        token = i.getStringExtra("token");
        // Falls back to 0 if the extra is missing; LoginActivity only opens this screen for type
        // 1.
        type = i.getIntExtra("type",0);
        role = i.getStringExtra("role");
        vehicle_active = i.getStringExtra("vehicle_active");
        vehicle_active_credit = i.getStringExtra("vehicle_active_credit");
        device_id = i.getStringExtra("device_id");

        editText = findViewById(R.id.otp_editText);
        submit = findViewById(R.id.otp_submit);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                otp = editText.getText().toString();
                // An empty code is handled locally: the field shows an error and no request is
                // sent.
                if (otp.equals("")){
                    editText.setError("Please insert OTP");
                }else {
                    if (conn.internetConnected()){
                        sendOTP();
                    }else {
                        Toast.makeText(OtpActivity.this,"Please Check your Internet Connection...",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void sendOTP(){
        RetrofitClientInstance.getRetrofitInstance().create(ApiService.class)
                .checkOtp("YOUR_ACCESS_TOKEN",otp,device_id,token).enqueue(new Callback<loginModel>() {
            @Override
            public void onResponse(Call<loginModel> call, Response<loginModel> response) {

                if (response.body() != null) {

                    loginModel otpModel = response.body();
                    String status = otpModel.getStatus();
                    String message = otpModel.getMessage();

                    if (status.equalsIgnoreCase("Success")) {

                        // Each value replaces the empty default only when the reply has text, and
                        // it is then also passed to PreferenceKeys.
                        if (!otpModel.getDataModel().getMob_no().isEmpty()){
                            mobile_no = otpModel.getDataModel().getMob_no();
                            PreferenceKeys.setMOBILE(mobile_no);
                        }

                        if (!otpModel.getDataModel().getProfile_pick().isEmpty()){
                            profile_pick = otpModel.getDataModel().getProfile_pick();
                            PreferenceKeys.setPROPIC(profile_pick);
                        }

                        preferences = getApplicationContext().getSharedPreferences(getResources().getString(R.string.shared_preference_name), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("username", username);
                        editor.putString("user_id",user_id);
                        editor.putString("token",token);
                        editor.putInt("type",type);
                        editor.putString("role",role);
                        editor.putString("vehicle_active",vehicle_active);
                        editor.putString("vehicle_active_credit",vehicle_active_credit);
                        editor.putString("mob_no",mobile_no);
                        editor.putString("profile_pick",profile_pick);
                        editor.putString("device_id",device_id);
                        // commit writes synchronously, so the session is stored before
                        // MainActivity starts.
                        editor.commit();

                        Intent i = new Intent(OtpActivity.this,MainActivity.class);
                        startActivity(i);

                        // Finishing here keeps the OTP screen off the back stack once the login is
                        // complete.
                        finish();
                    }else {
                        // On a rejected code the server's own message is shown, unlike the fixed
                        // text LoginActivity uses.
                        Toast.makeText(OtpActivity.this,message,Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<loginModel> call, Throwable t) {
                Toast.makeText(OtpActivity.this,"Failed",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
