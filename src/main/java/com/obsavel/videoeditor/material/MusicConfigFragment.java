/*
 * Shows a list of music tracks for one source, chosen by the type given to the constructor. Type 1
 * reads the device media library, type 2 reads the recent-use history from MusicStore, and type 0
 * joins downloaded music materials with bundled preloaded tracks. loadMusic fills the shared
 * musicList on a worker thread, then posts message 1 or 2 to messageHandler, which hides the
 * loading dialog and gives the list to the adapter. A tapped row, or a file picked through another
 * app, is reported to the host activity's ResultCallback and opened in a MusicSettingDialog built
 * on the shared MediaPlayer. addedPaths holds MD5 hashes of paths so the same file is not appended
 * twice.
 */
package com.obsavel.videoeditor.material;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.MusicAdapter;
import com.obsavel.videoeditor.activity.ActivityLauncher;
import com.obsavel.videoeditor.activity.MusicActivityNew;
import com.obsavel.videoeditor.db.MusicStore;
import com.obsavel.videoeditor.entity.MusicInfo;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.path.FileManager;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ProgressWheelDialog;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.FileTypeUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.MusicSettingDialog;
import com.obsavel.videoeditor.util.Md5Util;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.melvetor.danmaku.helper.SystemUtility;

/**
 * 音乐选择的界面
 */
@SuppressLint("ValidFragment")
public class MusicConfigFragment extends Fragment {
	/**
	 * Folder for preloaded music, placed under the app's files directory.
	 */
	public static final String preloadPath = FileUtil.getAppFilesDir()
			+ "/music/preload/";
	
	private MusicAdapter musicAdapter;

	/**
	 * Source codes compared against type; the downloaded-list source is compared against the
	 * literal 0 instead.
	 */
	private final int typeOne = 1;
	private final int typeTwo = 2;
	private final int typeThree = 3;
	private final int typeFour = 4;

	/**
	 * 当前显示的音乐列表
	 */
	private ArrayList<MusicInfo> musicList = new ArrayList<MusicInfo>();

	/**已添加的音乐的文件路径，具有唯一性*/
	private HashMap<String, Integer> addedPaths = new HashMap<String, Integer>();

	
	/**
	 * Created lazily and cleared in onDestroyView and onDestroy, so it is rebuilt against the
	 * current activity and view.
	 */
	public MusicSettingDialog musicPlayer;
	/**
	 * The host activity, cast in onAttach. It receives onResult(0, 1, intent) with the chosen
	 * MusicInfo under the extra "item".
	 */
	private MusicSettingDialog.ResultCallback listener;
	private LinearLayout topBannerLayout;
	
	private Activity activity;
	private ListView musicListView;
	private int type;
	/**
	 * Player shared with the host. It is handed to each MusicSettingDialog and stopped when the
	 * fragment is hidden after its data has loaded.
	 */
	private MediaPlayer mediaPlayer;
	private TextView addMoreTextView;
	private TextView listTitleView;
	private LinearLayout openOtherAppLayout;
	private LinearLayout cancelLayout;
	private ProgressWheelDialog loadingDialog;
	// 是否已加载音乐数据，如果已加载不用再加载
	private boolean dataLoaded;
	/** 最近使用音乐数据库--SQLiteDatabase */
	private MusicStore dao;

