/*
 * Builds a searchable, filterable, paged list screen that subclasses complete by overriding hook
 * methods. onCreateView wires the search box, create button and an endless-scroll listener, then
 * calls setAdapter, getAdapter, adapterExtras, printFilterButtons and getContent in that order.
 * Later pages come from the next link through getContentNext, guarded by isLoading. The fragment
 * receives its own APIConnection callbacks, and here they only show or hide the progress dialog
 * unless a subclass overrides onDataArrival.
 */
package com.pelmevex.intranet.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmevex.intranet.APIConnection;
import com.pelmevex.intranet.BaseFragment;
import com.pelmevex.intranet.R;
import com.pelmevex.intranet.helpers.MyScrollListener;
import com.pelmevex.intranet.helpers.SimpleDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseListFiltersFragment extends BaseFragment implements APIConnection.APIConnectionInterface {
    /**
     * URL of the next page from the last response; null or empty means no more pages, which the
     * scroll listener checks before calling getContentNext.
     */
    protected String next;
    protected RecyclerView recyclerView;
    /**
     * Starts true, so reaching the bottom fetches nothing until a response with a non-empty next
     * link sets it to false. Subclass response handlers clear it, and so does a failed request, so
     * that a failed page is asked for again.
     */
    protected boolean isLoading = true;
    protected RecyclerView.Adapter adapter;
    protected List<Object> selectedFilters = new ArrayList<>();
    protected ImageButton btn;
    protected LinearLayout l_filters;
    /**
     * Shared by every filter button: toggles the button's tag in selectedFilters, redraws the
     * buttons so their selected look matches, then reloads from the first page with no search
     * words. Views without a tag are ignored.
     */
    protected View.OnClickListener filterClick = new View.OnClickListener() {
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null) {
                if (selectedFilters.contains(tag)) {
                    selectedFilters.remove(tag);
                } else {
                    selectedFilters.add(tag);
                }
                printFilterButtons();
                getContent(false, null);
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_filter_search_list, container, false);
        final EditText search = (EditText) view.findViewById(R.id.search);
        if (search != null) {
            search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    // Only the keyboard's search action starts a search; returning false leaves
                    // other actions to the default handling.
                    if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                        return false;
                    }
                    getContent(true, search.getText().toString());
                    return true;
                }
            });
        }
        this.btn = (ImageButton) view.findViewById(R.id.create);
        if (this.btn != null) {
            this.btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    goToNewTicket();
                }
            });
        }
        // Must come before getAdapter below, since the base class leaves adapter null and
        // subclasses create it in this hook.
        setAdapter();
        Context context = view.getContext();
        this.recyclerView = (RecyclerView) view.findViewById(R.id.list);
        LinearLayoutManager linear = new LinearLayoutManager(context);
        this.recyclerView.setLayoutManager(linear);
        this.recyclerView.addOnScrollListener(new MyScrollListener(linear, new MyScrollListener.MyScrollInterface() {
            public void onBottomReached() {
                if (next == null || next.equals("")) {
                    return;
                }
                getContentNext();
            }
        }));
        this.recyclerView.addItemDecoration(new SimpleDividerItemDecoration(context, R.drawable.list_line_divider));
        this.recyclerView.setAdapter(getAdapter());
        // Runs once recyclerView has its layout manager and adapter, so a subclass can attach to
        // it here; FragmentBudgets creates its swipe helper in this hook and its getContent uses
        // that helper, so this call must stay before getContent.
        adapterExtras();
        // Set before printFilterButtons because the subclass versions draw nothing while l_filters
        // is null.
        l_filters = (LinearLayout) view.findViewById(R.id.scroll_horizontal_container);
        printFilterButtons();
        getContent(false, null);
        return view;
    }

    protected void setAdapter() {
    }

    public void adapterExtras() {
    }

    protected RecyclerView.Adapter getAdapter() {
        return this.adapter;
    }

    protected void getContent(boolean fromSearch, String searchWords) {
    }

    /**
     * The flag is raised before the request goes out, so further bottom-reached events send
     * nothing until a response or a failure clears it.
     */
    protected void getContentNext() {
        if (!this.isLoading) {
            this.isLoading = true;
            new APIConnection(this, APIConnection.APIConnectionType.GET, this.next, null).execute();
        }
    }

    /**
     * Adds no parameters here; subclasses return the text placed after the '?' of their list URL.
     */
    protected String getUrlParams(boolean fromSearch, String searchWords) {
        return "";
    }

    protected void printFilterButtons() {
    }

    public void onDataArrival(APIConnection apiConnection, JSONObject json, int httpResponseCode) throws JSONException {
    }

    public void onStartLoading(APIConnection apiConnection) {
        showProgressDialog();
    }

    public void onFinishedLoading(APIConnection apiConnection) {
        hideProgressDialog();
    }

    /**
     * Clearing the flag on failure lets the next scroll to the bottom ask for the same page again.
     */
    public void onCancelled(APIConnection apiConnection) {
        this.isLoading = false;
        hideProgressDialog();
    }

    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void onDetach() {
        super.onDetach();
    }
}
