/*
 * Lets the user write one SMS and send it through ApiService.sendToAll, along with the stored
 * token, the switch label as the message type and a computed credit count. The switch picks
 * unicode or english mode. Each text edit runs setcredit, which recomputes the shared credit field
 * and the counter labels for the current mode, and toggling the switch empties the text and resets
 * both. A click on the send button checks the connection, then validate, then sendMsg; a success
 * reply clears the form through clearAll.
 */
package com.valrira.vehicleservicereminder;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.valrira.vehicleservicereminder.models.loginModel;
import com.valrira.vehicleservicereminder.network.ApiService;
import com.valrira.vehicleservicereminder.network.CheckInternetConnection;
import com.valrira.vehicleservicereminder.network.RetrofitClientInstance;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendSmsActivity extends AppCompatActivity {

    Spinner spinner;
    SwitchMaterial switchlang;
    EditText et_msg;
    TextView textViewCredit, textViewTotalChar;
    Button btn_send;
    /**
     * Credit count last written by setcredit, or 0 after a toggle or clearAll. sendMsg sends it as
     * text, so it matches the text as of the latest edit.
     */
    int credit;
    CheckInternetConnection connection;
    String msg_type, scredit, msg, token;
    SharedPreferences preferences;
    ImageView arrow_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_sms);
        arrow_back = findViewById(R.id.send_sms_arrow_back);
        arrow_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        connection = new CheckInternetConnection(this);
        initUI();
    }

    private void initUI() {
        spinner = findViewById(R.id.sp_send_sms);
        switchlang = findViewById(R.id.sw_snd_sms_lang);
        et_msg = findViewById(R.id.et_send_msg);
        textViewTotalChar = findViewById(R.id.tvSendTotalChar);
        textViewCredit = findViewById(R.id.tvSendCredit);
        btn_send = findViewById(R.id.btn_send_sms);

        preferences = getSharedPreferences(getResources().getString(R.string.shared_preference_name), Context.MODE_PRIVATE);
        // Read once when the screen is built. A missing key gives an empty token, which is still
        // sent with every request.
        token = preferences.getString("token", "");

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a connection the click does nothing, and validate is not run.
                if (connection.internetConnected()) {
                    if (validate()) {
                        sendMsg();
                    }
                }

            }
        });
        switchlang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Emptying the text fires afterTextChanged, and setcredit (which already sees the
                // new switch state) writes credit 1 and "0/70" or "0/160". Setting credit to 0 and
                // the bare limit label after the clear is what makes "Credit 0 |" and "/70" or
                // "/160" the values left on screen.
                if (b == true) {
                    switchlang.setText("unicode");
                    et_msg.setText("");
                    credit = 0;
                    textViewCredit.setText("Credit " + credit + " |");
                    textViewTotalChar.setText("/70");
                } else {
                    switchlang.setText("english");
                    et_msg.setText("");
                    credit = 0;
                    textViewCredit.setText("Credit " + credit + " |");
                    textViewTotalChar.setText("/160");
                }

            }
        });
        et_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                setcredit(editable);
            }
        });
    }

    private void sendMsg() {
        // The switch label doubles as the message type, so whatever text the switch shows is what
        // the server receives.
        msg_type = switchlang.getText().toString();
        scredit = "" + credit;

        Call<loginModel> modelCall = RetrofitClientInstance.getRetrofitInstance().create(ApiService.class)
                .sendToAll(token, et_msg.getText().toString().trim(), msg_type, scredit);
        modelCall.enqueue(new Callback<loginModel>() {
            @Override
            public void onResponse(Call<loginModel> call, Response<loginModel> response) {
                // With Retrofit, a null body (for example an HTTP error status) lands here and
                // shows nothing. Only transport failures reach onFailure and show "Failed".
                if (response.body() != null) {
                    loginModel model = response.body();
                    String status = model.getResponse();
                    String message = model.getMessage();
                    // Both outcomes show the server's message; only success resets the form.
                    if (status.equalsIgnoreCase("Success")) {

                        Toast.makeText(SendSmsActivity.this, message, Toast.LENGTH_SHORT).show();
                        clearAll();
                    } else {
                        Toast.makeText(SendSmsActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<loginModel> call, Throwable t) {
                Toast.makeText(SendSmsActivity.this, "Failed", Toast.LENGTH_SHORT).show();

            }
        });

    }

    private void setcredit(Editable editable) {

        // Example in unicode mode: 100 characters give credit 2, so the counter drops the limit
        // and reads just "100". With 70 or fewer it reads, for example, "45/70".
        if (switchlang.isChecked() == true) {
            textViewTotalChar.setText(editable.length() + "/70");
            // Empty text gives credit 1 (the calculator's starting value), unlike the 0 written by
            // the switch listener and clearAll.
            credit = countCreditForUNICODE(editable.length());
            textViewCredit.setText("Credit " + credit + " |");
            if (credit > 1) {
                textViewTotalChar.setText("" + editable.length());
            }
        } else {
            textViewTotalChar.setText(editable.length() + "/160");
            credit = countCreditForENG(editable.length());
            textViewCredit.setText("Credit " + credit + " |");
            if (credit > 1) {
                textViewTotalChar.setText("" + editable.length());
            }
        }

    }

    // Number of SMS credits needed for a message of the given length
    private int countCreditForENG(int totalchar) {
        // 1–160 → 1, 161–306 → 2, 307–459 → 3 (306 = 2×153, 459 = 3×153). Beyond that it is
        // length/153 rounded up, e.g. 500 → 4 and 612 → 4. Length 0 matches no band and returns
        // the starting value 1.
        int credit = 1;
        if ((totalchar >= 1) && (totalchar < 161)) {
            credit = 1;
        } else if ((totalchar >= 161) && (totalchar < 307)) {
            credit = 2;
        } else if ((totalchar >= 307) && (totalchar < 460)) {
            credit = 3;
        } else if (((totalchar / 153) % 153) != 0) {
            credit = (totalchar + 152) / 153;
        }
        return credit;
    }

    private int countCreditForUNICODE(int totalchar) {
        // Same scheme with 70 for a single part and 67 per part after it: 1–70 → 1, 71–134 → 2,
        // then length/67 rounded up. For example 135 → 3 and 201 → 3. Length 0 returns 1.
        int credit = 1;
        if ((totalchar >= 1) && (totalchar < 71)) {
            credit = 1;
        } else if ((totalchar >= 71) && (totalchar < 135)) {
            credit = 2;
        } else if (((totalchar / 67) % 67) != 0) {
            credit = (totalchar + 66) / 67;
        }
        return credit;
    }

    void clearAll() {
        // Clearing fires afterTextChanged, which sets credit to 1 for the empty text. The next
        // lines overwrite it with 0.
        et_msg.getText().clear();
        credit = 0;
        textViewCredit.setText("Credit " + credit + " |");
        // Unchecking fires the switch listener, which empties the text again and restores the
        // "english" label and "/160". If the switch is already unchecked, the counter keeps the
        // "0/160" written by setcredit.
        if (switchlang.isChecked()) {
            switchlang.setChecked(false);
        }
    }

    private boolean validate() {
        // Only an exactly empty field is rejected, so whitespace-only text passes.
        if (et_msg.getText().toString().equals("")) {
            et_msg.setError("Message Can not be Empty");
            return false;
        } else {
            return true;
        }
    }
}
