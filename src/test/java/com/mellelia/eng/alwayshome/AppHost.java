package com.mellelia.eng.alwayshome;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.mellelia.eng.alwayshome.client.constant.AppConstant;
import com.mellelia.eng.alwayshome.client.main.MainActivity;
import com.mellelia.eng.alwayshome.client.user.UserManager;
import com.mellelia.eng.alwayshome.client.user.activity.LoginActivity;
import com.mellelia.eng.alwayshome.sdk.ServiceManage;
import com.tornevo.service.AppxService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.AccountServer;

/**
 * The host's part, for the tests and the start: the account-server stand-in on this machine, the
 * launcher, the VPN consent and the VPN service's process.
 */
public class AppHost {
    public static AccountServer server;

    /** Starts the server stand-in once per JVM, and gives it the shipped users file afresh. */
    public static void startServer() throws Exception {
        if (server == null) {
            server = new AccountServer(0, new File("stubs/server/users.json"));
            AppConstant.host = "localhost:" + server.getPort();
        }
        server.reload();
    }

    /** Starts the server stand-in again on its port, after a test stopped it. */
    public static void restartServer() throws Exception {
        server = new AccountServer(server.getPort(), new File("stubs/server/users.json"));
    }

    /**
     * Starts the app from its launcher intent as in a fresh process: the static state that a
     * process holds starts over, and only this app's own process is listed.
     */
    public static MainActivity launch() throws Exception {
        setStatic(ServiceManage.class, "instance", null);
        setStatic(ServiceManage.class, "mStatus", 0);
        setStatic(ServiceManage.class, "isVpnStartComplete", false);
        setStatic(ServiceManage.class, "mAppStartTime", 0L);
        setStatic(MainActivity.class, "currentPage", 0);
        UserManager.isLogin = false;
        UserManager.setUserData(null);
        setServiceProcess(false);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Fills in and sends the login screen that the drawer's Login opens. */
    public static LoginActivity login(MainActivity main, String username, String password) {
        main.findViewById(R.id.login).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((TextView) login.findViewById(R.id.user_name)).setText(username);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    /** Logs in through the drawer, after logging out whoever is logged in. Passwords are the name + "123". */
    public static void loginAs(MainActivity main, String username) throws Exception {
        if (UserManager.isLogin) {
            main.findViewById(R.id.login).performClick();
        }
        LoginActivity login = login(main, username, username + "123");
        waitFor(login::isFinishing);
    }

    /** Logs in, taps connect, gives consent and runs the service the app asked for. */
    public static ServiceController<AppxService> connect(MainActivity main, String username) throws Exception {
        loginAs(main, username);
        main.findViewById(R.id.connect).performClick();
        waitFor(() -> answerConsent(main, Activity.RESULT_OK));
        ServiceController<AppxService> service = startService();
        waitFor(() -> ServiceManage.getInstance().isVpnWorking());
        return service;
    }

    /** Answers the VPN consent that the activity asked for, if it asked. */
    public static boolean answerConsent(Activity activity, int resultCode) {
        ShadowActivity.IntentForResult asked;
        while ((asked = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (asked.requestCode != -1) {
                shadowOf(activity).callOnActivityResult(asked.requestCode, resultCode, null);
                return true;
            }
        }
        return false;
    }

    /** Starts the VPN service that the app asked for, in its own listed process. */
    public static ServiceController<AppxService> startService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<AppxService> service = Robolectric.buildService(AppxService.class, intent).create();
        setServiceProcess(true);
        return service.startCommand(0, 1);
    }

    public static void setServiceProcess(boolean running) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        processes.add(new ActivityManager.RunningAppProcessInfo(RuntimeEnvironment.getApplication().getPackageName(), 1, null));
        if (running) {
            processes.add(new ActivityManager.RunningAppProcessInfo("ahm.appx.service", 2, null));
        }
        ActivityManager am = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
        shadowOf(am).setProcesses(processes);
    }

    public static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
