/*
 * Lets the user file a new ticket: it fetches the ticket queues and then the projects from the
 * API, offers each list in a picker dialog, and posts the filled form to the tickets endpoint.
 * Both fetches report to this activity's onDataArrival, which tells them apart by comparing the
 * connection with the APIQueue and APIProjects fields, so the projects request is started only
 * from inside the queue callback. A picker writes the chosen item's key into selectedProjectId or
 * selectedQueueId, and send will not post until both hold a value other than -1.
 */
package com.pelmevex.intranet;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmevex.intranet.dom.SimpleItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewTicketActivity extends BaseActivity implements APIConnection.APIConnectionInterface {

    /**
     * Kept so onDataArrival can recognise by reference which request a callback belongs to.
     */
    private APIConnection APIProjects;
    private APIConnection APIQueue;
    /**
     * Filled in response order. The picker dialog's row index is used directly as an index into
     * these lists, so they must not be reordered after loading.
     */
    private List<SimpleItem> projects = new ArrayList<>();
    private List<SimpleItem> queues = new ArrayList<>();
    /**
     * -1 means nothing has been picked yet, and send checks for this value before posting.
     */
    private int selectedProjectId = -1, selectedQueueId = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_ticket);

        setToolbar();
        setToolbarTitle(getString(R.string.title_activity_new_ticket));

        getContent();
    }

    @Override
    public void onDestroy() {
        // Once these are cleared, a callback that arrives later matches neither field in
        // onDataArrival and is ignored.
        APIProjects = null;
        APIQueue = null;
        super.onDestroy();
    }

    private void getContent() {
        // The dialog stays up across both requests. It is hidden only when the projects have
        // loaded or a request is cancelled.
        showProgressDialog();
        // Queues are loaded first, projects once the queues have arrived
        APIQueue = new APIConnection(this, APIConnection.APIConnectionType.GET, MyApp.api_url + "/tickets/queues/", null);
        APIQueue.execute();
    }

    @Override
    public void onDataArrival(APIConnection apiConnection, JSONObject object, int sCode) throws JSONException {
        // Queue titles come from the "title" key and project names from "name". In both cases each
        // entry's "id" becomes the SimpleItem key.
        if(apiConnection == APIQueue) {
            if(isHttpResponseOk(sCode, object)) {
                for (int i = 0; i < object.getJSONArray("results").length(); i++) {
                    queues.add(new SimpleItem(object.getJSONArray("results").getJSONObject(i).getInt("id"), object.getJSONArray("results").getJSONObject(i).getString("title")));
                }
                // Chained here so that projects are requested only after a successful queue
                // response. If the queue response is not OK, projects are never requested.
                APIProjects = new APIConnection(this, APIConnection.APIConnectionType.GET, MyApp.api_url + "/tickets/projects/", null);
                APIProjects.execute();
            }
        }else if(apiConnection==APIProjects) {
            if(isHttpResponseOk(sCode, object)) {
                for (int i = 0; i < object.getJSONArray("results").length(); i++) {
                    projects.add(new SimpleItem(object.getJSONArray("results").getJSONObject(i).getInt("id"), object.getJSONArray("results").getJSONObject(i).getString("name")));
                }
                hideProgressDialog();
            }
        }
    }

    @Override
    public void onStartLoading(APIConnection apiConnection) {

    }

    @Override
    public void onFinishedLoading(APIConnection apiConnection) {

    }

    @Override
    public void onCancelled(APIConnection apiConnection) {
        // Reached only for the queue or project fetch, because the ticket POST in send has its own
        // listener.
        hideProgressDialog();
    }

    /**
     * what selects the target: 1 fills the project field and selectedProjectId, and 2 fills the
     * queue field and selectedQueueId. Any other value makes a click do nothing. simpleItemList
     * must be built from the matching list in the same order, since which indexes back into that
     * list.
     */
    private void displayList(final int what, String[] simpleItemList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_pelmevex_logo);
        builder.setTitle(getString(R.string.select_option))
                .setItems(simpleItemList, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if(what == 1) {
                            SimpleItem simpleItem = projects.get(which);
                            // The 'which' argument contains the index position
                            // of the selected item
                            TextView project = (TextView) findViewById(R.id.project);
                            if(project!=null) {
                                project.setText(simpleItem.getValue());
                            }
                            selectedProjectId = simpleItem.getKeyInteger();
                            dialog.dismiss();
                        }else if(what == 2) {
                            SimpleItem simpleItem = queues.get(which);
                            // The 'which' argument contains the index position
                            // of the selected item
                            TextView queue = (TextView) findViewById(R.id.queue);
                            if(queue!=null) {
                                queue.setText(simpleItem.getValue());
                            }
                            selectedQueueId = simpleItem.getKeyInteger();
                            dialog.dismiss();
                        }
                    }
                });
        builder.show();
    }

    public void send(View view) {
        // Get all information
        String description = "";
        String subject = "";

        EditText element = (EditText) findViewById(R.id.subject);
        if (element != null) {
            subject = element.getText().toString();
        }
        element = (EditText) findViewById(R.id.message);
        if (element != null) {
            description = element.getText().toString();
        }

        // The checks run in this order and only the first failure is shown. For example, an empty
        // subject with no project picked shows only the subject message.
        if(subject.length()<1) {
            Toast.makeText(this, R.string.need_subject, Toast.LENGTH_LONG).show();
        }else if(selectedProjectId==-1) {
            Toast.makeText(this, R.string.need_select_proyect, Toast.LENGTH_LONG).show();
        }else if(selectedQueueId==-1) {
            Toast.makeText(this, R.string.need_select_queue, Toast.LENGTH_LONG).show();
        }else if(description.length()<1) {
            Toast.makeText(this, R.string.need_message, Toast.LENGTH_LONG).show();
        }else {
            JSONObject postObj = new JSONObject();
            try {
                postObj.put("subject", subject);
                postObj.put("description", description);
                postObj.put("project", selectedProjectId);
                postObj.put("queue", selectedQueueId);
                // If the backlog checkbox is missing, false is sent.
                CheckBox backlog = (CheckBox) findViewById(R.id.backlog);
                boolean checked = false;
                if(backlog!=null) {
                    checked = backlog.isChecked();
                }
                postObj.put("backlog", checked);

                // On an OK response the server's "msg" is shown as a toast and the activity
                // finishes with RESULT_OK. Otherwise only the progress dialog is closed, and the
                // form stays filled for another try.
                new APIConnection(new APIConnection.APIConnectionInterface(){

                    @Override
                    public void onDataArrival(APIConnection apiConnection, JSONObject object, int sCode) throws JSONException {
                        if(isHttpResponseOk(sCode, object)) {
                            Toast.makeText(NewTicketActivity.this, object.getString("msg"), Toast.LENGTH_LONG).show();
                            setResult(RESULT_OK);
                            finish();
                        }else{
                            hideProgressDialog();
                        }
                    }

                    @Override
                    public void onStartLoading(APIConnection conn) {
                        showProgressDialog(getString(R.string.saving_ticket));
                    }

                    @Override
                    public void onFinishedLoading(APIConnection conn) {
                        hideProgressDialog();
                    }

                    @Override
                    public void onCancelled(APIConnection conn) {
                        hideProgressDialog();
                    }
                }, APIConnection.APIConnectionType.POST, MyApp.api_url + "/tickets/", postObj.toString()).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.exit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean toReturn = true;

        switch (item.getItemId()) {
            // The close item ends the activity without sending anything. All other items go to the
            // base class.
            case R.id.close: {
                finish();
                break;
            }

            default: {
                toReturn = super.onOptionsItemSelected(item);
            }
        }

        return toReturn;
    }

    /**
     * Before the projects arrive the list is empty, so the dialog shows no rows.
     */
    public void projectList(View view) {
        String[] values = new String[projects.size()];
        for(int i=0;i<projects.size();i++) {
            values[i] = projects.get(i).getValue();
        }
        displayList(1, values);
    }

    /**
     * Works like projectList, but over the queues and with selector 2.
     */
    public void queueList(View view) {
        String[] values = new String[queues.size()];
        for(int i=0;i<queues.size();i++) {
            values[i] = queues.get(i).getValue();
        }
        displayList(2, values);
    }
}
