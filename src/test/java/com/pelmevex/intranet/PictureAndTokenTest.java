/*
 * Drives the profile editor through both ways of setting a new picture, then checks how the device
 * token is stored and sent. The picture tests install MediaStoreStandIn under the media store
 * authority, so a content Uri from the gallery or camera resolves to a temporary file holding the
 * JPEG that jpeg() builds. openEditor keeps the intent that started the editor, and sendAndCheck
 * uses it to hand the editor's result back to the main screen. The token tests run
 * RegistrationIntentService's handleIntent directly and compare the stored token with the user
 * record that api holds after log in or refresh.
 */
package com.pelmevex.intranet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.google.android.gms.iid.InstanceID;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** J20 a new profile picture from the gallery or the camera, J21 the device token. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureAndTokenTest extends AppTestBase {

    /**
     * The device's media store: it gives the file of a picked picture, and the platform asks it for a
     * content Uri of the file the camera writes.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Shared between call and query: call records the path it is given, and query hands it
         * back as the DATA column. Tests set it and read it through the class, not through the
         * provider instance. The camera test writes its JPEG to whatever path is recorded here.
         */
        static String file;

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // Keeps the path the caller passed, so the later query and the camera test's write
            // both use the same file.
            file = path;
            Bundle out = new Bundle();
            // The Uri under EXTRA_STREAM uses id 8 and the gallery result uses id 7. query ignores
            // the Uri, so either id reads back the same recorded file.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever the Uri, projection or selection, the answer is one row with one DATA
            // column holding the last recorded path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{file});
            return cursor;
        }

        /**
         * No type is reported, insert gives no Uri, and delete and update report zero rows.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Builds a 40 by 40 solid red bitmap and encodes it as JPEG at quality 90. The class runs
     * under native graphics, so compress produces real JPEG bytes that can be decoded again.
     */
    private static byte[] jpeg() {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * The intent the main screen started for the editor. sendAndCheck passes the editor's result
     * back as the answer to this request.
     */
    private Intent editRequest;

    /**
     * The main screen must already show the profile, where R.id.btn opens the editor. The editor
     * is built from the captured intent, so it gets the same extras the main screen sent.
     */
    private EditProfileActivity openEditor(MainActivity main) {
        main.findViewById(R.id.btn).performClick();
        editRequest = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(EditProfileActivity.class, editRequest).setup().get();
    }

    /** The device's part: the permission prompt, answered yes. */
    private static void grant(Activity activity, String permission, int requestCode) {
        // Asserts that the activity asked for exactly this permission first. The permission is
        // then granted at application level before the result is delivered, so any check the
        // activity makes on the callback sees it as granted. requestCode must match the activity's
        // own: 10 for reading storage and 11 for writing in these tests.
        assertEquals(permission, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(permission);
        activity.onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    private void sendAndCheck(MainActivity main, EditProfileActivity editor) throws Exception {
        // Waits until the avatar has a drawable, meaning the picture was decoded and shown, and
        // until the server has logged at least one request.
        waitFor(() -> ((ImageView) editor.findViewById(R.id.avatar)).getDrawable() != null && api.requests.size() > 0);
        editor.send(null);
        waitFor(editor::isFinishing);
        // After the send, the user record must point under the server's /media/ path, and the
        // app's stored user must hold the same URL.
        String url = api.data.getJSONObject("user").getString("image_profile");
        assertTrue(url.startsWith(api.url() + "/media/"));
        assertEquals(url, MyApp.getInstance().user.image_profile);
        // Delivers the editor's result code and intent to the main screen as the answer to
        // editRequest. The main screen's avatar must then get a drawable.
        shadowOf(main).receiveResult(editRequest, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        ImageView avatar = (ImageView) main.findViewById(R.id.avatar);
        waitFor(() -> avatar.getDrawable() != null);
    }

    @Test
    public void galleryPictureIsPostedAndShownOnTheProfile() throws Exception {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        MainActivity main = openMain(R.id.nav_profile);
        EditProfileActivity editor = openEditor(main);
        assertEquals("Ana", ((android.widget.EditText) editor.findViewById(R.id.name)).getText().toString());
        // A null key listener means the email field cannot be typed into.
        assertTrue(((android.widget.EditText) editor.findViewById(R.id.email)).getKeyListener() == null);
        // Sending before anything changed gives the profile_not_edited toast. The send in
        // sendAndCheck only goes through after the picture changes.
        editor.send(null);
        assertEquals(editor.getString(R.string.profile_not_edited), toast());

        // On the gallery path, changeAvatar leads straight to the storage read prompt with request
        // code 10, and granting it starts a chooser.
        editor.changeAvatar(null);
        grant(editor, Manifest.permission.READ_EXTERNAL_STORAGE, 10);
        Intent picker = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        // The path is set and the JPEG written before the result arrives, so the query made while
        // handling the result finds a readable picture.
        MediaStoreStandIn.file = File.createTempFile("picked", ".jpg").getPath();
        try (FileOutputStream out = new FileOutputStream(MediaStoreStandIn.file)) {
            out.write(jpeg());
        }
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        sendAndCheck(main, editor);
    }

    @Test
    public void cameraPictureIsPostedAndShownOnTheProfile() throws Exception {
        // Registers an activity for ACTION_IMAGE_CAPTURE, so a package manager lookup for the
        // capture intent finds one.
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(capture, camera);

        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);

        MainActivity main = openMain(R.id.nav_profile);
        EditProfileActivity editor = openEditor(main);
        editor.changeAvatar(null);
        // The negative button of the source dialog takes the camera path, which asks for the
        // storage write permission with request code 11.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        grant(editor, Manifest.permission.WRITE_EXTERNAL_STORAGE, 11);
        Intent shot = shadowOf(editor).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The capture intent has already been started at this point. The JPEG goes to the path the
        // provider recorded.
        try (FileOutputStream out = new FileOutputStream(MediaStoreStandIn.file)) {
            out.write(jpeg());
        }
        // The camera's result carries no data, so the picture has to be read from the file written
        // above.
        shadowOf(editor).receiveResult(shot, Activity.RESULT_OK, new Intent());
        sendAndCheck(main, editor);
    }

    @Test
    public void firstStartStoresTheTokenThatLogInAndLogOutSend() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent start = shadowOf(splash).getNextStartedService();
        // getBooleanExtra defaults to true here, so the assertion only passes if Splash put
        // REFRESH as false explicitly.
        assertFalse(start.getBooleanExtra("REFRESH", true));
        // Runs the service's work synchronously on the test thread.
        Robolectric.buildIntentService(RegistrationIntentService.class, start).create().handleIntent();
        // The token InstanceID gives for the GCM scope must be the same one MyApp stored.
        String token = InstanceID.getInstance(splash).getToken("", "GCM", null);
        assertEquals(token, MyApp.getInstance().getDeviceToken());
        logIn();
        // Logging in carries the token inside the user record. No update-token PUT is made,
        // because the first start happened without a session.
        assertEquals(token, api.data.getJSONObject("user").getString("device_token"));
        assertFalse(api.requests.contains("PUT /tickets/update-token/"));
    }

    @Test
    public void refreshWithASessionSendsTheTokenToTheServer() throws Exception {
        // With a session, a REFRESH run sends the token through the update-token PUT, and the
        // server's user record then holds the stored token.
        logIn();
        Intent refresh = new Intent(RuntimeEnvironment.getApplication(), RegistrationIntentService.class).putExtra("REFRESH", true);
        Robolectric.buildIntentService(RegistrationIntentService.class, refresh).create().handleIntent();
        waitFor(() -> api.requests.contains("PUT /tickets/update-token/"));
        assertNotNull(MyApp.getInstance().getDeviceToken());
        assertEquals(MyApp.getInstance().getDeviceToken(), api.data.getJSONObject("user").getString("device_token"));
    }
}
