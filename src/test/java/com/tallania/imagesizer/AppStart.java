package com.tallania.imagesizer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.InAppBillingService;
import com.android.volley.u.AfraHelper;
import com.facebook.internal.FacebookInitProvider;
import com.obtetro.promotionlibray.utils.PromotionSPFUtils;
import com.tallania.imagesizer.constants.SystemConstant;
import com.tallania.imagesizer.tools.ShareStoreProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import devicestub.MediaStoreProvider;

/**
 * The start: runs the app under Robolectric as Android would, the manifest's Application and then
 * the launcher activity, with the device's part played by stubs/, and writes a PNG of each screen it
 * reaches. README: mvn -q test -Dtest=AppStart -Dpictures=DIR -Dscreens=DIR
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    public static final Intent BILLING = new Intent("com.android.vending.billing.InAppBillingService.BIND")
            .setPackage("com.android.vending");

    /**
     * A new process (the app's static state as at a fresh start) on the device: the manifest's
     * provider created as at app start, permissions granted, a media store of the folder's
     * pictures, the billing service.
     */
    public static Application host(File pictures, IBinder billing) {
        ShareStoreProcess._instance = null;
        AfraHelper.TEMP_IMAGE_PATH = null;
        SystemConstant.SINGLE = false;
        ReflectionHelpers.setStaticField(PromotionSPFUtils.class, "_instance", null);
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.tallania.imagesizer.FacebookInitProvider");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MediaStoreProvider.folder = pictures;
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(BILLING,
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
        return app;
    }

    /** Lets the main thread and the app's background loads run for about the given time. */
    public static void idle(int millis) throws InterruptedException {
        for (int waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Opens the activity that the given one started, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(1000);
        return activity;
    }

    static void screenshot(Activity activity, File file) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        File screens = new File(System.getProperty("screens", "target/screens"));
        screens.mkdirs();
        Application app = host(new File(System.getProperty("pictures", "pictures")), new InAppBillingService());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity welcome = Robolectric.buildActivity(launcher, launch).setup().get();
        screenshot(welcome, new File(screens, "1-welcome.png"));
        idle(500);
        Activity main = next(welcome);
        idle(2000);
        screenshot(main, new File(screens, "2-grid.png"));
        System.out.println("screens written to " + screens.getAbsolutePath());
    }
}
