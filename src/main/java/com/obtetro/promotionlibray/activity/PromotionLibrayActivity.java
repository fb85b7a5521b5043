/*
 * Shows a list of promoted apps and opens a store link when one is tapped. onCreate picks a black
 * or white layout from an intent extra. It then either uses the content cached in
 * PromotionSPFUtils or, when that is missing or stale, shows default items and starts a load
 * through PromotionLibraryManager. The load callback writes its result into appItemList and
 * signals two handlers created on the main thread, which hide the progress bar and hand the list
 * to the adapter. Fresh content that yields at least one item replaces the cache along with its
 * timestamp.
 */
package com.obtetro.promotionlibray.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtetro.promotionlibray.R;
import com.obtetro.promotionlibray.adaptor.PromotionLibAppsAdaptor;
import com.obtetro.promotionlibray.api.IAppItem;
import com.obtetro.promotionlibray.http.OkhttpClientManager;
import com.obtetro.promotionlibray.manager.PromotionLibraryManager;
import com.obtetro.promotionlibray.utils.PromotionLibCommonUtils;
import com.obtetro.promotionlibray.utils.PromotionLibConstants;
import com.obtetro.promotionlibray.utils.PromotionSPFUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PromotionLibrayActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView mAppsListView;
    private ProgressBar dataLoadingProgressBar;
    private Handler handler;
    private Handler mHandler;
    private PromotionLibraryManager pLibManager;
    /**
     * Written by onCreate, createIAppItemList and the load callback; the handlers read it when
     * they refresh the adapter.
     */
    private List<IAppItem> appItemList;
    private PromotionLibAppsAdaptor appsAdaptor;

    /**
     * Style extra from the intent; a case-insensitive match with the black style picks the black
     * layouts, both here and in the adapter.
     */
    private String mStyleName;
    private RelativeLayout mAppRootRL;
    private TextView mAppTitleTV;
    private View mAppLineone;
    private RelativeLayout mBrandRL;
    private ImageView mBrandIV;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        mStyleName = getIntent().getStringExtra(PromotionLibConstants.PROMOTION_LIB_SYTLE_KEY);

        if (mStyleName != null && mStyleName.equalsIgnoreCase(PromotionLibConstants.PROMOTION_LIB_SYTLE_BLACK)) {
            setContentView(R.layout.promotionlib_styleblack_activity);
        } else {
            setContentView(R.layout.promotionlib_stylewhite_activity);
        }
        OkhttpClientManager.getInstance().initOkHttpClient();

        // The image loader is configured before the adapter is created, because the adapter's rows
        // load their images through it.
        initImageLoader();

        mAppsListView = findViewById(R.id.promotionlib_allapp_list_lv);
        dataLoadingProgressBar = findViewById(R.id.promo_data_progressBar);

        mAppRootRL = findViewById(R.id.promotionlib_allapp_root_rl);
        mAppTitleTV = findViewById(R.id.promotionlib_allapp_title_tv);
        mAppLineone = findViewById(R.id.promotionlib_allapp_line_one);
        mBrandRL = findViewById(R.id.promotionlib_allapp_brand_rl);
        mBrandIV = findViewById(R.id.promotionlib_allapp_brand_iv);
        // Only the brand area gets a click listener, and onClick checks for it.
        mBrandRL.setOnClickListener(this);

        pLibManager = new PromotionLibraryManager();
        // handler hides the progress bar and, through mHandler, shows the list the request left in
        // appItemList; the content of the message is ignored.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                if (dataLoadingProgressBar != null) {
                    dataLoadingProgressBar.setVisibility(View.GONE);
                }
                mHandler.handleMessage(msg);
            }
        };
        // Created before the request starts, because its answer may come before onCreate ends.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                appsAdaptor.setData(appItemList);
                appsAdaptor.notifyDataSetChanged();
            }
        };
        // Cache timestamp in milliseconds, compared below with System.currentTimeMillis.
        final Long lastTime = PromotionSPFUtils.getInstance(PromotionLibrayActivity.this).getSpfPromotionLastUpdateTime();
        final String content = PromotionSPFUtils.getInstance(PromotionLibrayActivity.this).getSpfPromotionContent();

        // Reload when nothing is cached or the cached content is older than 5 minutes
        if (content == null || (lastTime > 0 && System.currentTimeMillis() - lastTime > 300000L)) {
            dataLoadingProgressBar.setVisibility(View.VISIBLE);
            // Default items fill the list while the request runs, and they stay if every fallback
            // below finds nothing.
            appItemList = pLibManager.getDefaultAppItems();
            // The locale from PromotionLibCommonUtils is passed along with the callback; both
            // callback paths end by signalling handler.
            pLibManager.doAppDataLoad(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On failure any cached content is parsed into appItemList, then the progress bar
                    // is hidden and the list shown.
                    createIAppItemList(content);
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onResponse(Call call, Response response)
                        throws IOException {

                    // A missing, unsuccessful or bodiless response falls back to the cached
                    // content; an unread body is closed.
                    if (response == null || !response.isSuccessful() || response.body() == null) {
                        if (response != null && response.body() != null) {
                            response.body().close();
                        }
                        createIAppItemList(content);
                    } else {
                        // string() reads the whole body and closes it, so the body is read only
                        // once here.
                        final String resonseContent = response.body().string();
                        List<IAppItem> tempAppsList = pLibManager.getUninstalledPromotionApps(PromotionLibrayActivity.this, resonseContent);
                        // A response that yields no items is neither cached nor shown; the cached
                        // content is tried instead.
                        if (tempAppsList == null || tempAppsList.size() <= 0) {
                            createIAppItemList(content);
                        } else {
                            // Cache and timestamp are replaced only when the response yielded
                            // items, which restarts the five-minute window.
                            PromotionSPFUtils.getInstance(PromotionLibrayActivity.this).setSpfPromotionContent(resonseContent);
                            PromotionSPFUtils.getInstance(PromotionLibrayActivity.this).setSpfPromotionLastUpdateTime(System.currentTimeMillis());
                            appItemList = tempAppsList;
                            // mHandler refreshes the adapter here, and again through handler
                            // below; the second pass sets the same list.
                            mHandler.sendEmptyMessage(0);
                        }
                    }
                    // Sent after either branch, so the progress bar is hidden and the list
                    // refreshed.
                    handler.sendEmptyMessage(0);
                }
            }, PromotionLibCommonUtils.getLocale(PromotionLibrayActivity.this));
        } else {

            // The cached content is recent enough, so no request is made and the list is parsed in
            // place.
            if (dataLoadingProgressBar != null) {
                dataLoadingProgressBar.setVisibility(View.GONE);
            }
            createIAppItemList(content);
        }

        // The adapter takes whatever appItemList holds at this point; later lists reach it
        // through setData in the handlers.
        appsAdaptor = new PromotionLibAppsAdaptor(PromotionLibrayActivity.this, appItemList, mStyleName);
        mAppsListView.setAdapter(appsAdaptor);
        mAppsListView.setOnItemClickListener(this);

    }

    /**
     * Replaces appItemList only when content is non-empty and yields at least one item; otherwise
     * the current list, such as the defaults, is kept. For example, content "" leaves appItemList
     * unchanged.
     */
    private void createIAppItemList(String content) {
        if (content != null && !content.equalsIgnoreCase("")) {
            List<IAppItem> tempAppsList = pLibManager.getUninstalledPromotionApps(PromotionLibrayActivity.this, content);

            if (tempAppsList != null && tempAppsList.size() > 0) {
                appItemList = tempAppsList;
            }
        }
    }

    /**
     * Opens the tapped item's store URL with ACTION_VIEW; items without a URL are ignored.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Object selectObject = parent.getItemAtPosition(position);
        if (selectObject != null) {
            IAppItem appItem = (IAppItem) selectObject;
            if (appItem == null || appItem.getAppStoreUrl() == null) {
            } else {

                Uri uri = Uri.parse(appItem.getAppStoreUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the brand area open the fixed brand page.
        if (v == mBrandRL) {
            Uri uri = Uri.parse("http://www.promo-brand.example");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    /**
     * Configures the global ImageLoader with a lowered thread priority, a 40 MB disk cache with
     * MD5-derived file names, and one cached size per image in memory.
     */
    public void initImageLoader() {

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this);
        builder.threadPriority(Thread.NORM_PRIORITY - 2);
        builder.memoryCacheSize(10240);
        builder.denyCacheImageMultipleSizesInMemory();
        builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        builder.diskCacheSize(40 * 1024 * 1024); // 40 Mb
        // LIFO loads the most recently requested images first, so rows just scrolled into view
        // come before older requests.
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        ImageLoader.getInstance().init(builder.build());
    }
}
