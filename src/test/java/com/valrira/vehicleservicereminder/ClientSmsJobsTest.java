/*
 * Robolectric tests for the screens reached from the home screen: adding a client, sending an SMS
 * to all clients, editing templates and viewing the SMS report. Each test opens its screen through
 * the home button and works the form. It then checks both the fields posted to the local test
 * server and what the screen shows after the asynchronous reply. A session token and credit are
 * stored before each test because these screens read them from shared preferences.
 */
package com.valrira.vehicleservicereminder;

import static com.valrira.vehicleservicereminder.AccountJobsTest.field;
import static com.valrira.vehicleservicereminder.TestServer.SERVER;
import static com.valrira.vehicleservicereminder.TestServer.await;
import static com.valrira.vehicleservicereminder.TestServer.next;
import static com.valrira.vehicleservicereminder.TestServer.nextForm;
import static com.valrira.vehicleservicereminder.TestServer.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

@RunWith(RobolectricTestRunner.class)
public class ClientSmsJobsTest {

    private Application app;

    @Before
    public void storeSession() {
        app = RuntimeEnvironment.getApplication();
        // vehicle_active is left empty and credit is set to 100; add_client later sends that
        // credit unchanged.
        app.getSharedPreferences(app.getString(R.string.shared_preference_name), Context.MODE_PRIVATE).edit()
                .putString("token", "tok7").putString("vehicle_active", "").putString("vehicle_active_credit", "100").commit();
    }

    @Test
    public void addClientSendsTheFormAndClearsIt() throws Exception {
        AddClientDetailsActivity add = open(R.id.main_add_client, AddClientDetailsActivity.class);
        // The date field starts as today, in the same yyyy/MM/dd pattern the app writes.
        String today = DateFormat.format("yyyy/MM/dd", new Date().getTime()).toString();
        assertEquals(today, text(add, R.id.et_next_service_date));
        reply("{\"status\":\"Success\",\"message\":\"Client added\"}");
        fillClient(add, "9876543210", R.id.ch_10_days, R.id.ch_a_5_days);

        Map<String, String> sent = nextForm("add_client.php");
        assertEquals("tok7", sent.get("token"));
        assertEquals("Asha Rao", sent.get("name"));
        assertEquals("9876543210", sent.get("mobile"));
        assertEquals("Car", sent.get("vehicle_type"));
        assertEquals("Swift", sent.get("vehicle_model"));
        assertEquals("MH12AB1234", sent.get("vehicle_number"));
        assertEquals(today, sent.get("next_service_date"));
        // Each checked reminder becomes an entry with a trailing comma; days before take a minus
        // sign and days after take none, so 10 before and 5 after give -10 day,5 day,
        assertEquals("-10 day,5 day,", sent.get("reminder_before"));
        assertEquals("100", sent.get("vehicle_active_credit"));
        await(() -> ShadowToast.showedToast("Client added"));
        // The reminder toast must not appear when boxes are checked.
        assertFalse(ShadowToast.showedToast("Please Select Reminder Before..."));
        // Success clears the text fields and unchecks the boxes.
        assertEquals("", text(add, R.id.et_name));
        assertFalse(((CheckBox) add.findViewById(R.id.ch_10_days)).isChecked());
    }

    @Test
    public void addClientRulesReminderPrecedenceAndDatePadding() throws Exception {
        AddClientDetailsActivity add = open(R.id.main_add_client, AddClientDetailsActivity.class);
        int requests = SERVER.getRequestCount();
        add.findViewById(R.id.add_submit).performClick();
        // With every field empty, the name field carries this error.
        assertEquals("Please Insert Name", field(add, R.id.et_name).getError().toString());
        fillClient(add, "12345");
        assertEquals(app.getString(R.string.mobileerror), field(add, R.id.et_mobno).getError().toString());
        assertEquals(requests, SERVER.getRequestCount());
        // A valid form without any reminder stops at a toast and sends nothing.
        fillClient(add, "9876543210");
        assertTrue(ShadowToast.showedToast("Please Select Reminder Before..."));
        assertEquals(requests, SERVER.getRequestCount());

        // A server error keeps the form for another try.
        SERVER.enqueue(new MockResponse().setResponseCode(500));
        // All five boxes are checked, so the next request shows how overlapping choices are
        // reduced.
        fillClient(add, "9876543210", R.id.ch_5_days, R.id.ch_10_days, R.id.ch_15_days, R.id.ch_a_5_days, R.id.ch_a_10_days);
        // The failed reply leaves the form filled, so the next click sends it again unchanged.
        nextForm("add_client.php");
        // Of 5 and 10 days before, 5 wins; of 15 before and 5 after, 15 wins.
        reply("{\"status\":\"Success\",\"message\":\"Client added\"}");
        add.findViewById(R.id.add_submit).performClick();
        // Five checked boxes reduce to three entries.
        assertEquals("-5 day,-15 day,10 day,", nextForm("add_client.php").get("reminder_before"));
        await(() -> ShadowToast.showedToast("Client added"));

        // The month argument counts from zero, and both parts are padded to two digits: month 2
        // and day 7 show as 03 and 07.
        add.onDateSet(null, 2027, 2, 7);
        assertEquals("2027/03/07", text(add, R.id.et_next_service_date));
        // Month 10 and day 25 need no padding and show as 11 and 25.
        add.onDateSet(null, 2027, 10, 25);
        assertEquals("2027/11/25", text(add, R.id.et_next_service_date));
    }

