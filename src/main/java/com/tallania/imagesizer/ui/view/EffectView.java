/*
 * Builds a screen-width square canvas of up to four image cells and applies the host activity's
 * editing commands to them. resultBmp holds each cell's unfiltered bitmap and filtedBitmap holds
 * its filtered copy. Mirror, filter, fit, fill and scale commands replace these at
 * currentSelectIndex, touching only that cell when the shared SystemConstant.SINGLE flag is set
 * and every loaded cell otherwise. doFrameEffect rearranges the cells into one of nine layouts,
 * and in a framed layout tapping an empty cell starts MainActivity for a result that
 * onActivityResult loads into that cell. Loading cell 0 also refreshes a thumbnail and starts
 * filter preloading on another thread.
 */
package com.tallania.imagesizer.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.tallania.imagesizer.BaseActivity;
import com.tallania.imagesizer.ImageSizerApp;
import com.tallania.imagesizer.R;
import com.tallania.imagesizer.appInterface.EffectViewInterface;
import com.tallania.imagesizer.constants.SystemConstant;
import com.tallania.imagesizer.tools.BitmapTool;
import com.tallania.imagesizer.tools.ImageEffectTool;
import com.tallania.imagesizer.tools.MyGestureListener;
import com.tallania.imagesizer.tools.Utils;
import com.tallania.imagesizer.ui.control.ImageEffectActivity;
import com.tallania.imagesizer.ui.control.MainActivity;
import com.tallania.imagesizer.ui.view.widget.PictureView;
import com.meg7.widget.CustomShapeImageView;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;

/**
 * Implements EffectViewInterface so the activity can route effect, filter, shape and frame
 * commands here; one instance owns every cell view and bitmap under its content view, so a new
 * instance starts from empty arrays.
 */
public class EffectView implements EffectViewInterface {
	private static final String TAG = EffectView.class.getSimpleName();
	/**
	 * Platform double-tap and tap timeouts in milliseconds, read once when the class is loaded.
	 */
	private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration
			.getDoubleTapTimeout();
	private static final int SINGLE_TAP_TIMEOUT = ViewConfiguration
			.getTapTimeout();

	// request code used when picking an image for an empty frame cell
	private static final int REQUEST_SELECT_IMAGE = 2001;

	private LayoutInflater layoutInflater;
	/**
	 * Created in createView, so it is bound to the looper of the thread that constructs this view;
	 * every delayed fit, fill and show step runs on that thread.
	 */
	private Handler handler;

	private MyGestureListener gestureListener;
	private PopupWindow menuWindow;
	/**
	 * Cast to ImageEffectActivity for preloading, the tool bar, the filter selection and the seek
	 * bar, so those paths need the host to be that activity.
	 */
	private BaseActivity parentActivity;

	/**
	 * Created lazily on the first non-null filter and then reused for every cell and every later
	 * filter.
	 */
	private GPUImage gpuImage;
	private GPUImageGrayscaleFilter grayscaleFilter;
	/**
	 * contentView is the inflated root sized screenWidth square; viewParent is the container that
	 * doFrameEffect empties and refills, and its padding and background form the frame gap and
	 * pattern around the cells.
	 */
	private RelativeLayout contentView, viewParent;

	/**
	 * Side of the square canvas in pixels and the base from which every frame cell size is
	 * computed.
	 */
	private int screenWidth;

	/**
	 * 40 dp square thumbnail of cell 0's image, rebuilt each time cell 0 receives a new picture;
	 * null until then.
	 */
	private Bitmap filterSampleBmp;
	/**
	 * Shape overlay; shown only by doShapeEffect with a non-zero id and hidden again by
	 * doFrameEffect.
	 */
	private CustomShapeImageView maskView;

	/**
	 * Flipped by each fit or fill command: true scales cells to 50/52 (about 0.9615), false
	 * returns them to 1.
	 */
	private boolean isShrink = false;
	/**
	 * False in frame layout 0 and true in layouts 1 to 8; it chooses fill over fit when a picture
	 * loads, lets taps select cells, and sends doFitScale to the per-frame path.
	 */
	private boolean inFrame = false;

	/**
	 * Cumulative rotation in degrees, grown by 90 per rotate command; doMirror reads its parity in
	 * quarter turns and the rotate listener bakes it into the bitmap.
	 */
	private int degree = 0;
	/**
	 * Padding for layout 0; frameSep is the padding and the gap between cells for layouts 1 to 8.
	 */
	private int viewSep = Utils.dip2px(10);
	private int frameSep = Utils.dip2px(5);

	/**
	 * oldSelectIndex is the selection restored when picking an image for an empty cell yields no
	 * usable path.
	 */
	private int oldSelectIndex = 0;
	private int currentSelectIndex = 0;

	/**
	 * Last pattern drawable chosen, put back as the container background whenever the mask is
	 * hidden.
	 */
	private int patternRes = R.drawable.patter_color_1;
	private String mImagePath;

	/**
	 * Index i of each array belongs to cell i; a null resultBmp entry marks an empty cell, which
	 * every effect skips and which a tap in a framed layout fills through the picker.
	 */
	private Bitmap[] filtedBitmap = new Bitmap[4];
	private Bitmap[] resultBmp = new Bitmap[4];

	private PictureView[] imageView = new PictureView[4];
	private View[] effectView = new View[4];
	private PointF startPoint = new PointF();

	private boolean itemEffect = false;

	private ImageView[] effectViewBoarder = new ImageView[4];

	/**
	 * Last seek bar value applied to each cell, truncated to int; 0 is read as unset by the click
	 * listener.
	 */
	private int[] positions = new int[4];
	
	/**
	 * Passes an empty path, so initSelectedView loads nothing and cell 0 stays empty until a
	 * picture is chosen.
	 */
	public EffectView(BaseActivity parentActivity) {
		this.parentActivity = parentActivity;
		createView("");
	}

	public EffectView(BaseActivity parentActivity, String imagePath) {
		this.parentActivity = parentActivity;
		mImagePath = imagePath;
		createView(mImagePath);
	}

