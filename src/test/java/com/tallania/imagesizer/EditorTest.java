/*
 * Robolectric tests of the image editor: each test writes a 200 px JPEG of four coloured quadrants
 * into a temporary folder that AppStart.host also serves as the media store, opens
 * ImageEffectActivity on it, then presses tool buttons, list items and seek bars and checks the
 * decoded bitmaps, view scales, backgrounds, dialogs, toasts and started intents. Each click or
 * tap is followed by an 800 ms idle, so the editor's background work lands before the asserts read
 * the views. Colours that went through JPEG are checked with near, and expected lookup colours are
 * read from drawable resources with table.
 */
package com.tallania.imagesizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.tallania.imagesizer.tools.ShareStoreProcess;
import com.tallania.imagesizer.tools.Utils;
import com.tallania.imagesizer.ui.control.ImageEffectActivity;
import com.tallania.imagesizer.ui.control.MainActivity;
import com.tallania.imagesizer.ui.control.OutputActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so pictures never
     * carry over between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Quadrant colours of the test picture as open passes them to jpeg: red top-left, green
     * top-right, blue bottom-left, white bottom-right.
     */
    static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE, WHITE = Color.WHITE;
    /**
     * The editor under test; paidBillingUnlocksAndSortsByName replaces it with one opened on a
     * purchasing billing stub.
     */
    ImageEffectActivity act;
    File pics;

    /**
     * Runs before each test; host resets the app's static state, so every test starts as a new
     * process with the default billing stub.
     */
    @Before
    public void setUp() throws Exception {
        pics = tmp.newFolder("pics");
        act = open(new InAppBillingService());
    }

    ImageEffectActivity open(IBinder billing) throws Exception {
        android.app.Application ctx = AppStart.host(pics, billing);
        // The picture is written into pics before the activity is built, so the file exists when
        // the editor reads the imagePath extra.
        String path = jpeg("a.jpg", RED, GREEN, BLUE, WHITE);
        ImageEffectActivity a = Robolectric.buildActivity(ImageEffectActivity.class,
                new Intent(ctx, ImageEffectActivity.class).putExtra("imagePath", path)).setup().get();
        // Gives the editor one second to decode and lay out the picture before any test reads the
        // cells.
        AppStart.idle(1000);
        return a;
    }

    /** A 200 px JPEG of four quadrants: top-left, top-right, bottom-left, bottom-right. */
    String jpeg(String name, int tl, int tr, int bl, int br) throws Exception {
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        int[] q = {tl, tr, bl, br};
        // The quadrant index is (y/100)*2 + x/100: pixel (150, 30) gives 0*2+1 = 1, top-right;
        // pixel (30, 170) gives 1*2+0 = 2, bottom-left.
        for (int y = 0; y < 200; y++) for (int x = 0; x < 200; x++) b.setPixel(x, y, q[(y / 100) * 2 + x / 100]);
        File f = new File(pics, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // JPEG at quality 95 is lossy, which is why colour checks on these pictures use near
            // rather than equality.
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return f.getAbsolutePath();
    }

    /**
     * Compares blue (shift 0), green (8) and red (16) separately and ignores alpha; each must
     * differ by under 40. Example: want 0xffff0000, got 0xfff00a05 passes, with differences 15, 10
     * and 5.
     */
    static void near(int want, int got) {
        for (int s = 0; s <= 16; s += 8)
            assertTrue(String.format("want %08x got %08x", want, got), Math.abs((want >> s & 255) - (got >> s & 255)) < 40);
    }

    /**
     * Samples at a fraction of the size: 0.25 of a 200 px bitmap is pixel 50, the centre of the
     * top-left quadrant; fractions must stay below 1 or getPixel falls outside the bitmap.
     */
    static int px(Bitmap b, float fx, float fy) {
        return b.getPixel((int) (fx * b.getWidth()), (int) (fy * b.getHeight()));
    }

    /**
     * Assumes the drawable is a BitmapDrawable; any other kind throws ClassCastException.
     */
    static Bitmap bmp(Drawable d) {
        return ((BitmapDrawable) d).getBitmap();
    }

    Bitmap shown(int cell) {
        return bmp(picture(cell).getDrawable());
    }

    /**
     * Depth-first walk that keeps descending into matched views, collecting every view with the id
     * in layout order.
     */
    static void all(View v, int id, List<View> out) {
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), id, out);
    }

    List<View> cells() {
        List<View> out = new ArrayList<>();
        // Cell indexes in the tests follow this order, with cell 0 holding the opened picture.
        all(act.findViewById(R.id.view_parent), R.id.layout_effect_view, out);
        return out;
    }

    ImageView picture(int cell) {
        return cells().get(cell).findViewById(R.id.image_view);
    }

    /**
     * The 800 ms idle lets work started by the click finish before the asserts run.
     */
    void click(int id) throws Exception {
        act.findViewById(id).performClick();
        AppStart.idle(800);
    }

    /** The list item at pos, scrolled into view. */
    View item(int pos) throws Exception {
        return item(R.id.horizon_listview, pos);
    }

    View item(int list, int pos) throws Exception {
        RecyclerView rv = act.findViewById(list);
        // scrollToPosition only requests a layout; measuring and laying out at the current bounds
        // runs it now, so the view holder for pos exists instead of
        // findViewHolderForAdapterPosition returning null.
        rv.scrollToPosition(pos);
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    void tap(View item, int id) throws Exception {
        item.findViewById(id).performClick();
        AppStart.idle(800);
    }

    void slide(int id, int p) {
        SeekBar s = act.findViewById(id);
        // setProgress from code reaches the listener with fromUser false, which ComboSeekBar
        // ignores; calling the listener again with true imitates a drag by the user.
        s.setProgress(p);
        shadowOf(s).getOnSeekBarChangeListener().onProgressChanged(s, p, true);
    }

    /**
     * Cell scale expected for fit progress p: p = 0 gives 0.5385, p = 3 gives 0.5 + 4/13*0.5 =
     * 0.6538, p = 12 gives exactly 1.
     */
    static float fitScale(int p) {
        return 0.5f + (1 + p) / 13f * 0.5f;
    }

    int table(int res) {
        // Takes the expected colour from a drawable resource's top-left pixel, so no colour values
        // are written into the tests.
        return BitmapFactory.decodeResource(act.getResources(), res).getPixel(0, 0);
    }

    @Test
    public void fitMirrorsRotatesShrinksAndScales() throws Exception {
        // Before any mirror the top-left sample is still the source's red quadrant.
        click(R.id.tools_fit);
        near(RED, px(shown(0), .25f, .25f));
        // Horizontal mirror swaps columns: top-left now shows green and bottom-right blue.
        click(R.id.tools_fit_mirror_horizontal);
        near(GREEN, px(shown(0), .25f, .25f));
        near(BLUE, px(shown(0), .75f, .75f));
        click(R.id.tools_fit_rotate);
        // Rotation is set on the image view, not applied to its bitmap.
        assertEquals(90f, picture(0).getRotation(), 0);
        // Broaden toggles the cell's horizontal scale: the first press gives 50/52 = 0.9615, the
        // second restores 1.
        click(R.id.tools_fit_broaden);
        assertEquals(50f / 52, cells().get(0).getScaleX(), 1e-4);
        click(R.id.tools_fit_broaden);
        assertEquals(1f, cells().get(0).getScaleX(), 1e-4);
        // Progress 3 scales the cell evenly on both axes to 0.6538.
        slide(R.id.seekbar_tools_fit, 3);
        assertEquals(fitScale(3), cells().get(0).getScaleX(), 1e-4);
        assertEquals(fitScale(3), cells().get(0).getScaleY(), 1e-4);
    }

    /**
     * Traces the buttons against the bitmap: vertical mirror swaps rows (top-left red becomes
     * blue); after one quarter turn the horizontal button swaps rows (back to red) and the
     * vertical button swaps columns (red to green); after a second turn horizontal swaps columns
     * again (green to red).
     */
    @Test
    public void mirrorAxesSwapAfterOddQuarterTurns() throws Exception {
        click(R.id.tools_fit);
        click(R.id.tools_fit_mirror_vertical);
        near(BLUE, px(shown(0), .25f, .25f));
        click(R.id.tools_fit_rotate);
        click(R.id.tools_fit_mirror_horizontal);
        near(RED, px(shown(0), .25f, .25f));
        click(R.id.tools_fit_mirror_vertical);
        near(GREEN, px(shown(0), .25f, .25f));
        click(R.id.tools_fit_rotate);
        click(R.id.tools_fit_mirror_horizontal);
        near(RED, px(shown(0), .25f, .25f));
    }

    String name(View item) {
        return ((TextView) item.findViewById(R.id.filter_name)).getText().toString();
    }

    /**
     * A list item counts as locked while its lock flag is visible.
     */
    boolean locked(View item) {
        return item.findViewById(R.id.lock_flag).getVisibility() == View.VISIBLE;
    }

    /**
     * A1 sits at position 1: its thumbnail centre, and both sampled quadrants after applying it,
     * equal the lookup resource's first pixel exactly. Position 15 is locked; confirming its
     * dialog runs a purchase the default stub refuses, so the toast reports the failure, the item
     * stays locked and the picture keeps A1.
     */
    @Test
    public void filtersPreviewApplyAndStayLockedUnpaid() throws Exception {
        click(R.id.tools_filter);
        View a1 = item(1);
        assertEquals("A1", name(a1));
        int lut = table(R.drawable.lkp_001);
        assertEquals(lut, px(bmp(((ImageView) a1.findViewById(R.id.filter_view)).getDrawable()), .5f, .5f));
        tap(a1, R.id.filter_view);
        assertEquals(lut, px(shown(0), .25f, .25f));
        assertEquals(lut, px(shown(0), .75f, .75f));
        View a2 = item(15);
        assertTrue(locked(a2));
        tap(a2, R.id.filter_view);
        // The dialog's OK button starts the purchase through the billing stub.
        ShadowDialog.getLatestDialog().findViewById(R.id.filter_button_ok).performClick();
        AppStart.idle(300);
        assertEquals("IabResult: Unable to buy item (response: 4)", ShadowToast.getTextOfLatestToast());
        assertTrue(locked(item(15)));
        assertEquals(lut, px(shown(0), .25f, .25f));
    }

    /**
     * Unpaid, the free filters lead the list in this order and are unlocked; K3 at position 14
     * turns both its thumbnail and the picture gray, and picking 00 brings back the source's red.
     */
    @Test
    public void filterListOrderAndGrayAndRemoval() throws Exception {
        click(R.id.tools_filter);
        String[] free = {"00", "A1", "A8", "AC", "AD"};
        for (int i = 0; i < free.length; i++) {
            assertEquals(free[i], name(item(i)));
            assertTrue(!locked(item(i)));
        }
        View k3 = item(14);
        assertEquals("K3", name(k3));
        int p = px(bmp(((ImageView) k3.findViewById(R.id.filter_view)).getDrawable()), .5f, .5f);
        // Gray means the red, green and blue channels are equal.
        assertTrue(Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p));
        tap(k3, R.id.filter_view);
        p = px(shown(0), .25f, .25f);
        assertTrue(Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p));
        tap(item(0), R.id.filter_view);
        // Filter 00 shows the picture unfiltered again.
        near(RED, px(shown(0), .25f, .25f));
    }

    /**
     * The overriding stub reports the premium filter product as owned with purchaseState 0; the
     * list then runs 00, A1, A2, A3, A4 with none locked, and getLockFilterStatus returns false.
     */
    @Test
    public void paidBillingUnlocksAndSortsByName() throws Exception {
        // Opening again calls host once more, resetting the statics before this billing stub is
        // bound.
        act = open(new InAppBillingService() {
            @Override
            public Bundle getPurchases(int v, String pkg, String type, String token) {
                Bundle b = super.getPurchases(v, pkg, type, token);
                b.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add("com.imagesizer.premiumfilters");
                b.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add("{\"productId\":\"com.imagesizer.premiumfilters\",\"purchaseState\":0}");
                return b;
            }
        });
        click(R.id.tools_filter);
        String[] names = {"00", "A1", "A2", "A3", "A4"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], name(item(i)));
            assertTrue(!locked(item(i)));
        }
        assertTrue(!ShareStoreProcess.getInstance().getLockFilterStatus());
    }

    /**
     * Frame item 1 splits the view into two cells; tapping the empty second one asks MainActivity
     * for a picture with request code 2001 and forResult set.
     */
    @Test
    public void frameCellsTakePickedPictureAndScale() throws Exception {
        click(R.id.tools_frame);
        tap(item(1), R.id.tool_view);
        assertEquals(2, cells().size());
        cells().get(1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(2001, pick.requestCode);
        assertEquals(MainActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertTrue(pick.intent.getBooleanExtra("forResult", false));
        // Returning a solid-blue picture fills cell 1 while cell 0 keeps the original; the frame
        // slider then scales every cell alike, progress 2 giving 0.6154.
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("imagePath", jpeg("b.jpg", BLUE, BLUE, BLUE, BLUE)));
        AppStart.idle(800);
        near(BLUE, px(shown(1), .5f, .5f));
        near(RED, px(shown(0), .25f, .25f));
        assertEquals(View.VISIBLE, act.findViewById(R.id.seekbar_layout).getVisibility());
        slide(R.id.seekbar, 2);
        for (View c : cells()) assertEquals(fitScale(2), c.getScaleX(), 1e-4);
    }

    /**
     * A cancelled pick leaves cell 1 empty. With no cell selected the fit slider scales all cells
     * (progress 4: 0.6923); once cell 0 is tapped and shows its border, the slider scales only
     * that cell (progress 1: 0.5769) and cell 1 keeps 0.6923.
     */
    @Test
    public void frameCellRules() throws Exception {
        click(R.id.tools_frame);
        tap(item(1), R.id.tool_view);
        cells().get(1).performClick();
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        shadowOf(act).receiveResult(pick, Activity.RESULT_CANCELED, null);
        AppStart.idle(300);
        assertNull(picture(1).getDrawable());
        click(R.id.hide_view);
        click(R.id.tools_fit);
        slide(R.id.seekbar_tools_fit, 4);
        for (View c : cells()) assertEquals(fitScale(4), c.getScaleX(), 1e-4);
        cells().get(0).performClick();
        AppStart.idle(300);
        assertEquals(View.VISIBLE, cells().get(0).findViewById(R.id.layout_effect_view_boarder).getVisibility());
        slide(R.id.seekbar_tools_fit, 1);
        assertEquals(fitScale(1), cells().get(0).getScaleX(), 1e-4);
        assertEquals(fitScale(4), cells().get(1).getScaleX(), 1e-4);
    }

    /**
     * Shape item 1 shows the mask over the picture: drawn off-screen, a corner sample matches the
     * pattern colour and an inner one the source red. The shape slider scales the mask by 1 +
     * p/13*0.5, so progress 12 gives 1.4615, unlike fitScale.
     */
    @Test
    public void shapeMasksPictureAndScales() throws Exception {
        click(R.id.tools_shape);
        tap(item(1), R.id.tool_view);
        View mask = act.findViewById(R.id.mask_view);
        assertEquals(View.VISIBLE, mask.getVisibility());
        View content = ((ViewGroup) act.findViewById(R.id.view_container)).getChildAt(0);
        // Drawing the container's first child into a bitmap captures the mask and picture
        // together.
        Bitmap shot = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(shot));
        near(table(R.drawable.patter_color_1), px(shot, .03f, .03f));
        near(RED, px(shot, .3f, .3f));
        slide(R.id.seekbar, 12);
        assertEquals(1 + 12 / 13f * 0.5f, mask.getScaleX(), 1e-4);
        assertEquals(1 + 12 / 13f * 0.5f, mask.getScaleY(), 1e-4);
    }

    int background() {
        // Assumes the parent's background is a BitmapDrawable, as set by choosing a pattern.
        return bmp(act.findViewById(R.id.view_parent).getBackground()).getPixel(0, 0);
    }

    /**
     * Pattern item 1 is free: tapping it makes patter_color_2 the background at once.
     */
    @Test
    public void freePatternBecomesBackground() throws Exception {
        click(R.id.tools_pattern);
        tap(item(1), R.id.patter_layout);
        assertEquals(table(R.drawable.patter_color_2), background());
    }

    /**
     * Bringing pattern item 90 into view highlights category 5 in green text.
     */
    @Test
    public void scrollingPatternsSelectsTheirCategory() throws Exception {
        click(R.id.tools_pattern);
        item(90);
        TextView category = item(R.id.pattern_category_listview, 5).findViewById(R.id.text_view);
        assertEquals(Color.GREEN, category.getCurrentTextColor());
    }

    /**
     * Item 72 is locked; confirming its dialog opens the app's market page, clears the shared
     * lock-pattern flag, applies pattern_b_4 as background and hides the item's lock flag.
     */
    @Test
    public void lockedPatternRatesAppThenUnlocks() throws Exception {
        click(R.id.tools_pattern);
        View locked = item(72);
        assertEquals(View.VISIBLE, locked.findViewById(R.id.lock_flag).getVisibility());
        tap(locked, R.id.patter_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.patter_button_ok).performClick();
        AppStart.idle(800);
        Intent rate = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.tallania.imagesizer", rate.getDataString());
        assertTrue(!ShareStoreProcess.getInstance().getLockPatternStatus());
        assertEquals(table(R.drawable.pattern_b_4), background());
        assertEquals(View.GONE, item(72).findViewById(R.id.lock_flag).getVisibility());
    }

    /**
     * Saving after applying A1 writes TEMP.jpg in the cache folder with the filtered colour, adds
     * one row to the media store and starts OutputActivity with the file's path and the filter
     * name.
     */
    @Test
    public void saveWritesTempGalleryAndOpensOutput() throws Exception {
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Rows are counted before saving so the test can expect exactly one more afterwards.
        int rows = count(images);
        click(R.id.tools_filter);
        tap(item(1), R.id.filter_view);
        click(R.id.right_title_btn);
        String temp = Utils.getCacheFolder(act) + "TEMP.jpg";
        near(table(R.drawable.lkp_001), px(BitmapFactory.decodeFile(temp), .5f, .5f));
        assertEquals(rows + 1, count(images));
        Intent out = shadowOf(act).getNextStartedActivity();
        assertEquals(OutputActivity.class.getName(), out.getComponent().getClassName());
        assertEquals(temp, out.getStringExtra("imagePath"));
        assertEquals("A1", out.getStringExtra("filterName"));
    }

    int count(Uri uri) {
        // Try-with-resources closes the cursor; a null cursor from the query would throw on
        // getCount.
        try (Cursor c = act.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }
}
