/*
 * Static helpers used across the app: press feedback for buttons, analytics events, dp conversion,
 * starting the camera and album pickers, saving a bitmap to the public Pictures folder and
 * registering it with MediaStore, share and mail intents aimed at a chosen app or a chooser,
 * toasts, cancelling the app's notification, and version and device strings. The methods hold no
 * state and do not call one another except through BitmapTool.saveBitmap, shareToPackage and the
 * two-argument showToast.
 */
package com.tallania.imagesizer.tools;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.android.volley.u.AfraHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.tallania.imagesizer.ImageSizerApp;
import com.tallania.imagesizer.constants.SystemConstant;

import java.io.File;

public class Utils {

    /** Dims a button while it is pressed; returns false so the click still fires. */
    public static final View.OnTouchListener buttonOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // CANCEL restores full alpha too, so a touch that slides off the button does
                    // not leave it dimmed.
                    v.setAlpha(1f);
                    break;
            }
            return false;
        }
    };

    public static void addEventAnalytics(String category, String action) {
        // Goes through ImageSizerApp's tracker; each call sends one event hit carrying only
        // category and action.
        ImageSizerApp.getInstance().getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category).setAction(action).build());
    }

    /** Uses the system density so it works before any Activity exists. */
    public static int dip2px(int dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.625 gives
        // 26.25, then 26; 3 dp at density 1.5 gives 4.5, then 5.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static String getCacheFolder(Context context) {
        // Lives under the external storage root; the returned path ends in a slash so callers can
        // append a file name directly.
        File dir = new File(Environment.getExternalStorageDirectory(), SystemConstant.CACHE_ROOT_IMG_DIR);
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    public static void takePicture(Activity activity) {
        File file = ImageSizerApp.getInstance().getTempImageFile();
        // a stale capture would look like a new one to onActivityResult
        file.delete();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        // own ClipData keeps the platform (targetSdk < 30) from creating an empty TEMP.jpg that passes for a capture
        intent.setClipData(ClipData.newRawUri("", Uri.fromFile(file)));
        // The photo is written to the temp file rather than returned in the result Intent; the
        // caller handles REQUEST_TAKE_PICTURE in onActivityResult.
        activity.startActivityForResult(intent, SystemConstant.REQUEST_TAKE_PICTURE);
    }

    public static void selectFromAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The picked image's content Uri comes back in the result Intent under
        // REQUEST_SELECT_PHOTO.
        activity.startActivityForResult(intent, SystemConstant.REQUEST_SELECT_PHOTO);
    }

    public static void saveImageToGallery(Context context, Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The millisecond timestamp keeps names distinct between saves; saveBitmap returns null on
        // failure, and then nothing is registered.
        String path = BitmapTool.saveBitmap(bitmap, new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath());
        if (path == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // Inserting a row with the file path in DATA registers the already written JPEG with
        // MediaStore so gallery apps list it.
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static void createFacebookIntent(Activity activity, String type, String path) {
        shareToPackage(activity, type, path, AfraHelper.PACKAGE_NAME_FACEBOOK);
    }

    public static void createInstagramIntent(Activity activity, String type, String path) {
        shareToPackage(activity, type, path, AfraHelper.PACKAGE_NAME_INS);
    }

    private static void shareToPackage(Activity activity, String type, String path, String pkg) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        // Targets only the package named by the AfraHelper constant; if that app is not installed,
        // startActivity throws ActivityNotFoundException.
        intent.setPackage(pkg);
        activity.startActivity(intent);
    }

    public static void sendMail(Activity activity, String to, String subject, String body, String attachmentPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Without an attachment the mail type message/rfc822 is used; with one, image/jpeg,
        // matching the attached file.
        intent.setType(attachmentPath == null ? "message/rfc822" : "image/jpeg");
        // EXTRA_EMAIL must be a String array, even for one recipient.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (attachmentPath != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(attachmentPath)));
        }
        activity.startActivity(Intent.createChooser(intent, subject));
    }

    public static void sendMessage(Activity activity, String to, String body, String imagePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra("address", to);
        intent.putExtra("sms_body", body);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        // No chooser here, so the system resolves the intent directly and asks the user only when
        // several apps match.
        activity.startActivity(intent);
    }

    public static void shareWithLocal(Activity activity, String title, String text, String imagePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        activity.startActivity(Intent.createChooser(intent, title));
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String title, String message) {
        // Example: title "Error" and message "Disk full" show "Error: Disk full"; a null or empty
        // title shows only the message.
        showToast(context, TextUtils.isEmpty(title) ? message : title + ": " + message);
    }

    public static void cancelNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only the notification posted under the MOOD_NOTIFICATIONS id; the app's other
        // notifications stay.
        nm.cancel(SystemConstant.MOOD_NOTIFICATIONS);
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getDeviceInfo() {
        // Two leading newlines separate it from the text it is appended to; the rest reads
        // manufacturer, model, Android release and SDK level.
        return "\n\n" + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (SDK " + Build.VERSION.SDK_INT + ")";
    }
}
