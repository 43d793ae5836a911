/*
 * Registers a new account. The form's five fields are checked against patterns, the connection is
 * checked, and the values are posted through ApiService. A success reply opens LoginActivity,
 * shows the server message and empties the form; any other status only shows the message. Neither
 * route finishes this activity, so it stays on the back stack under the login screen.
 */
package com.valrira.vehicleservicereminder;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.valrira.vehicleservicereminder.models.loginModel;
import com.valrira.vehicleservicereminder.network.ApiService;
import com.valrira.vehicleservicereminder.network.CheckInternetConnection;
import com.valrira.vehicleservicereminder.network.RetrofitClientInstance;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationActivity extends AppCompatActivity {

    EditText et_uname,et_fullname,et_company_name,et_email,et_mobile;
    AwesomeValidation awesomeValidation;

    Button btn_register;
    TextView tv_signin;
    CheckInternetConnection conn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        initUI();
    }

    private void initUI(){

        et_uname = findViewById(R.id.et_reg_username);
        et_fullname = findViewById(R.id.et_reg_fullname);
        et_company_name = findViewById(R.id.et_reg_company_name);
        et_email = findViewById(R.id.et_reg_email);
        et_mobile = findViewById(R.id.et_reg_mobile_no);
        tv_signin = findViewById(R.id.tv_sign_in);
        btn_register = findViewById(R.id.btn_register);

        awesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);

        conn = new CheckInternetConnection(RegistrationActivity.this);

        tv_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new LoginActivity instead of finishing this one, so both stay on the
                // back stack.
                Intent i = new Intent(RegistrationActivity.this,LoginActivity.class);
                startActivity(i);
            }
        });

        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when every pattern matches and a connection is
                // available.
                if (validate()){
                    if (conn.internetConnected()){
                        doRegister();
                    }else {
                        Toast.makeText(RegistrationActivity.this,"Please Check Your Internet Connection",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    private void doRegister(){
        // Field values are read at click time and passed in the order full name, username, company
        // name, email, mobile.
        RetrofitClientInstance.getRetrofitInstance().create(ApiService.class)
                .doRegister("YOUR_ACCESS_TOKEN",et_fullname.getText().toString(),
                        et_uname.getText().toString(),
                        et_company_name.getText().toString(),
                        et_email.getText().toString(),
                        et_mobile.getText().toString())
                .enqueue(new Callback<loginModel>() {
                    @Override
                    public void onResponse(Call<loginModel> call, Response<loginModel> response) {

                        // A null body only logs the HTTP status code; the user sees no message.
                        if (response.body() == null){
                            Log.d("Registration","onResponse - Status : "+response.code());
                        }else {
                            Log.e("Registration","Registration Response : "+response.body());
                            loginModel loginModel = response.body();
                            String status = loginModel.getStatus();
                            String message = loginModel.getMessage();

                            // The status is compared without regard to case; in both outcomes the
                            // toast shows the server's message.
                            if (status.equalsIgnoreCase("Success")){

                                Intent i = new Intent(RegistrationActivity.this,LoginActivity.class);
                                startActivity(i);
                                Toast.makeText(RegistrationActivity.this,message,Toast.LENGTH_SHORT).show();
                                // The form is cleared after LoginActivity is started, so returning
                                // to this screen shows an empty form.
                                clearAll();
                            }else {
                                Toast.makeText(RegistrationActivity.this,message,Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<loginModel> call, Throwable t) {
                        Log.d("Failure","Registration Failure - Status : "+t.getMessage());
                        // Transport failures are logged with the exception message and shown to
                        // the user as a short toast.
                        Toast.makeText(RegistrationActivity.this,"Login Failed",Toast.LENGTH_SHORT).show();

                    }
                });
    }

    private void clearAll(){
        et_fullname.setText("");
        et_uname.setText("");
        et_company_name.setText("");
        et_mobile.setText("");
        et_email.setText("");
    }
    private boolean validate(){
        // Full name must be letters or spaces, then at most one dot, then letters or spaces. For
        // example, "A. B" passes, while "A.B.C" fails on the second dot.
        awesomeValidation.addValidation(RegistrationActivity.this, R.id.et_reg_fullname, "^[A-Za-z\\s]{1,}[\\.]{0,1}[A-Za-z\\s]{0,}$", R.string.nameerror);
        // Email is checked against Android's built-in Patterns.EMAIL_ADDRESS matcher.
        awesomeValidation.addValidation(RegistrationActivity.this,R.id.et_reg_email,Patterns.EMAIL_ADDRESS,R.string.emailerror);
        // Mobile must be exactly ten digits with the first two from 2 to 9. For example,
        // "9876543210" passes, while "1876543210" fails on its first digit.
        awesomeValidation.addValidation(RegistrationActivity.this, R.id.et_reg_mobile_no, "^[2-9]{2}[0-9]{8}$", R.string.mobileerror);
        awesomeValidation.addValidation(RegistrationActivity.this, R.id.et_reg_username, "^[A-Za-z0-9_]{6,15}$", R.string.usernameerror);
        // Company name needs at least one letter, digit, underscore or whitespace and nothing
        // else, so a name containing "&" fails.
        awesomeValidation.addValidation(RegistrationActivity.this, R.id.et_reg_company_name, "^[A-Za-z0-9_\\s]{1,}$", R.string.companynameerror);

        if (awesomeValidation.validate()) {
            return true;
        } else {
            return false;
        }
    }
}
