/*
 * Runs the app's background VPN service (AppxService) from request to shutdown. A start request
 * first checks login and the account's plan over HTTP, then gets VPN consent, then starts the
 * service and waits up to 70 s for a success broadcast. One shared status field, mStatus, moves
 * from close through prepare and begin to working and restart. The HTTP callback, the timeout
 * handler, the broadcast receiver and a once-per-second watchdog thread all read and write
 * mStatus. Results go to one registered OnVpnListenerCall, and traffic and running time are worked
 * out for display.
 */
package com.mellelia.eng.alwayshome.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.TrafficStats;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tornevo.service.AppxBroadcast;
import com.tornevo.service.AppxService;
import com.mellelia.eng.alwayshome.R;
import com.mellelia.eng.alwayshome.base.application.AlwayshomeApplication;
import com.mellelia.eng.alwayshome.base.http.BaseHttpCallback;
import com.mellelia.eng.alwayshome.base.http.BaseHttpResponse;
import com.mellelia.eng.alwayshome.base.http.HttpExcutor;
import com.mellelia.eng.alwayshome.client.constant.AppConstant;
import com.mellelia.eng.alwayshome.client.model.UserConfigurationInfo;
import com.mellelia.eng.alwayshome.client.model.goods.PlanDetail;
import com.mellelia.eng.alwayshome.client.model.user.UserDetail;
import com.mellelia.eng.alwayshome.client.user.UserManager;
import com.mellelia.eng.alwayshome.client.user.service.UserHttpManager;
import com.mellelia.eng.alwayshome.client.utils.PreferencesUtils;
import com.mellelia.eng.alwayshome.client.utils.ToolUtils;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Response;