	/**
	 * SINGLE is a static flag on SystemConstant, so setting it here changes whether later effects
	 * on any EffectView touch one cell or all loaded cells.
	 */
	public EffectView(BaseActivity parentActivity, String imagePath,
			boolean single) {
		this.parentActivity = parentActivity;
		mImagePath = imagePath;
		SystemConstant.SINGLE = single;
		createView(mImagePath);
	}

	/**
	 * The handler must exist before initSelectedView, which posts to it; inflating against
	 * view_container with attachToRoot false gives contentView layout params that are set below
	 * while leaving the caller to attach getView().
	 */
	private void createView(String imagePath){
		handler = new Handler();
		layoutInflater = parentActivity.getLayoutInflater();
		contentView = (RelativeLayout) layoutInflater.inflate(
				R.layout.normal_effect, (ViewGroup) parentActivity
				.findViewById(R.id.view_container), false);

		screenWidth = ImageSizerApp.getInstance().getScreenWidth();
		contentView.getLayoutParams().width = screenWidth;
		contentView.getLayoutParams().height = screenWidth;

		viewParent = contentView.findViewById(R.id.view_parent);

		// All four cells are built up front so frame layouts only move them; until a frame layout
		// is chosen only cell 0 is attached.
		for (int i = 0; i < effectView.length; i++) {
			initEffectView(i);
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		viewParent.addView(effectView[0], params);

		maskView = contentView
				.findViewById(R.id.mask_view);

		// Needs the cells, viewParent and maskView ready, and currentSelectIndex is still 0 here,
		// so the path goes into cell 0.
		initSelectedView(imagePath);

		// Cell 0 stays hidden until showView, and its edge checks are off while it sits alone in
		// layout 0.
		imageView[0].setVisibility(View.INVISIBLE);
		imageView[0].setIsCheckLeftAndRight(false);
		imageView[0].setIsCheckTopAndBottom(false);
	}

	private void initEffectView(int index) {
		// Inflated without a parent because doFrameEffect later places each cell in containers it
		// builds itself.
		View view = layoutInflater.inflate(R.layout.item_effect_view, null);
		effectView[index] = view;
		effectViewBoarder[index] = view
				.findViewById(R.id.layout_effect_view_boarder);
		// The index stored as tag is parsed back by the click listener to know which cell was
		// tapped.
		effectView[index].setTag(index);
		effectView[index].setOnClickListener(effectViewClickListener);

		imageView[index] = view.findViewById(R.id.image_view);
		// Starts immovable; initSelectedView and the fill and fit helpers enable moving once a
		// picture is present.
		imageView[index].setMoveable(false);
	}

	/**
	 * Runs preloadFilterResult on a new thread so the UI thread is not blocked; a new thread is
	 * started for each cell-0 load.
	 */
	private void preloadFilterEffect() {
		new Thread() {
			@Override
			public void run() {
				((ImageEffectActivity) parentActivity)
						.preloadFilterResult();
			}
		}.start();
	}

	/**
	 * Shows cell 0 about 50 ms after the call, posted on the handler rather than immediately.
	 */
	public void showView() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				imageView[0].setVisibility(View.VISIBLE);
			}
		}, 50);
	}

	/**
	 * An empty path does nothing. Otherwise the view is cleared before the old base bitmap is
	 * recycled so it never draws a recycled bitmap; a cell with no bitmap yet first gets its image
	 * view sized to the screen square.
	 */
	private void initSelectedView(String imagePath) {
		if (!"".equals(imagePath)) {
			imageView[currentSelectIndex].setImageBitmap(null);

			if (resultBmp[currentSelectIndex] != null
					&& !resultBmp[currentSelectIndex].isRecycled()) {
				resultBmp[currentSelectIndex].recycle();
				resultBmp[currentSelectIndex] = null;
			} else if (resultBmp[currentSelectIndex] == null) {
				imageView[currentSelectIndex].getLayoutParams().width = screenWidth;
				imageView[currentSelectIndex].getLayoutParams().height = screenWidth;
			}

			// Decoded with screenWidth as both bounds and becomes the cell's unfiltered base.
			resultBmp[currentSelectIndex] = BitmapTool.decodeFile(
					imagePath, screenWidth, screenWidth);
			imageView[currentSelectIndex]
					.setImageBitmap(resultBmp[currentSelectIndex]);

			// Runs about 500 ms later and reads currentSelectIndex and inFrame at that time, so a
			// selection or layout change within that window redirects it.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (inFrame) {
						imageView[currentSelectIndex].fillView();
					} else {
						imageView[currentSelectIndex].fitView();
					}

					imageView[currentSelectIndex].setMoveable(true);
				}
			}, 500);

			effectView[currentSelectIndex].setBackgroundColor(parentActivity
					.getResources().getColor(R.color.transparent));

			// Only cell 0 feeds the filter thumbnail and the background preloading.
			if (currentSelectIndex == 0) {
				if (filterSampleBmp != null && !filterSampleBmp.isRecycled()) {
					filterSampleBmp.recycle();
					filterSampleBmp = null;
				}

				// The previous thumbnail is recycled first, then a new 40 dp square is cut from
				// the new base bitmap.
				filterSampleBmp = ThumbnailUtils.extractThumbnail(
						resultBmp[currentSelectIndex], Utils.dip2px(40),
						Utils.dip2px(40));

				preloadFilterEffect();
			}
		}
	}

	public View getView() {
		return contentView;
	}

	public Bitmap getFilterSample() {
		return filterSampleBmp;
	}

	/**
	 * Image views are cleared before any bitmap is recycled; resultBmp is replaced by an empty
	 * array so later effect calls see empty cells and return early.
	 */
	public void clearResource() {
		for (int i = 0; i < imageView.length; i++) {
			if (imageView[i] != null) {
				imageView[i].setImageBitmap(null);
			}
		}

		for (int i = 0; i < resultBmp.length; i++) {
			if (resultBmp[i] != null && !resultBmp[i].isRecycled()) {
				resultBmp[i].recycle();
			}
		}
		resultBmp = new Bitmap[4];

		if (filterSampleBmp != null && !filterSampleBmp.isRecycled()) {
			filterSampleBmp.recycle();
		}

		if (gpuImage != null) {
			gpuImage.deleteImage();
		}
		
		if(maskView != null){
			maskView.setBackgroundResource(0);
		}
	}

	/**
	 * The host activity must forward its results here. A non-OK result returns at once and leaves
	 * currentSelectIndex on the cell that the tap selected.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		String imagePath;

		switch (requestCode) {
			case REQUEST_SELECT_IMAGE:
				// No intent data or an empty imagePath extra reverts the selection to the cell
				// chosen before the tap.
				if (data == null) {
					currentSelectIndex = oldSelectIndex;
				} else {
					imagePath = data.getStringExtra("imagePath");

					if (imagePath != null && !"".equals(imagePath)) {
						// The newly filled cell becomes the fallback selection for the next pick.
						oldSelectIndex = currentSelectIndex;

						initSelectedView(imagePath);

						// A cell filled in a framed layout gets edge checks on and scaling off,
						// matching what resetFrameView gives framed cells.
						imageView[currentSelectIndex]
								.setIsCheckLeftAndRight(true);
						imageView[currentSelectIndex]
								.setIsCheckTopAndBottom(true);
						imageView[currentSelectIndex]
								.setScaleable(false);

						// Fills after about 100 ms; initSelectedView's own step follows at about
						// 500 ms and fills again because inFrame is true in framed layouts.
						fillViewAnimRun(imageView[currentSelectIndex]);
					} else {
						currentSelectIndex = oldSelectIndex;
					}
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Only a false argument acts, hiding every cell border; true leaves the borders as they are.
	 */
	public void hideEffectViewBoarder(boolean isVisible) {
		if (!isVisible) {
			if (effectView != null && effectView.length != 0) {
				for (int i = 0; i < effectView.length; i++) {
					effectViewBoarder[i].setVisibility(View.INVISIBLE);
				}
			}
		}

	}

	@Override
	public void doEffect(int effectId, boolean scaleable) {
		// With no bitmap in the selected cell every command is ignored, including the rotate and
		// mirror cases.
		if (resultBmp[currentSelectIndex] == null) {
			return;
		}

		float scale;

		switch (effectId) {
		case SystemConstant.IMAGE_EFFECT_BROADEN_HEIGHT: // shrink and fit the image into its cell
			// Each call flips the state, so calls alternate between 50/52 and 1; the fit and fill
			// commands share this flag.
			isShrink = !isShrink;
			scale = isShrink ? (float) 50 / 52 : 1;
			Rect rect = new Rect();

			// With SINGLE set only the selected cell is shrunk and fitted; otherwise every cell
			// holding a bitmap is, whichever is selected.
			if (SystemConstant.SINGLE) {
				if (resultBmp[0] != null && currentSelectIndex == 0) {
					effectView[0].getGlobalVisibleRect(rect);
					// The fit step lets the cell move only when scaleable is true, while the fill
					// branch below always makes it movable.
					fitInViewAnimRun(imageView[0], scaleable);

					effectView[0].setScaleX(scale);
					effectView[0].setScaleY(scale);
				}

				if (resultBmp[1] != null && currentSelectIndex == 1) {
					effectView[1].getGlobalVisibleRect(rect);
					fitInViewAnimRun(imageView[1], scaleable);

					effectView[1].setScaleX(scale);
					effectView[1].setScaleY(scale);
				}

				if (resultBmp[2] != null && currentSelectIndex == 2) {
					effectView[2].getGlobalVisibleRect(rect);
					fitInViewAnimRun(imageView[2], scaleable);

					effectView[2].setScaleX(scale);
					effectView[2].setScaleY(scale);
				}

				if (resultBmp[3] != null && currentSelectIndex == 3) {
					effectView[3].getGlobalVisibleRect(rect);
					fitInViewAnimRun(imageView[3], scaleable);

					effectView[3].setScaleX(scale);
					effectView[3].setScaleY(scale);
				}
			} else {
				if (resultBmp[0] != null) {
					effectView[0].getGlobalVisibleRect(rect);
					fitInViewAnimRun(imageView[0], scaleable);

					effectView[0].setScaleX(scale);
					effectView[0].setScaleY(scale);
				}

				if (resultBmp[1] != null) {
					effectView[1].getGlobalVisibleRect(rect);
					fitInViewAnimRun(imageView[1], scaleable);

					effectView[1].setScaleX(scale);
					effectView[1].setScaleY(scale);
				}

				if (resultBmp[2] != null) {
					effectView[2].getGlobalVisibleRect(rect);
					fitInViewAnimRun(imageView[2], scaleable);

					effectView[2].setScaleX(scale);
					effectView[2].setScaleY(scale);
				}

				if (resultBmp[3] != null) {
					effectView[3].getGlobalVisibleRect(rect);
					fitInViewAnimRun(imageView[3], scaleable);

					effectView[3].setScaleX(scale);
					effectView[3].setScaleY(scale);
				}
			}
			break;
		case SystemConstant.IMAGE_EFFECT_BROADEN_WIDTH: // shrink and fill the cell with the image
			isShrink = !isShrink;
			scale = isShrink ? (float) 50 / 52 : 1;
			Rect rect1 = new Rect();

			if (SystemConstant.SINGLE) {
				if (resultBmp[0] != null && currentSelectIndex == 0) {
					effectView[0].getGlobalVisibleRect(rect1);
					fillViewAnimRun(imageView[0]);

					effectView[0].setScaleX(scale);
					effectView[0].setScaleY(scale);
				}

				if (resultBmp[1] != null && currentSelectIndex == 1) {
					effectView[1].getGlobalVisibleRect(rect1);
					fillViewAnimRun(imageView[1]);

					effectView[1].setScaleX(scale);
					effectView[1].setScaleY(scale);
				}

				if (resultBmp[2] != null && currentSelectIndex == 2) {
					effectView[2].getGlobalVisibleRect(rect1);
					fillViewAnimRun(imageView[2]);

					effectView[2].setScaleX(scale);
					effectView[2].setScaleY(scale);
				}

				if (resultBmp[3] != null && currentSelectIndex == 3) {
					effectView[3].getGlobalVisibleRect(rect1);
					fillViewAnimRun(imageView[3]);

					effectView[3].setScaleX(scale);
					effectView[3].setScaleY(scale);
				}
			} else {
				if (resultBmp[0] != null) {
					effectView[0].getGlobalVisibleRect(rect1);
					fillViewAnimRun(imageView[0]);

					effectView[0].setScaleX(scale);
					effectView[0].setScaleY(scale);
				}

				if (resultBmp[1] != null) {
					effectView[1].getGlobalVisibleRect(rect1);
					fillViewAnimRun(imageView[1]);

					effectView[1].setScaleX(scale);
					effectView[1].setScaleY(scale);
				}

				if (resultBmp[2] != null) {
					effectView[2].getGlobalVisibleRect(rect1);
					fillViewAnimRun(imageView[2]);

					effectView[2].setScaleX(scale);
					effectView[2].setScaleY(scale);
				}

				if (resultBmp[3] != null) {
					effectView[3].getGlobalVisibleRect(rect1);
					fillViewAnimRun(imageView[3]);

					effectView[3].setScaleX(scale);
					effectView[3].setScaleY(scale);
				}
			}
			break;
		case SystemConstant.IMAGE_EFFECT_ROTATE:
			// Rotates only the view, cumulatively (90, 180, 270, 360 and on), leaving the bitmaps
			// unrotated.
			degree += 90;
			imageView[currentSelectIndex].setRotation(degree);
			break;
		case SystemConstant.IMAGE_EFFECT_MIRROR_HORIZONTAL:
			// Passes axis id 0 for MIRROR_HORIZONTAL and 1 for MIRROR_VERTICAL; doMirror may swap
			// them.
			doMirror(0);
			break;
		case SystemConstant.IMAGE_EFFECT_MIRROR_VERTICAL:
			doMirror(1);
			break;
		}
	}

	/**
	 * Because rotation is applied only to the view, an odd number of quarter turns swaps the axis
	 * so the flip matches what the user sees; with degree 270, 270 / 90 = 3 and 3 % 2 = 1, so id 0
	 * becomes 1. Both the filtered copy and the base are mirrored, so removing the filter later
	 * keeps the flip.
	 */
	private void doMirror(int id) {
		boolean fx = (degree / 90) % 2 == 1;

		if (fx) {
			id = id == 0 ? 1 : 0;
		}

		if (filtedBitmap[currentSelectIndex] != null) {
			Bitmap filtedBmp = ImageEffectTool.doImageMirror(filtedBitmap[currentSelectIndex], id);

			if (filtedBmp != null) {
				// The new bitmap is set on the view before the old one is recycled so the view
				// never holds a recycled bitmap.
				imageView[currentSelectIndex].setImageBitmap(filtedBmp);
				filtedBitmap[currentSelectIndex].recycle();

				filtedBitmap[currentSelectIndex] = filtedBmp;
			}
		}

		Bitmap unFiltedBmp = ImageEffectTool.doImageMirror(resultBmp[currentSelectIndex], id);

		// The mirrored base is shown only when the cell has no live filtered copy; otherwise it
		// just replaces the stored base.
		if (unFiltedBmp != null) {
			if (filtedBitmap[currentSelectIndex] == null
					|| filtedBitmap[currentSelectIndex].isRecycled()) {
				imageView[currentSelectIndex].setImageBitmap(unFiltedBmp);
			}

			resultBmp[currentSelectIndex].recycle();
			resultBmp[currentSelectIndex] = unFiltedBmp;
		}
	}

	/**
	 * Posted about 100 ms later; makes the cell movable and fills it.
	 */
	public void fillViewAnimRun(final PictureView imageView) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				imageView.setMoveable(true);
				imageView.fillView();
			}
		}, 100);
	}

	/**
	 * Posted about 100 ms later; the cell stays movable only when scaleable is true, then fits it.
	 */
	public void fitInViewAnimRun(final PictureView imageView,
			final boolean scaleable) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				imageView.setMoveable(scaleable);
				imageView.fitView();
			}
		}, 100);
	}

	@Override
	public void doFilterEffect(GPUImageFilter filter, boolean isBlackAndwhite) {
		if (resultBmp[currentSelectIndex] == null) {
			return;
		}

		if (filter != null) {
			// One GPUImage serves every cell because each cell resets its image and filter before
			// rendering.
			if (gpuImage == null) {
				gpuImage = new GPUImage(parentActivity);
			}

			if (SystemConstant.SINGLE) {
				if (resultBmp[0] != null && currentSelectIndex == 0) {
					fillterView(0, filter, isBlackAndwhite);
				}

				if (resultBmp[1] != null && currentSelectIndex == 1) {
					fillterView(1, filter, isBlackAndwhite);
				}

				if (resultBmp[2] != null && currentSelectIndex == 2) {
					fillterView(2, filter, isBlackAndwhite);
				}

				if (resultBmp[3] != null && currentSelectIndex == 3) {
					fillterView(3, filter, isBlackAndwhite);
				}
			} else {
				if (resultBmp[0] != null) {
					fillterView(0, filter, isBlackAndwhite);
				}

				if (resultBmp[1] != null) {
					fillterView(1, filter, isBlackAndwhite);
				}

				if (resultBmp[2] != null) {
					fillterView(2, filter, isBlackAndwhite);
				}

				if (resultBmp[3] != null) {
					fillterView(3, filter, isBlackAndwhite);
				}
			}

			// The filter is destroyed after all cells are rendered, so the caller has to pass a
			// fresh filter each time.
			filter.destroy();
		} else {
			if (SystemConstant.SINGLE) {
				if (resultBmp[0] != null && currentSelectIndex == 0) {
					if (filtedBitmap[0] != null && !filtedBitmap[0].isRecycled()) {
						filtedBitmap[0].recycle();
					}
					filtedBitmap[0] = null;

					imageView[0].setImageBitmap(resultBmp[0]);
				}

				if (resultBmp[1] != null && currentSelectIndex == 1) {
					if (filtedBitmap[1] != null && !filtedBitmap[1].isRecycled()) {
						filtedBitmap[1].recycle();
					}
					filtedBitmap[1] = null;

					imageView[1].setImageBitmap(resultBmp[1]);
				}

				if (resultBmp[2] != null && currentSelectIndex == 2) {
					if (filtedBitmap[2] != null && !filtedBitmap[2].isRecycled()) {
						filtedBitmap[2].recycle();
					}
					filtedBitmap[2] = null;

					imageView[2].setImageBitmap(resultBmp[2]);
				}

				if (resultBmp[3] != null && currentSelectIndex == 3) {
					if (filtedBitmap[3] != null && !filtedBitmap[3].isRecycled()) {
						filtedBitmap[3].recycle();
					}
					filtedBitmap[3] = null;

					imageView[3].setImageBitmap(resultBmp[3]);
				}
			} else {
				if (resultBmp[0] != null) {
					if (filtedBitmap[0] != null && !filtedBitmap[0].isRecycled()) {
						filtedBitmap[0].recycle();
					}
					filtedBitmap[0] = null;

					imageView[0].setImageBitmap(resultBmp[0]);
				}

				if (resultBmp[1] != null) {
					if (filtedBitmap[1] != null && !filtedBitmap[1].isRecycled()) {
						filtedBitmap[1].recycle();
					}
					filtedBitmap[1] = null;

					imageView[1].setImageBitmap(resultBmp[1]);
				}

				if (resultBmp[2] != null) {
					if (filtedBitmap[2] != null && !filtedBitmap[2].isRecycled()) {
						filtedBitmap[2].recycle();
					}
					filtedBitmap[2] = null;

					imageView[2].setImageBitmap(resultBmp[2]);
				}

				if (resultBmp[3] != null) {
					if (filtedBitmap[3] != null && !filtedBitmap[3].isRecycled()) {
						filtedBitmap[3].recycle();
					}
					filtedBitmap[3] = null;

					imageView[3].setImageBitmap(resultBmp[3]);
				}
			}
		}

		// Reached on both the filter and the no-filter paths.
		parentActivity.hideLoadingView();
	}

	/**
	 * Clears the view and recycles the previous filtered copy, then renders the base through the
	 * filter; with isBlackAndwhite the result is passed through the grayscale filter and the
	 * intermediate bitmap is recycled.
	 */
	private void fillterView(int index, GPUImageFilter filter, boolean isBlackAndwhite) {
		imageView[index].setImageBitmap(null);

		if (filtedBitmap[index] != null) {
			filtedBitmap[index].recycle();
			filtedBitmap[index] = null;
		}

		// The base bitmap is the source each time, so filters replace one another instead of
		// stacking.
		gpuImage.setImage(resultBmp[index]);
		gpuImage.setFilter(filter);

		// When filtering yields null the original image is shown again and filtedBitmap[index]
		// stays null.
		Bitmap filtedBmp = gpuImage.getBitmapWithFilterApplied();

		if (filtedBmp != null) {
			if (isBlackAndwhite) {
				if (grayscaleFilter == null) {
					grayscaleFilter = new GPUImageGrayscaleFilter();
				}

				gpuImage.setImage(filtedBmp);
				gpuImage.setFilter(grayscaleFilter);

				Bitmap grayBitmap = gpuImage.getBitmapWithFilterApplied();

				filtedBmp.recycle();
				filtedBmp = grayBitmap;
			}

			filtedBitmap[index] = filtedBmp;
			imageView[index].setImageBitmap(filtedBitmap[index]);

			// Releases the source image held by gpuImage once the output bitmap has been taken.
			gpuImage.deleteImage();
		} else {
			imageView[index].setImageBitmap(resultBmp[index]);
		}
	}

	/**
	 * Draws topbg over background offset by half the size difference on each axis: widths 100 and
	 * 60 give a margin of 20, placing the top from x 20 to 80. A mutable background is drawn on in
	 * place; an immutable one is first copied.
	 */
	private Bitmap bitmapLayer(Bitmap background, Bitmap topbg) {
		if (!background.isMutable()) {
			// Canvas needs a mutable bitmap, so an immutable source is copied into a mutable
			// ARGB_8888 bitmap first.
			background = background.copy(Bitmap.Config.ARGB_8888, true);
		}

		Paint p = new Paint();

		Canvas canvas = new Canvas(background);

		int bmpWidth = background.getWidth();
		int bmpHeight = background.getHeight();

		int topWidth = topbg.getWidth();
		int topHeight = topbg.getHeight();

		int orizontalMargin = Math.abs(bmpWidth - topWidth) / 2; // 水平居中
		int verticalMargin = Math.abs(bmpHeight - topHeight) / 2; // 垂直居中

		p.setColor(Color.GRAY);
		// An alpha of 125 out of 255, about 49%, draws the top bitmap semi-transparent.
		p.setAlpha(125);

		canvas.drawBitmap(topbg, orizontalMargin, verticalMargin, p);
		canvas.save();
		canvas.restore();

		return background;
	}

	@Override
	public void doShapeEffect(int shpaeId) {
		currentSelectIndex = 0;

		if (resultBmp[currentSelectIndex] == null) {
			return;
		}

		doFrameEffect(0);
		viewParent.setPadding(0, 0, 0, 0);

		if (shpaeId == 0) {
			maskView.setVisibility(View.GONE);
			viewParent.setBackgroundResource(patternRes);
		} else {
			maskView.setVisibility(View.VISIBLE);
			maskView.setShape(3);
			maskView.setSvgRawResourceId(shpaeId);
			maskView.invalidate();

			// Under a visible mask the container keeps a fixed background, while the chosen
			// pattern goes onto the mask through doPatternEffect.
			viewParent.setBackgroundResource(R.drawable.patter_color_1);
		}
	}

	/**
	 * Stores the pattern so it survives mask and frame changes; it is placed on the mask when the
	 * mask is visible and on the container otherwise.
	 */
	public void doPatternEffect(int patternId) {
		if (resultBmp[currentSelectIndex] == null) {
			return;
		}

		patternRes = patternId;

		maskView.setImageResource(patternId);
		maskView.invalidate();

		if (maskView.getVisibility() == View.VISIBLE) {
			viewParent.setBackgroundResource(R.drawable.patter_color_1);
		} else {
			viewParent.setBackgroundResource(patternId);
		}
	}

	/**
	 * A view may have only one parent, so the cell's current container is emptied, along with any
	 * sibling cells in it, before the caller re-adds it; scale returns to 1 to drop earlier shrink
	 * or seek bar scaling. One flag drives both edge checks.
	 */
	private void resetFrameView(int index, boolean checkLeftAndRight, boolean scaleable) {
		ViewParent viewParent = effectView[index].getParent();

		if (viewParent != null) {
			((ViewGroup) viewParent).removeAllViews();
		}

		effectView[index].setScaleX(1);
		effectView[index].setScaleY(1);

		if (imageView[index] != null) {
			imageView[index].setIsCheckLeftAndRight(checkLeftAndRight);
			imageView[index].setIsCheckTopAndBottom(checkLeftAndRight);
			imageView[index].setScaleable(scaleable);
		}
	}

	@Override
	public void doFrameEffect(int effectId) {
		viewParent.removeAllViews();

		if (maskView.getVisibility() == View.VISIBLE) {
			maskView.setVisibility(View.GONE);
			viewParent.setBackgroundResource(patternRes);
		}

		// spacing used for padding and for the gaps between frame cells
		int viewSep;
		if (effectId == 0) {
			viewSep = this.viewSep;
			viewParent.setPadding(viewSep, viewSep, viewSep, viewSep);
		} else {
			viewSep = frameSep;
			viewParent.setPadding(viewSep, viewSep, viewSep, viewSep);
		}

		RelativeLayout.LayoutParams params;
		LinearLayout linearLayout;
		LinearLayout.LayoutParams params2;

		RelativeLayout relativeLayout;

		switch (effectId) {
		// Unframed single cell: edge checks off and scaling on, and the selection is reset to cell
		// 0.
		case 0:
			inFrame = false;
			resetFrameView(0, false, true);

			params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);

			viewParent.addView(effectView[0], params);

			currentSelectIndex = 0;
			fillViewAnimRun(imageView[currentSelectIndex]);
			break;
		// Single full cell like layout 0 but framed, so taps select cells and scaling is locked.
		case 1:
			inFrame = true;
			resetFrameView(0, true, false);

			params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);

			viewParent.addView(effectView[0], params);

			currentSelectIndex = 0;
			fillViewAnimRun(imageView[currentSelectIndex]);
			break;

		// Two full-width rows 517 high pinned top and bottom; the gap left between them is the
		// padded height minus both rows (1050 − 1034 = 16 in the example). Only cells holding a
		// bitmap beyond cell 0 are filled.
		case 2:
			inFrame = true;
			resetFrameView(0, true, false);

			params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					(screenWidth - 3 * viewSep) / 2);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			viewParent.addView(effectView[0], params);
			fillViewAnimRun(imageView[0]);

			resetFrameView(1, true, false);

			params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					(screenWidth - 3 * viewSep) / 2);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			viewParent.addView(effectView[1], params);

			if (resultBmp[1] != null) {
				fillViewAnimRun(imageView[1]);
			}
			break;
		// Two columns 517 wide pinned left and right, cell 0 on the left.
		case 3:
			inFrame = true;
			resetFrameView(0, true, false);

			params = new RelativeLayout.LayoutParams(
					(screenWidth - 3 * viewSep) / 2,
					RelativeLayout.LayoutParams.MATCH_PARENT);

			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

			viewParent.addView(effectView[0], params);

			resetFrameView(1, true, false);

			params = new RelativeLayout.LayoutParams(
					(screenWidth - 3 * viewSep) / 2,
					RelativeLayout.LayoutParams.MATCH_PARENT);

			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			viewParent.addView(effectView[1], params);

			fillViewAnimRun(imageView[0]);

			if (resultBmp[1] != null) {
				fillViewAnimRun(imageView[1]);
			}
			break;
		// Cell 1 sits in a left wrapper of half width, pinned to its bottom at 690 high; cell 0
		// fills the right half at full height. Cell 1 is reset first, so it must leave any old
		// container before being wrapped.
		case 4:
			inFrame = true;
			resetFrameView(1, true, false);

			relativeLayout = new RelativeLayout(parentActivity);
			params = new RelativeLayout.LayoutParams(
					(screenWidth - 3 * viewSep) / 2,
					(screenWidth - 3 * viewSep) * 2 / 3);

			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			relativeLayout.addView(effectView[1], params);

			params = new RelativeLayout.LayoutParams(
					(screenWidth - 3 * viewSep) / 2,
					RelativeLayout.LayoutParams.MATCH_PARENT);

			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			viewParent.addView(relativeLayout, params);

			resetFrameView(0, true, false);

			params = new RelativeLayout.LayoutParams(
					(screenWidth - 3 * viewSep) / 2,
					RelativeLayout.LayoutParams.MATCH_PARENT);

			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			viewParent.addView(effectView[0], params);

			fillViewAnimRun(imageView[0]);

			if (resultBmp[1] != null) {
				fillViewAnimRun(imageView[1]);
			}
			break;
		// Cell 0 is a 690 square at the top of a left wrapper 690 wide; cell 1 is a 345 square at
		// the bottom of a right wrapper 345 wide.
		case 5:
			inFrame = true;
			resetFrameView(0, true, false);

			relativeLayout = new RelativeLayout(parentActivity);
			params = new RelativeLayout.LayoutParams(
					(screenWidth - 3 * viewSep) * 2 / 3,
					(screenWidth - 3 * viewSep) * 2 / 3);

			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			relativeLayout.addView(effectView[0], params);

			params = new RelativeLayout.LayoutParams(
					(screenWidth - 3 * viewSep) * 2 / 3,
					RelativeLayout.LayoutParams.MATCH_PARENT);

			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			viewParent.addView(relativeLayout, params);

			resetFrameView(1, true, false);

			relativeLayout = new RelativeLayout(parentActivity);
			params = new RelativeLayout.LayoutParams((screenWidth - 3 * viewSep) / 3,
					(screenWidth - 3 * viewSep) / 3);

			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			relativeLayout.addView(effectView[1], params);

			params = new RelativeLayout.LayoutParams((screenWidth - 3 * viewSep) / 3,
					RelativeLayout.LayoutParams.MATCH_PARENT);

			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			viewParent.addView(relativeLayout, params);

			fillViewAnimRun(imageView[0]);

			if (resultBmp[1] != null) {
				fillViewAnimRun(imageView[1]);
			}
			break;
		// Cell 0 spans the top at 517 high; a horizontal row 517 high at the bottom holds cell 1
		// at 345 wide and cell 2 at 690 wide after an s left margin, which adds up to the padded
		// width (345 + 15 + 690 = 1050).
		case 6:
			inFrame = true;
			resetFrameView(0, true, false);

			params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					(screenWidth - 3 * viewSep) / 2);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			viewParent.addView(effectView[0], params);

			linearLayout = new LinearLayout(parentActivity);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);

			resetFrameView(1, true, false);
			params2 = new LinearLayout.LayoutParams((screenWidth - 3 * viewSep) / 3,
					(screenWidth - 3 * viewSep) / 2);

			linearLayout.addView(effectView[1], params2);

			resetFrameView(2, true, false);
			params2 = new LinearLayout.LayoutParams((screenWidth - 3 * viewSep) * 2 / 3,
					(screenWidth - 3 * viewSep) / 2);
			params2.leftMargin = viewSep;
			linearLayout.addView(effectView[2], params2);

			params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					(screenWidth - 3 * viewSep) / 2);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			viewParent.addView(linearLayout, params);
			fillViewAnimRun(imageView[0]);

			if (resultBmp[1] != null) {
				fillViewAnimRun(imageView[1]);
			}

			if (resultBmp[2] != null) {
				fillViewAnimRun(imageView[2]);
			}
			break;

		// A left vertical column stacks cells 1 and 2 as 517 squares with an s gap; cell 0 fills
		// the right half at full height.
		case 7:
			inFrame = true;
			linearLayout = new LinearLayout(parentActivity);
			linearLayout.setOrientation(LinearLayout.VERTICAL);

			resetFrameView(1, true, false);
			params2 = new LinearLayout.LayoutParams((screenWidth - 3 * viewSep) / 2,
					(screenWidth - 3 * viewSep) / 2);
			linearLayout.addView(effectView[1], params2);

			resetFrameView(2, true, false);
			params2 = new LinearLayout.LayoutParams((screenWidth - 3 * viewSep) / 2,
					(screenWidth - 3 * viewSep) / 2);
			params2.topMargin = viewSep;
			linearLayout.addView(effectView[2], params2);

			params = new RelativeLayout.LayoutParams((screenWidth - 3 * viewSep) / 2,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			viewParent.addView(linearLayout, params);

			resetFrameView(0, true, false);

			params = new RelativeLayout.LayoutParams((screenWidth - 3 * viewSep) / 2,
					RelativeLayout.LayoutParams.MATCH_PARENT);

			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			viewParent.addView(effectView[0], params);

			fillViewAnimRun(imageView[0]);

			if (resultBmp[1] != null) {
				fillViewAnimRun(imageView[1]);
			}

			if (resultBmp[2] != null) {
				fillViewAnimRun(imageView[2]);
			}
			break;
		// Two-by-two grid of 517 squares: cells 0 and 1 in the left column and cells 2 and 3 in
		// the right, each column with an s gap.
		case 8:
			inFrame = true;
			linearLayout = new LinearLayout(parentActivity);
			linearLayout.setOrientation(LinearLayout.VERTICAL);

			resetFrameView(0, true, false);
			params2 = new LinearLayout.LayoutParams((screenWidth - 3 * viewSep) / 2,
					(screenWidth - 3 * viewSep) / 2);
			linearLayout.addView(effectView[0], params2);

			resetFrameView(1, true, false);
			params2 = new LinearLayout.LayoutParams((screenWidth - 3 * viewSep) / 2,
					(screenWidth - 3 * viewSep) / 2);
			params2.topMargin = viewSep;
			linearLayout.addView(effectView[1], params2);

			LinearLayout linearLayout1 = new LinearLayout(parentActivity);
			linearLayout1.setOrientation(LinearLayout.VERTICAL);

			resetFrameView(2, true, false);
			params2 = new LinearLayout.LayoutParams((screenWidth - 3 * viewSep) / 2,
					(screenWidth - 3 * viewSep) / 2);
			linearLayout1.addView(effectView[2], params2);

			resetFrameView(3, true, false);
			params2 = new LinearLayout.LayoutParams((screenWidth - 3 * viewSep) / 2,
					(screenWidth - 3 * viewSep) / 2);
			params2.topMargin = viewSep;
			linearLayout1.addView(effectView[3], params2);

			params = new RelativeLayout.LayoutParams((screenWidth - 3 * viewSep) / 2,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			viewParent.addView(linearLayout, params);

			params = new RelativeLayout.LayoutParams((screenWidth - 3 * viewSep) / 2,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			viewParent.addView(linearLayout1, params);

			fillViewAnimRun(imageView[0]);

			if (resultBmp[1] != null) {
				fillViewAnimRun(imageView[1]);
			}

			if (resultBmp[2] != null) {
				fillViewAnimRun(imageView[2]);
			}

			if (resultBmp[3] != null) {
				fillViewAnimRun(imageView[3]);
			}

			break;
		}
	}

	/**
	 * In layout 0 a tap only asks the activity for the main tool bar. In a framed layout a tap on
	 * a loaded cell selects it, switches the shared SINGLE flag on so later effects touch only
	 * that cell, shows only its border and restores its seek bar value; a tap on an empty cell
	 * opens MainActivity to pick a picture.
	 */
	private View.OnClickListener effectViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			if (!inFrame) {
				((ImageEffectActivity) parentActivity)
						.showMainToolBar();
				return;
			}

			// Reacts only when the clicked view's id is layout_effect_view; clicks from views with
			// any other id do nothing.
			switch (view.getId()) {
				case R.id.layout_effect_view:
					Object indexObj = view.getTag();

					if (indexObj != null) {
						// The previous selection is kept so onActivityResult can revert if the
						// pick returns no image.
						oldSelectIndex = currentSelectIndex;
						currentSelectIndex = Integer.parseInt(indexObj.toString());

						if (resultBmp[currentSelectIndex] != null) {
							if (inFrame) {
								SystemConstant.SINGLE = true;
								int size = effectView.length;
								
								for (int i = 0; i < size; i++) {
									if(currentSelectIndex == i){
										effectViewBoarder[i].setVisibility(View.VISIBLE);
										((ImageEffectActivity) parentActivity)
										.setFilterSelectedIndex(0);
										if (positions != null) {
											// an unset position falls back to the seek bar default
											if (positions[currentSelectIndex] != 0) {
												((ImageEffectActivity) parentActivity)
												.setfitSeekbarSelection(positions[currentSelectIndex]);
											} else {
												((ImageEffectActivity) parentActivity)
												.setfitSeekbarSelection(12);
											}
										}
									}else{
										effectViewBoarder[i].setVisibility(View.INVISIBLE);
									}
								}
							}

						} else {
							// The forResult extra and REQUEST_SELECT_IMAGE pair the picker with
							// onActivityResult, which loads the returned imagePath into the cell
							// selected here.
							Intent intent = new Intent(parentActivity, MainActivity.class);
							intent.putExtra("forResult", true);

							parentActivity
									.startActivityForResult(intent,
											REQUEST_SELECT_IMAGE);
						}
					}
					break;

				default:
					break;
			}
		}
	};

	/**
	 * When a rotation animation ends, the accumulated degree is baked into the selected cell's
	 * base bitmap and the old base is recycled after the view shows the new one.
	 */
	Animation.AnimationListener rotateAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			Bitmap filtedBmp = ImageEffectTool.doImageRotate(resultBmp[currentSelectIndex], degree);

			if (filtedBmp != null) {
				imageView[currentSelectIndex].setImageBitmap(filtedBmp);

				if (resultBmp != null) {
					resultBmp[currentSelectIndex].recycle();
				}

				resultBmp[currentSelectIndex] = filtedBmp;
			}
		}
	};

	/**
	 * Last non-zero frame type passed to doFrameScale; doFitScale uses it for framed layouts and
	 * it stays 0 until such a call.
	 */
	private int mFrame = 0;
	/**
	 * Unframed, only cell 0 is scaled, and nothing is written to positions. With SEEK_BAR_LENGTH =
	 * L, value −1 gives 0.5 and value L − 1 gives 0.5 + L / L * 0.5 = 1.0, so the seek bar maps
	 * onto 0.5 to 1.0.
	 */
	public void doFitScale(float value) {
		if (this.inFrame) {
			doFrameScale(mFrame, value);
		} else {
			float num = (0.5f + (1 + value) / SystemConstant.SEEK_BAR_LENGTH * 0.5f);
			effectView[0].setScaleX(num);
			effectView[0].setScaleY(num);
		}
	}

	/**
	 * Scales the cells of the given frame layout and remembers the seek bar
	 * position for each scaled cell.
	 */
	public void doFrameScale(int type, float value) {
		// Type 0 is not stored, so the previous framed type stays in mFrame.
		if(type != 0){
			mFrame = type;
		}
		
		// With SINGLE set only the selected cell scales and records its value, whatever the type.
		if (SystemConstant.SINGLE) {
			float num = (0.5f + (1 + value) / SystemConstant.SEEK_BAR_LENGTH * 0.5f);
			effectView[this.currentSelectIndex].setScaleX(num);
			effectView[this.currentSelectIndex].setScaleY(num);
			// The stored value is truncated to int and read back by the click listener to restore
			// the seek bar.
			positions[this.currentSelectIndex] = (int) value;
		} else {
			float num = (0.5f + (1 + value) / SystemConstant.SEEK_BAR_LENGTH * 0.5f);
			// Otherwise every cell that the given layout shows scales together and all of their
			// positions receive the same value: one cell for types 0 and 1, two for 2 to 5, three
			// for 6 and 7, four for 8.
			switch (type) {
			case 0:
				effectView[0].setScaleX(num);
				effectView[0].setScaleY(num);
				positions[0] = (int) value;
				break;
			case 1:
				effectView[0].setScaleX(num);
				effectView[0].setScaleY(num);
				positions[0] = (int) value;
				break;
			case 2:
				effectView[0].setScaleX(num);
				effectView[0].setScaleY(num);
				effectView[1].setScaleX(num);
				effectView[1].setScaleY(num);
				positions[0] = positions[1] = (int) value;
				break;
			case 3:
				effectView[0].setScaleX(num);
				effectView[0].setScaleY(num);
				effectView[1].setScaleX(num);
				effectView[1].setScaleY(num);
				positions[0] = positions[1] = (int) value;
				break;
			case 4:
				effectView[0].setScaleX(num);
				effectView[0].setScaleY(num);
				effectView[1].setScaleX(num);
				effectView[1].setScaleY(num);
				positions[0] = positions[1] = (int) value;
				break;
			case 5:
				effectView[0].setScaleX(num);
				effectView[0].setScaleY(num);
				effectView[1].setScaleX(num);
				effectView[1].setScaleY(num);
				positions[0] = positions[1] = (int) value;
				break;
			case 6:
				effectView[0].setScaleX(num);
				effectView[0].setScaleY(num);
				effectView[1].setScaleX(num);
				effectView[1].setScaleY(num);
				effectView[2].setScaleX(num);
				effectView[2].setScaleY(num);
				positions[0] = positions[1] = positions[2] = (int) value;
				break;
			case 7:
				effectView[0].setScaleX(num);
				effectView[0].setScaleY(num);
				effectView[1].setScaleX(num);
				effectView[1].setScaleY(num);
				effectView[2].setScaleX(num);
				effectView[2].setScaleY(num);
				positions[0] = positions[1] = positions[2] = (int) value;
				break;
			case 8:
				effectView[0].setScaleX(num);
				effectView[0].setScaleY(num);
				effectView[1].setScaleX(num);
				effectView[1].setScaleY(num);
				effectView[2].setScaleX(num);
				effectView[2].setScaleY(num);
				effectView[3].setScaleX(num);
				effectView[3].setScaleY(num);
				positions[0] = positions[1] = positions[2] = positions[3] = (int) value;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Scales only the mask: value 0 gives 1, value SEEK_BAR_LENGTH gives 1.5, and negative values
	 * shrink it; unlike doFitScale there is no +1 offset on value.
	 */
	public void doShapeScale(float value) {
		float num = (1 + value / SystemConstant.SEEK_BAR_LENGTH * 0.5f);
		maskView.setScaleX(num);
		maskView.setScaleY(num);
	}
}
