/*
 * Shows the signed-in user's profile from the user cached in MyApp and offers two actions: editing
 * the profile and closing the session. onCreateView inflates the layout, stores the text and image
 * views in fields, wires both buttons and then fills the views through displayContent.
 * onActivityResult calls displayContent again after a successful EDIT_PROF result. Closing the
 * session first asks for confirmation, then posts the device token to the logout endpoint and, on
 * an OK response, sends the ACTION_LOGOUT broadcast through the hosting activity. onDestroy drops
 * the view references, and displayContent checks each one for null before writing.
 */
package com.pelmevex.intranet.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmevex.intranet.APIConnection;
import com.pelmevex.intranet.BaseFragment;
import com.pelmevex.intranet.MyApp;
import com.pelmevex.intranet.R;
import com.pelmevex.intranet.dom.User;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentProfile extends BaseFragment {
    /**
     * Set in onCreateView and cleared in onDestroy; any of them is null when the layout lacks that
     * id.
     */
    private TextView name, company, email, phone;
    private ImageView avatar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.title_fragment_profile));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        // The close-session view is optional in the layout; when it is absent no listener is set
        // and the screen offers no logout.
        final View v = view.findViewById(R.id.close_sesion);
        if (v != null)
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logout runs only from the positive button; the negative button has a null
                    // listener, so it just dismisses the dialog.
                    AlertDialog alert = new AlertDialog.Builder(FragmentProfile.this.getActivity())
                            .setTitle(R.string.close_sesión).setMessage(R.string.are_you_sure_close_session)
                            .setIcon(R.drawable.ic_pelmevex_logo)
                            .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    closeSession();
                                }
                            }).setNegativeButton(R.string.cancel, null).create();
                    alert.show();
                }
            });

        name = (TextView) view.findViewById(R.id.name);
        company = (TextView) view.findViewById(R.id.company);
        email = (TextView) view.findViewById(R.id.email);
        phone = (TextView) view.findViewById(R.id.phone);
        avatar = (ImageView) view.findViewById(R.id.avatar);

        // Like the close-session view, the edit button is skipped when the layout has no view with
        // this id.
        Button edit = (Button) view.findViewById(R.id.btn);
        if (edit != null)
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToEditProfile();
                }
            });

        // Must come after the findViewById calls above, because displayContent writes only into
        // views that are already bound.
        displayContent();
        return view;
    }

    private void closeSession() {
        try {
            // Request body: the device token plus is_ios set to 0. If building it throws, the
            // stack trace is printed and no request is sent.
            JSONObject obj = new JSONObject();
            obj.put("device_token", MyApp.getInstance().getDeviceToken());
            obj.put("is_ios", 0);

            APIConnection logout = new APIConnection(new APIConnection.APIConnectionInterface() {
                public void onDataArrival(APIConnection apiConnection, JSONObject json, int httpResponseCode) throws JSONException {
                    // Only an OK response sends the broadcast; on any other response the progress
                    // dialog is hidden and nothing else happens.
                    if (isHttpResponseOk(httpResponseCode, json)) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.pelmevex.intranet.ACTION_LOGOUT");
                        getActivity().sendBroadcast(broadcastIntent);
                    }
                }

                // The progress dialog is shown on start and hidden both on finish and on cancel,
                // so a cancelled request does not leave it open.
                public void onStartLoading(APIConnection apiConnection) {
                    showProgressDialog();
                }

                public void onFinishedLoading(APIConnection apiConnection) {
                    hideProgressDialog();
                }

                public void onCancelled(APIConnection apiConnection) {
                    hideProgressDialog();
                }
            }, APIConnection.APIConnectionType.POST, MyApp.api_url + "/logout/", obj.toString());
            logout.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // clear all references to avoid any memory leaks
        name = null;
        company = null;
        email = null;
        phone = null;
        avatar = null;

        super.onDestroy();
    }

    /**
     * Reads the user from MyApp again on every call, so values saved by an edit appear without
     * extra state here. A null user shows a long toast and leaves the views unchanged.
     */
    private void displayContent() {
        User u = MyApp.getInstance().user;
        if (u == null)
            Toast.makeText(getActivity().getApplicationContext(), R.string.error_ocurred_reading_user, Toast.LENGTH_LONG).show();
        else {
            if (name != null)
                name.setText(String.format(Locale.getDefault(), "%s %s", u.first_name, u.last_name));
            if (company != null)
                company.setText(u.organization_name);
            if (email != null)
                email.setText(u.email);
            if (phone != null)
                phone.setText(u.getPhone());

            if (avatar != null)
                MyApp.imageLoader.displayImage(u.image_profile, avatar, MyApp.getInstance().getDisplayImageloaderOptionsRounded());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Refreshes only for EDIT_PROF with RESULT_OK, re-reading the cached user.
        if (requestCode == EDIT_PROF && resultCode == Activity.RESULT_OK)
            displayContent();
    }
}
