/*
 * Shows one ticket's list of interactions and lets the user reply to it, approve an estimate,
 * archive the ticket or change its status. The ticket id arrives as an intent extra, and it builds
 * every URL both for the GET that fills the list and for the PUT and POST calls that change the
 * ticket. Each change first asks for confirmation in a dialog, then sends a JSON body through
 * APIConnection. The progress dialog is shown when loading starts and hidden when it finishes or
 * is cancelled. After success, approve and reply reload the list through getContent. Archive
 * returns a result and finishes, while a status change only sets a result and stays open.
 */
package com.pelmevex.intranet;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmevex.intranet.dom.Interaction;
import com.pelmevex.intranet.helpers.MyInteractionsAdapter;
import com.pelmevex.intranet.helpers.MyTicketStatusAdapter;
import com.pelmevex.intranet.helpers.TicketEnumStatus;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InteractionsActivity extends BaseActivity{

    /**
     * Intent extra key the caller must set to the ticket's integer id.
     */
    public static final String ARG_TICKET_ID = "ticket_id";

    private MyInteractionsAdapter adapter;
    private LinearLayoutManager linear;
    private EditText message;

    /**
     * Stays 0 when there are no extras or the key is missing. Requests are then built as
     * ".../tickets/0/".
     */
    private int ticket_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interactions);
        setToolbar();

        Bundle extras = getIntent().getExtras();
        if(extras != null){
            ticket_id = extras.getInt(ARG_TICKET_ID, 0);
        }

        // The toolbar shows the id with a hash, e.g. ticket 42 gives "#42".
        toolbarTitleAndArrow(String.format(Locale.getDefault(), "#%d", ticket_id));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);
        // getContent runs only when the list view exists, because its callback writes into adapter
        // and linear, which are created here.
        if(recyclerView != null) {
            linear = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(linear);
            adapter = new MyInteractionsAdapter(this, new ArrayList<Interaction>());
            recyclerView.setAdapter(adapter);
            getContent();
        }

        message = (EditText) findViewById(R.id.message);

    }

    @Override
    public void onDestroy(){
        // These fields are cleared on destroy; sendMessage's callback checks message for null
        // before using it.
        adapter = null;
        message = null;
        linear = null;
        super.onDestroy();
    }

    /**
     * Fetches the ticket with GET /tickets/{id}/, rebuilds the interaction list from the reply and
     * decides whether the approve panel shows. This is called at start and again after an approval
     * or a sent message, so the list always reflects the server.
     */
    private void getContent(){

        new APIConnection(new APIConnection.APIConnectionInterface() {
            @Override
            public void onDataArrival(APIConnection anyTask, JSONObject result, int http_response) throws JSONException {

                if(isHttpResponseOk(http_response, result)){

                    JSONObject res = result.getJSONObject("results");

                    int estimated_time = 0;
                    // The estimated_time key must be present, but it may hold JSON null, which is
                    // read as 0.
                    if(res.get("estimated_time") != JSONObject.NULL){
                        estimated_time = res.getInt("estimated_time");
                    }

                    // A missing is_approved counts as approved, so the approve panel stays hidden
                    // unless the server explicitly sends false.
                    boolean is_approved = true;
                    if(res.has("is_approved") && !res.getBoolean("is_approved")){
                        is_approved = false;
                    }

                    // Unlike is_approved, this key is required; getBoolean throws JSONException if
                    // it is absent.
                    boolean is_estimated = res.getBoolean("is_estimated");

                    JSONArray arr = res.getJSONArray("interactions");

                    // The list is cleared before refilling, so repeated loads replace the items
                    // instead of appending duplicates.
                    adapter.clear();
                    for(int i = 0; i < arr.length(); i++){
                        adapter.addItem(Interaction.getInstance(arr.getJSONObject(i)));
                    }
                    adapter.notifyDataSetChanged();
                    // Every reload jumps back to the first item.
                    linear.scrollToPosition(0);

                    View approve = findViewById(R.id.approve_container);
                    if(approve != null){
                        // The panel shows only for a ticket that has an estimate but no approval.
                        // For example, is_approved false, is_estimated true and estimated_time 5
                        // show it with 5 formatted into the title; any other combination hides it.
                        if(!is_approved && is_estimated){
                            approve.setVisibility(View.VISIBLE);
                            TextView title = (TextView) findViewById(R.id.approve_title);
                            if(title != null){
                                title.setText(String.format(Locale.getDefault(), getString(R.string.estimated_time), estimated_time));
                            }
                        }else{
                            approve.setVisibility(View.GONE);
                        }
                    }

                }

            }

            @Override
            public void onStartLoading(APIConnection anyTask) {
                showProgressDialog();
            }

            @Override
            public void onFinishedLoading(APIConnection anyTask) {
                hideProgressDialog();
            }

            @Override
            public void onCancelled(APIConnection anyTask) {
                hideProgressDialog();
            }
        },
        APIConnection.APIConnectionType.GET,
        String.format(Locale.getDefault(), "%s/tickets/%d/", MyApp.api_url, ticket_id),
        null).execute();
    }

    /**
     * Asks for confirmation, then sends PUT /tickets/{id}/ with {"ticket":id,"approve":1}.
     * Cancelling sends nothing.
     */
    public void approveTicket(View v){

        AlertDialog alert = new AlertDialog.Builder(this)
            .setIcon(R.drawable.ic_pelmevex_logo)
            .setTitle(R.string.approve)
            .setMessage(String.format(getString(R.string.your_going_to_action_the_ticket), getString(R.string.approve)))
            .setPositiveButton(R.string.approve, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("ticket", ticket_id);
                        obj.put("approve", 1);
                        new APIConnection(new APIConnection.APIConnectionInterface() {
                            @Override
                            public void onDataArrival(APIConnection anyTask, JSONObject result, int http_response) throws JSONException {
                                if (isHttpResponseOk(http_response, result)) {
                                    // The dialog is hidden before getContent starts its own
                                    // request, which shows it again.
                                    hideProgressDialog();
                                    getContent();
                                }
                            }

                            @Override
                            public void onStartLoading(APIConnection anyTask) {
                                showProgressDialog();
                            }

                            @Override
                            public void onFinishedLoading(APIConnection anyTask) {
                                hideProgressDialog();
                            }

                            @Override
                            public void onCancelled(APIConnection anyTask) {
                                hideProgressDialog();
                            }
                        }, APIConnection.APIConnectionType.PUT, String.format(Locale.getDefault(), "%s/tickets/%d/", MyApp.api_url, ticket_id), obj.toString()).execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            })
            .setNegativeButton(R.string.cancel, null)
            .create();
        alert.show();
    }

    /**
     * Confirmed archiving sends PUT /tickets/{id}/ with an "archive":1 flag. On success it
     * finishes with RESULT_OK and a Bundle under the "extra" key holding ticket_id and
     * archive=true.
     */
    private void archive(){

        AlertDialog alert = new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_pelmevex_logo)
                .setTitle(R.string.archive)
                .setMessage(String.format(getString(R.string.your_going_to_action_the_ticket), getString(R.string.archive)))
                .setPositiveButton(R.string.archive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("ticket", ticket_id);
                            obj.put("archive", 1);
                            new APIConnection(new APIConnection.APIConnectionInterface() {
                                @Override
                                public void onDataArrival(APIConnection anyTask, JSONObject result, int http_response) throws JSONException {
                                    if (isHttpResponseOk(http_response, result)) {

                                        Bundle bun = new Bundle();
                                        bun.putInt("ticket_id", ticket_id);
                                        bun.putBoolean("archive", true);
                                        // The caller reads the outcome from this Bundle, not from
                                        // separate intent extras.
                                        setResult(RESULT_OK, new Intent().putExtra("extra", bun));

                                        finish();
                                    }
                                }

                                @Override
                                public void onStartLoading(APIConnection anyTask) {
                                    showProgressDialog();
                                }

                                @Override
                                public void onFinishedLoading(APIConnection anyTask) {
                                    hideProgressDialog();
                                }

                                @Override
                                public void onCancelled(APIConnection anyTask) {
                                    hideProgressDialog();
                                }
                            }, APIConnection.APIConnectionType.PUT, String.format(Locale.getDefault(), "%s/tickets/%d/", MyApp.api_url, ticket_id), obj.toString()).execute();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        alert.show();
    }

    /**
     * Lists the statuses supplied by MyTicketStatusAdapter. Tapping one passes its numeric id and
     * display string resource to changeStatus, which asks again before sending anything.
     */
    private void displayDialogStatuslist(){

        final MyTicketStatusAdapter adapter = new MyTicketStatusAdapter(this);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setAdapter(adapter, new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        TicketEnumStatus model = adapter.getItem(position);
                        changeStatus(model.getId(), model.getStringId());
                    }

                })
                .setIcon(R.drawable.ic_pelmevex_logo)
                .setTitle(R.string.select_new_status)
                .create();

        dialog.show();
    }

    /**
     * status_id goes to the server, and stringId only names the status in the confirmation text.
     */
    private void changeStatus(final int status_id, final int stringId){
        AlertDialog alert = new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_pelmevex_logo)
                .setTitle(R.string.change_status)
                .setMessage(String.format(Locale.getDefault(), getString(R.string.your_going_to_change_status_to), getString(stringId)))
                .setPositiveButton(R.string.change, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("ticket", ticket_id);
                            obj.put("status", status_id);
                            new APIConnection(new APIConnection.APIConnectionInterface() {
                                @Override
                                public void onDataArrival(APIConnection anyTask, JSONObject result, int http_response) throws JSONException {
                                    if (isHttpResponseOk(http_response, result)) {

                                        hideProgressDialog();
                                        Toast.makeText(InteractionsActivity.this, R.string.ticket_update_correctly, Toast.LENGTH_LONG).show();

                                        Bundle bun = new Bundle();
                                        bun.putInt("ticket_id", ticket_id);
                                        bun.putInt("status", status_id);
                                        // A result is set but the activity is not finished, so the
                                        // caller gets this Bundle (ticket_id and status) only when
                                        // the user leaves the screen. A later status change in the
                                        // same session overwrites it.
                                        setResult(RESULT_OK, new Intent().putExtra("extra", bun));
                                    }
                                }

                                @Override
                                public void onStartLoading(APIConnection anyTask) {
                                    showProgressDialog();
                                }

                                @Override
                                public void onFinishedLoading(APIConnection anyTask) {
                                    hideProgressDialog();
                                }

                                @Override
                                public void onCancelled(APIConnection anyTask) {
                                    hideProgressDialog();
                                }
                            }, APIConnection.APIConnectionType.PUT, String.format(Locale.getDefault(), "%s/tickets/%d/", MyApp.api_url, ticket_id), obj.toString()).execute();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        alert.show();
    }

    /**
     * Confirmed replies are posted as {"description":text} to /tickets/{id}/interaction/. On
     * success the input is emptied and the list reloaded so the new interaction appears.
     */
    private void sendMessage(final String text){

        AlertDialog alert = new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_pelmevex_logo)
                .setTitle(R.string.interaction)
                .setMessage(R.string.are_you_sure_send_message)
                .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("description", text);
                            new APIConnection(new APIConnection.APIConnectionInterface() {
                                @Override
                                public void onDataArrival(APIConnection anyTask, JSONObject result, int http_response) throws JSONException {
                                    if (isHttpResponseOk(http_response, result)) {
                                        if(message != null){
                                            message.setText("");
                                        }
                                        getContent();
                                    }
                                }

                                @Override
                                public void onStartLoading(APIConnection anyTask) {
                                    showProgressDialog();
                                }

                                @Override
                                public void onFinishedLoading(APIConnection anyTask) {
                                    hideProgressDialog();
                                }

                                @Override
                                public void onCancelled(APIConnection anyTask) {
                                    hideProgressDialog();
                                }
                            }, APIConnection.APIConnectionType.POST, String.format(Locale.getDefault(), "%s/tickets/%d/interaction/", MyApp.api_url, ticket_id), obj.toString()).execute();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        alert.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_interactions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        int id = item.getItemId();

        // Home and the two menu actions are consumed with true; any other item goes to the base
        // class.
        if (id == android.R.id.home){
            finish();
        }
        else if (id == R.id.archive) {
            archive();
        }
        else if (id == R.id.change_status) {
            displayDialogStatuslist();
        }
        else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    /**
     * Entry point for the reply button; the length check runs before the confirmation dialog
     * opens.
     */
    public void send(View v){

        if(message != null) {
            String text = message.getText().toString();

            // Replies need at least 10 characters: "abcdefghij" (10) passes, and "abcdefghi" (9)
            // only shows the minimum-length notice.
            if (text.length() > 9) {

                sendMessage(text);

            }else{
                Toast.makeText(this, R.string.interaction_min_chars, Toast.LENGTH_LONG).show();
            }
        }

    }

}
