package com.pelmevex.intranet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import crmapi.CrmApi;

/** Runs the app under Robolectric against the CRM API replacement. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected CrmApi api;

    @Before
    public void startApi() throws Exception {
        api = new CrmApi();
        MyApp.api_url = api.url();
    }

    @After
    public void stopApi() {
        api.stop();
    }

    /** Idles the main looper, as the app's requests come back, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            if (System.currentTimeMillis() > deadline)
                fail("timed out");
            Thread.sleep(20);
        }
    }

    /** Taps the launcher icon: Splash starts the registration service and, after its delay, the next screen. */
    protected static Intent launch(Intent intent) {
        Splash splash = Robolectric.buildActivity(Splash.class, intent).setup().get();
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(splash).getNextStartedService().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Logs in on LoginActivity as the replacement's user. */
    protected LoginActivity logIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user)).setText("cliente");
        ((EditText) login.findViewById(R.id.password)).setText("cliente123");
        login.login(null);
        waitFor(() -> MyApp.isUserLoged);
        return login;
    }

    /** Logs in, opens MainActivity and taps the section's button. */
    protected MainActivity openMain(int section) throws Exception {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(section).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Opens, as the device would, the screen the activity asked for last. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Scrolls the list's row into view, as the user would, and gives it. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a button of the dialog shown last. */
    protected static void clickDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog)
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        else
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
