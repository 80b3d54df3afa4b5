/*
 * Builds the home screen: a banner of server-supplied adverts in a ViewFlipper that rotates on its
 * own and reacts to swipes and taps, above a grid of feature tiles whose count and last tile
 * depend on locale. A tile tap starts the matching activity and may update the shared static
 * loadType, which later editor launches read. Camera results come back through onActivityResult,
 * which builds a MediaDatabase from the recorded clips and opens EditorActivity; the pending
 * capture file lives in MainActivity.pendingUri, and recordPath is kept across recreation in the
 * saved state. Shortly after the view is built, two version checks compare server material
 * versions with stored ones and may show a "new" badge on tile 4.
 */
package com.obsavel.videoeditor.material;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obsavel.videoeditor.activity.MaterialActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.UserPrefs;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.BaseFragment;
import com.obsavel.videoeditor.activity.CameraActivity;
import com.obsavel.videoeditor.activity.EditorActivity;
import com.obsavel.videoeditor.activity.EditorChooseActivityNew;
import com.obsavel.videoeditor.activity.EditGuideActivity;
import com.obsavel.videoeditor.activity.MainActivity;
import com.obsavel.videoeditor.activity.MyStudioActivity;
import com.obsavel.videoeditor.ads.AdTrafficControl;
import com.obsavel.videoeditor.bean.HomeAdvViewBean;
import com.obsavel.videoeditor.loader.ImageLoader;
import com.obsavel.videoeditor.data.MaterialUpdater;
import com.obsavel.videoeditor.data.MediaScanner;
import com.obsavel.videoeditor.data.ServerApi;
import com.obsavel.videoeditor.data.StartConfigLoader.ConfigCallback;
import com.obsavel.videoeditor.entity.FxFilterEntity;
import com.obsavel.videoeditor.event.EventBus;
import com.obsavel.videoeditor.path.EditorGlHelper;
import com.obsavel.videoeditor.path.FileManager;
import com.obsavel.videoeditor.tool.HomeAdvDialog;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.CameraUtil;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.view.GridLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

public class HomeItemFragment extends BaseFragment implements OnTouchListener, Animation.AnimationListener {
	/**
	 * Static, so every instance shares it. Grid taps 0, 1 and 5 write it, and addClipAndOpen and
	 * onActivityResult copy it into the editor intent as "load_type". Until one of those tiles is
	 * tapped, the editor receives an empty string.
	 */
	public static String loadType = "";
	private final String tag = "HomeItemFragment";
	/**
	 * Set in onAttach, so it is ready before onCreateView and before any advert callback. Intents,
	 * animations, indicator views and the advert adapter all use it as their context.
	 */
	public Activity activity;
	/**
	 * Values matched against HomeAdvViewBean.type in onAdvClick. typeOther has no branch there, so
	 * an advert of that type, or of any other value, does nothing when tapped.
	 */
	private final int typeActivity = 1;
	private final int typeDialog = 2;
	private final int typeUrl = 3;
	private final int typeOther = 4;

	/**
	 * Restored from saved state in onActivityCreated and cleared to "" once the editor is opened,
	 * so a later restore does not reopen the same clip.
	 */
	private String recordPath;
	private static boolean recordConsumed = false;

	/** 取得窗口引用 上下文 */
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	private ViewFlipper advFlipper;
	private FrameLayout advView;
	private LinearLayout indicatorLayout;
	private DisplayImageOptions options;
	private HomeAdvAdapter adapter;
	private List<HomeAdvViewBean> advList;
	private GridLayout gridLayout;
	/**
	 * The WithStore arrays add a ninth entry at index 8 for the app wall tile. Icons and titles
	 * must stay parallel, because getView reads both with the same index and onGridItemClick
	 * switches on that index. Reordering one array changes the picture, the label or what a tile
	 * does.
	 */
	private int[] gridIconsWithStore = new int[] { R.drawable.home_edit, R.drawable.home_video, R.drawable.home_trim,
			R.drawable.home_camera, R.drawable.home_store, R.drawable.home_studio, R.drawable.home_box,
			R.drawable.home_edit_tips, R.drawable.home_appwall};
	private int[] gridIcons = new int[] { R.drawable.home_edit, R.drawable.home_video, R.drawable.home_trim,
			R.drawable.home_camera, R.drawable.home_store, R.drawable.home_studio, R.drawable.home_box,
			R.drawable.home_edit_tips };
	private int[] gridTitlesWithStore = new int[] { R.string.home_adv_edit, R.string.home_photo_movie,
			R.string.main_trim, R.string.home_record_video, R.string.material_new_shop_title,
			R.string.home_my_studio, R.string.home_tool_box, R.string.home_edit_tips,
			R.string.home_app_store };
	private int[] gridTitles = new int[] { R.string.home_adv_edit, R.string.home_photo_movie, R.string.main_trim,
			R.string.home_record_video, R.string.material_new_shop_title, R.string.home_my_studio,
			R.string.home_tool_box, R.string.home_edit_tips };
	/** 引入的动画效果 */
	private Animation inLeftToRightAnim;
	/** 移出的动画效果 */
	private Animation outLeftToRightAnim;
	/** 引入的动画效果 */
	private Animation inRightToLeftAnim;
	/** 移出的动画效果 */
	private Animation outRightToLeftAnim;
	/** 自动滚动时移出的动画效果 */
	private Animation outAutoAnim;
	/** 自动滚动时引入的动画效果 */
	private Animation inAutoAnim;

