/*
 * Shows a list of per-row maps in a RecyclerView. Each ViewHolder looks up every id in to once,
 * when it is created; each bind then reads the keys in from for that row and writes value i into
 * view i, so the two arrays must match in length and order.
 */
package com.tallania.imagesizer.ui.view.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Binds from[i] of each row's map to the view to[i] of the inflated resource: text into a
 * TextView, an image resource into an ImageView, a background resource into any other view.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    /**
     * Public and read on every bind and count; after changing it, callers must notify the adapter
     * for rows to refresh.
     */
    public ArrayList<HashMap<String, Object>> mData;
    private final LayoutInflater mInflater;
    private final int mResource;
    private final String[] mFrom;
    private final int[] mTo;

    public GalleryAdapter(Context context, ArrayList<HashMap<String, Object>> data,
                          int resource, String[] from, int[] to) {
        mData = data;
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        mFrom = from;
        mTo = to;
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself; parent still
        // supplies the layout params.
        return new ViewHolder(mInflater.inflate(mResource, parent, false), mTo);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HashMap<String, Object> map = mData.get(position);
        for (int i = 0; i < mFrom.length; i++) {
            View view = holder.getChildView().get(mTo[i]);
            Object value = map.get(mFrom[i]);
            // A TextView gets String.valueOf(value), so a missing key shows the text null; image
            // and background values must be Integer resource ids or the cast fails.
            if (view instanceof TextView) {
                ((TextView) view).setText(String.valueOf(value));
            } else if (view instanceof ImageView) {
                ((ImageView) view).setImageResource((Integer) value);
            } else {
                view.setBackgroundResource((Integer) value);
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final SparseArray<View> childView = new SparseArray<View>();

        public ViewHolder(View itemView, int[] ids) {
            super(itemView);
            for (int id : ids) {
                // Caching views in a SparseArray keyed by id spares a findViewById on each bind.
                childView.put(id, itemView.findViewById(id));
            }
        }

        public SparseArray<View> getChildView() {
            return childView;
        }
    }
}
