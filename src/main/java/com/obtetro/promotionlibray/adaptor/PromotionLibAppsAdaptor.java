/*
 * List adapter that renders each app item as a row with a name, a description, an icon and an
 * optional promotion picture. The row layout and default icon follow the style name, and a
 * case-insensitive black-style match picks the black variants. Images are fetched through the
 * global ImageLoader with disk caching only. When a promotion picture arrives, it is resized to
 * the screen width minus 30dp while keeping its aspect ratio. The list is replaced through
 * setData.
 */
package com.obtetro.promotionlibray.adaptor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtetro.promotionlibray.R;
import com.obtetro.promotionlibray.api.IAppItem;
import com.obtetro.promotionlibray.utils.PromotionLibConstants;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.List;

public class PromotionLibAppsAdaptor extends BaseAdapter implements ImageLoadingListener {

    /**
     * Items shown; may be null, in which case the list is empty.
     */
    private List<IAppItem> data;
    private LayoutInflater inflatService;
    private DisplayImageOptions mediaOptionsForMedia;

    /**
     * Screen metrics are read once in the constructor and used to size promotion pictures.
     */
    private DisplayMetrics dm;
    private String styleName;


    /**
     * context is cast to Activity to read the display metrics, so it must be an Activity.
     */
    public PromotionLibAppsAdaptor(Context context, List<IAppItem> liApps, String sName) {
        data = liApps;
        styleName = sName;
        inflatService = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (mediaOptionsForMedia == null) {
            // Images are cached on disk but not in memory, honour EXIF orientation and are shown
            // without animation.
            mediaOptionsForMedia = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new SimpleBitmapDisplayer()).build();
        }
        dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null : data.get(position);
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
     */
    public void setData(List<IAppItem> d) {
        data = d;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView and its ViewHolder tag when one is given; otherwise inflates the styled
     * row and caches its child views in a new holder.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        View vi;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if (styleName != null && styleName.equalsIgnoreCase(PromotionLibConstants.PROMOTION_LIB_SYTLE_BLACK)) {
                vi = inflatService.inflate(R.layout.promotionlib_styleblack_app_detail_item, null);
            } else {
                vi = inflatService.inflate(R.layout.promotionlib_stylewhite_app_detail_item, null);
            }

            viewHolder.appIcon = vi.findViewById(R.id.app_detial_item_icon_iv);
            viewHolder.appName = vi.findViewById(R.id.app_detial_item_detail_title_tv);
            viewHolder.appDes = vi.findViewById(R.id.app_detial_item_detail_des_tv);
            viewHolder.appPromotion = vi.findViewById(R.id.app_detial_item_promotion_pic_iv);
            viewHolder.appDownload = vi.findViewById(R.id.app_detial_item_iap_type_iv);
            viewHolder.progressBar = vi.findViewById(R.id.promo_pic_progressBar);
            viewHolder.appItemImgRL = vi.findViewById(R.id.app_detial_item_img_rl);
            vi.setTag(viewHolder);
        } else {
            vi = convertView;
            viewHolder = (ViewHolder) vi.getTag();
        }
        // A reused row may still show another item's icon, so the default icon is set before any
        // load.
        setDefaultAppIcon(viewHolder, styleName);
        IAppItem pitem = data.get(position);
        if (pitem != null) {


            if (pitem.getAppIconUrl() != null) {
                // This adapter is the listener for icon loads, and its callbacks do nothing.
                ImageLoader.getInstance().displayImage(pitem.getAppIconUrl(), viewHolder.appIcon, mediaOptionsForMedia, this);
            }

            if (pitem.getAppPromotionUrl() != null) {
                // A recycled row may come from an item whose image area was hidden.
                viewHolder.appItemImgRL.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(pitem.getAppPromotionUrl(), viewHolder.appPromotion, mediaOptionsForMedia, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // The spinner is hidden on failure, completion and cancellation alike.
                        viewHolder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        viewHolder.progressBar.setVisibility(View.GONE);
                        if (loadedImage != null) {

                            // For a 600x400 image on a 1080-pixel-wide screen with density 3,
                            // scale is 400/600 = 0.667, itemWidth is 1080 - 90 = 990 and
                            // itemHeight is 660.
                            float imageHeight = loadedImage.getHeight();
                            float imageWidth = loadedImage.getWidth();

                            // Scale the promotion image to the screen width minus 30dp, keeping its aspect ratio
                            if (imageHeight > 0 && imageWidth > 0) {
                                float scale = imageHeight / imageWidth;
                                float itemWidth = dm.widthPixels - 30 * dm.density;

                                float itemHeight = scale * itemWidth;
                                ViewGroup.LayoutParams params = view.getLayoutParams();
                                params.width = (int) itemWidth;
                                params.height = (int) itemHeight;

                                // The new size is applied through setLayoutParams only when both
                                // sizes are positive.
                                if (itemWidth > 0 && itemHeight > 0) {
                                    view.setLayoutParams(params);
                                }
                            }
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        viewHolder.progressBar.setVisibility(View.GONE);
                    }

                });
            } else {
                // Items without a promotion URL hide the whole image area.
                viewHolder.appItemImgRL.setVisibility(View.GONE);
            }
            viewHolder.appName.setText(pitem.getAppName());
            viewHolder.appDes.setText(pitem.getAppDes());
        }

        return vi;
    }

    /**
     * Picks the default icon drawable for the style.
     */
    private void setDefaultAppIcon(ViewHolder view, String sName) {
        if (sName != null && sName.equalsIgnoreCase(PromotionLibConstants.PROMOTION_LIB_SYTLE_BLACK)) {
            view.appIcon.setImageResource(R.drawable.promotionlib_styletwo_default_icon);
        } else {
            view.appIcon.setImageResource(R.drawable.promotionlib_styleone_default_icon);
        }
    }

    /**
     * Listener methods for icon loads; none of them acts.
     */
    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    /**
     * Child views of one row, stored in the row's tag so that recycled rows skip findViewById.
     */
    class ViewHolder {
        RoundedImageView appIcon;
        TextView appName;
        TextView appDes;
        ImageView appDownload;
        ImageView appPromotion;
        RelativeLayout appItemImgRL;
        CircularProgressBar progressBar;
    }
}
