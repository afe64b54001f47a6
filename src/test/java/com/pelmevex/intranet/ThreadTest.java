/*
 * Opens one ticket's thread by id after logging in and checks its list, the approve bar, replying,
 * approving, changing status and archiving. open sets the thread and list fields that menu and
 * every assertion use, so it must run first. Status changes and archiving report back as a Bundle
 * under extra in the result intent, carrying ticket_id plus either status or archive.
 */
package com.pelmevex.intranet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** J7 a ticket's thread, J8 reply, J9 approve the estimate, J10 change status, J11 archive. */
public class ThreadTest extends AppTestBase {
    private InteractionsActivity thread;
    private RecyclerView list;

    /**
     * The wait requires at least one interaction, so every ticket opened here must have some.
     */
    private void open(int ticket) throws Exception {
        logIn();
        Intent intent = new Intent().putExtra(InteractionsActivity.ARG_TICKET_ID, ticket);
        thread = Robolectric.buildActivity(InteractionsActivity.class, intent).setup().get();
        list = (RecyclerView) thread.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
    }

    /**
     * Fires the toolbar menu item the way a tap would.
     */
    private void menu(int item) {
        ((Toolbar) thread.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void threadShowsItsInteractionsAndTheApproveBarOnlyWhenEstimatedAndUnapproved() throws Exception {
        // Ticket 101 has an estimate that is not yet approved, so the bar shows 3 hours. Ticket
        // 103 hides the bar.
        open(101);
        assertEquals("#101", thread.getSupportActionBar().getTitle());
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Luis Gómez", ((TextView) first.findViewById(R.id.name)).getText().toString());
        assertEquals("hace 2 días", ((TextView) first.findViewById(R.id.time)).getText().toString());
        assertEquals("La exportación a CSV falla con pedidos sin cliente.", ((TextView) first.findViewById(R.id.description)).getText().toString());
        assertEquals(View.VISIBLE, thread.findViewById(R.id.approve_container).getVisibility());
        assertEquals("Tiempo estimado: 3 horas", ((TextView) thread.findViewById(R.id.approve_title)).getText().toString());

        open(103);
        assertEquals(View.GONE, thread.findViewById(R.id.approve_container).getVisibility());
    }

    @Test
    public void replyNeedsTenCharactersAndIsAddedToTheThread() throws Exception {
        open(102);
        EditText message = (EditText) thread.findViewById(R.id.message);
        // Gracias has 7 characters, under the minimum of ten, so only the interaction_min_chars
        // toast appears and no confirm AlertDialog opens.
        message.setText("Gracias");
        thread.send(null);
        assertEquals(thread.getString(R.string.interaction_min_chars), toast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);

        // Gracias, lo probamos hoy has 24 characters. After confirming, the reply is posted, the
        // field is cleared and the list shows two items.
        message.setText("Gracias, lo probamos hoy");
        thread.send(null);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("", message.getText().toString());
        assertTrue(api.requests.contains("POST /tickets/102/interaction/"));
    }

    @Test
    public void approvingTheEstimateHidesTheBar() throws Exception {
        open(101);
        // Confirming the approval sends PUT /tickets/101/ and hides the bar.
        thread.approveTicket(null);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> thread.findViewById(R.id.approve_container).getVisibility() == View.GONE);
        assertTrue(api.requests.contains("PUT /tickets/101/"));
    }

    @Test
    public void changeStatusFromTheMenuReturnsTheNewStatus() throws Exception {
        open(102);
        menu(R.id.change_status);
        android.support.v7.app.AlertDialog statuses = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog lists five statuses. Picking position 2 returns status 4, so a list position
        // is not the status code.
        assertEquals(5, statuses.getListView().getAdapter().getCount());
        shadowOf(statuses.getListView()).performItemClick(2);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> thread.getString(R.string.ticket_update_correctly).equals(toast()));
        Bundle extra = shadowOf(thread).getResultIntent().getBundleExtra("extra");
        assertEquals(102, extra.getInt("ticket_id"));
        assertEquals(4, extra.getInt("status"));
    }

    @Test
    public void archiveFromTheMenuClosesTheThreadWithTheResult() throws Exception {
        open(102);
        // Confirming the archive finishes the thread with archive set to true for ticket 102.
        menu(R.id.archive);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(thread::isFinishing);
        Bundle extra = shadowOf(thread).getResultIntent().getBundleExtra("extra");
        assertEquals(102, extra.getInt("ticket_id"));
        assertTrue(extra.getBoolean("archive"));
    }
}
