/*
 * Shows the finished image whose file path arrives as the "imagePath" intent extra, and offers
 * ways to share it, to save and close, or to restart. It also shows a banner ad, with a promotion
 * card as the fallback. onCreate collects the filter, frame, shape and pattern names from the
 * intent into effectNames, which is sent with the analytics events logged here. The Facebook
 * callback manager is registered with both the share dialog and the login manager, so results
 * forwarded from onActivityResult reach shareCallback or the login callback. Clicks from every
 * button arrive in the one onClick switch, which dispatches on view id.
 */
package com.tallania.imagesizer.ui.control;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.u.AfraHelper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tallania.imagesizer.BaseActivity;
import com.tallania.imagesizer.R;
import com.tallania.imagesizer.constants.SystemConstant;
import com.tallania.imagesizer.tools.ShareStoreProcess;
import com.tallania.imagesizer.tools.Utils;

import java.util.ArrayList;
import java.util.Arrays;

public class OutputActivity extends BaseActivity {
    /**
     * Recycled in onDestroy if set; postPhoto wraps it as the single photo it shares.
     */
    private Bitmap bitmap;
    /**
     * Built anew on each Instagram button tap by instagramShareView; onClick dismisses it when its
     * OK button is pressed.
     */
    private Dialog instagramDialog;
    private Handler handler;

    private String imagePath;
    private LayoutInflater layoutInflater;
    /**
     * The promotion card inflated in initAd and placed inside mShareAd.
     */
    private LinearLayout shareAd;
    /**
     * Container from the page layout that holds the promotion card; it is visible until a banner
     * ad loads, and visible again if the ad fails.
     */
    private LinearLayout mShareAd;
    private TextView shareAdBody;
    private ImageView shareAdIcon;
    private TextView shareAdTitle;
    private ImageView shareAdImage;
    private Button installBtn;

    /**
     * Whether the promoted package is installed, as reported by isPkgInstalled in initAd.
     */
    private boolean mFrameInstalled;

    private AdView mAdView;

    private CallbackManager callbackManager;
    private ImageView imageView;
    private ShareDialog shareDialog;
    /**
     * Computed once in onCreate; when true, postPhoto uses the share dialog, otherwise it needs a
     * token with publish permission.
     */
    private boolean canPresentShareDialogWithPhotos;

    /**
     * Accumulates "key=value;" pairs from the intent extras. For example, filterName "Sepia" and
     * frameName "Wood" give "filterName=Sepia;frameName=Wood;". It stays empty when none were
     * passed.
     */
    private StringBuilder effectNames = new StringBuilder();

