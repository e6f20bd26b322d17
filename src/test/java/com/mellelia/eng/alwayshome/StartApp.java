/*
 * Drives the app through a list of steps and dumps the screen it ends on. Screens are kept on a
 * stack, and steps act on the top one. After each step, host pumps the main looper, answers a VPN
 * consent request, runs a requested VPN service, pushes a newly started screen of this app and
 * pops finished ones. Finally the top screen is drawn into a bitmap, and the shown texts of the
 * screen and any showing dialog are written out, then echoed to standard output.
 */
package com.mellelia.eng.alwayshome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The start: the app under Robolectric from its launcher intent, with the account-server stand-in.
 * It does the steps of -Dsteps (click:ID, type:ID=TEXT, back; comma separated) as a person would,
 * does the host's part (VPN consent given, the VPN service run, a started screen shown) and saves
 * the screen to target/screen.png and the texts it shows to target/screen.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * The top is the current screen; the launched MainActivity sits at the bottom.
     */
    private final Deque<Activity> mScreens = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        AppHost.startServer();
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        mScreens.push(AppHost.launch());
        // With no steps, the property splits into one empty string that matches no action, so host
        // still runs once before the dump.
        for (String step : System.getProperty("steps", "").split(",")) {
            // A split limit of 2 keeps any further colons in the rest, and the later split keeps
            // any further equals signs in the text.
            String[] action = step.split(":", 2);
            if (action[0].equals("click")) {
                find(action[1]).performClick();
            } else if (action[0].equals("type")) {
                ((TextView) find(action[1].split("=", 2)[0])).setText(action[1].split("=", 2)[1]);
            } else if (action[0].equals("back")) {
                // Back finishes the top screen, and host pops it afterwards.
                mScreens.peek().finish();
            }
            host();
        }
        View screen = mScreens.peek().getWindow().getDecorView();
        // The bitmap takes the decor view's width and height, so the view must already be laid out
        // with a nonzero size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/screen.png");
                PrintStream texts = new PrintStream("target/screen.txt", "UTF-8")) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            print(screen, texts);
            // Dialog texts follow the screen's, and only a dialog that is still showing is
            // printed.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                print(dialog.getWindow().getDecorView(), texts);
            }
            texts.println("Last message: " + ShadowToast.getTextOfLatestToast());
        }
        // The file is read back after both streams are closed, so the echoed text is complete.
        System.out.print(new String(Files.readAllBytes(Paths.get("target/screen.txt")), "UTF-8"));
    }

    /** The view of that id name on the screen, or in the dialog shown over it. */
    private View find(String idName) {
        // Resolves the id name to its resource id in the app's package at run time.
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id",
                RuntimeEnvironment.getApplication().getPackageName());
        View view = mScreens.peek().findViewById(id);
        return view != null ? view : ShadowDialog.getLatestDialog().findViewById(id);
    }

    /**
     * Each of the two rounds gives the main looper 40 steps of 25 ms, about 1 s of looper time and
     * 1 s of real time, so work on other threads can post its results. The consent answer and
     * service start are repeated so that requests raised during the first round are handled too.
     */
    private void host() throws Exception {
        for (int round = 0; round < 2; round++) {
            for (int tick = 0; tick < 40; tick++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
                Thread.sleep(25);
            }
            AppHost.answerConsent(mScreens.peek(), Activity.RESULT_OK);
            if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null) {
                AppHost.startService();
            }
        }
        // Only one started activity is taken per call, and only if it names a component in this
        // app's package. Implicit intents and other packages' screens, such as a chooser or the
        // system settings, are consumed and skipped.
        Intent next = shadowOf(mScreens.peek()).getNextStartedActivity();
        if (next != null && next.getComponent() != null && next.getComponent().getPackageName()
                .equals(RuntimeEnvironment.getApplication().getPackageName())) {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            mScreens.push(Robolectric.buildActivity(screen, next).setup().get());
        }
        // Drops every finished screen from the top, so a back step or a screen that finished
        // itself returns to the one below.
        while (mScreens.peek().isFinishing()) {
            mScreens.pop();
        }
    }

    /**
     * Walks the tree depth first, in child order, printing each shown TextView that has text. This
     * includes buttons, since Button extends TextView.
     */
    private static void print(View view, PrintStream out) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        for (int child = 0; view instanceof ViewGroup && child < ((ViewGroup) view).getChildCount(); child++) {
            print(((ViewGroup) view).getChildAt(child), out);
        }
    }
}
