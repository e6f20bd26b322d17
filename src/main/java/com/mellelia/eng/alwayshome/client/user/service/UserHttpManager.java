/*
 * Runs the account requests and keeps the session in step with them. login and logout change
 * UserManager, then onLoginStateChange tells the rest of the app through an in-app broadcast and,
 * if one exists, a direct call to MainActivity. getUserInfo and getHostList store server data,
 * while the replies to log and logout are dropped.
 */
package com.mellelia.eng.alwayshome.client.user.service;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.mellelia.eng.alwayshome.R;
import com.mellelia.eng.alwayshome.base.application.AlwayshomeApplication;
import com.mellelia.eng.alwayshome.base.http.BaseHttpCallback;
import com.mellelia.eng.alwayshome.base.http.BaseHttpResponse;
import com.mellelia.eng.alwayshome.base.http.HttpExcutor;
import com.mellelia.eng.alwayshome.client.constant.AppConstant;
import com.mellelia.eng.alwayshome.client.main.MainActivity;
import com.mellelia.eng.alwayshome.client.model.user.UserDetail;
import com.mellelia.eng.alwayshome.client.user.UserManager;
import com.mellelia.eng.alwayshome.client.utils.PreferencesUtils;
import com.mellelia.eng.alwayshome.client.utils.ToolUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class UserHttpManager {
    private static UserHttpManager instance;

    /**
     * synchronized so the first two callers cannot make two managers.
     */
    public static synchronized UserHttpManager getInstance() {
        if (instance == null) {
            instance = new UserHttpManager();
        }
        return instance;
    }

    private static HttpExcutor.UserServices getServices() {
        return HttpExcutor.getInstance().getUserSerivces();
    }

    /**
     * On success the session is set, the user name stored as the last one and the activity
     * finished; else the server's message is shown and nothing changes.
     */
    public void login(final Activity activity, final String username, String password) {
        getServices().login(username, password).enqueue(new BaseHttpCallback<BaseHttpResponse<UserDetail>>() {
            @Override
            public void onSuccess(Call<BaseHttpResponse<UserDetail>> call, Response<BaseHttpResponse<UserDetail>> response) {
                // The data and the flag are set before the state change is announced, so listeners
                // read the new session.
                UserManager.setUserData(response.body().data);
                UserManager.isLogin = true;
                // logout reads this name back to tell the server which user is leaving.
                PreferencesUtils.putString(activity, R.string.last_user_name, username);
                onLoginStateChange();
                // Closes the login screen passed in, returning to whatever started it.
                activity.finish();
            }

            @Override
            public void onFail(Call<BaseHttpResponse<UserDetail>> call, Response<BaseHttpResponse<UserDetail>> response) {
                Toast.makeText(activity, getMessage(response), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void logout(Activity activity) {
        // The request is sent and its reply ignored; the local session is cleared at once, whether
        // or not the server answers.
        getServices().logout(PreferencesUtils.getString(activity, R.string.last_user_name)).enqueue(new IgnoredCallback());
        UserManager.isLogin = false;
        UserManager.setUserData(null);
        onLoginStateChange();
    }

    private static void onLoginStateChange() {
        AlwayshomeApplication.getInstance().sendInnerBroadcast(new Intent("ahm_login_state_change"));
        // MainActivity.instance is null when no main screen exists; then only the broadcast
        // carries the change.
        if (MainActivity.instance != null) {
            MainActivity.instance.refreshLoginStatus();
        }
    }

    /**
     * Sends a line to the server's log.
     */
    public static void log_receiver(String username, String text) {
        getServices().log(username, text).enqueue(new IgnoredCallback());
    }

    public static void getUserInfo(String username, String os, String x) {
        // The product field is thundersurf on that flavour and empty otherwise; the device id is
        // the one read at app start.
        getServices().getUserInfo(username, os, x, ToolUtils.isThunderSurf() ? "thundersurf" : "", AppConstant.device_id)
                .enqueue(new BaseHttpCallback<BaseHttpResponse<UserDetail>>() {
                    @Override
                    public void onSuccess(Call<BaseHttpResponse<UserDetail>> call, Response<BaseHttpResponse<UserDetail>> response) {
                        // Only the stored data changes; isLogin and listeners are left as they
                        // are, and a failure is silent.
                        UserManager.setUserData(response.body().data);
                    }
                });
    }

    /**
     * Stores the server's hosts, comma separated, under host_list.
     */
    public static void getHostList() {
        getServices().getHostList().enqueue(new BaseHttpCallback<BaseHttpResponse<List<String>>>() {
            @Override
            public void onSuccess(Call<BaseHttpResponse<List<String>>> call, Response<BaseHttpResponse<List<String>>> response) {
                // For a reply of [h1, h2] the stored value is h1,h2.
                PreferencesUtils.putString(AlwayshomeApplication.getInstance(), R.string.host_list,
                        TextUtils.join(",", response.body().data));
            }
        });
    }

    /**
     * Used where the reply does not matter: both success and failure do nothing.
     */
    private static class IgnoredCallback extends BaseHttpCallback<BaseHttpResponse<Object>> {
        @Override
        public void onSuccess(Call<BaseHttpResponse<Object>> call, Response<BaseHttpResponse<Object>> response) {
        }
    }
}
