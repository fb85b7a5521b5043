/*
 * Binds picture paths from each row's map into the ImageViews of a GridView cell, decoding files
 * on a shared pool of two threads and posting bitmaps back to the main thread. Each ImageView's
 * tag holds the path it should show: getView skips views whose tag already matches, shows a
 * placeholder while loading, and a decoded bitmap is applied only if the tag still matches.
 * setItemWidthAndHeight sets the decode target and should run before cells are bound.
 */
package com.tallania.imagesizer.ui.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.tallania.imagesizer.constants.SystemConstant;
import com.tallania.imagesizer.tools.BitmapTool;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Binds each map's picture path (key from[i]) into the ImageView to[i], showing the map's
 * from[i] + "_default" resource while the picture is decoded off the main thread.
 */
public class GridAdapter extends BaseAdapter {

    /**
     * Static, so every GridAdapter shares the two loader threads; daemon threads do not keep the
     * process alive.
     */
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "grid-loader");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final List<? extends Map<String, ?>> mData;
    private final int mResource;
    private final String[] mFrom;
    private final int[] mTo;
    private final GridView mGridView;
    private final LayoutInflater mInflater;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Decode target read when each load starts; left at 0, decodeFile treats it as 1 and samples
     * the picture down as far as powers of two allow.
     */
    private int mItemWidth;
    private int mItemHeight;

    public GridAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                       String[] from, int[] to, GridView gridView) {
        mData = data;
        mResource = resource;
        mFrom = from;
        mTo = to;
        mGridView = gridView;
        mInflater = LayoutInflater.from(context);
    }

    public void setItemWidthAndHeight(int width, int height) {
        mItemWidth = width;
        mItemHeight = height;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates against mGridView for its layout params without attaching; recycled cells keep
        // their old tags, which the check below relies on.
        View view = convertView != null ? convertView : mInflater.inflate(mResource, mGridView, false);
        Map<String, ?> map = mData.get(position);
        for (int i = 0; i < mFrom.length; i++) {
            ImageView imageView = view.findViewById(mTo[i]);
            Object path = map.get(mFrom[i]);
            // Skips null paths and cells already showing or loading this path, so a rebind does
            // not restart decoding.
            if (path == null || path.equals(imageView.getTag())) {
                continue;
            }
            imageView.setTag(path);
            // The placeholder sits in the same map under the path's key plus DEFAULT_TAG; without
            // an Integer there the view is cleared so a recycled cell's old picture does not show.
            Object def = map.get(mFrom[i] + SystemConstant.DEFAULT_TAG);
            if (def instanceof Integer) {
                imageView.setImageResource((Integer) def);
            } else {
                imageView.setImageDrawable(null);
            }
            load(imageView, path.toString());
        }
        return view;
    }

    private void load(final ImageView imageView, final String path) {
        // Copied now so the worker uses the size current at bind time. Example: a 4000x3000 file
        // with a 200x200 target samples 2, 4, then 8 (500x375), stopping because 250x187 would
        // fall below 200.
        final int width = mItemWidth;
        final int height = mItemHeight;
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = BitmapTool.decodeFile(path, width, height);
                // A file that does not decode leaves the placeholder; the tag still holds the
                // path, so rebinding the same path does not try again.
                if (bitmap == null) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // the cell may have been recycled for another picture meanwhile
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
