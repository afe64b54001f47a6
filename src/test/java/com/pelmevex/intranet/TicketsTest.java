/*
 * Drives the tickets list on the main screen and the new ticket form against the server behind
 * api. openTickets waits for a first page of four rows, then reads row 3, and the list goes on to
 * load more until the expected total is shown. tickets() counts the GET /tickets/ requests, which
 * shows how many pages were fetched. Rows are read through row, and their fields through rowText.
 */
package com.pelmevex.intranet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmevex.intranet.helpers.TicketEnumStatus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** J5 the tickets list, J6 a new ticket. */
public class TicketsTest extends AppTestBase {
    private MainActivity main;
    private RecyclerView list;

    /**
     * rows is the total after the second page is loaded. Reading row 3, the last row of the first
     * page, is what makes the list fetch more.
     */
    private void openTickets(int rows) throws Exception {
        logIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (RecyclerView) main.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        row(3);
        waitFor(() -> list.getAdapter().getItemCount() == rows);
    }

    private View row(int position) {
        return row(list, position);
    }

    private String rowText(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    /**
     * Counts only exact GET /tickets/ entries in the request log.
     */
    private int tickets() {
        int n = 0;
        for (String r : api.requests)
            n += r.equals("GET /tickets/") ? 1 : 0;
        return n;
    }

    @Test
    public void listShowsEveryPageOfRowsAndStopsOnTheLast() throws Exception {
        // Six rows are 4 plus 2. Reading row 5, the last row, does not fetch a third page, so
        // exactly two list requests were made.
        openTickets(6);
        row(5);
        assertEquals(2, tickets());
        assertEquals("Error al exportar pedidos", rowText(0, R.id.subject));
        assertEquals("App de almacén", rowText(0, R.id.project));
        assertEquals("Ana Ruiz", rowText(0, R.id.name));
        assertEquals("hace 1 día", rowText(0, R.id.time));
        assertEquals("#101", rowText(0, R.id.ticket_id));
        // Row 0 is billed and shows a bill mark with a nonzero width on a white background. Row 3
        // is archived, so its bill mark has width 0 and its background is gray_light.
        View billed = row(0), archived = row(3);
        assertTrue(billed.findViewById(R.id.bill).getLayoutParams().width > 0);
        assertEquals(0, archived.findViewById(R.id.bill).getLayoutParams().width);
        assertEquals(ContextCompat.getColor(main, R.color.gray_light), ((ColorDrawable) archived.findViewById(R.id.container).getBackground()).getColor());
        assertEquals(android.graphics.Color.WHITE, ((ColorDrawable) billed.findViewById(R.id.container).getBackground()).getColor());
    }

    @Test
    public void filterButtonAndSearchReloadTheList() throws Exception {
        openTickets(6);
        LinearLayout filters = (LinearLayout) main.findViewById(R.id.scroll_horizontal_container);
        // There is one filter button for each status in TicketEnumStatus.getStatusArray.
        assertEquals(TicketEnumStatus.getStatusArray().size(), filters.getChildCount());
        // Clicking the second filter narrows the list to one row. Clicking it again removes the
        // filter, and the list reloads to a first page of four.
        filters.getChildAt(1).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Mejorar el buscador de productos", rowText(0, R.id.subject));

        filters.getChildAt(1).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        EditText search = (EditText) main.findViewById(R.id.search);
        search.setText("correo");
        // Search runs on the IME search action and not on text changes alone.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list.getAdapter().getItemCount() == 1 && rowText(0, R.id.subject).equals("Migrar servidor de correo"));
    }

    @Test
    public void rowOpensItsThreadAndTheThreadsResultUpdatesTheRow() throws Exception {
        openTickets(6);
        // Row 1 is ticket 102. Delivering the thread's archive result turns that row gray in
        // place. The looper is idled first so the updated row is bound before it is read.
        row(1).performClick();
        Intent thread = shadowOf(main).getNextStartedActivity();
        assertEquals(102, thread.getIntExtra(InteractionsActivity.ARG_TICKET_ID, 0));
        android.os.Bundle extra = new android.os.Bundle();
        extra.putInt("ticket_id", 102);
        extra.putBoolean("archive", true);
        shadowOf(main).receiveResult(thread, Activity.RESULT_OK, new Intent().putExtra("extra", extra));
        shadowOf(Looper.getMainLooper()).idle();
        View row = row(1);
        assertEquals(ContextCompat.getColor(main, R.color.gray_light), ((ColorDrawable) row.findViewById(R.id.container).getBackground()).getColor());
    }

    @Test
    public void newTicketChecksItsFormPostsItAndTheListReloadsWithIt() throws Exception {
        openTickets(6);
        main.findViewById(R.id.create).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        NewTicketActivity form = Robolectric.buildActivity(NewTicketActivity.class, request).setup().get();
        // Waits for the projects request before checking the form.
        waitFor(() -> api.requests.contains("GET /tickets/projects/") && form.frag == null);

        // Each send stops at the first missing field and toasts it, in this order: subject,
        // project, queue, message. Position 2 of the project list is ERP and position 0 of the
        // queue list is Soporte.
        form.send(null);
        assertEquals(form.getString(R.string.need_subject), toast());
        ((EditText) form.findViewById(R.id.subject)).setText("Alta de usuario");
        form.send(null);
        assertEquals(form.getString(R.string.need_select_proyect), toast());
        form.projectList(null);
        shadowOf(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2);
        assertEquals("ERP", ((TextView) form.findViewById(R.id.project)).getText().toString());
        form.send(null);
        assertEquals(form.getString(R.string.need_select_queue), toast());
        form.queueList(null);
        shadowOf(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        assertEquals("Soporte", ((TextView) form.findViewById(R.id.queue)).getText().toString());
        form.send(null);
        assertEquals(form.getString(R.string.need_message), toast());
        // The projects request is still the last one logged, so none of the failed sends reached
        // the server.
        assertEquals(api.requests.size(), api.requests.indexOf("GET /tickets/projects/") + 1);

        ((EditText) form.findViewById(R.id.message)).setText("Dar de alta a un usuario nuevo");
        ((CheckBox) form.findViewById(R.id.backlog)).setChecked(true);
        // With every field filled and backlog checked, the form posts, toasts the new ticket
        // number 107 and finishes. Its result makes the main list reload to four rows. Reading row
        // 3 then loads the rest, giving seven rows with the new ticket last at index 6.
        form.send(null);
        waitFor(form::isFinishing);
        assertEquals("Ticket #107 creado", toast());
        shadowOf(main).receiveResult(request, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        waitFor(() -> api.requests.size() > 1 && list.getAdapter().getItemCount() == 4);
        row(3);
        waitFor(() -> list.getAdapter().getItemCount() == 7);
        assertEquals("Alta de usuario", rowText(6, R.id.subject));
    }
}
