// Stand-in for Google Play services App Indexing's AppIndex: there is no index service, so actions are logged.
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndex {

    public static final Api API = new Api();
    public static final AppIndex AppIndexApi = new AppIndex();

    public void start(GoogleApiClient client, Action action) {
        Log.v("AppIndex", "start " + action);
    }

    public void end(GoogleApiClient client, Action action) {
        Log.v("AppIndex", "end " + action);
    }
}
