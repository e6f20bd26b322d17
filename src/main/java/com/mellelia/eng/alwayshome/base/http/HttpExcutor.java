/*
 * Builds one Retrofit client for the account server and hands out its typed service. The base URL
 * is fixed from AppConstant when the single instance is first made, so a later change to
 * AppConstant.host does not reach calls made through it. Gson turns each reply into a
 * BaseHttpResponse whose data type each method names.
 */
package com.mellelia.eng.alwayshome.base.http;

import android.os.Handler;
import android.os.Looper;

import com.mellelia.eng.alwayshome.client.constant.AppConstant;
import com.mellelia.eng.alwayshome.client.model.goods.PlanDetail;
import com.mellelia.eng.alwayshome.client.model.user.UserDetail;

import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The account server's API. Callbacks run on the main thread.
 */
public class HttpExcutor {
    private static HttpExcutor instance;
    private final UserServices mUserServices;

    private HttpExcutor() {
        // Retrofit runs callbacks through this executor, which posts each one to the main looper
        // so callers may touch views.
        final Handler handler = new Handler(Looper.getMainLooper());
        mUserServices = new Retrofit.Builder()
                .baseUrl(AppConstant.protoType + AppConstant.host + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(handler::post)
                .build().create(UserServices.class);
    }

    /**
     * synchronized so two threads asking at the same time cannot build two clients.
     */
    public static synchronized HttpExcutor getInstance() {
        if (instance == null) {
            instance = new HttpExcutor();
        }
        return instance;
    }

    public UserServices getUserSerivces() {
        return mUserServices;
    }

    /**
     * Each method returns an unstarted Call that callers enqueue, usually with a BaseHttpCallback,
     * so only a reply with code 0 counts as success.
     */
    public interface UserServices {
        @GET("user/info")
        Call<BaseHttpResponse<UserDetail>> getUserInfo(@Query("username") String username, @Query("os") String os,
                @Query("x") String x, @Query("product") String product, @Query("device_id") String deviceId);

        /** The sharing device's own account, or the user's when one is named. */
        @GET("device/info")
        Call<BaseHttpResponse<UserDetail>> getDeviceInfo(@Query("username") String username, @Query("os") String os,
                @Query("x") String x);

        /**
         * Form-encoded, so the fields go in the POST body rather than the query string.
         */
        @FormUrlEncoded
        @POST("user/login")
        Call<BaseHttpResponse<UserDetail>> login(@Field("username") String username, @Field("password") String password);

        @FormUrlEncoded
        @POST("user/logout")
        Call<BaseHttpResponse<Object>> logout(@Field("username") String username);

        @FormUrlEncoded
        @POST("log")
        Call<BaseHttpResponse<Object>> log(@Field("username") String username, @Field("text") String text);

        /**
         * The host list comes back as a JSON array of strings.
         */
        @GET("hosts")
        Call<BaseHttpResponse<List<String>>> getHostList();

        @GET("plans")
        Call<BaseHttpResponse<List<PlanDetail>>> getPlans();

        @FormUrlEncoded
        @POST("user/purchase")
        Call<BaseHttpResponse<UserDetail>> purchase(@Field("username") String username, @Field("plan") String plan);
    }
}
