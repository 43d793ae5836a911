/*
 * Robolectric tests that drive the sign-in, OTP, registration and forgot-password screens against
 * a local test server. Each test sets the server's reply, then fills fields and clicks as a user
 * would. It then reads the form the app posted, waits for the toast or next screen that the
 * asynchronous callback produces, and checks what was saved in the app's shared preferences. The
 * reply is set before the click, because the click is what sends the request.
 */
package com.valrira.vehicleservicereminder;

import static com.valrira.vehicleservicereminder.TestServer.SERVER;
import static com.valrira.vehicleservicereminder.TestServer.await;
import static com.valrira.vehicleservicereminder.TestServer.nextForm;
import static com.valrira.vehicleservicereminder.TestServer.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * A login reply's data object, left open after type so that each test appends the type and two
     * closing braces: SESSION + "2}}" gives type 2, which goes straight to the home screen, and
     * SESSION + "1}}" gives type 1, which goes to the OTP screen.
     */
    private static final String SESSION = "\"data\":{\"username\":\"garage_01\",\"user_id\":\"7\",\"token\":\"tok7\","
            + "\"role\":\"user\",\"vehicle_active_credit\":\"100\",\"mob_no\":\"9876543210\",\"profile_pick\":\"\",\"type\":";

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Normal permissions, granted at install on a device.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // This is the preference file the app writes its session to, looked up by the name in
        // R.string.shared_preference_name.
        prefs = app.getSharedPreferences(app.getString(R.string.shared_preference_name), Context.MODE_PRIVATE);
    }

    @Test
    public void signInWithoutOtpStoresSessionAndOpensHome() throws Exception {
        LoginActivity login = launchLogin();
        reply("{\"status\":\"Success\",\"message\":\"ok\"," + SESSION + "2}}");
        signIn(login, "garage_01", "secret_1");

        Map<String, String> sent = nextForm("login.php");
        assertEquals("garage_01", sent.get("username"));
        assertEquals("secret_1", sent.get("password"));
        // The app creates the device id itself; the test only checks that it is 14 digits, and
        // later that the stored copy matches the one sent.
        assertTrue(sent.get("device_id").matches("\\d{14}"));
        // This waits on the condition because the reply is handled in an asynchronous callback.
        await(() -> ShadowToast.showedToast("Successfully Login..."));
        // The toast is the app's own text, not the server's message.
        assertEquals(MainActivity.class.getName(), startedScreen(login));
        assertEquals("tok7", prefs.getString("token", null));
        assertEquals(2, prefs.getInt("type", 0));
        assertEquals("9876543210", prefs.getString("mob_no", null));
        assertEquals(sent.get("device_id"), prefs.getString("device_id", null));
        // Login finishes itself, so going back from the home screen does not return to sign-in.
        assertTrue(login.isFinishing());
    }

    @Test
    public void signInWithOtpStoresSessionOnlyAfterTheOtpIsAccepted() throws Exception {
        LoginActivity login = launchLogin();
        reply("{\"status\":\"Success\",\"message\":\"ok\"," + SESSION + "1}}");
        signIn(login, "garage_01", "secret_1");
        String deviceId = nextForm("login.php").get("device_id");
        // peek leaves the intent in place so that the next line can take it.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent toOtp = shadowOf(login).getNextStartedActivity();
        assertEquals(OtpActivity.class.getName(), toOtp.getComponent().getClassName());
        // Nothing is stored yet: with type 1, the session waits for the OTP check.
        assertFalse(prefs.contains("token"));

        OtpActivity otp = Robolectric.buildActivity(OtpActivity.class, toOtp).setup().get();
        reply("{\"status\":\"Failed\",\"message\":\"Invalid OTP\"}");
        submitOtp(otp, "0000");
        nextForm("check_otp.php");
        // A failed OTP shows the server's message and still stores nothing.
        await(() -> ShadowToast.showedToast("Invalid OTP"));
        assertFalse(prefs.contains("token"));

        // The OTP reply's data holds only the mobile and picture, so the token and type checked
        // below must come from the earlier login reply.
        reply("{\"status\":\"Success\",\"message\":\"OTP verified\",\"data\":{\"mob_no\":\"9876543210\",\"profile_pick\":\"\"}}");
        submitOtp(otp, "4321");
        Map<String, String> sent = nextForm("check_otp.php");
        assertEquals("4321", sent.get("otp"));
        assertEquals(deviceId, sent.get("device_id"));
        // The OTP request carries the login's session token and device id.
        assertEquals("tok7", sent.get("token"));
        await(() -> shadowOf(otp).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), startedScreen(otp));
        assertEquals("tok7", prefs.getString("token", null));
        assertEquals(1, prefs.getInt("type", 0));
        assertEquals("9876543210", prefs.getString("mob_no", null));
    }

    @Test
    public void storedSessionOpensHomeAtOnce() {
        prefs.edit().putString("username", "garage_01").putString("user_id", "7").putString("token", "tok7")
                .putInt("type", 2).putString("role", "user").commit();
        LoginActivity login = launchLogin();
        assertEquals(MainActivity.class.getName(), startedScreen(login));
        assertTrue(login.isFinishing());

        // With no active network, a stored session still opens the home screen, so that check
        // needs no connection.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(MainActivity.class.getName(), startedScreen(launchLogin()));
    }

    @Test
    public void wrongOrMalformedCredentialsAndPasswordVisibility() throws Exception {
        LoginActivity login = launchLogin();
        reply("{\"status\":\"Failed\",\"message\":\"Invalid username or password\"}");
        signIn(login, "garage_01", "wrong_pw");
        nextForm("login.php");
        // Wrong credentials show the app's own toast instead of the server's message and leave the
        // screen open.
        await(() -> ShadowToast.showedToast("Incorrect Username or Password..."));
        assertFalse(prefs.contains("token"));
        assertFalse(login.isFinishing());

        // This is the request count before the click; an equal count afterwards means the local
        // checks stopped the request.
        int requests = SERVER.getRequestCount();
        // Both inputs fail the local checks, and each field gets its own error.
        signIn(login, "ab1", "pass word");
        assertEquals(app.getString(R.string.usernameerror), field(login, R.id.et_username).getError().toString());
        assertEquals(app.getString(R.string.passworderror), field(login, R.id.et_password).getError().toString());
        assertEquals(requests, SERVER.getRequestCount());

        // The eye icon switches between plain text and hidden characters on each click.
        login.findViewById(R.id.img_show_pass).performClick();
        assertTrue(field(login, R.id.et_password).getTransformationMethod() instanceof HideReturnsTransformationMethod);
        login.findViewById(R.id.img_show_pass).performClick();
        assertTrue(field(login, R.id.et_password).getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void registrationSendsTheFormAndReturnsToSignIn() throws Exception {
        LoginActivity login = launchLogin();
        login.findViewById(R.id.tv_sign_up).performClick();
        Intent toRegister = shadowOf(login).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), toRegister.getComponent().getClassName());
        RegistrationActivity register = Robolectric.buildActivity(RegistrationActivity.class, toRegister).setup().get();

        int requests = SERVER.getRequestCount();
        // These email and mobile values are refused locally, each with its field's error.
        fillRegistration(register, "ravi@garage", "1234567890");
        assertEquals(app.getString(R.string.emailerror), field(register, R.id.et_reg_email).getError().toString());
        assertEquals(app.getString(R.string.mobileerror), field(register, R.id.et_reg_mobile_no).getError().toString());
        assertEquals(requests, SERVER.getRequestCount());

        reply("{\"status\":\"Success\",\"message\":\"Registered\"}");
        fillRegistration(register, "ravi@garage.in", "9876543210");
        Map<String, String> sent = nextForm("registration.php");
        assertEquals("Ravi Kumar", sent.get("name"));
        assertEquals("garage_01", sent.get("username"));
        assertEquals("Ravi Motors", sent.get("company_name"));
        assertEquals("ravi@garage.in", sent.get("email"));
        assertEquals("9876543210", sent.get("mobile"));
        await(() -> ShadowToast.showedToast("Registered"));
        // After a successful registration, the sign-in screen opens again.
        assertEquals(LoginActivity.class.getName(), startedScreen(register));
    }

    @Test
    public void forgotPasswordSendsTheUsername() throws Exception {
        LoginActivity login = launchLogin();
        login.findViewById(R.id.tv_forgot_pass).performClick();
        Intent toForgot = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), toForgot.getComponent().getClassName());
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, toForgot).setup().get();

        int requests = SERVER.getRequestCount();
        forgot.findViewById(R.id.forgot_submit).performClick();
        assertEquals("Please insert Username", field(forgot, R.id.forgot_et_username).getError().toString());
        assertEquals(requests, SERVER.getRequestCount());

        reply("{\"status\":\"Success\",\"message\":\"Password sent\"}");
        field(forgot, R.id.forgot_et_username).setText("garage_01");
        forgot.findViewById(R.id.forgot_submit).performClick();
        assertEquals("garage_01", nextForm("forgot_password.php").get("username"));
        await(() -> ShadowToast.showedToast("Password sent"));
        // A Success status closes the screen.
        assertTrue(forgot.isFinishing());
    }

    /**
     * Builds LoginActivity with the package's launch intent, as the launcher would start it; setup
     * runs it through create, start and resume.
     */
    private LoginActivity launchLogin() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    }

    private static void signIn(LoginActivity login, String username, String password) {
        field(login, R.id.et_username).setText(username);
        field(login, R.id.et_password).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    private static void submitOtp(OtpActivity otp, String code) {
        field(otp, R.id.otp_editText).setText(code);
        otp.findViewById(R.id.otp_submit).performClick();
    }

    private static void fillRegistration(RegistrationActivity register, String email, String mobile) {
        field(register, R.id.et_reg_fullname).setText("Ravi Kumar");
        field(register, R.id.et_reg_username).setText("garage_01");
        field(register, R.id.et_reg_company_name).setText("Ravi Motors");
        field(register, R.id.et_reg_email).setText(email);
        field(register, R.id.et_reg_mobile_no).setText(mobile);
        register.findViewById(R.id.btn_register).performClick();
    }

    /**
     * A typed lookup that lets tests in both classes set text and read errors.
     */
    static EditText field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call gives the next screen
     * started, and a second call for the same start finds no intent.
     */
    static String startedScreen(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
