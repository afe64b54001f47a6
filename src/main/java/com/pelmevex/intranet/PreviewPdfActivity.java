/*
 * Shows a budget, invoice or hours bag received as a parcelable extra and lets the user download
 * its PDF and, for a pending budget, approve or deny it. onCreate records the object's kind in
 * what, stores its id and pdf_link, sets the toolbar title and immediately asks whether to
 * download. Confirming the download goes through checkWriteStoragePermissions, and onWriteGranted
 * then starts downloadPdf; tapping the PDF image asks the same question again. The accept and
 * cancel buttons confirm in a dialog and then post the decision with the stored id.
 */
package com.pelmevex.intranet;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.pelmevex.intranet.dom.BagHours;
import com.pelmevex.intranet.dom.Budget;
import com.pelmevex.intranet.dom.Invoice;
import com.pelmevex.intranet.helpers.BudgetEnumStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PreviewPdfActivity extends BaseActivity {

    /**
     * Extra key under which the caller must put the Budget, Invoice or BagHours parcelable.
     */
    public static final String ARG_OBJ = "object";
    private Object obj;
    private String pdf_link;
    private int id;
    /**
     * Holds INVOICE, BUDGET or BAGHOURS and picks the alert title and the POST path. If no object
     * arrives it keeps the default 0, which equals INVOICE.
     */
    private int what;
    public static final int INVOICE = 0;
    public static final int BUDGET = 1;
    public static final int BAGHOURS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_pdf);

        setToolbar();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            obj = extras.getParcelable(ARG_OBJ);
            if (obj!=null) {
                String text = "";
                // Anything that is neither a Budget nor an Invoice is cast to BagHours, so any
                // other parcelable type throws ClassCastException here. For an hours bag, id is
                // never set and stays 0.
                if(obj instanceof Budget) {
                    what = BUDGET;
                    Budget budget = (Budget)obj;
                    // The approve and deny buttons are revealed only for budgets whose status
                    // equals the PENDING id.
                    if(budget.status == BudgetEnumStatus.PENDING.getId()) {
                        displayButtons();
                    }
                    id = budget.id;
                    pdf_link = budget.pdf_link;
                    // A budget is titled by its id, so id 42 gives "#42". Invoices use their
                    // number and hours bags their name.
                    text = String.format(Locale.getDefault(),"#%d",id);
                }else if(obj instanceof Invoice){
                    what = INVOICE;
                    Invoice invoice = (Invoice)obj;
                    id = invoice.id;
                    pdf_link = invoice.pdf_link;
                    text = invoice.number;
                }else{
                    what = BAGHOURS;
                    BagHours bag = (BagHours)obj;
                    pdf_link = bag.pdf_link;
                    text = bag.name;
                }
                toolbarTitleAndArrow(text);
                // The download prompt opens as soon as the screen is built, without waiting for a
                // tap.
                displayAlert();
            }
        }
    }

    private void displayButtons() {
        View view = findViewById(R.id.ok);
        if(view!=null) {
            view.setVisibility(View.VISIBLE);
        }
        view = findViewById(R.id.cancel);
        if(view!=null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private void displayAlert() {
        // The positive answer does not download directly. It asks for write permission first, and
        // the download starts from onWriteGranted.
        MyCustomDialog dialog = MyCustomDialog.newInstance(getAlertTitle(), getString(R.string.download_file), null, true);
        dialog.setListener(new MyCustomDialog.dialogListener() {
            @Override
            public void onPositiveClick() {
                checkWriteStoragePermissions();
            }

            @Override
            public void onNegativeClick() {
            }
        });
        dialog.show(getSupportFragmentManager(), "dialog" );
    }

    @Override
    public void onWriteGranted() {
        // Called once write access is available, so the file write in downloadPdf can go ahead.
        downloadPdf();
    }

    protected void downloadPdf() {
        // obj is null when the activity was started without the extra, and in that case nothing is
        // requested.
        if(obj!=null) {
            // Download PDF
            APIConnection.APIConnectionInterface apiConnectionInterface = new APIConnection.APIConnectionInterface() {
                @Override
                public void onDataArrival(APIConnection apiConnection, JSONObject jsonObject, int statusCode) throws JSONException {
                    // Only 200 and 201 are handled. Any other status leaves the screen unchanged
                    // and shows no message.
                    if(statusCode == 200 || statusCode == 201) {
                        File sdCard = Environment.getExternalStorageDirectory();
                        // Every download goes to the same fixed file name at the top of external
                        // storage, so each one replaces the previous file.
                        File pdffile = new File(sdCard, "prueba.pdf");
                        if (!pdffile.exists()) {
                            pdffile.getParentFile().mkdirs();
                            try {
                                pdffile.createNewFile();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                        // A file that could not be written is neither scanned nor opened.
                        try {
                            FileOutputStream fos = new FileOutputStream(pdffile.getPath());
                            try {
                                // The raw response body held by the connection is written as is.
                                // Closing in finally releases the stream even when the write
                                // throws.
                                fos.write(apiConnection.getBody());
                            } finally {
                                fos.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }

                        String path = pdffile.getAbsolutePath();
                        String[] paths = new String[]{path};
                        // Registers the new file with the media scanner so other apps can see it.
                        MediaScannerConnection.scanFile(PreviewPdfActivity.this, paths, null, null);

                        // The viewer is launched only when MyApp reports a PDF handler.
                        // FLAG_ACTIVITY_NO_HISTORY keeps the viewer out of the back stack once the
                        // user leaves it.
                        if (MyApp.isPDFSupported(getApplicationContext())) {
                            Toast.makeText(PreviewPdfActivity.this, "PDF", Toast.LENGTH_LONG).show();
                            Intent target = new Intent(Intent.ACTION_VIEW);
                            target.setDataAndType(Uri.fromFile(pdffile), "application/pdf");
                            target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivity(target);
                        } else {
                            Toast.makeText(PreviewPdfActivity.this, "No se encuentran ningún visualizador de PDF", Toast.LENGTH_LONG).show();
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

                }
            };
            // pdf_link is appended after "/tickets/" on the API base URL.
            APIConnection APIDownload = new APIConnection(apiConnectionInterface, APIConnection.APIConnectionType.GET, String.format(Locale.getDefault(),"%s/tickets/%s",MyApp.api_url,pdf_link), null);
            APIDownload.execute();
        }
    }

    /**
     * INVOICE and BUDGET both give the budgets endpoint. Any other kind gives an empty suffix, so
     * the POST then goes to the bare API URL.
     */
    private String getUrlAction() {
        String toReturn = "";
        if(what==INVOICE) {
            toReturn = "/tickets/budgets/";
            //noinspection ConstantConditions
        }else if(what==BUDGET) {
            toReturn = "/tickets/budgets/";
        }
        return toReturn;
    }

    /**
     * Returns an empty title if what holds a value outside the three kinds.
     */
    private String getAlertTitle() {
        String toReturn = "";
        switch(what) {
            case INVOICE:
                toReturn = getString(R.string.download_invoice);
                break;
            case BUDGET:
                toReturn = getString(R.string.download_budget);
                break;
            case BAGHOURS:
                toReturn = getString(R.string.download_baghours);
                break;
        }
        return toReturn;
    }

    /**
     * Approval is posted as approve 1, with the stored id as estimate. On an OK response the
     * activity finishes with RESULT_OK.
     */
    public void accept(View view) {
        MyCustomDialog dialog = MyCustomDialog.newInstance(getString(R.string.approve_budget), String.format(Locale.getDefault(), getString(R.string.your_going_to_action_the_budget), getString(R.string.approve)), getString(R.string.accept), false);
        dialog.setListener(new MyCustomDialog.dialogListener() {
            @Override
            public void onPositiveClick() {
                try {
                    JSONObject postObj = new JSONObject();
                    postObj.put("approve", 1);
                    postObj.put("estimate", id);

                    APIConnection.APIConnectionInterface apiConnectionInterface = new APIConnection.APIConnectionInterface(){

                        @Override
                        public void onDataArrival(APIConnection apiConnection, JSONObject object, int sCode) throws JSONException {
                            // When the response is not OK this listener does nothing more, and
                            // closing the dialog is left to onFinishedLoading.
                            if(isHttpResponseOk(sCode, object)) {
                                setResult(Activity.RESULT_OK);
                                hideProgressDialog();
                                finish();
                            }
                        }

                        @Override
                        public void onStartLoading(APIConnection conn) {
                            showProgressDialog();
                        }

                        @Override
                        public void onFinishedLoading(APIConnection conn) {
                            hideProgressDialog();
                        }

                        @Override
                        public void onCancelled(APIConnection conn) {
                            hideProgressDialog();
                        }
                    };
                    new APIConnection(apiConnectionInterface, APIConnection.APIConnectionType.POST, MyApp.api_url+getUrlAction(), postObj.toString()).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNegativeClick() {
            }
        });
        dialog.show(getSupportFragmentManager(), "dialog" );
    }

    /**
     * Mirror of accept that denies the budget by posting approve 3 instead of 1.
     */
    public void cancel(View view) {
        MyCustomDialog dialog = MyCustomDialog.newInstance(getString(R.string.deny_budget), String.format(Locale.getDefault(), getString(R.string.your_going_to_action_the_budget), getString(R.string.deny)), getString(R.string.accept), false);
        dialog.setListener(new MyCustomDialog.dialogListener() {
            @Override
            public void onPositiveClick() {
                try {
                    JSONObject postObj = new JSONObject();
                    postObj.put("approve", 3);
                    postObj.put("estimate", id);

                    APIConnection.APIConnectionInterface apiConnectionInterface = new APIConnection.APIConnectionInterface(){
                        @Override
                        public void onDataArrival(APIConnection apiConnection, JSONObject object, int sCode) throws JSONException {
                            if(isHttpResponseOk(sCode, object)) {
                                setResult(Activity.RESULT_OK);
                                hideProgressDialog();
                                finish();
                            }
                        }

                        @Override
                        public void onStartLoading(APIConnection conn) {
                            showProgressDialog();
                        }

                        @Override
                        public void onFinishedLoading(APIConnection conn) {
                            hideProgressDialog();
                        }

                        @Override
                        public void onCancelled(APIConnection conn) {
                            hideProgressDialog();
                        }
                    };
                    new APIConnection(apiConnectionInterface, APIConnection.APIConnectionType.POST, MyApp.api_url + getUrlAction(), postObj.toString()).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNegativeClick() {
            }
        });
        dialog.show(getSupportFragmentManager(), "dialog" );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn = true;
        switch (item.getItemId()) {
            // The home arrow closes the screen. All other items go to the base class.
            case android.R.id.home: {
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
     * Lets the user bring the download prompt back after dismissing it.
     */
    public void pdfImage(View view) {
        displayAlert();
    }
}
