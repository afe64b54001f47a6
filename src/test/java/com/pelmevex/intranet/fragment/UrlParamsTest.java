/*
 * Checks the query string each list fragment builds from its selected filters and an optional
 * search, calling getUrlParams on fragments that are only constructed. Tickets add status o only
 * when not searching, while budgets and invoices send nothing until a filter or search is set.
 */
package com.pelmevex.intranet.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelmevex.intranet.helpers.BudgetEnumStatus;
import com.pelmevex.intranet.helpers.InvoiceEnumStatus;
import com.pelmevex.intranet.helpers.TicketEnumStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The query each list sends for its filters and search. */
@RunWith(RobolectricTestRunner.class)
public class UrlParamsTest {

    @Test
    public void ticketsAddOpenOutsideASearchOnly() {
        FragmentTickets tickets = new FragmentTickets();
        // With no filters and no search, the query is only status=o. A search replaces it, and the
        // space in a b is encoded as +.
        assertEquals("status=o", tickets.getUrlParams(false, null));
        assertEquals("search=a+b", tickets.getUrlParams(true, "a b"));
        tickets.selectedFilters.add(TicketEnumStatus.DOUBTS);
        tickets.selectedFilters.add(TicketEnumStatus.BACKLOG);
        // DOUBTS and BACKLOG are sent as codes 2 and 9, joined with encoded commas (%2C), and o is
        // appended after them when not searching.
        assertEquals("status=2%2C9%2Co", tickets.getUrlParams(false, null));
        String search = tickets.getUrlParams(true, "x");
        assertTrue(search.contains("status=2%2C9") && search.contains("search=x"));
        // When searching, no o is added anywhere in the query.
        assertFalse(search.contains("o"));
    }

    @Test
    public void budgetsAndInvoicesSendTheSelectedStatusesAndAnySearch() {
        FragmentBudgets budgets = new FragmentBudgets();
        FragmentInvoices invoices = new FragmentInvoices();
        assertEquals("", budgets.getUrlParams(false, null));
        assertEquals("", invoices.getUrlParams(false, null));
        budgets.selectedFilters.add(BudgetEnumStatus.PENDING);
        budgets.selectedFilters.add(BudgetEnumStatus.DENIED);
        // PENDING and DENIED are sent as 2 and 3, joined with an encoded comma.
        assertEquals("status=2%2C3", budgets.getUrlParams(false, null));
        invoices.selectedFilters.add(InvoiceEnumStatus.OVERDUE);
        String search = invoices.getUrlParams(true, "F-1");
        // OVERDUE is sent as 3 together with the search. The assertions do not fix the order of
        // the two parameters.
        assertTrue(search.contains("status=3") && search.contains("search=F-1"));
    }
}