public class ServiceManage {
    private static final String EXPIRED = "Expired Plan";
    public static final String GETPLAN = "Your subscription plan has expired. Please purchase a plan to continue.";
    public static final String NEWPLAN = "There is no subscription plan. Please purchase a plan or try the free trial plan to continue.";
    private static final String NOPLan = "No Plan";
    private static final String TAG = "HomingSdkServiceManage";
    private static ServiceManage instance;
    /**
     * Set true when the service reports a successful start and cleared on close; while it is true,
     * the watchdog's slow restart counter runs whenever the service process is missing.
     */
    private static boolean isVpnStartComplete;
    private static boolean isVpnTimeoutStart;
    /**
     * Wall-clock start of the current session in ms; 0 means no session, which getVpnRunningTime
     * shows as "00:00:00".
     */
    private static long mAppStartTime;
    private static Thread mThread;
    private static String mTraffic = "0.00 MB";
    private static OnVpnListenerCall onVpnListenerCall;
    /**
     * Watchdog tick counter for the slow restart path; a restart fires each time it reaches a
     * multiple of 180.
     */
    private static long timeoutTimes;
    /**
     * Scaled traffic reading taken at start success; setTrafficData subtracts it so the figure
     * counts from that moment.
     */
    private static float mTrafficBaseline;
    private AppxBroadcastReceiver mAppxTunStartReceiver;
    private AppxBroadcast mBroadcast;
    private boolean mReceiverHasRegister;
    private String username;
    /**
     * Current state, one of the STATUS_APPX_ values below; startVPN only proceeds from
     * STATUS_APPX_CLOSE, and isVpnWorking treats 6 and 7 as running.
     */
    private static int mStatus = 0;
    private static final int STATUS_APPX_CLOSE = 0;
    private static final int STATUS_APPX_STARTUP_PREPARE = 4;
    private static final int STATUS_APPX_STARTUP_BEGIN = 5;
    private static final int STATUS_APPX_WORKING = 6;
    private static final int STATUS_APPX_RESTART = 7;
    public static final int RE_CODE_Success = 0;
    public static final int RE_CODE_NetworkTimeoutWithGetUser = 1;
    public static final int RE_CODE_NetworkErrorWithGetUser = 2;
    public static final int RE_CODE_NoPlan = 3;
    public static final int RE_CODE_ExpiredPlan = 4;
    public static final int RE_CODE_HomeproxyNotOnline = 5;
    public static final int RE_CODE_NetworkServiceStartTimeout = 6;
    public static final int RE_CODE_IsStarting = 7;
    public static final int RE_CODE_IsUsing = 8;
    private Timer tTimer = null;
    private TimerTask mTask = null;
    private boolean mIsHomeproxy = false;
    /**
     * Receives the message posted by the start timer. It only acts if the status is still
     * STARTUP_BEGIN, meaning no success broadcast has moved it to WORKING. In that case it tells
     * the service to close and reports failure code 5.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (STATUS_APPX_STARTUP_BEGIN == mStatus) {
                stopTimer();
                AlwayshomeApplication.getInstance()
                        .sendInnerBroadcast(
                                new Intent("com.mellelia.eng.alwayshome.remakeAppX.Broadcast.close"));
                // If the service process is already gone, no end notification will arrive, so
                // local state is reset here.
                if (!isAppxServiceRunning()) {
                    vpnClose();
                }
                onStartVpnFail(5, "service start timeout");
            }
        }
    };

    

    /**
     * Arms a one-shot 70 000 ms timeout for a service start, cancelling any earlier one first so
     * only one timeout is ever pending.
     */
    private void startTimer() {
        stopTimer();
        tTimer = new Timer();
        mTask = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 1;
                mHandler.sendMessage(message);
            }
        };
        // Runs on the timer thread, so the timeout is passed to mHandler as a message instead of
        // being handled here.
        tTimer.schedule(mTask, 1000 * 70);
    }

    private void stopTimer() {
        if (tTimer != null) {
            tTimer.cancel();
            tTimer = null;
        }
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
    }

    /**
     * Adds this app's received and sent byte counts for its own uid, each divided by 2.6;
     * setTrafficData compares the result with mTrafficBaseline.
     */
    private float getTraffic() {
        int uid = android.os.Process.myUid();
        float rcv = TrafficStats.getUidRxBytes(uid);
        float sd = TrafficStats.getUidTxBytes(uid);
        return (float) (rcv / 2.6) + (float) (sd / 2.6);
    }

    /**
     * The figure is measured from the mTrafficBaseline taken at start success and shown in MiB
     * with two decimals. For example, 3,145,728 bytes above the baseline gives "3.00 MB".
     */
    private void setTrafficData() {
        float traffic = getTraffic();
        mTraffic = new DecimalFormat("#0.00").format((traffic - mTrafficBaseline)
                / (1024 * 1024))
                + " MB";
    }

    /**
     * Reports whether any running process is named "ahm.appx.service" by scanning the process
     * list; the loop stops at the first match and returns false if none match.
     */
    private boolean isAppxServiceRunning() {
        ActivityManager am = (ActivityManager) getContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        boolean isServiceRunning = false;
        for (ActivityManager.RunningAppProcessInfo rap : appProcesses) {
            isServiceRunning = "ahm.appx.service".equals(rap.processName);
            if (isServiceRunning) {
                break;
            }
        }
        return isServiceRunning;
    }

    private void onStartVpnPrepareComplete() {
        if (null != onVpnListenerCall) {
            onVpnListenerCall.onStartVpnPrepareComplete();
        }
    }
 
    private void onStartVpn() {
        if (null != onVpnListenerCall) {
            onVpnListenerCall.onStartVpn();
        }
    }

    /**
     * The start time is only set when it is 0, so a success after a watchdog restart keeps the
     * original session clock; onVpnClose zeroes it.
     */
    private void onStartVpnSuccess() {
        if(0==mAppStartTime) {
            mAppStartTime = System.currentTimeMillis();
        }
        if (null != onVpnListenerCall) {
            onVpnListenerCall.onStartVpnSuccess();
        }
    }

    private void onStartVpnFail(int errorCode, String errorMessage) {
        if (null != onVpnListenerCall) {
            onVpnListenerCall.onStartVpnFail(errorCode, errorMessage);
        }
    }

    private void onVpnClose() {
        mAppStartTime = 0;
        if (null != onVpnListenerCall) {
            onVpnListenerCall.onVpnClose();
        }
    }

    private void onStartActivityForResult(Intent intent, int RequestCode) {
        if (null != onVpnListenerCall) {
            onVpnListenerCall.onStartActivityForResult(intent, RequestCode);
        }
    }

    /**
     * Sends the close broadcast first. If the service process is still alive, only the status is
     * set to CLOSE; the later "appx_notify_service_end" broadcast then finds a non-working status
     * and runs vpnClose. Meanwhile the watchdog repeats the close broadcast each second.
     */
    public void stopVPN() {
        AlwayshomeApplication.getInstance().sendInnerBroadcast(
                new Intent("com.mellelia.eng.alwayshome.remakeAppX.Broadcast.close"));
        UserHttpManager.log_receiver(username, "Service is closed by user "
                + mStatus);
        if (isAppxServiceRunning()) {
            mStatus = STATUS_APPX_CLOSE;
        } else {
            vpnClose();
        }
    }

    /**
     * Starts the request chain: checks login, fetches the account over HTTP, and on an acceptable
     * plan goes on to onVPN. Failures are reported through onStartVpnFail with a numeric code.
     */
    public void startVPN() {
        // Sharing mode is allowed to start without a logged-in user.
        if (!UserManager.isLogin && !ToolUtils.isSharingHp()) {
            onStartVpnFail(1002, "is not login");
            mStatus = STATUS_APPX_CLOSE;
            return;
        }
        // Any status other than CLOSE means a start or session is already running, so the request
        // is turned down with code 6.
        if (mStatus != STATUS_APPX_CLOSE) {
            Log.d(TAG, "is starting " + mStatus);
            onStartVpnFail(6, "is starting");
            return;
        }
        Log.d(TAG, "is starting0 " + mStatus);
        mStatus = STATUS_APPX_STARTUP_PREPARE;
        UserHttpManager.log_receiver(username, "Try start VPN in :"
                + PreferencesUtils.getString(getContext(), R.string.version_name) + "_1 " + mStatus);
        BaseHttpCallback<BaseHttpResponse<UserDetail>> baseCallback = new BaseHttpCallback<BaseHttpResponse<UserDetail>>() {
            @Override
            public void onSuccess(Call<BaseHttpResponse<UserDetail>> call,
                                    Response<BaseHttpResponse<UserDetail>> response) {
                // The fetched account replaces the stored user data, and the plan checks below
                // read from it.
                UserManager.setUserData(response.body().data);
                String plan_status = UserManager.getUserData().plan_status;
                if ("NoPlan".equals(plan_status)) {
                    onStartVpnFail(2, "No Plan");
                    mStatus = STATUS_APPX_CLOSE;
                } else if ("Normal".equals(plan_status) || ToolUtils.isSharingHp()) {
                	 // Outside sharing mode, an account whose service_in_use is "true" is refused
                	 // with code 7.
                	 if(!ToolUtils.isSharingHp()) {
                         if (UserManager.getUserData().service_in_use.equals("true")) {
                             onStartVpnFail(7, "is using");
                             mStatus = STATUS_APPX_CLOSE;
                             return;
                         }
                     }
                    BaseHttpResponse<UserConfigurationInfo> config =  response.body().data.configuration;
                    // The configuration is only used when it is present with code 0; an offline
                    // home proxy then stops the start with code 4.
                    if(config!=null&&config.code==0&&config.data.isHomeproxyOffline()) {
                        onStartVpnFail(4,"homeproxy not online");
                        mStatus = STATUS_APPX_CLOSE;
                        return;
                    }
                    if(config!=null&&config.code==0) {
                    	mIsHomeproxy = config.data.isHomeproxy();
                    }
                    onStartVpnPrepareComplete();
                    onVPN();
                } else if ("Expired".equals(plan_status)) {
                    onStartVpnFail(3, EXPIRED);
                    mStatus = STATUS_APPX_CLOSE;
                }
            }

            @Override
            public void onFailure(Call<BaseHttpResponse<UserDetail>> call, Throwable t) {
                super.onFailure(call, t);
            }

            @Override
            public void dismissDialog() {
            }

            @Override
            public void onFail(Call<BaseHttpResponse<UserDetail>> call,
                                Response<BaseHttpResponse<UserDetail>> response) {
                super.onFail(call, response);
                // An unsuccessful HTTP response reports RE_CODE_NetworkTimeoutWithGetUser (1) and
                // frees the status so the user can retry.
                onStartVpnFail(RE_CODE_NetworkTimeoutWithGetUser, "prepare start field");
                mStatus = STATUS_APPX_CLOSE;
            }
        };

        // Sharing mode asks for device info; otherwise user info is requested, with "thundersurf"
        // passed when that flavour is active and the device id added.
        if(ToolUtils.isSharingHp()) {
            HttpExcutor.getInstance().getUserSerivces().getDeviceInfo(username, "Android","").enqueue(baseCallback);
        }else {
            HttpExcutor.getInstance().getUserSerivces().getUserInfo(username, "Android","", (ToolUtils.isThunderSurf()?"thundersurf":""),AppConstant.device_id).enqueue(baseCallback);
        }
    }

    /**
     * VpnService.prepare returns an Intent only when the user still has to grant VPN consent. That
     * Intent is sent to the listener with request code 0, and is_allow_vpn is first stored as
     * false. Home-proxy mode skips consent, as does a null Intent; both go straight to
     * onActivityResult as if the user had agreed.
     */
    private void onVPN() {
        Intent intentPrepare = VpnService.prepare(getContext());
        if (null != intentPrepare&&!mIsHomeproxy) {
            PreferencesUtils.putBoolean(getContext(), R.string.is_allow_vpn, false);
            onStartActivityForResult(intentPrepare, 0);
        } else {
            onActivityResult(0, Activity.RESULT_OK, null);
        }
    }

    /**
     * Used by the watchdog. If consent is needed again it reuses the consent path, whose result
     * goes through onActivityResult. Otherwise it starts the service again with the same extras as
     * a first start, but without the 70 s timer.
     */
    private void restartVPN() {
        Intent intentPrepare = VpnService.prepare(getContext());
        if (null != intentPrepare&&!mIsHomeproxy) {
            onStartActivityForResult(intentPrepare, 0);
        } else {
            Intent intent = new Intent(getContext(), AppxService.class);
            intent.putExtra(".USERNAME", UserManager.getUserData().user.username);
            intent.putExtra(".MAINTAIN", UserManager.getUserData().maintain);
            intent.putExtra(".CLOUD", UserManager.getUserData().cloud);
            intent.putExtra(".UPGRADE", UserManager.getUserData().upgrade);
            intent.putExtra(".NTSF", UserManager.getUserData().ntsf);
            intent.putExtra(".CLOUDUSEHTTPS", UserManager.getUserData().cloud_use_https);
            intent.putExtra(".IsHomeproxy", mIsHomeproxy);
            // On Android O and later a foreground-service start is used.
            try {
                 if (ToolUtils.isAndroid_O()) {
                     getContext().startForegroundService(intent);
                 } else { 
                     getContext().startService(intent);
                 } 
            }catch (IllegalStateException e){
                        // When the start throws, the status goes back to WORKING, so the watchdog
                        // sees the missing process on its next tick and tries again.
                        mStatus = STATUS_APPX_WORKING;
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets session state shared with the display getters: status, start-complete flag and
     * traffic text. The running-time clock is reset by onVpnClose.
     */
    private void vpnClose() {
        mStatus = STATUS_APPX_CLOSE;
        isVpnStartComplete = false;
        mTraffic = "0.00 MB";
        onVpnClose();
    }

    /**
     * Callbacks the host registers with setVpnListenerCall; only the most recent listener is
     * called, and none are called if it is null.
     */
    public interface OnVpnListenerCall {

         void onStartVpnPrepareComplete();

        void onStartVpn();

        void onStartVpnSuccess();

        void onStartVpnFail(int errorCode, String errorMessage);

        void onVpnClose();

        void onStartActivityForResult(Intent intent, int RequestCode);
    }

    /**
     * Handles three in-app actions: status messages from the service, the service-end notice, and
     * login-state changes. Any exception thrown while handling one is caught and printed, so one
     * bad broadcast does not end receiving.
     */
    private class AppxBroadcastReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            try {
	        	String vpnActionName = intent.getAction();
	            if (vpnActionName.equals("com.mellelia.eng.alwayshome.remakeAppX.Broadcast")) {
	                // The "APPXLIB" extra is parsed by AppxBroadcast, whose valid, type, cmd, ret
	                // and info fields drive the branches below.
	                String text = intent.getStringExtra("APPXLIB");
		            mBroadcast = new AppxBroadcast(text);
		            if(true==mBroadcast.valid) {
		            	if(1==mBroadcast.type) {
		            		if (0 == mBroadcast.cmd) {
		            			if(0!=mBroadcast.ret&&1!=mBroadcast.ret) {

		            			}
		            		}
		            	} else if(0==mBroadcast.type) {
		            		if(0 == mBroadcast.cmd||1 == mBroadcast.cmd||4 == mBroadcast.cmd||4 == mBroadcast.cmd) {
		            			
		            		} else if(5 == mBroadcast.cmd||6 == mBroadcast.cmd) {
	            			     // cmd 5 or 6 marks a successful start: status WORKING, the
	            			     // listener told, traffic baseline taken, and the 70 s timeout
	            			     // cancelled. cmd 5 records a non-home-proxy session and cmd 6 a
	            			     // home-proxy session.
	            			     isVpnStartComplete = true;
	            			     isVpnTimeoutStart = false;
						         mStatus = STATUS_APPX_WORKING;
						         onStartVpnSuccess();
						         mTrafficBaseline = getTraffic();
				                stopTimer();
				                mIsHomeproxy = ((5 == mBroadcast.cmd)?false:true);
				                UserHttpManager.log_receiver(username,"Service start complete");
		            		} else if (8 == mBroadcast.cmd) {
		            			// cmd 8 only sets the status to CLOSE and tells no listener.
		            			mStatus = STATUS_APPX_CLOSE;
		            		} else if(9 == mBroadcast.cmd) {
		            			UserHttpManager.log_receiver(username,mBroadcast.info);
		            		}
		            	}
		            }
	            } else if(vpnActionName.equals("appx_notify_service_end")) {
	            	// While working or restarting, the service ending is taken as part of a
	            	// restart: the status stays WORKING so the watchdog starts it again. In any
	            	// other state the session is closed and the listener is told.
	            	if(STATUS_APPX_WORKING==mStatus||STATUS_APPX_RESTART== mStatus){
	            		mStatus = STATUS_APPX_WORKING;
	            		Log.d(TAG, "Service end restart");
	            	} else{
	            		UserHttpManager.log_receiver(username,"Service end "+mStatus);
	            		isVpnStartComplete = false;
	            		vpnClose();
	            	}
	            } else if(vpnActionName.equals("ahm_login_state_change")) {
		            refreshLoginStatus();
		        }
            } catch (Exception e) {
            	e.printStackTrace();
			}
            
        }
    }


    /**
     * On logout outside sharing mode, sets the status to CLOSE and tells the service to close.
     * Otherwise it reloads the saved username, which later log and HTTP calls use.
     */
    private void refreshLoginStatus() {
        if (!UserManager.isLogin && !ToolUtils.isSharingHp()) {
            if (isAppxServiceRunning()) {
            	 mStatus = STATUS_APPX_CLOSE;
            } else {
                mStatus = STATUS_APPX_CLOSE;
            }
            AlwayshomeApplication.getInstance()
                    .sendInnerBroadcast(
                            new Intent("com.mellelia.eng.alwayshome.remakeAppX.Broadcast.close"));
            return;
        }
    	PlanDetail plan = UserManager.getUserData().plan;
        username = PreferencesUtils.getString(getContext(), R.string.last_user_name);

    }

    /**
     * Called once from getInstance. It starts the watchdog thread, registers the receiver, stores
     * the app version name (null if the lookup throws) that startVPN logs, and starts a user-info
     * fetch and a host-list fetch.
     */
    public void init() {
        // Watchdog: restarts the service when it dies, and sends a UI heartbeat every 20 ticks
        mThread = new Thread() {
        	int threadTimes=0;
            @Override
            public void run() {
                while (true) {
                    if (STATUS_APPX_WORKING == mStatus) {
                        if (!isAppxServiceRunning()) {
                            mStatus = STATUS_APPX_RESTART;
                            restartVPN();
                        }
                        // threadTimes starts at 0, so the first working tick sends a heartbeat. It
                        // is then reset to 0 and incremented, so the next heartbeat comes 20
                        // working ticks later.
                        if(0==threadTimes%20) {
                        	threadTimes=0;
                        	AlwayshomeApplication.getInstance().sendInnerBroadcast(new Intent("com.mellelia.eng.alwayshome.remakeAppX.Broadcast.UIHeartbeat"));
                        }
                        threadTimes++;
                    } else if (STATUS_APPX_CLOSE == mStatus && isAppxServiceRunning()) {
                        AlwayshomeApplication.getInstance().sendInnerBroadcast(new Intent("com.mellelia.eng.alwayshome.remakeAppX.Broadcast.close"));
                    }

                    // Second restart path, used after a completed start. The first tick without
                    // the process sets the counter to 1. A restart fires when the counter reaches
                    // 180, about 179 s later, and the counter is then reset to 1.
                    // isVpnTimeoutStart is only cleared by the next start-success broadcast.
                    if (isVpnStartComplete&&!isAppxServiceRunning()) {
                        if (!isVpnTimeoutStart) {
                            isVpnTimeoutStart = true;
                            timeoutTimes = 1;
                        } 
                        if (0 == timeoutTimes % 180) {
                        	timeoutTimes = 1;
                            mStatus = STATUS_APPX_RESTART;
                            restartVPN();
                        }
                        timeoutTimes++;
                    } 
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // onDestroy interrupts this thread; the interrupt wakes the sleep and this
                        // return ends the loop.
                        return;
                    }
                }

            }
        };
        mThread.start();
        
        String versionName=null;
        mAppxTunStartReceiver = new AppxBroadcastReceiver();
        if (true != mReceiverHasRegister) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.mellelia.eng.alwayshome.remakeAppX.Broadcast");
            intentFilter.addAction("appx_notify_service_end");
            intentFilter.addAction("ahm_login_state_change");
            // On API 33 and later the receiver is registered as not exported. Earlier versions
            // instead require senders to hold this package's INNER_BROADCAST permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getContext().registerReceiver(mAppxTunStartReceiver, intentFilter,
                        Context.RECEIVER_NOT_EXPORTED);
            } else {
                getContext().registerReceiver(mAppxTunStartReceiver, intentFilter,
                        getContext().getPackageName() + ".permission.INNER_BROADCAST", null);
            }
            mReceiverHasRegister = true;
        }

        username = PreferencesUtils.getString(getContext(), R.string.last_user_name);

        try {
            versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        PreferencesUtils.putString(getContext(), R.string.version_name, versionName);
        if(!ToolUtils.isSharingHp())UserHttpManager.getUserInfo(username, "Android",
        		"");

        UserHttpManager.getHostList();
    }

    public boolean isVpnWorking() {
        // True for WORKING (6) and RESTART (7), so a session being restarted still counts as
        // working.
        return  (STATUS_APPX_WORKING <= mStatus && mStatus <= STATUS_APPX_RESTART);
    }

    public boolean isHomeproxy() {
        return mIsHomeproxy;
    }

    public String getVpnRunningTime() {
    	return 0 == mAppStartTime ? "00:00:00" : ToolUtils
                .formatMillis(System.currentTimeMillis() - mAppStartTime);
    }
    
    public String getTrafficData() {
    	// Recomputed only while WORKING. In other states it returns the last figure, or "0.00 MB"
    	// after vpnClose.
    	if(STATUS_APPX_WORKING == mStatus) setTrafficData();
    	return mTraffic;
    }

    public void setVpnListenerCall(OnVpnListenerCall listenerCall) {
    	onVpnListenerCall = listenerCall;
    }

    private ServiceManage() {
    }

    /**
     * Creates the single instance and runs init on it once. A second check inside the lock stops
     * two threads that both saw null from creating two instances.
     */
    public static ServiceManage getInstance() {
        if (null == instance) {
            synchronized ("lock") {
                if (null == instance) {
                    instance = new ServiceManage();
                    instance.init();
                }
            }
        }
        return instance;
    }

    /**
     * Public entry for the VPN consent result; requestCode and data are ignored. The user data
     * fields are read before resultCode is checked, so stored user data must exist even on
     * refusal. On RESULT_OK it sets STARTUP_BEGIN, starts the service with the account extras and
     * arms the 70 s timeout. Any other result reports code 9 and frees the status.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final String username = UserManager.getUserData().user.username;
        final String cloud = UserManager.getUserData().cloud;
        final String maintain = UserManager.getUserData().maintain;
        final String upgrade = UserManager.getUserData().upgrade;
        final String ntsf = UserManager.getUserData().ntsf;
        final String cloudUseHttps = UserManager.getUserData().cloud_use_https;
        if (resultCode == Activity.RESULT_OK) {
            // In sharing mode, an approved consent is saved as is_allow_vpn true.
            if(ToolUtils.isSharingHp() && !PreferencesUtils.getBoolean(getContext(), R.string.is_allow_vpn)) {
            	PreferencesUtils.putBoolean(getContext(), R.string.is_allow_vpn, true);
            }
            mStatus = STATUS_APPX_STARTUP_BEGIN;
            onStartVpn();
            Intent intentService = new Intent(getContext(),
                    AppxService.class);
            intentService.putExtra(".USERNAME", username);
            intentService.putExtra(".MAINTAIN", maintain);
            intentService.putExtra(".CLOUD", cloud);
            intentService.putExtra(".UPGRADE", upgrade);
            intentService.putExtra(".NTSF", ntsf);
            intentService.putExtra(".CLOUDUSEHTTPS", cloudUseHttps);
            intentService.putExtra(".IsHomeproxy", mIsHomeproxy);
            if (ToolUtils.isAndroid_O()) {
                getContext().startForegroundService(intentService);
            } else {
                getContext().startService(intentService);
            }
            startTimer();
        } else {
            onStartVpnFail(9, "user disagreement");
            mStatus = STATUS_APPX_CLOSE;
        }
    }
    
    
    /**
     * Ends the watchdog by interrupting its sleep, and unregisters the receiver only if init
     * registered it.
     */
    public void onDestroy() {
        mThread.interrupt();
    	if (true == mReceiverHasRegister) {
    		getContext().unregisterReceiver(mAppxTunStartReceiver);
        }
    }

    public Context getContext() {
        return HomingSdk.getContext();
    }
}
