/*
 * Robolectric tests of the launcher and photo grid: setUp writes three solid JPEGs, p0 red, p1
 * green and p2 blue, plus a p3 holding plain text, serves the folder as the device's pictures
 * through AppStart.host, and fixes the camera's expected TEMP.jpg path. Tests launch the
 * manifest's launcher activity, follow it to MainActivity with AppStart.next, then check grid
 * order and cells, camera and album results, permission refusals, the title menu, back handling
 * and the Firebase token service, mostly by reading the intents Robolectric records. Pictures are
 * expected newest first, so grid cell 0 is p2 and cell 2 is p0.
 */
package com.tallania.imagesizer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.android.volley.Consts;
import com.tallania.imagesizer.tools.MyFirebaseInstanceIdService;
import com.tallania.imagesizer.ui.control.ImageEffectActivity;
import com.tallania.imagesizer.ui.control.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Jobs 1-5, 7 and 15: start, photo grid, camera, album, title menu, exit, Firebase token. */
@RunWith(RobolectricTestRunner.class)
public class GridTest {
    /**
     * Fresh folder for each test, deleted afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Colours of p0, p1 and p2 in order; grid checks index it backwards because cells list newest
     * first.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    /**
     * Absolute paths of p0..p2, compared against editor extras and picker results.
     */
    private final String[] paths = new String[3];
    private Application app;
    private File temp;

    @Before
    public void setUp() throws Exception {
        File dir = tmp.newFolder("pictures");
        for (int i = 0; i < 3; i++) paths[i] = jpeg(new File(dir, "p" + i + ".jpg"), COLORS[i]);
        // p3 has a .jpg name but text bytes; the listing test expects only three paths, so it must
        // be left out.
        Files.write(new File(dir, "p3.jpg").toPath(), "not a picture".getBytes());
        app = AppStart.host(dir, new InAppBillingService());
        // Camera output location the app is expected to use, under its external cache image
        // folder.
        temp = new File(Environment.getExternalStorageDirectory(), "Android/data/com.tallania.imagesizer/cache/image/TEMP.jpg");
    }

    private static String jpeg(File file, int color) throws Exception {
        // Solid 40 x 30 picture; mkdirs is needed because temp's cache folder may not exist yet.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getAbsolutePath();
    }

