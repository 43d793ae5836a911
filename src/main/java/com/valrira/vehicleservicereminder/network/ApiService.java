/*
 * Declares the server's endpoints for Retrofit: each method posts its arguments as form fields to
 * a PHP path under the base URL and returns a Call whose JSON reply Gson maps to loginModel. The
 * account calls send access_token, while the client and SMS calls send the session token stored
 * after sign-in. Callers enqueue the Call and read status or response from the reply.
 */
package com.valrira.vehicleservicereminder.network;

import com.valrira.vehicleservicereminder.models.loginModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The server's form-encoded calls. Fields are listed in the order the activities pass them.
 */
public interface ApiService {

    /**
     * The same device_id is sent again with checkOtp after this call.
     */
    @FormUrlEncoded
    @POST("login.php")
    Call<loginModel> doLogin(@Field("access_token") String access_token, @Field("username") String username,
                             @Field("password") String password, @Field("device_id") String device_id);

    /**
     * token is the session token from the login reply, not the access token.
     */
    @FormUrlEncoded
    @POST("check_otp.php")
    Call<loginModel> checkOtp(@Field("access_token") String access_token, @Field("otp") String otp,
                              @Field("device_id") String device_id, @Field("token") String token);

    @FormUrlEncoded
    @POST("registration.php")
    Call<loginModel> doRegister(@Field("access_token") String access_token, @Field("name") String name,
                                @Field("username") String username, @Field("company_name") String company_name,
                                @Field("email") String email, @Field("mobile") String mobile);

    @FormUrlEncoded
    @POST("forgot_password.php")
    Call<loginModel> forgotPassword(@Field("access_token") String access_token, @Field("username") String username);

    @FormUrlEncoded
    @POST("add_client.php")
    Call<loginModel> addClient(@Field("token") String token, @Field("name") String name,
                               @Field("mobile") String mobile, @Field("vehicle_type") String vehicle_type,
                               @Field("vehicle_model") String vehicle_model, @Field("vehicle_number") String vehicle_number,
                               @Field("next_service_date") String next_service_date,
                               @Field("reminder_before") String reminder_before,
                               @Field("vehicle_active") String vehicle_active,
                               @Field("vehicle_active_credit") String vehicle_active_credit);

    /**
     * credit is the number of SMS credits the text needs, worked out from its length and
     * message_type; the result comes back in response.
     */
    @FormUrlEncoded
    @POST("send_to_all.php")
    Call<loginModel> sendToAll(@Field("token") String token, @Field("message") String message,
                               @Field("message_type") String message_type, @Field("credit") String credit);

    /**
     * select_type names which stored template is written, and fetchMessage reads it back by the
     * same value.
     */
    @FormUrlEncoded
    @POST("set_sms.php")
    Call<loginModel> setSMS(@Field("token") String token, @Field("message") String message,
                            @Field("message_type") String message_type, @Field("credit") String credit,
                            @Field("select_type") String select_type);

    @FormUrlEncoded
    @POST("fetch_message.php")
    Call<loginModel> fetchMessage(@Field("token") String token, @Field("select_type") String select_type);
}
