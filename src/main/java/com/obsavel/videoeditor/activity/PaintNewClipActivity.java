/*
 * Lets the user paint a new image clip on a PaintPadView sized to the editor's GL surface, save it
 * as a PNG and add it to a new MediaDatabase that is passed to EditorActivity. Tapping next calls
 * saveClip, which checks external storage and stores the seek bar progress in the "paintpad_info"
 * preferences. It then posts message 1 to messageHandler from a worker thread 50 ms later.
 * handleMessage writes the snapshot, resets the canvas, and either shows a toast for the addClip
 * error code or forwards the database. The caller's "type" extra decides whether the database is
 * returned through setResult or EditorActivity is started directly. Both the back control and the
 * Back key go through a confirmation dialog that also saves the color progress.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.umeng.analytics.MobclickAgent;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.data.MediaScanner;
import com.obsavel.videoeditor.paintviews.ColorPickerSeekBar;
import com.obsavel.videoeditor.paintviews.PaintPadView;
import com.obsavel.videoeditor.path.FileManager;
import com.obsavel.videoeditor.callback.PaintCallback;
import com.obsavel.videoeditor.painttool.BitmapSaver;
import com.obsavel.videoeditor.painttool.PaintConstants;
import com.obsavel.videoeditor.painttool.TimeUtils;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DialogUtils;

import java.io.File;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.PaintDraftHandler;

public class PaintNewClipActivity extends BaseActivity implements OnClickListener,OnCheckedChangeListener {
	
	private PaintPadView paintView = null;
	private LinearLayout paintViewLayout = null;
	private int currentMode = 1;
	/**
	 * Holds the canvas background color: the seek bar writes to it and handleMessage reads it back
	 * from paintView.
	 */
	private int backgroundColor=PaintConstants.PEN_COLORS_INIT_COLOR;
	private RelativeLayout backLayout;
	private RelativeLayout nextLayout;
	private MediaDatabase mediaDatabase = null;
	/**
	 * Passed to addClip as the clip count; comes from the "clips_number" extra and defaults to 0.
	 */
	private int clipsNumber=0;
	private ColorPickerSeekBar colorSeekBar;
	private RelativeLayout colorPickerLayout;
	private boolean fromMainActivity;
	/**
	 * Screen width in pixels; it is the default GL size and the side of the square transparent
	 * background bitmap.
	 */
	private int screenSize;
	private int glWidth;
	private int glHeight;
	
	/**
	 * The handler is built while the activity is constructed on the main thread, so handleMessage
	 * always runs there even though messages are posted from worker threads.
	 */
	@SuppressLint("HandlerLeak")
	public Handler messageHandler = new Handler(){
		long timeStamp=0;
		String timeString;
		String folderPath;
		String filePath;
		String thumbnailPath;
		@Override
		public void handleMessage(Message msg) {
			// Every message builds fresh timestamped paths before the switch; case 1 uses filePath
			// and case 3 uses thumbnailPath.
			backgroundColor=paintView.getBackGroundColor();
			timeStamp = TimeUtils.getCurrentTime();
			timeString = TimeUtils.formatTime(timeStamp, false);
			folderPath = getSavePath();
			// The clip is written as getSavePath() plus the formatted time plus ".png".
			filePath = folderPath + timeString + ".png";
			thumbnailPath = PaintDraftHandler.getPaintDraftConstructDirPath()+"thumbnail"+timeString + ".png";
			switch (msg.what) {
			case 1:
				
				Bitmap smallSnapshoot=paintView.getSnapShoot();
				
					BitmapSaver.saveBitmap(filePath,smallSnapshoot);
				new MediaScanner(PaintNewClipActivity.this, new File(filePath));
		        // After the snapshot is saved, the canvas is cleared and reset to the default
		        // color with a transparent bitmap stretched to screenSize by screenSize.
		        paintView.clearAll(true);//清空画布
		        
		        paintView.refresh(); 
				paintView.setBackGroundColor(getResources().getColor(R.color.paintpad_view_bg));
				Bitmap transparentBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.paintpad_bg_transparent)).getBitmap(); 
				transparentBitmap=Bitmap.createScaledBitmap(transparentBitmap, screenSize, screenSize, false); 
				paintView.setBackgroundBitmap(transparentBitmap);
				
				int result=0;
	            // addClip codes: 1 shows the too-big toast, 2 and 3 the unrecognized-format toast,
	            // 4 the clip-limit toast; any other value counts as success and the activity stays
	            // open only on the error codes.
	            result=mediaDatabase.addClip(filePath,  clipsNumber, 1);
	            switch(result)
	            {
	            	case 1:{
	            		ToastUtil.show(getResources().getString(R.string.too_big_video), -1, 1);
	            	    break;
	            	}
	            	case 2:{
	            		ToastUtil.show(getResources().getString(R.string.unregnizeformat), -1, 1);
	            		break;
	            	}
	            	case 3:{
	            		ToastUtil.show(getResources().getString(R.string.unregnizeformat), -1, 1);
	            		break;
	            	}
	            	case 4:{
						ToastUtil.show(R.string.exceed_cliplimit,-1, 1);
						break;
					}
	            	default:{
	            		Intent it = new Intent(PaintNewClipActivity.this,EditorActivity.class);
	    				Bundle bundle = new Bundle();
	    				bundle.putSerializable("serializableImgData", mediaDatabase);
	    				it.putExtras(bundle);
	    				
	    				// Sets the static dataChanged flag on EditorChooseActivityNew before
	    				// leaving.
	    				EditorChooseActivityNew.dataChanged=true;
	    				
	    				// When not opened from the main screen, the database is returned to the
	    				// caller with result code 5 instead of starting the editor.
	    				if(!fromMainActivity)
	    				{
	    				    setResult(5,it);			    
	    				}
	    				else{
	    				    startActivity(it);
	    				}
	    				MobclickAgent.onEvent(PaintNewClipActivity.this, "NEW_CLIP_SUCCESS_SAVE_INTO_EDITOR");
	    				finish();
	    			}
	            }
				
				break;
			// Message 3 saves only a thumbnail under the draft construct directory and closes,
			// without adding a clip.
			case 3:
				Bitmap smallThumbnail=paintView.getSnapShoot();
					BitmapSaver.saveBitmap(thumbnailPath,smallThumbnail);
		        paintView.clearAll(true);
		        
		        paintView.refresh(); 
				paintView.setBackGroundColor(getResources().getColor(R.color.paintpad_view_bg));
				Bitmap transparentPicture = ((BitmapDrawable) getResources().getDrawable(R.drawable.paintpad_bg_transparent)).getBitmap(); 
				transparentPicture=Bitmap.createScaledBitmap(transparentPicture, screenSize, screenSize, false); 
				paintView.setBackgroundBitmap(transparentPicture);
				finish();
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paint_new_clip);
		DisplayMetrics metrics= new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenSize=metrics.widthPixels;
		// When the editor gives no GL size, the paint area falls back to a square the width of the
		// screen.
		glWidth=getIntent().getIntExtra("glWidthEditor", screenSize);
		glHeight=getIntent().getIntExtra("glHeightEditor", screenSize);
		initComponents();
		//判断是否从MainActivity进入
		String typeJumpFrom=getIntent().getStringExtra("type");
		// equals is called on the extra itself, so callers must always supply "type".
		if (typeJumpFrom.equals("isFromMainActivity")) {
			fromMainActivity=true;
			
			}else {
				fromMainActivity=false;
			}
        clipsNumber=getIntent().getIntExtra("clips_number", 0);
		
	}
	/**组件初始化 
	 * 
	 * **/
	private void initComponents() {
		//初始化画板布局
		initPaintLayout();
		// 按钮初始化   
		initButtons();
		// Order matters: initPaintLayout must run first because createPaintView adds the view to
		// paintViewLayout, and the paint view must exist before initColorPicker's listener uses
		// it.
		createPaintView();
		initPaintViewCallback();
		initColorPicker();
		// 获取MediaDatabase
		String path = FileManager.getDcimDirForStorage(3);
		String name = VideoEditorApplication.getTempDir();
		// The database used for the new clip is built from the DCIM directory for storage 3 and
		// the application's temp dir name.
		mediaDatabase = new MediaDatabase(path,name);
	}
	
	public void initColorPicker(){
		colorPickerLayout=(RelativeLayout) this.findViewById(R.id.rl_color_picker);
		colorSeekBar=(ColorPickerSeekBar) this.findViewById(R.id.cpsb_color_picker_seekbar);
		colorSeekBar.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Starting a drag replaces the transparent background with the solid
				// backgroundColor.
				Bitmap transparentBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.paintpad_bg_transparent)).getBitmap(); 
				transparentBitmap=Bitmap.createScaledBitmap(transparentBitmap, screenSize, screenSize, false); 
				paintView.setBackgroundBitmap(transparentBitmap);
				transparentBitmap.recycle();
				paintView.setBackGroundColor(backgroundColor);
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				// The raw progress value is stored directly as the background color.
				backgroundColor=progress;
			}
		}); 
		
		getSharedPreferences("paintpad_info", MODE_PRIVATE);
		colorSeekBar.setProgress(1745);
	}
	private void initPaintViewCallback() {
		paintView.setCallBack(new PaintCallback() {
			@Override
			public void onTouchDown() {
			}

			@Override
			public void onStrokeDrawn() {
			}
		});
	}
	
	private void createPaintView() {
		// The paint view gets the same GL width and height as its layout, so the saved snapshot
		// matches the editor surface.
		paintView = new PaintPadView(this,glWidth,glHeight);
		
		paintViewLayout.addView(paintView);
		paintView.setBackGroundColor(getResources().getColor(R.color.paintpad_view_bg));
	}
	
	private void initPaintLayout() {
		paintViewLayout = (LinearLayout) findViewById(R.id.paintViewLayout);
		// The paint area is centered in its parent at the GL width and height.
		FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(glWidth, glHeight);
		params.gravity=Gravity.CENTER;
		paintViewLayout.setLayoutParams(params);
	}
	
	private void initButtons() {
		findButtons();
		setButtonListeners();
	}
	
	private void findButtons() {
		
		backLayout=(RelativeLayout) findViewById(R.id.rl_back);
		nextLayout=(RelativeLayout) findViewById(R.id.rl_next);
		
	}
	
	
	private void setButtonListeners() {
		
		backLayout.setOnClickListener(this);
		nextLayout.setOnClickListener(this);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			confirmExit();
			break;
		case R.id.rl_next:
			saveClip();
			break;
		case R.id.rb_color_select_paintpad:
			toggleColorPicker();
			break;
		}
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key up and always consumed, so the exit dialog appears instead of the
		// activity closing at once.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			confirmExit();
			return true;
		}else {
			return super.onKeyUp(keyCode, event);
		}
	}
	private void toggleColorPicker(){
		if (colorPickerLayout.isShown()) {
			hideColorPicker();
		} else {
			MobclickAgent.onEvent(this,
					"CLICK_PAINTPAD_PEN_COLOR_PICKER");
		}
	}
	
	private void hideColorPicker() {
		colorPickerLayout.setVisibility(View.INVISIBLE);
		
	}
	
	
	private void saveClip(){
		hideColorPicker();
		// "mounted" is the value of Environment.MEDIA_MOUNTED; with no mounted storage the save
		// stops before anything is written.
		if (!Environment.getExternalStorageState().equals("mounted")) {
			ToastUtil.show(
					getResources().getString(R.string.error_sd), -1, 1);
			return;
		}
		SharedPreferences pref=this.getSharedPreferences("paintpad_info", MODE_PRIVATE);
		SharedPreferences.Editor editor=pref.edit();
		editor.putInt("bgColorProgressForPaintNewClip", colorSeekBar.getProgress());
		editor.commit();
		ToastUtil.show(
				getResources().getString(R.string.paintdraft_saving), -1, 0);
		// Message 1 is the save-as-clip path in messageHandler.
		sendDelayedMessage(1);
	}
	private void sendDelayedMessage(final int what) {
	    new Thread(new Runnable()  
	    {  
	    	@Override  
	        public void run()  
	        {  
	        	Message msg = Message.obtain();
				msg.what = what;
				// The message is queued on the handler's main-thread looper 50 ms after posting,
				// so snapshotting and saving run on the UI thread.
				messageHandler.sendMessageDelayed(msg, 50);
	        }  
	    }).start();
	}
	/**
	 * 获取文件保存目录 返回绝对路径
	 * 
	 * @return : SD卡根目录/DCIM/1Videoshow/PaintClip/
	 */
	private String getSavePath() {
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/DCIM/1Videoshow/PaintClip/";
		File dir = new File(path);
		// If the folder cannot be created, a toast is shown but the path is still returned and the
		// save goes on.
		if (!dir.exists() && !dir.mkdirs()) {
			ToastUtil.show(getResources().getString(R.string.error_sd), -1,1);
		}
		return path;
	}
	
	
	private void confirmExit() {
			
		DialogUtils.showTipDialog(PaintNewClipActivity.this,
				getString(R.string.editor_exit_title), 
				getString(R.string.confirm_exit_editor), true, new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The color progress is saved only when the user confirms leaving, just as
						// saveClip saves it on success.
						SharedPreferences pref=getSharedPreferences("paintpad_info", MODE_PRIVATE);
						SharedPreferences.Editor editor=pref.edit();
						editor.putInt("bgColorProgressForPaintNewClip", colorSeekBar.getProgress());
						editor.commit();
						PaintNewClipActivity.this.finish();
						
					}
				});
		
	}

}