    private Activity launch() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity welcome = Robolectric.buildActivity(type, launch).setup().get();
        // Only the main looper advances here, for 300 ms, unlike AppStart.idle, which also sleeps
        // for background threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return welcome;
    }

    private static void assertEditor(Activity from, String path) {
        // Consumes the next recorded start, so each call checks one launch.
        Intent editor = shadowOf(from).getNextStartedActivity();
        assertEquals(ImageEffectActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(path, editor.getStringExtra("imagePath"));
    }

    /** Whether each cell shows its picture's decoded pixels, newest first. */
    private static boolean showsPictures(GridView grid) {
        // Fails while any of the first three cells lacks a bitmap or its centre differs from the
        // expected colour by more than 40 summed over channels; cell 0 expects COLORS[2], blue,
        // from p2.
        for (int i = 0; i < 3; i++) {
            Drawable d = ((ImageView) grid.getChildAt(i).findViewById(R.id.image_view)).getDrawable();
            if (!(d instanceof BitmapDrawable)) return false;
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2), e = COLORS[2 - i];
            if (Math.abs(Color.red(e) - Color.red(c)) + Math.abs(Color.green(e) - Color.green(c))
                    + Math.abs(Color.blue(e) - Color.blue(c)) > 40) return false;
        }
        return true;
    }

    /**
     * The welcome screen fills the app's photo list newest first and without p3, then starts
     * MainActivity.
     */
    @Test
    public void startLoadsPicturesNewestFirstAndOpensGrid() throws Exception {
        Activity welcome = launch();
        List<String> listed = new ArrayList<>();
        for (HashMap<String, Object> item : ImageSizerApp.getInstance().getPhotoListData())
            listed.add((String) item.get(Consts.MAP_KEY_IMAGE_PAHT));
        assertEquals(Arrays.asList(paths[2], paths[1], paths[0]), listed);
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startWithStorageDeniedToastsAndCloses() throws Exception {
        // With storage denied, the welcome screen asks for WRITE_EXTERNAL_STORAGE alone; refusing
        // it shows a toast, finishes the screen and starts nothing.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity welcome = launch();
        ShadowActivity.PermissionsRequest asked = shadowOf(welcome).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // Clearing recorded starts first means the null check below sees only what the refusal
        // starts.
        shadowOf(welcome).clearNextStartedActivities();
        welcome.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertTrue(welcome.isFinishing());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    /**
     * The grid has four columns and three square cells. Tapping cell 1 opens the editor on p1; in
     * a picker opened with forResult, tapping cell 2 returns p0's path with RESULT_OK, finishes
     * and opens no editor.
     */
    @Test
    public void gridShowsSquareCellsAndTapOpensEditorOrReturnsPath() throws Exception {
        MainActivity main = AppStart.next(launch());
        GridView grid = main.findViewById(R.id.grid_view);
        assertEquals(4, grid.getNumColumns());
        assertEquals(3, grid.getChildCount());
        for (int i = 0; i < 3; i++) {
            ViewGroup.LayoutParams cell = grid.getChildAt(i).getLayoutParams();
            assertTrue(cell.width > 0 && cell.width == cell.height);
        }
        // Polls up to 50 times, about five seconds, because the thumbnails decode in the
        // background.
        for (int t = 0; t < 50 && !showsPictures(grid); t++) AppStart.idle(100);
        assertTrue(showsPictures(grid));
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEditor(main, paths[1]);

        MainActivity picker = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("forResult", true)).setup().get();
        GridView pickerGrid = picker.findViewById(R.id.grid_view);
        pickerGrid.performItemClick(pickerGrid.getChildAt(2), 2, 2);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(paths[0], shadowOf(picker).getResultIntent().getStringExtra("imagePath"));
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    /**
     * The camera intent asks for output at temp's file URI with request code 2000; once a picture
     * is written there, RESULT_OK opens the editor on temp.
     */
    @Test
    public void cameraCaptureOpensEditorOnTempJpeg() throws Exception {
        MainActivity main = AppStart.next(launch());
        main.findViewById(R.id.take_pic).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(Uri.fromFile(temp), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertEquals(2000, camera.requestCode);
        // The file must exist before the result arrives, as a real camera would have written it.
        jpeg(temp, Color.YELLOW);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEditor(main, temp.getAbsolutePath());
    }

    /**
     * Cancelling the capture opens nothing even though temp already holds a file. With the camera
     * permission denied, the button asks for permissions with CAMERA first; refusing every one
     * shows the not-granted toast and no capture starts.
     */
    @Test
    public void cameraRefusedToastsAndCancelledCaptureOpensNothing() throws Exception {
        MainActivity main = AppStart.next(launch());
        jpeg(temp, Color.YELLOW); // a stale capture must not count as a new one
        main.findViewById(R.id.take_pic).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());

        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.take_pic).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // The request may list more than CAMERA, so every entry is refused.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        shadowOf(main).clearNextStartedActivities();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        assertEquals(main.getString(R.string.permission_not_granted), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    /**
     * ACTION_PICK uses request code 2001; returning media id 2 is expected to open the editor on
     * p1, and a cancelled pick opens nothing.
     */
    @Test
    public void albumPickOpensEditorOnPickedPathAndCancelOpensNothing() throws Exception {
        MainActivity main = AppStart.next(launch());
        main.findViewById(R.id.left_title_btn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(2001, pick.requestCode);
        Uri item = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2);
        assertEquals("content://media/external/images/media/2", item.toString());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(item));
        assertEditor(main, paths[1]);

        main.findViewById(R.id.left_title_btn).performClick();
        pick = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Tapping the title shows the dropdown and the mask with version 1.0; rate opens the app's
     * market page, feedback opens a chooser around a send intent whose text carries the device
     * model and Android release, and tapping the mask hides both after 300 ms.
     */
    @Test
    public void titleMenuOpensRatesSendsFeedbackAndMaskCloses() throws Exception {
        MainActivity main = AppStart.next(launch());
        main.findViewById(R.id.title_view).performClick();
        View dropdown = main.findViewById(R.id.dropdown_title_layout), mask = main.findViewById(R.id.mask_layout);
        assertEquals(View.VISIBLE, dropdown.getVisibility());
        assertEquals(View.VISIBLE, mask.getVisibility());
        assertEquals("1.0", ((TextView) main.findViewById(R.id.version_view)).getText().toString());

        main.findViewById(R.id.rate_view).performClick();
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.tallania.imagesizer", rate.getDataString());

        main.findViewById(R.id.feedback_view).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(Build.MODEL + ", Android " + Build.VERSION.RELEASE));

        mask.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, dropdown.getVisibility());
        assertEquals(View.GONE, mask.getVisibility());
    }

    /**
     * Back on the grid, with the editor open above it, is consumed and finishes the welcome
     * screen, the grid and the editor together.
     */
    @Test
    public void backOnGridFinishesEveryScreen() throws Exception {
        Activity welcome = launch();
        MainActivity main = AppStart.next(welcome);
        GridView grid = main.findViewById(R.id.grid_view);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity editor = AppStart.next(main);
        // onKeyDown is called directly; true means the grid handled back itself.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AppStart.idle(100);
        assertTrue(welcome.isFinishing() && main.isFinishing() && editor.isFinishing());
    }

    /**
     * Delivering a token-refresh event to the service writes exactly one log line under its tag;
     * with no token under test it ends in null.
     */
    @Test
    public void firebaseTokenRefreshLogsWhetherTokenCame() {
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT");
        Robolectric.buildService(MyFirebaseInstanceIdService.class, event).create().startCommand(0, 1);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MyFirebaseInstanceId");
        assertEquals(1, logs.size());
        assertEquals("refreshedToken1: null", logs.get(0).msg);
    }
}
