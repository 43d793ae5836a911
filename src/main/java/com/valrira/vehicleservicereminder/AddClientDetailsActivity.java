/*
 * Collects a client's name, mobile number and vehicle details, checks them, and posts them to the
 * server through Retrofit's addClient call. The form's values come from the text fields and the
 * reminder checkboxes, while the token and the two vehicle_active values are read once from shared
 * preferences. Tapping submit runs three steps in order: a connectivity check, then validate(),
 * then addVehicle(). The date field opens a picker that calls back onDateSet. After the server
 * reports success, clearAll() puts the form back in its starting state.
 */
package com.valrira.vehicleservicereminder;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.valrira.vehicleservicereminder.models.loginModel;
import com.valrira.vehicleservicereminder.network.ApiService;
import com.valrira.vehicleservicereminder.network.CheckInternetConnection;
import com.valrira.vehicleservicereminder.network.RetrofitClientInstance;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnDateSetListener so the picker opened from the date field can pass this activity as
 * its callback.
 */
public class AddClientDetailsActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    EditText et_name, et_mob_no, et_vehicle_type, et_vehicle_number, et_vehicle_model, et_next_service_date;
    ImageView arrow_back;
    CheckBox ch_5_days, ch_10_days, ch_15_days, ch_a_5_days, ch_a_10_days;
    Button submit;
    CheckInternetConnection connection;
    AwesomeValidation awesomeValidation;
    SharedPreferences preferences;
    /**
     * Filled in initUI from shared preferences, with an empty string when a key is missing, and
     * passed to addClient as they are.
     */
    String token,vehicle_active,vehicle_active_credit;
    /**
     * Set from the form in addVehicle just before the request is built; they are not read anywhere
     * else.
     */
    String name, mobno, vehicle_type, vehicle_model, vehicle_number, nxt_service_date, reminder_before;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_client_details);
        arrow_back = findViewById(R.id.add_client_arrow_back);
        arrow_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The submit listener registered in initUI reads this field when tapped.
        connection = new CheckInternetConnection(this);
        initUI();
    }

    private void initUI() {
        et_name = findViewById(R.id.et_name);
        et_mob_no = findViewById(R.id.et_mobno);
        et_vehicle_type = findViewById(R.id.et_vehicle_type);
        et_vehicle_model = findViewById(R.id.et_vehicle_model);
        et_vehicle_number = findViewById(R.id.et_vehicle_number);
        et_next_service_date = findViewById(R.id.et_next_service_date);
        ch_5_days = findViewById(R.id.ch_5_days);
        ch_10_days = findViewById(R.id.ch_10_days);
        ch_15_days = findViewById(R.id.ch_15_days);
        ch_a_5_days = findViewById(R.id.ch_a_5_days);
        ch_a_10_days = findViewById(R.id.ch_a_10_days);
        submit = findViewById(R.id.add_submit);
        preferences = getSharedPreferences(getResources().getString(R.string.shared_preference_name),MODE_PRIVATE);
        token = preferences.getString("token","");
        vehicle_active = preferences.getString("vehicle_active","");
        vehicle_active_credit = preferences.getString("vehicle_active_credit","");

        awesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation and the request only run when a connection is reported; otherwise
                // only a toast is shown.
                if (connection.internetConnected()) {
                    if (validate()) {
                        addVehicle();
                    }
                } else {
                    Toast.makeText(AddClientDetailsActivity.this, "Please Check Your Internet Connection...", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Starts the field at today's date in the same yyyy/MM/dd shape that onDateSet writes.
        String date = DateFormat.format("yyyy/MM/dd", new Date().getTime()).toString();
        et_next_service_date.setText(date);
        et_next_service_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                // The picker opens on the current day. Calendar's zero-based month is passed
                // through unchanged.
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        AddClientDetailsActivity.this,
                        now.get(now.YEAR),
                        now.get(now.MONTH),
                        now.get(now.DAY_OF_MONTH)
                );
                // Selectable range: today up to three months ahead
                dpd.setMinDate(now);
                // Uses a separate Calendar so that now, already given as the minimum, is not
                // moved. The maximum is three calendar months ahead.
                Calendar max = Calendar.getInstance();
                max.add(Calendar.MONTH,3);
                dpd.setMaxDate(max);
                dpd.show(AddClientDetailsActivity.this.getSupportFragmentManager(), "Datepickerdialog");
            }
        });
    }

    private void addVehicle() {
        name = et_name.getText().toString();
        mobno = et_mob_no.getText().toString();
        vehicle_type = et_vehicle_type.getText().toString();
        vehicle_model = et_vehicle_model.getText().toString();
        vehicle_number = et_vehicle_number.getText().toString();
        nxt_service_date = et_next_service_date.getText().toString();
        reminder_before = getReminderBefore();
        // An empty string means no checkbox is ticked, so the method returns before any network
        // call is made.
        if (reminder_before.equals("")) {
            Toast.makeText(this, "Please Select Reminder Before...", Toast.LENGTH_SHORT).show();
            return;
        }
        ApiService service = RetrofitClientInstance.getRetrofitInstance().create(ApiService.class);
        // The arguments are positional, so their order here decides which server field each value
        // fills.
        Call<loginModel> addVehicle = service.addClient(token, name, mobno, vehicle_type, vehicle_model, vehicle_number, nxt_service_date, reminder_before,vehicle_active, vehicle_active_credit);
        addVehicle.enqueue(new Callback<loginModel>() {
            @Override
            public void onResponse(Call<loginModel> call, Response<loginModel> response) {
                // When the body is null, for example on a response the converter could not parse,
                // nothing is shown and the form is kept.
                if (response.body() != null) {
                    loginModel model = response.body();
                    String status = model.getStatus();
                    String message = model.getMessage();
                    // The status is compared without regard to case. On success the server's own
                    // message is shown; any other status shows a generic "Failed".
                    if (status.equalsIgnoreCase("Success")) {
                        Toast.makeText(AddClientDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                        clearAll();
                    } else {
                        Toast.makeText(AddClientDetailsActivity.this, "Failed", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<loginModel> call, Throwable t) {
                // Called when the request could not complete, for example through a network error.
                // The entered data stays in the form.
                Toast.makeText(AddClientDetailsActivity.this, "Failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns every field to the state initUI leaves it in, including the date reset to today, so
     * another client can be entered.
     */
    private void clearAll() {
        et_name.setText("");
        et_mob_no.setText("");
        et_vehicle_type.setText("");
        et_vehicle_number.setText("");
        et_vehicle_model.setText("");
        String date = DateFormat.format("yyyy/MM/dd", new Date().getTime()).toString();
        et_next_service_date.setText(date);
        ch_5_days.setChecked(false);
        ch_10_days.setChecked(false);
        ch_15_days.setChecked(false);
        ch_a_5_days.setChecked(false);
        ch_a_10_days.setChecked(false);
    }

    // Builds the comma-separated reminder offsets sent to the server
    private String getReminderBefore() {
        // The checkboxes form two either-or pairs. If both 5 and 10 are ticked, only "-5 day," is
        // added, and ch_15_days wins over ch_a_5_days in the same way. For example, ticking
        // ch_5_days, ch_10_days and ch_a_10_days gives "-5 day,10 day,". A non-empty result always
        // ends with a comma.
        String reminders = "";
        if (ch_5_days.isChecked()) {
            reminders = reminders + "-5 day,";
        } else if (ch_10_days.isChecked()) {
            reminders = reminders + "-10 day,";
        }

        if (ch_15_days.isChecked()) {
            reminders = reminders + "-15 day,";
        } else if (ch_a_5_days.isChecked()) {
            reminders = reminders + "5 day,";
        }

        if (ch_a_10_days.isChecked()) {
            reminders = reminders + "10 day,";
        }
        return reminders;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based, so 1 is added. Months and days under 10 are padded
        // with a zero to keep the yyyy/MM/dd shape: monthOfYear 2 and day 7 become "/03/07".
        int month = monthOfYear + 1;
        if (month < 10) {
            if (dayOfMonth < 10) {
                et_next_service_date.setText(year + "/0" + month + "/0" + dayOfMonth);
            } else {
                et_next_service_date.setText(year + "/0" + month + "/" + dayOfMonth);
            }
        } else {
            if (dayOfMonth < 10) {
                et_next_service_date.setText(year + "/" + month + "/0" + dayOfMonth);
            } else {
                et_next_service_date.setText(year + "/" + month + "/" + dayOfMonth);
            }
        }
    }

    private boolean validate() {
        // The name pattern accepts letters, digits or spaces, then an optional single dot, then
        // letters or spaces. The mobile pattern needs exactly ten digits, and the first two must
        // be 2 to 9. These rules are registered on every call.
        awesomeValidation.addValidation(this, R.id.et_name, "^[A-Za-z0-9\\s]{1,}[\\.]{0,1}[A-Za-z\\s]{0,}$", R.string.nameerror);
        awesomeValidation.addValidation(this, R.id.et_mobno, "^[2-9]{2}[0-9]{8}$", R.string.mobileerror);

        // Empty checks run in field order. The first empty field gets an inline error, and
        // validation stops there.
        if (et_name.getText().toString().isEmpty()) {
            et_name.setError("Please Insert Name");
            return false;
        }
        if (et_mob_no.getText().toString().isEmpty()) {
            et_mob_no.setError("Please Insert Mobile Number");
            return false;
        }
        if (et_vehicle_type.getText().toString().isEmpty()) {
            et_vehicle_type.setError("Please Insert Vehicle Type");
            return false;
        }
        if (et_vehicle_number.getText().toString().isEmpty()) {
            et_vehicle_number.setError("Please Insert Vehicle Number");
            return false;
        }
        if (et_vehicle_model.getText().toString().isEmpty()) {
            et_vehicle_model.setError("Please Insert Vehicle Model");
            return false;
        }

        // The pattern checks only run once all five fields are non-empty. The vehicle fields are
        // checked only for emptiness, not against a pattern.
        if (!awesomeValidation.validate()) {
            return false;
        }
        return true;
    }
}
