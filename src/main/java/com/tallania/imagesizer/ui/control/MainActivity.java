/*
 * Shows the main screen: a four-column grid of photos taken from the app-wide photo list, a title
 * bar whose arrow opens a dropdown menu over a mask, and buttons to pick from the album, open the
 * promotion screen or take a picture. An image chosen by any route (grid tap, camera result or
 * album result) is either returned to the caller as an "imagePath" extra when the activity was
 * started with forResult, or passed to ImageEffectActivity. onCreate builds the views through
 * iniView, which must run before onResume, because onResume uses listData and gridAdapter to put a
 * pending image from AfraHelper.TEMP_IMAGE_PATH at the front of the grid. The dropdown views are
 * looked up on first show and hidden after the close animation by a delayed runnable on the shared
 * handler.
 */
package com.tallania.imagesizer.ui.control;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Consts;
import com.android.volley.u.AfraHelper;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.obtetro.promotionlibray.activity.PromotionLibrayActivity;
import com.tallania.imagesizer.BaseActivity;
import com.tallania.imagesizer.ImageSizerApp;
import com.tallania.imagesizer.R;
import com.tallania.imagesizer.constants.SystemConstant;
import com.tallania.imagesizer.tools.BitmapTool;
import com.tallania.imagesizer.tools.Utils;
import com.tallania.imagesizer.ui.view.widget.GridAdapter;
import com.tallania.imagesizer.ui.view.widget.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity {
	
	private MyGridView gridView;
	private MyGridAdapter gridAdapter;
	private Handler handler;
	/**
	 * Read from the launching intent in iniView. When true, a chosen image is returned to the
	 * caller with RESULT_OK instead of opening ImageEffectActivity, and Back finishes instead of
	 * exiting the app.
	 */
	private boolean forResult = false;
	
	/**
	 * Cell size in pixels, set by adjustViewSize and applied to each cell by
	 * MyGridAdapter.getView. Both stay 0 until iniView has run.
	 */
	private int gridItemWidth;
	private int gridItemHeight;
	
	/**
	 * Loaded in iniView. The duration of the hide animation also sets how long
	 * closeDropdownTitleView waits before hiding the views.
	 */
	private Animation mDropdownTitleShowAction;
	private Animation mDropdownTitleHiddenAction;
	
	/**
	 * Both stay null until showDropdownTitleView first looks them up, so each place that uses them
	 * checks for null.
	 */
	private View dropdownTitleView;
	private View maskLayoutView;
	
	private boolean isFirst = true;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// The fullscreen flags are set before super.onCreate and before iniView sets the content,
		// so adjustViewSize measures the frame of a window that is already fullscreen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        handler = new Handler();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Only whether a token exists is logged, not the token itself.
        Log.v("MyFirebaseInstanceId", "refreshedToken2:" + (refreshedToken != null));
        iniView();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }
	
	/**
	 * Sizes cells for exactly four columns with five gaps: two outer edges plus three between
	 * columns. For example, a 1080 px frame with a gap of 4 gives (1080 - 20) / 4 = 265 px square
	 * cells. This must stay in step with setNumColumns in iniView.
	 */
	private void adjustViewSize() {
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		gridItemWidth = (frame.width() - SystemConstant.GRID_SEP * 5) / SystemConstant.GRID_COLUMN_COUNT;
		gridItemHeight = gridItemWidth;
	}
	
	/**
	 * Backing data for the grid, given to the adapter in iniView. onResume inserts into it and
	 * then calls notifyDataSetChanged. Each map holds its image path under
	 * Consts.MAP_KEY_IMAGE_PAHT.
	 */
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	
	public void iniView() {
		setContentView(R.layout.main, R.drawable.gis_a_050, R.drawable.title_btn_album, R.drawable.title_btn_promotion);
		findViewById(R.id.title_view).setOnClickListener(this);
		ImageView titleArrow = findViewById(R.id.title_arrow);
		titleArrow.setImageResource(R.drawable.gis_a_048);
		titleArrow.setVisibility(View.VISIBLE);
		titleArrow.setOnClickListener(this);
		forResult = getIntent().getBooleanExtra("forResult", false);
		ArrayList<HashMap<String, Object>> photoListData = ImageSizerApp.getInstance().getPhotoListData();
		// The app-wide entries are added into this activity's own list, so later inserts at the
		// front of listData do not change the app-wide list.
		listData.addAll(photoListData);
		// The cell size must be known before setItemWidthAndHeight is called below.
		adjustViewSize();
		mDropdownTitleShowAction = AnimationUtils.loadAnimation(this, R.anim.from_top_in);
		mDropdownTitleHiddenAction = AnimationUtils.loadAnimation(this, R.anim.from_bottom_out);
		gridView = findViewById(R.id.grid_view);
		gridAdapter = new MyGridAdapter(this, listData, R.layout.item_photo_grid, 
				new String[]{Consts.MAP_KEY_IMAGE_PAHT}, 
				new int[]{R.id.image_view}, gridView);
		gridAdapter.setItemWidthAndHeight(gridItemWidth, gridItemHeight);
		gridView.setHorizontalSpacing(SystemConstant.GRID_SEP);
		gridView.setVerticalSpacing(SystemConstant.GRID_SEP);
		gridView.setNumColumns(SystemConstant.GRID_COLUMN_COUNT);
		// A transparent selector, so a tapped cell shows no highlight.
		gridView.setSelector(new ColorDrawable(0));
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(itemClickListener);
		findViewById(R.id.take_pic).setOnClickListener(this);
	}
	/**
	 * Forces each cell's layout params to the square size from adjustViewSize, whatever size the
	 * item layout declares.
	 */
	class MyGridAdapter extends GridAdapter{
		public MyGridAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to, GridView gridView) {
			super(context, data, resource, from, to, gridView);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			if(view != null) {
				view.getLayoutParams().width = gridItemWidth;
				view.getLayoutParams().height = gridItemHeight;
			}
			return view;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		isFirst = false;
		AppEventsLogger.activateApp(MainActivity.this);
		try {
			// A non-empty TEMP_IMAGE_PATH marks a pending image. It is put first in the grid and
			// then cleared, so the next resume does not add it again.
			if(!TextUtils.isEmpty(AfraHelper.TEMP_IMAGE_PATH)) {
				listData.add(0, AfraHelper.createImageMap(AfraHelper.TEMP_IMAGE_PATH, R.drawable.default_image));
				AfraHelper.TEMP_IMAGE_PATH = "";
				gridAdapter.notifyDataSetChanged();
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(MainActivity.this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		// One listener serves the title bar, the album, promotion and camera buttons, and the
		// dropdown items, the mask and the close button. The dropdown views and the mask get this
		// listener only after showDropdownTitleView has run once.
		switch(v.getId()) {
			case R.id.title_view:
			case R.id.title_arrow:{
				Log.e("maskLayoutView=", String.valueOf(maskLayoutView));
				// The title and the arrow toggle the menu; a visible mask means the menu is open.
				if(maskLayoutView != null && maskLayoutView.getVisibility() == View.VISIBLE) {
					closeDropdownTitleView();
				}
				else {
					showDropdownTitleView();
					Utils.addEventAnalytics(SystemConstant.CLICK_TITLE_MENU_EVENT, SystemConstant.CLICK_TITLE_MENU_EVENT);
				}
			}break;
			case R.id.left_title_btn:
				Utils.selectFromAlbum(this);
				break;
			case R.id.right_title_btn:
				// The loading view is shown first and the promotion screen starts 100 ms later,
				// which gives the UI thread time to draw the loading view. promote hides it again.
				showLoadingView();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						promote();
					}
				}, 100);
				break;
			case R.id.close_title:
			case R.id.mask_layout:{
				closeDropdownTitleView();
			}break;
			case R.id.feedback_view:{
				sendFeedback();
			}break;
			case R.id.follow_us_view:{
				 Uri uri = Uri.parse("http://instagram.com/_u/sample_app");
				 // The Instagram app is tried first by setting its package. If no activity handles
				 // that, a plain view intent for the web profile is started instead.
				 Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
				 likeIng.setPackage("com.instagram.android");
				 try {
				     startActivity(likeIng);
				 } 
				 catch (ActivityNotFoundException e) {
				     startActivity(new Intent(Intent.ACTION_VIEW,
				     Uri.parse("http://instagram.com/sample_app")));
				 }
			}break;
			case R.id.rate_view:{
				rateUs();
			}break;
			case R.id.take_pic: {
				boolean cameAccessOk = false;
				int sdk = Build.VERSION.SDK_INT;
				// Before Android M, permissions are granted at install, so the camera starts at
				// once. From M on, only the camera permission is checked, but camera and both
				// storage permissions are requested under code 123, and the picture is then taken
				// in onRequestPermissionsResult.
				if (sdk >= Build.VERSION_CODES.M) {
					if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA,
								Manifest.permission.READ_EXTERNAL_STORAGE,
								Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
						cameAccessOk = false;
					} else {
						cameAccessOk = true;
					}
				} else {
					cameAccessOk= true;
				}
				if (cameAccessOk)
				 {
					Utils.takePicture(this);
					Utils.addEventAnalytics(SystemConstant.TAKE_PHOTO_EVENT, SystemConstant.TAKE_PHOTO_EVENT);
				}
			}break;
			default:break;
		}
		
   }
   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 123) {
			// Only the first result decides, which is the camera permission given the request
			// order in onClick; the storage results are ignored. An empty array, as when the
			// request is interrupted, does nothing.
			if (grantResults.length > 0) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Utils.takePicture(this);
					Utils.addEventAnalytics(SystemConstant.TAKE_PHOTO_EVENT, SystemConstant.TAKE_PHOTO_EVENT);
				} else {
					Toast toast = Toast.makeText(MainActivity.this,
							getString(R.string.permission_not_granted),
							Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		}
	}

   private void promote() {
	   	Intent intent = new Intent(MainActivity.this, PromotionLibrayActivity.class);
	   	startActivity(intent);
	   	// The loading view shown by onClick is hidden right after the promotion screen is started.
	   	overridePendingTransition(R.anim.from_top_in, R.anim.from_bottom_out);
	   	hideLoadingView();
   }

   private void rateUs() {
	   	// The store app is tried through the market scheme first, and the web listing is the
	   	// fallback. The rate event is logged after either start succeeds.
	   	final String appPackageName = getPackageName();
	   	try {
           startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
	   	} 
	   	catch (android.content.ActivityNotFoundException anfe) {
	   	 	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
	   	}
	   	AppEventsLogger.newLogger(this).logEvent("fb_mobile_rate");
   }

   private void sendFeedback() {   
   	// The device info is sent as the body of the feedback mail.
   	String device = Utils.getDeviceInfo();
   	Utils.sendMail(this, "feedback@mail.example", "Image Sizer_Feedback Android", device, null);
   }  

   private void showDropdownTitleView() {
		Log.e("dropdownTitleView=", String.valueOf(dropdownTitleView));
		// The mask is shown beneath the menu, so a tap outside the menu lands on the mask and
		// closes it. The version label and the item listeners are set only at the first lookup.
		if(maskLayoutView == null) {
			maskLayoutView = findViewById(R.id.mask_layout);
			maskLayoutView.setOnClickListener(this);
		}
		maskLayoutView.setVisibility(View.VISIBLE);
		if(dropdownTitleView == null) {
			dropdownTitleView = findViewById(R.id.dropdown_title_layout);
			dropdownTitleView.setOnClickListener(this);
			((TextView)dropdownTitleView.findViewById(R.id.version_view)).setText(Utils.getAppVersionName(this));
			dropdownTitleView.findViewById(R.id.rate_view).setOnClickListener(this);
			dropdownTitleView.findViewById(R.id.follow_us_view).setOnClickListener(this);
			dropdownTitleView.findViewById(R.id.feedback_view).setOnClickListener(this);
			dropdownTitleView.findViewById(R.id.close_title).setOnClickListener(this);
		}
		dropdownTitleView.setVisibility(View.VISIBLE);
		dropdownTitleView.startAnimation(mDropdownTitleShowAction);
   }
	
   /**
    * A single instance is posted on each close. Its null checks cover a close that comes before
    * the first show.
    */
   private Runnable closeDropdownTitleRunnable = new Runnable() {
		@Override
		public void run() {
			if(dropdownTitleView != null) {
				dropdownTitleView.setVisibility(View.GONE);
			}
			if(maskLayoutView != null) {
				maskLayoutView.setVisibility(View.GONE);
			}
		}
	 };
	
   private void closeDropdownTitleView() {
		// If the menu was never shown, the animation is skipped, but the views are still hidden
		// after the animation's duration.
		if(dropdownTitleView != null) {
			dropdownTitleView.startAnimation(mDropdownTitleHiddenAction);
		}
		// hide the views once the closing animation has finished
		handler.postDelayed(closeDropdownTitleRunnable, mDropdownTitleHiddenAction.getDuration());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Dispatches on the event's key code rather than the keyCode argument. Back without
		// forResult exits the whole app and consumes the key. With forResult it returns RESULT_OK
		// with no image path, finishes, and still passes the key to the superclass.
		int action = event.getKeyCode();
		switch(action) {
			case KeyEvent.KEYCODE_BACK:{  
				if(!forResult) {
					ImageSizerApp.getInstance().exitApp();
					return true;
				}
				else {
					setResult(RESULT_OK);
					finish();
				}
			}break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, 
				int position, long rowID) {
			// Guards against a position outside listData, for example when the list changed after
			// the click was dispatched.
			if(position >= 0 && position < listData.size()) {
				try {
					// toString throws if an entry has no path; the catch below swallows that and
					// the tap does nothing.
					String imagePath = listData.get(position).get(Consts.MAP_KEY_IMAGE_PAHT).toString();
					if(!TextUtils.isEmpty(imagePath)) {
						if(forResult) {
							Intent intent = new Intent();
							intent.putExtra("imagePath", imagePath);
						 	setResult(Activity.RESULT_OK, intent);
						 	finish();
						}
						else {
							Intent intent = new Intent(MainActivity.this, 
									ImageEffectActivity.class);
							intent.putExtra("imagePath", imagePath);
							startActivity(intent);
						}
						Utils.addEventAnalytics(SystemConstant.SELECT_FROM_ALBUM_EVENT, SystemConstant.SELECT_FROM_ALBUM_EVENT);
					}
					else {
						Utils.showToast(MainActivity.this, "Image doesn't exist!");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		case SystemConstant.REQUEST_TAKE_PICTURE:{
			// Whether the temp file exists decides if a picture was taken, not resultCode. The
			// path passed on is built from the cache folder and the temp file name, not from this
			// File object.
			File file = ImageSizerApp.getInstance().getTempImageFile();
			if(file.exists()) {
				String imagePath = Utils.getCacheFolder(this) + SystemConstant.TEMP_IMAGE_FILE_NAME;
				if(forResult) {
					Intent intent = new Intent();
					intent.putExtra("imagePath", imagePath);
				 	setResult(Activity.RESULT_OK, intent);
				 	finish();
				}
				else {
					Intent intent = new Intent(MainActivity.this, 
							ImageEffectActivity.class);
					intent.putExtra("imagePath", imagePath);
					startActivity(intent);
				}
			}
		}break;
		case SystemConstant.REQUEST_SELECT_PHOTO:{
			// A cancelled pick delivers no data, so nothing happens.
			if(data == null) return;
			try {
				Uri uri = data.getData();
				String[] proj = {MediaStore.Images.Media.DATA};
				Cursor cursor = getContentResolver().query(uri, proj, 
						null, null, null);
				int column_index;
				String path = null;
				// With no cursor for the URI, the URI's own path is used as the file path.
				if(cursor == null)
				{
					path = uri.getPath();
				}
				else{
					// The cursor is closed even when reading it or decoding the image throws.
					try {
						cursor.moveToFirst();
						column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
						path = cursor.getString(column_index);
					
						if(path==null){
							// no file path available, so copy the image into the cache folder
							Bitmap image = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
							path = BitmapTool.saveBitmap(image, Utils.getCacheFolder(MainActivity.this)+SystemConstant.TEMP_IMAGE_FILE_NAME);
						}
					} finally {
						cursor.close();
					}
				}
				
				// An empty or missing path means no image could be resolved, so nothing is opened
				// or returned and no event is logged.
				if(path == null || TextUtils.isEmpty(path)) return;
				
				if(forResult) {
					Intent intent = new Intent();
					intent.putExtra("imagePath", path);
				 	setResult(Activity.RESULT_OK, intent);
				 	finish();
				}
				else {
					Intent intent = new Intent(MainActivity.this, 
							ImageEffectActivity.class);
					intent.putExtra("imagePath", path);
					startActivity(intent);
				}
				// Logged for album picks both when the image is returned to the caller and when
				// ImageEffectActivity is opened.
				Utils.addEventAnalytics(SystemConstant.SELECT_FROM_ALBUM_EVENT, SystemConstant.SELECT_FROM_ALBUM_EVENT);
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}break;
		default:break;
		}
	}
}
