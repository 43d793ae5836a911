package com.valrira.vehicleservicereminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherStartsLoginAndEveryScreenOpensWithItsLayout() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(LoginActivity.class, launch).setup().get().findViewById(R.id.btn_login));

        assertNotNull(open(OtpActivity.class).findViewById(R.id.otp_submit));
        assertNotNull(open(RegistrationActivity.class).findViewById(R.id.btn_register));
        assertNotNull(open(ForgotPasswordActivity.class).findViewById(R.id.forgot_submit));
        assertNotNull(open(AddClientDetailsActivity.class).findViewById(R.id.add_submit));
        assertNotNull(open(SendSmsActivity.class).findViewById(R.id.btn_send_sms));
        assertNotNull(open(SetSmsTemplateActivity.class).findViewById(R.id.btn_add));
        assertNotNull(open(SmsReportActivity.class).findViewById(R.id.btn_report_show));
    }

    @Test
    public void homeScreenOpensEachClientAndSmsScreen() {
        Activity main = open(MainActivity.class);
        assertEquals(AddClientDetailsActivity.class.getName(), clickedScreen(main, R.id.main_add_client));
        assertEquals(SendSmsActivity.class.getName(), clickedScreen(main, R.id.main_send_sms));
        assertEquals(SetSmsTemplateActivity.class.getName(), clickedScreen(main, R.id.main_sms_template));
        assertEquals(SmsReportActivity.class.getName(), clickedScreen(main, R.id.main_sms_report));
    }

    private static Activity open(Class<? extends Activity> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static String clickedScreen(Activity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