	/**
	 * X coordinate taken on ACTION_DOWN; onTouch compares it with the ACTION_UP position to tell a
	 * swipe from a tap.
	 */
	private float touchStartX;
	/**
	 * Chosen in setupGrid. True selects the nine-tile arrays and the app wall layout at index 8.
	 */
	private boolean isAlternateLocale = false;//非中文环境时显示包含APP WALL的网格
	private Handler handler;
	/**
	 * Becomes true only when more than one advert has loaded. It gates swipe handling, the
	 * indicator dots and the request that the parent not intercept touches.
	 */
	private boolean isAutoFlip = false;
	/** 语言 **/
	private String language;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		LogUtil.debug(tag, "onActivityCreated===>" + savedInstanceState);
		super.onActivityCreated(savedInstanceState);
		// Runs only when the fragment is rebuilt from saved state holding a non-empty recordPath.
		// In that case the clip at that path is opened straight away in the editor.
		if (savedInstanceState != null) {
			recordPath = savedInstanceState.getString("recordPath");
			if (!recordConsumed && recordPath != null && !"".equals(recordPath)) {
				addClipAndOpen(recordPath);
				// Blanks the entry in this bundle once the clip has been handed to addClipAndOpen.
				savedInstanceState.putString("recordPath", "");
				recordConsumed = false;
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		LogUtil.debug(tag, "onSaveInstanceState===>");
		super.onSaveInstanceState(savedInstanceState);
		// recordPath may still be null here. Bundle accepts a null string, and onActivityCreated
		// checks for null before using it.
		savedInstanceState.putString("recordPath", recordPath);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		LogUtil.debug(tag, "isVisibleToUser=" + isVisibleToUser);
		// Sends the analytics event only when the page becomes visible and the app language is not
		// "zh-CN".
		if (isVisibleToUser && !VideoEditorApplication.language.equals("zh-CN")) {
			com.umeng.analytics.MobclickAgent.onEvent(
					getActivity(),
					"INTO_MAINPAGE");
		}

		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onPause() {
		LogUtil.debug(tag, "onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		LogUtil.debug(tag, "onResume");
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must run before setupGrid, which calls language.equals and would fail on null.
		language = DeviceUtil.getLanguage();

		// Created on the main thread, since onCreateView runs there. Runnables posted from network
		// callbacks therefore touch views on the main thread.
		handler = new Handler();
		View view = inflater.inflate(R.layout.fragment_home_views, container, false);

		advView = (FrameLayout) view.findViewById(R.id.home_adv_view);
		int p = getResources().getDimensionPixelSize(R.dimen.home_adview_padding);
		// Starts at half the screen width. It shrinks only when height/width is at most 1.5.
		// Example, 1080x1620: adHeight is 540. The cast covers only the numerator, so tmpAdHeight
		// = 7873200 / 17280 = 455 by integer division. The ratio 1.5 passes the test, so adHeight
		// -= (int)(1.2 + 85 * 0.84375) = 72, giving 468. At 1080x1920 the ratio is about 1.78, so
		// the height stays 540.
		int adHeight = VideoEditorApplication.screenWidth / 2;
		LogUtil.debug(null, "TEST-AAA adHeight:" + adHeight);
		int tmpAdHeight = (int) (adHeight * 9 * VideoEditorApplication.screenHeight * 1.0f) / (VideoEditorApplication.screenWidth * 16);
		LogUtil.debug(null, "TEST-AAA tmpAdHeight:" + tmpAdHeight);
		if (1.0f * VideoEditorApplication.screenHeight / VideoEditorApplication.screenWidth <= 1.5f) {
			adHeight -= (int) (1.2 + (adHeight - tmpAdHeight) * (VideoEditorApplication.screenHeight * 9 * 1.0f / (VideoEditorApplication.screenWidth * 16)));
		}
		LogUtil.debug(null, "TEST-AAA adHeight2:" + adHeight);
		// The banner frame takes the full screen width and the computed height, with equal padding
		// on all sides.
		LayoutParams lp = new LayoutParams(VideoEditorApplication.screenWidth, adHeight);
		advView.setLayoutParams(lp);
		advView.setPadding(p, p, p, p);
		advFlipper = (ViewFlipper) view.findViewById(R.id.home_advFlipper);

		gridLayout = (GridLayout) view.findViewById(R.id.home_gridlayout);

		// Used by HomeAdvAdapter.getView. It shows the default banner while loading, for an empty
		// URL and on failure, and scales exactly. RGB_565 uses two bytes per pixel instead of
		// four, and results are cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.home_adv_default).showImageForEmptyUri(R.drawable.home_adv_default)
				.showImageOnFail(R.drawable.home_adv_default).resetViewBeforeLoading(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
				.cacheOnDisk(true).cacheInMemory(true).build();

		// Needs gridLayout found above and language already set.
		setupGrid();

		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.home_adv_default).showImageForEmptyUri(R.drawable.home_adv_default)
				.showImageOnFail(R.drawable.home_adv_default).resetViewBeforeLoading(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
				.cacheOnDisk(true).cacheInMemory(true).build();

		// Asks for page 1 with 5 adverts. The root view goes along so setupAdvFlipper can find the
		// indicator layout once data arrives.
		loadAdvData(1, 5, view);

		// Posted on the handler 300 ms later, so both checks start after this method has returned
		// the view and gridLayout can be searched for the badge tag.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				checkMaterialUpdate();
				checkThemeUpdate();
			}
		}, 300);
		return view;
	}

	private void setupGrid() {
		// Chinese locale or the China build gets the eight-tile grid; every other case gets nine
		// tiles including the app wall.
		if(language.equals("zh-CN")||VideoEditorApplication.isChinaVersion()){
			isAlternateLocale=false;
		}else{
			isAlternateLocale=true;
		}
		gridLayout.setGridAdapter(new GridLayout.GridAdapter() {

			@Override
			public int getCount() {
				return isAlternateLocale?gridIconsWithStore.length:gridIcons.length;
			}

			@Override
			public View getView(int index) {
				ViewGroup actionsItem = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
						R.layout.actions_item, null);
				LinearLayout linearLayout=(LinearLayout) actionsItem.findViewById(R.id.ll_action_item);//功能模块
				LinearLayout appWallLayout=(LinearLayout) actionsItem.findViewById(R.id.ll_app_store);//APP WALL
				ImageView image = (ImageView) actionsItem.findViewById(R.id.grid_iv);
				ImageView imageTag = (ImageView) actionsItem.findViewById(R.id.grid_new);
				TextView text = (TextView) actionsItem.findViewById(R.id.grid_tv);
				View rightLine = actionsItem.findViewById(R.id.grid_right_line);
				View bottomLine = actionsItem.findViewById(R.id.grid_bottom_line);
				if(isAlternateLocale){
					image.setImageResource(gridIconsWithStore[index]);
					text.setText(getResources().getString(gridTitlesWithStore[index]));
				}else{
					image.setImageResource(gridIcons[index]);
					text.setText(getResources().getString(gridTitles[index]));
				}

				// The tag "ic_new" + index lets the version checks find tile 4's badge later with
				// findViewWithTag("ic_new4").
				imageTag.setTag("ic_new" + index);
				// 素材更新标示
				if (index == 4 && VideoEditorPrefs.isHomeMaterialTip(VideoEditorApplication.appContext)) {
					imageTag.setVisibility(View.VISIBLE);
				} else {
					imageTag.setVisibility(View.GONE);
				}

				// Assumes three columns: index % 3 == 2 is the right-hand column (indexes 2, 5,
				// 8), which drops its right divider.
				if (index % 3 == 2) {
					rightLine.setVisibility(View.GONE);
				} else {
					rightLine.setVisibility(View.VISIBLE);
				}
				// Indexes above 5 form the bottom row: 6 and 7, plus 8 in the nine-tile grid. They
				// lose their bottom divider.
				int lastRow = 5;
				if (index > lastRow) {
					bottomLine.setVisibility(View.GONE);
				} else {
					bottomLine.setVisibility(View.VISIBLE);
				}
				//APP WALL 模式下切换视图
				if(isAlternateLocale) {
					// In the nine-tile grid, index 8 hides the normal icon-and-title block and
					// shows the app wall block from the same inflated layout.
					if(index==8) {
						linearLayout.setVisibility(View.GONE);
						appWallLayout.setVisibility(View.VISIBLE);

					}else {
						linearLayout.setVisibility(View.VISIBLE);
						appWallLayout.setVisibility(View.GONE);
					}
				}
				return actionsItem;
			}

		});
		gridLayout.setOnItemClickListener(new GridLayout.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int index) {
				onGridItemClick(view,index);
			}
		});
		//若非中文,需要切换取得APP WALL的视图
		if(isAlternateLocale) {
			// Relies on GridLayout having created its child views when the adapter was set. The
			// app wall tile's image and new-tip area get string tags so they can be found with
			// findViewWithTag.
			ViewGroup bottomView = (ViewGroup) gridLayout.getChildAt(8);
			VideoEditorApplication.getInstance();
			View tagimage=bottomView.findViewById(R.id.imageview);
			tagimage.setTag("imageview");
			View tagView=bottomView.findViewById(R.id.newtip_area);
			tagView.setTag("newtip");
		}
	}

	private void loadAdvData(final int pageNo, final int pageSize, final View view) {
		// onSuccess casts the result to a list of adverts. An empty list leaves the banner as
		// inflated. Adapter creation and flipper setup are posted to the main-thread handler
		// because they change views.
		ServerApi.fetchHomeAdverts(pageNo, pageSize, new ConfigCallback() {
			@Override
			public void onSuccess(Object obj) {
				advList = (List<HomeAdvViewBean>) obj;
				if (advList.size() > 0) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							adapter = new HomeAdvAdapter(activity, advList);
							setupAdvFlipper(view);
						}
					});
				}
			}

			@Override
			public void onFailed(String errMsg) {
				// On failure the list is empty and setupAdvFlipper is never called, so the banner
				// keeps only what the layout defines and has no touch listener.
				advList = new ArrayList<HomeAdvViewBean>();
			}
		});
	}

	private void setupAdvFlipper(View view) {

		// Auto-flipping, indicator dots and swipes need at least two adverts. With exactly one,
		// the single view is still added and a tap still opens it.
		if (advList != null && advList.size() > 1) {
			isAutoFlip = true;
		}
		for (int i = 0; i < advList.size(); i++) {
			// Each advert view is built once here. The flipper's child order matches the advert
			// list, so getDisplayedChild() doubles as the list position.
			advFlipper.addView(adapter.getView(i, null, null));
		}
		indicatorLayout = (LinearLayout) view.findViewById(R.id.adv_ind);
		inLeftToRightAnim = AnimationUtils.loadAnimation(activity, R.anim.enter_lefttoright);
		outLeftToRightAnim = AnimationUtils.loadAnimation(activity, R.anim.exit_lefttoright);
		inRightToLeftAnim = AnimationUtils.loadAnimation(activity, R.anim.enter_righttoleft);
		outRightToLeftAnim = AnimationUtils.loadAnimation(activity, R.anim.exit_righttoleft);
		inAutoAnim = AnimationUtils.loadAnimation(activity, R.anim.enter_righttoleft_auto);
		outAutoAnim = AnimationUtils.loadAnimation(activity, R.anim.exit_righttoleft_auto);
		// 如果当前没有正在自动滚动并且列表里面的图片个数大于1则开始自动滚动
		if (isAutoFlip) {
			advFlipper.setAutoStart(true);
			advFlipper.setInAnimation(inAutoAnim);
			advFlipper.setOutAnimation(outAutoAnim);
			advFlipper.getInAnimation().setAnimationListener(this);
			// An automatic flip happens every 10000 ms.
			advFlipper.setFlipInterval(10000);
			advFlipper.setAnimationCacheEnabled(false);
			// setAutoStart on its own takes effect only when the view is attached. The explicit
			// startFlipping covers a flipper that is already on screen, and the check avoids a
			// second start.
			if (advFlipper.isAutoStart() && !advFlipper.isFlipping()) {
				advFlipper.startFlipping();
			}

			// Adds one dot per flipper child, in the same order, and marks the one showing now.
			// onAnimationStart later updates the dots by that shared index.
			for (int i = 0; i < advFlipper.getChildCount(); i++) {
				ImageView ivIndicate = new ImageView(activity);
				ivIndicate.setScaleType(ImageView.ScaleType.FIT_XY);
				if (i == advFlipper.getDisplayedChild()) {
					ivIndicate.setImageResource(R.drawable.home_adv_indictor_select);
				} else {
					ivIndicate.setImageResource(R.drawable.home_adv_indictor_normal);
				}
				ivIndicate.setPadding(5, 0, 5, 0);
				indicatorLayout.addView(ivIndicate);
			}
		}
		// Set even when only one advert exists, so taps work without auto-flip.
		advFlipper.setOnTouchListener(this);
	}

	/**
	 * Returns a file URI under the public Movies directory in an "X_VIDEO" folder, named "VID_"
	 * plus a yyyyMMdd_HHmmss timestamp and ".mp4". A file already there with that name is deleted.
	 * Returns null when external storage is not mounted or the folder cannot be created.
	 */
	public Uri createRecordUri() {
		Uri mCurrentPhotoUri = null;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File mediaStorage = new File(Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_MOVIES), "X_VIDEO");
			if (mediaStorage.exists() || mediaStorage.mkdirs()) {
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
				File mediaFile = new File(mediaStorage.getPath() + File.separator + "VID_"
						+ timeStamp + ".mp4");
				if (mediaFile.exists()) {
					mediaFile.delete();
				}
				mCurrentPhotoUri = Uri.fromFile(mediaFile);
			}
		}
		return mCurrentPhotoUri;
	}

	/**
	 * Creates pendingUri on first use. Returns "" if no URI can be made or it has no path, and
	 * callers then reject that path through FileUtil.exists.
	 */
	private String getRecordPath() {
		if (MainActivity.pendingUri == null) {
			MainActivity.pendingUri = createRecordUri();
			if (MainActivity.pendingUri == null)
				return "";
		}
		String path = "";
		if (MainActivity.pendingUri.getPath() != null) {
			path = MainActivity.pendingUri.getPath();
		}
		return path;
	}

	/**
	 * Keeps a path reported by the camera app as the pending URI; a null path leaves the previous
	 * URI in place.
	 */
	private void setRecordPath(String path) {
		if (path != null) {
			MainActivity.pendingUri = Uri.parse(path);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 11090 with data carries three lists in the extras, matched by position: clip
		// paths, filter indexes and per-clip sounds. The filter and sound lists must be at least
		// as long as the path list, or get(i) throws.
		if (resultCode == 11090 && data != null) {
			String storageDir = FileManager.getDcimDirForStorage(3);
			String versionId = VideoEditorApplication.getTempDir();
			File file = new File(storageDir);
			if (!file.exists()) {
				file.mkdirs();
			}
			MediaDatabase mediaDatabase = new MediaDatabase(storageDir, versionId);
			Bundle locBundle = data.getExtras();
			List<String> pathList = locBundle.getStringArrayList("capture_data_path");
			List<Integer> filterIndexList = locBundle.getIntegerArrayList("capture_data_filter");
			@SuppressWarnings("unchecked")
			List<SoundEntity> soundEntities = (List<SoundEntity>) locBundle
					.getSerializable("capture_data_sound");
			for (int i = 0; i < pathList.size(); i++) {
				String pathString = pathList.get(i);
				// addClipEntity can return null, in which case that path gets no filter or sound
				// and the loop moves on.
				MediaClip clip = mediaDatabase.addClipEntity(pathString);
				if (clip != null) {
					applyFilter(clip, filterIndexList.get(i));
					SoundEntity soundEntity = soundEntities.get(i);
					if (soundEntity != null) {
						clip.videoSound = soundEntity;
						// The flag is set as soon as any one clip carries camera sound.
						mediaDatabase.isCameraAudio = true;
					}
				}
			}
			Intent intent = new Intent(getActivity(), EditorActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("load_type", loadType);
			bundle.putString("editor_type", "editor_video");
			bundle.putSerializable("serializableImgData", mediaDatabase);
			intent.putExtras(bundle);
			ArrayList<String> list = new ArrayList<String>();
			// The playlist holds only the first clip's path, with "selected" 0; the full clip set
			// travels in the serialized MediaDatabase.
			if (mediaDatabase.getClipArray().size() > 0) {
				list.add(mediaDatabase.getClipArray().get(0).path);
			}
			intent.putExtra("selected", 0);
			intent.putExtra("playlist", list);
			intent.putExtra("is_from_editor_choose", true);
			startActivity(intent);
			// Clears the pending URI and recordPath so neither a later result nor a restore opens
			// the same recording again.
			MainActivity.pendingUri = null;
			recordPath = "";
			return;
		} else {
			// No data means the camera app wrote to the file behind pendingUri. For request 2 that
			// path is read back and opened only if the file exists. The work holds the application
			// instance's lock.
			if (data == null) {
				if (requestCode == 2) { // take video
					final String path = getRecordPath();
					if (FileUtil.exists(path)) {
						synchronized (VideoEditorApplication.getInstance()) {
							addClipAndOpen(path);
						}
					}
				}
				return;
			}
			// With data, the returned URI is turned into a path and stored as the pending URI
			// before it is checked.
			if (2 == requestCode && data.getData() != null) { // take video
				String videoPath = FileUtil.getPathFromUri(getActivity(), data.getData());
				setRecordPath(videoPath);
				if (FileUtil.exists(videoPath)) {
					String realPath = videoPath;
					if (realPath.startsWith("content")) {
						Uri uri = Uri.parse(realPath);
						final String[] proj = { MediaStore.Video.Media.DATA };
						Cursor cursor = getActivity().getContentResolver().query(uri, proj, null, null,
								null);
						if (cursor.getCount() == 0 || cursor.getColumnCount() == 0) {
							cursor.close();
							return;
						}
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
						cursor.moveToFirst();
						realPath = cursor.getString(column_index);
						cursor.close();
						LogUtil.debug("HOMEVIDEOEDIT", "record video path: " + videoPath);
						LogUtil.debug("HOMEVIDEOEDIT", "real video path: " + realPath);
					}
					new MediaScanner(getActivity(), new File(realPath));
					// Set before opening the editor, just as tiles 0, 1 and 5 do when they change
					// loadType.
					MainActivity.isFirstLaunch = true;
					addClipAndOpen(realPath);
				}
			}
		}

	}

	/**
	 * The filter spans the whole clip, from 0 to an end time far beyond any clip length. Its id
	 * comes from EditorGlHelper for the given index.
	 */
	private void applyFilter(MediaClip clip, int fi) {
		FxFilterEntity fxFilterEntity = new FxFilterEntity();
		fxFilterEntity.index = fi;
		fxFilterEntity.startTime = 0;
		fxFilterEntity.endTime = 10000000000f;
		fxFilterEntity.filterId = EditorGlHelper.getFilterId(fi);
		clip.setFxFilter(fxFilterEntity);
	}

	/**
	 * Builds a fresh MediaDatabase in storage area 3 and adds one clip. Result codes 1 to 6 show a
	 * message or the purchase dialog; any other code, such as 0, opens the editor. For case 5, a
	 * loadType that is neither "image" nor "video", for example "image/video" or "", shows
	 * nothing.
	 */
	private void addClipAndOpen(String path) {
		String storageDir = FileManager.getDcimDirForStorage(3);
		String versionId = VideoEditorApplication.getTempDir();
		File file = new File(storageDir);
		if (!file.exists()) {
			file.mkdirs();
		}

		MediaDatabase mediaDatabase = new MediaDatabase(storageDir, versionId);
		int result = 0;

		result = mediaDatabase.addClip(path, loadType, true);
		switch (result) {
		case 1:
			ToastUtil.show(getResources().getString(R.string.too_big_video),
					-1, 1);
			break;
		case 2:
			ToastUtil.show(getResources().getString(R.string.unregnizeformat),
					-1, 1);
			break;
		case 3:
			ToastUtil.show(getResources().getString(R.string.unregnizeformat),
					-1, 1);
			break;
		case 4:
			ToastUtil.show(R.string.exceed_cliplimit,
					-1, 1);
			break;
		case 5:
			if ("image".equals(loadType)) {
				ToastUtil.show(R.string.add_video_format,
						-1, 1);
			} else if ("video".equals(loadType)) {
				ToastUtil.show(R.string.add_video_format,
						-1, 1);
			}
			break;
		case 6:
			show4kPurchaseDialog();
			break;
		default:
			Intent intent = new Intent(getActivity(), EditorActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("load_type", loadType);
			bundle.putString("editor_type", "editor_video");
			bundle.putSerializable("serializableImgData", mediaDatabase);
			intent.putExtras(bundle);
			ArrayList<String> list = new ArrayList<String>();
			if (mediaDatabase.getClipArray().size() > 0) {
				list.add(mediaDatabase.getClipArray().get(0).path);
			}
			intent.putExtra("selected", 0);
			intent.putExtra("playlist", list);
			intent.putExtra("is_from_editor_choose", true);
			startActivity(intent);
			MainActivity.pendingUri = null;
			recordPath = "";
			break;
		}

	}

	/**
	 * 显示升级专业版对话框
	 */
	public void show4kPurchaseDialog() {
		com.umeng.analytics.MobclickAgent.onEvent(
				getActivity(),
				"EDITORCHOOSE_4KVIDEO_PRO_CLICK");
		String titleBtnRight = getString(R.string.setting_purchase);
		String title = getString(R.string.choose_4k_buypro_title);
		String content = getString(R.string.choose_4k_buypro_content);
		Dialog dialog = DialogUtils.showConfirmDialog(getActivity(), title, content, true, false,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						com.umeng.analytics.MobclickAgent
								.onEvent(getActivity(),
										"EDITORCHOOSE_4KVIDEO_PRO_BUY");
						String mAppOverallChannel = "utm_source%3D4kbanner%26utm_medium%3Dbanner";
						VideoEditorApplication.openProPurchase(getActivity(), mAppOverallChannel);
					}
				}, null);
		((Button) dialog.findViewById(R.id.bt_dialog_ok)).setText(titleBtnRight);
		((Button) dialog.findViewById(R.id.bt_dialog_cancel)).setTextColor(getResources().getColor(
				R.color.bt_dialog_cancel_color));
	}

	/**
	 * position is the same index used by the grid arrays. Cases 0, 1 and 5 update loadType and set
	 * MainActivity.isFirstLaunch only when the value actually changes. Case 2 sends "video"
	 * without touching loadType. Case 8 can be reached only in the nine-tile grid.
	 */
	public void onGridItemClick(View view, int position) {
		Intent intent = new Intent();
		// 视频编辑和图片影集，根据点击的状况显示不同的label及内容
		switch (position) {
		case 0:
			if (!loadType.equals("image/video")) {
				loadType = "image/video";
				MainActivity.isFirstLaunch = true;
			}
			com.umeng.analytics.MobclickAgent.onEvent(
					activity,
					"CLICK_MAINMENU_MAKE_VIDEO_MAKE_VIDEO");
			intent.setClass(activity, EditorChooseActivityNew.class);
			intent.putExtra("type", "input");
			intent.putExtra("load_type", loadType);
			intent.putExtra("bottom_show", "true");
			intent.putExtra("editortype", "editor_video");
			activity.startActivity(intent);
			break;
		case 1:
			if (!loadType.equals("image")) {
				loadType = "image";
				MainActivity.isFirstLaunch = true;
			}
			com.umeng.analytics.MobclickAgent.onEvent(
					activity,
					"CLICK_MAINMENU_MAKE_VIDEO_MAKE_MUSIC_PHOTOS");
			intent.setClass(activity, EditorChooseActivityNew.class);
			intent.putExtra("type", "input");
			intent.putExtra("load_type", loadType);
			intent.putExtra("bottom_show", "true");
			intent.putExtra("editortype", "editor_photo");
			activity.startActivity(intent);
			break;
		case 2:
			com.umeng.analytics.MobclickAgent.onEvent(
					activity,
					"CLICK_MAINMENU_QUICK_TRIM_BY_MAIN_SCREEN");
			intent.setClass(activity, EditorChooseActivityNew.class);
			intent.putExtra("type", "input");
			intent.putExtra("load_type", "video");
			intent.putExtra("bottom_show", "false");
			intent.putExtra("editortype", "trim");
			startActivity(intent);
			break;
		case 3:
			com.umeng.analytics.MobclickAgent.onEvent(
					activity,
					"CLICK_SHOOT_BY_MAIN_SCREEN");
			Intent mainIntent = new Intent(getActivity(), CameraActivity.class);
			mainIntent.setAction("com.obsavel.videoeditor.intent.action.CAMERA");
			// Without a camera the user sees a message instead, and CameraActivity is not started.
			if (CameraUtil.hasCamera(activity)) {
				activity.startActivity(mainIntent);
			} else {
				ToastUtil.show(R.string.camera_util_no_camera_tip);
			}
			break;
		case 4:
			/* 启动素材商店界面 */
			if (VideoEditorPrefs.isHomeMaterialTip(VideoEditorApplication.appContext)) {
				VideoEditorPrefs.setHomeMaterialTip(VideoEditorApplication.appContext, false);
				ImageView tipImage = (ImageView) view.findViewById(R.id.grid_new);
				tipImage.setVisibility(View.GONE);
			}

			Intent materialStoreIntent = new Intent(getActivity(), MaterialActivity.class);
			startActivity(materialStoreIntent);
			break;
		case 5:
			/* 启动我的工作室界面 */
			if (!loadType.equals("image/video")) {
				loadType = "image/video";
				MainActivity.isFirstLaunch = true;
			}
			intent.setClass(activity, MyStudioActivity.class);
			intent.putExtra("type", "input");
			intent.putExtra("load_type", loadType);
			intent.putExtra("bottom_show", "true");
			intent.putExtra("editortype", "editor");
			activity.startActivity(intent);
			break;
		case 6:
			// The tool box is shown only when the host is MainActivity; any other host ignores the
			// tap.
			if (getActivity() instanceof MainActivity) {
				((MainActivity) getActivity()).showToolBox();
			}
			break;
		case 7:
			intent.setClass(activity, EditGuideActivity.class);
			activity.startActivity(intent);
			break;
		case 8:
			AdTrafficControl.getInstace().onClickAd(activity, AdTrafficControl.MAIN_PAGE);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning true on ACTION_DOWN is what makes this listener receive the matching
		// ACTION_UP. With auto-flip on, the parent is asked not to intercept, so horizontal swipes
		// reach the flipper.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchStartX = event.getX();
			if (isAutoFlip) {
				advFlipper.getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float touchEndX = event.getX();
			float disX = touchEndX - touchStartX;
			// A rightward move over 100 px shows the previous advert and a leftward move over 100
			// px shows the next. Under 30 px counts as a tap, and 30 to 100 px is consumed and
			// ignored. Example: down at 200, up at 350 gives disX 150, so the previous advert
			// shows.
			if (isAutoFlip && disX > 100) {
				advFlipper.setInAnimation(inLeftToRightAnim);
				advFlipper.setOutAnimation(outLeftToRightAnim);
				advFlipper.getInAnimation().setAnimationListener(this);
				advFlipper.showPrevious();
				// Stopping and starting restarts the 10 s timer from the swipe. The auto
				// animations go back on only after showPrevious, so the swipe animation is used
				// for this one transition.
				advFlipper.stopFlipping();
				advFlipper.startFlipping();
				advFlipper.setInAnimation(inAutoAnim);
				advFlipper.setOutAnimation(outAutoAnim);
				return true;
			} else if (isAutoFlip && disX < -100) {
				advFlipper.setInAnimation(inRightToLeftAnim);
				advFlipper.setOutAnimation(outRightToLeftAnim);
				advFlipper.getInAnimation().setAnimationListener(this);
				advFlipper.showNext();
				advFlipper.stopFlipping();
				advFlipper.startFlipping();
				advFlipper.setInAnimation(inAutoAnim);
				advFlipper.setOutAnimation(outAutoAnim);
				return true;
			} else if (Math.abs(disX) < 30) {// 监听点击事件
				// Opens the advert now showing. Any exception is caught and printed, including one
				// thrown when adapter is still null because adverts never loaded.
				int position = advFlipper.getDisplayedChild();
				try {
					HomeAdvViewBean data = (HomeAdvViewBean) adapter.getItem(position);
					onAdvClick(data);
					com.umeng.analytics.MobclickAgent.onEvent(
							getActivity(),
							"CLICK_HOMEITEM_AD_"+(position+1));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	/**
	 * By the time the in-animation starts, the flipper already reports the new displayed child, so
	 * the matching dot is marked. Assumes indicatorLayout holds one ImageView per flipper child,
	 * which setupAdvFlipper guarantees when it registers this listener.
	 */
	@Override
	public void onAnimationStart(Animation animation) {
		for (int i = 0; i < advFlipper.getChildCount(); i++) {
			ImageView img = (ImageView) indicatorLayout.getChildAt(i);
			if (i == advFlipper.getDisplayedChild()) {
				img.setImageResource(R.drawable.home_adv_indictor_select);
			} else {
				img.setImageResource(R.drawable.home_adv_indictor_normal);
			}
		}
	}

	private void onAdvClick(HomeAdvViewBean entity) {
		switch (entity.type) {
		case typeActivity:
			openAdvActivity(entity);
			break;
		case typeDialog:
			showAdvDialog(entity);
			break;
		case typeUrl:
			openAdvUrl(entity);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the trimmed advert URL with a VIEW intent. Any exception, such as a null name or no
	 * app to handle the URI, is caught and printed.
	 */
	private void openAdvUrl(HomeAdvViewBean entity) {
		try {
			com.umeng.analytics.MobclickAgent.onEvent(
					activity,
					"CLICK_HOME_ADV_" + entity.name.toUpperCase());
			Uri uri = Uri.parse(entity.advert_url.trim());
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.setData(uri);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showAdvDialog(HomeAdvViewBean entity) {
		com.umeng.analytics.MobclickAgent.onEvent(
				activity,
				"CLICK_HOME_ADV_" + entity.name.toUpperCase());
		HomeAdvDialog dialog = new HomeAdvDialog(activity, entity);
		dialog.show();
	}

	private void openAdvActivity(HomeAdvViewBean entity) {
		try {
			com.umeng.analytics.MobclickAgent.onEvent(
					activity,
					"CLICK_HOME_ADV_" + entity.name.toUpperCase());
			Intent intent = new Intent();
			if (!TextUtils.isEmpty(entity.advert_activity)) {
				String[] advertActivities;
				if(entity.advert_activity.contains("@")) {
					advertActivities = entity.advert_activity.split("@");
				}else {
					advertActivities = new String[]{entity.advert_activity};
				}

				intent.setClassName(activity,
						"com.obsavel.videoeditor.activity." + advertActivities[0]);
				if (advertActivities.length > 1) {
					Bundle bundle = new Bundle();
					// "feature" outside zh-CN posts event 11 and returns without starting
					// anything. In zh-CN the activity starts with no extras.
					if (advertActivities[1].equals("feature")) {
						String language = DeviceUtil.getLanguage();
						if (!language.equals("zh-CN")) {
							EventBus.getInstance().post(11, (Object) null);
							return;
						}
					} else if (advertActivities[1].equalsIgnoreCase("theme")) {
						// 打开主题商店
						bundle.putInt("categoryIndex", 0);
						bundle.putString("categoryTitle",
								getString(R.string.material_category_theme));
						intent.putExtras(bundle);
					} else if (advertActivities[1].equalsIgnoreCase("audio")
							|| advertActivities[1].equalsIgnoreCase("sound")) {
						bundle.putInt("categoryIndex", 3);
						bundle.putString("categoryTitle",
								getString(R.string.material_category_audio));
						intent.putExtras(bundle);
					} else if (advertActivities[1].equalsIgnoreCase("font")) {
						bundle.putInt("categoryIndex", 4);
						bundle.putString("categoryTitle",
								getString(R.string.material_category_font));
						intent.putExtras(bundle);
					} else if (advertActivities[1].equalsIgnoreCase("music")) {
						bundle.putInt("categoryIndex", 1);
						bundle.putString("categoryTitle", getString(R.string.toolbox_music));
						intent.putExtras(bundle);
					}else if( advertActivities[1].equalsIgnoreCase("musicType") ) {
						bundle.putBoolean("pushOpen",true);
						// "musicType" needs two more parts. A missing part or a non-numeric type
						// throws, and the catch below handles it.
						bundle.putInt("category_type", Integer.parseInt(advertActivities[2]));
						bundle.putString("category_title", advertActivities[3]);
						intent.putExtras(bundle);
					}
					else {
						bundle.putInt("categoryIndex", 2);
						bundle.putString("categoryTitle",
								getString(R.string.material_category_sticker));
						intent.putExtras(bundle);
					}
				}

				// A target named "MainActivity" is never started; only its extras, if any, are
				// built.
				if(!advertActivities[0].equals("MainActivity"))
					activity.startActivity(intent);
			}
		} catch (Exception e) {
			LogUtil.info("xxw3", "com.obsavel.videoeditor.activity." + entity.advert_activity
					+ " There is no(路径不存在)");
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// adapter exists only if adverts loaded, so the null check covers the no-advert case.
		if (adapter != null) {
			adapter.release();
		}
	}

	// 获取素材更新信息
	private void checkMaterialUpdate() {
		// Uses the private prefs file "material_update_info". On success it stores material_type
		// and ver_code and copies ver_code into MaterialUpdater.errorCode. Both checks compare all
		// four MaterialUpdater fields with the stored versions, so whichever callback finishes
		// second sees both sets of values.
		final SharedPreferences updatePerf = VideoEditorApplication.getInstance().getSharedPreferences(
				"material_update_info", 0);
		MaterialUpdater.fetchMaterialVersionHttp(VideoEditorApplication.getInstance(), new ConfigCallback() {
			@Override
			public void onSuccess(Object obj) {
				String result = (String) obj;
				LogUtil.info("initMaterialUpdateInfo", result);
				try {
					JSONObject response = new JSONObject(result);
					int materialType = response.getInt("material_type");
					int verCode = response.getInt("ver_code");
					MaterialUpdater.errorCode = verCode;

					// The badge turns on if any of the four server values is greater than its
					// stored counterpart: lastVersionCode vs theme, loadState vs music, errorCode
					// vs sticker, retryCount vs sound.
					if (MaterialUpdater.lastVersionCode > UserPrefs
							.getThemeVerCode(getActivity())
							|| MaterialUpdater.loadState > UserPrefs
									.getMusicVerCode(getActivity())
							|| MaterialUpdater.errorCode > UserPrefs
									.getStickerVerCode(getActivity())
							|| MaterialUpdater.retryCount > UserPrefs
									.getSoundVerCode(getActivity())) {
						// 显示素材更新通知
						VideoEditorPrefs.setHomeMaterialTip(VideoEditorApplication.appContext, true);

						handler.post(new Runnable() {
							@Override
							public void run() {
								ImageView tipImage = (ImageView) gridLayout
										.findViewWithTag("ic_new4");
								if (tipImage != null
										&& tipImage.getVisibility() != View.VISIBLE) {
									tipImage.setVisibility(View.VISIBLE);
								}
							}
						});
					}
					Editor updateInfo = updatePerf.edit();
					updateInfo.putInt("material_type", materialType);
					updateInfo.putInt("ver_code", verCode);

					// getInt reads the last committed value because the editor has not been
					// committed yet. Defaulting to verCode means a first run never reports an
					// update. Example: stored 3 and server 5 sets need_update true; stored 5 sets
					// it false.
					if (updatePerf.getInt("ver_code", verCode) < verCode) { // 根据版本号判断是否有更新
						updateInfo.putBoolean("need_update", true);
					} else {
						updateInfo.putBoolean("need_update", false);
					}
					// commit writes synchronously, so the values are on disk before this callback
					// returns.
					updateInfo.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String errMsg) {
				Editor updateInfo = updatePerf.edit();
				// On a failed request need_update is cleared, so an earlier true flag does not
				// linger.
				updateInfo.putBoolean("need_update", false);
				updateInfo.commit();
			}
		});
	}

	/**
	 * 根据主题,音效,音乐更新状态,显示红点
	 */
	private void checkThemeUpdate() {
		// Stores the theme, sound and music versions in lastVersionCode, retryCount and loadState,
		// then runs the same four-way comparison as checkMaterialUpdate. Failures leave the fields
		// and the badge unchanged.
		MaterialUpdater.fetchMaterialVersionVsApi(VideoEditorApplication.getInstance(), new ConfigCallback() {
			@Override
			public void onSuccess(Object obj) {
				try {
					JSONObject jVersion = new JSONObject(String.valueOf(obj));
					MaterialUpdater.lastVersionCode = jVersion.getInt("themeVerCode");
					MaterialUpdater.retryCount = jVersion.getInt("soundVerCode");
					MaterialUpdater.loadState = jVersion.getInt("musicVerCode");

					if (MaterialUpdater.lastVersionCode > UserPrefs
							.getThemeVerCode(getActivity())
							|| MaterialUpdater.loadState > UserPrefs
									.getMusicVerCode(getActivity())
							|| MaterialUpdater.errorCode > UserPrefs
									.getStickerVerCode(getActivity())
							|| MaterialUpdater.retryCount > UserPrefs
									.getSoundVerCode(getActivity())) {
						// 显示素材更新通知
						VideoEditorPrefs.setHomeMaterialTip(VideoEditorApplication.appContext, true);
						handler.post(new Runnable() {

							@Override
							public void run() {
								// The lookup can miss if the grid has no tile 4 badge, so a null
								// result is simply skipped.
								ImageView tipImage = (ImageView) gridLayout
										.findViewWithTag("ic_new4");
								if (tipImage != null
										&& tipImage.getVisibility() != View.VISIBLE) {
									tipImage.setVisibility(View.VISIBLE);
								}
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String errMsg) {
			}

		});
	}

	/**
	 * Used only for getView and getItem, never attached to an AdapterView. setupAdvFlipper calls
	 * getView once per advert. Every call inflates a new view and ignores convertView.
	 */
	class HomeAdvAdapter extends BaseAdapter {
		private Context context;
		private List<HomeAdvViewBean> advItems;
		int[] extraIds = null;
		/** Cache **/
		private ImageLoader cache;

		public HomeAdvAdapter(Context context, List<HomeAdvViewBean> beans) {
			this.context = context;
			advItems = beans;
			cache = new ImageLoader(context);
		}

		@Override
		public int getCount() {
			return this.advItems.size();
		}

		@Override
		public Object getItem(int position) {
			return this.advItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.fragment_home_adv_flipper,
					null);

			ImageView iv_url = (ImageView) view.findViewById(R.id.adv_image);
			HomeAdvViewBean entity = this.advItems.get(position);

			// A null pic_url shows the default banner. Otherwise the image loads through the
			// application's displayImage with this fragment's options.
			if (entity.pic_url != null) {
				VideoEditorApplication.getInstance().displayImage(entity.pic_url, iv_url, options);
			} else {
				iv_url.setImageDrawable(getResources().getDrawable(R.drawable.home_adv_default));
			}

			return view;
		}

		/** Method which releases image cache **/
		private void releaseCache() {
			if (cache != null) {
				cache.clearCache();
			}
		}

		/** Release resources **/
		public void release() {
			releaseCache();
		}
	}
}
