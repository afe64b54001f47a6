/*
 * Shows the cached user's name, last name, company, email, phone and avatar, and lets the user
 * pick a new avatar to upload. Picking goes through the base class's camera/gallery selector, and
 * its callback onCameraGalleryResult previews the photo and keeps its base64 text in encoded. send
 * posts only that base64 image, and without a picked image it stops with a notice. On a successful
 * reply, the image value returned by the server replaces the cached user's image_profile, the user
 * is saved again and the activity closes with RESULT_OK.
 */
package com.pelmevex.intranet;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelmevex.intranet.dom.User;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends BaseActivity{

    /**
     * Base64 text of the last camera or gallery pick. It stays null until a pick arrives, and send
     * treats null as "nothing edited".
     */
    private String encoded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        setToolbar();
        toolbarTitleAndArrow(getString(R.string.title_activity_edit_profile));

        User user = MyApp.getInstance().user;
        // Without a cached user the fields stay empty and the avatar is not loaded, but the screen
        // remains open.
        if(user == null){
            Toast.makeText(this, R.string.error_ocurred_reading_user, Toast.LENGTH_LONG).show();
            return;
        }

        EditText ename = (EditText) findViewById(R.id.name);
        if(ename != null) {
            ename.setText(user.first_name);
            removeListener(ename);
        }

        EditText elast = (EditText) findViewById(R.id.last_name);
        if(elast != null) {
            elast.setText(user.last_name);
            removeListener(elast);
        }

        EditText ecompany = (EditText) findViewById(R.id.company);
        if(ecompany != null) {
            ecompany.setText(user.organization_name);
            removeListener(ecompany);
        }

        EditText eemail = (EditText) findViewById(R.id.email);
        if(eemail != null) {
            eemail.setText(user.email);
            removeListener(eemail);
        }

        EditText ephone = (EditText) findViewById(R.id.phone);
        if(ephone != null) {
            ephone.setText(user.getPhone());
            removeListener(ephone);
        }

        ImageView avatar = (ImageView) findViewById(R.id.avatar);
        if(avatar != null) {
            MyApp.imageLoader.displayImage(user.image_profile, avatar);
        }
    }

    public void send(View v){

        // With no new image there is nothing to upload, so no request is made.
        if(encoded == null){
            Toast.makeText(this, R.string.profile_not_edited, Toast.LENGTH_LONG).show();
            return;
        }

        JSONObject obj = new JSONObject();

        try{

            // The request body carries only this single image key; the text fields on screen are
            // not read by send.
            obj.put("image_profile", encoded);

            new APIConnection(new APIConnection.APIConnectionInterface() {
                @Override
                public void onDataArrival(APIConnection anyTask, JSONObject result, int http_response) throws JSONException {

                    if(isHttpResponseOk(http_response, result)) {

                        User user = MyApp.getInstance().user;
                        // The value comes from the server's results object and is saved back into
                        // the cached user, so later reads of that user see the new avatar.
                        user.image_profile = result.getJSONObject("results").getString("image_profile");
                        MyApp.getInstance().saveUser(user);

                        setResult(RESULT_OK);
                        finish();

                    }else{
                        // On a failed reply the activity stays open and encoded is kept, so send
                        // can be pressed again with the same image.
                        hideProgressDialog();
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
            }, APIConnection.APIConnectionType.POST, MyApp.api_url + "/tickets/edit-profile/", obj.toString()).execute();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    public void changeAvatar(View v){
        showSelectorGalleryCamera();
    }

    @Override
    public void onCameraGalleryResult(int requestCode, String mCurrentPhotoPath, String base64){

        // Only the two photo request codes are handled; any other code leaves both the preview and
        // encoded unchanged.
        if(requestCode == TAKE_PHOTO_CAMERA || requestCode == TAKE_PHOTO_GALERY) {
            ImageView img = (ImageView) findViewById(R.id.avatar);
            if(img != null) {
                // Previews from the local file path with rounded display options, while the upload
                // uses the base64 text.
                MyApp.imageLoader.displayImage(mCurrentPhotoPath, img, MyApp.getInstance().getDisplayImageloaderOptionsRounded());
            }

            encoded = base64;
        }
    }
}
