/*
 * Binds to the Play Store's billing service, then runs one billing operation at a time: a query of
 * owned in-app items on a worker thread, or a purchase whose outcome comes back through the host
 * Activity's result. startSetup must report success before launchPurchaseFlow or
 * queryInventoryAsync, because both call mService, which is set on connection. The host must
 * forward onActivityResult to handleActivityResult to finish a purchase, and call dispose to
 * unbind. Outcomes reach the caller's listeners as IabResult objects.
 */
package com.tallania.imagesizer.google_pay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * In-app billing (API 3) through the Play Store's billing service: setup, owned items, purchase.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    Context mContext;
    String mSignatureBase64;
    boolean mDebugLog = false;
    /**
     * Set by flagStartAsync and cleared by flagEndAsync; a second launchPurchaseFlow or
     * queryInventoryAsync while it is true throws IllegalStateException.
     */
    boolean mAsyncInProgress = false;
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * Request code of the pending purchase; handleActivityResult ignores results that carry any
     * other code.
     */
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;
    /**
     * Tied to the main looper so inventory results reach the listener on the UI thread, although
     * the query itself runs on a worker thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx;
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }

    /**
     * Binding is asynchronous: the listener is called from onServiceConnected, or at once if
     * bindService refuses, so billing calls must wait for that callback.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                IabResult result;
                try {
                    // A response of 0 means in-app billing API version 3 is supported for this
                    // package; any other code is passed on unchanged in the IabResult.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    result = new IabResult(response, response == 0 ? "Setup successful." : "Billing v3 not supported.");
                } catch (RemoteException e) {
                    result = new IabResult(-1001, "RemoteException while setting up in-app billing.");
                }
                logDebug(result.toString());
                listener.onIabSetupFinished(result);
            }
        };
        // Setting the Play Store package makes the service intent explicit, which bindService
        // requires on current Android.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
        }
    }

    /**
     * Unbinds only if setup bound a connection; clearing mPurchaseListener makes a later
     * handleActivityResult return false.
     */
    public void dispose() {
        if (mServiceConn != null) mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    void flagStartAsync() {
        if (mAsyncInProgress) throw new IllegalStateException("Another billing operation is in progress.");
        mAsyncInProgress = true;
    }

    /**
     * Public so a caller can clear the busy flag itself; the helper also calls it on each outcome
     * it reports.
     */
    public void flagEndAsync() {
        mAsyncInProgress = false;
    }

    /**
     * Asks the service for a buy intent and starts it for a result; on success the helper stays
     * busy and the outcome arrives later through handleActivityResult, otherwise the failure is
     * reported to the listener at once.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        flagStartAsync();
        IabResult failure;
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response == 0) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // Stored before the intent starts so handleActivityResult can match the returned
                // request code to this listener.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                // The three trailing zeros are the fill-in flags mask, flag values and extra
                // flags.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            failure = new IabResult(response, "Unable to buy item");
        } catch (IntentSender.SendIntentException e) {
            failure = new IabResult(-1004, "Failed to send intent.");
        } catch (RemoteException e) {
            failure = new IabResult(-1001, "Remote exception while starting purchase flow");
        }
        logDebug(failure.toString());
        // Cleared before the callback so the listener may start another operation.
        flagEndAsync();
        listener.onIabPurchaseFinished(failure, null);
    }

    /**
     * Returns false when no purchase is pending or the code differs, leaving the result to the
     * Activity; otherwise it clears the busy flag, builds the result and calls the stored
     * listener.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPurchaseListener == null || requestCode != mRequestCode) return false;
        flagEndAsync();
        IabResult result;
        Purchase purchase = null;
        if (data == null) {
            result = new IabResult(-1002, "Null data in IAB activity result.");
        } else if (resultCode == Activity.RESULT_OK && data.getIntExtra(RESPONSE_CODE, 0) == 0) {
            try {
                purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"));
                result = new IabResult(0, "Success");
            } catch (JSONException e) {
                result = new IabResult(-1002, "Failed to parse purchase data.");
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // For example, RESULT_OK with RESPONSE_CODE 7 yields IabResult(7, ...) and a null
            // Purchase.
            result = new IabResult(data.getIntExtra(RESPONSE_CODE, 0), "Problem purchasing item.");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(-1005, "User canceled.");
        } else {
            result = new IabResult(-1006, "Unknown purchase response.");
        }
        logDebug(result.toString());
        mPurchaseListener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Runs getPurchases on a new thread so the binder call stays off the UI thread, then posts the
     * Inventory and the result to the main thread.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        flagStartAsync();
        new Thread(new Runnable() {
            public void run() {
                final Inventory inv = new Inventory();
                IabResult result;
                try {
                    // A null continuation token requests the first batch of owned items.
                    Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
                    int response = owned.getInt(RESPONSE_CODE);
                    if (response == 0) {
                        ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        // A malformed entry throws JSONException, which ends the loop and reports
                        // -1002 together with the purchases added before it.
                        for (String data : dataList) inv.addPurchase(new Purchase(data));
                        result = new IabResult(0, "Inventory refresh successful.");
                    } else {
                        result = new IabResult(response, "Error refreshing inventory.");
                    }
                } catch (RemoteException e) {
                    result = new IabResult(-1001, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(-1002, "Error parsing JSON response while refreshing inventory.");
                }
                logDebug(result.toString());
                // Cleared on the worker thread before the post, so the busy flag is already false
                // when the listener runs.
                flagEndAsync();
                final IabResult r = result;
                mHandler.post(new Runnable() {
                    public void run() {
                        listener.onQueryInventoryFinished(r, inv);
                    }
                });
            }
        }).start();
    }
}
