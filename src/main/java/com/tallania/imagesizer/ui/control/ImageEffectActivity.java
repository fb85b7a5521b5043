/*
 * Runs the editing screen for one image, whose path comes in the "imagePath" extra, with an
 * EffectView that draws the result and a bottom toolbar that swaps between a main bar and filter,
 * frame, shape, pattern and fit panels. Each panel is built from a hard-coded list of HashMaps the
 * first time it is opened. Its adapter binds the rows, and the click listeners write the
 * selected-index fields that drive both the rendering and the extras sent on saving. Some filters
 * and patterns carry a lock flag kept through ShareStoreProcess, cleared by an in-app purchase, an
 * activation code or a rate prompt. Saving grabs the EffectView's drawing cache into a cache file,
 * adds it to the gallery, may show an interstitial ad, and then opens OutputActivity.
 */
package com.tallania.imagesizer.ui.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.tallania.imagesizer.BaseActivity;
import com.tallania.imagesizer.ImageSizerApp;
import com.tallania.imagesizer.R;
import com.tallania.imagesizer.constants.SystemConstant;
import com.tallania.imagesizer.google_pay.IabHelper;
import com.tallania.imagesizer.google_pay.IabResult;
import com.tallania.imagesizer.google_pay.Inventory;
import com.tallania.imagesizer.google_pay.Purchase;
import com.tallania.imagesizer.tools.BitmapTool;
import com.tallania.imagesizer.tools.MyGestureListener;
import com.tallania.imagesizer.tools.ShareStoreProcess;
import com.tallania.imagesizer.tools.Utils;
import com.tallania.imagesizer.ui.view.EffectView;
import com.tallania.imagesizer.ui.view.widget.GalleryAdapter;
import com.tallania.imagesizer.ui.view.widget.comboseekbar.ComboSeekBar;

import java.io.File;
import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.HashMap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

/**
 * showLoadingView, hideLoadingView and the setContentView overload that takes title drawables are
 * inherited. The activity is registered as the click listener for the title buttons, the main tool
 * buttons, the outer container and every dialog button, and all of these clicks arrive in onClick
 * below.
 */
public class ImageEffectActivity extends BaseActivity {
    private static final String TAG = "ImageEffectActivity: ";
    /**
     * Created in initView from imagePath and the shared SystemConstant.SINGLE flag. All rendering
     * goes through it: filters, frames, shapes, patterns, fit operations and the sample bitmap
     * that filter thumbnails are made from.
     */
    private EffectView effectView;
    private RecyclerView filterListView;
    private RecyclerView frameListView;
    private RecyclerView shapeListView;
    private RecyclerView patternListView;
    private RecyclerView patternCategoryListView;
    /**
     * Set each time showActiveCodeView inflates a new dialog. The ok_btn branch of onClick reads
     * and trims its text.
     */
    private EditText activeCodeEdit;
    private LayoutInflater layoutInflater;
    private FilterAdapter filterListAdapter;
    private FrameAdapter frameListAdapter;
    private ShapeAdapter shapeListAdapter;
    private PatternAdapter patternListAdapter;
    private PatternCategoryAdapter patternCategoryListAdapter;
    /**
     * The panel views stay null until their initTools* method runs, and onClick uses that null
     * check to build each panel only once.
     */
    private View filterToolsView;
    private View frameToolsView;
    private View shapeToolsView;
    private View patternToolsView;
    private View mainToolsView;
    private View fitToolsView;
    /**
     * Each seek bar is filled with the labels 0 to SEEK_BAR_LENGTH - 1. The position the user
     * picks is passed straight to EffectView as the scale step.
     */
    private ComboSeekBar frameSeekbar;
    private ComboSeekBar shapeSeekbar;
    private ComboSeekBar fitSeekbar;
    /**
     * Containers whose visibility decides whether a panel's seek bar shows. The frame and shape
     * ones are switched by the item click listeners and by onClick.
     */
    private View frameSeekbarLayout;
    private View shapeSeekbarLayout;
    private View fitSeekbarLayout;
    /**
     * Short-lived label that shows the current seek bar step. showToastView makes it visible and
     * toastTimer hides it again.
     */
    private TextView toastView;
    /**
     * Each dialog field holds only the most recent instance, because the show* methods build a new
     * Dialog on every call. The onClick branches dismiss whichever one the field points to.
     */
    private Dialog activeCodeDialog;
    private Dialog openFilterDialog;
    private Dialog openPatternDialog;
    private String imagePath;

    private ViewGroup viewContainer;

    /**
     * Holds exactly one toolbar view at a time. showToolView animates child 0 out, and
     * ToolbarAnimationListener then replaces all children with the requested toolbar.
     */
    public  RelativeLayout toolsContainer;

    /**
     * Created on the main thread in initView. Every delayed step (ad load, save, filter apply,
     * pattern reapply, category scroll) is posted through it, so those steps run on the UI thread.
     */
    private Handler handler;

    /**
     * Request code used when starting OutputActivity. onActivityResult uses it to tell that result
     * apart from photo picking and billing results.
     */
    private final int  REQUEST_OUTPUT = 10001;
    private MyGestureListener gestureListener;

    private Animation mToolBarHiddenAction;
    private Animation mToolBarShowAction;
    /**
     * Loaded once in initView. When it is loaded at save time it is shown, and closing it opens
     * OutputActivity.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * App indexing client built at the end of onCreate. onStart connects it and onStop disconnects
     * it.
     */
    private GoogleApiClient client;

    /**
     * Remembers which toolbar was requested last. The hide animation's end callback uses it to
     * install that toolbar.
     */
    private ToolbarAnimationListener bottomToolBarAnimListener;

    /**
     * Request code for the purchase flow. onActivityResult passes it on to mHelper because it
     * matches neither REQUEST_OUTPUT nor REQUEST_SELECT_PHOTO.
     */
    private final int RC_REQUEST = 10102;

    /**
     * Billing helper. onDestroy and the back key dispose it and set it to null, and each async
     * callback checks for null before going on.
     */
    private IabHelper mHelper;

    /**
     * True only until the first onResume, so EffectView.showView runs once and not again when the
     * user comes back from OutputActivity.
     */
    private boolean isFirst = true;
    /**
     * Developer payload made when a purchase is launched. verifySignature compares the returned
     * purchase against it.
     */
    private String payload;
    /**
     * Set by the billing setup callback. The purchase button refuses to start a purchase until
     * setup has succeeded.
     */
    private boolean bSupportGoogle = false;
    /**
     * The lock flags are read from ShareStoreProcess in initView and cleared when an unlock
     * succeeds. FilterAdapter, PatternAdapter, SortComparator and the click listeners all read
     * them, so a change needs an adapter refresh to become visible.
     */
    private boolean isFilterLocked = true;
    private boolean isPatternLocked = true;
    /**
     * The selected indexes are adapter positions, not ids. For filters, frames and shapes,
     * position 0 is the "none" entry. The save paths add an item name only when an index is above
     * 0, and that includes pattern index 0 even though it is a real colour.
     */
    private int filterSelectedIndex = 0;
    private int frameSelectedIndex = 0;
    private int shapeSelectedIndex = 0;
    private int patternCategorySelectedIndex = 0;
    private int patternSelectedIndex = 0;
    /**
     * The position of the first pattern in the category that was tapped. It is kept in a field so
     * the scroll runnable posted 50 ms later can read it.
     */
    private int patternCategoryIndex;

    /**
     * Shared GPU objects used to render filter thumbnails. preloadFilterResult and FilterAdapter
     * create them lazily and rebind them for each thumbnail.
     */
    private GPUImage gpuImage;
    private GPUImageLookupFilter lookupFilter;
    private GPUImageGrayscaleFilter grayscaleFilter;
    /**
     * The single product id that unlocks the premium filters. It is used both in the inventory
     * check and in the purchase flow.
     */
    private String mSku = "com.imagesizer.premiumfilters";

    /**
     * Comparator used to order the filter list. Its rule depends on isFilterLocked when the sort
     * runs.
     */
    private SortComparator filterSortComparator = new SortComparator();
    /**
     * Both caches are keyed by the LUT drawable resource id. filterSrcCache holds the decoded LUT
     * bitmaps and filterResultCache holds the sample image with that LUT applied. The soft
     * references let the collector reclaim them, so every reader checks for null and for a
     * recycled bitmap and rebuilds on a miss.
     */
    private SparseArray<SoftReference<Bitmap>> filterSrcCache = new SparseArray<>();
    private SparseArray<SoftReference<Bitmap>> filterResultCache = new SparseArray<>();

