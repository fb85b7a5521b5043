/*
 * Robolectric tests of the promotion library's app list, fed by a local PromotionServer that
 * serves files from stubs/promotion-data. setUp starts that server on a free port and points the
 * JVM's HTTP proxy properties at it, so the library's OkHttp requests reach it whatever host they
 * name; tearDown stops it and clears the properties. open() starts the list screen with an
 * optional style, and loaded() waits for the fetch to finish. The tests cover the list reached
 * from the main screen with icons and links, the five-minute cache and black style, an answer
 * arriving during onCreate, and the fallback item when nothing can be fetched.
 */
package com.tallania.imagesizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.google.common.util.concurrent.MoreExecutors;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtetro.promotionlibray.R;
import com.obtetro.promotionlibray.activity.PromotionLibrayActivity;
import com.obtetro.promotionlibray.api.IAppItem;
import com.obtetro.promotionlibray.http.OkhttpClientManager;
import com.obtetro.promotionlibray.utils.PromotionLibConstants;
import com.obtetro.promotionlibray.utils.PromotionSPFUtils;
import com.obtetro.promotionserver.PromotionServer;
import com.sun.net.httpserver.HttpServer;
import com.tallania.imagesizer.ui.control.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * The tall 360x1600dp screen is meant to leave room for both list rows to be laid out, because the
 * tests reach rows through getChildAt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class PromotionTest {
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // ImageLoader is a process-wide singleton, so one left initialized by an earlier test is
        // destroyed and this test's screen sets it up afresh.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        // Port 0 lets the system choose a free port, which is read back for the proxy setting.
        server = PromotionServer.start(0, new File("stubs/promotion-data"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        app = AppStart.host(tmp.newFolder(), new InAppBillingService());
    }

    @After
    public void tearDown() {
        // stop(0) closes the server at once without waiting for open exchanges.
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private PromotionLibrayActivity open(String style) {
        Intent intent = new Intent(app, PromotionLibrayActivity.class);
        // Without the extra the library uses its default style, whose background the tests find
        // white; PROMOTION_LIB_SYTLE_BLACK gives black.
        if (style != null) intent.putExtra(PromotionLibConstants.PROMOTION_LIB_SYTLE_KEY, style);
        return Robolectric.buildActivity(PromotionLibrayActivity.class, intent).setup().get();
    }

    private static View progress(Activity a) {
        return a.findViewById(R.id.promo_data_progressBar);
    }

    /** Waits for OkHttp's answer: the progress bar goes once the list is in. */
    private static ListView loaded(Activity a) throws InterruptedException {
        // At most 300 waits of 50 ms, about 15 seconds. The assertion then fails if the bar is
        // still shown, and the last 200 ms let the rows and their images settle.
        for (int i = 0; i < 300 && progress(a).getVisibility() != View.GONE; i++) AppStart.idle(50);
        assertEquals(View.GONE, progress(a).getVisibility());
        AppStart.idle(200);
        return a.findViewById(R.id.promotionlib_allapp_list_lv);
    }

    private static List<String> shown(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((IAppItem) list.getAdapter().getItem(i)).getAppName());
        }
        return names;
    }

    private static int background(Activity a) {
        // This relies on the root background being a plain ColorDrawable; any other drawable makes
        // the cast throw.
        return ((ColorDrawable) a.findViewById(R.id.promotionlib_allapp_root_rl).getBackground()).getColor();
    }

    private static int centre(android.graphics.Bitmap b) {
        // Comparing one centre pixel is enough to tell which icon file was shown.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void titleButtonListsUninstalledAppsWithIconsAndOpensTheirPages() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // The right title button on the main screen opens the promotion list, and AppStart.next
        // returns the activity started from main.
        main.findViewById(com.tallania.imagesizer.R.id.right_title_btn).performClick();
        AppStart.idle(200);
        PromotionLibrayActivity promo = AppStart.next(main);
        ListView list = loaded(promo);
        assertEquals(Color.WHITE, background(promo));
        assertEquals(List.of("Collage Grid", "Square Cam"), shown(list));
        String[] icons = {"collagegrid", "squarecam"};
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            assertEquals(shown(list).get(i), ((TextView) row.findViewById(R.id.app_detial_item_detail_title_tv)).getText());
            int want = centre(BitmapFactory.decodeFile("stubs/promotion-data/icons/" + icons[i] + ".png"));
            RoundedImageView icon = row.findViewById(R.id.app_detial_item_icon_iv);
            // Icons arrive asynchronously through ImageLoader. Each row is polled up to 100 times
            // 50 ms, about 5 seconds, until its centre pixel matches the icon file decoded from
            // disk.
            for (int t = 0; t < 100 && centre(((RoundedDrawable) icon.getDrawable()).getSourceBitmap()) != want; t++) {
                AppStart.idle(50);
            }
            assertEquals(want, centre(((RoundedDrawable) icon.getDrawable()).getSourceBitmap()));
        }
        // Row 1 built with no view to recycle hides its image area. Recycling that same view for
        // row 0 must show it again, so the adapter has to set the visibility for every row, not
        // only on inflation.
        View bare = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, bare.findViewById(R.id.app_detial_item_img_rl).getVisibility());
        View reused = list.getAdapter().getView(0, bare, list);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.app_detial_item_img_rl).getVisibility());
        // Clicking row 1 opens its Play Store page, which is STORE followed by that app's package.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent row = shadowOf(promo).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, row.getAction());
        assertEquals(STORE + "com.example.squarecam", row.getDataString());
        // The brand area opens the brand's own site.
        promo.findViewById(R.id.promotionlib_allapp_brand_rl).performClick();
        Intent brand = shadowOf(promo).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, brand.getAction());
        assertEquals("http://www.promo-brand.example", brand.getDataString());
    }

    @Test
    public void listIsCachedFiveMinutesAndShownWhenTheServerIsDown() throws Exception {
        // The first open fetches the list and caches it; the server is then stopped.
        loaded(open(null));
        server.stop(0);
        PromotionLibrayActivity stale;
        // A loopback socket with backlog 1 acts as a proxy that accepts but never answers. Its
        // 1-second timeout lets the test detect whether any request was attempted.
        try (ServerSocket down = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            down.setSoTimeout(1000);
            System.setProperty("http.proxyPort", String.valueOf(down.getLocalPort()));
            PromotionLibrayActivity black = open(PromotionLibConstants.PROMOTION_LIB_SYTLE_BLACK);
            // accept timing out proves the black-style screen made no request and showed the list
            // cached under five minutes ago, with no progress bar.
            assertThrows(SocketTimeoutException.class, down::accept);
            assertEquals(View.GONE, progress(black).getVisibility());
            assertEquals(List.of("Collage Grid", "Square Cam"), shown(black.findViewById(R.id.promotionlib_allapp_list_lv)));
            assertEquals(Color.BLACK, background(black));

            // Moving the last update 301 seconds back puts it just past the 300-second limit, so
            // the next open must refresh.
            PromotionSPFUtils.getInstance(app).setSpfPromotionLastUpdateTime(System.currentTimeMillis() - 301_000L);
            stale = open(null);
            down.setSoTimeout(10_000);
            // This time a connection does arrive within 10 seconds and is closed unanswered, so
            // the refresh fails while the progress bar is still shown.
            down.accept().close();
            assertEquals(View.VISIBLE, progress(stale).getVisibility());
        }
        // After the failed refresh, the stale cached list is still shown.
        assertEquals(List.of("Collage Grid", "Square Cam"), shown(loaded(stale)));
    }

    @Test
    public void answerArrivingWhileTheScreenIsBuiltIsListed() throws Exception {
        // The manager's private client is swapped by reflection for one whose Dispatcher runs
        // calls on the calling thread. The answer therefore arrives synchronously inside onCreate,
        // before the screen is fully built.
        Field client = OkhttpClientManager.class.getDeclaredField("mOkHttpClient");
        client.setAccessible(true);
        Dispatcher atOnce = new Dispatcher(MoreExecutors.newDirectExecutorService());
        client.set(OkhttpClientManager.getInstance(), new OkHttpClient.Builder().dispatcher(atOnce).build());
        try {
            assertEquals(List.of("Collage Grid", "Square Cam"), shown(loaded(open(null))));
        } finally {
            // Clearing the field in finally keeps the same-thread client from outliving this test,
            // even when the assertion fails.
            client.set(OkhttpClientManager.getInstance(), null);
        }
    }

    @Test
    public void nothingCachedAndServerDownShowsTheDefaultItem() throws Exception {
        // With the server stopped before any fetch there is neither a cache nor a reachable proxy,
        // so the screen lists only its built-in ImageSizer item pointing at this app's store page.
        server.stop(0);
        ListView list = loaded(open(null));
        assertEquals(List.of("ImageSizer"), shown(list));
        assertEquals(STORE + "com.tallania.imagesizer", ((IAppItem) list.getAdapter().getItem(0)).getAppStoreUrl());
    }
}
