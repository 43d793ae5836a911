/*
 * Feeds a ListView from a list of report entries, filling one row layout for each entry with its
 * mobile number and status.
 */
package com.valrira.vehicleservicereminder.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valrira.vehicleservicereminder.R;
import com.valrira.vehicleservicereminder.models.SMSReportModel;

import java.util.ArrayList;

/**
 * Shows each report entry as a row with its number and status.
 */
public class SMSReportAdapter extends ArrayAdapter<SMSReportModel> {

    public SMSReportAdapter(Context context, ArrayList<SMSReportModel> models) {
        super(context, R.layout.row_sms_report, models);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only a null one is inflated; attachToRoot is false because
        // the ListView adds the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_sms_report, parent, false);
        }
        // Both text views are set on every call, so a reused row never keeps the values of the
        // previous entry.
        SMSReportModel model = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_row_mobile)).setText(model.getMobile());
        ((TextView) convertView.findViewById(R.id.tv_row_status)).setText(model.getStatus());
        return convertView;
    }
}