    /**
     * Callback for the inventory query that initGoogleService starts when filters are still
     * locked. If the product is already owned, filters are unlocked without a new purchase. A
     * failed query or a missing purchase leaves them locked.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // have we been disposed of in the meantime? If so, quit.
            if ( mHelper == null){
                return ;
            }
            if (!result.isSuccess() || !inventory.hasPurchase(mSku)) {
                return;
            }
            openAllFilter();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fullscreen window flag is set before super.onCreate, so it is in place before
        // BaseActivity installs any content.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);


        // The activity cannot work without an image path. Calling finish() inside onCreate skips
        // onStart and onResume and goes straight to onDestroy, which is why onDestroy checks
        // effectView and mHelper for null.
        imagePath = getIntent().getStringExtra("imagePath");
        if (null == imagePath || TextUtils.isEmpty(imagePath)) {
            finish();
            return ;
        }
        initView();
        // The indexing client is built only after initView, and onStart will use it.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume shows the view. Later resumes, for example after returning from
        // OutputActivity, keep the current state as it is.
        if ( isFirst ){
            effectView.showView();

        }
        isFirst = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with an app-events activation presumably done elsewhere. Only the deactivate call
        // is made here.
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    public void onDestroy() {
        // Releases the EffectView's resources and disposes the billing helper. Any exception from
        // dispose is swallowed so that super.onDestroy still runs.
        if (effectView != null) {
            effectView.clearResource();
        }
        try{
            if ( mHelper != null ){
                mHelper.dispose();
            }
            mHelper = null;
        }  catch ( Exception e ){
        }
        super.onDestroy();
    }

    /**
     * The back key does the same cleanup as onDestroy before finishing. It sets mHelper to null so
     * the later onDestroy skips disposal, and the event is still passed to super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (effectView != null) {
                effectView.clearResource();
            }
            try{
                if ( mHelper != null ){
                    mHelper.dispose();
                }
                mHelper = null;
            }  catch ( Exception e ){
            }


            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressWarnings("deprecation")
    public void initView() {
        // The lock flags must be loaded before any panel is built, because the adapters and
        // SortComparator read them when they first bind or sort.
        isFilterLocked = ShareStoreProcess.getInstance().getLockFilterStatus();

        isPatternLocked = ShareStoreProcess.getInstance().getLockPatternStatus();

        // The BaseActivity overload also sets the title background and the cancel and ok buttons.
        // Those become left_title_btn and right_title_btn in onClick.
        setContentView(R.layout.image_effect,R.drawable.title_image_bg, R.drawable.title_btn_cancel, R.drawable.title_btn_ok);

        // EffectView reads the static SINGLE flag here. Tapping the outer container later switches
        // that flag off and hides the border.
        effectView = new EffectView(this, imagePath, SystemConstant.SINGLE);
        RelativeLayout outerView = findViewById(R.id.layout_container);
        // Taps on the area outside the tools reach onClick as layout_container. The first tap
        // hides the border and later taps bring back the main toolbar.
        outerView.setOnClickListener(this);
        viewContainer = findViewById(R.id.view_container);
        viewContainer.addView(effectView.getView());
        toastView = findViewById(R.id.toast_text);
        toolsContainer = findViewById(R.id.tools_layout);
        layoutInflater = LayoutInflater.from(this);

        // The main toolbar is inflated with no parent and then added with MATCH_PARENT width and
        // WRAP_CONTENT height. ToolbarAnimationListener uses the same params whenever it swaps
        // toolbars.
        mainToolsView = layoutInflater.inflate(R.layout.main_tools, null);
        mainToolsView.findViewById(R.id.tools_filter).setOnClickListener(this);
        mainToolsView.findViewById(R.id.tools_fit).setOnClickListener(this);
        mainToolsView.findViewById(R.id.tools_frame).setOnClickListener(this);
        mainToolsView.findViewById(R.id.tools_shape).setOnClickListener(this);
        mainToolsView.findViewById(R.id.tools_pattern).setOnClickListener(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        toolsContainer.addView(mainToolsView, layoutParams);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_fullscreen_unit_id));

        handler = new Handler();
        // The ad request is posted instead of made inline, so it runs on the next pass of the main
        // loop after initView returns.
        handler.post(new Runnable() {
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
            }
        });

        // Closing the ad is what moves on to OutputActivity. By then saveToAlbum has already
        // written the cache file, and startOutputActivity only reads it.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                showLoadingView();
                startOutputActivity();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });

        // The listener is primed with the main toolbar that is already showing, so a later
        // showToolView(mainToolsView) sees no change and does not animate.
        bottomToolBarAnimListener = new ToolbarAnimationListener();
        bottomToolBarAnimListener.setNewToolbar(mainToolsView);

        mToolBarShowAction = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
        mToolBarHiddenAction = AnimationUtils.loadAnimation(this, R.anim.push_down_out);

        // Only the hide animation has a listener. The toolbar swap and the show animation both
        // start from its onAnimationEnd.
        mToolBarHiddenAction.setAnimationListener(bottomToolBarAnimListener);

        initGoogleService();
    }

    private void initGoogleService() {
        // The public key comes from a string resource and is handed to the helper so it can verify
        // purchase data.
        String base64EncodedPublicKey = getString(R.string.google_key);
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(false);
        // Setup is asynchronous. The result decides bSupportGoogle, and only a successful setup
        // while filters are locked goes on to query the inventory.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // mHelper can already be null if the activity was closed before setup finished.
                // That case is treated like a failed setup.
                if (!result.isSuccess() || mHelper == null) {
                    bSupportGoogle = false;
                    Utils.showToast(ImageEffectActivity.this, "",result.toString());
                    return;
                }
                bSupportGoogle = true;
                if ( isFilterLocked ){
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // Save. The title button is disabled at once to block repeated taps. The work runs 100
            // ms later on the main thread, and the button is enabled again 500 ms after the work
            // finishes.
            case R.id.right_title_btn:
                showLoadingView();
                setRightBtnClickAble(false);
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // With an ad ready, saveToAlbum writes the image and the ad is shown, and
                        // onAdClosed opens OutputActivity. Without an ad, captureScreen saves the
                        // image and opens OutputActivity itself.
                        if (mInterstitialAd.isLoaded()) {
                            saveToAlbum();
                            mInterstitialAd.show();
                        }else {
                            captureScreen();
                        }
                        // 500 毫秒后恢复保存按钮点击
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setRightBtnClickAble(true);
                            }
                        }, 500);
                    }
                }, 100);
                break;
            case R.id.left_title_btn:
                finish();
                break;
            // On later opens the adapter is refreshed, because picking a shape resets
            // frameSelectedIndex to 0 without touching this panel. The frame seek bar is hidden
            // every time the panel opens, whatever frame is selected.
            case R.id.tools_frame:
                if (frameToolsView == null) {
                    initToolsFrame();
                } else {
                    frameListAdapter.notifyDataSetChanged();
                }
                frameSeekbarLayout.setVisibility(View.GONE);
                showToolView(frameToolsView);
                break;
            case R.id.tools_shape:
                if (shapeToolsView == null) {
                    initToolsShape();
                } else {
                    shapeListAdapter.notifyDataSetChanged();
                }
                // The shape seek bar is shown only when a real shape (index 1 or more) is
                // selected, since index 0 is the "none" entry.
                shapeSeekbarLayout.setVisibility((shapeSelectedIndex >= 1) ? View.VISIBLE : View.GONE);
                showToolView(shapeToolsView);
                break;
            case R.id.tools_filter:
                if (filterToolsView == null) {
                    initToolsFilter();
                }
                showToolView(filterToolsView);
                break;
            case R.id.tools_pattern:
                if (patternToolsView == null) {
                    initToolsPattern();
                }
                showToolView(patternToolsView);
                break;
            case R.id.tools_fit:
                if (fitToolsView == null) {
                    initToolsFit();
                }
                // The fit seek bar is always shown. Its layout field is set in initToolsFit, which
                // the line above guarantees has run.
                fitSeekbarLayout.setVisibility(View.VISIBLE);
                showToolView(fitToolsView);
                break;
            case R.id.layout_container:
                // SINGLE is a static shared with EffectView. The first tap clears it and hides the
                // border, and after that each tap returns to the main toolbar.
                if (SystemConstant.SINGLE) {
                    SystemConstant.SINGLE = false;
                    effectView.hideEffectViewBoarder(SystemConstant.SINGLE);
                } else {
                    showMainToolBar();
                }
                break;
            // Accepting the pattern prompt opens the store page, saves the pattern unlock, redraws
            // the lock badges, and reapplies the pattern that is currently selected 500 ms later.
            case R.id.patter_button_ok:
                if (openPatternDialog != null) {
                    openPatternDialog.dismiss();
                    rateUs();
                    ShareStoreProcess.getInstance().setLockPatternStatus(false);
                    isPatternLocked = false;
                    if ( patternListAdapter != null ){
                        patternListAdapter.notifyDataSetChanged();
                    }
                    doPatterEffect();
                }
                break;
            // Close and "later" only dismiss the prompt. A locked pattern stays highlighted but is
            // not applied. Cancelling with back goes through the dialog's cancel listener, which
            // also calls doPatterEffect.
            case R.id.patter_close_btn:
                if ( openPatternDialog != null ){
                    openPatternDialog.dismiss();
                }
                break;
            case R.id.patter_button_later:
                if ( openPatternDialog != null ){
                    openPatternDialog.dismiss();
                }
                break;
            case R.id.ok_btn:
                if (activeCodeEdit != null) {
                    // The trimmed input is compared with a fixed code. An empty entry shows a
                    // hint, and a wrong one shows a mismatch message.
                    String password = activeCodeEdit.getEditableText().toString().trim();
                    if ("".equals(password)) {
                        Utils.showToast(ImageEffectActivity.this, getString(R.string.enter_code_null_hint));
                        break;
                    }
                    if ("AppGratuita".equals(password)) {
                        if (activeCodeDialog != null && activeCodeDialog.isShowing()) {
                            activeCodeDialog.dismiss();
                        }
                        if ( openFilterDialog != null && openFilterDialog.isShowing() ){
                            openFilterDialog.dismiss();
                        }
                        // A correct code unlocks and re-sorts the filters, then shows the pattern
                        // prompt with type 1, which uses the text hint instead of the image hint.
                        openAllFilter();
                        showOpenPatternView(1);
                    } else {
                        Utils.showToast(ImageEffectActivity.this, getString(R.string.active_code_not_match));

                    }
                }
                break;
            case R.id.cancel_btn:
                if (activeCodeDialog != null && activeCodeDialog.isShowing()) {
                    activeCodeDialog.dismiss();
                }
                break;
            case R.id.filter_button_ok:
                // A purchase can start only after billing setup has succeeded. Otherwise the user
                // gets a billing-not-supported message. The return here ends onClick just as break
                // would.
                if ( !bSupportGoogle ){
                    Utils.showToast(ImageEffectActivity.this,"",getString(R.string.billing_not_supported_message));
                    return ;
                }
                if ( openFilterDialog != null ){
                    openFilterDialog.dismiss();
                    if ( mHelper != null ){
                        // flagEndAsync clears the helper's in-progress flag, so a pending
                        // inventory query does not stop the purchase flow from launching.
                        mHelper.flagEndAsync();
                    }
                    // The payload is the package name followed by the current millisecond time,
                    // for example "com.tallania.imagesizer1700000000000". It is kept in a field so
                    // verifySignature can match the purchase result against it.
                    payload = "com.tallania.imagesizer" + String.valueOf(System.currentTimeMillis());
                    mHelper.launchPurchaseFlow(this, mSku, RC_REQUEST, mPurchaseFinishedListener,payload);
                }
                break;
            case R.id.filter_close_btn:
                if ( openFilterDialog != null ){
                    openFilterDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Any exception while looking up or updating the title button is printed and ignored, so a
     * missing button never stops the save flow.
     */
    private void setRightBtnClickAble(boolean clickAble) {
        try {
            findViewById(R.id.right_title_btn).setClickable(clickAble);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void rateUs(){
        // The store app is tried first through the market scheme. If no activity handles it, the
        // same details page is opened through the web URL.
        String packname = getPackageName();
        Intent intent = null;
        try{
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ packname ));
            startActivity(intent);
        } catch ( ActivityNotFoundException e ){
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packname ));
            startActivity(intent);
        }


        // Records a rate event through the app-events logger after the store page has been
        // launched.
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        logger.logEvent(
                "fb_mobile_rate");
    }

    private void showActiveCodeView() {
        // A new view and Dialog are built on every call. The field is replaced, and the ok and
        // cancel buttons send the user's choice back to onClick.
        View activeCodeView = layoutInflater.inflate(R.layout.active_code, null);
        activeCodeView.findViewById(R.id.cancel_btn).setOnClickListener(this);
        activeCodeView.findViewById(R.id.ok_btn).setOnClickListener(this);
        activeCodeEdit = (EditText) activeCodeView.findViewById(R.id.edit_text);
        activeCodeDialog = new Dialog(this, R.style.dialog);
        // Centring is done by changing the window attributes and passing them back through
        // onWindowAttributesChanged.
        WindowManager.LayoutParams lp = activeCodeDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        activeCodeDialog.onWindowAttributesChanged(lp);
        activeCodeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                activeCodeDialog.dismiss();
            }
        });
        activeCodeDialog.setContentView(activeCodeView);
        activeCodeDialog.show();
    }

    private void showOpenFilterView(){
        // The inflater is normally set in initView. The null check just makes sure it exists
        // before inflating.
        if ( layoutInflater == null ){
            layoutInflater = LayoutInflater.from(this);
        }
        View openView = layoutInflater.inflate(R.layout.open_filter_view, null);
        openView.findViewById(R.id.filter_close_btn).setOnClickListener(this);
        openView.findViewById(R.id.filter_button_ok).setOnClickListener(this);
        // The dialog's two buttons route to the filter_button_ok and filter_close_btn branches of
        // onClick, which start the purchase or dismiss.
        openFilterDialog = new Dialog(this, R.style.dialog);
        WindowManager.LayoutParams lp = openFilterDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        openFilterDialog.onWindowAttributesChanged(lp);
        openFilterDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                openFilterDialog.dismiss();
            }
        });
        openFilterDialog.setContentView(openView);
        openFilterDialog.show();
    }

    /**
     * type 0 shows the image hint and is used when a locked pattern is tapped. Any other value
     * shows the text hint and is used after a correct activation code.
     */
    private void showOpenPatternView( int type ){
        if ( layoutInflater == null ){
            layoutInflater = LayoutInflater.from(this);
        }
        View openPatternView = layoutInflater.inflate(R.layout.open_pattern_view, null);
        openPatternView.findViewById(R.id.patter_close_btn).setOnClickListener(this);
        openPatternView.findViewById(R.id.patter_button_ok).setOnClickListener(this);
        openPatternView.findViewById(R.id.patter_button_later).setOnClickListener(this);
        if ( type == 0 ){
            openPatternView.findViewById(R.id.image_hint).setVisibility(View.VISIBLE);
            openPatternView.findViewById(R.id.text_hint).setVisibility(View.GONE);
        } else {
            openPatternView.findViewById(R.id.image_hint).setVisibility(View.GONE);
            openPatternView.findViewById(R.id.text_hint).setVisibility(View.VISIBLE);
        }
        openPatternDialog = new Dialog(this, R.style.dialog);
        WindowManager.LayoutParams lp = openPatternDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        openPatternDialog.onWindowAttributesChanged(lp);
        // Cancelling with back dismisses the dialog and calls doPatterEffect. That applies the
        // selected pattern only if patterns are unlocked or the entry is free.
        openPatternDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                openPatternDialog.dismiss();
                doPatterEffect();
            }
        });
        openPatternDialog.setContentView(openPatternView);
        openPatternDialog.show();
    }

    private void doPatterEffect(){
        // The selected pattern is read when the runnable runs, 500 ms later, not when it is
        // posted. It returns early if the pattern panel has never been built.
        handler.postDelayed(new Runnable() {
            public void run() {
                if ( patternListAdapter == null ){
                    return ;
                }
                if ( patternListAdapter.getData() == null ){
                    return ;
                }
                HashMap<String, Object> map = patternListAdapter.getData().get(patternSelectedIndex);
                // 判断是否锁定
                if ( !isPatternLocked || Integer.parseInt(map.get("Key_Lock").toString()) == 0 ){
                    int resId = Integer.parseInt(map.get("Key_Pattern").toString());
                    effectView.doPatternEffect(resId);
                }
            }
        }, 500);
    }

    /**
     * Returning to the main toolbar goes through the same animated swap as the other panels.
     */
    public void showMainToolBar() {
        showToolView(mainToolsView);
    }

    public void showToolView(View newToolbar) {
        // The hide animation runs only when the requested toolbar differs from the last one
        // requested. Its end callback then installs newToolbar and plays the show animation.
        if (bottomToolBarAnimListener.setNewToolbar(newToolbar)) {
            toolsContainer.getChildAt(0).startAnimation(mToolBarHiddenAction);
        }
    }

    /**
     * Builds a completed VIEW action describing this page. onStart and onStop each build their own
     * copy, and start and end pair up around the client connection.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("ImageEffect Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The client is connected before start is called, and onStop calls end before
        // disconnecting, so both calls happen while the client is connected.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    private void captureScreen() {
        // Takes the current rendering from the view's drawing cache. The cache is enabled only for
        // this capture and switched off again at the end on both the success and failure paths.
        View view = effectView.getView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap sharedBitmap = view.getDrawingCache();
        if (sharedBitmap != null) {
            StringBuilder actionInfo = new StringBuilder();
            // Any previous temp image is deleted before the new one is written to the cache folder
            // under the fixed TEMP_IMAGE_FILE_NAME. The next steps and OutputActivity read that
            // path.
            File imageCacheFile = ImageSizerApp.getInstance().getTempImageFile();
            if (null != imageCacheFile) {
                imageCacheFile.delete();
            }
            String filePath = Utils.getCacheFolder(ImageEffectActivity.this) + SystemConstant.TEMP_IMAGE_FILE_NAME;
            BitmapTool.saveBitmap(sharedBitmap, filePath);
            sharedBitmap.recycle();
            hideLoadingView();
            Intent intent = new Intent(ImageEffectActivity.this, OutputActivity.class);
            // The name of each selected item is added both as an intent extra and to actionInfo,
            // in the order filter, shape, frame, pattern. For example, filter "A1" with frame
            // "gis_a_020" gives "filterName=A1;frameName=gis_a_020;".
            if (filterSelectedIndex > 0) {
                HashMap<String, Object> filterMap = (HashMap<String, Object>) filterListAdapter.getItem(filterSelectedIndex);
                String filterName = String.valueOf(filterMap.get("Key_Lookup_Name"));
                actionInfo.append("filterName=").append(filterName).append(";");
                intent.putExtra("filterName",filterName);
            }
            if (shapeSelectedIndex > 0) {
                HashMap<String, Object> shapeMap = (HashMap<String, Object>) shapeListAdapter.getItem(shapeSelectedIndex);
                String shapeName = String.valueOf(shapeMap.get("Key_Shape_Name"));
                actionInfo.append("shapeName=").append(shapeName).append(";");
                intent.putExtra("shapeName",shapeName);
            }
            if (frameSelectedIndex > 0) {
                HashMap<String, Object> frameMap = (HashMap<String, Object>) frameListAdapter.getItem(frameSelectedIndex);
                String frameName = String.valueOf(frameMap.get("Key_Frame_Name"));
                actionInfo.append("frameName=").append(frameName).append(";");
                intent.putExtra("frameName",frameName);
            }
            if (patternSelectedIndex > 0) {
                HashMap<String, Object> patternMap = (HashMap<String, Object>) patternListAdapter.getItem(patternSelectedIndex);
                String patternName = String.valueOf(patternMap.get("Key_Pattern_Name"));
                actionInfo.append("patternName=").append(patternName).append(";");
                intent.putExtra("patternName",patternName);
            }
            // The saved file is decoded again and added to the gallery, and the analytics event
            // carries the accumulated actionInfo text.
            if ( filePath != null && !TextUtils.isEmpty(filePath) ){
                Bitmap imageBitmap = BitmapFactory.decodeFile(filePath);
                Utils.saveImageToGallery(this,imageBitmap);
                Utils.addEventAnalytics(SystemConstant.ACTION_TYPE_CLICK,"save to gallery with " + actionInfo);
            }
            intent.putExtra("imagePath", filePath);
            // OutputActivity is started for a result. onActivityResult may then finish this
            // activity based on the "finish" or "restart" extras.
            startActivityForResult(intent, REQUEST_OUTPUT);
            overridePendingTransition(R.anim.from_top_in, R.anim.from_bottom_out);
        } else {
            hideLoadingView();
            Utils.showToast(ImageEffectActivity.this,getString(R.string.share_failure));
        }
        view.setDrawingCacheEnabled(false);
    }

    /**
     * Does the same capture, cache-file write, gallery insert and analytics as captureScreen, but
     * starts nothing. This is the ad path, where onAdClosed later calls startOutputActivity on the
     * file written here.
     */
    private void saveToAlbum(){
        View view = effectView.getView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap sharedBitmap = view.getDrawingCache();
        if (sharedBitmap != null) {
            StringBuilder actionInfo = new StringBuilder();
            File imageCacheFile = ImageSizerApp.getInstance().getTempImageFile();
            if (null != imageCacheFile) {
                imageCacheFile.delete();
            }
            String filePath = Utils.getCacheFolder(ImageEffectActivity.this) + SystemConstant.TEMP_IMAGE_FILE_NAME;
            BitmapTool.saveBitmap(sharedBitmap, filePath);
            sharedBitmap.recycle();
            hideLoadingView();
            if (filterSelectedIndex > 0) {
                HashMap<String, Object> filterMap = (HashMap<String, Object>) filterListAdapter.getItem(filterSelectedIndex);
                String filterName = String.valueOf(filterMap.get("Key_Lookup_Name"));
                actionInfo.append("filterName=").append(filterName).append(";");
            }
            if (shapeSelectedIndex > 0) {
                HashMap<String, Object> shapeMap = (HashMap<String, Object>) shapeListAdapter.getItem(shapeSelectedIndex);
                String shapeName = String.valueOf(shapeMap.get("Key_Shape_Name"));
                actionInfo.append("shapeName=").append(shapeName).append(";");
            }
            if (frameSelectedIndex > 0) {
                HashMap<String, Object> frameMap = (HashMap<String, Object>) frameListAdapter.getItem(frameSelectedIndex);
                String frameName = String.valueOf(frameMap.get("Key_Frame_Name"));
                actionInfo.append("frameName=").append(frameName).append(";");
            }
            if (patternSelectedIndex > 0) {
                HashMap<String, Object> patternMap = (HashMap<String, Object>) patternListAdapter.getItem(patternSelectedIndex);
                String patternName = String.valueOf(patternMap.get("Key_Pattern_Name"));
                actionInfo.append("patternName=").append(patternName).append(";");
            }
            if ( filePath != null && !TextUtils.isEmpty(filePath) ){
                Bitmap imageBitmap = BitmapFactory.decodeFile(filePath);
                Utils.saveImageToGallery(this,imageBitmap);
                Utils.addEventAnalytics(SystemConstant.ACTION_TYPE_CLICK,"save to gallery with " + actionInfo);
            }
        } else {
            hideLoadingView();
            Utils.showToast(ImageEffectActivity.this,getString(R.string.share_failure));
        }
        view.setDrawingCacheEnabled(false);
    }

    /**
     * Builds the same extras as captureScreen but captures nothing. It depends on saveToAlbum
     * having written the cache file at this path first.
     */
    private void startOutputActivity() {
        String filePath = Utils.getCacheFolder(ImageEffectActivity.this) + SystemConstant.TEMP_IMAGE_FILE_NAME;
        hideLoadingView();

        Intent intent = new Intent(ImageEffectActivity.this, OutputActivity.class);
        if (filterSelectedIndex > 0) {
            HashMap<String, Object> filterMap = (HashMap<String, Object>) filterListAdapter.getItem(filterSelectedIndex);
            String filterName = String.valueOf(filterMap.get("Key_Lookup_Name"));
            intent.putExtra("filterName",filterName);
        }
        if (shapeSelectedIndex > 0) {
            HashMap<String, Object> shapeMap = (HashMap<String, Object>) shapeListAdapter.getItem(shapeSelectedIndex);
            String shapeName = String.valueOf(shapeMap.get("Key_Shape_Name"));
            intent.putExtra("shapeName",shapeName);
        }
        if (frameSelectedIndex > 0) {
            HashMap<String, Object> frameMap = (HashMap<String, Object>) frameListAdapter.getItem(frameSelectedIndex);
            String frameName = String.valueOf(frameMap.get("Key_Frame_Name"));
            intent.putExtra("frameName",frameName);
        }
        if (patternSelectedIndex > 0) {
            HashMap<String, Object> patternMap = (HashMap<String, Object>) patternListAdapter.getItem(patternSelectedIndex);
            String patternName = String.valueOf(patternMap.get("Key_Pattern_Name"));
            intent.putExtra("patternName",patternName);
        }
        intent.putExtra("imagePath", filePath);
        startActivityForResult(intent, REQUEST_OUTPUT);
        overridePendingTransition(R.anim.from_top_in, R.anim.from_bottom_out);
    }

    @SuppressWarnings("unchecked")
    private void initToolsFilter() {
        // Each filter entry holds a LUT drawable id, a display name, a lock flag (1 means
        // premium), a name background, and optionally Key_Scale, which adds a grayscale pass. The
        // first entry, with resource id -1, means no filter.
        ArrayList<HashMap<String, Object>> tools = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> tool;
        
        // begin
        tool = new HashMap<String, Object>();
        tool.put("Key_Selected", true);
        tool.put("Key_Lookup_ResId", -1);
        tool.put("Key_Lookup_Name", "00");
        tool.put("Key_Lock", 0);
        tool.put("Key_Lookup_Name_Background", R.drawable.gis_a_211);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_001);
        tool.put("Key_Lookup_Name", "A1");
        tool.put("Key_Lock", 0);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_201);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_004);
        tool.put("Key_Lookup_Name", "A2");
        tool.put("Key_Lock", 1);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_201);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_005);
        tool.put("Key_Lookup_Name", "A3");
        tool.put("Key_Lock", 1);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_201);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_006);
        tool.put("Key_Lookup_Name", "A4");
        tool.put("Key_Lock", 1);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_201);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_009);
        tool.put("Key_Lookup_Name", "A5");
        tool.put("Key_Lock", 1);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_201);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_010);
        tool.put("Key_Lookup_Name", "A6");
        tool.put("Key_Lock", 1);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_201);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_011);
        tool.put("Key_Lookup_Name", "A7");
        tool.put("Key_Lock", 1);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_201);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_012);
        tool.put("Key_Lookup_Name", "A8");
        tool.put("Key_Lock", 0);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_201);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_013);
        tool.put("Key_Lookup_Name", "A9");
        tool.put("Key_Lock", 1);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_201);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_014);
        tool.put("Key_Lookup_Name", "AA");
        tool.put("Key_Lock", 1);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_201);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_016);
        tool.put("Key_Lookup_Name", "AB");
        tool.put("Key_Lock", 1);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_201);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_023);
        tool.put("Key_Lookup_Name", "AC");
        tool.put("Key_Lock", 0);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_201);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_055);
        tool.put("Key_Lookup_Name", "AD");
        tool.put("Key_Lock", 0);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_201);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_003);
        tool.put("Key_Lookup_Name", "B1");
        tool.put("Key_Lock", 0);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_202);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_008);
        tool.put("Key_Lookup_Name", "B2");
        tool.put("Key_Lock", 1);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_202);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_015);
        tool.put("Key_Lookup_Name", "B3");
        tool.put("Key_Lock", 1);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_202);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_030);
        tool.put("Key_Lookup_Name", "B4");
        tool.put("Key_Lock", 1);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_202);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_051);
        tool.put("Key_Lookup_Name", "B5");
        tool.put("Key_Lock", 0);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_202);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_054);
        tool.put("Key_Lookup_Name", "B6");
        tool.put("Key_Lock", 0);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_202);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_033);
        tool.put("Key_Lookup_Name", "C1");
        tool.put("Key_Lock", 1);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_203);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_034);
        tool.put("Key_Lookup_Name", "C2");
        tool.put("Key_Lock", 0);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_203);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_035);
        tool.put("Key_Lookup_Name", "C3");
        tool.put("Key_Lock", 1);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_203);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_036);
        tool.put("Key_Lookup_Name", "C4");
        tool.put("Key_Lock", 1);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_203);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_024);
        tool.put("Key_Lookup_Name", "D1");
        tool.put("Key_Lock", 0);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_204);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_025);
        tool.put("Key_Lookup_Name", "D2");
        tool.put("Key_Lock", 0);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_204);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_026);
        tool.put("Key_Lookup_Name", "D3");
        tool.put("Key_Lock", 1);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_204);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_029);
        tool.put("Key_Lookup_Name", "D4");
        tool.put("Key_Lock", 1);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_204);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_031);
        tool.put("Key_Lookup_Name", "D5");
        tool.put("Key_Lock", 1);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_204);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_032);
        tool.put("Key_Lookup_Name", "D6");
        tool.put("Key_Lock", 1);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_204);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_052);
        tool.put("Key_Lookup_Name", "D7");
        tool.put("Key_Lock", 0);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_204);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_041);
        tool.put("Key_Lookup_Name", "E1");
        tool.put("Key_Lock", 1);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_205);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_042);
        tool.put("Key_Lookup_Name", "E2");
        tool.put("Key_Lock", 1);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_205);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_043);
        tool.put("Key_Lookup_Name", "E3");
        tool.put("Key_Lock", 0);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_205);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_044);
        tool.put("Key_Lookup_Name", "E4");
        tool.put("Key_Lock", 1);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_205);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_045);
        tool.put("Key_Lookup_Name", "E5");
        tool.put("Key_Lock", 1);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_205);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_048);
        tool.put("Key_Lookup_Name", "E6");
        tool.put("Key_Lock", 1);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_205);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_049);
        tool.put("Key_Lookup_Name", "E7");
        tool.put("Key_Lock", 1);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_205);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_050);
        tool.put("Key_Lookup_Name", "E8");
        tool.put("Key_Lock", 1);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_205);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_053);
        tool.put("Key_Lookup_Name", "E9");
        tool.put("Key_Lock", 1);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_205);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_007);
        tool.put("Key_Lookup_Name", "F1");
        tool.put("Key_Lock", 1);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_206);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_002);
        tool.put("Key_Lookup_Name", "F2");
        tool.put("Key_Lock", 0);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_206);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_018);
        tool.put("Key_Lookup_Name", "F3");
        tool.put("Key_Lock", 1);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_206);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_019);
        tool.put("Key_Lookup_Name", "F4");
        tool.put("Key_Lock", 1);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_206);
        tools.add(tool);
        
        // The K entries set Key_Scale to true. Their thumbnails get a grayscale pass after the
        // LUT, and filterClickListener passes true as isScale to doFilter.
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_037);
        tool.put("Key_Scale", true);
        tool.put("Key_Lookup_Name", "K1");
        tool.put("Key_Lock", 1);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_207);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_038);
        tool.put("Key_Scale", true);
        tool.put("Key_Lookup_Name", "K2");
        tool.put("Key_Lock", 1);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_207);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_039);
        tool.put("Key_Scale", true);
        tool.put("Key_Lookup_Name", "K3");
        tool.put("Key_Lock", 0);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_207);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_040);
        tool.put("Key_Scale", true);
        tool.put("Key_Lookup_Name", "K4");
        tool.put("Key_Lock", 1);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_207);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_027);
        tool.put("Key_Lookup_Name", "N1");
        tool.put("Key_Lock", 1);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_208);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_028);
        tool.put("Key_Lookup_Name", "N2");
        tool.put("Key_Lock", 1);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_208);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_047);
        tool.put("Key_Lookup_Name", "N3");
        tool.put("Key_Lock", 1);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_208);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_046);
        tool.put("Key_Lookup_Name", "N4");
        tool.put("Key_Lock", 1);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_208);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_017);
        tool.put("Key_Lookup_Name", "S1");
        tool.put("Key_Lock", 1);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_209);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_020);
        tool.put("Key_Lookup_Name", "S2");
        tool.put("Key_Lock", 1);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_209);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_021);
        tool.put("Key_Lookup_Name", "S3");
        tool.put("Key_Lock", 1);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_209);
        tools.add(tool);
        
        tool = new HashMap<String, Object>();
        tool.put("Key_Lookup_ResId", R.drawable.lkp_022);
        tool.put("Key_Lookup_Name", "S4");
        tool.put("Key_Lock", 1);
        tool.put("Key_Lookup_Name_Background",R.drawable.gis_a_209);
        tools.add(tool);

        // The "none" entry stays at position 0 in both sort modes. When locked, free entries (lock
        // 0) come before locked ones, and the stable sort keeps the catalogue order, with "none"
        // first. When unlocked, entries sort by name, and "00" comes before every letter name.
        Collections.sort(tools,filterSortComparator);
        // end
        filterToolsView = layoutInflater.inflate(R.layout.tools_list, null);
        filterListView = filterToolsView.findViewById(R.id.horizon_listview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterListView.setLayoutManager(layoutManager);
        // The adapter receives the sorted list, so positions in filterSelectedIndex refer to this
        // sorted order. openAllFilter re-sorts the same list in place later.
        filterListAdapter = new FilterAdapter(this, tools, R.layout.item_filter, new String[] { "Key_Lookup_Name","Key_Lookup_Name_Background"},
                new int[] { R.id.filter_name,R.id.filter_layout, R.id.filter_view, R.id.lock_flag});
        filterListView.setAdapter(filterListAdapter);
        filterToolsView.findViewById(R.id.hide_view).setOnClickListener(hideToolsListener);
    }

    private void initToolsFit() {
        // The null check means a second call only rebuilds the seek bar part and rebinds the
        // buttons, not the panel view.
        if (fitToolsView == null) {
            fitToolsView = layoutInflater.inflate(R.layout.tools_fit, null);
            fitToolsView.findViewById(R.id.tools_fit_broaden).setOnClickListener(
                    fitToolsListener);
            fitToolsView.findViewById(R.id.hide_view).setOnClickListener(hideToolsListener);
        }
        ArrayList<String> fitSgs = new ArrayList<String>();
        for (int i = 0; i < SystemConstant.SEEK_BAR_LENGTH; i++) {
            fitSgs.add(String.valueOf(i));
        }
        fitSeekbarLayout = fitToolsView.findViewById(R.id.seekbar_layout_tools_fit);
        fitSeekbar = fitToolsView.findViewById(R.id.seekbar_tools_fit);
        fitSeekbar.setAdapter(fitSgs);
        // The seek bar starts at its last step. Each fit tool action resets it there too.
        fitSeekbar.setSelection(fitSeekbar.getAdapterSize() - 1);
        fitSeekbar
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        showToastView(String.valueOf(position));
                        // Once the frame panel has been built, seek steps rescale the selected
                        // frame, and frame entry 0 passes Key_Frame 0. Before that, they change
                        // the plain fit scale.
                        if ( frameListAdapter != null ){
                            HashMap<String, Object> framemap = (HashMap<String, Object>) frameListAdapter.getItem(frameSelectedIndex);
                            effectView.doFrameScale(Integer.parseInt(framemap.get("Key_Frame").toString()), position);
                        } else {
                            effectView.doFitScale(position);
                        }
                    }
                });


        View rotate = fitToolsView.findViewById(R.id.tools_fit_rotate);
        View horizon = fitToolsView.findViewById(R.id.tools_fit_mirror_horizontal);
        View vertical = fitToolsView.findViewById(R.id.tools_fit_mirror_vertical);
        rotate.setOnClickListener(fitToolsListener);
        horizon.setOnClickListener(fitToolsListener);
        vertical.setOnClickListener(fitToolsListener);
        rotate.setVisibility(View.VISIBLE);
        horizon.setVisibility(View.VISIBLE);
        vertical.setVisibility(View.VISIBLE);

    }


    /**
     * Callable from outside. It does nothing until the fit panel has been built and fitSeekbar
     * exists.
     */
    public void setfitSeekbarSelection( int value ){
        if ( null == fitSeekbar ){
            return ;
        }
        fitSeekbar.setSelection(value);
    }

    @SuppressWarnings("unchecked")
    private void initToolsFrame() {
        // Entry 0 is "none" with Key_Frame 0 and no name. The other entries give EffectView a
        // frame id and supply a normal and a selected icon, which FrameAdapter swaps using
        // frameSelectedIndex.
        ArrayList<HashMap<String, Object>> frames = new ArrayList<HashMap<String, Object>>();
        // begin
        HashMap<String, Object> frame;
        // none frame
        frame = new HashMap<String, Object>();
        frame.put("Key_Selected", true);
        frame.put("Key_Frame", 0);
        frame.put("Key_Tool_Default", R.drawable.gis_a_017);
        frame.put("Key_Tool_Selected", R.drawable.gis_a_017b);
        frames.add(frame);

        frame = new HashMap<String, Object>();
        frame.put("Key_Frame", 2);
        frame.put("Key_Frame_Name","gis_a_020");
        frame.put("Key_Tool_Default", R.drawable.gis_a_020);
        frame.put("Key_Tool_Selected", R.drawable.gis_a_020b);
        frames.add(frame);

        frame = new HashMap<String, Object>();
        frame.put("Key_Frame", 3);
        frame.put("Key_Frame_Name","gis_a_019");
        frame.put("Key_Tool_Default", R.drawable.gis_a_019);
        frame.put("Key_Tool_Selected", R.drawable.gis_a_019b);
        frames.add(frame);

        frame = new HashMap<String, Object>();
        frame.put("Key_Frame", 4);
        frame.put("Key_Frame_Name","gis_a_022");
        frame.put("Key_Tool_Default", R.drawable.gis_a_022);
        frame.put("Key_Tool_Selected", R.drawable.gis_a_022b);
        frames.add(frame);

        frame = new HashMap<String, Object>();
        frame.put("Key_Frame", 5);
        frame.put("Key_Frame_Name","gis_a_021");
        frame.put("Key_Tool_Default", R.drawable.gis_a_021);
        frame.put("Key_Tool_Selected", R.drawable.gis_a_021b);
        frames.add(frame);

        frame = new HashMap<String, Object>();
        frame.put("Key_Frame", 6);
        frame.put("Key_Frame_Name","gis_a_024");
        frame.put("Key_Tool_Default", R.drawable.gis_a_024);
        frame.put("Key_Tool_Selected", R.drawable.gis_a_024b);
        frames.add(frame);

        frame = new HashMap<String, Object>();
        frame.put("Key_Frame", 7);
        frame.put("Key_Frame_Name","gis_a_023");
        frame.put("Key_Tool_Default", R.drawable.gis_a_023);
        frame.put("Key_Tool_Selected", R.drawable.gis_a_023b);
        frames.add(frame);

        frame = new HashMap<String, Object>();
        frame.put("Key_Frame", 8);
        frame.put("Key_Frame_Name","gis_a_025");
        frame.put("Key_Tool_Default", R.drawable.gis_a_025);
        frame.put("Key_Tool_Selected", R.drawable.gis_a_025b);
        frames.add(frame);

        // end
        frameToolsView = layoutInflater.inflate(R.layout.tools_frame, null);
        frameListView = frameToolsView.findViewById(R.id.horizon_listview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        frameListView.setLayoutManager(layoutManager);
        // Taps on the icons reach frameItemClickListener through the tag that FrameAdapter sets,
        // holding the position and the Key_Frame value.
        frameListAdapter = new FrameAdapter(this, frames, R.layout.item_tool, new String[] { "Key_Tool_Default"},
                new int[] { R.id.tool_view });
        frameListView.setAdapter(frameListAdapter);

        ArrayList<String> frameSgs = new ArrayList<String>();
        for (int i = 0; i < SystemConstant.SEEK_BAR_LENGTH; i++) {
            frameSgs.add(String.valueOf(i));
        }
        frameSeekbarLayout = frameToolsView.findViewById(R.id.seekbar_layout);
        frameSeekbar = frameToolsView.findViewById(R.id.seekbar);
        frameSeekbar.setAdapter(frameSgs);
        frameSeekbar
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        showToastView(String.valueOf(position));

                        // The frame to rescale is looked up from the current selection each time,
                        // so a seek step always applies to the frame in use.
                        HashMap<String, Object> framemap = (HashMap<String, Object>) frameListAdapter.getItem(frameSelectedIndex);
                        effectView.doFrameScale(Integer.parseInt(framemap.get("Key_Frame").toString()), position);
                    }
                });
        frameToolsView.findViewById(R.id.hide_view).setOnClickListener(hideToolsListener);
    }

    @SuppressWarnings("unchecked")
    private void initToolsShape() {
        // begin
        ArrayList<HashMap<String, Object>> shapes = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> shape;
        // none shape
        shape = new HashMap<String, Object>();
        shape.put("Key_Selected", true);
        shape.put("Key_Shape", 0);
        shape.put("Key_Tool_Default", R.drawable.gis_a_017);
        shape.put("Key_Tool_Selected", R.drawable.gis_a_017b);
        shapes.add(shape);

        shape = new HashMap<String, Object>();
        shape.put("Key_Shape", R.raw.gis_svg_001);
        shape.put("Key_Shape_Name", "gis_svg_001");
        shape.put("Key_Tool_Default", R.drawable.gis_a_026);
        shape.put("Key_Tool_Selected", R.drawable.gis_a_026b);
        shapes.add(shape);

        shape = new HashMap<String, Object>();
        shape.put("Key_Shape", R.raw.gis_svg_002);
        shape.put("Key_Shape_Name", "gis_svg_002");
        shape.put("Key_Tool_Default", R.drawable.gis_a_027);
        shape.put("Key_Tool_Selected", R.drawable.gis_a_027b);
        shapes.add(shape);

        shape = new HashMap<String, Object>();
        shape.put("Key_Shape", R.raw.gis_svg_003);
        shape.put("Key_Shape_Name", "gis_svg_003");
        shape.put("Key_Tool_Default", R.drawable.gis_a_028);
        shape.put("Key_Tool_Selected", R.drawable.gis_a_028b);
        shapes.add(shape);

        shape = new HashMap<String, Object>();
        shape.put("Key_Shape", R.raw.gis_svg_004);
        shape.put("Key_Shape_Name", "gis_svg_004");
        shape.put("Key_Tool_Default", R.drawable.gis_a_029);
        shape.put("Key_Tool_Selected", R.drawable.gis_a_029b);
        shapes.add(shape);

        shape = new HashMap<String, Object>();
        shape.put("Key_Shape", R.raw.gis_svg_005);
        shape.put("Key_Shape_Name", "gis_svg_005");
        shape.put("Key_Tool_Default", R.drawable.gis_a_030);
        shape.put("Key_Tool_Selected", R.drawable.gis_a_030b);
        shapes.add(shape);

        shape = new HashMap<String, Object>();
        shape.put("Key_Shape", R.raw.gis_svg_006);
        shape.put("Key_Shape_Name", "gis_svg_006");
        shape.put("Key_Tool_Default", R.drawable.gis_a_031);
        shape.put("Key_Tool_Selected", R.drawable.gis_a_031b);
        shapes.add(shape);

        shape = new HashMap<String, Object>();
        shape.put("Key_Shape", R.raw.gis_svg_007);
        shape.put("Key_Shape_Name", "gis_svg_007");
        shape.put("Key_Tool_Default", R.drawable.gis_a_032);
        shape.put("Key_Tool_Selected", R.drawable.gis_a_032b);
        shapes.add(shape);

        shape = new HashMap<String, Object>();
        shape.put("Key_Shape", R.raw.gis_svg_008);
        shape.put("Key_Shape_Name", "gis_svg_008");
        shape.put("Key_Tool_Default", R.drawable.gis_a_033);
        shape.put("Key_Tool_Selected", R.drawable.gis_a_033b);
        shapes.add(shape);

        shape = new HashMap<String, Object>();
        shape.put("Key_Shape", R.raw.gis_svg_009);
        shape.put("Key_Shape_Name", "gis_svg_009");
        shape.put("Key_Tool_Default", R.drawable.gis_a_034);
        shape.put("Key_Tool_Selected", R.drawable.gis_a_034b);
        shapes.add(shape);

        shape = new HashMap<String, Object>();
        shape.put("Key_Shape", R.raw.gis_svg_010);
        shape.put("Key_Shape_Name", "gis_svg_010");
        shape.put("Key_Tool_Default", R.drawable.gis_a_035);
        shape.put("Key_Tool_Selected", R.drawable.gis_a_035b);
        shapes.add(shape);

        shape = new HashMap<String, Object>();
        shape.put("Key_Shape", R.raw.gis_svg_011);
        shape.put("Key_Shape_Name", "gis_svg_011");
        shape.put("Key_Tool_Default", R.drawable.gis_a_036);
        shape.put("Key_Tool_Selected", R.drawable.gis_a_036b);
        shapes.add(shape);

        // end
        shapeToolsView = layoutInflater.inflate(R.layout.tools_frame, null);
        shapeListView = shapeToolsView.findViewById(R.id.horizon_listview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        shapeListView.setLayoutManager(layoutManager);

        shapeListAdapter = new ShapeAdapter(this, shapes, R.layout.item_tool, new String[] { "Key_Tool_Default"},
                new int[] { R.id.tool_view });
        shapeListView.setAdapter(shapeListAdapter);

        ArrayList<String> shapeSgs = new ArrayList<String>();
        for (int i = 0; i < SystemConstant.SEEK_BAR_LENGTH; i++) {
            shapeSgs.add(String.valueOf(i));
        }
        shapeSeekbarLayout = shapeToolsView.findViewById(R.id.seekbar_layout);
        shapeSeekbar = shapeToolsView.findViewById(R.id.seekbar);
        shapeSeekbar.setAdapter(shapeSgs);
        shapeSeekbar
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        showToastView(String.valueOf(position));
                        // Shape scale steps go straight to EffectView, and no shape id is needed.
                        effectView.doShapeScale(position);
                    }
                });
        shapeToolsView.findViewById(R.id.hide_view).setOnClickListener(hideToolsListener);
    }

    @SuppressWarnings("unchecked")
    private void initToolsPattern() {
        // getPatternMap builds entries from the preview drawable, the pattern drawable, the
        // category id, the name and the lock flag. Entries are grouped by category in ascending
        // order, 0 to 5, and only category 5 is locked. Both category navigation and scroll
        // syncing depend on this grouping.
        ArrayList<HashMap<String, Object>> patterns = new ArrayList<HashMap<String, Object>>();
        patterns.add(getPatternMap(R.drawable.gis_a_102,
                R.drawable.patter_color_1, 0, "gis_a_102", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_103,
                R.drawable.patter_color_2, 0, "gis_a_103", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_104,
                R.drawable.patter_color_3, 0, "gis_a_104", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_105,
                R.drawable.patter_color_4, 0, "gis_a_105", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_106,
                R.drawable.patter_color_5, 0, "gis_a_106", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_107,
                R.drawable.patter_color_6, 0, "gis_a_107", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_108,
                R.drawable.patter_color_7, 0, "gis_a_108", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_109,
                R.drawable.patter_color_8, 0, "gis_a_109", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_110,
                R.drawable.patter_color_9, 0, "gis_a_110", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_111,
                R.drawable.patter_color_10, 0, "gis_a_111", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_112,
                R.drawable.patter_color_11, 0, "gis_a_112", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_113,
                R.drawable.patter_color_12, 1, "gis_a_113", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_114,
                R.drawable.patter_color_13, 1, "gis_a_114", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_115,
                R.drawable.patter_color_14, 1, "gis_a_115", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_116,
                R.drawable.patter_color_15, 1, "gis_a_116", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_117,
                R.drawable.patter_color_16, 1, "gis_a_117", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_118,
                R.drawable.patter_color_17, 1, "gis_a_118", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_119,
                R.drawable.patter_color_18, 1, "gis_a_119'", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_120,
                R.drawable.patter_color_19, 1, "gis_a_120", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_121,
                R.drawable.patter_color_20, 1, "gis_a_121", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_122,
                R.drawable.patter_color_21, 1, "gis_a_122", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_123,
                R.drawable.patter_color_22, 1, "gis_a_123", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_124,
                R.drawable.patter_color_23, 1, "gis_a_124", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_125,
                R.drawable.patter_color_24, 1, "gis_a_125", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_126,
                R.drawable.patter_color_25, 1, "gis_a_126", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_127,
                R.drawable.patter_color_26, 1, "gis_a_127", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_128,
                R.drawable.patter_color_27, 1, "gis_a_128", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_129,
                R.drawable.patter_color_28, 2, "gis_a_129", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_130,
                R.drawable.patter_color_29, 2, "gis_a_130", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_131,
                R.drawable.patter_color_30, 2, "gis_a_131", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_132,
                R.drawable.patter_color_31, 2, "gis_a_132", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_133,
                R.drawable.patter_color_32, 2, "gis_a_133", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_134,
                R.drawable.patter_color_33, 2, "gis_a_134", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_135,
                R.drawable.patter_color_34, 2, "gis_a_135", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_136,
                R.drawable.patter_color_35, 2, "gis_a_136", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_137,
                R.drawable.patter_color_36, 2, "gis_a_137", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_138,
                R.drawable.patter_color_37, 2, "gis_a_138", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_139,
                R.drawable.patter_color_38, 2, "gis_a_139", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_140,
                R.drawable.patter_color_39, 2, "gis_a_140", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_141,
                R.drawable.patter_color_40, 2, "gis_a_141", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_142,
                R.drawable.patter_color_41, 2, "gis_a_142", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_143,
                R.drawable.patter_color_42, 2, "gis_a_143", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_144,
                R.drawable.patter_color_43, 2, "gis_a_144", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_145,
                R.drawable.patter_color_44, 2, "gis_a_145", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_146,
                R.drawable.patter_color_45, 2, "gis_a_146", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_147,
                R.drawable.pattern_a_16, 3, "gis_a_147", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_148,
                R.drawable.pattern_a_15, 3, "gis_a_148", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_178,
                R.drawable.pattern_b_1, 3, "gis_a_178", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_149,
                R.drawable.pattern_a_14, 3, "gis_a_149", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_150,
                R.drawable.pattern_a_13, 3, "gis_a_150", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_151,
                R.drawable.pattern_a_12, 3, "gis_a_151", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_152,
                R.drawable.pattern_a_11, 3, "gis_a_152", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_153,
                R.drawable.pattern_a_10, 3, "gis_a_153", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_154,
                R.drawable.pattern_a_9, 3, "gis_a_154", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_155,
                R.drawable.pattern_a_8, 3, "gis_a_155", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_156,
                R.drawable.pattern_a_7, 3, "gis_a_156", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_157,
                R.drawable.pattern_a_6, 3, "gis_a_157", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_159,
                R.drawable.pattern_a_4, 3, "gis_a_159", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_160,
                R.drawable.pattern_a_3, 3, "gis_a_160", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_161,
                R.drawable.pattern_a_2, 3, "gis_a_161", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_162,
                R.drawable.pattern_a_1, 3, "gis_a_162", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_164,
                R.drawable.pattern_b_15, 4, "gis_a_164", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_165,
                R.drawable.pattern_b_14, 4, "gis_a_165", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_166,
                R.drawable.pattern_b_13, 4, "gis_a_166", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_167,
                R.drawable.pattern_b_12, 4, "gis_a_167", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_168,
                R.drawable.pattern_b_11, 4, "gis_a_168", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_169,
                R.drawable.pattern_b_10, 4, "gis_a_169", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_170,
                R.drawable.pattern_b_9, 4, "gis_a_170", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_171,
                R.drawable.pattern_b_8, 4, "gis_a_171", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_172,
                R.drawable.pattern_b_7, 4, "gis_a_172", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_173,
                R.drawable.pattern_b_6, 4, "gis_a_173", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_174,
                R.drawable.pattern_b_5, 4, "gis_a_174", 0));
        patterns.add(getPatternMap(R.drawable.gis_a_175,
                R.drawable.pattern_b_4, 5, "gis_a_175", 1));
        patterns.add(getPatternMap(R.drawable.gis_a_176,
                R.drawable.pattern_b_3, 5, "gis_a_176", 1));
        patterns.add(getPatternMap(R.drawable.gis_a_177,
                R.drawable.pattern_b_2, 5, "gis_a_177", 1));
        patterns.add(getPatternMap(R.drawable.gis_a_179,
                R.drawable.pattern_c_15, 5, "gis_a_179", 1));
        patterns.add(getPatternMap(R.drawable.gis_a_180,
                R.drawable.pattern_c_14, 5, "gis_a_180", 1));
        patterns.add(getPatternMap(R.drawable.gis_a_181,
                R.drawable.pattern_c_13, 5, "gis_a_181", 1));
        patterns.add(getPatternMap(R.drawable.gis_a_182,
                R.drawable.pattern_c_12, 5, "gis_a_182", 1));
        patterns.add(getPatternMap(R.drawable.gis_a_183,
                R.drawable.pattern_c_11, 5, "gis_a_183", 1));
        patterns.add(getPatternMap(R.drawable.gis_a_184,
                R.drawable.pattern_c_10, 5, "gis_a_184", 1));
        patterns.add(getPatternMap(R.drawable.gis_a_185,
                R.drawable.pattern_c_9, 5, "gis_a_185", 1));
        patterns.add(getPatternMap(R.drawable.gis_a_186,
                R.drawable.pattern_c_8, 5, "gis_a_186", 1));
        patterns.add(getPatternMap(R.drawable.gis_a_187,
                R.drawable.pattern_c_7, 5, "gis_a_187", 1));
        patterns.add(getPatternMap(R.drawable.gis_a_188,
                R.drawable.pattern_c_6, 5, "gis_a_188", 1));
        patterns.add(getPatternMap(R.drawable.gis_a_189,
                R.drawable.pattern_c_5, 5, "gis_a_189", 1));
        patterns.add(getPatternMap(R.drawable.gis_a_190,
                R.drawable.pattern_c_4, 5, "gis_a_190", 1));
        patterns.add(getPatternMap(R.drawable.gis_a_191,
                R.drawable.pattern_c_3, 5, "gis_a_191", 1));
        patterns.add(getPatternMap(R.drawable.gis_a_192,
                R.drawable.pattern_c_2, 5, "gis_a_192", 1));
        patterns.add(getPatternMap(R.drawable.gis_a_193,
                R.drawable.pattern_c_1, 5, "gis_a_193", 1));
        patterns.add(getPatternMap(R.drawable.gis_a_163,
                R.drawable.pattern_b_16, 5, "gis_a_163", 1));
        // end
        patternToolsView = layoutInflater.inflate(R.layout.tools_pattern, null);
        patternListView = patternToolsView.findViewById(R.id.horizon_listview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        patternListView.setLayoutManager(layoutManager);
        patternListAdapter = new PatternAdapter(this, patterns,
                R.layout.item_pattern, new String[] { "Key_Pattern_PreView",}, new int[] {
                R.id.patter_view, R.id.lock_flag,R.id.patter_layout});
        patternListView.setAdapter(patternListAdapter);
        // Scrolling the pattern list moves the category highlight to the category of the middle
        // visible item.
        patternListView.setOnScrollListener(patternListViewOnScrollListener);

        // Category ids 0 to 5 match their positions in this list. The scroll listener uses a
        // pattern's category id directly as the position to scroll to and highlight.
        ArrayList<HashMap<String, Object>> pcs = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> pc;
        pc = new HashMap<String, Object>();
        pc.put("Key_Category", "Color1");
        pc.put("Key_CategoryId", 0);
        pcs.add(pc);
        pc = new HashMap<String, Object>();
        pc.put("Key_Category", "Color2");
        pc.put("Key_CategoryId", 1);
        pcs.add(pc);
        pc = new HashMap<String, Object>();
        pc.put("Key_Category", "Color3");
        pc.put("Key_CategoryId", 2);
        pcs.add(pc);
        pc = new HashMap<String, Object>();
        pc.put("Key_Category", "Pattern1");
        pc.put("Key_CategoryId", 3);
        pcs.add(pc);
        pc = new HashMap<String, Object>();
        pc.put("Key_Category", "Pattern2");
        pc.put("Key_CategoryId", 4);
        pcs.add(pc);
        pc = new HashMap<String, Object>();
        pc.put("Key_Category", "Pattern3");
        pc.put("Key_CategoryId", 5);
        pcs.add(pc);
        patternCategoryListView = patternToolsView.findViewById(R.id.pattern_category_listview);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        patternCategoryListView.setLayoutManager(layoutManager2);
        patternCategoryListAdapter = new PatternCategoryAdapter(this, pcs,
                R.layout.item_pattern_category, new String[] { "Key_Category"}, new int[] {
                R.id.text_view});
        patternCategoryListView.setAdapter(patternCategoryListAdapter);
        patternToolsView.findViewById(R.id.hide_view).setOnClickListener(hideToolsListener);
    }

    /**
     * One-shot one-second timer whose onFinish hides toastView.
     */
    private CountDownTimer toastTimer = new CountDownTimer(1000, 1000) {
        public void onTick(long millisUntilFinished) {

        }

        public void onFinish() {
            toastView.setVisibility(View.GONE);
        }
    };

    private void showToastView(String str) {
        toastView.setVisibility(View.VISIBLE);
        toastView.setText(str);
        // Cancelling before restarting keeps the label visible until one second after the last
        // step, even when several steps are picked quickly.
        toastTimer.cancel();
        toastTimer.start();
    }

    /**
     * Builds one pattern entry. Key_Pattern is what gets applied, Key_Pattern_PreView is bound as
     * the thumbnail, Key_CategoryId drives navigation, and Key_Lock is 1 for premium.
     */
    private HashMap<String, Object> getPatternMap(int preViewId,int resId, int categoryId,String patternName,int patternLock) {
        HashMap<String, Object> patternMap;
        patternMap = new HashMap<String, Object>();
        patternMap.put("Key_Pattern", resId);
        patternMap.put("Key_Pattern_Name", patternName);
        patternMap.put("Key_CategoryId", categoryId);
        patternMap.put("Key_Pattern_PreView", preViewId);
        patternMap.put("Key_Lock", patternLock);
        return patternMap;
    }

    /**
     * Renders thumbnails for a fixed set of seven LUTs from EffectView's sample bitmap into
     * filterResultCache. FilterAdapter uses gpuImage without creating it, so this method must run
     * before filter thumbnails can be rendered.
     */
    public void preloadFilterResult() {
        int size = filterResultCache.size();
        for (int i = 0; i < size; i++) {
            SoftReference<Bitmap> sr = filterResultCache.get(i);
            if (null != sr && null != sr.get() && !sr.get().isRecycled()) {
                sr.get().recycle();
            }
        }
        // Clearing the map forces every LUT listed below to render a fresh thumbnail from the
        // current sample.
        filterResultCache.clear();
        if (null == gpuImage) {
            gpuImage = new GPUImage(this);
        }
        if (null == lookupFilter) {
            lookupFilter = new GPUImageLookupFilter();
        }
        int[] filters = new int[] {R.drawable.lkp_001,R.drawable.lkp_004,R.drawable.lkp_005,R.drawable.lkp_006,R.drawable.lkp_009,R.drawable.lkp_010,R.drawable.lkp_003};
        for (int i : filters) {
            Bitmap lut;
            // A decoded LUT is reused from filterSrcCache unless its soft reference was cleared or
            // the bitmap was recycled, in which case the resource is decoded and cached again.
            SoftReference<Bitmap> softLut = filterSrcCache.get(i);
            if (null == softLut || null == softLut.get() || softLut.get().isRecycled()) {
                lut = BitmapFactory.decodeResource(getResources(), i);
                filterSrcCache.put(i, new SoftReference<Bitmap>(lut));
            } else {
                lut = softLut.get();
            }
            lookupFilter.setBitmap(lut);
            gpuImage.setImage(effectView.getFilterSample());
            gpuImage.setFilter(lookupFilter);
            try {
                Bitmap temp = gpuImage.getBitmapWithFilterApplied();
                if (null != temp) {
                    filterResultCache.put(i, new SoftReference<Bitmap>(temp));
                }
            } catch (Exception e) {
                // A rendering failure finishes the activity. Only non-null results are cached.
                finish();
            }
        }
    }

    /**
     * Runs 100 ms later on the handler and ends by calling hideLoadingView on both paths. That
     * pairs with the showLoadingView call in filterClickListener.
     */
    private void doFilter(final int resId, final boolean isScale) {
        handler.postDelayed(new Runnable() {
            public void run() {
                Bitmap lut;
                // resId -1 is the "none" entry and removes the filter.
                if (resId == -1) {
                    effectView.doFilterEffect(null, false);
                } else {
                    // A missing reference, a cleared reference and a recycled bitmap all lead to
                    // decoding the resource again and replacing the cache entry.
                    SoftReference<Bitmap> softLut = filterSrcCache.get(resId);
                    if (null == softLut) {
                        lut = BitmapFactory.decodeResource(getResources(), resId);
                        filterSrcCache.put(resId, new SoftReference<Bitmap>(lut));
                    } else {
                        lut = softLut.get();
                        if (null == lut || lut.isRecycled()) {
                            lut = BitmapFactory.decodeResource(getResources(), resId);
                            filterSrcCache.put(resId, new SoftReference<Bitmap>(lut));
                        }
                    }
                    // A new lookup filter is built for the full image, so it does not share the
                    // lookupFilter instance that thumbnail rendering keeps rebinding.
                    GPUImageLookupFilter filter = new GPUImageLookupFilter();
                    filter.setBitmap(lut);

                    effectView.doFilterEffect(filter, isScale);
                }
                hideLoadingView();
            }
        }, 100);
    }

    /**
     * Binds filter rows. It sets the lock badge or the name, renders or fetches the thumbnail, and
     * stores the click tag that filterClickListener reads.
     */
    class FilterAdapter extends GalleryAdapter {
        Context mContext = null;

        public FilterAdapter(Context context, ArrayList<HashMap<String, Object>> data,
                             int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            mContext = context;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            super.onBindViewHolder(holder,position);

            try {
                HashMap<String, Object> tool = mData.get(position);
                View filterNameView = holder.getChildView().get(R.id.filter_name);
                View lockFlagView = holder.getChildView().get(R.id.lock_flag);
                // The name is hidden and the lock badge shown only while filters are locked and
                // the entry's Key_Lock is 1.
                if ( isFilterLocked && Integer.parseInt(tool.get("Key_Lock").toString()) == 1){
                    filterNameView.setVisibility(View.GONE);
                    lockFlagView.setVisibility(View.VISIBLE);
                } else {
                    filterNameView.setVisibility(View.VISIBLE);
                    lockFlagView.setVisibility(View.GONE);
                }

                int lut = Integer.parseInt(tool.get("Key_Lookup_ResId").toString());

                Bitmap filterLookupBitmap = null;
                if (-1 != lut) {
                    // A cache hit is used as is. On a miss, the LUT is applied to EffectView's
                    // sample, and for Key_Scale entries a grayscale pass follows that recycles the
                    // intermediate bitmap. The final bitmap is then cached under the LUT id.
                    SoftReference<Bitmap> sr = filterResultCache.get(lut);
                    if (null != sr && null != sr.get() && !sr.get().isRecycled()) {
                        filterLookupBitmap = sr.get();
                    } else {
                        if (null == lookupFilter) {
                            lookupFilter = new GPUImageLookupFilter();
                        }

                        Bitmap lutBitmap;
                        SoftReference<Bitmap> softLut = filterSrcCache.get(lut);
                        if (null == softLut || null == softLut.get() || softLut.get().isRecycled()) {
                            lutBitmap = BitmapFactory.decodeResource(getResources(),lut);
                            filterSrcCache.put(lut, new SoftReference<Bitmap>(lutBitmap));
                        } else {
                            lutBitmap = softLut.get();
                        }
                        lookupFilter.setBitmap(lutBitmap);

                        gpuImage.setImage(effectView.getFilterSample());
                        gpuImage.setFilter(lookupFilter);
                        filterLookupBitmap = gpuImage.getBitmapWithFilterApplied();
                        if ( null != filterLookupBitmap ) {
                            if ( null != tool.get("Key_Scale") && tool.get("Key_Scale") instanceof Boolean && Boolean.parseBoolean(tool.get("Key_Scale").toString()) ){
                                if ( null == grayscaleFilter ){
                                    grayscaleFilter = new GPUImageGrayscaleFilter();
                                }
                                gpuImage.setImage(filterLookupBitmap);
                                gpuImage.setFilter(grayscaleFilter);
                                Bitmap temp =  gpuImage.getBitmapWithFilterApplied();
                                filterLookupBitmap.recycle();
                                filterLookupBitmap = temp;
                                if ( null != filterLookupBitmap ){
                                    filterResultCache.put(lut, new SoftReference<Bitmap>(filterLookupBitmap));
                                }
                            } else {
                                filterResultCache.put(lut, new SoftReference<Bitmap>(filterLookupBitmap));
                            }
                        }
                    }
                }

                ImageView filterImgView = (ImageView) holder.getChildView().get(R.id.filter_view);
                // Position 0 ("none") always shows an empty image. The selected position hides its
                // thumbnail, and every other position shows the rendered bitmap.
                if (position == 0) {
                    filterImgView.setImageBitmap(null);
                    filterImgView.setVisibility(View.VISIBLE);
                } else {
                    if (filterSelectedIndex == position) {
                        filterImgView.setVisibility(View.GONE);
                    } else {
                        filterImgView.setImageBitmap(filterLookupBitmap);
                        filterImgView.setVisibility(View.VISIBLE);
                    }
                }
                // Tag layout read by filterClickListener: [0] position, [1] LUT resource id, [2]
                // Key_Scale (may be null), [3] lock flag.
                filterImgView.setTag(new Object[]{position, lut, tool.get("Key_Scale"),tool.get("Key_Lock")});
                filterImgView.setOnClickListener(filterClickListener);

                // Frees the image held by gpuImage after every bind, whether or not a render
                // happened.
                gpuImage.deleteImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Frames and shapes cannot both be active: choosing a frame resets shapeSelectedIndex to 0.
     * The shape adapter is refreshed the next time its panel opens. Tapping the frame that is
     * already selected does nothing.
     */
    View.OnClickListener frameItemClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Object data = v.getTag();
            if (data != null) {
                shapeSelectedIndex = 0;
                Object[] array = (Object[]) data;
                int position = Integer.parseInt(array[0].toString());
                if ( frameSelectedIndex != position ){
                    frameSelectedIndex = position;
                    frameListAdapter.notifyDataSetChanged();
                    int frmInt = Integer.parseInt(array[1].toString());
                    // Key_Frame 0 means no frame, so the seek bar is hidden. Any other frame shows
                    // the seek bar, resets it to its last step, and applies the frame.
                    if (frmInt == 0) {
                        frameSeekbarLayout.setVisibility(View.GONE);
                    } else {
                        frameSeekbarLayout.setVisibility(View.VISIBLE);
                        frameSeekbar.setSelection(frameSeekbar.getAdapterSize() - 1);
                    }
                    effectView.doFrameEffect(frmInt);
                }
            }
        }
    };

    /**
     * Mirror of the frame listener: choosing a shape resets frameSelectedIndex to 0. The tag holds
     * [position, entry map], and the map's Key_Shape is the raw SVG id or 0 for none.
     */
    View.OnClickListener shapeItemClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Object data = v.getTag();
            if (data != null) {
                frameSelectedIndex = 0;
                Object[] array = (Object[]) data;
                int position = Integer.parseInt(array[0].toString());
                int index;
                if ( shapeSelectedIndex != position ){
                    shapeSelectedIndex = position;
                    shapeListAdapter.notifyDataSetChanged();
                    HashMap<String, Object> shapeMap = (HashMap<String, Object>) array[1];
                    int shapeInt = Integer.parseInt(shapeMap.get("Key_Shape").toString());
                    if (shapeInt == 0) {
                        shapeSeekbarLayout.setVisibility(View.GONE);
                    } else {
                        shapeSeekbarLayout.setVisibility(View.VISIBLE);
                        // A new shape starts at the middle step. With 11 steps, for example, (11 -
                        // 1) / 2 = 5, and that step is applied to EffectView before the shape
                        // itself.
                        index = (shapeSeekbar.getAdapterSize() - 1) / 2;
                        shapeSeekbar.setSelection(index);
                        effectView.doShapeScale(index);
                    }
                    // While pattern 0 is selected, the first colour pattern is applied before the
                    // shape is drawn.
                    if ( patternSelectedIndex == 0 ){
                        effectView.doPatternEffect(R.drawable.patter_color_1);
                    }
                    effectView.doShapeEffect(shapeInt);
                }
            }
        }
    };

    /**
     * The tag holds [position, category id]. Tapping a new category highlights it and finds the
     * first pattern with that Key_CategoryId, relying on the list being grouped by category.
     */
    View.OnClickListener patternCategoryItemClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Object data = v.getTag();
            if (data != null) {
                Object[] array = (Object[]) data;
                int position = Integer.parseInt(array[0].toString());
                if ( patternCategorySelectedIndex != position ){
                    patternCategorySelectedIndex = position;
                    patternCategoryListAdapter.notifyDataSetChanged();

                    long categoryId = Long.parseLong(array[1].toString());
                    ArrayList<HashMap<String, Object>> datas = patternListAdapter.getData();
                    if (datas != null) {
                        for (int i = 0, len = datas.size(); i < len; i ++) {
                            if (categoryId == Long.parseLong(datas.get(i).get("Key_CategoryId").toString())) {
                                patternCategoryIndex = i;
                                // The scroll is delayed 50 ms and reads patternCategoryIndex from
                                // the field. The scroll fires onScrolled, which recomputes the
                                // highlighted category from the middle visible item.
                                handler.postDelayed(new Runnable() {public void run() { patternListView.scrollToPosition(patternCategoryIndex); }}, 50);
                                break;
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * The tag holds [position, entry map]. The selection and highlight change before the lock
     * check, so a locked pattern is highlighted but not applied, and the prompt opens with type 0.
     * Accepting the prompt then reapplies it through doPatterEffect.
     */
    View.OnClickListener patternItemClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Object data = v.getTag();
            if (data != null) {
                Object[] array = (Object[]) data;
                int position = Integer.parseInt(array[0].toString());
                if ( patternSelectedIndex != position ){
                    patternSelectedIndex = position;
                    patternListAdapter.notifyDataSetChanged();

                    HashMap<String, Object> patternMap = (HashMap<String, Object>) array[1];
                    if (isPatternLocked && Integer.parseInt(patternMap.get("Key_Lock").toString()) == 1){
                        showOpenPatternView(0);
                        return ;
                    }
                    int resId = Integer.parseInt(patternMap.get("Key_Pattern").toString());
                    effectView.doPatternEffect(resId);
                }
            }
        }
    };

    /**
     * Keeps the category bar in step with the pattern list by taking the middle visible position.
     * For example, items 10 to 16 visible gives (10 + 16) / 2 = 13. That pattern's category id is
     * used as the category position.
     */
    RecyclerView.OnScrollListener patternListViewOnScrollListener = new RecyclerView.OnScrollListener() {
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) patternListView.getLayoutManager();

            int position = ( layoutManager.findFirstVisibleItemPosition() + layoutManager.findLastVisibleItemPosition() ) / 2;
            HashMap<String, Object> map = (HashMap)patternListAdapter.getItem( position );
            patternCategorySelectedIndex = Integer.parseInt(map.get("Key_CategoryId").toString());
            patternCategoryListView.scrollToPosition(patternCategorySelectedIndex);
            patternCategoryListAdapter.notifyDataSetChanged();
        }

        public void onScrollStateChanged(int newState) {

        }
    };

    /**
     * Reads the FilterAdapter tag. A new position that is locked while filters are locked opens
     * the purchase prompt and leaves the selection as it was. Otherwise loading is shown, the
     * selection moves and doFilter runs.
     */
    View.OnClickListener filterClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object data = v.getTag();
            if (data != null) {
                Object[] array = (Object[]) data;
                int position = Integer.parseInt(array[0].toString());
                if (filterSelectedIndex != position) {
                    if (isFilterLocked && Integer.parseInt(array[3].toString()) == 1){
                        showOpenFilterView();
                        return ;
                    }
                    showLoadingView();
                    filterSelectedIndex = position;
                    filterListAdapter.notifyDataSetChanged();
                    int lut = Integer.parseInt(array[1].toString());
                    // isScale is true only when tag slot [2] holds a Boolean true. A null value or
                    // a value of any other type counts as false.
                    boolean isScale = array[2] == null ? false : array[2] instanceof Boolean ? Boolean.parseBoolean(array[2].toString()) : false;
                    doFilter(lut, isScale);
                } else {
                    // Tapping the already-selected entry does nothing, except that tapping "none"
                    // again clears the filter once more.
                    if (filterSelectedIndex == 0 && filterSelectedIndex == position) {
                        doFilter(-1, false);
                        return ;
                    }
                }

            }
        }
    };

    /**
     * Every panel's hide button returns to the main toolbar through the animated swap.
     */
    View.OnClickListener hideToolsListener = new View.OnClickListener() {
        public void onClick(View v) {
            showToolView(mainToolsView);
        }
    };

    View.OnClickListener fitToolsListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tools_fit_broaden:
                    // Each press of the broaden button moves flag through 0, 1, 2, 3 and back to
                    // 0. The first two presses broaden the width and the next two broaden the
                    // height. For the height steps the second argument is true only when no frame
                    // is selected. Any value outside 0 to 3 resets flag and broadens the width.
                    if ( flag == 0 ){
                        effectView.doEffect(SystemConstant.IMAGE_EFFECT_BROADEN_WIDTH,true);
                        flag ++;
                    } else if ( flag == 1 ){
                        effectView.doEffect(SystemConstant.IMAGE_EFFECT_BROADEN_WIDTH,true);
                        flag ++;
                    }else if ( flag == 2 ){
                        effectView.doEffect(SystemConstant.IMAGE_EFFECT_BROADEN_HEIGHT,frameSelectedIndex <= 0 ? true : false);
                        flag ++;
                    }else if ( flag == 3 ){
                        effectView.doEffect(SystemConstant.IMAGE_EFFECT_BROADEN_HEIGHT,frameSelectedIndex <= 0 ? true : false);
                        flag = 0;
                    }else {
                        flag = 0;
                        effectView.doEffect(SystemConstant.IMAGE_EFFECT_BROADEN_WIDTH,true);
                    }
                    // Every fit action resets the fit seek bar to its last step.
                    fitSeekbar.setSelection(fitSeekbar.getAdapterSize() - 1);
                    break;
                case R.id.tools_fit_mirror_horizontal:
                    effectView.doEffect(SystemConstant.IMAGE_EFFECT_MIRROR_HORIZONTAL,true);
                    fitSeekbar.setSelection(fitSeekbar.getAdapterSize() - 1);
                    break;
                case R.id.tools_fit_mirror_vertical:
                    effectView.doEffect(SystemConstant.IMAGE_EFFECT_MIRROR_VERTICAL,true);
                    fitSeekbar.setSelection(fitSeekbar.getAdapterSize() - 1);
                    break;
                case R.id.tools_fit_rotate:
                    effectView.doEffect(SystemConstant.IMAGE_EFFECT_ROTATE,true);
                    fitSeekbar.setSelection(fitSeekbar.getAdapterSize() - 1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Step counter for the broaden button cycle in fitToolsListener. It keeps its value between
     * presses for the life of the activity.
     */
    private int flag = 0;

    /**
     * Binds pattern rows: the lock badge (only while patterns are locked and Key_Lock is 1), a
     * highlight background on the selected position, and a [position, entry map] tag for
     * patternItemClickListener.
     */
    class PatternAdapter extends GalleryAdapter{

        Context mContext = null;
        public PatternAdapter(Context context, ArrayList<HashMap<String, Object>> data,
                              int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            mContext = context;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            super.onBindViewHolder(holder,position);

            HashMap<String, Object> categoryMap = mData.get(position);
            View viewLock = holder.getChildView().get(R.id.lock_flag);

            if ( isPatternLocked && Integer.parseInt(categoryMap.get("Key_Lock").toString()) == 1){
                viewLock.setVisibility(View.VISIBLE);
            } else {
                viewLock.setVisibility(View.GONE);
            }

            View patterBgView = holder.getChildView().get(R.id.patter_layout);
            if (position == patternSelectedIndex) {
                patterBgView.setBackgroundResource(R.drawable.gis_a_118);
            } else {
                patterBgView.setBackgroundResource(0);
            }
            patterBgView.setTag(new Object[]{position,categoryMap});
            patterBgView.setOnClickListener(patternItemClickListener);


        }

        /**
         * Returns the adapter's live list, not a copy. doPatterEffect and category navigation
         * index it by position.
         */
        public ArrayList<HashMap<String, Object>> getData(){
            return mData;
        }
    }


    /**
     * Binds category labels: green for patternCategorySelectedIndex and black otherwise. The
     * [position, category id] tag goes to patternCategoryItemClickListener.
     */
    class PatternCategoryAdapter extends GalleryAdapter{

        Context mContext = null;
        public PatternCategoryAdapter(Context context, ArrayList<HashMap<String, Object>> data,
                                      int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            mContext = context;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            super.onBindViewHolder(holder,position);

            HashMap<String, Object> categoryMap = mData.get(position);
            TextView textView = (TextView) holder.getChildView().get(R.id.text_view);
            if (position == patternCategorySelectedIndex) {
                textView.setTextColor(Color.GREEN);
            } else {
                textView.setTextColor(Color.BLACK);
            }
            textView.setTag(new Object[]{position,categoryMap.get("Key_CategoryId")});
            textView.setOnClickListener(patternCategoryItemClickListener);
        }
    }

    /**
     * Shows the selected icon for frameSelectedIndex and the default icon elsewhere. It tags each
     * item with [position, Key_Frame] for frameItemClickListener.
     */
    class FrameAdapter extends GalleryAdapter {
        Context mContext = null;
        public FrameAdapter(Context context, ArrayList<HashMap<String, Object>> data,
                            int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            mContext = context;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            super.onBindViewHolder(holder,position);
            HashMap<String, Object> toolMap = mData.get(position);
            ImageView imageView = (ImageView) holder.getChildView().get(R.id.tool_view);
            if (position == frameSelectedIndex) {
                imageView.setImageResource(Integer.parseInt(toolMap
                        .get("Key_Tool_Selected").toString()));
            } else {
                imageView.setImageResource(Integer.parseInt(toolMap
                        .get("Key_Tool_Default").toString()));
            }
            imageView.setTag(new Object[] { position, toolMap.get("Key_Frame")});
            imageView.setOnClickListener(frameItemClickListener);

        }
    }

    /**
     * Same icon swap keyed by shapeSelectedIndex. The tag carries the whole entry map, because
     * shapeItemClickListener reads Key_Shape from it.
     */
    class ShapeAdapter extends GalleryAdapter {
        Context mContext = null;

        public ShapeAdapter(Context context, ArrayList<HashMap<String, Object>> data,
                            int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            mContext = context;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            super.onBindViewHolder(holder,position);
            HashMap<String, Object> toolMap = mData.get(position);
            ImageView imageView = (ImageView) holder.getChildView().get(R.id.tool_view);
            if (position == shapeSelectedIndex) {
                imageView.setImageResource(Integer.parseInt(toolMap
                        .get("Key_Tool_Selected").toString()));
            } else {
                imageView.setImageResource(Integer.parseInt(toolMap
                        .get("Key_Tool_Default").toString()));
            }
            imageView.setTag(new Object[] { position, toolMap });
            imageView.setOnClickListener(shapeItemClickListener);
        }
    }

    /**
     * Swaps toolbars in two phases. showToolView records the target here and plays the hide
     * animation, and when that animation ends the container is emptied, the target is added and
     * the show animation plays.
     */
    public class ToolbarAnimationListener implements Animation.AnimationListener {
        public View newToolBar = null;

        public ToolbarAnimationListener() {
            super();
        }

        /**
         * Returns true only when the requested toolbar differs from the one last requested. That
         * is what stops a repeated request from animating again.
         */
        public boolean setNewToolbar(View newToolbar) {
            boolean isRequestEffective = false;
            if (newToolbar != this.newToolBar) {
                isRequestEffective = true;
                this.newToolBar = newToolbar;
            }
            return isRequestEffective;
        }

        public void onAnimationEnd(Animation animation) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Removing all views keeps the container at one toolbar, so showToolView can keep
            // using child 0.
            toolsContainer.removeAllViews();
            toolsContainer.addView(newToolBar, layoutParams);
            newToolBar.startAnimation(mToolBarShowAction);

        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * The ordering depends on isFilterLocked when the sort runs. Locked: ascending lock flag, so
     * free entries come first, and the stable sort keeps their catalogue order. Unlocked: string
     * order of Key_Lookup_Name, for example "00" < "A1" < "AA" < "B1".
     */
    public class SortComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
                HashMap<String, Object> hs1 = (HashMap<String, Object>) lhs;
                HashMap<String, Object> hs2 = (HashMap<String, Object>) rhs;
            if ( isFilterLocked ){
                Object lock1= hs1.get("Key_Lock");
                Object  lock2 = hs2.get("Key_Lock");
                return Integer.parseInt(lock1.toString()) - Integer.parseInt(lock2.toString());
            } else {
                return hs1.get("Key_Lookup_Name").toString().compareTo(hs2.get("Key_Lookup_Name").toString());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every non-OK result returns here, before any branch runs. That includes results for the
        // billing request code, so those never reach mHelper.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        try{
            // The "finish" extra from any caller closes this editor. Exceptions while reading it,
            // such as a missing intent, are printed and the request code checks go on.
            boolean isFinish =  data.getBooleanExtra("finish",false);
            if ( isFinish ){
                finish();
                return ;
            }
        } catch ( Exception e ){
            e.printStackTrace();
        }
        // Photo selection results go to EffectView. A "restart" extra from OutputActivity finishes
        // this editor. Any other code goes to the billing helper first, and to super only if the
        // helper does not handle it.
        if ( requestCode == SystemConstant.REQUEST_SELECT_PHOTO ) {
            effectView.onActivityResult(requestCode,resultCode,data);
        } else if ( requestCode == REQUEST_OUTPUT ){
            boolean  reStart =  data.getBooleanExtra("restart",false);
            if ( reStart ){
                finish();
            }
        } else {
            if (mHelper == null || !mHelper.handleActivityResult(requestCode,resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }


    /**
     * On failure, loading is hidden. Response 7, item already owned, is logged as a purchase and
     * unlocks the filters, and any other failure shows the result text. On success, filters unlock
     * only when the SKU matches and the payload equals the one from this launch.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            AppEventsLogger logger = AppEventsLogger.newLogger(ImageEffectActivity.this);

            if (result.isFailure()) {
                hideLoadingView();
                // 7: item already owned
                if(7 ==  result.getResponse()){
                    // The logged purchase amount is fixed at 1.99 USD and is not read from the
                    // purchase.
                    logger.logPurchase(BigDecimal.valueOf(1.99), Currency.getInstance("USD"));
                    openAllFilter();
                }else {
                    Utils.showToast(ImageEffectActivity.this, "", result.toString());
                }
                return;
            }

            if (purchase.getSku().equals(mSku)){
                // check the developer payload
                if ( verifySignature(purchase.getDeveloperPayload()) ){
                    logger.logPurchase(BigDecimal.valueOf(1.99), Currency.getInstance("USD"));
                    openAllFilter();
                }
            }

        }
    };

    /**
     * Saves the unlock, clears the flag, and re-sorts the existing filter list in place. With the
     * flag cleared it is now ordered by name. filterSelectedIndex is a position, so after the
     * re-sort it refers to whatever entry sits at that position.
     */
    private void openAllFilter(){
        // save open status
        ShareStoreProcess.getInstance().setLockFilterStatus(false);
        isFilterLocked = false;
        if (filterListAdapter == null) return;
        Collections.sort(filterListAdapter.mData, filterSortComparator);
        filterListAdapter.notifyDataSetChanged();
    }

    /**
     * True only when the returned developer payload equals the payload made in the
     * filter_button_ok branch for this purchase launch.
     */
    private boolean verifySignature(String signature){
        if ( payload.equals(signature)){
            return true;
        } else{
            return false;
        }

    }

    /**
     * Lets outside code set the filter selection. It builds the filter panel if needed and
     * refreshes it, so the highlight and hidden thumbnail follow the new index.
     */
    public void setFilterSelectedIndex(int selectedIndex){
        filterSelectedIndex = selectedIndex;
        if (filterToolsView == null) {
            initToolsFilter();
        }
        filterListAdapter.notifyDataSetChanged();
    }
}
