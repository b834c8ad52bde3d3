/*
 * Declares the Retrofit interface for a single PHP endpoint, Apis.php, where a query parameter
 * named Action selects the operation. Most methods fix Action in their relative URL.
 * forgotPassword, registrationStep1, registrationStep2, loginUser and changePassword post to the
 * bare path and take a QueryMap, so the caller has to supply the action through that map. Each
 * method returns a Call that does nothing until it is executed or enqueued, and Retro.apiService
 * builds the implementation. Several unrelated write operations share ForgotPasswordModel as their
 * reply type, and three job lists share OngoingJobModel.
 */
package com.dw.digife.api

import com.dw.digife.models.CityListModel
import com.dw.digife.models.CountryListModel
import com.dw.digife.models.ForgotPasswordModel
import com.dw.digife.models.JobAlertModel
import com.dw.digife.models.LoginModel
import com.dw.digife.models.NotificationModel
import com.dw.digife.models.OngoingJobModel
import com.dw.digife.models.PrivacyModel
import com.dw.digife.models.RegistrationModel1
import com.dw.digife.models.RegistrationModel2
import com.dw.digife.models.ServiceLevelModel
import com.dw.digife.models.StateListmodel
import com.dw.digife.models.UserModel
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.QueryMap

interface ApiServices {


    /**
     * The path has no Action, so params must carry it, and Retrofit appends each map entry to the
     * query string. Only email goes in the form-encoded body.
     */
    @POST("Apis.php")
    @FormUrlEncoded
    fun forgotPassword(
        @QueryMap params: Map<String, String>,
        @Field("email") email: String
    ): Call<ForgotPasswordModel>

    /**
     * A GET with no arguments, because the action is the only input and it is fixed in the URL.
     */
    @GET("Apis.php?Action=get_countries")
    fun getCountries(): Call<CountryListModel>

    /**
     * country_id is sent as a form field, and the reply lists the states for that id. getCity
     * below works the same way with state_id.
     */
    @POST("Apis.php?Action=get_states")
    @FormUrlEncoded
    fun getState(
        @Field("country_id") country_id: String
    ): Call<StateListmodel>

    @POST("Apis.php?Action=get_cities")
    @FormUrlEncoded
    fun getCity(
        @Field("state_id") state_id: String
    ): Call<CityListModel>

    @GET("Apis.php?Action=get_service_level_data")
    fun getServiceLevel(): Call<ServiceLevelModel>

    /**
     * Every text field is its own RequestBody part. profile_picture has no name in the annotation
     * because a MultipartBody.Part carries its own name and filename. Retrofit skips a null part,
     * so the profile can be edited without uploading a picture.
     */
    @Multipart
    @POST("Apis.php?Action=edit_profile")
    fun editProfile(
        @Part("id") userId: RequestBody,
        @Part("first_name") firstName: RequestBody,
        @Part("last_name") lastName: RequestBody,
        @Part("email") email: RequestBody,
        @Part("mobile_number") mobile_number: RequestBody,
        @Part("country") country: RequestBody,
        @Part("state") state: RequestBody,
        @Part("city") city: RequestBody,
        @Part("address1") address1: RequestBody,
        @Part("address2") address2: RequestBody,
        @Part("postal_code") postal_code: RequestBody,
        @Part("service_level") service_level: RequestBody,
        @Part("portfolio_url") portfolio_url: RequestBody,
        @Part profile_picture: MultipartBody.Part?
    ): Call<ForgotPasswordModel>

    /**
     * This is the first of two registration calls, and its Action also comes through params. Its
     * reply decodes to RegistrationModel1, a different model from step 2.
     */
    @FormUrlEncoded
    @POST("Apis.php")
    fun registrationStep1(
        @QueryMap params: Map<String, String>,
        @Field("first_name") firstName: String,
        @Field("last_name") lastName: String,
        @Field("email") email: String,
        @Field("mobile_number") mobile: String
    ): Call<RegistrationModel1>

