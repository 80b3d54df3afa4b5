package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsavel.videoeditor.activity.TrimFileManager;
import com.obsavel.videoeditor.activity.TwoStringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Browses the folders under a root: sub-folders first (marked with a trailing "/"), then the
 * files of the chosen type (0 audio, 1 video, other values every file). A tap on a folder opens
 * it, a tap on a file chooses it, and the back key goes up until the root is reached.
 */
public class FileListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, View.OnKeyListener {
	private static final String[] AUDIO_EXTENSIONS = { ".mp3", ".aac", ".m4a", ".wav", ".ogg", ".amr" };
	private static final String[] VIDEO_EXTENSIONS = { ".mp4", ".3gp", ".m4v", ".mov", ".mkv" };

	private final Context context;
	private final File root;
	private final int type;
	private final TwoStringCallback callback;
	private File current;
	private List<File> entries = new ArrayList<File>();

	public FileListAdapter(Context context, String rootPath, int type, TwoStringCallback callback) {
		this.context = context;
		this.root = new File(rootPath);
		this.type = type;
		this.callback = callback;
		open(root);
	}

	private void open(File folder) {
		current = folder;
		List<File> folders = new ArrayList<File>();
		List<File> files = new ArrayList<File>();
		File[] children = folder.listFiles();
		if (children != null) {
			Arrays.sort(children);
			for (File child : children) {
				if (child.isHidden()) {
					continue;
				}
				if (child.isDirectory()) {
					folders.add(child);
				} else if (accepts(child.getName())) {
					files.add(child);
				}
			}
		}
		entries = folders;
		entries.addAll(files);
		notifyDataSetChanged();
	}

	private boolean accepts(String name) {
		String[] extensions = type == 0 ? AUDIO_EXTENSIONS : type == 1 ? VIDEO_EXTENSIONS : null;
		if (extensions == null) {
			return true;
		}
		String lower = name.toLowerCase(Locale.US);
		for (String extension : extensions) {
			if (lower.endsWith(extension)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1,
					parent, false);
		}
		File file = entries.get(position);
		((TextView) convertView).setText(file.isDirectory() ? file.getName() + "/" : file.getName());
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File file = entries.get(position);
		if (file.isDirectory()) {
			open(file);
			return;
		}
		TrimFileManager.musicPath = file.getAbsolutePath();
		TrimFileManager.selectedName = file.getName();
		if (TrimFileManager.handler != null) {
			TrimFileManager.handler.sendEmptyMessage(0);
		}
		if (callback != null) {
			callback.onResult(file.getName(), file.getAbsolutePath());
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	/**
	 * The back key goes up one folder; at the root it is left to the screen.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& !current.equals(root) && current.getParentFile() != null) {
			open(current.getParentFile());
			return true;
		}
		return false;
	}

	/**
	 * The adapter holds nothing but its listing, which it keeps so that the screen shows the same
	 * folder when it comes back.
	 */
	public void release() {
	}
}
