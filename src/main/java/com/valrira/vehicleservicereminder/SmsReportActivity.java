/*
 * Shows the SMS report for a phone number typed by the user. A button click, when there is a
 * connection and the field is not blank, builds a URL with the stored token and the encoded number
 * and queues a Volley JSON request through AppController. The reply's data object holds two
 * parallel arrays, mobile and status_user. These are paired by index into SMSReportModel rows and
 * shown in the list through SMSReportAdapter. Emptying the number field, a non-success status or a
 * parse error removes the list's adapter.
 */
package com.valrira.vehicleservicereminder;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.valrira.vehicleservicereminder.adapters.SMSReportAdapter;
import com.valrira.vehicleservicereminder.models.SMSReportModel;
import com.valrira.vehicleservicereminder.network.AppController;
import com.valrira.vehicleservicereminder.network.CheckInternetConnection;
import com.valrira.vehicleservicereminder.network.RetrofitClientInstance;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsReportActivity extends AppCompatActivity {

    EditText et_mobno;
    Button btn_show;
    ListView listView;
    SharedPreferences preferences;
    CheckInternetConnection connection;
    SMSReportAdapter adapter;
    String token, vehicle_active, vehicle_active_credit;
    ImageView arrow_back;

    /**
     * Replaced with a new list on every response received, so rows from an earlier report never
     * carry over into a new one.
     */
    ArrayList<SMSReportModel> models;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_report);

        arrow_back = findViewById(R.id.report_arrow_back);
        arrow_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        initUI();

    }

    private void initUI() {
        et_mobno = findViewById(R.id.et_report_mobno);
        btn_show = findViewById(R.id.btn_report_show);
        listView = findViewById(R.id.report_listview);
        preferences = getSharedPreferences(getResources().getString(R.string.shared_preference_name), Context.MODE_PRIVATE);
        // Read once in initUI. An absent key gives an empty token in the query string.
        token = preferences.getString("token", "");
        vehicle_active = preferences.getString("vehicle_active", "");
        vehicle_active_credit = preferences.getString("vehicle_active_credit", "");

        connection = new CheckInternetConnection(this);
        btn_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or whitespace-only numbers are rejected here, though the untrimmed text is
                // what goes into the URL.
                if (connection.internetConnected() && !et_mobno.getText().toString().trim().equals("")) {
                    viewReport();
                }
            }
        });

        et_mobno.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the field removes the adapter so an old report does not stay under an
                // empty number. Other edits leave the list until the next report loads.
                if (et_mobno.getText().toString().equals("")){
                    listView.setAdapter(null);
                }

            }
        });
    }

    private void viewReport() {

        // Only the number passes through Uri.encode; the token is appended as stored.
        String url = RetrofitClientInstance.BASE_URL + "vechile_report.php?token="+token+"&number="+Uri.encode(et_mobno.getText().toString());


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                url, new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                models = new ArrayList<>();

                JSONObject jsonObject;
                JSONArray jsonArray;
                JSONArray jsonArray1;
                try {

                    jsonObject = new JSONObject(response.toString());
                    // getString throws JSONException when status or message is missing. That goes
                    // to the catch, which shows "No Data Found!" and clears the list.
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if (status.equalsIgnoreCase("Success")) {
                        Toast.makeText(SmsReportActivity.this, message, Toast.LENGTH_SHORT).show();

                        jsonObject = jsonObject.getJSONObject("data");

                        jsonArray1 = jsonObject.getJSONArray("mobile");
                        // The loop count comes from mobile, and status_user is read at the same
                        // index each time. A shorter status_user array throws and the catch clears
                        // the list, while extra status entries are ignored. For example, 3 numbers
                        // and 3 statuses give 3 rows.
                        for (int i=0;i<jsonArray1.length();i++) {
                            jsonArray = jsonObject.getJSONArray("status_user");
                            models.add(new SMSReportModel(jsonArray.getString(i),jsonArray1.getString(i)));
                        }
                            // An empty mobile array still sets an adapter, with zero rows.
                            adapter = new SMSReportAdapter(SmsReportActivity.this,models);
                            listView.setAdapter(adapter);


                    } else {
                        Toast.makeText(SmsReportActivity.this, message, Toast.LENGTH_LONG).show();
                        listView.setAdapter(null);

                    }

                } catch (JSONException e) {
                    Toast.makeText(SmsReportActivity.this, "No Data Found!", Toast.LENGTH_LONG).show();
                    listView.setAdapter(null);


                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors only show the error text. The list keeps whatever it
                // showed before.
                Toast.makeText(SmsReportActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        // Queued on the shared queue from AppController. The listeners run later, after viewReport
        // has returned.
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);

    }
}