	/**
	 * Preloaded-track attributes keyed per track. loadPreloadMusic reads the string keys isShow,
	 * lang, fileName, artist, songId, duration and musicName from each entry.
	 */
	private Map<String, Map<String, String>> musicInfoMap;
	/**
	 * Bound to the looper of the thread that builds the fragment, so the worker's results reach
	 * the views on that thread. Message 1 means the load finished and message 2 means it threw.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				hideLoading();
				dataLoaded = true;
				// dataLoaded is already true at this point, so an empty result is not retried on
				// the next visibility change. The adapter keeps whatever it showed before. Type 0
				// gets no toast.
				if (musicList == null || musicList.size() == 0) {
					switch (type) {
					case 1:
						ToastUtil.show(activity.getString(R.string.nomusic_info),
								-1, 1);
						break;
					case 2:
						ToastUtil.show(activity.getString(R.string.no_music_history), -1,
								1);
						break;
					}
					return;
				}
				// The adapter gets the same list object that the item click indexes by position,
				// so rows and musicList stay aligned.
				musicAdapter.setMusicList(musicList);
				break;
			case 2:
				hideLoading();
				break;
			}
		}
	};

	public MusicConfigFragment() {

	}

	/**
	 * Used by the host to pass the shared player and the source type. A fragment made through the
	 * empty constructor has a null dao and mediaPlayer, and its type is 0.
	 */
	public MusicConfigFragment(Activity mActivity, MediaPlayer mediaPlayer,
			int type) {
		LogUtil.debug("MusicConfigFragment",type+"===> xxw initFragment");
		this.dao = new MusicStore(mActivity);
		this.activity = mActivity;
		this.mediaPlayer = mediaPlayer;
		this.type = type;
	}
	
	@Override
	public void onAttach(Activity activity) {
		LogUtil.debug("MusicConfigFragment", type+"===> xxw onAttach");
		this.activity = activity;
		dataLoaded = false;
		// Throws ClassCastException unless the host implements MusicSettingDialog.ResultCallback.
		listener = (MusicSettingDialog.ResultCallback) activity;
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		musicPlayer = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		musicPlayer = null;
		// Resetting this makes the next visible hint reload the list into the new view.
		dataLoaded = false;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.debug("MusicConfigFragment", type+" ===> xxw onCreateView");
		if (activity == null) {
			activity = getActivity();
		}
		// A new dialog is made for each view, because loadMusic and hideLoading act on the current
		// one.
		loadingDialog = ProgressWheelDialog.create(activity);
		View root = inflater.inflate(R.layout.fragment_music_local,
				container, false);
		initViews(root);
		
		// The dialog shares dao with this fragment, so history written from it is read back by the
		// type 2 list.
		if (musicPlayer == null) {
			musicPlayer = new MusicSettingDialog(activity, mediaPlayer,
					(MusicSettingDialog.ResultCallback) activity,dao);
		}
		return root;
	}

