/*
 * Turns a SeekBar into a picker over a list of labels: setAdapter sizes the bar to one step per
 * entry, and only thumb moves made by the user reach the registered AdapterView item listener,
 * with the progress as the position.
 */
package com.tallania.imagesizer.ui.view.widget.comboseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * A seek bar of discrete steps, one per adapter item; the item listener hears the position the
 * user moves the thumb to.
 */
public class ComboSeekBar extends SeekBar {

    private List<String> mData = new ArrayList<String>();
    private AdapterView.OnItemClickListener mItemClickListener;

    public ComboSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setSelection goes through setProgress, which reports fromUser false, so moving
                // the thumb from code never fires the item listener.
                if (fromUser && mItemClickListener != null) {
                    mItemClickListener.onItemClick(null, ComboSeekBar.this, progress, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setAdapter(List<String> data) {
        mData = data;
        // Max is size minus one, so progress runs 0..size-1; a 5-entry list gives positions 0 to
        // 4.
        setMax(data.size() - 1);
    }

    public int getAdapterSize() {
        return mData.size();
    }

    public void setSelection(int position) {
        setProgress(position);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mItemClickListener = listener;
    }
}