    /**
     * What to run once login completes; in handlePendingAction only POST_PHOTO leads to any work.
     */
    private enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }

    /**
     * Key under which onCreate looks up the pending action's enum name in the saved state.
     */
    private final String PENDING_ACTION_BUNDLE_KEY = "com.tallania.imagesizer:PendingAction";
    /**
     * Permission requested at login in postPhoto and looked for on the current token by
     * hasPublishPermission.
     */
    private static final String PERMISSION = "publish_actions";
    private PendingAction pendingAction = PendingAction.NONE;

    /**
     * Receives share outcomes both from the share dialog (through callbackManager) and from
     * ShareApi.share. Errors, and successes that carry a post id, are shown in an alert; cancels
     * are only logged.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {
            Log.d("HelloFacebook", "Canceled");
        }

        @Override
        public void onError(FacebookException error) {
            Log.d("HelloFacebook", String.format("Error: %s", error.toString()));
            String title = getString(R.string.facebook_error);
            String alertMessage = error.getMessage();
            showResult(title, alertMessage);
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            Log.d("HelloFacebook", "Success!");
            // A success without a post id shows no alert.
            if (result.getPostId() != null) {
                String title = getString(R.string.app_name);
                String id = getString(R.string.share_success);

                showResult(title, id);
            }
        }

        private void showResult(String title, String alertMessage) {
            new AlertDialog.Builder(OutputActivity.this)
                        .setTitle(title)
                        .setMessage(alertMessage)
                        .setPositiveButton(R.string.dialog_ok, null)
                        .show();
        }
    };


    /**
     * Finishes at once when no image path was passed, before any SDK or view setup, so later code
     * can rely on imagePath being non-empty.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imagePath = getIntent().getStringExtra("imagePath");

        if (imagePath == null || "".equals(imagePath)) {
            finish();
            return;
        }

        String filterName = getIntent().getStringExtra("filterName");
        if (filterName != null) {
            effectNames.append("filterName=" + filterName + ";");
        }

        String frameName = getIntent().getStringExtra("frameName");
        if (frameName != null) {
            effectNames.append("frameName=" + frameName + ";");
        }

        String shapeName = getIntent().getStringExtra("shapeName");
        if (shapeName != null) {
            effectNames.append("shapeName=" + shapeName + ";");
        }

        String patternName = getIntent().getStringExtra("patternName");
        if (patternName != null) {
            effectNames.append("patternName=" + patternName + ";");
        }

        // The SDK is initialized before any of its objects are created below.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, shareCallback);

        canPresentShareDialogWithPhotos = ShareDialog.canShow(SharePhotoContent.class);

        // Login results also arrive through callbackManager. On success the pending action runs.
        // On cancel, or on an authorization error, the permission alert is shown only if something
        // was pending, and the pending action is then cleared so it cannot run later.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        handlePendingAction();
                    }

                    @Override
                    public void onCancel() {
                        if (pendingAction != PendingAction.NONE) {
                            showAlert();
                            pendingAction = PendingAction.NONE;
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        if (pendingAction != PendingAction.NONE
                                && exception instanceof FacebookAuthorizationException) {
                            showAlert();
                            pendingAction = PendingAction.NONE;
                        }
                    }

                    private void showAlert() {
                        new AlertDialog.Builder(OutputActivity.this)
                                .setTitle(R.string.dialog_cancel)
                                .setMessage(R.string.permission_not_granted)
                                .setPositiveButton(R.string.dialog_ok, null)
                                .show();
                    }
                });

        if (savedInstanceState != null) {
            String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
            // The saved state may not contain a pending action
            if (name != null) {
                // valueOf needs the exact enum constant name, for example "POST_PHOTO".
                pendingAction = PendingAction.valueOf(name);
            }
        }

        // initView must run before initAd, because initAd adds the promotion card to mShareAd,
        // which initView looks up.
        initView();
        initAd();

    }

    @Override
    public void onResume() {
        // Runs on every resume, so returning from a share target logs the event again, with
        // effectNames as its fb_description.
        super.onResume();
        AppEventsLogger.activateApp(this);
        Bundle params = new Bundle();
        params.putString("fb_description",
                effectNames.toString());

        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        logger.logEvent("In Output page with param", params);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    public void onDestroy() {
        // Recycles only a bitmap that is set and not already recycled, and does so before the
        // superclass teardown.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        super.onDestroy();
    }

    public void initView() {
        setContentView(R.layout.output_page, R.drawable.gis_a_055, R.drawable.title_back, -1);

        // Each button gets the shared touch listener and sends its clicks to onClick.
        View instagramButton = findViewById(R.id.instagram_button);
        instagramButton.setOnTouchListener(Utils.buttonOnTouchListener);
        instagramButton.setOnClickListener(this);

        View facebookButton = findViewById(R.id.facebook_button);
        facebookButton.setOnTouchListener(Utils.buttonOnTouchListener);
        facebookButton.setOnClickListener(this);

        View saveButton = findViewById(R.id.save_button);
        saveButton.setOnTouchListener(Utils.buttonOnTouchListener);
        saveButton.setOnClickListener(this);

        View emailButton = findViewById(R.id.email_button);
        emailButton.setOnTouchListener(Utils.buttonOnTouchListener);
        emailButton.setOnClickListener(this);

        View messageButton = findViewById(R.id.message_button);
        messageButton.setOnTouchListener(Utils.buttonOnTouchListener);
        messageButton.setOnClickListener(this);

        View moreButton = findViewById(R.id.more_button);
        moreButton.setOnTouchListener(Utils.buttonOnTouchListener);
        moreButton.setOnClickListener(this);

        View restartView = findViewById(R.id.restart_view);
        restartView.setOnTouchListener(Utils.buttonOnTouchListener);
        restartView.setOnClickListener(this);


        mShareAd = findViewById(R.id.share_ad);
        mAdView = findViewById(R.id.adView_output_page);

        // The promotion container is made visible straight away. onAdLoaded swaps it for the
        // banner, and onAdFailedToLoad swaps back.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        mShareAd.setVisibility(View.VISIBLE);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mShareAd.setVisibility(View.GONE);
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                mAdView.setVisibility(View.GONE);
                mShareAd.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });

        handler = new Handler();
    }


    /**
     * Inflates the promotion card with attachToRoot false, then adds it to mShareAd explicitly. It
     * then fills in the card's texts and images and routes its button to onClick.
     */
    private void initAd() {
        if (layoutInflater == null)
            layoutInflater = LayoutInflater.from(this);

        shareAd = (LinearLayout) layoutInflater.inflate(R.layout.ad_shareselves, mShareAd, false);
        mShareAd.addView(shareAd);


        mFrameInstalled = isPkgInstalled("com.tallania.photocollage");

        shareAdIcon = shareAd.findViewById(R.id.share_ad_icon);
        shareAdTitle = shareAd.findViewById(R.id.share_ad_title);
        shareAdBody = shareAd.findViewById(R.id.share_ad_body);
        shareAdImage = shareAd.findViewById(R.id.share_ad_detail_imagview);
        installBtn = shareAd.findViewById(R.id.share_ad_call_to_action);
        installBtn.setOnClickListener(this);
        installBtn.setText(getString(R.string.share_ad_btn_text));

        if(!mFrameInstalled){
            setShareAd();
        }else{
            setShareAd();
        }
    }

    private void setShareAd(){
        shareAdTitle.setText("Frame");
        shareAdBody.setText("Combine multiple photos, edit with powerful effects to make awesome pictures.");
        shareAdIcon.setImageResource(R.drawable.promotion_frame_icon);
        shareAdImage.setImageResource(R.drawable.promotion_frame);
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed. The
     * exception is printed, packageInfo stays null, and the method returns false.
     */
    private boolean isPkgInstalled(String pkgname){
        PackageInfo packageInfo = null;
        try {
            packageInfo = this.getPackageManager().getPackageInfo(pkgname, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if(packageInfo == null){
            return false;
        } else{
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Handles the title back button, the share buttons, the Instagram dialog's OK button and
        // the promotion card's button.
        switch (v.getId()) {
            // Uses the same top-in/bottom-out exit animation as the hardware back key in
            // onKeyDown.
            case R.id.left_title_btn:
                finish();
                overridePendingTransition(R.anim.from_top_in, R.anim.from_bottom_out);
                break;
            case R.id.instagram_button:
                // Instagram first opens a confirmation dialog; the share itself starts from that
                // dialog's OK button (case button_ok).
                if (AfraHelper.checkInsAppInstalled(this)) {
                    instagramShareView();
                } else {
                    Toast.makeText(this, getString(R.string.no_application_do), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.email_button:
                // Email and message pass empty strings for their text fields and attach the image
                // path.
                Utils.sendMail(this, "", "", "", imagePath);
                Utils.addEventAnalytics(SystemConstant.ACTION_TYPE_CLICK, "email share with " + effectNames);
                break;
            case R.id.message_button:
                Utils.sendMessage(this, "", "", imagePath);
                Utils.addEventAnalytics(SystemConstant.ACTION_TYPE_CLICK, "message share with " + effectNames);
                break;
            case R.id.facebook_button:
                if (AfraHelper.checkFacebookAppInstalled(this)) {
                    // The default caption text is put on the clipboard before the image is handed
                    // over, as on the Instagram OK path.
                    ClipboardManager cmb1 = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb1.setPrimaryClip(ClipData.newPlainText(null, getString(R.string.instagram_default_content)));
                    Utils.createFacebookIntent(this, "image/*", imagePath);
                    Utils.addEventAnalytics(SystemConstant.ACTION_TYPE_CLICK, "facebook share with " + effectNames);
                } else {
                    Toast.makeText(this, getString(R.string.no_application_do), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.more_button:
                Utils.shareWithLocal(this, getString(R.string.tell_friend_text), getString(R.string.tell_friend_default_text), imagePath);
                Utils.addEventAnalytics(SystemConstant.ACTION_TYPE_CLICK, "other share with " + effectNames);
                break;
            case R.id.save_button:
                // Save returns RESULT_OK with the extra "finish" set to true. Restart returns the
                // extra "restart" set to true and also sets the restart flag on ShareStoreProcess.
                intent = new Intent();
                intent.putExtra("finish", true);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.restart_view:
                intent = new Intent();
                intent.putExtra("restart", true);
                setResult(RESULT_OK, intent);
                ShareStoreProcess.getInstance().setRestartOver(true);
                finish();
                break;
            case R.id.button_ok:
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText(null, getString(R.string.instagram_default_content)));

                // Checking isShowing avoids dismissing a dialog that is already gone before the
                // app switches to Instagram.
                if (instagramDialog != null && instagramDialog.isShowing()) {
                    instagramDialog.dismiss();
                }

                Utils.createInstagramIntent(this, "image/*", imagePath);
                Utils.addEventAnalytics(SystemConstant.ACTION_TYPE_CLICK, "instagram share with " + effectNames);
                break;
            case R.id.share_ad_call_to_action:
                // Opens the promoted package's store page in whichever app handles the view
                // intent.
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.tallania.photocollage");

                intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
        }
    }

    /**
     * Inflates the dialog content with no parent and wires its OK button back to onClick. It then
     * centers the dialog window and shows it. A cancel, such as back or a tap outside, only
     * dismisses it.
     */
    private void instagramShareView() {
        if (layoutInflater == null)
            layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.instagram_share_view, null);
        view.findViewById(R.id.button_ok).setOnClickListener(this);

        instagramDialog = new Dialog(this, R.style.dialog);
        WindowManager.LayoutParams layoutParams = instagramDialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        instagramDialog.onWindowAttributesChanged(layoutParams);
        instagramDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                instagramDialog.dismiss();
            }
        });
        instagramDialog.setContentView(view);
        instagramDialog.show();
    }

    /**
     * Runs the given action now if a current access token exists, or without one when allowNoToken
     * is true. Otherwise it does nothing and leaves pendingAction as it was.
     */
    private void performPublish(PendingAction action, boolean allowNoToken) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null || allowNoToken) {
            pendingAction = action;
            handlePendingAction();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are forwarded to callbackManager, which hands them to the share
        // and login callbacks.
        if (resultCode != RESULT_OK) {
            return;
        }

        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes with the same exit animation as the title back button and consumes the event.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.from_top_in, R.anim.from_bottom_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Example: POST_PHOTO is pending, the dialog cannot show photos and the token lacks publish
     * permission. NONE is set here, postPhoto sets POST_PHOTO again and starts login, and a
     * successful login calls back here to retry.
     */
    private void handlePendingAction() {
        PendingAction previouslyPendingAction = pendingAction;
        // These actions may re-set pendingAction if they are still pending, but we assume they
        // will succeed.
        pendingAction = PendingAction.NONE;

        switch (previouslyPendingAction) {
            case NONE:
                break;
            case POST_PHOTO:
                postPhoto();
                break;
        }
    }


    /**
     * Wraps bitmap in content holding one photo. It prefers the share dialog when that can show
     * photos. Next comes a direct ShareApi post when the token already has publish permission.
     * Otherwise it starts a login asking for that permission, with POST_PHOTO pending, so
     * handlePendingAction retries after login.
     */
    private void postPhoto() {
        SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap)
                .build();
        ArrayList<SharePhoto> photos = new ArrayList<SharePhoto>();
        photos.add(photo);

        SharePhotoContent content = new SharePhotoContent.Builder().setPhotos(photos).build();
        if (canPresentShareDialogWithPhotos) {
            shareDialog.show(content);
        } else if (hasPublishPermission()) {
            ShareApi.share(content, shareCallback);
        } else {
            pendingAction = PendingAction.POST_PHOTO;
            LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList(PERMISSION));
        }
    }

    /**
     * False when there is no current token; otherwise true only if the granted permissions include
     * publish_actions.
     */
    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions().contains(PERMISSION);
    }

}
