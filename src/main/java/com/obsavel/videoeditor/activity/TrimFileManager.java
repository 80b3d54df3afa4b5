/*
 * Lets the user browse files from external storage through FileListAdapter and return one choice
 * to the caller. The adapter handles item clicks, long clicks and key presses. The static
 * musicPath and selectedName are read as the current choice when the choose button is tapped, and
 * the static handler shows that button on message 0 and hides it on 1. The choose button returns
 * path and name with RESULT_OK, and the adapter is released in both onStop and onDestroy.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.adapter.FileListAdapter;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;

import java.util.List;

/**
 * 文件管理器。
 * */
public class TrimFileManager extends BaseActivity implements TwoStringCallback {

	private FileListAdapter adapter;
	private ListView listView;
	private Button backButton;
	private Button chooseButton;
	/** 文件列表 */
	private List<String> fileList = null;
	/** 文件夹列表 */
	private List<String> folderList = null;

	private String currentPath = "/";

	public static String musicPath;
	public static String selectedName;
	public static Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fileselect);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The launching intent must carry extras with a "type" string of digits; a missing Bundle
		// throws NullPointerException, and a missing or non-numeric value throws
		// NumberFormatException at Integer.valueOf.
		String type = bundle.getString("type");
		adapter = new FileListAdapter(TrimFileManager.this, Tools.getExternalStoragePath(),
				Integer.valueOf(type), TrimFileManager.this);
		listView = (ListView) this.findViewById(R.id.media_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		listView.setOnItemLongClickListener(adapter);
		if (1 == Tools.sampleStep && !Tools.checkWebViewCache((Context) this)) {
		}

		backButton = (Button) this.findViewById(R.id.bt_back);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TrimFileManager.this.finish();
			}
		});
		chooseButton = (Button) this.findViewById(R.id.bt_choose);
		chooseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.debug("cxs","music_path="+musicPath);
				// The choose button warns when no song is selected; a selection is handed back as
				// "path" (with its "name"), which the trim screens' results read.
				if(musicPath==null||musicPath.equals("")){
					ToastUtil.show("Choose a song first", -1, 1);
				}else{
					setResult(RESULT_OK, new Intent().putExtra("path", musicPath).putExtra("name", selectedName));
					finish();
				}
			}
		});
		// The handler is static, so each onCreate replaces it and messages reach the latest
		// instance's choose button; what values other than 0 and 1 are ignored.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==0){
					chooseButton.setVisibility(View.VISIBLE);
				}else if(msg.what==1){
					chooseButton.setVisibility(View.GONE);
				}
			}
		};
	}

	@Override
	public void onResult(final String str1, final String str2) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys go to the adapter first; only when it does not consume them does the default
		// handling run.
		if (adapter.onKey(null, keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (this.adapter != null) {
			adapter.release();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Release runs here and again in onDestroy, so the adapter is released as soon as the
		// screen stops being visible.
		if (this.adapter != null) {
			adapter.release();
		}
	}

}
