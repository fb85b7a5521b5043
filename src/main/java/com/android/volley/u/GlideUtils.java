/*
 * Loads an image URL into an ImageView through Glide, with a placeholder drawable and an error
 * drawable.
 */
package com.android.volley.u;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideUtils {

    /**
     * 加载图片到ImageView，带占位图和错误图
     */
    public static void load(Context context,String url,ImageView view,int defaultImage,int errorImage) {
        // Any exception from building or starting the request is printed and swallowed, so the
        // caller gets no result.
        try{
            Glide.with(context).load(url).placeholder(defaultImage).error(errorImage).into(view);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
