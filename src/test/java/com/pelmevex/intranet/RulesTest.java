/*
 * Checks the app's plain rules without a server session: how isHttpResponseOk judges a status code
 * and body and which toast it shows, how User, Ticket and SimpleItem read and print their fields,
 * and that Budget, Invoice and BagHours come back intact after a Parcel round trip. The class runs
 * under RobolectricTestRunner directly rather than AppTestBase.
 */
package com.pelmevex.intranet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmevex.intranet.dom.BagHours;
import com.pelmevex.intranet.dom.Budget;
import com.pelmevex.intranet.dom.Invoice;
import com.pelmevex.intranet.dom.SimpleItem;
import com.pelmevex.intranet.dom.Ticket;
import com.pelmevex.intranet.dom.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules the jobs rest on: how an answer is judged, and the user's stored form. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void isHttpResponseOkJudgesEachKindOfAnswer() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String connection = a.getString(R.string.conexion_problems_server);
        // A zero code with no body fails with the connection problem toast.
        assertFalse(a.isHttpResponseOk(0, null));
        assertEquals(connection, ShadowToast.getTextOfLatestToast());
        // Resetting between checks stops a stale toast from satisfying the next assertion.
        ShadowToast.reset();
        // A 500 fails with the connection toast even when the body says status 1, so the code is
        // judged before the body.
        assertFalse(a.isHttpResponseOk(500, new JSONObject("{\"status\":1}")));
        assertEquals(connection, ShadowToast.getTextOfLatestToast());
        // For 401, detail is shown rather than msg. For 400, msg is shown. A 200 with status 0
        // fails and shows its msg.
        assertFalse(a.isHttpResponseOk(401, new JSONObject("{\"detail\":\"d\",\"msg\":\"m\"}")));
        assertEquals("d", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isHttpResponseOk(400, new JSONObject("{\"msg\":\"m\"}")));
        assertEquals("m", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isHttpResponseOk(200, new JSONObject("{\"status\":0,\"msg\":\"failed\"}")));
        assertEquals("failed", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Only a 200 with status 1 passes. After the reset, a null latest toast proves that none
        // was shown.
        assertTrue(a.isHttpResponseOk(200, new JSONObject("{\"status\":1}")));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userReadsBackFromItsStoredForm() throws Exception {
        // Round trip: JSON to User, then User.toString back through User.getInstance, so the
        // stored form is the toString output. A null phone reads back as an empty string through
        // getPhone.
        User u = User.getInstance(User.getInstance(new JSONObject("{\"first_name\":\"Ana\",\"last_name\":\"Ruiz\",\"email\":\"a@x\","
                + "\"phone\":null,\"image_profile\":\"http://img\",\"organization_name\":\"ACME\",\"initials\":\"AR\",\"color\":\"#000\",\"token\":\"tk\"}")).toString());
        assertEquals("Ana Ruiz a@x http://img ACME AR #000 tk",
                String.join(" ", u.first_name, u.last_name, u.email, u.image_profile, u.organization_name, u.initials, u.color, u.token));
        assertEquals("", u.getPhone());
    }

    @Test
    public void ticketReadsANullEstimateAsZeroAndAMissingApprovalAsApproved() throws Exception {
        // A null estimated_time is read as 0, and a body with no is_approved key gives an approved
        // ticket.
        Ticket t = Ticket.getInstance(new JSONObject("{\"id\":7,\"type\":1,\"task_status\":2,\"priority\":0,\"estimated_time\":null,"
                + "\"subject\":\"s\",\"last_interaction_time\":\"t\",\"last_interaction_photo\":\"\",\"last_interaction_initials\":\"AR\","
                + "\"last_interaction_color\":\"#000\",\"contact_name\":\"c\",\"project_name\":\"p\",\"to_bill\":true,\"is_archived\":false}"));
        assertEquals(0, t.estimated_time);
        assertTrue(t.is_approved);
    }

    @Test
    public void simpleItemWithAnIntegerKeyPrintsIt() {
        // An integer key prints in the form Key: 3 Value: Soporte.
        assertEquals("Key: 3 Value: Soporte", new SimpleItem(3, "Soporte").toString());
    }

    private static <T extends Parcelable> T throughParcel(T item, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Rewinding to position 0 makes the creator read from the start rather than from where
        // writing ended.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void documentsSurviveTheParcelThePreviewReceives() throws Exception {
        // The HTML total <b>9 €</b> comes back from getTotal as 9 €. For the invoice, getPending
        // strips <b>1 €</b> the same way and the plain 2 € total is unchanged.
        Budget b = throughParcel(new Budget(11, 2, "documents/b.pdf", "n", "i", "d", "a", "<b>9 €</b>", "Pendiente"), Budget.CREATOR);
        assertEquals("11 2 documents/b.pdf n i d a 9 € Pendiente",
                String.join(" ", "" + b.id, "" + b.status, b.pdf_link, b.name, b.issue_date, b.due_date, b.acceptance_date, b.getTotal(), b.status_name));
        Invoice i = throughParcel(new Invoice(21, 3, "documents/i.pdf", "F-1", "i", "d", "<b>1 €</b>", "2 €", "Vencida"), Invoice.CREATOR);
        assertEquals("21 3 documents/i.pdf F-1 i d 1 € 2 € Vencida",
                String.join(" ", "" + i.id, "" + i.status, i.pdf_link, i.number, i.issue_date, i.due_date, i.getPending(), i.getTotal(), i.status_name));
        // BagHours maps hours_before to saldo, condoned_hours to condonadas, billable_hours to
        // dedicadas, rest_hours to disponibles and recharge_hours to recargadas. The values 1 to 5
        // let the joined string show each mapping.
        BagHours h = throughParcel(BagHours.getInstance(new JSONObject("{\"name\":\"n\",\"date\":\"d\",\"hours_before\":\"1\","
                + "\"condoned_hours\":\"2\",\"billable_hours\":\"3\",\"rest_hours\":\"4\",\"is_sent\":true,\"recharge_hours\":\"5\",\"pdf_link\":\"p\"}")), BagHours.CREATOR);
        assertEquals("n d 1 2 3 4 5 p true", String.join(" ", h.name, h.date, h.saldo, h.condonadas, h.dedicadas, h.disponibles, h.recargadas, h.pdf_link, "" + h.isSent));
    }
}
