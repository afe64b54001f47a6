/*
 * Drives the budgets, invoices and hours-bag sections against the CRM API replacement with real
 * taps, scrolls and swipes on MainActivity's list. Helpers open a section and page it in by
 * scrolling to its last row, read row texts, fake finger swipes, and poll the replacement's stored
 * budgets and its request log. main and list are set by openSection, or directly by a test, and
 * every helper reads them.
 */
package com.pelmevex.intranet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/** J12-J15 the budgets, invoices and hours bags lists, J16 the preview and its PDF, J17 approve from it. */
public class DocumentsTest extends AppTestBase {
    private MainActivity main;
    private RecyclerView list;

    /**
     * Waits for the first page (at least 4 rows), then scrolls to its last row so the scroll
     * listener asks for the next page, then waits for the given total. Budgets, for example, grow
     * from 4 rows to 6.
     */
    private void openSection(int button, int rows) throws Exception {
        main = openMain(button);
        list = (RecyclerView) main.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() >= 4);
        row(list.getAdapter().getItemCount() - 1);
        waitFor(() -> list.getAdapter().getItemCount() == rows);
    }

    private View row(int position) {
        return row(list, position);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Drags the row across the list, as a finger would. */
    private void swipe(int position, boolean right) {
        View row = row(position);
        // The finger starts mid-row at the list's horizontal center and moves eight steps of a
        // tenth of the width, ending 80% of the width away. With a 1000px list it goes from 500 to
        // 1300 for a right swipe, or to -300 for a left one.
        float y = row.getTop() + row.getHeight() / 2f, from = list.getWidth() / 2f, step = (right ? 1 : -1) * list.getWidth() / 10f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 8; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, from + i * step, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, from + 8 * step, y, 0));
        // Idling for a second lets the swipe animation finish, so onSwiped and any dialog it opens
        // have run before the test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Reads the status from the replacement's stored data rather than from the screen, so it shows
     * what the app's request changed. -1 means no budget has that id.
     */
    private int budgetStatus(int id) throws Exception {
        for (int i = 0; i < api.data.getJSONArray("budgets").length(); i++) {
            JSONObject b = api.data.getJSONArray("budgets").getJSONObject(i);
            if (b.getInt("id") == id)
                return b.getInt("status");
        }
        return -1;
    }

    /** Waits for the budget's new status and for the list the app then reloads, both of its pages. */
    private void waitForReload(int id, int status) throws Exception {
        // The GET must come after the last POST, so the 6 counted rows come from the reload and
        // not from the list shown before the change.
        waitFor(() -> budgetStatus(id) == status && api.requests.lastIndexOf("GET /tickets/budgets/") > api.requests.lastIndexOf("POST /tickets/budgets/")
                && list.getAdapter().getItemCount() == 6);
    }

    @Test
    public void budgetsListShowsRowsFiltersAndOpensThePreview() throws Exception {
        openSection(R.id.nav_budgets, 6);
        assertEquals(View.GONE, main.findViewById(R.id.create).getVisibility());
        assertEquals(3, ((LinearLayout) main.findViewById(R.id.scroll_horizontal_container)).getChildCount());
        View first = row(0);
        assertEquals("Presupuesto exportación", text(first, R.id.name));
        assertEquals("2026-11-02", text(first, R.id.create_date));
        assertEquals("2026-12-02", text(first, R.id.end_date));
        ((LinearLayout) main.findViewById(R.id.scroll_horizontal_container)).getChildAt(2).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(0).performClick();
        assertEquals("#13", next(main, PreviewPdfActivity.class).getSupportActionBar().getTitle());
    }

    @Test
    public void swipingAPendingBudgetApprovesOrDeniesIt() throws Exception {
        openSection(R.id.nav_budgets, 6);
        // A right swipe on row 0, once the dialog is accepted, must set budget 11 to status 1. The
        // list must then reload before row 3 is swiped left, and that swipe must set budget 14 to
        // status 3.
        swipe(0, true);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitForReload(11, 1);
        swipe(3, false);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> budgetStatus(14) == 3);
    }

    @Test
    public void onlyRowsPendingNowSwipe_afterPagingAndAfterAReload() throws Exception {
        openSection(R.id.nav_budgets, 6);
        // Comparing against the latest dialog shows whether a swipe opened a new one. Row 1 must
        // not swipe, while row 5, which came with the second page, must.
        Dialog before = ShadowDialog.getLatestDialog();
        swipe(1, true);
        assertSame(before, ShadowDialog.getLatestDialog());
        swipe(5, true);
        assertNotSame(before, ShadowDialog.getLatestDialog());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitForReload(16, 1);
        before = ShadowDialog.getLatestDialog();
        // After budget 16 changes and the list reloads, row 5 must no longer swipe, so the
        // swipeable positions follow the reloaded data.
        swipe(5, true);
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void invoicesListHasNoDraftFilterAndOpensThePreview() throws Exception {
        openSection(R.id.nav_invoices, 5);
        assertEquals(View.GONE, main.findViewById(R.id.create).getVisibility());
        assertEquals(3, ((LinearLayout) main.findViewById(R.id.scroll_horizontal_container)).getChildCount());
        row(1).performClick();
        assertEquals("F-2026-0117", next(main, PreviewPdfActivity.class).getSupportActionBar().getTitle());
    }

    @Test
    public void hoursBagsShowTheHeaderAndRowsWithoutHtml() throws Exception {
        openSection(R.id.nav_bag_hours, 7);
        assertEquals("12,5 h", text(row(0), R.id.hours));
        View bag = row(2);
        assertEquals("2026-01", text(bag, R.id.name));
        assertEquals("20 h", text(bag, R.id.saldo));
        assertEquals("1 h", text(bag, R.id.condonadas));
        assertEquals("8 h", text(bag, R.id.dedicadas));
        assertEquals("12 h", text(bag, R.id.disponibles));
        bag.performClick();
        assertEquals("Bolsa enero", next(main, PreviewPdfActivity.class).getSupportActionBar().getTitle());
    }

    /** Opens the section with its next page refused once, as to an expired session, then scrolls to that page again. */
    private void nextPageAfterARefusal(int section, int firstPage, int rows) throws Exception {
        // The good token is kept so it can be restored once the refusal has shown its toast.
        String token = MyApp.token_id;
        // Holding the api object's monitor during the click and the token swap makes any code that
        // synchronizes on that object wait until the token is already "expired". Resetting the
        // toasts lets the later wait see only the refusal's toast.
        synchronized (api) {
            main.findViewById(section).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            MyApp.token_id = "expired";
            ShadowToast.reset();
        }
        list = (RecyclerView) main.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() == firstPage);
        // Scrolling to the last row asks for the next page, which is refused and shows a toast.
        row(firstPage - 1);
        waitFor(() -> toast() != null);
        MyApp.token_id = token;
        // Scrolling away and back gives the scroll listener a new callback with the last row
        // visible. That callback must request the refused page again, now with the restored token.
        row(0);
        row(firstPage - 1);
        waitFor(() -> list.getAdapter().getItemCount() == rows);
    }

    /**
     * The 300dp-high screen shows fewer rows at once. Both sections run on the same MainActivity:
     * bag hours pages from 6 rows to 7, and budgets from 4 to 6.
     */
    @Test
    @Config(qualifiers = "h300dp")
    public void aRefusedNextPageLoadsOnTheNextScroll() throws Exception {
        logIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        nextPageAfterARefusal(R.id.nav_bag_hours, 6, 7);
        nextPageAfterARefusal(R.id.nav_budgets, 4, 6);
    }

    @Test
    public void previewDownloadsTheServedPdfByteForByte() throws Exception {
        openSection(R.id.nav_budgets, 6);
        row(1).performClick();
        PreviewPdfActivity preview = next(main, PreviewPdfActivity.class);
        assertEquals("#12", preview.getSupportActionBar().getTitle());
        // Budget 12's preview hides the ok button. Accepting the dialog it shows must lead to a
        // request for the write permission.
        assertEquals(View.GONE, preview.findViewById(R.id.ok).getVisibility());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(preview).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(preview.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is delivered by hand with request code 11. With no PDF viewer installed, the
        // download must end in the no-viewer toast.
        preview.onRequestPermissionsResult(11, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> toast() != null);
        assertEquals("No se encuentran ningún visualizador de PDF", toast());

        // The saved prueba.pdf must match, byte for byte, what the replacement serves for budget
        // 12 when fetched with the same token. The media scanner must also have been given its
        // path.
        java.io.File file = new java.io.File(Environment.getExternalStorageDirectory(), "prueba.pdf");
        HttpURLConnection served = (HttpURLConnection) new URL(api.url() + "/tickets/documents/budget-12.pdf").openConnection();
        served.setRequestProperty("Authorization", "Token " + MyApp.token_id);
        try (InputStream in = served.getInputStream()) {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; )
                bytes.write(b);
            assertArrayEquals(bytes.toByteArray(), Files.readAllBytes(file.toPath()));
        }
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));

        // Registering a viewer for application/pdf makes the package manager report one, so
        // tapping the PDF image and accepting must start a viewing intent of that type.
        Intent viewer = new Intent(Intent.ACTION_VIEW).setType("application/pdf");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "pdf.viewer";
        info.activityInfo.name = "pdf.viewer.View";
        shadowOf(preview.getPackageManager()).addResolveInfoForIntent(viewer, info);
        preview.pdfImage(null);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null && "application/pdf".equals(shadowOf(preview).peekNextStartedActivity().getType()));
    }

    @Test
    public void pendingBudgetIsApprovedOrDeniedFromThePreview() throws Exception {
        logIn();
        // The budgets at indexes 0 and 3, which the final checks show are ids 11 and 14, get a
        // pdf_link so the preview has a document. The preview is then opened straight from the
        // intent extra.
        com.pelmevex.intranet.dom.Budget[] pending = {null, null};
        for (int i = 0; i < 2; i++) {
            JSONObject b = api.data.getJSONArray("budgets").getJSONObject(i == 0 ? 0 : 3);
            pending[i] = com.pelmevex.intranet.dom.Budget.getInstance(b.put("pdf_link", "documents/x.pdf"));
        }
        for (int i = 0; i < 2; i++) {
            PreviewPdfActivity preview = Robolectric.buildActivity(PreviewPdfActivity.class,
                    new Intent().putExtra(PreviewPdfActivity.ARG_OBJ, pending[i])).setup().get();
            assertEquals(View.VISIBLE, preview.findViewById(R.id.ok).getVisibility());
            assertEquals(View.VISIBLE, preview.findViewById(R.id.cancel).getVisibility());
            // Accept is tapped for the first budget and cancel for the second. After confirming,
            // each preview must finish with RESULT_OK, leaving the same statuses the swipes set.
            if (i == 0)
                preview.accept(null);
            else
                preview.cancel(null);
            shadowOf(Looper.getMainLooper()).idle();
            clickDialog(DialogInterface.BUTTON_POSITIVE);
            waitFor(preview::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        }
        assertEquals(1, budgetStatus(11));
        assertEquals(3, budgetStatus(14));
    }
}
