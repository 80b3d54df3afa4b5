/*
 * Shows video files from one or two storage folders, newest first, in a list the user picks from
 * for sharing. onCreate inflates the layout and init wires the back control and title before
 * setContentView. loadVideos then scans the primary folder and, when secondary storage exists, a
 * second one. Each file becomes a map with keys icon, name, path, size and lastmodified; the list
 * is sorted by LastModifiedComparator and shown through MyStudioAdapter in ClientShare mode, or
 * the empty-state text is shown instead.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.MyStudioAdapter;
import com.obsavel.videoeditor.path.FileManager;
import com.obsavel.videoeditor.util.FileUtil;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class SelectVideoByShareActivity extends BaseActivity {
	private View backLayout;

	private LayoutInflater inflater;
	private Activity activity;
	private ListView videoListView;
	MyStudioAdapter videoAdapter;

	private TextView emptyView;
	private boolean loading;

	private TextView titleView;
	private ImageView backArrowView = null;

	/**
	 * Holds one map per found video and is shared by both scans; it is also the adapter's data.
	 */
	private List<HashMap<String, String>> videoList = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> cachedVideoList = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> filteredVideoList = new ArrayList<HashMap<String, String>>();
	private HashMap<String, Bitmap> thumbnailCache = new HashMap<String, Bitmap>();
	private Handler uiHandler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;
		loading = false;
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent so views can be looked up in init before the whole tree becomes
		// the content view.
		View vg = inflater.inflate(R.layout.share_export_activity, null, false);

		init(vg);

		loadVideos();
	}

	public void init(View v) {
		backLayout = (RelativeLayout) v.findViewById(R.id.rl_back);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		((ImageView) v.findViewById(R.id.iv_back_arrow))
				.setVisibility(View.VISIBLE);
		v.findViewById(R.id.rl_next).setVisibility(View.GONE);

		titleView = (TextView) v.findViewById(R.id.tv_title);
		titleView.setText(getResources().getText(
				R.string.tv_My_video_selectvideo_text));

		videoListView = (ListView) v.findViewById(R.id.export_listview);
		emptyView = (TextView) v.findViewById(R.id.tv_no_video_selectVideo);

		setContentView(v);
	}

	public void loadVideos() {
		scanVideos(videoList, new File(
				FileManager.getDcimDirForStorage(1)));
		// When the second folder is missing it is created rather than scanned; any exception is
		// caught, so the primary results are still shown.
		if (VideoEditorApplication.hasSecondaryStorage) {
			try {
				String sdpath2=FileManager.getDcimDirForStorage(2);
				if (FileUtil.exists(sdpath2)) {
					List<HashMap<String, String>> videolist2 = new ArrayList<HashMap<String, String>>();
					scanVideos(videolist2, new File(sdpath2));
					if (videolist2 != null && videolist2.size() > 0) {
						videoList.addAll(videolist2);
					}
				} else {
					FileUtil.createDir(sdpath2);
				}
			} catch (Exception e) {
			}
		}
		if (videoList != null && videoList.size() > 0) {
			LastModifiedComparator comparator = new LastModifiedComparator();
			Collections.sort(videoList, comparator);
			// The adapter is built only once and keeps a reference to videoList.
			if (videoAdapter == null) {
				videoAdapter = new MyStudioAdapter(activity, videoList,
						MyStudioAdapter.ViewMode.ClientShare);
			}
			videoListView.setAdapter(videoAdapter);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 递归扫描某文件夹下的所有视频文件
	 * 
	 * @param videoList
	 */
	private void scanVideos(final List<HashMap<String, String>> videoList,
			File file) {
		// listFiles is called only for its filter: accept adds matching files to videoList as a
		// side effect and the returned array is ignored. Names without a dot that are directories
		// are scanned recursively, so a folder named like "my.videos" is not entered. Files of
		// length zero are not listed.
		file.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				String path = pathname.getName();
				if (path.indexOf('.') != -1) {
					String ext = FileUtil.getFileExtension(path);
					if (ext.equalsIgnoreCase("mp4")
							|| ext.equalsIgnoreCase("3gp")
							|| ext.equalsIgnoreCase("m4v")) {
						if (pathname.length() != 0) {
							HashMap<String, String> item = new HashMap<String, String>();
							item.put("icon", pathname.getAbsolutePath());
							item.put("name", pathname.getName());
							item.put("path", pathname.getAbsolutePath());
							item.put("size", formatSize(pathname.length()));
							item.put("lastmodified", String.valueOf(pathname.lastModified()));
							videoList.add(item);
						}
						return true;
					}
				} else {
					if (pathname.isDirectory()) {
						scanVideos(videoList, pathname);
					}
				}
				return false;
			}

		});
	}

	/**
	 * Picks the largest unit below the next 1024 step and formats to two decimals. Example: 1536
	 * gives 1536/1024 = 1.5, printed as "1.50K"; 500 gives "500.00B".
	 */
	public String formatSize(long size) {
		DecimalFormat formater = new DecimalFormat("#.00");
		if (size < 1024) {
			return formater.format((double) size) + "B";
		} else if (size < 1024 * 1024) {
			return formater.format((double) size / 1024) + "K";
		} else if (size < 1024 * 1024 * 1024) {
			return formater.format((double) size / (1024 * 1024)) + "M";
		} else {
			return formater.format((double) size / (1024 * 1024 * 1024)) + "G";
		}
	}

	/**
	 * Sorts newest first by comparing the parsed "lastmodified" values in reverse. The key is
	 * present in every entry built by scanVideos, and a value that does not parse would throw
	 * NumberFormatException.
	 */
	public class LastModifiedComparator implements Comparator {

		@Override
		public int compare(Object lhs, Object rhs) {

			HashMap<String, String> firstHash = (HashMap<String, String>) lhs;
			HashMap<String, String> secondHash = (HashMap<String, String>) rhs;
			String s1=firstHash.get("lastmodified");
			String s2=secondHash.get("lastmodified");
			Long first=Long.valueOf(s1);
			Long second=Long.valueOf(s2);
			int result = second.compareTo(first);
			if(result==0){
				result=firstHash.get("lastmodified").compareTo(secondHash.get("lastmodified"));
			}
			return result;
		}
	}
}