    @Test
    public void sendSmsSendsTextEncodingAndCredit() throws Exception {
        SendSmsActivity send = open(R.id.main_send_sms, SendSmsActivity.class);
        int requests = SERVER.getRequestCount();
        send.findViewById(R.id.btn_send_sms).performClick();
        // An empty message is refused before any request is made.
        assertEquals("Message Can not be Empty", field(send, R.id.et_send_msg).getError().toString());
        assertEquals(requests, SERVER.getRequestCount());

        ((SwitchMaterial) send.findViewById(R.id.sw_snd_sms_lang)).setChecked(true);
        field(send, R.id.et_send_msg).setText(repeat(71));
        // With the unicode switch on, 71 characters cost 2 credits, and the counter shows the
        // plain count.
        assertEquals("Credit 2 |", text(send, R.id.tvSendCredit));
        assertEquals("71", text(send, R.id.tvSendTotalChar));
        // send_to_all reports its result in response rather than in status.
        reply("{\"response\":\"Success\",\"message\":\"Message sent to 2 clients\"}");
        send.findViewById(R.id.btn_send_sms).performClick();

        Map<String, String> sent = nextForm("send_to_all.php");
        assertEquals("tok7", sent.get("token"));
        assertEquals(repeat(71), sent.get("message"));
        assertEquals("unicode", sent.get("message_type"));
        assertEquals("2", sent.get("credit"));
        await(() -> ShadowToast.showedToast("Message sent to 2 clients"));
        assertEquals("", text(send, R.id.et_send_msg));
        // After sending, the switch's text reads english again.
        assertEquals("english", text(send, R.id.sw_snd_sms_lang));
    }

    @Test
    public void creditBandsAtTheirEdges() {
        SendSmsActivity send = open(R.id.main_send_sms, SendSmsActivity.class);
        // Each pair is a length and the credits it costs, with pairs on each side of a boundary,
        // so English messages step up after 160, 306 and 459 characters.
        int[][] english = {{160, 1}, {161, 2}, {306, 2}, {307, 3}, {459, 3}, {460, 4}};
        for (int[] band : english) {
            field(send, R.id.et_send_msg).setText(repeat(band[0]));
            assertEquals(band[0] + " chars", "Credit " + band[1] + " |", text(send, R.id.tvSendCredit));
        }
        // At 160 English characters, the counter shows the count against a limit of 160.
        assertEquals("160/160", withText(send, 160));
        ((SwitchMaterial) send.findViewById(R.id.sw_snd_sms_lang)).setChecked(true);
        // Right after switching to unicode, the counter shows only the 70 limit.
        assertEquals("/70", text(send, R.id.tvSendTotalChar));
        // Unicode messages step up after 70 and 134 characters.
        int[][] unicode = {{70, 1}, {71, 2}, {134, 2}, {135, 3}};
        for (int[] band : unicode) {
            field(send, R.id.et_send_msg).setText(repeat(band[0]));
            assertEquals(band[0] + " unicode chars", "Credit " + band[1] + " |", text(send, R.id.tvSendCredit));
        }
        // At 70 unicode characters, the counter shows 70/70.
        assertEquals("70/70", withText(send, 70));
    }

