/*
 * Robolectric tests of the screen that shares or saves an edited picture. setUp hosts the app in a
 * fresh folder with a billing service that reports no purchases, writes a small red JPEG and
 * builds the Intent that opens OutputActivity with a filter, a frame and that picture's path.
 * output() builds and resumes the activity, and each test then taps its buttons through tap(). The
 * started intents, dialogs, toasts, clipboard text and the activity's result are then checked. The
 * tests cover sharing to every target, sharing to apps that are not installed, restarting, and a
 * missing picture.
 */
package com.tallania.imagesizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.tallania.imagesizer.tools.ShareStoreProcess;
import com.tallania.imagesizer.ui.control.OutputActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class OutputTest {
    /**
     * A new folder per test holds both the app's data folder and the JPEG, and JUnit deletes it
     * after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private String picture;
    private Intent open;

    @Before
    public void setUp() throws Exception {
        app = AppStart.host(tmp.newFolder(), new InAppBillingService());
        File jpeg = tmp.newFile("TEMP.jpg");
        // A 40x30 red bitmap compressed as a quality-90 JPEG gives the activity a real, decodable
        // file at a known path.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        picture = jpeg.getAbsolutePath();
        // The filter "Mono", frame "Two" and the picture path are the extras the activity reads;
        // withoutAPictureTheScreenClosesAtOnce removes the path again.
        open = new Intent(app, OutputActivity.class).putExtra("filterName", "Mono")
                .putExtra("frameName", "Two").putExtra("imagePath", picture);
    }

    private OutputActivity output() throws InterruptedException {
        // setup() runs create, start and resume. The idle call then gives work queued during setup
        // time to run before any view is checked.
        OutputActivity out = Robolectric.buildActivity(OutputActivity.class, open).setup().get();
        AppStart.idle(100);
        return out;
    }

    private void install(String pkg) {
        // Registering the package with the shadow PackageManager makes the activity see that app
        // as installed; both packageName fields are filled.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private Intent tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // getNextStartedActivity hands back and consumes the next started intent, or null if none,
        // so a null result means the tap started nothing directly.
        return shadowOf(a).getNextStartedActivity();
    }

    private void assertShares(Intent send, String pkg) {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream must be a file Uri of the very path written in setUp.
        assertEquals(Uri.fromFile(new File(picture)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // A null package means the send intent is not aimed at one app.
        assertEquals(pkg, send.getPackage());
    }

    private Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser carries the real send intent in EXTRA_INTENT, which is returned for
        // assertShares.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private String clip(Context c) {
        ClipData data = ((ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        // Null when the clipboard holds nothing; otherwise the text of the first item.
        return data == null ? null : data.getItemAt(0).getText().toString();
    }

    @Test
    public void sharesThePictureEveryWayAndSaves() throws Exception {
        install("com.instagram.android");
        install("com.facebook.katana");
        OutputActivity out = output();
        String caption = out.getString(R.string.instagram_default_content);
        // The banner is gone because AdView reports a network error on every load. The share_ad
        // panel stays visible, titled "Frame", and its button opens the collage app's store page.
        assertEquals(View.GONE, out.findViewById(R.id.adView_output_page).getVisibility());
        View panel = out.findViewById(R.id.share_ad);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Frame", ((TextView) panel.findViewById(R.id.share_ad_title)).getText().toString());
        Intent store = tap(out, R.id.share_ad_call_to_action);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.tallania.photocollage", store.getDataString());

        // The Instagram tap starts nothing at once. It opens a dialog, and OK starts the share,
        // closes the dialog and copies the default caption to the clipboard.
        assertNull(tap(out, R.id.instagram_button));
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.findViewById(R.id.button_ok).performClick();
        assertShares(shadowOf(out).getNextStartedActivity(), "com.instagram.android");
        assertFalse(share.isShowing());
        assertEquals(caption, clip(out));

        ((ClipboardManager) out.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, ""));
        // The clipboard was just emptied, so finding the caption again proves the Facebook share
        // copies it too.
        assertShares(tap(out, R.id.facebook_button), "com.facebook.katana");
        assertEquals(caption, clip(out));
        // Email and "more" go through a chooser, while message sends directly; none of the three
        // names a package.
        assertShares(chosen(tap(out, R.id.email_button)), null);
        assertShares(tap(out, R.id.message_button), null);
        assertShares(chosen(tap(out, R.id.more_button)), null);

        // Save closes the screen with RESULT_OK and a "finish" extra set to true.
        tap(out, R.id.save_button);
        assertTrue(out.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(out).getResultCode());
        assertTrue(shadowOf(out).getResultIntent().getBooleanExtra("finish", false));
    }

    @Test
    public void instagramAndFacebookNotInstalledOnlyToast() throws Exception {
        OutputActivity out = output();
        String toast = out.getString(R.string.no_application_do);
        // With neither app installed, each button only shows the no_application_do toast. The
        // reset before each tap makes the toast read belong to that tap.
        for (int id : new int[]{R.id.instagram_button, R.id.facebook_button}) {
            ShadowToast.reset();
            assertNull(tap(out, id));
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }
        // No share dialog was ever shown and nothing was copied.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(clip(out));
    }

    @Test
    public void restartSetsTheFlagAndCloses() throws Exception {
        OutputActivity out = output();
        tap(out, R.id.restart_view);
        assertTrue(out.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(out).getResultCode());
        assertTrue(shadowOf(out).getResultIntent().getBooleanExtra("restart", false));
        // Besides the result extra, restart also sets the flag on the ShareStoreProcess singleton,
        // which outlives the activity.
        assertTrue(ShareStoreProcess.getInstance().getRestartOver());
    }

    @Test
    public void withoutAPictureTheScreenClosesAtOnce() {
        open.removeExtra("imagePath");
        // Only create() runs, since the activity already finishes in onCreate when imagePath is
        // absent.
        assertTrue(Robolectric.buildActivity(OutputActivity.class, open).create().get().isFinishing());
    }
}
