/*
 * Checks launcher routing in one ordered sequence, because each step relies on the session state
 * the previous one left. Without a session the launcher opens login. After saveUser,
 * setUserLogedStatus(true) and checkParameters it opens the main screen. A VIEW link with q=42
 * opens InteractionsActivity with ticket_id 42, and the same link without q falls back to the main
 * screen.
 */
package com.pelmevex.intranet;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.pelmevex.intranet.dom.User;

import org.junit.Test;

/** J1: the launcher opens the screen that fits the stored session. */
public class SplashTest extends AppTestBase {

    @Test
    public void opensLoginWithoutSession_mainWithOne_threadForDeepLink() {
        assertEquals(LoginActivity.class.getName(), launch(new Intent()).getComponent().getClassName());

        MyApp.getInstance().saveUser(new User("Ana", "Ruiz", "ana@example.com", "600000000", "", "ACME", "AR", "#000", "t0k"));
        MyApp.getInstance().setUserLogedStatus(true);
        MyApp.getInstance().checkParameters();
        assertEquals(MainActivity.class.getName(), launch(new Intent()).getComponent().getClassName());

        Intent thread = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://intranet.example/ticket?q=42")));
        assertEquals(InteractionsActivity.class.getName(), thread.getComponent().getClassName());
        // getIntExtra defaults to 0, so 42 proves the q parameter was parsed into the integer
        // extra.
        assertEquals(42, thread.getIntExtra("ticket_id", 0));
        Intent noTicket = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://intranet.example/ticket")));
        assertEquals(MainActivity.class.getName(), noTicket.getComponent().getClassName());
    }
}
