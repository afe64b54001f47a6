package com.pelmevex.intranet.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        assertEquals("status=o", tickets.getUrlParams(false, null));
        assertEquals("search=a+b", tickets.getUrlParams(true, "a b"));
        tickets.selectedFilters.add(TicketEnumStatus.DOUBTS);
        tickets.selectedFilters.add(TicketEnumStatus.BACKLOG);
        assertEquals("status=2%2C9%2Co", tickets.getUrlParams(false, null));
        String search = tickets.getUrlParams(true, "x");
        assertTrue(search.contains("status=2%2C9") && search.contains("search=x"));
        assertFalse(search.contains("o"));
    }
}
