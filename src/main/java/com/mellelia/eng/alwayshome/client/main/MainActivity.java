/*
 * Runs the app's main screen: a ViewPager of tab fragments kept in step with a RadioGroup bottom
 * bar, a left navigation drawer and a shared header. Which fragments exist, and which index each
 * page constant gets, both depend on ToolUtils device and variant flags, so getPageIndex and the
 * order in which init adds fragments have to agree. A tab tap goes through onCheckedChanged to the
 * pager, and each page change comes back through onPageSelected. That method sets the title,
 * checks the matching tab, logs analytics and records the static currentPage. A receiver
 * registered in onStart can return to the home tab when a purchase-success broadcast arrives, and
 * static members expose the live instance and an FCM token guarded by a lock.
 */
package com.mellelia.eng.alwayshome.client.main;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.BaseAnalytics;
import com.mellelia.eng.alwayshome.R;
import com.mellelia.eng.alwayshome.base.application.AlwayshomeApplication;
import com.mellelia.eng.alwayshome.base.view.BaseCommonHead;
import com.mellelia.eng.alwayshome.client.constant.AppConstant;
import com.mellelia.eng.alwayshome.client.main.activity.HpMainActivity;
import com.mellelia.eng.alwayshome.client.main.adapter.BasePagerAdapter;
import com.mellelia.eng.alwayshome.client.main.goods.fragment.GoodListFragment;
import com.mellelia.eng.alwayshome.client.main.home.fragment.HomeFragment;
import com.mellelia.eng.alwayshome.client.main.share.fragment.ShareFragment;
import com.mellelia.eng.alwayshome.client.model.DeviceInfo;
import com.mellelia.eng.alwayshome.client.usage.activity.UsageActivity;
import com.mellelia.eng.alwayshome.client.user.UserManager;
import com.mellelia.eng.alwayshome.client.user.activity.AboutActivity;
import com.mellelia.eng.alwayshome.client.user.activity.ExcludeAppsActivity;
import com.mellelia.eng.alwayshome.client.user.activity.LoginActivity;
import com.mellelia.eng.alwayshome.client.user.activity.ReferralActivity;
import com.mellelia.eng.alwayshome.client.user.service.UserHttpManager;
import com.mellelia.eng.alwayshome.client.utils.HelpscoutUtils;
import com.mellelia.eng.alwayshome.client.utils.PageUtil;
import com.mellelia.eng.alwayshome.client.utils.PreferencesUtils;
import com.mellelia.eng.alwayshome.client.utils.ToolUtils;
import com.mellelia.eng.alwayshome.client.view.ChatView;
import com.mellelia.eng.alwayshome.client.view.HintDialog;
import com.mellelia.eng.alwayshome.client.view.OKCancelDialog;

