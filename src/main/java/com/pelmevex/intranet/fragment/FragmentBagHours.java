/*
 * Shows a paged list of bag-hours entries, each opening a PDF preview when tapped. onCreateView
 * builds the RecyclerView with an endless-scroll listener and the adapter, then getContent clears
 * the adapter and asks for the first page. Every response goes to onDataArrival, which appends
 * items and keeps the next link that getContentNext follows while isLoading is false.
 */
package com.pelmevex.intranet.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmevex.intranet.APIConnection;
import com.pelmevex.intranet.BaseFragment;
import com.pelmevex.intranet.MyApp;
import com.pelmevex.intranet.R;
import com.pelmevex.intranet.dom.BagHours;
import com.pelmevex.intranet.dom.SimpleItem;
import com.pelmevex.intranet.helpers.MyBagHoursAdapter;
import com.pelmevex.intranet.helpers.MyScrollListener;
import com.pelmevex.intranet.helpers.SimpleDividerItemDecoration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentBagHours extends BaseFragment implements APIConnection.APIConnectionInterface {
    /**
     * Next-page URL from the last successful response; the scroll listener stops fetching when it
     * is null or empty.
     */
    private String next;
    private MyBagHoursAdapter adapter;
    /**
     * Stays true until a page arrives with a non-empty next link or a request fails, so scrolling
     * cannot start a fetch before the first page has loaded, and a failed page is asked for again.
     */
    private boolean isLoading = true;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.title_fragment_baghours));
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_baghours, container, false);
        Context context = view.getContext();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        LinearLayoutManager linear = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linear);
        recyclerView.addOnScrollListener(new MyScrollListener(linear, new MyScrollListener.MyScrollInterface() {
            public void onBottomReached() {
                if (FragmentBagHours.this.next == null || FragmentBagHours.this.next.equals("")) {
                    return;
                }
                getContentNext();
            }
        }));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(context, R.drawable.list_line_divider));
        adapter = new MyBagHoursAdapter(context, new ArrayList<>(), new OnListFragmentListener() {
            public void onListFragmentInteraction(Object item) {
                goToPdfPreview((BagHours) item);
            }
        });
        recyclerView.setAdapter(this.adapter);
        getContent();
        return view;
    }

    private void getContentNext() {
        if (!this.isLoading) {
            this.isLoading = true;
            new APIConnection(this, APIConnection.APIConnectionType.GET, this.next, null).execute();
        }
    }

    private void getContent() {
        // Clearing first also makes onDataArrival treat the reply as a first page and put the
        // summary rows back in front.
        this.adapter.clear();
        new APIConnection(this, APIConnection.APIConnectionType.GET, MyApp.api_url + "/tickets/bag-hours/", null).execute();
    }

    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void onDetach() {
        super.onDetach();
    }

    public void onDataArrival(APIConnection apiConnection, JSONObject json, int httpResponseCode) throws JSONException {
        if (isHttpResponseOk(httpResponseCode,json)) {
            // An empty adapter means this is the first page: two SimpleItem rows go ahead of the
            // bags, the first built from results.available_hours and the second from numbers
            // alone. Later pages skip this, so the rows appear only once.
            if (this.adapter.getItemCount() < 1) {
                this.adapter.addItem(new SimpleItem(0, json.getJSONObject("results").getString("available_hours"), 0));
                this.adapter.addItem(new SimpleItem(0, 0, 1));
            }
            JSONArray arr = json.getJSONObject("results").getJSONArray("bags");
            for (int i = 0; i < arr.length(); i++) {
                this.adapter.addItem(BagHours.getInstance(arr.getJSONObject(i)));
            }
            this.adapter.notifyDataSetChanged();
            // A JSON null is mapped to a Java null rather than read as a string, so the scroll
            // listener sees that no page follows.
            this.next = json.get("next") != JSONObject.NULL ? json.getString("next") : null;
            // Cleared only when another page exists; after the last page next is null and the flag
            // stays true, so getContentNext sends nothing more.
            if (!(this.next == null || this.next.equals(""))) {
                this.isLoading = false;
            }
        } else {
            // On an error response the flag is cleared so scrolling can request the same page
            // again; rows already shown are kept.
            this.isLoading = false;
        }
    }

    public void onStartLoading(APIConnection apiConnection) {
        showProgressDialog();
    }

    public void onFinishedLoading(APIConnection apiConnection) {
        hideProgressDialog();
    }

    public void onCancelled(APIConnection apiConnection) {
        this.isLoading = false;
        hideProgressDialog();
    }
}
