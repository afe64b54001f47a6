/*
 * Lists invoices with status filters, search and paging on top of BaseListFiltersFragment, and
 * opens a PDF preview when an invoice is tapped. printFilterButtons draws one toggle per invoice
 * status. getContent clears the list and asks for the first page with the query from getUrlParams.
 * onDataArrival appends each page and keeps the next link for getContentNext.
 */
package com.pelmevex.intranet.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.pelmevex.intranet.APIConnection;
import com.pelmevex.intranet.BaseFragment;
import com.pelmevex.intranet.MyApp;
import com.pelmevex.intranet.R;
import com.pelmevex.intranet.dom.Invoice;
import com.pelmevex.intranet.helpers.InvoiceEnumStatus;
import com.pelmevex.intranet.helpers.MyInvoiceAdapter;
import com.pelmevex.intranet.views.FilterButtonView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentInvoices extends BaseListFiltersFragment {
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.title_fragment_invoices));
    }

    protected void setAdapter() {
        this.adapter = new MyInvoiceAdapter(getActivity().getApplicationContext(), new ArrayList<>(), new BaseFragment.OnListFragmentListener() {
            public void onListFragmentInteraction(Object item) {
                goToPdfPreview((Invoice) item);
            }
        });
    }

    protected void printFilterButtons() {
        if (this.l_filters != null) {
            // Rebuilt from scratch on each call, so after a filter click every button's selected
            // look matches selectedFilters; each button's tag is the status that filterClick
            // toggles.
            this.l_filters.removeAllViews();
            for (InvoiceEnumStatus filter : InvoiceEnumStatus.getStatusArray()) {
                FilterButtonView btn = new FilterButtonView(getActivity().getApplicationContext(), this.selectedFilters.contains(filter));
                btn.setText(getString(filter.getStringId()));
                btn.setOvalColor(ContextCompat.getColor(getActivity().getApplicationContext(), filter.getColor()));
                btn.setTag(filter);
                btn.setOnClickListener(this.filterClick);
                this.l_filters.addView(btn);
            }
        }
    }

    public void onResume() {
        super.onResume();
        if (this.btn != null) {
            this.btn.setVisibility(View.GONE);
        }
    }

    protected void getContent(boolean fromSearch, String searchWords) {
        ((MyInvoiceAdapter) this.adapter).clear();
        // The adapter is cleared before the request, so a filter change or a search replaces the
        // list instead of adding to it.
        new APIConnection(this, APIConnection.APIConnectionType.GET, MyApp.api_url + "/tickets/invoices/?" + getUrlParams(fromSearch, searchWords), null).execute();
    }

    protected void getContentNext() {
        if (!this.isLoading) {
            this.isLoading = true;
            new APIConnection(this, APIConnection.APIConnectionType.GET, this.next, null).execute();
        }
    }

    /**
     * Search is added whenever searchWords is non-null, even when empty, and status holds the
     * selected invoice status ids joined by commas, left out when none is selected. Example: with
     * only a status of id 4 selected and no search, the result is status=4.
     */
    protected String getUrlParams(boolean fromSearch, String searchWords) {
        HashMap<String, String> urlParams = new HashMap<>();
        List<Object> filters = new ArrayList<>();
        for (Object t : this.selectedFilters) {
            filters.add(((InvoiceEnumStatus) t).getId());
        }
        String filters_ids = TextUtils.join(",", filters);
        if (searchWords != null) {
            urlParams.put("search", searchWords);
        }
        if (!(filters_ids == null || filters_ids.equals(""))) {
            urlParams.put("status", filters_ids);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            try {
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public void onDataArrival(APIConnection apiConnection, JSONObject json, int httpResponseCode) throws JSONException {
        if (isHttpResponseOk(httpResponseCode,json)) {
            for (int i = 0; i < json.getJSONArray("results").length(); i++) {
                ((MyInvoiceAdapter) this.adapter).addItem(Invoice.getInstance(json.getJSONArray("results").getJSONObject(i)));
            }
            this.adapter.notifyDataSetChanged();
            this.next = json.get("next") != JSONObject.NULL ? json.getString("next") : null;
            // Cleared only when another page exists, so after the last page getContentNext sends
            // nothing; an error response clears it so the same page can be requested again.
            if (!(this.next == null || this.next.equals(""))) {
                this.isLoading = false;
            }
        } else {
            this.isLoading = false;
        }
    }
}