import io.branch.referral.Branch;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

    /**
     * PAGE_HOME is the literal 0, but the other three are looked up while the class initialises.
     * They are fixed for the process and equal -1 in any variant that lacks that page; for
     * example, PAGE_SPEED is -1 unless ToolUtils.isThunderSurf() is true.
     */
    public static final int PAGE_HOME =0;
    public static final int PAGE_PLAN = getPageIndex("PAGE_PLAN");
    public static final int PAGE_SHARE = getPageIndex("PAGE_SHARE");
    public static final int PAGE_SPEED = getPageIndex("PAGE_SPEED");
    /**
     * This field is static, so the last selected page outlives any single activity instance.
     * onPageSelected compares against it to decide whether a page change is new and worth logging.
     */
    private static int currentPage = PAGE_HOME;

    private static final String TAG = "MainActivity";

    private ViewPager mPager;
    private RadioGroup mBottomBar;
    private DrawerLayout mDrawerLayout;
    /**
     * Set in onCreate and cleared after super.onDestroy(). The dialogs built in onCheckedChanged
     * and onPageSelected use it as their context.
     */
    public static MainActivity instance = null;

    public static final String BROADCAST_PURCHASED_SUCCESS = "com.mellelia.eng.alwayshome.remakePurchasedSuccess";

    private View  mUsageBtn, mReferralsBtn, mSettingBtn, mNetworkSettingsBtn,mAboutBtn, mHelpBtn, mExcludeAppsBtn;
    /**
     * onClick passes the referral and setting URLs as "url" extras, and onResume passes hpPageUrl
     * the same way to HpMainActivity.
     */
    private String referralUrl = AppConstant.protoType + AppConstant.host + "/myreferrals/";
    private String settingUrl = AppConstant.protoType + AppConstant.host + "/manage/";
    private String hpPageUrl = AppConstant.protoType + AppConstant.host + "/hpapp_page/";

    private BaseCommonHead mHead;
    private MainBroadcastReceiver mMainBroadcastReceiver;
    private TextView mLoginBtn,mUserTv;

    private TextView mInUseDevicesNum;
    private List<Fragment> mBottomFragments = null;
    private ChatView mChatView = null;
    /**
     * Kept apart from mBottomFragments so that onResume can refresh its button style directly. It
     * stays null until init runs.
     */
    private HomeFragment homeFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // The ThunderSurf variant inflates its own layout, and both layouts must supply every id
        // that init looks up.
        if (ToolUtils.isThunderSurf())
            setContentView(R.layout.activity_main_ts);
        else
            setContentView(R.layout.activity_main);
        // TV and S905 devices keep whatever orientation the system chooses; every other device is
        // locked to portrait.
        if(ToolUtils.isTelevision() || ToolUtils.isS905())
        {

        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // In sharing mode init never runs, so the views, fragments and receiver stay null.
        // onResume then hands off to HpMainActivity instead.
        if (!ToolUtils.isSharingHp()) {
            updateApp();
            init();
        }
    }

    @Override
    protected void onResume() {
        if (ToolUtils.isSharingHp()) {
            // The host list preference is emptied before the sharing page is launched, and this
            // repeats on every resume while sharing mode is on.
            PreferencesUtils.putString(AlwayshomeApplication.getInstance(), R.string.host_list, "");
            Intent i = new Intent(this, HpMainActivity.class);
            i.putExtra("url", hpPageUrl);
            startActivity(i);
        }

        // If the home radio is checked, currentPage is forced back to PAGE_HOME, for example after
        // returning from another screen. The home fragment then restyles its ThunderSurf buttons.
        if (ToolUtils.isThunderSurf()) {
            if (mBottomBar.getCheckedRadioButtonId()==R.id.home) {
                currentPage = PAGE_HOME;
            }
            if (homeFragment!=null) {
                homeFragment.refreshThunderSurfBtnStyle();
            }
        }
        super.onResume();
    }

    public static int getCurrentPage() {
        return currentPage;
    }

    private static String mFCM_token = null;
    /**
     * Static lock object guarding mFCM_token, so a write on one thread and a read on another see a
     * consistent value. Both accessors are static and work without a live activity.
     */
    private static Object mFCM_token_lock = new Object();
    public static void setFCMToken(String token) {
        synchronized (mFCM_token_lock)
        {
            mFCM_token = token;
        }
        Log.d(TAG, "setFCMToken: "+token);
    }

    public static String getFCMToken() {
        synchronized (mFCM_token_lock)
        {
            return mFCM_token;
        }
    }

    public void init() {

        mDrawerLayout = findViewById(R.id.root);
        mMainBroadcastReceiver = new MainBroadcastReceiver();
        mHead = findViewById(R.id.common_head);
        mHead.setTitle(getResources().getString(R.string.app_name));
        // The header's left button opens the drawer, and any exception from the drawer is printed
        // instead of propagating.
        mHead.init(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, R.drawable.ic_menu);

        mPager = findViewById(R.id.pager);
        mBottomFragments = new ArrayList<>();
        
        // Fragment order must match getPageIndex: home at 0, GoodListFragment at PAGE_PLAN (1),
        // then SpeedFragment or ShareFragment at 2. TV and S905 devices get only the home
        // fragment.
        homeFragment = new HomeFragment();
        homeFragment.setMainActivity(this);

        mBottomFragments.add(homeFragment);
        if (!ToolUtils.isTelevision() && !ToolUtils.isS905())
        {
            mBottomFragments.add(new GoodListFragment());
            if (ToolUtils.isThunderSurf()) {
                mBottomFragments.add(new SpeedFragment());

            }
            else {
                // Rocket builds add no share fragment, which leaves two pages.
                if (!ToolUtils.isRocket())
                    mBottomFragments.add(new ShareFragment());
            }
        }

        // There are at most three pages, so a limit of two keeps every fragment alive whichever
        // page is shown, and switching tabs does not recreate them.
        mPager.setOffscreenPageLimit(2);
        mPager.setAdapter(new BasePagerAdapter(mBottomFragments, getSupportFragmentManager()));
        // Pager changes arrive in onPageSelected and bar changes in onCheckedChanged. Each handler
        // drives the other, so the two stay in step.
        mPager.addOnPageChangeListener(this);
        mBottomBar = findViewById(R.id.bottom_bar);
        mBottomBar.setOnCheckedChangeListener(this);

        if(ToolUtils.isTelevision() || ToolUtils.isS905())
        {
            mBottomBar.setVisibility(View.GONE);
        }


        mLoginBtn = findViewById(R.id.login);
        mLoginBtn.setOnClickListener(this);

        mUsageBtn = findViewById(R.id.usage);
        mUsageBtn.setOnClickListener(this);

        mReferralsBtn = findViewById(R.id.referrals);
        mReferralsBtn.setOnClickListener(this);

        mInUseDevicesNum = findViewById(R.id.online_dev_num);
        mInUseDevicesNum.setOnClickListener(this);

        // In the ThunderSurf variant the share radio button becomes the speed-test tab, and the
        // three tabs get variant drawables and text colours. Usage and referrals are hidden, and
        // the in-use devices counter is shown.
        if (ToolUtils.isThunderSurf()) {
            mReferralsBtn.setVisibility(View.GONE);
            mUsageBtn.setVisibility(View.GONE);

            RadioButton speed = findViewById(R.id.share);
            Drawable drawableSpeed = getResources().getDrawable(R.drawable.selector_tab_speed_ts);
            speed.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawableSpeed, null, null);

            RadioButton home = findViewById(R.id.home);
            Drawable drawableHome = getResources().getDrawable(R.drawable.selector_tab_home_ts);
            home.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawableHome, null, null);

            RadioButton plans = findViewById(R.id.plans);
            Drawable drawablePlans = getResources().getDrawable(R.drawable.selector_tab_plan_ts);
            plans.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawablePlans, null, null);

            speed.setTextColor(ContextCompat.getColorStateList(this,R.color.selector_bottom_textview_color_ts));
            home.setTextColor(ContextCompat.getColorStateList(this,R.color.selector_bottom_textview_color_ts));
            plans.setTextColor(ContextCompat.getColorStateList(this,R.color.selector_bottom_textview_color_ts));

            speed.setText("Speed Test");

            mHead.setTitleColor(Color.BLACK);
            mHead.setTitle("ThunderSurf VPN");
            mHead.setLeftBtnImage(R.drawable.ic_menu_ts);

            // The header back button starts invisible. onCheckedChanged shows it on the plans and
            // speed tabs and hides it on home, and its clicks arrive in onClick under R.id.back.
            ImageView back = mHead.findViewById(R.id.back);
            back.setOnClickListener(this);
            back.setVisibility(View.INVISIBLE);

            View mLeft = mDrawerLayout.findViewById(R.id.left_drawer);
            if (mLeft != null)
                mLeft.setBackgroundColor(getResources().getColor(R.color.common_blue_ts));

            View mDrawLayoutLogin = mDrawerLayout.findViewById(R.id.login);
            if (mDrawLayoutLogin != null)
                mDrawLayoutLogin.setBackgroundColor(getResources().getColor(R.color.red));

            mInUseDevicesNum.setVisibility(View.VISIBLE);
            homeFragment.setTimeLimitVisible(false);

            // The chat view is always created in this variant but shown only once HelpscoutUtils
            // reports that it has initialised. onDestroy detaches it from the WindowManager.
            mChatView = new ChatView(this);

            if (HelpscoutUtils.getHasInit()) {
                mChatView.show();
            }
        }

        mExcludeAppsBtn = findViewById(R.id.exclude_apps);
        mExcludeAppsBtn.setOnClickListener(this);
        // The exclude-apps entry is hidden below API 21 (Lollipop).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mExcludeAppsBtn.setVisibility(View.GONE);
        }

        mNetworkSettingsBtn = findViewById(R.id.network_settings);
        mNetworkSettingsBtn.setOnClickListener(this);
        // The network settings entry is visible only on S905 devices.
        if (!ToolUtils.isS905()) {
            mNetworkSettingsBtn.setVisibility(View.GONE);
        }

        mAboutBtn = findViewById(R.id.about);
        mAboutBtn.setOnClickListener(this);

        mUserTv = findViewById(R.id.user);
        // This call needs mUserTv and mLoginBtn, so it must come after both are bound.
        refreshLoginStatus();

        // Rocket builds hide the share tab, the drawer menu and the whole bottom bar, which leaves
        // only the hidden tap area as a way into ExcludeAppsActivity.
        if (ToolUtils.isRocket()) {
            findViewById(R.id.share).setVisibility(View.GONE);
            findViewById(R.id.menu_layout).setVisibility(View.GONE);
            mBottomBar.setVisibility(View.GONE);


            // Hidden entry: more than five taps within a second opens the exclude-apps screen
            findViewById(R.id.hide_door).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Worked example: the first tap records stamp and makes times 1. The sixth tap
                    // makes times 6, resets it to 0, and opens the screen only if fewer than 1000
                    // ms have passed since stamp. If the taps were slower, the count simply
                    // restarts and nothing opens.
                    if (times == 0) stamp = System.currentTimeMillis();

                    times++;
                    if (times > 5) {
                        times = 0;
                        if (System.currentTimeMillis() - stamp < 1000) {
                            Intent i = new Intent(MainActivity.this, ExcludeAppsActivity.class);
                            startActivity(i);
                        }
                    }
                }
            });
        }
    }
    /**
     * State for the hidden-door listener in init: stamp holds the time of the first tap in a run,
     * and times counts the taps so far.
     */
    long stamp;
    int times;


    /**
     * Prevents a second registration. onStart runs on every return to the foreground, while the
     * receiver is unregistered only in onDestroy.
     */
    private boolean mReceiverHasRegister;
    @Override
    public void onStart() {
        // The receiver is null when init was skipped in sharing mode, so nothing is registered
        // then, and onDestroy has nothing to unregister.
        if (true != mReceiverHasRegister && mMainBroadcastReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BROADCAST_PURCHASED_SUCCESS);
            registerReceiver(mMainBroadcastReceiver, intentFilter);
            mReceiverHasRegister = true;
        }
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // mChatView exists only in the ThunderSurf variant, and here it is removed from the
        // WindowManager at once, before the activity is torn down.
        if (mChatView != null) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            wm.removeViewImmediate(mChatView);
        }

        if (true == mReceiverHasRegister) {
            unregisterReceiver(mMainBroadcastReceiver);
            mReceiverHasRegister = false;
        }
        super.onDestroy();
        instance = null;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState,  PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
    }

    /**
     * Pairs with onRestoreInstanceState further down, which copies the saved "islogin" flag back
     * into the static UserManager.isLogin.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save our own state now
        outState.putBoolean("islogin", UserManager.isLogin);
    }

    @Override
    public void onClick(View v) {
        // Drawer entries close the drawer before starting their screen and then return. Login
        // toggles between opening LoginActivity and logging out, depending on UserManager.isLogin.
        Intent i;
        switch (v.getId()) {
            case R.id.login:
                if (!UserManager.isLogin) {
                    PageUtil.gotoActivity(this, LoginActivity.class, false);
                } else {
                    UserHttpManager.getInstance().logout(this);
                }
                break;
            case R.id.usage:
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                PageUtil.gotoActivity(this, UsageActivity.class);
                return;
            case R.id.network_settings:
                {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.MAIN");
                    // Opens the system Settings app through an explicit component; init shows this
                    // entry only on S905 devices.
                    ComponentName componentName = new ComponentName("com.android.settings","com.android.settings.Settings");
                    intent.setComponent(componentName);
                    startActivity(intent);
                    return;
                }
            case R.id.referrals:
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                i = new Intent(this, ReferralActivity.class);
                i.putExtra("url", referralUrl);
                startActivity(i);
                return;
            case R.id.about:
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                PageUtil.gotoActivity(this, AboutActivity.class);
                return;
            case R.id.exclude_apps:
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                i = new Intent(this, ExcludeAppsActivity.class);
                i.putExtra("url", settingUrl);
                startActivity(i);
                return;
            // On ThunderSurf, leaving the plans or speed page checks the home radio. That runs
            // onCheckedChanged, which moves the pager to home, and the back button then hides
            // itself. The case falls into default, which only breaks.
            case R.id.back:
                if (ToolUtils.isThunderSurf()) {
                    if (currentPage==PAGE_PLAN || currentPage==PAGE_SPEED) {
                        ((RadioButton)findViewById(R.id.home)).setChecked(true);
                        mHead.findViewById(R.id.back).setVisibility(View.INVISIBLE);
                    }
                }
                default:
                    break;
        }
    }

    public void refreshLoginStatus() {

        // In the ThunderSurf variant, a logged-in account whose username contains the device's
        // lowercased trial email counts as a trial user. It is labelled "trial user" and the
        // button reads "Sign in", but onClick still calls logout because UserManager.isLogin is
        // true.
        if (ToolUtils.isThunderSurf()) {
            if (UserManager.isLogin) {

                DeviceInfo mDeviceInfo = DeviceInfo.getDeviceInfo(this);
                if (UserManager.getUserData().user.username.contains(mDeviceInfo.getTrialUserEmail().toLowerCase())) {
                    mUserTv.setText("trial user");
                    mLoginBtn.setText("Sign in");
                } else {
                    mUserTv.setText(UserManager.getUserData().user.username);
                    mLoginBtn.setText("Sign out");
                }
            } else {
                mUserTv.setText("Sign in please.");
                mLoginBtn.setText("Sign in");
            }
        }
        else {
            if (UserManager.isLogin) {
                mUserTv.setText(UserManager.getUserData().user.username);
                mLoginBtn.setText("Logout");
            } else {
                mUserTv.setText("Login please.");
                mLoginBtn.setText("Login");
            }
        }
    }

    /**
     * The in-use count is clamped to the device count. For example, (5, 3) shows "InUse
     * Devices(3/3)" and (2, 3) shows "InUse Devices(2/3)".
     */
    public void refreshInUseDevices(int HaveAccessCount, int Devicecount) {
        if (HaveAccessCount > Devicecount) HaveAccessCount = Devicecount;
        mInUseDevicesNum.setText("InUse Devices(" + HaveAccessCount + "/" + Devicecount + ")");
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.home:
                mPager.setCurrentItem(PAGE_HOME, true);
                if (ToolUtils.isThunderSurf())
                    mHead.findViewById(R.id.back).setVisibility(View.INVISIBLE);
                break;
            case R.id.plans:
                // A ThunderSurf trial user gets a subscribe prompt instead of the plans page;
                // pressing OK logs them out. The radio is then re-checked to the tab that matches
                // currentPage, which re-enters this method with that tab's id, so the pager stays
                // where it was.
                DeviceInfo mDeviceInfo = DeviceInfo.getDeviceInfo(this);
                if (ToolUtils.isThunderSurf() && UserManager.isLogin && UserManager.getUserData().user.username.contains(mDeviceInfo.getTrialUserEmail().toLowerCase())) {
                    final OKCancelDialog ocDialog = new OKCancelDialog(instance);
                    ocDialog.setTitle("Tips");
                    ocDialog.setContent("Please subscribe first.");
                    ocDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Button bt = (Button)v;
                            if (bt.getText().toString().toLowerCase().equals("ok")) {
                                if (!UserManager.isLogin) {
                                    PageUtil.gotoActivity(MainActivity.this, LoginActivity.class, false);
                                } else {
                                    UserHttpManager.getInstance().logout(MainActivity.this);
                                }
                            }
                            ocDialog.dismiss();
                        }
                    });
                    ocDialog.show();
                    if (currentPage==PAGE_HOME) {
                        ((RadioButton)findViewById(R.id.home)).setChecked(true);
                    }
                    else if (currentPage==PAGE_SPEED) {
                        ((RadioButton)findViewById(R.id.share)).setChecked(true);
                    }
                } else {
                    // On TV devices the pager is left alone; PAGE_PLAN is -1 there.
                    if (!ToolUtils.isTelevision())
                        mPager.setCurrentItem(PAGE_PLAN, true);

                    if (ToolUtils.isThunderSurf())
                        mHead.findViewById(R.id.back).setVisibility(View.VISIBLE);
                }
                break;
            case R.id.share:
                // In ThunderSurf the share radio is the speed tab. Unless speed is already
                // showing, a data-usage warning asks for confirmation: OK moves the pager to
                // PAGE_SPEED, and cancel re-checks the previous radio. currentPage still names the
                // previous page because the pager has not moved yet.
                if (ToolUtils.isThunderSurf()) {
                    mHead.findViewById(R.id.back).setVisibility(View.VISIBLE);
                    if (currentPage==PAGE_SPEED) return;
                    final OKCancelDialog ocDialog = new OKCancelDialog(instance);
                    ocDialog.setTitle("Tips");
                    ocDialog.setContent("Netflix's fast.com will be used for the speed test and it may consume a lot of traffic in a short time because of the high speed.");
                    ocDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Button bt = (Button)v;
                            if (bt.getText().toString().toLowerCase().equals("ok")) {
                                mPager.setCurrentItem(PAGE_SPEED, true);
                            }
                            else {
                                if (currentPage==PAGE_HOME) {
                                    ((RadioButton)findViewById(R.id.home)).setChecked(true);
                                }
                                else if (currentPage==PAGE_PLAN) {
                                    ((RadioButton)findViewById(R.id.plans)).setChecked(true);
                                }
                            }
                            ocDialog.dismiss();
                        }
                    });
                    ocDialog.show();
                }
                else {
                    // Outside ThunderSurf, the share tab goes straight to PAGE_SHARE.
                    mPager.setCurrentItem(PAGE_SHARE, true);
                }
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The framework calls this after onStart and only when saved state exists, so it
        // overwrites the static login flag with the value stored in onSaveInstanceState.
        UserManager.isLogin =  savedInstanceState.getBoolean("islogin");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each branch sets the title, checks the matching radio, and logs analytics only if
        // position differs from currentPage. Checking a radio re-enters onCheckedChanged, which
        // asks the pager for the page it is already on.
        if (position==PAGE_HOME) {

            if (ToolUtils.isThunderSurf())
                mHead.setTitle("ThunderSurf VPN");
            else
                mHead.setTitle(getResources().getString(R.string.app_name));


            mBottomBar.check(R.id.home);
            if (currentPage!=(position))
                BaseAnalytics.selectContent("MainPage", "home");
        }
        else if (PAGE_PLAN==position) {

            // Both event loggers sit in a try block, so a failure in either is printed and does
            // not stop the page switch.
            try
            {
                AppEventsLogger.newLogger(this).logEvent("subscribeButtonClick");
                Branch branch = Branch.getInstance(AlwayshomeApplication.getInstance());
                branch.userCompletedAction("subscribeButtonClick");
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }

            DeviceInfo mDeviceInfo = DeviceInfo.getDeviceInfo(this);
            // A trial user who swipes to plans gets the dialog and is sent back. currentPage is
            // set to PAGE_PLAN first so the follow-up selection counts as a change. Worked
            // example: currentPage is 0 and the user swipes to 1, so currentPage becomes 1.
            // setCurrentItem(0) then reports page 0, which resets the title, checks home, logs
            // "home" and sets currentPage back to 0.
            if (ToolUtils.isThunderSurf() && UserManager.isLogin && UserManager.getUserData().user.username.contains(mDeviceInfo.getTrialUserEmail().toLowerCase())) {
                final OKCancelDialog ocDialog = new OKCancelDialog(instance);
                ocDialog.setTitle("Tips");
                ocDialog.setContent("Please subscribe first.");
                ocDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Button bt = (Button)v;
                        if (bt.getText().toString().toLowerCase().equals("ok")) {
                            if (!UserManager.isLogin) {
                                PageUtil.gotoActivity(MainActivity.this, LoginActivity.class, false);
                            } else {
                                UserHttpManager.getInstance().logout(MainActivity.this);
                            }
                        }
                        ocDialog.dismiss();
                    }
                });
                ocDialog.show();
                if (currentPage==PAGE_HOME) {
                    if (currentPage!=(position))
                        currentPage = position;
                    mPager.setCurrentItem(PAGE_HOME, true);
                }
                else if (currentPage==PAGE_SPEED) {
                    if (currentPage!=(position))
                        currentPage = position;
                    mPager.setCurrentItem(PAGE_SPEED, true);
                }
                // Returning here skips the final assignment below, which keeps the currentPage set
                // during the page change back to the old page.
                return;
            }
            mHead.setTitle("Pay Service");
            mBottomBar.check(R.id.plans);
            if (currentPage!=(position))
                BaseAnalytics.selectContent("MainPage", "plans");
        }
        else if (PAGE_SHARE==position) {

            mHead.setTitle("Refer one Get two");
            mBottomBar.check(R.id.share);
            if (currentPage!=(position))
                BaseAnalytics.selectContent("MainPage", "share");
        }
        else if (PAGE_SPEED==position && ToolUtils.isThunderSurf()) {

            // The speed page is reached only in ThunderSurf. Its fragment reloads its web content
            // on every selection, and a speedTest event is logged to both trackers.
            mHead.setTitle("fast.com");
            if (currentPage!=(position))
                BaseAnalytics.selectContent("MainPage", "speed");
            mBottomBar.check(R.id.share);

            // The index into mBottomFragments is the page index, so PAGE_SPEED (2) is the
            // SpeedFragment that init added third; the instanceof check protects the cast.
            Fragment fragment = mBottomFragments.get(PAGE_SPEED);
            if (fragment instanceof SpeedFragment) {
                ((SpeedFragment)fragment).reloadWeb();
            }
            try
            {
                AppEventsLogger.newLogger(this).logEvent("speedTest");
                Branch branch = Branch.getInstance(AlwayshomeApplication.getInstance());
                branch.userCompletedAction("speedTest");
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
        // currentPage is updated last, so every branch above compared against the previous page.
        if (currentPage!=(position))
            currentPage = position;

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Registered in onStart for BROADCAST_PURCHASED_SUCCESS. On ThunderSurf, while plans or speed
     * is showing, it returns to the home tab through the radio bar and hides the header back
     * button. Any exception, including a null action, is printed.
     */
    private class MainBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(BROADCAST_PURCHASED_SUCCESS)) {
                    if (ToolUtils.isThunderSurf() && (currentPage==PAGE_PLAN || currentPage==PAGE_SPEED)) {
                        ((RadioButton)findViewById(R.id.home)).setChecked(true);
                        mHead.findViewById(R.id.back).setVisibility(View.INVISIBLE);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back moves the whole task to the background instead of finishing, so this
                // activity and its state stay alive. D-pad left and right open and close the
                // drawer but still fall through to super.
                moveTaskToBack(true);
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                mDrawerLayout.openDrawer(Gravity.LEFT);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void PlanDialog(String title, String content) {

        // The hint dialog cannot be dismissed by touching outside it. Its button checks the plans
        // tab (except on TV) through onCheckedChanged, which for a ThunderSurf trial user shows
        // the subscribe prompt instead.
        final HintDialog mPlanDialog = new HintDialog(this);
        mPlanDialog.setTitle(title);
        mPlanDialog.setContent(content);
        mPlanDialog.setCanceledOnTouchOutside(false);
        mPlanDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.isTelevision())
                    mBottomBar.check(R.id.plans);
                mPlanDialog.dismiss();
            }
        });
        mPlanDialog.show();
    }

    private static int getPageIndex(String pageName)
    {
        // Returns -1 for any name that the current branch does not list. It is called from static
        // field initialisers, so the ToolUtils flags must give answers before any instance exists.
        // TV gives PAGE_SHARE 1 and -1 for the others. ThunderSurf gives PAGE_PLAN 1, PAGE_SPEED 2
        // and PAGE_SHARE -1. Any other variant gives PAGE_PLAN 1, PAGE_SHARE 2 and PAGE_SPEED -1.
        int ret = -1;
        if(ToolUtils.isTelevision())
        {
            switch(pageName)
            {
                case "PAGE_HOME":    ret = 0;      break;
                case "PAGE_SHARE":   ret = 1;      break;
            }
        }
        else
        {
            if(ToolUtils.isThunderSurf())
            {
                switch(pageName)
                {
                    case "PAGE_HOME":    ret = 0;      break;
                    case "PAGE_PLAN":    ret = 1;      break;
                    case "PAGE_SPEED":    ret = 2;      break;
                }
            }
            else
            {
                switch(pageName)
                {
                    case "PAGE_HOME":   ret = 0;      break;
                    case "PAGE_PLAN":   ret = 1;      break;
                    case "PAGE_SHARE":  ret = 2;      break;
                }
            }
        }
        return ret;
    }

    private void updateApp() {
    }
}
