/*
 * Signs the user in and requests password recovery. login posts the typed username and password,
 * plus the device token when one exists, to /login/. On success it builds a User from the reply,
 * saves it, marks the session as logged in and moves to the main screen. The recovery flow opens a
 * dialog with a single input, then posts that value as the username to /forgot-password/ and shows
 * a toast when the reply is OK. Both calls show the progress dialog while loading.
 */
package com.pelmevex.intranet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmevex.intranet.dom.User;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        TextView forgot = (TextView) findViewById(R.id.forgot_password);
        if(forgot != null){
            // The string resource is rendered through Html.fromHtml, so markup in it shows as
            // formatted text.
            forgot.setText(Html.fromHtml(getString(R.string.forgot_password)));
        }

    }

    /**
     * Entry point for the login button. A missing input view leaves its value as an empty string,
     * which is still sent.
     */
    public void login(View v){

        String username = "";
        String password = "";

        EditText user = (EditText) findViewById(R.id.user);
        if(user != null){
            username = user.getText().toString();
        }

        EditText pass = (EditText) findViewById(R.id.password);
        if(pass != null){
            password = pass.getText().toString();
        }

        try{

            JSONObject user_post = new JSONObject();
            user_post.put ("username", username);
            user_post.put ("password", password);

            // The device token and is_ios flag are sent only together, and only when a token is
            // available; otherwise the body has just the username and password.
            if(MyApp.getInstance().getDeviceToken() != null){
                user_post.put ("device_token", MyApp.getInstance().getDeviceToken());
                // 0 marks the device as not iOS.
                user_post.put ("is_ios", 0);
            }

            new APIConnection(new APIConnection.APIConnectionInterface() {
                @Override
                public void onDataArrival(APIConnection anyTask, JSONObject result, int http_response) throws JSONException {

                    if(isHttpResponseOk(http_response, result)) {

                        // The user is saved and the logged-in flag set before goToMain, so the
                        // next screen already finds both.
                        MyApp.getInstance().saveUser(User.getInstance(result.getJSONObject("results")));
                        MyApp.getInstance().setUserLogedStatus(true);

                        goToMain();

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
            }, APIConnection.APIConnectionType.POST, MyApp.api_url + "/login/", user_post.toString()).execute();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a dialog around the dialog_forgot_password layout. Its positive button reads the
     * typed value and starts the recovery request.
     */
    public void forgot(View v){


        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setIcon(R.drawable.ic_pelmevex_logo);
        dialog.setTitle(getString(R.string.recuperate));

        LayoutInflater inflater = (LayoutInflater) this.getSystemService( LAYOUT_INFLATER_SERVICE );
        View view = inflater.inflate(R.layout.dialog_forgot_password, null);
        dialog.setView(view);

        final EditText distributorNumber = (EditText) view.findViewById(R.id.distributor_number);

        dialog.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {

                String distributor = distributorNumber.getText().toString();
                // Values shorter than 2 characters are dropped silently: the button still closes
                // the dialog but sends nothing.
                if(distributor.length() > 1){
                    sendForgotPassword(distributor);
                }

            }
        });
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.create().show();
    }

    /**
     * Sends {"username":user} to /forgot-password/. Success shows a toast, and any other reply
     * only hides the progress dialog.
     */
    private void sendForgotPassword(final String user){

        try {
            new APIConnection(new APIConnection.APIConnectionInterface() {
                @Override
                public void onDataArrival(APIConnection anyTask, JSONObject result, int http_response) {

                    // This callback declares no JSONException, so the exception that
                    // isHttpResponseOk may throw is caught here.
                    try {
                        if(isHttpResponseOk(http_response, result)) {
                            Toast.makeText(LoginActivity.this, R.string.send_with_success, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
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
            }, APIConnection.APIConnectionType.POST, String.format("%s/forgot-password/", MyApp.api_url), new JSONObject().put("username", user).toString()).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