    @Test
    public void templateLoadsByTypeAndSaves() throws Exception {
        SetSmsTemplateActivity template = open(R.id.main_sms_template, SetSmsTemplateActivity.class);
        field(template, R.id.et_msg).setText("Welcome");
        template.findViewById(R.id.btn_add).performClick();
        // Saving before choosing a type is refused with a toast.
        assertTrue(ShadowToast.showedToast("Please select Message Type"));

        Spinner type = template.findViewById(R.id.sp_msg_type);
        reply("{\"status\":\"Success\",\"message\":\"found\",\"data\":{\"message_type\":\"unicode\",\"message\":\"Namaste\"}}");
        // As the dropdown selects: Robolectric's one-argument setSelection also calls the listener itself.
        type.setSelection(1, false);
        // Runs the queued selection callback, which sends the fetch.
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, String> asked = nextForm("fetch_message.php");
        assertEquals("tok7", asked.get("token"));
        // Position 1 of the dropdown is the First Message type.
        assertEquals("First Message", asked.get("select_type"));
        await(() -> text(template, R.id.et_msg).equals("Namaste"));
        // A unicode template turns the switch on, and its 7 characters cost 1 credit.
        assertTrue(((SwitchMaterial) template.findViewById(R.id.sw_lang)).isChecked());
        assertEquals("Credit 1 |", text(template, R.id.textViewCredit));

        reply("{\"response\":\"Success\",\"message\":\"Template saved\"}");
        template.findViewById(R.id.btn_add).performClick();
        Map<String, String> saved = nextForm("set_sms.php");
        assertEquals("Namaste", saved.get("message"));
        assertEquals("unicode", saved.get("message_type"));
        // Saving sends the loaded text with its encoding, its credit and the selected type.
        assertEquals("1", saved.get("credit"));
        assertEquals("First Message", saved.get("select_type"));
        await(() -> ShadowToast.showedToast("Template saved"));
        // After saving, the dropdown returns to position 0, the text clears and the switch turns
        // off.
        assertEquals(0, type.getSelectedItemPosition());
        assertEquals("", text(template, R.id.et_msg));
        assertFalse(((SwitchMaterial) template.findViewById(R.id.sw_lang)).isChecked());
    }

    @Test
    public void reportListsEachEntryAndClearsWithoutData() throws Exception {
        SmsReportActivity report = open(R.id.main_sms_report, SmsReportActivity.class);
        ListView list = report.findViewById(R.id.report_listview);
        // mobile and status_user are parallel arrays that the adapter pairs by index, so row 1
        // shows the second number with Failed.
        reply("{\"status\":\"Success\",\"message\":\"2 found\",\"data\":{\"mobile\":[\"9876543210\",\"9876543210\"],"
                + "\"status_user\":[\"Sent\",\"Failed\"]}}");
        field(report, R.id.et_report_mobno).setText("9876543210");
        report.findViewById(R.id.btn_report_show).performClick();

        // The report is requested by POST, with the token and number in the query string rather
        // than in a form.
        assertEquals("POST", next("vechile_report.php?token=tok7&number=9876543210").getMethod());
        await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("9876543210", ((TextView) row.findViewById(R.id.tv_row_mobile)).getText().toString());
        assertEquals("Failed", ((TextView) row.findViewById(R.id.tv_row_status)).getText().toString());

        reply("{\"status\":\"Failed\",\"message\":\"No Report Found\"}");
        report.findViewById(R.id.btn_report_show).performClick();
        next("vechile_report.php?token=tok7&number=9876543210");
        // A reply with no data removes the list's adapter, which empties the list, and shows the
        // server's message.
        await(() -> list.getAdapter() == null);
        assertTrue(ShadowToast.showedToast("No Report Found"));
    }

    /** Opens a screen as a user does: from the home screen's button. */
    private static <T extends Activity> T open(int buttonId, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(buttonId).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Fails the test if the button starts a different screen, then builds the screen from the
        // same intent the home screen made.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Fills the required fields with fixed values and checks the given reminder boxes; boxes that
     * are already checked stay checked.
     */
    private static void fillClient(AddClientDetailsActivity add, String mobile, int... reminders) {
        field(add, R.id.et_name).setText("Asha Rao");
        field(add, R.id.et_mobno).setText(mobile);
        field(add, R.id.et_vehicle_type).setText("Car");
        field(add, R.id.et_vehicle_number).setText("MH12AB1234");
        field(add, R.id.et_vehicle_model).setText("Swift");
        for (int reminder : reminders) {
            ((CheckBox) add.findViewById(reminder)).setChecked(true);
        }
        add.findViewById(R.id.add_submit).performClick();
    }

    private static String withText(SendSmsActivity send, int length) {
        field(send, R.id.et_send_msg).setText(repeat(length));
        return text(send, R.id.tvSendTotalChar);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String repeat(int length) {
        // A new char array holds only zero characters, and each is replaced by a, giving length
        // copies of a.
        return new String(new char[length]).replace('\0', 'a');
    }
}
