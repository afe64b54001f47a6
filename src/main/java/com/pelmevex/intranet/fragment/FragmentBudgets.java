/*
 * Lists budgets with status filters, search and paging on top of BaseListFiltersFragment, and lets
 * the user approve or deny a budget by swiping its row. adapterExtras attaches a MyItemTouchHelper
 * to the list, and onDataArrival registers with it the adapter position of each pending budget.
 * getContent clears both the adapter and those positions before a reload so they stay in step. A
 * left swipe asks to deny and a right swipe asks to approve; confirming posts the decision and, on
 * success, reloads the first page.
 */
package com.pelmevex.intranet.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;

import com.pelmevex.intranet.APIConnection;
import com.pelmevex.intranet.BaseFragment;
import com.pelmevex.intranet.MyApp;
import com.pelmevex.intranet.R;
import com.pelmevex.intranet.dom.Budget;
import com.pelmevex.intranet.helpers.BudgetEnumStatus;
import com.pelmevex.intranet.helpers.ItemTouchHelperListener;
import com.pelmevex.intranet.helpers.MyBudgetAdapter;
import com.pelmevex.intranet.helpers.MyItemTouchHelper;
import com.pelmevex.intranet.views.FilterButtonView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentBudgets extends BaseListFiltersFragment {
    /**
     * Created in adapterExtras and used by getContent and onDataArrival, so those calls must not
     * run before adapterExtras or after onDetach has set it to null.
     */
    private MyItemTouchHelper touchHelperCallback;

    public void onDetach() {
        this.touchHelperCallback = null;
        super.onDetach();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.title_fragment_budgets));
    }

    protected void setAdapter() {
        this.adapter = new MyBudgetAdapter(getActivity().getApplicationContext(), new ArrayList<>(), new BaseFragment.OnListFragmentListener() {
            public void onListFragmentInteraction(Object item) {
                goToPdfPreview((Budget) item);
            }
        });
    }

    public void adapterExtras() {
        this.touchHelperCallback = new MyItemTouchHelper(new ItemTouchHelperListener() {
            public void onItemMove(int fromPosition, int toPosition) {
            }

            // The row is rebound first so it is drawn in place again instead of staying swiped
            // away, then the user is asked to confirm.
            public void onSwipeToLeft(int pos) {
                FragmentBudgets.this.adapter.notifyItemChanged(pos);
                alertActionBudget(pos, false);
            }

            public void onSwipeToRight(int pos) {
                FragmentBudgets.this.adapter.notifyItemChanged(pos);
                alertActionBudget(pos, true);
            }
        });
        new ItemTouchHelper(this.touchHelperCallback).attachToRecyclerView(this.recyclerView);
    }

    private void alertActionBudget(int pos, final boolean approve) {
        // The budget is read from the adapter when the dialog opens and held in a final local, so
        // the id sent is that of the swiped row even if the list changes before the user confirms.
        final Budget b = ((MyBudgetAdapter) this.adapter).getItem(pos);
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity()).setTitle(approve ? R.string.approve_budget : R.string.deny_budget).setMessage(String.format(Locale.getDefault(), getString(R.string.your_going_to_action_the_budget), getString(approve ? R.string.approve : R.string.deny).toUpperCase())).setIcon(R.drawable.ic_pelmevex_logo).setPositiveButton(approve ? R.string.approve : R.string.deny, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                actionBudget(b.id, approve);
            }
        }).setNegativeButton(R.string.cancel, null);
        alert.show();
    }

    public void onResume() {
        super.onResume();
        // Runs on every resume, after onCreateView has set btn, so the create button stays hidden
        // whenever the fragment returns.
        if (this.btn != null) {
            this.btn.setVisibility(View.GONE);
        }
    }

    protected void printFilterButtons() {
        if (this.l_filters != null) {
            // Old buttons are removed first so each call leaves one button per status; a button
            // shows as selected when its status is in selectedFilters, and the status itself is
            // the tag that filterClick toggles.
            this.l_filters.removeAllViews();
            for (BudgetEnumStatus filter : BudgetEnumStatus.getStatusArray()) {
                FilterButtonView btn = new FilterButtonView(getActivity().getApplicationContext(), this.selectedFilters.contains(filter));
                btn.setText(getString(filter.getStringId()));
                btn.setOvalColor(ContextCompat.getColor(getActivity().getApplicationContext(), filter.getColor()));
                btn.setTag(filter);
                btn.setOnClickListener(this.filterClick);
                this.l_filters.addView(btn);
            }
        }
    }

    protected void getContent(boolean fromSearch, String searchWords) {
        ((MyBudgetAdapter) this.adapter).clear();
        // Cleared along with the adapter because onDataArrival records positions as adapter
        // indexes counted from zero; old ones would point at the wrong rows after a reload.
        this.touchHelperCallback.clearPositionsWithMovement();
        new APIConnection(this, APIConnection.APIConnectionType.GET, MyApp.api_url + "/tickets/budgets/?" + getUrlParams(fromSearch, searchWords), null).execute();
    }

    protected void getContentNext() {
        if (!this.isLoading) {
            this.isLoading = true;
            new APIConnection(this, APIConnection.APIConnectionType.GET, this.next, null).execute();
        }
    }

    /**
     * Builds the query from the search words and the ids of the selected statuses joined by
     * commas, with each key and value URL-encoded in UTF-8. Example: search "abc" with statuses of
     * ids 1 and 2 gives search=abc and status=1%2C2 joined by '&', in whatever order the HashMap
     * yields them. An empty but non-null search still adds search=, and with no status selected
     * the status key is left out.
     */
    protected String getUrlParams(boolean fromSearch, String searchWords) {
        HashMap<String, String> urlParams = new HashMap<>();
        List<Object> filters = new ArrayList<>();
        for (Object t : this.selectedFilters) {
            filters.add(((BudgetEnumStatus) t).getId());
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

    private void actionBudget(int id, boolean approve) {
        try {
            JSONObject o = new JSONObject();
            // approve is sent as 1 for approval and 3 for denial, and estimate carries the budget
            // id.
            o.put("approve", approve ? 1 : 3);
            o.put("estimate", id);
            // This request has its own callback, so its reply never reaches onDataArrival and
            // leaves isLoading and next alone; success reloads the first page with the selected
            // filters kept and no search words.
            new APIConnection(new APIConnection.APIConnectionInterface() {
                public void onDataArrival(APIConnection apiConnection, JSONObject json, int httpResponseCode) throws JSONException {
                    if (isHttpResponseOk(httpResponseCode, json)) {
                        getContent(false, null);
                    }
                }

                public void onStartLoading(APIConnection apiConnection) {
                    showProgressDialog();
                }

                public void onFinishedLoading(APIConnection apiConnection) {
                    hideProgressDialog();
                }

                public void onCancelled(APIConnection apiConnection) {
                    hideProgressDialog();
                }
            }, APIConnection.APIConnectionType.POST, MyApp.api_url + "/tickets/budgets/", o.toString()).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onDataArrival(APIConnection apiConnection, JSONObject json, int httpResponseCode) throws JSONException {
        if (isHttpResponseOk(httpResponseCode,json)) {
            for (int i = 0; i < json.getJSONArray("results").length(); i++) {
                Budget b = Budget.getInstance(json.getJSONArray("results").getJSONObject(i));
                ((MyBudgetAdapter) this.adapter).addItem(b);
                // The position is the item count minus one just after the add, which is the index
                // of the budget just appended; with two rows already shown, the next pending
                // budget is registered as position 2.
                if (b.status == BudgetEnumStatus.PENDING.getId()) {
                    this.touchHelperCallback.addPositionWithMovement(this.adapter.getItemCount() - 1);
                }
            }
            this.adapter.notifyDataSetChanged();
            this.next = json.get("next") != JSONObject.NULL ? json.getString("next") : null;
            // As in the other lists, the flag stays true after the last page, so no further page
            // request is sent.
            if (!(this.next == null || this.next.equals(""))) {
                this.isLoading = false;
            }
        } else {
            this.isLoading = false;
        }
    }
}
