package com.pelmevex.intranet;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Html;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.pelmevex.intranet.dom.User;

import org.json.JSONException;

/**
 * The application: holds the image loader and the session (the stored user, its token and the
 * logged-in flag), kept in preferences across restarts.
 */
public class MyApp extends Application {
    private static final String PREFERENCES = "MIA_PREFERENCES";
    private static MyApp instance;

    public static ImageLoader imageLoader;
    /**
     * Token of the stored user, sent by every APIConnection.
     */
    public static String token_id;
    public static boolean isUserLoged;
    /**
     * Base address of the CRM API; every request URL starts with it.
     */
    public static String api_url = "https://www.ticket-desk.example/crm-api";

    public User user;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).build())
                .build());
        checkParameters();
    }

    private SharedPreferences getPreferences() {
        return getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void saveUser(User user) {
        this.user = user;
        token_id = user.token;
        getPreferences().edit().putString("user", user.toString()).apply();
    }

    public void setUserLogedStatus(boolean status) {
        isUserLoged = status;
        getPreferences().edit().putBoolean("is_user_loged", status).apply();
    }

    /**
     * Loads the stored session: the logged-in flag, the user and its token.
     */
    public void checkParameters() {
        SharedPreferences pref = getPreferences();
        isUserLoged = pref.getBoolean("is_user_loged", false);
        try {
            user = User.getInstance(pref.getString("user", null));
        } catch (JSONException e) {
            user = new User();
        }
        token_id = user.token;
    }

    /**
     * The token RegistrationIntentService saved, or null before it has run.
     */
    public String getDeviceToken() {
        return getSharedPreferences("MIA_PREFERENCES_GCM", Context.MODE_PRIVATE)
                .getString(RegistrationIntentService.TOKEN_GCM, null);
    }

    public DisplayImageOptions getDisplayImageloaderOptionsRounded() {
        return new DisplayImageOptions.Builder().cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(1000)).build();
    }

    /**
     * A picked image's Uri as a file Uri when the media store knows its file, else as it is.
     */
    public static String getPath(Uri uri, Context context) {
        if (uri == null)
            return null;
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst() && cursor.getString(0) != null)
                        return Uri.fromFile(new java.io.File(cursor.getString(0))).toString();
                } finally {
                    cursor.close();
                }
            }
        }
        return uri.toString();
    }

    /**
     * True when some installed app views application/pdf.
     */
    public static boolean isPDFSupported(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setType("application/pdf");
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static String removeHtml(String html) {
        return html == null ? null : Html.fromHtml(html).toString().trim();
    }
}
