/*
 * Edits the server-stored SMS template for one of two message types and saves it through
 * ApiService.setSMS. Choosing a type in the spinner calls fetchMessage, which loads that template,
 * sets the language switch from its stored type and fills the text. Each text edit runs setcredit
 * to recompute the shared credit field and counter labels. The switch label is sent as the
 * language on save, and toggling it empties the text. Saving needs a connection, non-empty text
 * and a real type (spinner position above 0); a success reply resets everything through clearAll,
 * which also returns the spinner to its placeholder.
 */
package com.valrira.vehicleservicereminder;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class SetSmsTemplateActivity extends AppCompatActivity {

    /**
     * Position 0 is a placeholder: validate rejects it and fetchMessage ignores it. The other two
     * labels are sent as-is as the type to both setSMS and fetchMessage.
     */
    String[] spinner_item = new String[]{"Select Message Type", "First Message", "Reminder Message"};
    Spinner sp_msg_type;
    SwitchMaterial switchlang;
    EditText et_msg;
    TextView textViewCredit, textViewTotalChar;
    Button btn_add;
    CheckInternetConnection connection;
    ArrayAdapter<String> adapter;
    SharedPreferences preferences;
    LinearLayout layout;
    String scredit, message_type, message, select_type, token;
    /**
     * Shared by setcredit, the switch listener, fetchMessage and clearAll. addTemplate sends its
     * value at save time.
     */
    int credit;
    ImageView arrow_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_sms_template);
        arrow_back = findViewById(R.id.set_template_arrow_back);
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
        sp_msg_type = findViewById(R.id.sp_msg_type);
        switchlang = findViewById(R.id.sw_lang);
        et_msg = findViewById(R.id.et_msg);
        textViewCredit = findViewById(R.id.textViewCredit);
        textViewTotalChar = findViewById(R.id.textViewTotalChar);
        btn_add = findViewById(R.id.btn_add);
        layout = findViewById(R.id.set_template_back_layout);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, spinner_item);
        sp_msg_type.setAdapter(adapter);

        preferences = getSharedPreferences(getResources().getString(R.string.shared_preference_name), Context.MODE_PRIVATE);
        token = preferences.getString("token", "");


        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (connection.internetConnected()) {
                    if (validate()) {
                        addTemplate();
                    }
                }

            }
        });

        // Starts the counter with the 160-character limit label before any text is typed.
        textViewTotalChar.setText("/160");
        switchlang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The text is cleared first because that fires setcredit, which writes credit 1
                // and "0/70" or "0/160". The reset to 0 and the bare limit label must come after
                // it to stay on screen.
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
        sp_msg_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // fetchMessage itself skips position 0, so a move to the placeholder, including
                // the reset made by clearAll, sends no request.
                fetchMessage();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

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

    private boolean validate() {
        // The text check runs first, so an empty message with no type selected shows only the
        // field error, not the toast.
        if (et_msg.getText().toString().equals("")) {
            et_msg.setError("Message Can not be Empty");
            return false;
        } else if (sp_msg_type.getSelectedItemPosition() == 0) {
            Toast.makeText(SetSmsTemplateActivity.this, "Please select Message Type", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    private void addTemplate() {
        // Sent untrimmed, exactly as typed.
        message = et_msg.getText().toString();
        // The switch label is the language sent, so its current wording (lower case after a
        // toggle) reaches the server.
        message_type = switchlang.getText().toString();
        scredit = "" + credit;
        // The spinner label itself, "First Message" or "Reminder Message", is the type sent.
        select_type = sp_msg_type.getSelectedItem().toString();

        Call<loginModel> modelCall = RetrofitClientInstance.getRetrofitInstance().create(ApiService.class)
                .setSMS(token, message, message_type, scredit, select_type);
        modelCall.enqueue(new Callback<loginModel>() {
            @Override
            public void onResponse(Call<loginModel> call, Response<loginModel> response) {
                if (response.body() != null) {
                    loginModel model = response.body();
                    String status = model.getResponse();
                    String message = model.getMessage();
                    // Success also resets the spinner to the placeholder, so a different template
                    // must be chosen again before the next save.
                    if (status.equalsIgnoreCase("Success")) {
                        Toast.makeText(SetSmsTemplateActivity.this, message, Toast.LENGTH_SHORT).show();
                        clearAll();
                    } else {
                        Toast.makeText(SetSmsTemplateActivity.this, message, Toast.LENGTH_SHORT).show();

                    }
                }
            }

            @Override
            public void onFailure(Call<loginModel> call, Throwable t) {
                Toast.makeText(SetSmsTemplateActivity.this, "Failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setcredit(Editable editable) {

        // Example in english mode: 200 characters give credit 2, so the counter shows only "200"
        // instead of "200/160".
        if (switchlang.isChecked() == true) {
            textViewTotalChar.setText(editable.length() + "/70");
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
        // Bands: up to 160 characters is one credit, up to 306 is two, up to 459 is three. Longer
        // texts divide by 153 rounding up, for example 460 gives (460 + 152) / 153 = 4. Length 0
        // falls through and keeps 1.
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
        // Up to 70 characters is one credit, up to 134 is two. Longer texts divide by 67 rounding
        // up, for example 300 gives (300 + 66) / 67 = 5. Length 0 keeps 1.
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

    private void fetchMessage() {

        // No request is made for the placeholder, and the current text is left as it is.
        if (sp_msg_type.getSelectedItemPosition() > 0) {
            Call<loginModel> modelCall = RetrofitClientInstance.getRetrofitInstance().create(ApiService.class)
                    .fetchMessage(token, sp_msg_type.getSelectedItem().toString());

            modelCall.enqueue(new Callback<loginModel>() {
                @Override
                public void onResponse(Call<loginModel> call, Response<loginModel> response) {
                    if (response.body() != null) {
                        loginModel model = response.body();
                        String status = model.getStatus();
                        String message = model.getMessage();
                        if (status.equalsIgnoreCase("Success")) {

                            // Changing the switch state fires its listener, which clears the text,
                            // resets credit and rewrites the label in lower case. So the label
                            // ends as "english" after a toggle, or stays "English" if the switch
                            // was already off. The template text must be filled only after this
                            // block, or the listener would wipe it.
                            if (model.getDataModel().getMessage_type().equalsIgnoreCase("english")) {
                                switchlang.setText("English");
                                if (switchlang.isChecked()) {
                                    switchlang.setChecked(false);
                                }
                                et_msg.setText("");
                                credit = 0;
                                textViewCredit.setText("Credit " + credit + " |");
                                textViewTotalChar.setText("/160");
                            } else if (model.getDataModel().getMessage_type().equalsIgnoreCase("unicode")) {
                                switchlang.setText("Unicode");
                                if (!switchlang.isChecked()) {
                                    switchlang.setChecked(true);
                                }
                                et_msg.setText("");
                                credit = 0;
                                textViewCredit.setText("Credit " + credit + " |");
                                textViewTotalChar.setText("/70");
                            }
                            // Filling the text fires afterTextChanged, so credit and the counter
                            // are recomputed for the loaded template under the mode just set.
                            et_msg.setText(model.getDataModel().getMessage());

                        } else {
                            // An unsuccessful status shows the server's message and empties the
                            // text but keeps the switch and spinner as they are.
                            Toast.makeText(SetSmsTemplateActivity.this, message, Toast.LENGTH_SHORT).show();
                            et_msg.setText("");
                        }
                    }
                }

                @Override
                public void onFailure(Call<loginModel> call, Throwable t) {
                    Toast.makeText(SetSmsTemplateActivity.this, "Failed", Toast.LENGTH_SHORT).show();
                    // A transport failure also resets the spinner to the placeholder, so choosing
                    // the same type again sends a fresh request.
                    clearAll();
                }
            });
        }

    }

    void clearAll() {
        // Moving to position 0 fires onItemSelected, but fetchMessage ignores the placeholder, so
        // no request follows.
        sp_msg_type.setSelection(0);
        et_msg.getText().clear();
        credit = 0;
        // This writes the bare number, so the label reads "0" until the next edit or toggle
        // rewrites it in the "Credit n |" form.
        textViewCredit.setText("" + credit);
        if (switchlang.isChecked()) {
            switchlang.setChecked(false);
        }
    }
}
