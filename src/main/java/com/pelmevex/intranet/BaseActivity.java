/*
 * Shared base for the app's activities: toolbar titles, a single loading dialog, a logout
 * broadcast receiver, photo picking from gallery or camera, runtime permission prompts, a Play
 * services check, server-response checks and navigation. Photo picking runs as a chain:
 * showSelectorGalleryCamera picks a source, a permission check either prompts or calls
 * onReadGranted/onWriteGranted, those launch the picker or camera, and onActivityResult turns the
 * image into Base64 off the UI thread before calling the overridable onCameraGalleryResult.
 * Request codes 10 and 11 serve both the permission request and the matching activity launch.
 * Fragments reach these services through BaseFragment.OnFragmentInteractionListener.
 */
package com.pelmevex.intranet;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.KeyListener;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity
        implements BaseFragment.OnFragmentInteractionListener {
    /**
     * Set only by setToolbar; both title methods check it, so they do nothing until setToolbar has
     * run. It is cleared again in onDestroy.
     */
    protected Toolbar toolbar;
    /**
     * Non-null exactly while a dialog opened by showProgressDialog is up, so it doubles as the
     * "dialog showing" flag.
     */
    protected MyLoadingDialog frag;


    /**
     * Must be called after the content view holding R.id.toolbar is set, because it looks the view
     * up in the current layout.
     */
    protected void setToolbar(){
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        toolbar = myToolbar;
    }

    /**
     * A null title leaves whatever title the action bar already shows.
     */
    protected void setToolbarTitle(String title){
        if (toolbar!=null) {
            ActionBar actionBar = getSupportActionBar();
            if(actionBar!=null && title!=null) {
                actionBar.setTitle(title);
            }
        }
    }

    /**
     * Unlike setToolbarTitle, a null title still turns on the up arrow with the gray left-arrow
     * icon.
     */
    protected void toolbarTitleAndArrow(String title){
        if (toolbar!=null) {
            ActionBar actionBar = getSupportActionBar();
            if(actionBar!=null) {
                if (title !=null)
                    actionBar.setTitle(title);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left_gray);
            }
        }
    }

    public void showProgressDialog() {
        showProgressDialog(null);
    }

    /**
     * Only one dialog exists at a time: if frag is already set the call does nothing, so a second
     * call with another title leaves the first dialog and its title unchanged.
     */
    public void showProgressDialog(String title) {
        if (frag==null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            frag = new MyLoadingDialog();
            if (title!=null)
                frag.setTitle(title);

            frag.show(ft,"loading");
        }

    }

    /**
     * With no dialog up this does nothing; clearing frag lets the next showProgressDialog build a
     * fresh dialog.
     */
    public void hideProgressDialog(){
        if(frag!=null) {
            frag.dismiss();
            frag=null;
        }
    }


    // Receiver
    private boolean MyReceiverRegistered = false;
    /**
     * Registered on the first onResume and unregistered only in onDestroy, so logout broadcasts
     * still reach a paused activity; the flag above stops a second registration on every later
     * resume.
     */
    private BaseActivity.MyReceiver myReceiver;

    /**
     * Wraps the text in an ACTION_SEND intent and always goes through a chooser titled with
     * R.string.share, so the user picks the target app each time.
     */
    protected void shareThis(String shareWhat){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareWhat);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent,getResources().getText(R.string.share)));
    }


    @Override
    public void onResume() {
        super.onResume();

        // Guarded by the flag because onResume runs many times per activity, and registering a new
        // receiver each time would leave the older ones registered.
        if (!MyReceiverRegistered) {
            myReceiver = new MyReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.pelmevex.intranet.ACTION_LOGOUT");
            intentFilter.addAction("com.pelmevex.intranet.ACTION_LOGOUT");
            registerReceiver(myReceiver, intentFilter);
            MyReceiverRegistered = true;
        }

    }

    @Override
    public void onDestroy() {
        // The loading dialog is dismissed before the activity goes away so frag is not left
        // pointing at a dialog of a destroyed activity.
        hideProgressDialog();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, hence the flag check.
        if (MyReceiverRegistered) {
            unregisterReceiver(myReceiver);
            MyReceiverRegistered = false;
        }
        toolbar = null;
        super.onDestroy();
    }


    @Override
    public void onPause(){
        // Any loading dialog is dismissed whenever the activity leaves the foreground; a caller
        // that needs it after returning must call showProgressDialog again.
        hideProgressDialog();
        super.onPause();
    }

    /**
     * Default reaction to the logout broadcast; each BaseActivity that has been resumed and not
     * destroyed receives it, so one broadcast closes all of them.
     */
    public void onLogout(){
        finish();
    }

    /**
     * Empty hook for subclasses.
     */
    public void onPushNotification(){
    }


    /**
     * Sends an implicit broadcast with no extras; for example, passing
     * "com.pelmevex.intranet.ACTION_LOGOUT" makes every registered MyReceiver call onLogout.
     */
    public void sendMyBroadcast(String action){
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(action);
            sendBroadcast(broadcastIntent);
    }

    /**
     * Non-static inner class, so onReceive can call the enclosing activity's onLogout and
     * onPushNotification.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Matches the action registered in onResume and hands it to onLogout of the owning
            // activity.
            if(intent.getAction().equals("com.pelmevex.intranet.ACTION_LOGOUT")) { //LOGOUT User
                onLogout();

            }else if(intent.getAction().equals("com.pelmevex.intranet.ACTION_LOGOUT")) { //Push
                    Bundle bundle = intent.getExtras();
                    if (bundle!=null) {
                        onPushNotification();
                    }
            }
        }
    }



    // IMG
    protected String mCurrentPhotoPathFromCamera;

    /**
     * When some app can handle ACTION_IMAGE_CAPTURE, the user chooses gallery (positive button) or
     * camera (negative button); otherwise the gallery path runs at once with no dialog.
     */
    public void showSelectorGalleryCamera(){

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.select_photo));
            alert.setIcon(R.drawable.ic_pelmevex_logo);
            alert.setMessage(getString(R.string.where_select_photo));
            alert.setPositiveButton(getString(R.string.gallery), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    getIntentImageFromGallery();
                }
            });
            alert.setNegativeButton(getString(R.string.camera), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    getIntentImageCameraPhoto();
                }
            });
            alert.show();
        }else{
            getIntentImageFromGallery();
        }
    }

    /**
     * checkSelfReadStoragePermissions returns true when the permission is still missing. Then
     * either an explanation dialog or a direct request with code 10 follows, whose answer comes
     * back through onRequestPermissionsResult; when already granted, onReadGranted opens the
     * picker straight away.
     */
    private void getIntentImageFromGallery() {
        if (checkSelfReadStoragePermissions()) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                showExplanationReadStorage();
            } else {
                ActivityCompat.requestPermissions(BaseActivity.this,new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},TAKE_PHOTO_GALERY);
            }
        } else {
            onReadGranted();
        }
    }

    /**
     * Hook for subclasses; it receives the request code (10 gallery, 11 camera), the image path
     * and the Base64 JPEG, and is always called on the UI thread.
     */
    public void onCameraGalleryResult(int rq, String uri, String base64){

    }

    /**
     * Each value is used both as a permission request code and as the startActivityForResult code,
     * so onRequestPermissionsResult and onActivityResult both switch on it.
     */
    final int TAKE_PHOTO_GALERY = 10;
    final int TAKE_PHOTO_CAMERA = 11;

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == TAKE_PHOTO_GALERY) {
            if(resultCode == Activity.RESULT_OK){
                final Uri selectedImageUri = data.getData();
                // A null path from MyApp.getPath ends the gallery branch without any callback or
                // message.
                final String img_profile = MyApp.getPath(selectedImageUri, this);
                if (img_profile!=null) {
                    // Only the completion callback is overridden, so a failed or cancelled image
                    // load produces no onCameraGalleryResult call.
                    MyApp.imageLoader.loadImage(img_profile, new SimpleImageLoadingListener() {

                        public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                            // JPEG compression and Base64 encoding of a full bitmap run on a
                            // worker thread to keep them off the UI thread.
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                    // Quality 90 of 100; Base64.DEFAULT inserts line breaks in the
                                    // output, so receivers of the string get a multi-line value.
                                    loadedImage.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
                                    final String encoded = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
                                    byteArrayOutputStream.reset();
                                    // The result is posted back so the hook can touch views.
                                    BaseActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            onCameraGalleryResult(TAKE_PHOTO_GALERY,img_profile,encoded);
                                        }
                                    });
                                }
                            });
                            thread.start();
                        }
                    });
                }
            }
        }

        // The camera returns no image in data because EXTRA_OUTPUT was set, so the path recorded
        // by createImageFile before launch is used instead.
        if (requestCode == TAKE_PHOTO_CAMERA) {
            if(resultCode == Activity.RESULT_OK){

                if (mCurrentPhotoPathFromCamera != null) {

                    MyApp.imageLoader.loadImage(mCurrentPhotoPathFromCamera, new SimpleImageLoadingListener() {

                        public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                    loadedImage.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
                                    final String encoded = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
                                    byteArrayOutputStream.reset();
                                    BaseActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            onCameraGalleryResult(TAKE_PHOTO_CAMERA,mCurrentPhotoPathFromCamera,encoded);
                                        }
                                    });
                                }
                            });
                            thread.start();
                        }
                    });
                }

            }
            // Runs for every camera result, cancelled ones included, as long as a path was
            // recorded, so the media scanner indexes the file in the public Pictures folder.
            scanImageFromCamera();
        }




    }

    /**
     * Same shape as the gallery path, but for write permission with request code 11, ending in
     * onWriteGranted, which launches the camera by default.
     */
    private void getIntentImageCameraPhoto(){
        if (checkSelfWriteStoragePermissions()) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showExplanationWriteStorage();
            } else {
                ActivityCompat.requestPermissions(BaseActivity.this,new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},TAKE_PHOTO_CAMERA);
            }
        } else {
            onWriteGranted();
        }
    }

    /**
     * The photo file is created first so its path is stored in mCurrentPhotoPathFromCamera; on
     * IOException the error is logged, a short toast is shown and the camera is not launched.
     */
    private void goToCameraIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
                Toast.makeText(this, "Error camera", Toast.LENGTH_SHORT).show();
            }
            if (photoFile != null) {
                takePictureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, TAKE_PHOTO_CAMERA);
            }
        }
    }

    private void goToGalleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_photo)), TAKE_PHOTO_GALERY);
    }

    /**
     * The name comes from the pattern yyyyMMdd_HHmmss plus ".jpg", so two photos taken within the
     * same second get the same file name.
     */
    protected File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",Locale.getDefault()).format(new Date());
        String imageFileName = timeStamp + ".jpg";

        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        // Create a path where we will place our picture in the user's
        // public pictures directory.
        new File(storageDir.getAbsolutePath() + "/instapack/").mkdir();

        // The mkdir result is ignored; when the instapack folder already exists mkdir simply
        // returns false and the file is still placed there.
        File image = new File(storageDir.getAbsolutePath() + "/instapack/", imageFileName);

        mCurrentPhotoPathFromCamera = "file://" + image.getAbsolutePath();

        return image;
    }

    private void scanImageFromCamera(){
        if (mCurrentPhotoPathFromCamera!=null) {
            MediaScannerConnection.scanFile(this,
                    new String[]{
                            mCurrentPhotoPathFromCamera.replace("file://", "")
                    }, null, null);
        }
    }

    // Uri

    private Uri data;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the data URI of the launching intent, or null if it has none, for fragments to
        // read through onFragmentGetSchemaData.
        data = getIntent().getData();

    }


    // Permissions


    private boolean checkSelfLocationPermissions(){
        // True only when both coarse and fine location are missing; holding either one counts as
        // granted.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkSelfWriteStoragePermissions(){
        // True means the permission is not yet granted; the read check below follows the same
        // inverted sense.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkSelfReadStoragePermissions(){
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Public entry to the write-permission flow; since it shares code 11 and onWriteGranted with
     * the camera path, a grant launches the camera unless a subclass overrides onWriteGranted.
     */
    public void checkWriteStoragePermissions(){
        if (checkSelfWriteStoragePermissions()) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showExplanationWriteStorage();
            } else {
                ActivityCompat.requestPermissions(BaseActivity.this,new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},TAKE_PHOTO_CAMERA);
            }
        } else {
            onWriteGranted();
        }
    }


    public void checkLocationPermissions(){
        // Granted permissions skip the prompt and go straight to onLocationsGranted; the rationale
        // dialog is shown when either location permission needs one.
        if (checkSelfLocationPermissions()) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(this,android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                showExplanationLocation();
            } else {
                ActivityCompat.requestPermissions(BaseActivity.this,new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION},PERMISSION_LOCATION);
            }
        } else {
            onLocationsGranted();
        }
    }

    /**
     * Request code for the location prompt, kept apart from 10 and 11 so
     * onRequestPermissionsResult can tell the three flows apart.
     */
    final int PERMISSION_LOCATION = 12;

    /**
     * Routes each answer by request code; an empty result array means the request was cancelled
     * and counts as denied. Only index 0 is checked, which for location is coarse, the first entry
     * in the request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {

        switch (requestCode) {
            case TAKE_PHOTO_GALERY: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    onReadGranted();
                } else {
                    onReadDenied();
                }
                break;
            }

            case TAKE_PHOTO_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    onWriteGranted();
                } else {
                    onWriteDenied();
                }
                break;
            }

            case PERMISSION_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    onLocationsGranted();
                } else {
                    onLocationsDenied();
                }
                break;
            }
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside; the positive button asks again, while
     * cancel just closes it without calling onLocationsDenied.
     */
    private void showExplanationLocation(){
        android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(this);
        alert.setTitle(R.string.attention);
        alert.setIcon(R.drawable.ic_pelmevex_logo);
        alert.setCancelable(false);
        alert.setMessage(R.string.need_location_permissions);
        alert.setPositiveButton(R.string.access, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                ActivityCompat.requestPermissions(BaseActivity.this,new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},PERMISSION_LOCATION);
            }
        });
        alert.setNegativeButton(R.string.cancel, null);
        alert.show();
    }

    /**
     * Positive button repeats the write request with code 11; cancel calls no denied hook.
     */
    private void showExplanationWriteStorage(){
        android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(this);
        alert.setTitle(R.string.attention);
        alert.setIcon(R.drawable.ic_pelmevex_logo);
        alert.setCancelable(false);
        alert.setMessage(R.string.need_write_permission_photos);
        alert.setPositiveButton(R.string.access, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                ActivityCompat.requestPermissions(BaseActivity.this,new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},TAKE_PHOTO_CAMERA);
            }
        });
        alert.setNegativeButton(R.string.cancel, null);
        alert.show();
    }

    /**
     * Same dialog for read access, built in one chain; the positive button repeats the request
     * with code 10.
     */
    private void showExplanationReadStorage(){
        android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(this);
        alert.setTitle(R.string.attention).setCancelable(false).setIcon(R.drawable.ic_pelmevex_logo).setMessage(R.string.need_read_permission_photos).setPositiveButton(R.string.access, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                ActivityCompat.requestPermissions(BaseActivity.this,new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},TAKE_PHOTO_GALERY);
            }
        }).setNegativeButton(R.string.cancel, null);
        alert.show();
    }

    public void onLocationsGranted(){

    }

    public void onLocationsDenied(){
    }

    /**
     * Default grant action opens the camera; overriding it changes the outcome of both the camera
     * path and checkWriteStoragePermissions.
     */
    public void onWriteGranted(){
        goToCameraIntent();
    }

    public void onWriteDenied(){
    }

    /**
     * Default grant action opens the gallery picker.
     */
    public void onReadGranted(){
        goToGalleryIntent();
    }

    public void onReadDenied(){
    }




    /** Google play services check **/

    private final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Returns true only when Play services are available; a user-fixable problem shows the
     * library's error dialog under request code 9000, otherwise the activity is finished. Both
     * failure cases return false.
     */
    protected boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("BaseActivity", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }


    protected boolean isHttpResponseOk(int httpResponseCode, JSONObject obj) throws JSONException {
        // Codes 0 and 500 count as no usable answer and only show the connection-problem toast.
        boolean connectionNet = !(httpResponseCode==0 || httpResponseCode==500);
        if (connectionNet) {
            String code = String.valueOf(httpResponseCode);
            if (obj != null) {
                // 4xx example: code 404 with {"detail":"x"} toasts "x" and returns false; without
                // "detail" the "msg" field is used, and with neither nothing is shown.
                if (code.startsWith("4")) { //Client's problem
                    if (obj.has("detail")) {
                        Toast.makeText(this, obj.getString("detail"), Toast.LENGTH_LONG).show();
                    }else if(obj.has("msg")){
                        Toast.makeText(this, obj.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Other codes need a "status" field, else getInt throws JSONException.
                    // Example: 200 with status 0 toasts msg and returns false, while 200 with
                    // status 1 returns true; a null obj also returns false.
                    if (obj.getInt("status")==0) {
                        Toast.makeText(getApplicationContext(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
                    }else{
                        return true;
                    }
                }
            }
        }else{
            Toast.makeText(this, R.string.conexion_problems_server, Toast.LENGTH_SHORT).show();
        }
        return false;
    }


    /* Page redirector  */

    protected void goToSplash(){
        Intent i = new Intent(this,Splash.class);
        startActivity(i);
    }

    protected void goToLogin(){
        Intent i = new Intent(this,LoginActivity.class);
        startActivity(i);
    }


    protected void goToMain(){
        Intent i = new Intent(this,MainActivity.class);
        startActivity(i);
    }


    /**
     * The ticket_id extra is sent and the result comes back to onActivityResult under INTER_ACT
     * (16), which this class does not handle itself.
     */
    protected void goToInteractions(int ticket_id){
        Intent i = new Intent(this,InteractionsActivity.class);
        i.putExtra("ticket_id",ticket_id);
        startActivityForResult(i,INTER_ACT);
    }

    /**
     * Makes the field read-only by removing its key listener, but keeps the listener in the view's
     * tag so it can be put back later.
     */
    public void removeListener(EditText edit){
        KeyListener k = edit.getKeyListener();
        edit.setTag(k);
        edit.setKeyListener(null);
    }

    protected final static int INTER_ACT=16;

    /**
     * Finishes outright instead of calling super, so the default back handling, such as popping
     * the fragment back stack, never runs.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public Uri onFragmentGetSchemaData() {
        return  data;
    }

    @Override
    public void onFragmentShowProgressbar() {
        showProgressDialog();
    }

    @Override
    public void onFragmentHideProgressbar() {
        hideProgressDialog();
    }

    @Override
    public void onFragmentShareThis(String share) {
        shareThis(share);
    }

    @Override
    public boolean onFragmentHttpResponseOk(int httpResponseCode, JSONObject obj) throws JSONException {
        return isHttpResponseOk(httpResponseCode,obj);
    }

}
