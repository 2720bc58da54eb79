/*
 * Wraps a Retrofit and OkHttp client for a REST backend behind one process-wide instance, and
 * turns each asynchronous call into small success and failure callbacks. initialize must run
 * before anything else. It fills the device description, loads the saved token, builds the client
 * and creates one wrapper per request interface; the login and logout methods use the raw session
 * interface directly. The token lives both in a field and in default SharedPreferences, and an
 * interceptor reads the field on each request. CustomResponseCallback and CustomSuccesCallback
 * reduce HTTP status, body flags and error bodies to one Throwable message.
 */
package com.cybenex.veltenix_phone;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.cybenex.veltenix_phone.Models.Objects;
import com.cybenex.veltenix_phone.Models.Params;
import com.cybenex.veltenix_phone.Models.Responses;
import com.cybenex.veltenix_phone.Requests.Api;
import com.cybenex.veltenix_phone.Requests.Camera;
import com.cybenex.veltenix_phone.Requests.Nest;
import com.cybenex.veltenix_phone.Requests.Page;
import com.cybenex.veltenix_phone.Requests.Session;
import com.cybenex.veltenix_phone.Requests.Subscription;
import com.cybenex.veltenix_phone.Requests.User;
import com.cybenex.veltenix_phone.Requests.VirtualKey;
import com.cybenex.veltenix_phone.Requests.Visiophone;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class VeltenixAPI {
    /**
     * Log tag, used only when the meta-data lookup in initialize fails.
     */
    private static final String TAG = VeltenixAPI.class.getCanonicalName();

    /**
     * Static, so the static nested callback classes can pass it to responseBodyConverter when they
     * decode error bodies. Each successful initialize replaces it, and the new one is shared by
     * every instance.
     */
    private static Retrofit retrofit;
    private static final String METADATA_API_URL = "VeltenixRootUrl";

    /**
     * Key for the token in the default SharedPreferences. getSessionTokenFromPref, setSessionToken
     * and resetSessionToken all go through this one key.
     */
    private static final String PREF_SESSION_TOKEN = "sessionToken";

    /**
     * Created lazily by getInstance and never cleared, so initialize runs against the same object
     * each time it is called.
     */
    private static VeltenixAPI instance = null;

    /**
     * Set by initialize. The three preference helpers read it, so they depend on initialize having
     * run first.
     */
    private Context context = null;
    private String API_URL = null;

    /**
     * Built once in initialize and passed inside the body of each of the three login requests.
     */
    private Objects.Device device = null;
    /**
     * In-memory copy of the persisted token. null means logged out, both for isLoggedIn and for
     * the header interceptor.
     */
    private String sessionToken = null;

    /**
     * Raw Retrofit proxy with no wrapper. Only the login methods and logout call it, each with its
     * own callback handling.
     */
    private Session session = null;
    /**
     * Each service field stays null until initialize gets past the meta-data lookup.
     */
    private VisiophoneService visiophoneService = null;
    private UserService userService = null;
    private PageService pageService = null;
    private NestService nestService = null;
    private VirtualKeyService virtualKeyService = null;
    private SubscriptionService subscriptionService = null;
    private ApiService apiService = null;
    private CameraService cameraService = null;

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private VeltenixAPI() {}

    /**
     * Builds the device description sent with every login variant, loads any saved session token
     * and reads the base URL from the application meta-data key VeltenixRootUrl. If that lookup
     * throws, the method returns before any service is created, so every accessor keeps returning
     * null.
     */
    public void initialize(Context newContext, boolean enableLogging, String duid, String pushType, String pushTokenId, boolean bypassDnd, String language){
        this.device = new Objects.Device();
        this.device.tokenId = pushTokenId;
        this.device.pushType = pushType;
        // Zone ID string of the phone's default zone, such as "Europe/Paris", taken once here and
        // not refreshed if the user later changes zones.
        this.device.timeZone = TimeZone.getDefault().getID();
        this.device.type = "Android";
        this.device.duid = duid;
        this.device.bypassDnd = bypassDnd;
        this.device.language = language;
        this.context = newContext;
        // Read before the URL lookup, so a saved token is loaded, and isLoggedIn can report true,
        // even when the lookup fails and no services exist.
        this.sessionToken = getSessionTokenFromPref();
        try {
            // ai.metaData is null when the app declares no meta-data, so the getString call then
            // throws and the catch below handles it like any other lookup failure.
            ApplicationInfo ai = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            this.API_URL = bundle.getString(VeltenixAPI.METADATA_API_URL);

        }catch (Exception e){
            Log.e(TAG,"Failed to load meta-data "+VeltenixAPI.METADATA_API_URL,e);
            return;
        }
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // BODY level logs request and response headers and bodies. This interceptor is added
        // before the token one, so the logged request does not yet carry x-access-token.
        if (enableLogging){
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            httpClient.addInterceptor(logging);
        }

        // Adds the session token to every request once logged in
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // The field is read at send time rather than when the client is built. Because of
                // that, logIn and resetSessionToken affect the very next request. With no token
                // the request goes out unchanged, and the login calls rely on this after clearing
                // an old token.
                if(VeltenixAPI.this.sessionToken == null) return chain.proceed(request);
                // header() replaces any x-access-token value already on the request rather than
                // adding a second one.
                Request newRequest = request.newBuilder().header("x-access-token", VeltenixAPI.this.sessionToken).build();
                return chain.proceed(newRequest);
            }
        });

        OkHttpClient client = httpClient.build();
        // Retrofit rejects a base URL whose path does not end in a slash, so the meta-data value
        // has to end with "/".
        retrofit = new Retrofit.Builder()
            .baseUrl(this.API_URL)
            .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create()))
            .client(client)
            .build();

        // Every wrapper below receives its own proxy from the same Retrofit, so all of them share
        // the token interceptor and the converter.
        this.session = VeltenixAPI.retrofit.create(Session.class);
        this.visiophoneService = new VisiophoneService(VeltenixAPI.retrofit.create(Visiophone.class));
        this.userService = new UserService(VeltenixAPI.retrofit.create(User.class));
        this.pageService = new PageService(VeltenixAPI.retrofit.create(Page.class));
        this.nestService = new NestService(VeltenixAPI.retrofit.create(Nest.class));
        this.virtualKeyService = new VirtualKeyService(VeltenixAPI.retrofit.create(VirtualKey.class));
        this.subscriptionService = new SubscriptionService(VeltenixAPI.retrofit.create(Subscription.class));
        this.apiService = new ApiService(VeltenixAPI.retrofit.create(Api.class));
        this.cameraService = new CameraService(VeltenixAPI.retrofit.create(Camera.class));
    }

    /**
     * Only creation is synchronized; initialize and the token methods are not, so concurrent
     * callers share the fields without locking.
     */
    public static synchronized VeltenixAPI getInstance(){
        if(instance == null) instance = new VeltenixAPI();

        return instance;
    }

    /**
     * Returns null when nothing was saved, which later reads as logged out.
     */
    private String getSessionTokenFromPref(){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.context);
        return settings.getString(PREF_SESSION_TOKEN,null);
    }

    /**
     * The field is set before the preference write, so the interceptor sees the new token
     * immediately. apply() persists in the background.
     */
    private void setSessionToken(String sessionToken){
        this.sessionToken = sessionToken;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.context);
        settings.edit().putString(PREF_SESSION_TOKEN, sessionToken).apply();
    }

    /**
     * Clears memory and storage together, so a restart after this also starts logged out.
     */
    public void resetSessionToken(){
        this.sessionToken = null;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.context);
        settings.edit().remove(PREF_SESSION_TOKEN).apply();
    }

    /**
     * Any earlier token is cleared first, so the login request goes out without x-access-token. A
     * 2xx stores body().token. An HTTP error clears the token again and reports code and reason,
     * for example a 401 with reason Unauthorized gives "401:Unauthorized". A transport failure
     * passes the Throwable through unchanged, and the token stays cleared.
     */
    public void logIn(String email, String password,final LoginCallback cb){
        if(this.sessionToken != null){
            this.resetSessionToken();
        }
        Params.Credentials newCredentials = new Params.Credentials(email,password,this.device);
        this.session.login(newCredentials).enqueue(new Callback<Responses.Login>(){
            @Override
            public void onResponse(Call<Responses.Login> call, retrofit2.Response<Responses.Login> response) {
                if(response.isSuccessful()){
                    setSessionToken(response.body().token);
                    cb.onSuccess();
                }else{
                    resetSessionToken();
                    String error = response.raw().code()+":"+response.raw().message();
                    cb.onFailure(new Throwable(error));
                }
            }
            @Override
            public void onFailure(Call<Responses.Login> call, Throwable t) {
                cb.onFailure(t);
            }
        });
    }

    /**
     * Same flow as logIn, but the body also carries the profile fields and intercomSupport, all
     * forwarded as given together with the stored device.
     */
    public void logInNewUser(String userEmail, String password, String firstName, String lastName, String phoneNumber, String intercomSupport, final LoginCallback cb){
        if(this.sessionToken != null){
            this.resetSessionToken();
        }
        Params.NewUser newUser = new Params.NewUser(
                userEmail,
                password,
                firstName,
                lastName,
                phoneNumber,
                intercomSupport,
                this.device
        );
        this.session.loginNewUser(newUser).enqueue(new Callback<Responses.Login>(){
            @Override
            public void onResponse(Call<Responses.Login> call, retrofit2.Response<Responses.Login> response) {
                if(response.isSuccessful()){
                    setSessionToken(response.body().token);
                    cb.onSuccess();
                }else{
                    resetSessionToken();
                    String error = response.raw().code()+":"+response.raw().message();
                    cb.onFailure(new Throwable(error));
                }
            }
            @Override
            public void onFailure(Call<Responses.Login> call, Throwable t) {
                cb.onFailure(t);
            }
        });
    }

    /**
     * Same flow as logIn with an orphanId instead of an email. A successful response stores its
     * token exactly as a normal login does.
     */
    public void logInNewOrphanUser( String orphanId, String password, String firstName, String lastName, String phoneNumber, final LoginCallback cb) {
        if( this.sessionToken != null ){
            this.resetSessionToken();
        }
        Params.NewOrphanUser newOrphanUser = new Params.NewOrphanUser( orphanId, password, firstName, lastName, phoneNumber, this.device );
        this.session.loginNewOrphanUser(newOrphanUser).enqueue(new Callback<Responses.Login>(){
            @Override
            public void onResponse(Call<Responses.Login> call, retrofit2.Response<Responses.Login> response) {
                if( response.isSuccessful()){
                    setSessionToken(response.body().token);
                    cb.onSuccess();
                }else{
                    resetSessionToken();
                    String error = response.raw().code()+":"+response.raw().message();
                    cb.onFailure(new Throwable(error));
                }
            }
            @Override
            public void onFailure(Call<Responses.Login> call, Throwable t) {
                cb.onFailure(t);
            }
        });
    }

    /**
     * Checks only that a token is held locally. Nothing here asks the server whether the token is
     * still accepted.
     */
    public Boolean isLoggedIn(){
        return  !(this.sessionToken == null);
    }

    public String getSessionToken(){
        return this.sessionToken;
    }

    /**
     * The token is cleared on both success and failure, so the app ends logged out either way. The
     * logout request itself still carries the old header, because the reset runs only in the
     * callback.
     */
    public void logout(final SuccessCallback cb){
        this.session.logout().enqueue(new CustomSuccesCallback(new SuccessCallback() {
            @Override
            public void onSuccess() {
                resetSessionToken();
                cb.onSuccess();
            }

            @Override
            public void onFailure(Throwable t) {
                resetSessionToken();
                cb.onFailure(t);
            }
        }));
    }

    /**
     * This accessor and the ones after it return null before initialize, or when the meta-data
     * lookup failed, so callers must check or initialize first.
     */
    public VisiophoneService visiophoneService(){
        return this.visiophoneService;
    }

    public UserService userService(){
        return this.userService;
    }

    public PageService pageService(){
        return this.pageService;
    }

    public NestService nestService(){
        return this.nestService;
    }

    public VirtualKeyService virtualKeyService(){
        return this.virtualKeyService;
    }

    public SubscriptionService subscriptionService(){
        return  this.subscriptionService;
    }

    public ApiService apiService(){
        return this.apiService;
    }

    public CameraService cameraService() { return  this.cameraService; }

    /**
     * Same shape as SuccessCallback but a separate type, used only by the three login methods.
     */
    public  interface LoginCallback{
        void onSuccess();
        void onFailure(Throwable t);
    }

    public interface SuccessCallback {
        void onSuccess();
        void onFailure(Throwable t);
    }

    /**
     * Receives the parsed body on success. Failures always arrive as a Throwable whose message was
     * built by the adapter classes below.
     */
    public interface ResponseCallback<T> {
        void onSuccess(T data);
        void onFailure(Throwable t);
    }

    public interface ReadyCallback {
        void onReady();
    }

    /**
     * Adapts a Retrofit callback for endpoints that return data. T must implement
     * Responses.ISuccess, because a non-null 2xx body is cast to it, and a type that does not
     * implement it fails with ClassCastException.
     */
    private static class CustomResponseCallback<T> implements Callback<T>{

        private ResponseCallback<T> cb = null;

        public CustomResponseCallback(ResponseCallback<T> cb){
            this.cb = cb;
        }

        public void onResponse(Call<T> call, retrofit2.Response<T> response) {
            // A null ResponseCallback makes the call fire-and-forget: the response is read but
            // nothing is reported.
            if(this.cb == null) return;
            String error;
            Boolean success = response.isSuccessful();
            // Three outcomes for a 2xx: a body whose isSuccess() is true goes to onSuccess; a body
            // that reports failure sends its error() text; no body sends code and reason joined by
            // a space, for example "204 No Content".
            if (success) {
                if (response.body() != null) {
                    Responses.ISuccess status = (Responses.ISuccess) response.body();
                    if (status.isSuccess()) {
                        this.cb.onSuccess(response.body());
                        return;
                    } else {
                        error = status.error();
                    }
                } else {
                    error = response.raw().code() + " " + response.raw().message();
                }
            } else {

                // For a non-2xx response with an error body, a fresh Gson converter decodes it as
                // RequestStatus. A 404 whose body decodes with error "not found" yields "404:not
                // found"; a body that cannot be read or parsed leaves "Unknown error".
                if(null != response.errorBody()) {
                    Log.v("CustomResponseCallback","isSuccessful() == false");
                    // Map error
                    error = "Unknown error";
                    try {
                        Converter<ResponseBody, ?> converter =
                                GsonConverterFactory.create(new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create()).responseBodyConverter(
                                        Responses.RequestStatus.class, new Annotation[0], VeltenixAPI.retrofit);
                        Responses.RequestStatus errorStatus = (Responses.RequestStatus) converter.convert(response.errorBody());
                        error = response.raw().code() + ":" + errorStatus.error;
                    } catch (IOException | JsonSyntaxException exception) { }

                }else {
                    // No error body: status and reason joined by a colon, for example
                    // "500:Internal Server Error". Note that this differs from the space used in
                    // the 2xx case above.
                    error = response.raw().code()+":"+response.raw().message();
                }
            }
            this.cb.onFailure(new Throwable(error));
        }

        /**
         * Transport failures such as no network or a timeout get a prefixed message, and the
         * original Throwable is kept as the cause.
         */
        public void onFailure(Call<T> call, Throwable t) {
            if(this.cb == null) return;
            this.cb.onFailure(new Throwable("Unexpected error: "+t.getMessage(),t));
        }
    }

    /**
     * Adapts calls whose body is a RequestStatus. Success depends only on the Boolean success
     * field, and no data is handed to the caller.
     */
    private static class CustomSuccesCallback implements Callback<Responses.RequestStatus> {
        private SuccessCallback cb = null;

        public CustomSuccesCallback(SuccessCallback cb){
            this.cb = cb;
        }

        @Override
        public void onResponse(Call<Responses.RequestStatus> call, retrofit2.Response<Responses.RequestStatus> response) {
            if(this.cb == null) return;
            String error;
            Boolean success = response.isSuccessful();
            if (success) {
                // Unlike CustomResponseCallback, a 2xx with no body, or with success left null, is
                // reported as "Unknown error" rather than as code and reason.
                if (null == response.body() || null == response.body().success){
                    error = "Unknown error";
                } else if ( response.body().success ){
                    this.cb.onSuccess();
                    return;
                } else {
                    if ( null != response.body() ){
                        // success is explicitly false here, so the server's error text is passed
                        // on as the message; it may itself be null.
                        error = response.body().error;
                    } else {
                        error = "Unknown error";
                    }
                }
            } else {
                // Same error-body decoding as in CustomResponseCallback: "code:error" when the
                // body parses, "Unknown error" when it does not.
                if(null != response.errorBody()) {
                    // Map error
                    error = "Unknown error";
                    try {
                        Converter<ResponseBody, ?> converter =
                                GsonConverterFactory.create(new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create()).responseBodyConverter(
                                        Responses.RequestStatus.class, new Annotation[0], VeltenixAPI.retrofit);
                        Responses.RequestStatus errorStatus = (Responses.RequestStatus) converter.convert(response.errorBody());
                        error = response.raw().code() + ":" + errorStatus.error;
                    } catch (IOException | JsonSyntaxException exception) { }

                }else {
                    error = response.raw().code()+":"+response.raw().message();
                }
            }
            this.cb.onFailure(new Throwable(error));
        }

        @Override
        public void onFailure(Call<Responses.RequestStatus> call, Throwable t) {
            // Same transport-failure wrapping as CustomResponseCallback: prefixed message,
            // original as cause.
            if(this.cb == null) return;
            this.cb.onFailure(new Throwable("Unexpected error: "+t.getMessage(),t));
        }
    }

    /**
     * Unlike the other services this is an inner class, so an instance is tied to the VeltenixAPI
     * that created it in initialize().
     */
    public class UserService {
        /**
         * Package-visible proxy set once by the constructor. The methods below only build
         * parameter objects and enqueue.
         */
        User requests_user = null;

        protected UserService(User request){
            this.requests_user = request;
        }

        /**
         * Relies on the header interceptor, so the request carries whatever token is held at the
         * moment it is sent.
         */
        public void get(VeltenixAPI.ResponseCallback<Responses.User> callback){
            this.requests_user.get().enqueue(new CustomResponseCallback<>(callback));
        }

        public void update(Objects.UpdatableUser user, VeltenixAPI.SuccessCallback callback){
            this.requests_user.update(user).enqueue(new CustomSuccesCallback(callback));
        }

        /**
         * Both passwords are wrapped in one Params.PasswordChange; the result reports success
         * only, with no data.
         */
        public void changePassword(String oldPassword, String newPassword,  VeltenixAPI.SuccessCallback callback){
            this.requests_user.changePassword(new Params.PasswordChange(oldPassword, newPassword)).enqueue(new CustomSuccesCallback(callback));
        }

        public void changeSecurityCode(String oldSecurityCode, String newSecurityCode,  VeltenixAPI.SuccessCallback callback){
            this.requests_user.changeSecurityCode(new Params.SecurityCodeChange(oldSecurityCode, newSecurityCode)).enqueue(new CustomSuccesCallback(callback));
        }

        /**
         * The current code and the desired on/off state travel together in
         * Params.SecurityCodeStatusChange.
         */
        public void changeSecurityCodeStatus(String securityCode, Boolean status, VeltenixAPI.SuccessCallback callback){
            this.requests_user.changeSecurityCodeStatus(new Params.SecurityCodeStatusChange(securityCode, status)).enqueue(new CustomSuccesCallback(callback));
        }

        public void deleteCurrentUser(VeltenixAPI.SuccessCallback callback){
            this.requests_user.deleteCurrentUser().enqueue(new CustomSuccesCallback(callback));
        }

        public void securityCodeForgot(VeltenixAPI.SuccessCallback callback){
            this.requests_user.securityCodeForgot().enqueue(new CustomSuccesCallback(callback));
        }

        /**
         * Can run while logged out: with no token the interceptor sends the request without
         * x-access-token.
         */
        public void passwordForgot(String email, VeltenixAPI.SuccessCallback callback){
            this.requests_user.passwordForgot(new Params.Email(email)).enqueue(new CustomSuccesCallback(callback));
        }

        /**
         * code is handed straight to the request interface; the parsed UserInvitation goes to
         * onSuccess only if its own success flag is true.
         */
        public void getUserInvitation(String code, VeltenixAPI.ResponseCallback<Responses.UserInvitation> callback){
            this.requests_user.getUserInvitation(code).enqueue(new CustomResponseCallback<>(callback));
        }

        /**
         * The parsed Exists body is delivered on success; lookup failures arrive through onFailure
         * as described for CustomResponseCallback.
         */
        public void exists(String userEmail ,VeltenixAPI.ResponseCallback<Responses.Exists> callback){
            this.requests_user.exists(userEmail).enqueue(new CustomResponseCallback<>(callback));
        }

        public void getVisiophones(VeltenixAPI.ResponseCallback<Responses.UsersVisophones> callback){
            this.requests_user.getVisiophones().enqueue(new CustomResponseCallback<>(callback));
        }

        public void getPlatformsVersion(VeltenixAPI.ResponseCallback<Responses.PlatformsVersion> callback){
            this.requests_user.getPlatformsVersion().enqueue(new CustomResponseCallback<>(callback));
        }

        /**
         * Takes a Device from the caller, not the one built in initialize, so changes to push
         * token or language have to be passed in here.
         */
        public void updateDevice(Objects.Device device, VeltenixAPI.SuccessCallback callback){
            this.requests_user.updateDevice(new Params.Device(device)).enqueue(new CustomSuccesCallback(callback));
        }

        public void getMuted(VeltenixAPI.ResponseCallback<Responses.MutedVisiophones> callback){
            this.requests_user.getMuted().enqueue(new CustomResponseCallback<>(callback));
        }

        /**
         * mute and unmute take the ready-made Params.VisiophoneId rather than a raw string.
         */
        public void mute(Params.VisiophoneId visio_id, VeltenixAPI.SuccessCallback callback){
            this.requests_user.mute(visio_id).enqueue(new CustomSuccesCallback(callback));
        }

        public void unmute(Params.VisiophoneId visio_id, VeltenixAPI.SuccessCallback callback){
            this.requests_user.unmute(visio_id).enqueue(new CustomSuccesCallback(callback));
        }

        public void getReceivedInvitations(VeltenixAPI.ResponseCallback<Responses.ReceivedInvitations> callback){
            this.requests_user.getReceivedInvitations().enqueue(new CustomResponseCallback<>(callback));
        }

        /**
         * The key is wrapped in Params.Key, and the resulting CouponBind body is returned to the
         * caller.
         */
        public void bindCoupon(String key, VeltenixAPI.ResponseCallback<Responses.CouponBind> callback){
            this.requests_user.bindCoupon(new Params.Key(key)).enqueue(new CustomResponseCallback<>(callback));
        }

        public void generateCameraPassword(VeltenixAPI.ResponseCallback<Responses.CamproviderPassword> callback){
            this.requests_user.generateCameraPassword().enqueue(new CustomResponseCallback<>(callback));
        }

        public void deleteCamerasEvent(String notification_id, VeltenixAPI.SuccessCallback callback){
            this.requests_user.deleteCamerasEvent(notification_id).enqueue(new CustomSuccesCallback(callback));
        }

        /**
         * index is passed through as given, with no range check here.
         */
        public void getCamerasEvents(int index, VeltenixAPI.ResponseCallback<Responses.CamerasNotifications> callback){
            this.requests_user.getCamerasEvents(index).enqueue(new CustomResponseCallback<>(callback));
        }

        /**
         * The list is wrapped in one Params.Cameras body, so all the cameras are sent in a single
         * request.
         */
        public void setCameras(List<Params.Camera> cameras, VeltenixAPI.SuccessCallback callback){
            this.requests_user.setCameras(new Params.Cameras(cameras)).enqueue(new CustomSuccesCallback(callback));
        }

        public void invitFenopass(String email, VeltenixAPI.SuccessCallback callback){
            this.requests_user.invitFenopass(new Params.Email(email)).enqueue(new CustomSuccesCallback(callback));
        }
    }

    /**
     * Static wrapper for the device endpoints; nearly every method passes duid first to the
     * request interface, and each method enqueues exactly one call.
     */
    public static class VisiophoneService {
        Visiophone requests_visio = null;

        protected VisiophoneService(Visiophone request){
            this.requests_visio = request;
        }

        /**
         * This overload and the next share a name and differ only in callback type. A literal null
         * as the callback therefore does not compile without a cast. This one sends a timezone for
         * an existing duid and reports success only.
         */
        public void set(String duid, String timezone, VeltenixAPI.SuccessCallback callback){
            this.requests_visio.set(duid,new Params.Timezone(timezone)).enqueue(new CustomSuccesCallback(callback));
        }

        /**
         * Sends duid and name together as one Params.CreateVisiophone body and returns the
         * CreateVisiophone response.
         */
        public void set(String duid, String name, VeltenixAPI.ResponseCallback<Responses.CreateVisiophone> callback){
            this.requests_visio.set(new Params.CreateVisiophone(duid,name)).enqueue(new CustomResponseCallback<>(callback));
        }

        public void get(String duid, VeltenixAPI.ResponseCallback<Responses.Visiophone> callback){
            this.requests_visio.get(duid).enqueue(new CustomResponseCallback<>(callback));
        }

        /**
         * The UpdatableVisiophone object is sent as the request body as is, with no wrapper.
         */
        public void update(String duid, Objects.UpdatableVisiophone data, VeltenixAPI.SuccessCallback callback){
            this.requests_visio.update(duid, data).enqueue(new CustomSuccesCallback(callback));
        }

        public void delete(String duid, VeltenixAPI.SuccessCallback callback){
            this.requests_visio.delete(duid).enqueue(new CustomSuccesCallback(callback));
        }

        /**
         * The session stays: the caller logs out when the last visiophone is reset.
         */
        public void reset(String duid, final VeltenixAPI.SuccessCallback cb){
            this.requests_visio.reset(duid).enqueue(new CustomSuccesCallback(cb));
        }

        public void ping(String duid, VeltenixAPI.SuccessCallback callback){
            this.requests_visio.ping(duid).enqueue(new CustomSuccesCallback(callback));
        }

        public void getInvitations(String duid, VeltenixAPI.ResponseCallback<Responses.Invitations> callback){
            this.requests_visio.getInvitations(duid).enqueue(new CustomResponseCallback<>(callback));
        }

        public void addUserInvitation(String duid, String userEmail, VeltenixAPI.SuccessCallback callback){
            this.requests_visio.addUserInvitation(duid,new Params.Email(userEmail)).enqueue(new CustomSuccesCallback(callback));
        }

        public void removeUserInvitation(String duid, String invitationID, VeltenixAPI.SuccessCallback callback){
            this.requests_visio.removeUserInvitation(duid, invitationID).enqueue(new CustomSuccesCallback(callback));
        }

        public void getMembers(String duid, VeltenixAPI.ResponseCallback<Responses.VisophoneMembers> callback){
            this.requests_visio.getMembers(duid).enqueue(new CustomResponseCallback<>(callback));
        }

        public void addMember(String duid, String memberUserId, VeltenixAPI.SuccessCallback callback){
            this.requests_visio.addMember(duid,new Params.UserId(memberUserId)).enqueue(new CustomSuccesCallback(callback));
        }

        public void setAdmin(String duid, String memberUserId, VeltenixAPI.SuccessCallback callback){
            this.requests_visio.setAdmin(duid, memberUserId).enqueue(new CustomSuccesCallback(callback));
        }

        public void deleteMember(String duid, String memberUserId, VeltenixAPI.SuccessCallback callback){
            this.requests_visio.deleteMember(duid, memberUserId).enqueue(new CustomSuccesCallback(callback));
        }

        /**
         * callId and answered are combined into one Params.Call body.
         */
        public void notifyAnsweredCall(String duid, String callId, Boolean answered, VeltenixAPI.SuccessCallback callback){
            this.requests_visio.notifyAnsweredCall(duid,new Params.Call(callId,answered)).enqueue(new CustomSuccesCallback(callback));
        }

        public void getDryContacts(String duid, VeltenixAPI.ResponseCallback<Responses.DryContacts> callback){
            this.requests_visio.getDryContacts(duid).enqueue(new CustomResponseCallback<>(callback));
        }

        public void updateDryContact(String duid, String dryContactID, Objects.UpdatableDryContact data, VeltenixAPI.SuccessCallback callback){
            this.requests_visio.updateDryContact(duid,dryContactID,new Params.DryContact(data)).enqueue(new CustomSuccesCallback(callback));
        }

        /**
         * Builds Params.DryContact from separate fields instead of an UpdatableDryContact.
         * autoLockDelay is a Number, so any boxed numeric type is accepted.
         */
        public void updateDryContact(String duid, String dryContactID, String name, String icon, Boolean enable, String state, Number autoLockDelay, VeltenixAPI.SuccessCallback callback){
            this.requests_visio.updateDryContact(duid,dryContactID,new Params.DryContact(name,icon,enable,state,autoLockDelay)).enqueue(new CustomSuccesCallback(callback));
        }

        /**
         * The security code goes in the body as Params.SecurityCode next to the contact ID.
         */
        public void activateDryContact(String duid, String dryContactID, String securityCode, VeltenixAPI.SuccessCallback callback){
            this.requests_visio.activateDryContact(duid, dryContactID,new Params.SecurityCode(securityCode)).enqueue(new CustomSuccesCallback(callback));
        }

        /**
         * Shortcut that always requests index 1, which is the same as calling the next overload
         * with 1.
         */
        public void getNotifications(String duid, VeltenixAPI.ResponseCallback<Responses.Notifications> callback){
            this.requests_visio.getNotifications(duid,1).enqueue(new CustomResponseCallback<>(callback));
        }

        /**
         * index is boxed and forwarded unchanged, so a null reaches the request interface as is.
         */
        public void getNotifications(String duid, Integer index, VeltenixAPI.ResponseCallback<Responses.Notifications> callback){
            this.requests_visio.getNotifications(duid,index).enqueue(new CustomResponseCallback<>(callback));
        }

        public void deleteNotification(String duid,  String notificationID, VeltenixAPI.SuccessCallback callback){
            this.requests_visio.deleteNotification(duid,notificationID).enqueue(new CustomSuccesCallback(callback));
        }

        public void beacon(String duid,  VeltenixAPI.SuccessCallback callback){
            this.requests_visio.beacon(duid).enqueue(new CustomSuccesCallback(callback));
        }

        public void getMonthStats(String duid,  VeltenixAPI.ResponseCallback<Responses.Stats> callback){
            this.requests_visio.getMonthStats(duid).enqueue(new CustomResponseCallback<>(callback));
        }

        public void activateAlarm(String duid, String securityCode, VeltenixAPI.SuccessCallback callback){
            this.requests_visio.activateAlarm(duid,new Params.SecurityCode(securityCode)).enqueue(new CustomSuccesCallback(callback));
        }

        /**
         * Sends the whole file wrapped in Params.File.
         */
        public void announcement(String duid, File file, VeltenixAPI.SuccessCallback callback){
            this.requests_visio.announcement(duid,new Params.File(file)).enqueue(new CustomSuccesCallback(callback));
        }

        /**
         * Only the first length bytes of data are meant to be sent; Params.File receives both
         * values.
         */
        public void announcement(String duid, byte[] data, int length, VeltenixAPI.SuccessCallback callback){
            this.requests_visio.announcement(duid,new Params.File(data,length)).enqueue(new CustomSuccesCallback(callback));
        }

        public void bind(String duid, String imei, VeltenixAPI.SuccessCallback callback){
            this.requests_visio.bind(duid, new Params.Email(imei)).enqueue(new CustomSuccesCallback(callback));
        }

        public void getSubscription(String duid, VeltenixAPI.ResponseCallback<Responses.Subscription> callback){
            this.requests_visio.getSubscription(duid).enqueue(new CustomResponseCallback<>(callback));
        }

        /**
         * serialId is wrapped in Params.Key, the same wrapper bindCoupon uses.
         */
        public void bindSubscription(String duid, String serialId,  VeltenixAPI.SuccessCallback callback){
            this.requests_visio.bindSubscription(duid,new Params.Key(serialId)).enqueue(new CustomSuccesCallback(callback));
        }

        public void sendTTS(String duid, String message, VeltenixAPI.SuccessCallback callback){
            this.requests_visio.sendTTS(duid, new Params.Text(message)).enqueue(new CustomSuccesCallback(callback));
        }

        public void getZones(String duid, VeltenixAPI.ResponseCallback<Responses.Zones> callback){
            this.requests_visio.getZones(duid).enqueue(new CustomResponseCallback<>(callback));
        }

        public void addZone(String duid, Objects.UpdatableZone zone, VeltenixAPI.SuccessCallback callback){
            this.requests_visio.addZone(duid, zone).enqueue(new CustomSuccesCallback(callback));
        }

        /**
         * Unlike addZone, which takes an UpdatableZone, this sends a full Objects.Zone for the
         * given zoneId.
         */
        public void updateZone(String duid, String zoneId, Objects.Zone zone,  VeltenixAPI.SuccessCallback callback){
            this.requests_visio.updateZone(duid, zoneId, zone).enqueue(new CustomSuccesCallback(callback));
        }

        public void removeZone(String duid, String zoneId,  VeltenixAPI.SuccessCallback callback){
            this.requests_visio.removeZone(duid, zoneId).enqueue(new CustomSuccesCallback(callback));
        }

        /**
         * The Pairing parameters come from the caller ready-built; pairingStop needs only duid.
         */
        public void pairingStart(String duid, Params.Pairing data, VeltenixAPI.SuccessCallback callback){
            this.requests_visio.pairingStart(duid, data).enqueue(new CustomSuccesCallback(callback));
        }

        public void pairingStop(String duid,  VeltenixAPI.SuccessCallback callback){
            this.requests_visio.pairingStop(duid).enqueue(new CustomSuccesCallback(callback));
        }

        public void getRecorder(String duid,  VeltenixAPI.ResponseCallback<Responses.RecorderStatus> callback){
            this.requests_visio.getRecorder(duid).enqueue(new CustomResponseCallback<>(callback));
        }

        /**
         * The three recorder switches each wrap their flag in Params.Enable and report success
         * only.
         */
        public void enableRecorderCall(String duid, Boolean enable, VeltenixAPI.SuccessCallback callback){
            this.requests_visio.enableRecorderCall(duid,new Params.Enable(enable)).enqueue(new CustomSuccesCallback(callback));
        }

        public void enableRecorderMonitoring(String duid, Boolean enable, VeltenixAPI.SuccessCallback callback){
            this.requests_visio.enableRecorderMonitoring(duid,new Params.Enable(enable)).enqueue(new CustomSuccesCallback(callback));
        }

        public void enableRecorderAnsweringmachine(String duid, Boolean enable, VeltenixAPI.SuccessCallback callback){
            this.requests_visio.enableRecorderAnsweringmachine(duid,new Params.Enable(enable)).enqueue(new CustomSuccesCallback(callback));
        }

        public void getInfo(String duid,  VeltenixAPI.ResponseCallback<Responses.Info> callback){
            this.requests_visio.getInfo(duid).enqueue(new CustomResponseCallback<>(callback));
        }

        public void addContact (String duid, Objects.UpdatableVisiophoneContact contact, VeltenixAPI.SuccessCallback callback){
            this.requests_visio.addContact(duid, contact).enqueue(new CustomSuccesCallback(callback));
        }

        /**
         * Uses the same UpdatableVisiophoneContact type as addContact, plus the contactId of the
         * entry to change.
         */
        public void updateContact (String duid, String contactId, Objects.UpdatableVisiophoneContact contact, VeltenixAPI.SuccessCallback callback){
            this.requests_visio.updateContact(duid, contactId, contact).enqueue(new CustomSuccesCallback(callback));
        }

        public void deleteContact (String duid, String contactId, VeltenixAPI.SuccessCallback callback){
            this.requests_visio.deleteContact(duid, contactId).enqueue(new CustomSuccesCallback(callback));
        }

        public void setAddress(String duid, Objects.UpdatableVisiophoneAddress address, VeltenixAPI.SuccessCallback callback){
            this.requests_visio.setAddress(duid, address).enqueue(new CustomSuccesCallback(callback));
        }
    }

    /**
     * Static wrapper for the Nest endpoints of one duid; each method enqueues one call with the
     * matching adapter.
     */
    public static class NestService{
        Nest requests_nest = null;

        protected NestService(Nest request){
            this.requests_nest = request;
        }

        public void deauthorize(String duid, VeltenixAPI.SuccessCallback callback){
            this.requests_nest.deauthorize(duid).enqueue(new CustomSuccesCallback(callback));
        }

        public void isAuthorized(String duid,VeltenixAPI.ResponseCallback<Responses.NestAuthorized> callback){
            this.requests_nest.isAuthorized(duid).enqueue(new CustomResponseCallback<>(callback));
        }

        public void getStructure(String duid, VeltenixAPI.ResponseCallback<Responses.NestStructures> callback){
            this.requests_nest.getStructure(duid).enqueue(new CustomResponseCallback<>(callback));
        }

        /**
         * The ID is wrapped in Params.StructureId before sending.
         */
        public void updateStructureId(String duid, String structureId,VeltenixAPI.SuccessCallback callback){
            this.requests_nest.updateStructureId(duid,new Params.StructureId(structureId)).enqueue(new CustomSuccesCallback(callback));
        }

        /**
         * isAway is wrapped in Params.AwayState.
         */
        public void updateAwayState(String duid, Boolean isAway,VeltenixAPI.SuccessCallback callback){
            this.requests_nest.updateAwayState(duid,new Params.AwayState(isAway)).enqueue(new CustomSuccesCallback(callback));
        }
    }

    /**
     * Only endpoint here: the home page data for one duid, delivered as Responses.Page.
     */
    public static class PageService {
        Page requests_page = null;

        protected PageService(Page request){
            this.requests_page = request;
        }

        public void home(String duid, VeltenixAPI.ResponseCallback<Responses.Page> callback){
            this.requests_page.home(duid).enqueue(new CustomResponseCallback<>(callback));
        }
    }

    /**
     * Virtual key endpoints; add and update both take an UpdatableVirtualKey, and update and
     * delete also take key_id.
     */
    public static class VirtualKeyService {
        VirtualKey requests_virtualKey = null;

        protected VirtualKeyService(VirtualKey request){
            this.requests_virtualKey = request;
        }

        public void getVirtualKeys(String duid, VeltenixAPI.ResponseCallback<Responses.VirtualKeys> callback){
            this.requests_virtualKey.getVirtualKeys(duid).enqueue(new CustomResponseCallback<>(callback));
        }

        public void addVirtualKey(String duid, Objects.UpdatableVirtualKey key, VeltenixAPI.SuccessCallback callback){
            this.requests_virtualKey.addVirtualKey(duid, key).enqueue(new CustomSuccesCallback(callback));
        }

        public void updateVirtualKey(String duid, String key_id, Objects.UpdatableVirtualKey key, VeltenixAPI.SuccessCallback callback){
            this.requests_virtualKey.updateVirtualKey(duid, key_id, key).enqueue(new CustomSuccesCallback(callback));
        }

        public void deleteVirtualKey(String duid,  String key_id, VeltenixAPI.SuccessCallback callback){
            this.requests_virtualKey.deleteVirtualKey(duid, key_id).enqueue(new CustomSuccesCallback(callback));
        }
    }

    /**
     * Its constructor is package-private rather than protected, but like the other services it is
     * only built in initialize.
     */
    public static class SubscriptionService {
        Subscription requests_subscription = null;

        SubscriptionService(Subscription request){
            this.requests_subscription = request;
        }

        /**
         * The SubscriptionAddress object is sent as the body unchanged.
         */
        public void setAddress(String duid, Objects.SubscriptionAddress data, VeltenixAPI.SuccessCallback callback){
            this.requests_subscription.setAddress(duid, data).enqueue(new CustomSuccesCallback(callback));
        }

        public void setTrial(String duid, VeltenixAPI.SuccessCallback callback){
            this.requests_subscription.setTrial(duid).enqueue(new CustomSuccesCallback(callback));
        }
    }

    /**
     * Endpoints for API applications attached to a duid; applicationId selects one application for
     * update, pairing and removal.
     */
    public static class ApiService {
        Api requests_api = null;

        ApiService(Api request){
            this.requests_api = request;
        }

        public void addApplication(String duid, Objects.UpdatableApiApplication data, VeltenixAPI.SuccessCallback callback){
            this.requests_api.addApplication(duid,data).enqueue(new CustomSuccesCallback(callback));
        }

        public void updateApplication(String duid, String applicationId, Objects.UpdatableApiApplication data, VeltenixAPI.SuccessCallback callback){
            this.requests_api.updateApplication(duid,applicationId,data).enqueue(new CustomSuccesCallback(callback));
        }

        /**
         * The duration object is built by the caller and forwarded unchanged.
         */
        public void activatePairing(String duid, String applicationId, Params.ApiPairingDuration data, VeltenixAPI.SuccessCallback callback){
            this.requests_api.activatePairing(duid,applicationId, data).enqueue(new CustomSuccesCallback(callback));
        }

        public void removeApplication(String duid, String applicationId, VeltenixAPI.SuccessCallback callback){
            this.requests_api.removeApplication(duid,applicationId).enqueue(new CustomSuccesCallback(callback));
        }

        public void getApplications(String duid, VeltenixAPI.ResponseCallback<Responses.ApiApplications> callback){
            this.requests_api.getApplications(duid).enqueue(new CustomResponseCallback<>(callback));
        }
    }

    /**
     * Camera endpoints keyed by cameraID rather than duid; getCameras takes no ID.
     */
    public static class CameraService {

        Camera requests_camera = null;

        CameraService(Camera requestCamera) {
            this.requests_camera = requestCamera;
        }

        public void getCameras(VeltenixAPI.ResponseCallback<Responses.Cameras> callback) {
            this.requests_camera.getCameras().enqueue(new CustomResponseCallback<>(callback));
        }

        public void addCamera(Objects.Camera camera, VeltenixAPI.SuccessCallback callback) {
            this.requests_camera.addCamera(camera).enqueue(new CustomSuccesCallback(callback));
        }

        public void updateCamera(String cameraID, Objects.UpdatableCamera camera, VeltenixAPI.SuccessCallback callback) {
            this.requests_camera.updateCamera(cameraID, camera).enqueue(new CustomSuccesCallback(callback));
        }

        public void deleteCamera(String cameraID, VeltenixAPI.SuccessCallback callback) {
            this.requests_camera.deleteCamera(cameraID).enqueue(new CustomSuccesCallback(callback));
        }

        public void deleteCameraUser(String cameraID, String userId, VeltenixAPI.SuccessCallback callback) {
            this.requests_camera.deleteCameraUser(cameraID, userId).enqueue(new CustomSuccesCallback(callback));
        }

        public void setCameraAdministrator(String cameraID, String userId, VeltenixAPI.SuccessCallback callback) {
            // The user ID is wrapped in Params.UserId, the same wrapper addMember uses.
            this.requests_camera.setCameraAdministrator(cameraID,new Params.UserId(userId)).enqueue(new CustomSuccesCallback(callback));
        }

        public void updateCameraSubscription(String cameraID, Boolean sendPush, VeltenixAPI.SuccessCallback callback) {
            // sendPush is wrapped in Params.CameraSubscriptionSendPush, and
            // removeCameraSubscription needs only the camera ID.
            this.requests_camera.updateCameraSubscription(cameraID, new Params.CameraSubscriptionSendPush(sendPush)).enqueue(new CustomSuccesCallback(callback));
        }

        public void removeCameraSubscription(String cameraID, VeltenixAPI.SuccessCallback callback) {
            this.requests_camera.removeCameraSubscription(cameraID).enqueue(new CustomSuccesCallback(callback));
        }
    }
}
