/*
 * Base class for the app's activities that sets up shared window, title bar and loading behaviour.
 * onCreate asks for a title-less window and registers a receiver for the exit broadcast, which
 * onDestroy unregisters. Overriding setContentView lets subclasses set a title image and show left
 * and right title buttons, with -1 meaning "leave unset". A single non-cancelable loading dialog
 * is created on demand and dropped when hidden. Starting an activity always adds a
 * slide-in-from-right transition.
 */
package com.tallania.imagesizer;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tallania.imagesizer.constants.SystemConstant;
import com.tallania.imagesizer.tools.Utils;

abstract public class BaseActivity extends FragmentActivity implements View.OnClickListener {
    private Dialog loadingDlg = null;

    /**
     * The window feature must be requested before any content is set, so it runs before
     * super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        registerExitBroadcaseReceiver();

        super.onCreate(savedInstanceState);

    }

    /**
     * Routes plain layout calls through the four-argument version, so subclasses get the same
     * title handling.
     */
    @Override
    public void setContentView(int layoutResID) {
        setContentView(layoutResID, -1, -1, -1);
    }

    /**
     * -1 skips a part. A non-(-1) titleImgRes needs a view with id title_view in the layout.
     */
    public void setContentView(int layoutResID, int titleImgRes,
                               int leftBtnImgRes, int rightBtnImgRes) {

        super.setContentView(layoutResID);

        if (titleImgRes != -1) {
            ImageView titleImgView = findViewById(R.id.title_view);
            titleImgView.setImageResource(titleImgRes);
        }

        if (leftBtnImgRes != -1) {
            showLeftTitleBtn(leftBtnImgRes);
        }

        if (rightBtnImgRes != -1) {
            showRightTitleBtn(rightBtnImgRes);
        }
    }

    /**
     * Does nothing if the layout has no left button. With -1 the existing background is kept, but
     * the button is still shown. An OutOfMemoryError while loading the background is swallowed,
     * which leaves the button hidden and without a listener. Clicks go to this activity's onClick.
     */
    protected void showLeftTitleBtn(int imgRes) {
        try {
            ImageView leftNavigationBtn = findViewById(R.id.left_title_btn);

            if (leftNavigationBtn == null) {
                return;
            }

            if (imgRes != -1) {
                leftNavigationBtn.setBackgroundResource(imgRes);
            }

            leftNavigationBtn.setVisibility(View.VISIBLE);
            leftNavigationBtn.setOnClickListener(this);
        } catch (OutOfMemoryError e) {

        }
    }

    /**
     * Same rules as showLeftTitleBtn, applied to the right title button.
     */
    protected void showRightTitleBtn(int imgRes) {
        try {
            ImageView rightTitleBtn = findViewById(R.id.right_title_btn);

            if (rightTitleBtn == null) {
                return;
            }

            if (imgRes != -1) {
                rightTitleBtn.setBackgroundResource(imgRes);
            }

            rightTitleBtn.setVisibility(View.VISIBLE);
            rightTitleBtn.setOnClickListener(this);
        } catch (OutOfMemoryError e) {

        }
    }

    protected void hideLeftImageBtn() {
        ImageView leftNavigationBtn = findViewById(R.id.left_title_btn);

        if (leftNavigationBtn == null) {
            return;
        }

        leftNavigationBtn.setVisibility(View.GONE);
    }

    public void hideRightImageBtn() {
        ImageView rightTitleBtn = findViewById(R.id.right_title_btn);

        if (rightTitleBtn == null) {
            return;
        }

        rightTitleBtn.setVisibility(View.GONE);
    }

    /**
     * Sets the fullscreen flag bit and reapplies the attributes so the change takes effect.
     */
    protected void hideStatusBar() {
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }

    /**
     * Clears only the fullscreen bit and keeps the other window flags.
     */
    protected void showStatusBar() {
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }

    /**
     * Both overloads only hide the loading dialog; the parameters are unused here.
     */
    public void transactionFinished(int actionID, int nParamLen, String szParam) {
        hideLoadingView();
    }

    public void transactionFinished(Object param) {
        hideLoadingView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Utils.cancelNotification(this);
    }

    /**
     * Reuses the current dialog if there is one, else builds a new one. Exceptions from showing
     * are printed, not thrown.
     */
    public void showLoadingView() {
        try {
            if (loadingDlg == null) {
                loadingDlg = createLoadingDialog();
            }

            loadingDlg.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reference is cleared even when the dialog was not showing, so the next show inflates a
     * fresh dialog.
     */
    public void hideLoadingView() {
        try {
            if (loadingDlg != null && loadingDlg.isShowing()) {
                loadingDlg.dismiss();
            }

            loadingDlg = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not cancelable, so back cannot dismiss it; only hideLoadingView can.
     */
    public Dialog createLoadingDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.loading_dialog, null);
        LinearLayout layout = v.findViewById(R.id.dialog_view);

        Dialog loadingDialog = new Dialog(this, R.style.loading_dialog);
        loadingDialog.setCancelable(false);

        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        return loadingDialog;
    }

    /**
     * Empty here; subclasses override it to handle the title buttons registered above.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Every BaseActivity still alive finishes when the EXIT_ACTION broadcast arrives, which is how
     * ImageSizerApp.exitApp closes all screens at once.
     */
    protected BroadcastReceiver exitReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (SystemConstant.EXIT_ACTION.equals(action)) {
                BaseActivity.this.finish();
            }
        }
    };

    public void registerExitBroadcaseReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(SystemConstant.EXIT_ACTION);
        registerReceiver(exitReceiver, filter);
    }

    /**
     * Pairs with the registration in onCreate; the receiver is unregistered before the rest of
     * teardown.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(exitReceiver);

        super.onDestroy();
    }

    /**
     * If no view has focus, getCurrentFocus returns null and the resulting exception is swallowed,
     * so the call does nothing.
     */
    public void hideSoftKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm == null) {
                return;
            }

            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    /**
     * The transition is applied right after the start call so that it affects the activity just
     * launched.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);

        // 过度动画，从右边进入
        overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);

        overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);
    }
}