	public void initViews(View root) {
		topBannerLayout = (LinearLayout) root
				.findViewById(R.id.ll_music_top_banner);
		openOtherAppLayout = (LinearLayout) root
				.findViewById(R.id.ll_OpenOtherApp_music);
		cancelLayout = (LinearLayout) root
				.findViewById(R.id.ll_cancel_music);
		addMoreTextView = (TextView) root
				.findViewById(R.id.tv_add_more_music);
		listTitleView = (TextView) root.findViewById(R.id.tv_music_list_title);
		// 本地音乐
		if (type == typeOne) {
			topBannerLayout.setVisibility(View.VISIBLE);
			addMoreTextView.setText(getResources().getString(R.string.use_localapp_select_musicfile));
			listTitleView
					.setText(getResources().getString(R.string.music_local));
	
			openOtherAppLayout.setBackgroundResource(R.drawable.shape_white_button_selector2);
			addMoreTextView.setTextColor(getResources().getColor(R.color.gray_text));
		}
		// 下载列表
		else if (type == 0) {
			topBannerLayout.setVisibility(View.VISIBLE);
			listTitleView
					.setText(getResources().getString(R.string.downloaded));
		} else {
			topBannerLayout.setVisibility(View.GONE);
		}

		openOtherAppLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (type == typeOne) {
						// Clearing the old pick first means a cancelled picker leaves
						// selectedMusic null, because onActivityResult only sets it when data is
						// present.
						MusicActivityNew.selectedMusic = null;
						// 打开音乐列表
						Intent intentOpenMusic = new Intent(
								Intent.ACTION_GET_CONTENT);
						intentOpenMusic.setType("audio/*");
						startActivityForResult(intentOpenMusic,
								1002);
					}
					else if (type == 0) {
						// 跳到音乐市场activity
						MobclickAgent.onEvent(getActivity(), "CLICK_DOWNLOAD_MORE_MUSIC");
						Bundle mBundle = new Bundle();
						mBundle.putInt("categoryIndex", 1);
						mBundle.putString("categoryTitle",
								getString(R.string.toolbox_music));
						mBundle.putInt("category_type",
								1);// 我们点击Get
									// more
									// musics进入素材分类
						mBundle.putString("category_tag", "MusicConfigFragment");
						// Uses request code 1003, which this fragment's onActivityResult does not
						// handle.
						ActivityLauncher.openMaterialCategoryForResult(getActivity(), mBundle, 1003);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MusicActivityNew.cancelSelection();
			}
		});
		
		musicListView = (ListView) root.findViewById(R.id.choosevideo_listview);
		if (activity != null) {
			// Starts with a null list. The handler fills it once loadMusic finishes.
			musicAdapter = new MusicAdapter(activity,null,type);
			musicListView.setAdapter(musicAdapter);
		}
		musicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtil.debug("cxs", "listView - press position " + position);
				// position indexes musicList directly, so the list must be the one last given to
				// the adapter.
				MusicInfo musicInfo = musicList.get(position);
				Intent intent = new Intent();
				intent.putExtra("item", musicInfo);
				if (listener == null && activity != null) {
					listener = (MusicSettingDialog.ResultCallback) activity;
				}
				if (listener != null) {
					listener.onResult(0, 1, intent);
				}
				// The dialog is rebuilt here when a destroy callback has cleared it but the view
				// is still in use.
				if (musicPlayer == null && activity != null
						&& mediaPlayer != null) {
					musicPlayer = new MusicSettingDialog(activity, mediaPlayer,
							(MusicSettingDialog.ResultCallback) activity,dao);
				}
				if (musicPlayer != null) {
					musicPlayer.setMusicItem(musicInfo);
					musicPlayer.setMediaPlayer(mediaPlayer);
					musicPlayer.show();
				}
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		LogUtil.debug("MusicConfigFragment", type+"===>onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * android 3.0以上屏幕滑动调用不生命周期 那么就需要在这里判断某个fragment出现在用户视野了
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		LogUtil.debug("MusicConfigFragment", type+"===>setUserVisibleHint="+isVisibleToUser);
		// Loads at most once per view, when the page first becomes visible. This hint can arrive
		// before onAttach, so the method returns when no activity is available yet.
		if (isVisibleToUser) {
			if (!dataLoaded) {
				if (activity == null) {
					if (getActivity() == null) {// 不可见时退出
						return;
					} else {
						activity = getActivity();
					}
				}
				// 下载列表在onResume中加载
				if (type != 0) {
					loadMusic();
				}
			} 
		} else {
			if (dataLoaded) {
				// Stops any preview so that it does not keep playing on a page the user has left.
				if (mediaPlayer != null) {
					mediaPlayer.stop();
				}
			}
		}

		super.setUserVisibleHint(isVisibleToUser);
	}

	private void loadMusic() {
		// Shows the loading dialog only for a live activity, since showing it on a finishing or
		// destroyed one is skipped.
		if (activity != null && !activity.isFinishing()) {
			if (VideoEditorApplication.isActivityDestroyed(activity)) {
				// 不做操作
			} else if (loadingDialog != null) {
				loadingDialog.show();
			}
		}
		// The worker replaces musicList wholesale. The main thread reads it only after message 1
		// arrives, so the list must not be read while the worker is still running.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					if (type == typeOne) {
						musicList = loadSystemMusic();
					} else if (type == typeTwo) {
						musicList = dao.queryHistory(0,50);
						for(int i=0;i<musicList.size();i++){
							LogUtil.debug("MusicConfigFragment", "--->"+musicList.get(i).last_time);
						}
					} else if (type == 0) {
						musicList = new ArrayList<MusicInfo>();
						// Fetches the downloaded materials for category id 7 and keeps those whose
						// music path is a non-empty audio file.
						int categoryId = 7;
						List<Material> materials = VideoEditorApplication
								.getInstance().getDbHelper().materialDao
								.getMaterialsByType(categoryId);
						for (int i = 0; i < materials.size(); i++) {
							Material material = materials.get(i);
							String materialName = material
									.getMaterial_name();
							String musicPath = material.getMusicPath();
							if (!TextUtils.isEmpty(musicPath)
									&& FileTypeUtil.isAudioFile(musicPath)) {
								int duration = 0;
								try {
									MediaPlayer mp = MediaPlayer
											.create(activity,
													Uri.parse(musicPath));
									// MediaPlayer.create returns null when the file cannot be
									// opened, and such materials are left out. The duration comes
									// from the probe, and the player is released right away.
									if (mp == null) {
										continue;
									}
									duration = mp.getDuration();
									mp.release();
								} catch (Exception e) {
									e.printStackTrace();
									continue;
								}
								MusicInfo musicInfo = new MusicInfo();
								musicInfo.name = materialName;
								musicInfo.artist = "artist";
								musicInfo.time = SystemUtility
										.getTimeMinSecFormt(duration);
								musicInfo.albumArtist = "artist";
								musicInfo.express = "";
								musicInfo.musicName = materialName;
								musicInfo.musicUser = "artist";
								musicInfo.songId = Long.parseLong("0");
								musicInfo.albumId = 0L;
								musicInfo.path = musicPath;
								musicInfo.type = false;
								musicInfo.isplay = false;
								musicList.add(musicInfo);
							}
						}

						// The preload map is re-read on every load, and bundled tracks are listed
						// after the downloaded ones.
						musicInfoMap = VideoEditorApplication.getPreloadMusicMap();
						musicList.addAll(loadPreloadMusic());
					}
					// Sent even when the list is empty. Any exception in any branch, such as a bad
					// preload duration, sends 2 instead, which only hides the loading dialog.
					messageHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					messageHandler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	private void hideLoading() {
		// Dismissing a dialog whose activity is finishing or destroyed is skipped.
		if (activity != null && !activity.isFinishing()) {
			if (VideoEditorApplication.isActivityDestroyed(activity)) {
				// 不做操作
			} else if (loadingDialog != null) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(activity);
		LogUtil.debug("MusicConfigFragment", type+"===>onResume");
		// Reloads on every resume, so music downloaded in the material screen shows up once the
		// user returns.
		if (type == 0) {
			loadMusic();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(activity);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.debug("MusicConfigFragment", "xxw onActivityResult: requestCode:"+requestCode+"  resultCode:"+resultCode +" type:"+this.type);

		// The selectingFileAudio flag is set whether or not a file came back. The parsed item is
		// only stored in MusicActivityNew.selectedMusic; showing it is left to onMusicSelected.
		if (requestCode == 1002) {
			MusicActivityNew.selectingFileAudio = true;
			MusicInfo musicInfo = null;
			if (data != null) {
				musicInfo = getMusicFromUri(data.getData());
				MusicActivityNew.selectedMusic = musicInfo;
			}
		}
	}
	
	public void onMusicSelected(MusicInfo musicInfo){
		if(musicInfo != null){
			// fileState codes come from getMusicFromUri and readMusicFromCursor. 1 is a bad or
			// filtered path, 2 is shorter than one second, 3 is missing or a failed query, and 4
			// is an unsupported or unreadable file. Any other value is treated as playable.
			switch (musicInfo.fileState) {
			case 1:// 非法路径
				ToastUtil.show(R.string.unsupport_audio_format, -1, 1);
				break;
			case 2:// 时间太短
				ToastUtil.show(R.string.music_time_short, -1, 1);
				break;
			case 3:// 不存在
				ToastUtil.show(R.string.unsupport_audio_format, 0);
				break;
			case 4:// 不支持的格式
				ToastUtil.show(R.string.unsupport_audio_format, -1, 1);
				break;
			default:// 正常播放
			{
				// 如果新选择的音乐,还未添加过,添加到已选择的音乐列表中
				String hashPath = Md5Util.md5(musicInfo.path);
				if (!addedPaths.containsKey(hashPath)) {
					addedPaths.put(hashPath, 1);
					musicList.add(musicInfo);
					musicAdapter.setMusicList(musicList);
				}

				if (listener == null && activity != null) {
					listener = (MusicSettingDialog.ResultCallback) activity;
				}
				if (listener != null) {
					Intent intent = new Intent();
					intent.putExtra("item", musicInfo);
					listener.onResult(0, 1, intent);
				}
				if (musicPlayer == null && activity != null
						&& mediaPlayer != null) {
					musicPlayer = new MusicSettingDialog(activity, mediaPlayer,
							(MusicSettingDialog.ResultCallback) activity,dao);
				}
				if (musicPlayer != null) {
					// The loading dialog is dismissed before the settings dialog appears, so the
					// two are never shown together.
					if (activity != null && !activity.isFinishing()) {
						if (VideoEditorApplication.isActivityDestroyed(activity)) {
							// 不做操作
						} else if (loadingDialog != null) {
							if (loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						}
					}
					musicPlayer.setMusicItem(musicInfo);
					musicPlayer.show();
				}
			}
			}

		}
	}
	
	/**
	 * 加载预设音乐开始
	 */
	private ArrayList<MusicInfo> loadPreloadMusic() {
		MusicInfo musicInfo = null;
		ArrayList<MusicInfo> musicList = new ArrayList<MusicInfo>();
		if(musicInfoMap == null){
			musicInfoMap = VideoEditorApplication.getPreloadMusicMap();
		}
		musicList.clear();
		Map<String, String> map = null;
		String musicName = null;
		String fileName = null;
		String path = null;
		String songId = null;
		String artist = null;
		int duration = 0;
		boolean isError = false;
		// Tracks appear in the map's iteration order.
		for (String key : musicInfoMap.keySet()) {
			map = musicInfoMap.get(key);
			if (map == null || map.size() == 0) {
				continue;
			}
			// Entries are skipped unless isShow is "1". Entries marked lang "zh" are also skipped
			// when the app language does not start with "zh".
			if (!map.get("isShow").equals("1")) {
				continue;
			}
			if (!VideoEditorApplication.language.startsWith("zh")) {
				if (map.get("lang").equals("zh")) {
					continue;
				}
			}
			fileName = map.get("fileName");
			artist = map.get("artist");
			songId = map.get("songId");
			// A non-numeric duration throws here and ends the whole load with message 2.
			duration = Integer.valueOf(map.get("duration"));
			musicName = map.get("musicName");
			path = FileManager.getMusicPreloadDir()
					+ fileName;
			// isError limits this to the first missing file of each call. It clears the saved
			// preload flag and asks the application to prepare the preload music again. The entry
			// is still listed.
			if (isError == false && !(new File(path).exists())) {
				VideoEditorPrefs.setSaveMusicThemeRaw(activity, false,
						DeviceUtil.getVersionCode(activity));
				// 如果背景音乐不存在,则必须重新下载
				((VideoEditorApplication) getActivity()
						.getApplicationContext()).preparePreloadMusic(true, false);
				isError = true;
			}
			musicInfo = new MusicInfo();
			musicInfo.name = musicName;
			musicInfo.artist = artist;
			musicInfo.time = SystemUtility
					.getTimeMinSecFormt(duration);
			musicInfo.albumArtist = "";
			musicInfo.express = musicName;
			musicInfo.musicName = fileName;
			musicInfo.musicUser = artist;
			musicInfo.songId = Long.parseLong(songId);
			musicInfo.albumId = 0L;
			musicInfo.path = path;
			musicInfo.type = false;
			musicInfo.isplay = false;
			
			musicList.add(musicInfo);
		}
		return musicList;
	}
	
	/**
	 * Orders both media queries by title.
	 */
	private static final String sortOrder = MediaStore.Audio.Media.TITLE;
	
	/**
	 * 通过Uri地址获取音乐信息
	 * @param uri
	 */
	public MusicInfo getMusicFromUri(Uri uri){
		MusicInfo item=new MusicInfo();
		if (uri == null) {
			item.fileState=3;
		} else {
			String scheme = uri.toString();
			if(scheme.contains("file://")){//根据uri获取真实路径后处理
				String musicPath = URLDecoder.decode(scheme.split("file://")[1]);
				int lastIndex = musicPath.lastIndexOf("/");
				int duration = 0;
					item.name = musicPath.substring(lastIndex,musicPath.length());
					item.artist = activity.getString(R.string.no_artist);
					item.time = SystemUtility.getTimeMinSecFormt(duration);
					item.duration = duration;
					item.albumArtist = "";
					item.express = "";
					item.musicName = musicPath.substring(lastIndex,musicPath.length());
					item.musicUser = activity.getString(R.string.no_artist);
					item.songId = 0L;
					item.albumId = 0L;
					item.path = musicPath;
					item.type = false;
					item.isplay = false;
					item.fileState = 0;
			}else{
				Cursor cursor = null;
				try {
					// Other URIs are queried through the content resolver, and only the first row
					// is read. With zero rows the fresh MusicInfo is returned unchanged. A failed
					// query, including a null cursor, sets fileState 3.
					cursor = activity.getContentResolver().query(uri, null , null, null, sortOrder);
					if(cursor.getCount()>0){
						cursor.moveToFirst();
						item = readMusicFromCursor(cursor,false);
					}
				} catch (Exception e) {
					 item.fileState=3;
					 e.printStackTrace();
				}finally{
					if(cursor!=null&&!cursor.isClosed()){
						cursor.close();
					}
				}
			}
		}
	return item;
	}
	
	/**
	 * Returns a MusicInfo whose fileState explains why the row was rejected. An accepted row is
	 * filled in without touching fileState. Any unexpected exception yields 4.
	 */
	private MusicInfo readMusicFromCursor(Cursor c,boolean isLocal) {
		MusicInfo item = new MusicInfo();
		try {
			int duration =0;
			long song_id = 0;
			long album_id = 0;
			// 数据区能获取全路径，可以打开，表示可用 , 多媒体数据库有话，添加进入
			// 支持读数据 路径合法 音频
			if (c.getColumnCount() > 0) {
				if (c.getColumnIndex(MediaStore.Audio.Media.DATA) != -1) {
					String path = c.getString(c
							.getColumnIndex(MediaStore.Audio.Media.DATA));
					// Paths shorter than five characters are rejected as invalid, for example
					// "/a.m".
					if (path == null || path.length() < 5) {
						item.fileState = 1;
					} else {
						// Defaults to the file name after the last slash. The TITLE column
						// overrides it when present.
						String name = path.substring(
								path.lastIndexOf("/") + 1,
								path.length());
						String artist = activity.getString(R.string.no_artist);
						if (c.getColumnIndex(MediaStore.Audio.Media.TITLE) != -1) {
							name = c
									.getString(c
											.getColumnIndex(MediaStore.Audio.Media.TITLE));
						}
						if (c.getColumnIndex(MediaStore.Audio.Media.ARTIST) != -1) {
							artist = c
									.getString(c
											.getColumnIndex(MediaStore.Audio.Media.ARTIST));
						}
						if (c.getColumnIndex(MediaStore.Audio.Media.DURATION) != -1) {
							duration = 	c.getInt(c.getColumnIndex(MediaStore.Audio.Media.DURATION));	
						}
						//song_id  album_id
						if (c.getColumnIndex(MediaStore.Audio.Media._ID) != -1) {
							song_id = c.getLong(c.getColumnIndex(MediaStore.Audio.Media._ID));	
						}
						if (c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID) != -1) {
							album_id = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));	
						}
						LogUtil.debug(null, "song_id="+song_id+"   album_id="+album_id);
						// A null artist or the media store's "<unknown>" is replaced by the
						// localized no-artist string.
						if (artist == null
								|| "<unknown>".equals(artist)) {
							artist = activity
									.getString(R.string.no_artist);
						}
						// 过滤背景音乐文件和空文件
						if (path != null && !path.endsWith("videoShowBgMusic."+FileUtil.getFileExtension(path))
								&& FileUtil.getFileSize(path) != 0) {
							// 支持的格式
							if (FileTypeUtil.isAudioFile(path)) {
								if (isLocal || FileTypeUtil.isAudioFile(path)) {// 是否需要过滤状态标志 
									// When the DURATION column is missing or 0, the file is
									// probed. MediaPlayer.create returns null on failure, so
									// getDuration throws and a prepared MediaPlayer is tried next.
									// If both fail, the row is marked 4.
									if (duration == 0) {
										try {
											MediaPlayer mp = MediaPlayer
													.create(activity,
															Uri.parse(path));
											duration = mp.getDuration();
											mp.release();
										} catch (Exception e) {
											e.printStackTrace();
											try {
												MediaPlayer mp = new MediaPlayer();
												mp.setDataSource(path);
												mp.prepare();
												duration = mp.getDuration();
												mp.release();
											} catch (Exception e2) {
												e2.printStackTrace();
												item.fileState = 4;
												return item;
											}
										}
									}

									// Durations are in milliseconds. For example, a clip of 850 is
									// marked 2, while one of 1000 or more is accepted.
									if (duration < 1000) {
										item.fileState = 2;
									} else {
										item.name = name;
										item.artist = artist;
										item.time = SystemUtility
												.getTimeMinSecFormt(duration);
										item.duration = duration;
										item.albumArtist = artist;
										item.express = "";
										item.musicName = name;
										item.musicUser = artist;
										item.songId = song_id;
										item.albumId = album_id;
										item.path = path;
										item.type = false;
										item.isplay = false;
									}
								} else {
									// 不是需要的音频格式,
									item.fileState = 4;
								}
							}
							// 不是需要的音频格式,
							else {
								item.fileState = 4;
							}
						} else {
							item.fileState = 1;
						}
					}
				}
				// 路径非法
				else {
					item.fileState = 1;
				}
			}
			// 路径非法
			else {
				item.fileState = 1;
			}

		} catch (Exception e) {
			e.printStackTrace();
			item.fileState = 4;
		}
		return item;
	}
	
	/**
	 * 从系统媒体库读取本地音乐
	 */
	private ArrayList<MusicInfo> loadSystemMusic() {
		// Only rows with fileState 0 are listed. Each listed path's MD5 goes into addedPaths so
		// that a later pick of the same file is not appended again. A null cursor, or an exception
		// partway through, returns the items gathered so far.
		ArrayList<MusicInfo> items = new ArrayList<MusicInfo>();
		Cursor c = null;
		try {
			c = activity.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null,
					null, sortOrder);
			MusicInfo item = null;
			for (int i = 0; i < c.getCount(); i++) {
				// The cursor starts before the first row, so moveToNext is called once per counted
				// row.
				c.moveToNext();
				item = readMusicFromCursor(c,true);
				if (item.fileState == 0) {
					String path = Md5Util.md5(item.path);
					if (!addedPaths.containsKey(path)) {
						addedPaths.put(path, 1);
					}
					items.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return items;
	}

}