    /**
     * field_engineer_id ties this step to the engineer it completes. password and confirm_password
     * are both sent as given, and nothing here checks that they match.
     */
    @FormUrlEncoded
    @POST("Apis.php")
    fun registrationStep2(
        @QueryMap params: Map<String, String>,
        @Field("country") country: String,
        @Field("state") state: String,
        @Field("city") city: String,
        @Field("postal_code") postal_code: String,
        @Field("address1") address1: String,
        @Field("address2") address2: String,
        @Field("service_level") service_level: String,
        @Field("password") password: String,
        @Field("confirm_password") confirm_password: String,
        @Field("portfolio_url") portfolio_url: String,
        @Field("field_engineer_id") field_engineer_id: String
    ): Call<RegistrationModel2>

    /**
     * The credentials go in the form body while the action goes in the query map, so the URL holds
     * only the action.
     */
    @POST("Apis.php")
    @FormUrlEncoded
    fun loginUser(
        @QueryMap params: Map<String, String>,
        @Field("email") email: String,
        @Field("password") password: String
    ): Call<LoginModel>

    /**
     * The user is identified by the id field here rather than field_engineer_id. Old, new and
     * confirmation passwords are all sent for the server to check.
     */
    @POST("Apis.php")
    @FormUrlEncoded
    fun changePassword(
        @QueryMap params: Map<String, String>,
        @Field("id") userId: String,
        @Field("old_password") old_password: String,
        @Field("new_password") new_password: String,
        @Field("confirm_password") confirm_password: String
    ): Call<ForgotPasswordModel>

    /**
     * applyForJob and rejectJob send identical fields and differ only in their Action.
     */
    @FormUrlEncoded
    @POST("Apis.php?Action=applied_job")
    fun applyForJob(
        @Field("field_engineer_id") user_id: String,
        @Field("job_id") jobId: String
    ): Call<ForgotPasswordModel>

    @FormUrlEncoded
    @POST("Apis.php?Action=reject_job")
    fun rejectJob(
        @Field("field_engineer_id") user_id: String,
        @Field("job_id") jobId: String
    ): Call<ForgotPasswordModel>

    /**
     * Job alerts decode to their own JobAlertModel, unlike the three status lists that follow.
     */
    @FormUrlEncoded
    @POST("Apis.php?Action=jobs_alert")
    fun getJobsAlert(@Field("field_engineer_id") user_id: String): Call<JobAlertModel>

    /**
     * Ongoing, cancelled and completed jobs all decode to OngoingJobModel, so one model shape
     * serves all three lists.
     */
    @FormUrlEncoded
    @POST("Apis.php?Action=ongoing_jobs")
    fun getOngoingJob(@Field("field_engineer_id") user_id: String): Call<OngoingJobModel>

    @FormUrlEncoded
    @POST("Apis.php?Action=cancelled_jobs")
    fun getCancelledJobs(@Field("field_engineer_id") user_id: String): Call<OngoingJobModel>

    @FormUrlEncoded
    @POST("Apis.php?Action=completed_jobs")
    fun getCompletedJobs(@Field("field_engineer_id") user_id: String): Call<OngoingJobModel>


    @FormUrlEncoded
    @POST("Apis.php?Action=notifications")
    fun getNotifications(@Field("field_engineer_id") user_id: String): Call<NotificationModel>

    /**
     * Terms and privacy both decode to PrivacyModel and take no arguments.
     */
    @GET("Apis.php?Action=terms_and_condition")
    fun getTermsConditions(): Call<PrivacyModel>

    @GET("Apis.php?Action=privacy_policy")
    fun getPrivacyPolicy(): Call<PrivacyModel>

    /**
     * The profile is keyed by the id field, as in changePassword, not by field_engineer_id.
     */
    @FormUrlEncoded
    @POST("Apis.php?Action=my_profile")
    fun getUserData(@Field("id") user_id: String): Call<UserModel>

    /**
     * Coordinates are sent as strings, so the caller chooses their formatting and precision.
     */
    @FormUrlEncoded
    @POST("Apis.php?Action=get_latitude_longitude")
    fun saveLatLong(
        @Field("field_engineer_id") user_id: String,
        @Field("latitude") latitude: String,
        @Field("longitude") longitude: String
    ): Call<ForgotPasswordModel>
}
