/*
 * Lists tickets, filtered by status buttons or by a search term, reusing the list, filter and
 * paging state of BaseListFiltersFragment. getContent clears the adapter and issues a GET whose
 * query string comes from getUrlParams. The fragment passes itself as the callback, so results
 * come back in onDataArrival, which appends them and records the next page URL. printFilterButtons
 * draws one button per TicketEnumStatus, marked as selected from selectedFilters. Results from the
 * new-ticket screen reload the list, and results from the interactions screen patch a single
 * ticket in place.
 */
package com.pelmevex.intranet.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.pelmevex.intranet.APIConnection;
import com.pelmevex.intranet.BaseFragment;
import com.pelmevex.intranet.MyApp;
import com.pelmevex.intranet.R;
import com.pelmevex.intranet.dom.Ticket;
import com.pelmevex.intranet.helpers.MyTicketAdapter;
import com.pelmevex.intranet.helpers.TicketEnumStatus;
import com.pelmevex.intranet.views.FilterButtonView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTickets extends BaseListFiltersFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.title_fragment_tickets));
    }

    protected void setAdapter() {
        // Starts with an empty list; onDataArrival appends rows later. Tapping a row opens the
        // interactions of that ticket by its id.
        adapter = new MyTicketAdapter(getActivity().getApplicationContext(), new ArrayList<>(), new BaseFragment.OnListFragmentListener() {
            public void onListFragmentInteraction(Object item) {
                goToInteractions(((Ticket) item).id);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // NEW_TICKET with RESULT_OK reloads the whole list. INTER_ACT patches a single ticket in
        // place from the "extra" bundle.
        if (requestCode == NEW_TICKET) {
            if (resultCode == Activity.RESULT_OK)
                getContent(false, null);
        } else if (requestCode == INTER_ACT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle ex = data.getBundleExtra("extra");
                // A missing ticket_id yields -1 and a missing archive flag yields false; both
                // reach the adapter unchanged.
                int t_id = ex.getInt("ticket_id", -1);
                ((MyTicketAdapter) adapter).updateTicketArchived(t_id, ex.getBoolean("archive", false));

                int status = ex.getInt("status", -1);
                // A status of -1 means the result carried no status, so the ticket's status is
                // left as it was.
                if (status != -1)
                    ((MyTicketAdapter) adapter).updateTicketStatus(t_id, status);
            }
        }
    }

    @Override
    protected void printFilterButtons() {
        if (l_filters != null) {
            // Cleared first, so repeated calls rebuild the buttons instead of appending
            // duplicates.
            l_filters.removeAllViews();
            // traverse the filter's enums and print the corresponding info
            for (TicketEnumStatus filter : TicketEnumStatus.getStatusArray()) {
                FilterButtonView btn = new FilterButtonView(getActivity().getApplicationContext(), selectedFilters.contains(filter));
                btn.setText(getString(filter.getStringId()));
                btn.setOvalColor(ContextCompat.getColor(getActivity().getApplicationContext(), filter.getColor()));
                // The tag carries the enum, so the shared filterClick listener can tell which
                // status was tapped.
                btn.setTag(filter);
                btn.setOnClickListener(filterClick);

                l_filters.addView(btn);
            }
        }
    }

    @Override
    protected void getContent(boolean fromSearch, String searchWords) {
        ((MyTicketAdapter) adapter).clear();

        APIConnection tickets = new APIConnection(this, APIConnection.APIConnectionType.GET, MyApp.api_url + "/tickets/?" + getUrlParams(fromSearch, searchWords), null);
        tickets.execute();
    }

    @Override
    protected String getUrlParams(boolean fromSearch, String searchWords) {
        // prepare the GET params for the request
        HashMap<String, String> urlParams = new HashMap<>();

        List<Object> filters = new ArrayList<>();
        for (Object t : selectedFilters)
            filters.add(((TicketEnumStatus)t).getId());

        String filters_ids = TextUtils.join(",", filters);
        // Outside search the literal token "o" is always added to the status list: selected ids 1
        // and 3 give "1,3,o", and no selection gives "o". In search mode the words go into a
        // search parameter, status lists only the selected ids, and status is omitted when none
        // are selected.
        if (!fromSearch) {
            if (filters_ids.length() > 0)
                filters_ids += ",o";
            else
                filters_ids = "o";
        } else if (searchWords != null)
            urlParams.put("search", searchWords);

        if (filters_ids != null && !filters_ids.equals(""))
            urlParams.put("status", filters_ids);

        StringBuilder sb = new StringBuilder();
        // Keys and values are URL-encoded as UTF-8 and joined with '&'. HashMap order is
        // unspecified, so search and status may come in either order.
        for (Map.Entry<String, String> e : urlParams.entrySet()) {
            if (sb.length() > 0)
                sb.append('&');
            try {
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }

        return sb.toString();
    }

    @Override
    public void onDataArrival(APIConnection apiConnection, JSONObject json, int httpResponseCode) throws JSONException {
        if (isHttpResponseOk(httpResponseCode, json)) {
            // Rows are appended, not replaced, so later pages extend the list that getContent
            // cleared. A missing results array throws JSONException to the caller.
            for (int i = 0; i < json.getJSONArray("results").length(); i++)
                ((MyTicketAdapter) adapter).addItem(Ticket.getInstance(json.getJSONArray("results").getJSONObject(i)));

            adapter.notifyDataSetChanged();

            // A JSON null next becomes Java null. isLoading is cleared only when another page URL
            // exists, so after the last page it keeps its current value; a failed response always
            // clears it.
            next = json.get("next") != JSONObject.NULL ? json.getString("next") : null;
            if (next != null && !next.equals(""))
                isLoading = false;
        } else {
            isLoading = false;
        }
    }
}
