/*
 * Signs a user in: it checks runtime permissions, binds the login form only once they are granted,
 * and goes straight to MainActivity when the shared preferences already hold a saved session. The
 * login button validates the fields, builds a timestamp device id and sends the credentials
 * asynchronously through the Retrofit ApiService. A success reply either passes the session data
 * to OtpActivity as intent extras (type 1) or writes it to the same preference file and opens
 * MainActivity. The saved keys are the ones initUI checks, so a later launch skips the form.
 * Fields such as token, user_id and role carry reply values from the callback into those extras or
 * preference writes.
 */
package com.valrira.vehicleservicereminder;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.valrira.vehicleservicereminder.models.loginModel;
import com.valrira.vehicleservicereminder.network.ApiService;
import com.valrira.vehicleservicereminder.network.CheckInternetConnection;
import com.valrira.vehicleservicereminder.network.RetrofitClientInstance;
import com.valrira.vehicleservicereminder.others.PreferenceKeys;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {
    EditText et_uname,et_password;
    AwesomeValidation awesomeValidation;
    Button btn_login;
    TextView tv_forgot_pass,tv_signup;
    SharedPreferences loginPref;
    /**
     * Tracks whether the password is shown as plain text; the eye icon flips this flag, the
     * field's transformation and the icon tint together.
     */
    boolean show_pass = false;
    CheckInternetConnection conn;
    String uname, password;
    /**
     * Filled from the login reply in doLogin, then copied into the OtpActivity extras or into the
     * preference file.
     */
    String token, user_id, mobile_no, vehicle_active_credit,profile_pick;
    String susername, spassword,sdevice_id;
    /**
     * vehicle_active keeps its initial value in this class, and that value is what goes into the
     * OTP extras and the saved preferences.
     */
    String dayTimeStamp,vehicle_active = "";
    String username,role;
    int type;
    ImageView show_hide_password;
    /**
     * Ties each requestPermissions call to the matching case in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_CODE = 123;
    /**
     * arePermissionsEnabled checks these entries; requestMultiplePermissions asks for the same two
     * in this order, which onRequestPermissionsResult reads as index 0 and 1.
     */
    private final String[] perms = {
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET
    };

    PreferenceKeys preferenceKeys = new PreferenceKeys();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        conn = new CheckInternetConnection(this);

        // Views and listeners are bound only when both permissions are granted. Without a connection
        // a toast appears as well; the login button checks the connection again.
        if (arePermissionsEnabled()){
            // permissions granted.
            if (!conn.internetConnected()){
                Toast.makeText(LoginActivity.this,"Please Check Your Internet Connection",Toast.LENGTH_SHORT).show();
            }
            initUI();
        }else {
            // ask for the missing permissions.
            requestMultiplePermissions();
        }

    }

    /**
     * Creates every view binding, listener and the validator, so the form stays inert until this
     * runs, either from onCreate or after permissions are granted.
     */
    private void initUI(){

        et_uname = findViewById(R.id.et_username);
        et_password = findViewById(R.id.et_password);
        tv_forgot_pass = findViewById(R.id.tv_forgot_pass);
        btn_login = findViewById(R.id.btn_login);
        tv_signup = findViewById(R.id.tv_sign_up);
        show_hide_password = findViewById(R.id.img_show_pass);

        // doLogin and OtpActivity save a session under the same preference file name, so the check
        // below sees what they write.
        loginPref = getSharedPreferences(getResources().getString(R.string.shared_preference_name), Context.MODE_PRIVATE);
        awesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);

        // The password starts masked, which matches show_pass starting as false.
        et_password.setTransformationMethod(new PasswordTransformationMethod());


        // All five keys must be present; if any one is missing, the user stays on the form. On a
        // match, finish removes this activity so Back from MainActivity does not return here.
        if (loginPref.contains("username") && loginPref.contains("user_id") && loginPref.contains("token") && loginPref.contains("type") && loginPref.contains("role")){
            PreferenceKeys.IS_LOGIN = true;
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
        } else {
            PreferenceKeys.IS_LOGIN = false;
        }

        tv_forgot_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(LoginActivity.this,ForgotPasswordActivity.class);
                startActivity(i);
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are read only after validation passes, and the connection is checked
                // again on each click instead of relying on the check in onCreate.
                if (validate()){
                    uname = et_uname.getText().toString();
                    password = et_password.getText().toString();
                    if (conn.internetConnected()){
                        // The pattern yields fourteen digits: year, month, day, hour on a 12-hour
                        // clock, minute and second. That string is sent as the device id and later
                        // saved, so logins in different seconds get different ids.
                        SimpleDateFormat dateFormat = new SimpleDateFormat(
                                "yyyyMMddhhmmss");
                        Calendar cal = Calendar.getInstance();
                        dayTimeStamp = dateFormat.format(cal.getTime());
                        sdevice_id = dayTimeStamp;
                        doLogin(uname, password,sdevice_id);
                    }else {
                        Toast.makeText(LoginActivity.this,"Please Check your Internet Connection...",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        tv_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(LoginActivity.this,RegistrationActivity.class);
                startActivity(i);
            }
        });

        show_hide_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap reveals the text and tints the icon with the accent colour; the
                // next tap masks it again and restores the gray tint.
                if (!show_pass){
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    show_pass = true;
                    show_hide_password.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.clr_gradient1)));
                }else {
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    show_pass = false;
                    show_hide_password.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.clr_text_gray)));
                }
            }
        });

    }

    /**
     * Returns false at the first entry that is not granted, so true means every permission in
     * perms is granted.
     */
    private boolean arePermissionsEnabled(){
        for (String permission : perms){
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }
        return true;
    }


    /**
     * shouldShowRequestPermissionRationale is true after an earlier denial. In that case a dialog
     * explains first, and OK requests again. Cancel only closes the dialog, leaving initUI unrun
     * and the form unbound.
     */
    private void requestMultiplePermissions(){
        // Here we will handle the runtime permission code.
        if (ActivityCompat.shouldShowRequestPermissionRationale(LoginActivity.this,Manifest.permission.ACCESS_NETWORK_STATE) || ActivityCompat.shouldShowRequestPermissionRationale(LoginActivity.this, Manifest.permission.INTERNET)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
            builder.setMessage("All Permissions are Required");
            builder.setTitle("Please grant those permissions");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(LoginActivity.this,
                            new String[]{
                                    Manifest.permission.ACCESS_NETWORK_STATE,
                                    Manifest.permission.INTERNET
                            },
                            MY_PERMISSIONS_REQUEST_CODE);
                }
            });
            builder.setNeutralButton("Cancel", null);
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {

            ActivityCompat.requestPermissions(LoginActivity.this,
                    new String[]{
                            Manifest.permission.ACCESS_NETWORK_STATE,
                            Manifest.permission.INTERNET
                    },
                    MY_PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CODE:{

                // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum of the two
                // results is 0 only when both are granted: 0+0=0, while 0+(-1)=-1. On any denial
                // the request is repeated and a toast is shown.
                if (grantResults.length > 0 && grantResults[0] + grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    initUI();
                } else {
                    requestMultiplePermissions();
                    Toast.makeText(LoginActivity.this, "Permissions denied.", Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
    }

    // Authenticate user using Retrofit API.
    private void doLogin(String loginName, String loginPassword,String device_id){

        RetrofitClientInstance.getRetrofitInstance().create(ApiService.class)
        .doLogin("YOUR_ACCESS_TOKEN",loginName,loginPassword,device_id).enqueue(new Callback<loginModel>() {
            @Override
            public void onResponse(Call<loginModel> call, Response<loginModel> response) {

                // A null body, as with a non-2xx HTTP status, ends without any message to the
                // user.
                if (response.body() != null){


                    loginModel loginResponse = response.body();
                    String status = loginResponse.getStatus();
                    String message = loginResponse.getMessage();

                    // The comparison ignores case, so "SUCCESS" also matches. Any other status
                    // shows a fixed credential-error toast and ignores the server message.
                    if (status.equalsIgnoreCase("Success")){

                        username = loginResponse.getDataModel().getUsername();
                        user_id = loginResponse.getDataModel().getUserId();
                        token = loginResponse.getDataModel().getToken();
                        type = loginResponse.getDataModel().getType();
                        role = loginResponse.getDataModel().getRole();
                        vehicle_active_credit = loginResponse.getDataModel().getVechileActiveCredit();

                        // Type 1 needs an OTP step. The session data travels to OtpActivity as
                        // extras and nothing is saved yet, so leaving before the code is confirmed
                        // brings back the login form on the next launch. All other types are saved
                        // right here.
                        if (type == 1) {
                            Intent i = new Intent(LoginActivity.this,OtpActivity.class);
                            i.putExtra("username",username);
                            i.putExtra("user_id",user_id);
                            i.putExtra("token",token);
                            i.putExtra("type",type);
                            i.putExtra("role",role);
                            i.putExtra("vehicle_active",vehicle_active);
                            i.putExtra("vehicle_active_credit",vehicle_active_credit);
                            i.putExtra("device_id",device_id);
                            startActivity(i);
                        }else {
                            PreferenceKeys.IS_LOGIN = true;
                            mobile_no = loginResponse.getDataModel().getMob_no();
                            profile_pick = loginResponse.getDataModel().getProfile_pick();
                            PreferenceKeys.setMOBILE(mobile_no);
                            PreferenceKeys.setPROPIC(profile_pick);
                            // commit writes synchronously, so the saved keys are in place before
                            // MainActivity starts and reads them.
                            loginPref = getApplicationContext().getSharedPreferences(getResources().getString(R.string.shared_preference_name), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = loginPref.edit();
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
                            editor.commit();

                            Toast.makeText(LoginActivity.this,"Successfully Login...",Toast.LENGTH_SHORT).show();

                            Intent in = new Intent(LoginActivity.this,MainActivity.class);
                            startActivity(in);
                        }

                        // Both branches finish this activity, so Back does not return to the login
                        // form.
                        finish();
                    }else {
                        Toast.makeText(LoginActivity.this,"Incorrect Username or Password...",Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<loginModel> call, Throwable t) {

                // A transport failure clears both fields and the user must retype them; a
                // rejected-credentials reply leaves them filled.
                et_uname.setText("");
                et_password.setText("");
                Toast.makeText(LoginActivity.this,"Login Failed",Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Username and password must each be 6 to 15 letters, digits or underscores. For example,
     * "ab_123" passes, while "ab-12" fails on both the hyphen and the length. The library shows
     * the error string on the failing field.
     */
    private boolean validate(){

        awesomeValidation.addValidation(LoginActivity.this,R.id.et_username,"^[A-Za-z0-9_]{6,15}$",R.string.usernameerror);
        awesomeValidation.addValidation(LoginActivity.this,R.id.et_password,"^[A-Za-z0-9_]{6,15}$",R.string.passworderror);

        if (awesomeValidation.validate()){
            return true;
        }else {
            return false;
        }
    }

}
