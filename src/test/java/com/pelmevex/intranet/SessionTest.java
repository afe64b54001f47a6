/*
 * Runs the session journeys against the server behind api: a wrong password, a session kept across
 * a restart, forgot password, moving between main sections, the profile screen and log out. A
 * restart is played by clearing MyApp's static session fields and calling onCreate again, after
 * which launch shows which screen a launcher intent opens.
 */
package com.pelmevex.intranet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** J2 log in, J3 forgot password, J4 main screen, J18 profile, J19 log out. */
public class SessionTest extends AppTestBase {

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user)).setText("cliente");
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        // With wrong credentials, the server's message is toasted, no activity starts, and the
        // user stays logged out.
        login.login(null);
        waitFor(() -> toast() != null);
        assertEquals("Usuario o contraseña incorrectos", toast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(MyApp.isUserLoged);
    }

    @Test
    public void logInKeepsTheSessionAcrossARestartAndSendsItsToken() throws Exception {
        LoginActivity login = logIn();
        MainActivity main = next(login, MainActivity.class);
        String token = MyApp.token_id;

        // The static fields are cleared before onCreate runs again, so getting the same token_id
        // back proves it comes from storage and not from memory.
        MyApp.isUserLoged = false;
        MyApp.token_id = null;
        MyApp.getInstance().onCreate();
        assertEquals(token, MyApp.token_id);
        assertEquals(MainActivity.class.getName(), launch(new Intent()).getComponent().getClassName());

        // The main screen opened before the restart still loads its list.
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void forgotPasswordSendsTwoCharactersOrMore() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.forgot(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.distributor_number)).setText("c");
        // A single character sends no request at all.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(api.requests.isEmpty());

        login.forgot(null);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.distributor_number)).setText("cliente");
        // Seven characters go through: POST /forgot-password/ is the first logged request and
        // send_with_success is toasted.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> toast() != null);
        assertEquals(login.getString(R.string.send_with_success), toast());
        assertEquals("POST /forgot-password/", api.requests.get(0));
    }

    @Test
    public void mainScreenMovesBetweenTheFiveSections() throws Exception {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] buttons = {R.id.nav_budgets, R.id.nav_invoices, R.id.nav_bag_hours, R.id.nav_profile, R.id.nav_tickets};
        // titles has one more entry than buttons. Step 0 checks the starting title, and step i
        // clicks buttons[i - 1]; for example, i = 1 clicks nav_budgets and expects Presupuestos.
        // The last click, nav_tickets, returns to Tickets.
        String[] titles = {"Tickets", "Presupuestos", "Facturas", "Bolsas de horas", "Perfil", "Tickets"};
        for (int i = 0; i < titles.length; i++) {
            if (i > 0)
                main.findViewById(buttons[i - 1]).performClick();
            // Idling the main looper lets the section switch finish before the title is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(titles[i], main.getSupportActionBar().getTitle());
        }
    }

    @Test
    public void profileShowsTheStoredUserAndOpensTheEditor() throws Exception {
        MainActivity main = openMain(R.id.nav_profile);
        assertEquals("Ana Ruiz", ((TextView) main.findViewById(R.id.name)).getText().toString());
        assertEquals("ACME Logística", ((TextView) main.findViewById(R.id.company)).getText().toString());
        assertEquals("ana.ruiz@acme.example", ((TextView) main.findViewById(R.id.email)).getText().toString());
        // The stored user has no phone, so the field is empty.
        assertEquals("", ((TextView) main.findViewById(R.id.phone)).getText().toString());
        main.findViewById(R.id.btn).performClick();
        next(main, EditProfileActivity.class);
    }

    @Test
    public void logOutEndsTheSessionNowAndOnTheNextLaunch() throws Exception {
        MainActivity main = openMain(R.id.nav_profile);
        // Confirming log out finishes the main screen, sends POST /logout/ as the last request and
        // opens the login screen. After a restart, the launcher goes to login as well.
        main.findViewById(R.id.close_sesion).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(main::isFinishing);
        assertEquals("POST /logout/", api.requests.get(api.requests.size() - 1));
        next(main, LoginActivity.class);
        MyApp.getInstance().onCreate();
        assertEquals(LoginActivity.class.getName(), launch(new Intent()).getComponent().getClassName());
    }
}
