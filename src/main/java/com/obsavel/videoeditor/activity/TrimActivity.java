/*
 * Lets the user choose a time range on a video preview and then export it. Depending on the
 * "editor_type" extra, the export is a range trim, an audio-only .mp3 or a downscaled copy.
 * onCreate wires the views, builds a UI-thread Handler, reads the playlist and shows one of two
 * SurfaceViews. The shown surface's callback builds the player, and each player listener callback
 * is reposted to that Handler, so all player-driven UI work runs on the UI thread. The trim
 * handles and the duration dialog set trimStart and trimEnd, then seek and play muted so progress
 * messages can record the position actually reached (trimStartReal) and, on overrun, the played
 * length (trimDuration). Every export path compares an estimated size in KB with free storage,
 * sets outputPath and then either opens ShareActivity or calls Tools.startVideoExport.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.CompressAdapter;
import com.obsavel.videoeditor.path.FileManager;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.MathUtil;
import com.obsavel.videoeditor.view.TrimToolSeekBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.melvetor.danmaku.helper.SystemUtility;
import org.melvetor.danmaku.player.AbsMediaPlayer;
import org.melvetor.danmaku.player.DefMediaPlayer;
import org.melvetor.danmaku.player.VlcMediaPlayer;
import org.melvetor.danmaku.player.VlcMediaPlayer;

/**
 * 截取视频
 */
public class TrimActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
		AbsMediaPlayer.OnBufferingUpdateListener, AbsMediaPlayer.OnCompletionListener,
		AbsMediaPlayer.OnErrorListener, AbsMediaPlayer.OnInfoListener,
		AbsMediaPlayer.OnPreparedListener, AbsMediaPlayer.OnProgressUpdateListener,
		AbsMediaPlayer.OnVideoSizeChangedListener {

	/**
	 * Source name and file path from the "name" and "path" extras. The path is the only entry of
	 * inputPathList, which every export receives, while the preview plays from playlist instead.
	 */
	private String inputPath;
	private String inputName;
	/**
	 * Read with equals in onCreate and initViews, so the "editor_type" extra must be present; it
	 * picks the title and the single visible export button.
	 */
	private String editorType;
    private RelativeLayout backButton;
    private TextView titleView;
    private RelativeLayout musicExportButton;
    private RelativeLayout videoExportButton;
    private RelativeLayout compressButton;
	
	private static String pathExtra = "path";
	private Context context;
    private Button playButton;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView timeView;
    private TrimToolSeekBar trimSeekBar;
	/**
	 * Selected range in milliseconds. trimEnd 0 means "not set yet" and is replaced by
	 * videoDuration once the duration is known or just before an export.
	 */
	private int trimStart;
	private int trimEnd;
	/**
	 * Position the player reported after a seek to the start handle; exports start here rather
	 * than at trimStart.
	 */
	private int trimStartReal;
	/**
	 * Export length in ms. 0 means it is recomputed as trimEnd - trimStart at export time; the
	 * progress handler sets it to the played length when preview runs past trimEnd.
	 */
	private int trimDuration;

	/**
	 * Lets the end label take the duration once, from whichever of the prepared or progress
	 * messages brings it first.
	 */
	private boolean durationShown;
	private int lastPlayTime;

	/**
	 * True only while a drag that began on a handle is in progress; a release without it does not
	 * seek.
	 */
	private boolean seekDragging;
	/**
	 * 0 for the start handle, 1 for the end handle; tells the progress handler which seek it is
	 * confirming.
	 */
	private int activeSeekHandle;

	private SurfaceHolder vlcSurfaceHolder;
	private SurfaceHolder defSurfaceHolder;
	private SurfaceView vlcSurfaceView;
	private SurfaceView defSurfaceView;
	private ArrayList<String> inputPathList=new ArrayList<String>();
	/**
	 * The mediaplayer is playing or not.
	 */
	private boolean playing = false;
	private AbsMediaPlayer mediaPlayer = null;
	private ArrayList<String> playlist = null;
	/**
	 * Index into playlist of the item to play, set by readIntentSource.
	 */
	private int selectedIndex = -1;
	
	private Handler playerHandler;
	/**
	 * Set by the prepared message; with playbackStarted it lets startPlaybackIfReady start
	 * playback at most once.
	 */
	private boolean playerReady = false;
	private boolean playbackStarted = false;
	/**
	 * Both stay -1 until reported; videoDuration comes from the first prepared or progress message
	 * carrying a positive duration.
	 */
	private int currentTime = -1;
	private int videoDuration = -1;
	/**
	 * Scale mode handed to adjustVideoSize; nothing in this class changes it from 0, so the video
	 * keeps its own aspect ratio.
	 */
	private int videoScaleMode = 0;
	/**
	 * single video export outputPath
	 */
	private String outputPath=null;
	/**
	 * Output folder for video exports and the folder used for .mp3 output; both are recreated if
	 * missing before use.
	 */
	File outputDir;
	File cacheDir;
	/**
	 * mp3 output path
	 */
	private String mp3OutputPath=null;

	/**
	 * The call order matters. Views must exist before listeners use them, and the Handler must
	 * exist before a surface callback builds a player that posts to it. The playlist must be read
	 * before initSurfaces, whose callbacks index it with selectedIndex. For an empty playlist
	 * readIntentSource has already called finish, and the early return skips the surfaces.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tools.loadFfmpegLibrary();
		setContentView(R.layout.trim_activity);
		context = this;
		initTrimViews();
		initViews();
		afterInit();
		createPlayerHandler();
		readIntentSource();
		if (playlist == null || playlist.size()==0) {
			return;
		}
		
		// Exactly one of the three export buttons stays visible; an editor_type outside these
		// values leaves the layout's own visibility.
		if (editorType.equals("trim")) {
			musicExportButton.setVisibility(View.GONE);
			videoExportButton.setVisibility(View.VISIBLE);
			compressButton.setVisibility(View.GONE);
		} else if (editorType.equals("mp3")) {
			musicExportButton.setVisibility(View.VISIBLE);
			videoExportButton.setVisibility(View.GONE);
			compressButton.setVisibility(View.GONE);

		} else if (editorType.equals("compress")
			|| editorType.equals("compress_send")) {
			musicExportButton.setVisibility(View.GONE);
			videoExportButton.setVisibility(View.GONE);
			compressButton.setVisibility(View.VISIBLE);
		}
		

		// Only the SurfaceView that updateSurfaceVisibility leaves visible gets a surface, so its
		// callback decides whether preparePlayer builds the default player or the other one.
		initSurfaces();
		String uri = playlist.get(selectedIndex);
		
		LogUtil.info("cxs", "uri=" + uri);
		updateSurfaceVisibility(uri, false);

	}

	/**
	 * Fills an unset end with the duration and rejects an empty or inverted range with a toast.
	 * Otherwise it asks for the trim way; picking a radio button stores that way and runs
	 * exportQuickTrim immediately.
	 */
	private void showExportChoice() {
		if (trimEnd==0) {
			trimEnd =videoDuration;
		}
	
		if(trimStart >= trimEnd){
			ToastUtil.show(context.getResources().getString(R.string.invalid_param), -1, 1);
		}else{
			DialogUtils.showSimpleSingleChoiceDialog(TrimActivity.this, "", context.getResources().getStringArray(R.array.trim_option_dialog_message), -1, new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// An id other than rb_0 or rb_1 leaves the stored way unchanged, so
					// exportQuickTrim then uses the earlier choice.
					switch (checkedId) {
					case R.id.rb_0:
						VideoEditorPrefs.setTrimVideoWay(context, 0);
						break;
					case R.id.rb_1:
						VideoEditorPrefs.setTrimVideoWay(context, 1);
						break;

					default:
						break;
					}
					exportQuickTrim();
				}
			});
		}
	
		
	}
	
	/**
	 * Way 0 exports the selected range with editType 0. Way 1 passes editType 3 and sizes its
	 * output from the part outside the selection. Both check free space, set outputPath and call
	 * startShareActivity; any other stored way does nothing.
	 */
	private void exportQuickTrim(){
		switch (VideoEditorPrefs.getTrimVideoWay(context)) {
		case 0:
			long remainingSpace = 0;
			long sizeno = FileUtil.getFileSize(inputPath);
			// Estimate: file bytes × 1.1 × the selected fraction, in KB. A 104,857,600-byte, 120 s
			// file with 30 s selected gives 0.25, and 104857600 × 1.1 × 0.25 / 1024 = 28,160 KB.
			double durationno = (trimEnd - trimStart)*1.0F / videoDuration;
			long size = (long) (sizeno * 1.1 * durationno)/1024;
			int storageType;
            // Store 1 or 2 is whichever one exports currently use, and it is checked first.
            if (VideoEditorApplication.useSecondStorage()) {
                storageType = 2;
            } else {
                storageType = 1;
            }
            remainingSpace =  Tools.getSdCardFreeKb(storageType);
            Tools.showExportSizeInfo(remainingSpace, size, 0, 0,sizeno/1024);
            int tipResId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
            // If short on the current store and a second store exists, the other store is checked.
            // If it has room, switchExportStorage gets flag 1 when moving from store 1 to store 2
            // (0 otherwise) and the export goes on. An estimate equal to free space passes this
            // test but fails the second one, which uses >=. Otherwise an analytics event with the
            // device model and a 6-second toast give the needed and free KB, and nothing is
            // exported.
            if (size > remainingSpace) {
                if (VideoEditorApplication.hasSecondaryStorage) {
                    // There are two SD card,determine whether there is enough space in another card
                    
                    boolean flag = true;
                    if (storageType == 1) {
                        remainingSpace = Tools.getSdCardFreeKb(2);
                        tipResId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                        flag = true;
                    } else {
                        remainingSpace = Tools.getSdCardFreeKb(1);
                        tipResId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                        flag = false;
                    }
                    if (size >= remainingSpace) {
                        String tipMessage = ""
                                + getResources().getString(
                                        R.string.noenough_space_ex)
                                + ", "
                                + getResources().getString(
                                        R.string.noenough_space_ex_need) + " "
                                + size + " KB, "
                                + getResources().getString(R.string.noenough_space_ex_cur)
                                + " " + remainingSpace
                                + " KB ";
                        MobclickAgent.onEvent(context,"NOT_ENOUGHSPACE_EX",
										"model:"
											+ android.os.Build.MODEL
											+ ":"
											+ tipMessage);
						ToastUtil.show(tipMessage, -1, 6000);
						
                        return;
                    } else {
                        EditorActivity.switchExportStorage(TrimActivity.this, tipResId, flag?1:0);
                    }
                              
                } else {
                    String tipMessage = ""
                            + getResources().getString(R.string.noenough_space_ex)
                            + ", "
                            + getResources().getString(
                                    R.string.noenough_space_ex_need) + " "
                            + size + " KB, "
                            + getResources().getString(R.string.noenough_space_ex_cur)
                            + " " + remainingSpace
                            + " KB ";
                    MobclickAgent.onEvent(context,"NOT_ENOUGHSPACE_EX",
							"model:"
								+ android.os.Build.MODEL
								+ ":"
								+ tipMessage);
                    ToastUtil.show(tipMessage, -1, 6000);
                    return;
                }
                
            }
			// Recreated in case the folder vanished since initViews. outputPath must be set here
			// because startShareActivity reads the field, not a parameter.
			outputDir = new File(FileManager.getDcimDirForStorage(3));
			if (!outputDir.exists()) {
				outputDir.mkdirs();
			}
			// getTrimFileName is used when the extension-less input name passes MathUtil.isValid,
			// a localized name otherwise; both keep the input's extension.
			if(MathUtil.isValid(FileUtil.getFileNameNoExt(inputName))){
				outputPath = outputDir + "/"
						+ FileManager.getTrimFileName(context,"."+FileUtil.getFileExtension(inputName),inputName);
			}else{
				outputPath = outputDir + "/"
						+ FileManager.getLocalizedFileName(context,"."+FileUtil.getFileExtension(inputName));
			}
			
			MobclickAgent.onEvent(context,"OUTPUT_QUICK_TRIM_TO_SAVE_SELECTED");
			LogUtil.info("TRIM_DEBUG", "111 $$ readyForVideoExport start:"+trimStart+",trim_end:"+trimEnd);
			// A nonzero trimDuration, set when preview overran trimEnd, wins over the handle
			// distance, so the exported end follows the played length from trimStartReal.
			if (trimDuration ==0) {
				trimDuration =trimEnd - trimStart;
			}
			// Compress width and height are 0 here, while the compress dialog passes real sizes.
			startShareActivity(0, 0, 0,  trimStartReal, trimStartReal + trimDuration);
			break;
			case 1:
				long remainingSpace1 = 0;
				long sizeno1 = FileUtil.getFileSize(inputPath);
				// Way 1 uses the unselected fraction at 2.2 bytes per byte. A 104,857,600-byte,
				// 120 s file with 30 s selected gives 90/120 = 0.75, and 104857600 × 2.2 × 0.75 /
				// 1024 = 168,960 KB.
				double durationno1 = (videoDuration-(trimEnd - trimStart))*1.0F / videoDuration;
				long size1 = (long) (sizeno1 * 2.2 * durationno1)/1024;
				int storageType1;
	            if (VideoEditorApplication.useSecondStorage()) {
	                storageType1 = 2;
	            } else {
	                storageType1 = 1;
	            }
	            remainingSpace1 =  Tools.getSdCardFreeKb(storageType1);
	            Tools.showExportSizeInfo(remainingSpace1, size1, 0, 0,sizeno1/1024);
	            int tipResId1 = R.string.export_not_enough_space_change_config_tip_sd_udisk;
	            // Same two-store space check as way 0, using the way-1 estimate.
	            if (size1 > remainingSpace1) {
	                if (VideoEditorApplication.hasSecondaryStorage) {
	                    // There are two SD card,determine whether there is enough space in another card
	                    
	                    boolean flag = true;
	                    if (storageType1 == 1) {
	                        remainingSpace1 = Tools.getSdCardFreeKb(2);
	                        tipResId1 = R.string.export_not_enough_space_change_config_tip_sd_udisk;
	                        flag = true;
	                    } else {
	                        remainingSpace1 = Tools.getSdCardFreeKb(1);
	                        tipResId1 = R.string.export_not_enough_space_change_config_tip_udisk_sd;
	                        flag = false;
	                    }
	                    if (size1 >= remainingSpace1) {
	                        String tipMessage = ""
	                                + getResources().getString(
	                                        R.string.noenough_space_ex)
	                                + ", "
	                                + getResources().getString(
	                                        R.string.noenough_space_ex_need) + " "
	                                + size1 + " KB, "
	                                + getResources().getString(R.string.noenough_space_ex_cur)
	                                + " " + remainingSpace1
	                                + " KB ";
	                        MobclickAgent.onEvent(context,"NOT_ENOUGHSPACE_EX",
									"model:"
										+ android.os.Build.MODEL
										+ ":"
										+ tipMessage);
							ToastUtil.show(tipMessage, -1, 6000);
							
	                        return;
	                    } else {
	                        EditorActivity.switchExportStorage(TrimActivity.this, tipResId1, flag?1:0);
	                    }
	                              
	                } else {
	                    String tipMessage = ""
	                            + getResources().getString(R.string.noenough_space_ex)
	                            + ", "
	                            + getResources().getString(
	                                    R.string.noenough_space_ex_need) + " "
	                            + size1 + " KB, "
	                            + getResources().getString(R.string.noenough_space_ex_cur)
	                            + " " + remainingSpace1
	                            + " KB ";
	                    MobclickAgent.onEvent(context,"NOT_ENOUGHSPACE_EX",
								"model:"
									+ android.os.Build.MODEL
									+ ":"
									+ tipMessage);
	                    ToastUtil.show(tipMessage, -1, 6000);
	                    return;
	                }
	                
	            }
				outputDir = new File(FileManager.getDcimDirForStorage(3));
				if (!outputDir.exists()) {
					outputDir.mkdirs();
				}
				if(MathUtil.isValid(FileUtil.getFileNameNoExt(inputName))){
					outputPath = outputDir + "/"
							+ FileManager.getTrimFileName(context,"."+FileUtil.getFileExtension(inputName),inputName);
				}else{
					outputPath = outputDir + "/"
							+ FileManager.getLocalizedFileName(context,"."+FileUtil.getFileExtension(inputName));
				}
				
				MobclickAgent.onEvent(context,"OUTPUT_QUICK_TRIM_TO_DELETE_SELECTED");
				
				if (trimDuration ==0) {
					trimDuration =trimEnd - trimStart;
				}
				// editType 3 with the same trimStartReal-based start and end as way 0.
				startShareActivity(3, 0, 0,  trimStartReal, trimStartReal + trimDuration);
				break;	
			default:
				break;
			}
	}

	/**
     * startTime:开始时间
     * endTime:结束时间
     */
	protected void startShareActivity(int editType, int compressWidth, int compressHeight, int startTime, int endTime) {
        // Everything the export needs travels in the "trim_bundle" Bundle: editType,
        // inputPathList, the current outputPath field, start and end in ms, and the compress width
        // and height.
        Intent intentShare = new Intent();
        intentShare.setClass(context, ShareActivity.class);
        intentShare.putExtra("path", "");
        intentShare.putExtra("exporttype", "1");
        intentShare.putExtra("exportduration", 0);
        intentShare.putExtra("tag", 2);
        intentShare.putExtra("enableads", true);
        intentShare.putExtra("export2share", true);

        Bundle bundle = new Bundle();
        bundle.putInt("editType", editType);
        bundle.putStringArrayList("inputPathList", inputPathList);
        bundle.putString("outputPath", outputPath);
        bundle.putString("outputPath2", "");
        bundle.putInt("startTime", startTime);
        bundle.putInt("endTime", endTime);
        bundle.putInt("compressWidth", compressWidth);
        bundle.putInt("compressHeight", compressHeight);
        intentShare.putExtra("trim_bundle", bundle);
        
        // Resets the application-wide export state before the share screen opens.
        VideoEditorApplication.exportingState = 0;
        
        context.startActivity(intentShare);
        // Finishing removes this screen from the back stack, so leaving the share screen does not
        // return here.
        finish();
    }
	
	/**
	 * Reads the source extras, prepares both output folders, sets the title from editorType and
	 * wires the back, export, compress and play buttons. The click handlers use trimSeekBar, so
	 * initTrimViews must have run first.
	 */
	public void initViews() {
		inputName = getIntent().getStringExtra("name");
		inputPath = getIntent().getStringExtra(pathExtra);
		editorType = getIntent().getStringExtra("editor_type");
		inputPathList.add(inputPath);
		
		@SuppressWarnings("unused")
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMddHHmm");
		@SuppressWarnings("unused")
		String nowTime = simpleDateFormat.format(new Date());

		

		createProgressDialog(this, getString(R.string.editor_triming));

		outputDir = new File(FileManager.getDcimDirForStorage(3));
		if (!outputDir.exists()) {
			outputDir.mkdirs();
		}
		cacheDir = new File(FileManager.getDcimDirForStorageBackup(3));
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		
		backButton = (RelativeLayout) findViewById(R.id.rl_back);
		titleView = (TextView) findViewById(R.id.tv_title);
        if (editorType.equals("trim")) {
            
            titleView.setText(R.string.editor_trim);
        } else if (editorType.equals("mp3")) {
            
            titleView.setText(R.string.main_mp3);
        } else if (editorType.equals("compress")
                || editorType.equals("compress_send")) {

            titleView.setText(R.string.editor_compress);
        }
        // **返回**按钮的监听器
        View.OnClickListener backOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        };
        backButton.setOnClickListener(backOnClickListener);
        
        musicExportButton = (RelativeLayout) findViewById(R.id.btn_music_export);
        musicExportButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	// Pauses the preview, fills an unset end, and needs more than 100 ms selected; a
            	// shorter range only shows invalid_param.
            	if (mediaPlayer != null && mediaPlayer.isPlaying() == true) {
					mediaPlayer.pause();
					trimSeekBar.setTriming(true);
				}
        		if (trimEnd==0) {
        			trimEnd =videoDuration;
				}
        		if (trimEnd - trimStart>100) {
        			long remainingSpace = 0;
        			// Audio estimate of 40,960 bytes per second, i.e. 40 KB per second; a 30 s
        			// range gives 40960 × 30 / 1024 = 1,200 KB.
        			long size = (long) (40960.0F * ((trimEnd - trimStart) / 1000.0F))/1024;
        			int storageType;
                    if (VideoEditorApplication.useSecondStorage()) {
                        storageType = 2;
                    } else {
                        storageType = 1;
                    }
                    remainingSpace =  Tools.getSdCardFreeKb(storageType);
                    Tools.showExportSizeInfo(remainingSpace, size, 0, 0, 0L);
                    int tipResId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                    if (size > remainingSpace) {
                        if (VideoEditorApplication.hasSecondaryStorage) {
                            // There are two SD card,determine whether there is enough space in another card
                            
                            boolean flag = true;
                            if (storageType == 1) {
                                remainingSpace = Tools.getSdCardFreeKb(2);
                                tipResId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                                flag = true;
                            } else {
                                remainingSpace = Tools.getSdCardFreeKb(1);
                                tipResId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                                flag = false;
                            }
                            if (size >= remainingSpace) {
                                String tipMessage = ""
                                        + getResources().getString(
                                                R.string.noenough_space_ex)
                                        + ", "
                                        + getResources().getString(
                                                R.string.noenough_space_ex_need) + " "
                                        + size + " KB, "
                                        + getResources().getString(R.string.noenough_space_ex_cur)
                                        + " " + remainingSpace
                                        + " KB ";
                                MobclickAgent.onEvent(context,"NOT_ENOUGHSPACE_EX",
										"model:"
											+ android.os.Build.MODEL
											+ ":"
											+ tipMessage);
								ToastUtil.show(tipMessage, -1, 6000);
								
                                return;
                            } else {
                                EditorActivity.switchExportStorage(TrimActivity.this, tipResId, flag?1:0);
                            }
                                      
                        } else {
                            String tipMessage = ""
                                    + getResources().getString(R.string.noenough_space_ex)
                                    + ", "
                                    + getResources().getString(
                                            R.string.noenough_space_ex_need) + " "
                                    + size + " KB, "
                                    + getResources().getString(R.string.noenough_space_ex_cur)
                                    + " " + remainingSpace
                                    + " KB ";
                            MobclickAgent.onEvent(context,"NOT_ENOUGHSPACE_EX",
									"model:"
										+ android.os.Build.MODEL
										+ ":"
										+ tipMessage);
                            ToastUtil.show(tipMessage, -1, 6000);
                            return;
                        }
                        
                    }
        			// The .mp3 is written to the backup folder, named like the video outputs but
        			// ending in ".mp3".
        			cacheDir =  new File(FileManager.getDcimDirForStorageBackup(3));
        			if (!cacheDir.exists()) {
        				cacheDir.mkdirs();
        			}
        			if(MathUtil.isValid(FileUtil.getFileNameNoExt(inputName))){
        				mp3OutputPath = cacheDir + "/"
								+ FileManager.getTrimFileName(context,".mp3",inputName);
        			}else{
                			mp3OutputPath = cacheDir + "/"
                					+ FileManager.getLocalizedFileName(context,".mp3");
        			}
        			MobclickAgent.onEvent(context,"OUTPUT_QUICK_ONE_VIDEO_TRANS_MP3");
        			// Clamped at 0 and passed on its own, apart from the start and end times.
        			int totalDuration = trimEnd - trimStart;
        			if (totalDuration < 0) {
        				totalDuration = 0;
        			}
        			
        			if (trimStart==0 && trimEnd==0) {
        				trimEnd =0;
        			}
        			// A range covering the whole video sets trimEnd to 0. With no trimDuration
        			// set, the end sent below then equals trimStartReal, and trimEnd stays 0
        			// afterwards, which the other paths read as unset.
        			if (trimStart==0 && trimEnd==videoDuration) {
        				trimEnd =0;
        			}
        			if (trimDuration ==0) {
        				trimDuration =trimEnd - trimStart;
        			}
					// A negative real start is clamped to 0 before the export call.
					if (trimStartReal < 0) {
						trimStartReal =0;
					}
        			// Unlike the video paths, this starts the export directly with editorType
        			// instead of going through ShareActivity.
        			Tools.startVideoExport(
        					TrimActivity.this,
        					0, inputPathList,
        					mp3OutputPath, "", trimStartReal, trimStartReal+trimDuration, 0, 0,
        					totalDuration, editorType);
        		}else {
	                ToastUtil.show(TrimActivity.this.context.getResources().getString(R.string.invalid_param), -1, 1);
                }
        		
            }
        });
        
        videoExportButton = (RelativeLayout) findViewById(R.id.btn_video_export);
        videoExportButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

				// Rejects the whole video (start 0 with an unset or full end) with export_info,
				// and any range of 100 ms or less with invalid_param, before pausing and asking
				// for the trim way.
				if (trimStart == 0&&(trimEnd==0||trimEnd==videoDuration)) {
					ToastUtil.show(context.getResources().getString(R.string.export_info), -1, 1);
					return;
				} else if(trimEnd - trimStart<=100){
					ToastUtil.show(context.getResources().getString(R.string.invalid_param), -1, 1);
					return;
				}
				
				if (mediaPlayer != null && mediaPlayer.isPlaying() == true) {
					mediaPlayer.pause();
					trimSeekBar.setTriming(true);
				}
				showExportChoice();
            }
        });
        compressButton = (RelativeLayout) findViewById(R.id.btn_video_compress);
        compressButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

				// The shorter side of the real frame size decides the options; a 1280×720 video
				// gives 720. A shorter side of 240 or less is refused before any dialog opens.
				int videoRealWidthHeight[] = Tools
						.getVideoRealWidthHeight(inputPath);
				int videoPixels = videoRealWidthHeight[0];
				if (videoRealWidthHeight[0] > videoRealWidthHeight[1]) {
					videoPixels = videoRealWidthHeight[1];
				}

				if (videoPixels <= 240) {
					ToastUtil.show(R.string.video_size_too_small);
				} else {
					if (trimEnd==0) {
						trimEnd =videoDuration;
					}
					if(trimEnd - trimStart<=100){
						ToastUtil.show(context.getResources().getString(R.string.invalid_param), -1, 1);
					}else{
						// The real width and height array goes to the dialog, which may rewrite it
						// for 1088-pixel frames.
						ArrayList<String> compressOptions = getCompressOptions(videoPixels);
						showCompressDialog(compressOptions,videoRealWidthHeight);
					}
				}
            }
        });
        
        playButton = (Button) findViewById(R.id.img_video);
        playButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	// Toggles play and pause and swaps the button image; nothing happens before a
            	// player exists. It calls the player directly, so the playing flag read by the
            	// progress handler is left as it is.
            	if(mediaPlayer!=null){
            		if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
						playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
						trimSeekBar.setTriming(true);
					} else {
						mediaPlayer.start();
						playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
						trimSeekBar.setTriming(false);
					}
            	}
            }
        });
        
	}
	

	
	/**
	 * Builds the labels from the shorter side. The list always starts at 240 and adds higher
	 * targets only below the source size, so list position matches the target order in
	 * showCompressDialog. Worked case: 720 gives 240, 320 and 480. 1088 stops at 720 like 1080
	 * does, and only sizes above 1088 also get 1080. An input of 240 or less gives an empty list.
	 */
	private ArrayList<String> getCompressOptions(int videoPixels) {
		ArrayList<String> arrayList = new ArrayList<String>();
		if (videoPixels > 240) {
			if (videoPixels <= 320) {
				arrayList.add(getString(R.string.compress_p240));
			} else if (videoPixels <= 480) {
				arrayList.add(getString(R.string.compress_p240));
				arrayList.add(getString(R.string.compress_p320));
			} else if (videoPixels <= 720) {
				arrayList.add(getString(R.string.compress_p240));
				arrayList.add(getString(R.string.compress_p320));
				arrayList.add(getString(R.string.compress_p480));
			} else if (videoPixels <= 1080) {
				arrayList.add(getString(R.string.compress_p240));
				arrayList.add(getString(R.string.compress_p320));
				arrayList.add(getString(R.string.compress_p480));
				arrayList.add(getString(R.string.compress_p720));
			} else if (videoPixels <= 1088) {
				// 1080*1088
				arrayList.add(getString(R.string.compress_p240));
				arrayList.add(getString(R.string.compress_p320));
				arrayList.add(getString(R.string.compress_p480));
				arrayList.add(getString(R.string.compress_p720));
			} else {
				arrayList.add(getString(R.string.compress_p240));
				arrayList.add(getString(R.string.compress_p320));
				arrayList.add(getString(R.string.compress_p480));
				arrayList.add(getString(R.string.compress_p720));
				arrayList.add(getString(R.string.compress_p1080));
			}
		}
		return arrayList;
	}
	
	/**
	 * The clicked position picks the target short side: 0→240, 1→320, 2→480, 3→720, 4→1080. The
	 * short side becomes the target and the long side is scaled to keep the aspect ratio, then cut
	 * down to a multiple of 8. For 1280×720 at position 0, round(1280 × 240 / 720) = 427, minus
	 * 427 % 8 = 3, gives 424×240.
	 */
	private void showCompressDialog(final ArrayList<String> arrayList,final int s[]) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_compress_select, null);
		final Dialog popDialog = new Dialog(context, R.style.Transparent);
		popDialog.setContentView(view);

		ListView listView = (ListView) popDialog
				.findViewById(R.id.compress_listview);
		CompressAdapter compressAdapter = new CompressAdapter(this, arrayList);
		// The first row starts marked; choosing any row runs the whole export at once.
		compressAdapter.setSelectedIndex(0);
		listView.setAdapter(compressAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int width = 0;
				int height = 0;
				int outWidthHeight[] = s;
				// Equal sides take the else branches, so a square video gets its width set to the
				// target.
				switch (position) {
				case 0:
					if(outWidthHeight[0] > outWidthHeight[1]){
						height =240;
						width = Math.round((outWidthHeight[0] * 1.0f * 240 / outWidthHeight[1]));
						width = width % 8 == 0 ? width : (width - width % 8);
					}else{
						width =240;
						height = Math.round((outWidthHeight[1] * 1.0f * 240 / outWidthHeight[0]));
						height = height % 8 == 0 ? height : (height - height % 8);
					}	
					break;
				case 1:
					if(outWidthHeight[0] > outWidthHeight[1]){
						height =320;
						width = Math.round((outWidthHeight[0] * 1.0f * 320 / outWidthHeight[1]));
						width = width % 8 == 0 ? width : (width - width % 8);
					}else{
						width =320;
						height = Math.round((outWidthHeight[1] * 1.0f * 320 / outWidthHeight[0]));
						height = height % 8 == 0 ? height : (height - height % 8);
					}	
					break;
				case 2:
					if(outWidthHeight[0] > outWidthHeight[1]){
						height =480;
						width = Math.round((outWidthHeight[0] * 1.0f * 480 / outWidthHeight[1]));
						width = width % 8 == 0 ? width : (width - width % 8);
					}else{
						width =480;
						height = Math.round((outWidthHeight[1] * 1.0f * 480 / outWidthHeight[0]));
						height = height % 8 == 0 ? height : (height - height % 8);
					}	
					break;
				case 3:
					if(outWidthHeight[0] > outWidthHeight[1]){
						// 特殊处理1088*1920转成720的情况，转为1920*1088
						if (outWidthHeight[0]*outWidthHeight[1]==2088960) {
							outWidthHeight[1] =1080;
						}
						height =720;
						width = Math.round((outWidthHeight[0] * 1.0f * 720 / outWidthHeight[1]));
						width = width % 8 == 0 ? width : (width - width % 8);
					}else{
						// 特殊处理1088*1920转成720的情况，转为1920*1088
						if (outWidthHeight[0]*outWidthHeight[1]==2088960) {
							outWidthHeight[0] =1080;
						}
						width =720;
						height = Math.round((outWidthHeight[1] * 1.0f * 720 / outWidthHeight[0]));
						height = height % 8 == 0 ? height : (height - height % 8);
					}	
					break;
				case 4:
					if(outWidthHeight[0] > outWidthHeight[1]){
						height =1080;
						width = Math.round((outWidthHeight[0] * 1.0f * 1080 / outWidthHeight[1]));
						width = width % 8 == 0 ? width : (width - width % 8);
					}else{
						width =1080;
						height = Math.round((outWidthHeight[1] * 1.0f * 1080 / outWidthHeight[0]));
						height = height % 8 == 0 ? height : (height - height % 8);
					}	
					break;
				}
				long remainingSpace = 0;
				// Compress estimate in KB is pixels × seconds × 1.2 bytes; 424×240 for 10 s is
				// 101,760 × 10 × 1.2 / 1024 = 1,192 KB.
				long size = (long) (width*height*((trimEnd - trimStart)/1000.0F)*1.2)/1024;
				int storageType;
                if (VideoEditorApplication.useSecondStorage()) {
                    storageType = 2;
                } else {
                    storageType = 1;
                }
                remainingSpace =  Tools.getSdCardFreeKb(storageType);
                Tools.showExportSizeInfo(remainingSpace, size, width, height, 0L);
                int tipResId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                // Same two-store space check as the other export paths, with this dialog's
                // estimate.
                if (size > remainingSpace) {
                    if (VideoEditorApplication.hasSecondaryStorage) {
                        // There are two SD card,determine whether there is enough space in another card
                        
                        boolean flag = true;
                        if (storageType == 1) {
                            remainingSpace = Tools.getSdCardFreeKb(2);
                            tipResId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                            flag = true;
                        } else {
                            remainingSpace = Tools.getSdCardFreeKb(1);
                            tipResId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                            flag = false;
                        }
                        if (size >= remainingSpace) {
                            String tipMessage = ""
                                    + getResources().getString(
                                            R.string.noenough_space_ex)
                                    + ", "
                                    + getResources().getString(
                                            R.string.noenough_space_ex_need) + " "
                                    + size + " KB, "
                                    + getResources().getString(R.string.noenough_space_ex_cur)
                                    + " " + remainingSpace
                                    + " KB ";
                            MobclickAgent.onEvent(context,"NOT_ENOUGHSPACE_EX",
									"model:"
										+ android.os.Build.MODEL
										+ ":"
										+ tipMessage);
							ToastUtil.show(tipMessage, -1, 6000);
							
                            return;
                        } else {
                            EditorActivity.switchExportStorage(TrimActivity.this, tipResId, flag?1:0);
                        }
                                  
                    } else {
                        String tipMessage = ""
                                + getResources().getString(R.string.noenough_space_ex)
                                + ", "
                                + getResources().getString(
                                        R.string.noenough_space_ex_need) + " "
                                + size + " KB, "
                                + getResources().getString(R.string.noenough_space_ex_cur)
                                + " " + remainingSpace
                                + " KB ";
                        MobclickAgent.onEvent(context,"NOT_ENOUGHSPACE_EX",
								"model:"
									+ android.os.Build.MODEL
									+ ":"
									+ tipMessage);
                        ToastUtil.show(tipMessage, -1, 6000);
                        return;
                    }
                    
                }
		
				outputDir = new File(FileManager.getDcimDirForStorage(3));
				if (!outputDir.exists()) {
					outputDir.mkdirs();
				}
				if(MathUtil.isValid(FileUtil.getFileNameNoExt(inputName))){
					outputPath = outputDir + "/"
							+ FileManager.getTrimFileName(context,"."+FileUtil.getFileExtension(inputName),inputName);
				}else{
						outputPath = outputDir + "/"
								+ FileManager.getLocalizedFileName(context,"."+FileUtil.getFileExtension(inputName));
				}
				
				MobclickAgent.onEvent(context,"OUTPUT_COMPRESS_"+width);
				
				// Same whole-video and real-start handling as the audio path before the
				// trimStartReal-based times go to startShareActivity.
				if (trimStart==0 && trimEnd==0) {
					trimEnd =0;
				}
				if (trimStart==0 && trimEnd==videoDuration) {
					trimEnd =0;
				}
				if (trimDuration ==0) {
					trimDuration =trimEnd - trimStart;
				}
				
				if (trimStartReal < 0) {
					trimStartReal =0;
				}
				startShareActivity(
						0, width, height, trimStartReal, trimStartReal+trimDuration);
				popDialog.dismiss();
			}
		});
		popDialog.show();
	}

	/**
	 * Empty; onCreate calls it between initViews and createPlayerHandler.
	 */
	public void afterInit() {

	}

	/**
	 * Analytics session pause, paired with onResume below.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * The activity-level click and touch listeners do nothing.
	 */
	@Override
	public void onClick(View v) {

	}

	/**
	 * Returning false leaves touches on the surfaces unconsumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		return false;
	}

	
	/**
	 * AbsMediaPlayer.getMediaPlayer chooses the implementation from useDefPlayer. Listeners are
	 * set before prepareAsync so the prepared callback, which carries the duration and triggers
	 * auto-start, reaches this activity.
	 */
	protected void preparePlayer(boolean useDefPlayer, String path,
			SurfaceHolder holder) {
		mediaPlayer = AbsMediaPlayer.getMediaPlayer(useDefPlayer);

        /* Register events to our listeners */
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnProgressUpdateListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        // reset, display and data source must all precede prepareAsync.
        mediaPlayer.reset();
        mediaPlayer.setDisplay(holder);
        mediaPlayer.setDataSource(path);
        mediaPlayer.prepareAsync();
        mediaPlayer.setFrameGrabMode(0);
    }

	/**
	 * Each SurfaceView's callback builds its own player type when its surface appears and releases
	 * that type when the surface goes away.
	 */
	protected void initSurfaces() {
		vlcSurfaceView = (SurfaceView) findViewById(R.id.player_surface_vlc);
        
        vlcSurfaceHolder = vlcSurfaceView.getHolder();
        vlcSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
	
        vlcSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
			
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				LogUtil.debug("emmaplayer", "destroyMediaPlayer\n");
				releasePlayer(false);
			}
			
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				preparePlayer(false, playlist.get(selectedIndex), vlcSurfaceHolder);
			}
			
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width,
					int height) {
				if(vlcSurfaceView.getVisibility() == View.VISIBLE) {
				}
				// Rebinds the display on any size or format change; it relies on surfaceCreated
				// having already set mediaPlayer.
				mediaPlayer.setDisplay(holder);
			}
		});       
        
        // Both surfaces use onTouch, which returns false.
        vlcSurfaceView.setOnTouchListener(this);
        
        defSurfaceView = (SurfaceView) findViewById(R.id.player_surface_def);
        defSurfaceView.setOnTouchListener(this);

        defSurfaceHolder = defSurfaceView.getHolder();
        defSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        defSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
			
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				releasePlayer(true);

			}
			
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				preparePlayer(true, playlist.get(selectedIndex), defSurfaceHolder);
			}
			
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width,
					int height) {
				mediaPlayer.setDisplay(holder);
			}
		});
	}
	
	/**
	 * These SeekBar callbacks are empty; the trim bar reports through its own listener set in
	 * initTrimViews.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Each player callback only wraps its arguments in a Message for playerHandler, so the
	 * handling runs on the UI thread that created the handler in onCreate. The what codes are
	 * matched in createPlayerHandler.
	 */
	@Override
	public void onBufferingUpdate(AbsMediaPlayer player, int percent) {
		Message message = new Message();
        message.obj = player;
        message.what = 16385;
        message.arg1 = percent;
        playerHandler.sendMessage(message);
	}

	@Override
	public void onCompletion(AbsMediaPlayer player) {
		Message message = new Message();
        message.obj = player;
        message.what = 16386;
        playerHandler.sendMessage(message);
	}

	/**
	 * Returns true after posting; the handler then shows openvideo_error and closes the screen.
	 */
	@Override
	public boolean onError(AbsMediaPlayer player, int what, int extra) {
		Message message = new Message();
        message.obj = player;
        message.what = 16387;
        message.arg1 = what;
        message.arg2 = extra;
        playerHandler.sendMessage(message);
        
		return true;
	}

	@Override
	public boolean onInfo(AbsMediaPlayer player, int what, int extra) {
		Message message = new Message();
        message.obj = player;
        message.what = 16388;
        message.arg1 = what;
        message.arg2 = extra;
        playerHandler.sendMessage(message);
        
        return true;
	}

	/**
	 * The duration goes in arg2, the same slot the progress message uses, so both handler cases
	 * read it identically.
	 */
	@Override
	public void onPrepared(AbsMediaPlayer player) {
		Message message = new Message();
        message.obj = player;
        message.what = 16389;
        message.arg2 = player.getDuration();
        playerHandler.sendMessage(message);
	}

	/**
	 * Current time goes in arg1 and duration in arg2.
	 */
	@Override
	public void onProgressUpdate(AbsMediaPlayer player, int time, int duration) {
		Message message = new Message();
        message.obj = player;
        message.what = 16390;
        message.arg1 = time;
        message.arg2 = duration;
        playerHandler.sendMessage(message);
	}

	@Override
	public void onVideoSizeChangedListener(AbsMediaPlayer player, int width,
			int height) {
		Message message = new Message();
        message.obj = player;
        message.what = 16391;
        message.arg1 = width;
        message.arg2 = height;
        playerHandler.sendMessage(message);
	}
	
	/**
	 * The timer is stopped on every call. The player is released only when its type matches the
	 * destroyed surface, so losing the hidden surface leaves the active player alone.
	 */
	protected void releasePlayer(boolean is_def_player) {
		LogUtil.info("TEST","$$$ destroyMediaPlayer");
		if (mediaPlayer != null) {
			mediaPlayer.setTimerStop(true);

			if(is_def_player == isDefPlayer(mediaPlayer)) {
				mediaPlayer.setDisplay(null);
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}
	
	/**
	 * Exact class-name match, so a subclass of DefMediaPlayer does not count.
	 */
	private static boolean isDefPlayer(Object obj) {
		return obj.getClass().getName().compareTo(DefMediaPlayer.class.getName()) == 0;
	}

	/**
	 * A VIEW intent plays its data URI as a one-item playlist; any other intent uses the
	 * "selected" (default 0) and "playlist" extras.
	 */
	protected void readIntentSource() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (action != null && action.equals(Intent.ACTION_VIEW)) {
            String path = intent.getDataString();
            selectedIndex = 0;
            playlist = new ArrayList<String>();
            playlist.add(path);
        } else {
            selectedIndex = intent.getIntExtra("selected", 0);
            playlist = intent.getStringArrayListExtra("playlist");
        }

		// With no playlist the activity finishes and onCreate stops before reading playlist.
		if (playlist == null || playlist.size()==0) {
			finish();
		}

    }

	/**
	 * new Handler() binds to the calling thread's Looper; it is created in onCreate, so messages
	 * run on the UI thread and may touch views.
	 */
	protected void createPlayerHandler() {
        playerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Becomes true when not in muted seek playback, so the time label follows the
                // position only during ordinary playback.
                boolean showTimeOnly = false;

                switch (msg.what) {
                case 16385:// 缓冲变化
                    if (playerReady) {
                    }
                    break;
                // Marks the player ready for either known player class and takes the duration
                // once. It fills an unset end, sets the bar range, then auto-starts the first time
                // only.
                case 16389:// 视频初始化完成
                    if (isDefPlayer(msg.obj) || isVlcPlayer(msg.obj)) {
                        playerReady = true;
                    }
                    // read video duration
                    int padMs = msg.arg2;
                    if (videoDuration <= 0 && padMs > 0) {
                        videoDuration = padMs;
                        if(trimEnd ==0){
                        	trimEnd =videoDuration;
                        }
                        if (!durationShown) {
                            endTimeView.setText(SystemUtility.getTimeMinSecFormt(videoDuration));
                            durationShown = true;
                        }
                        timeView.setText(SystemUtility.getTimeMinSecFormt(videoDuration));
                        trimSeekBar.setRange(trimStart, trimEnd, videoDuration);
                    }
                    startPlaybackIfReady();
                    trimSeekBar.setTriming(false);

                    break;
                // On completion the preview rewinds to trimStart, with the bar at 0 and the label
                // showing the range length.
                case 16386:// 视频播放完成
                    playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                    timeView.setText(SystemUtility.getTimeMinSecFormt(trimEnd-trimStart));
                    if (mediaPlayer!=null) {
                    	mediaPlayer.seekTo(trimStart);
					}
                    trimSeekBar.setProgress(0.0F);
                    trimSeekBar.setTriming(true);
                    break;
                // Any player error ends the screen after a toast.
                case 16387:// 视频播放出错
                    ToastUtil.show(getResources()
                            .getString(R.string.openvideo_error), -1, 1);
                    finish();
                    break;
                // Resizes whichever surface belongs to the player that reported the new size.
                case 16391:// 视频尺寸变化
                    AbsMediaPlayer player_ = (AbsMediaPlayer) msg.obj;
                    SurfaceView surface_ = isDefPlayer(player_) ? defSurfaceView : vlcSurfaceView;
                    int scaleMode_ = videoScaleMode;
                    adjustVideoSize(player_, surface_, scaleMode_);
                    break;
                // A progress message that arrives after the player was released is ignored.
                case 16390:// 更新当前播放进度
                    if (mediaPlayer == null) {
                        break;
                    }

                    // Duration fallback when the prepared message had none; here durationShown
                    // also guards setRange.
                    int padMs2 = msg.arg2;
                    if (videoDuration <= 0 && padMs2 > 0) {
                        videoDuration = padMs2;
                        if(trimEnd ==0){
                        	trimEnd =videoDuration;
                        }
                        if (!durationShown) {
                            endTimeView.setText(SystemUtility.getTimeMinSecFormt(videoDuration));
                            trimSeekBar.setRange(trimStart, trimEnd, videoDuration);
                            durationShown = true;
                        }
                    }

                    // A negative time means the player has no position yet, so the active handle's
                    // value stands in, e.g. trimStart after a start-handle drag.
                    int nTime = msg.arg1;
                    if (nTime < 0) {
                        if (activeSeekHandle == 0 && trimStart >= 0) {
                            nTime = trimStart;
                        } else if (activeSeekHandle == 1 && trimEnd >= 0) {
                            nTime = trimEnd;
                        } else {
                            nTime = 0;
                        }
                    }
                    LogUtil.info("TRIM_DEBUG", "MEDIA_PLAYER_PROGRESS_UPDATE curtime:" + nTime);

                    if (!playing) {
                        showTimeOnly = true;
                    }
                    // Muted playback after a seek: pause once the real position is known
                    if (playing) {
                    	LogUtil.info("TRIM_DEBUG", "$$MEDIA_PLAYER_PROGRESS_UPDATE pause mediaplayer");
						// For the start handle, a position equal to the requested start is
						// skipped. The first different one pauses and becomes trimStartReal:
						// asking for 10,000 and getting 9,960 stores 9,960. For the end handle the
						// player is only paused; trimEnd is not changed.
						if (activeSeekHandle == 0) {
							if(nTime == trimStart){
								LogUtil.info("TRIM_DEBUG", "$$Skip this loop");
							}else{
								pausePlayback();
								trimStartReal = nTime;
								LogUtil.info("TRIM_DEBUG","$$$ Success update trimStart:"
												+ trimStart
												+ ",trim_start_real:"
												+ trimStartReal);
							}
						} else {
							if(nTime == trimEnd){
								LogUtil.info("TRIM_DEBUG", "$$Skip this loop");
							}else{
								pausePlayback();
							}
						}
						
						
                        
                    }

                    // Only counts while the player reports playing, so an update that just paused
                    // above does not move the bar.
                    if ((nTime >= 0) && mediaPlayer.isPlaying()) {
                        currentTime = nTime;
                        lastPlayTime = currentTime;
                        LogUtil.info("TRIM_DEBUG", "$$MEDIA_PLAYER_PROGRESS_UPDATE trim_end:" + trimEnd + ",real_cur_time:" + currentTime);
                        
                        // Bar progress is the fraction through the range: position 25,000 within
                        // 10,000–40,000 gives 0.5.
                        if ((currentTime-trimStart >= 0) && (trimEnd - trimStart > 0)) {
                        	if (showTimeOnly) {
    							timeView.setText(SystemUtility.getTimeMinSecFormt(currentTime));
    						}
                        	trimSeekBar.setProgress((float)(currentTime-trimStart)/(trimEnd - trimStart));
    					}

                        // Allows 100 ms past trimEnd. With trimEnd 30,000 and position 30,150,
                        // playback stops, trimDuration becomes 30,150 − trimStartReal and the
                        // preview rewinds to trimStart.
                        if (trimEnd > 0 &&  currentTime- 100 > trimEnd) {
                        	// Moving the end handle or typing a new range clears trimDuration,
                        	// so the export paths recompute it from the new range.
                        	trimDuration = currentTime - trimStartReal;
                        	mediaPlayer.pause();
                        	trimSeekBar.setTriming(true);
                        	mediaPlayer.seekTo(trimStart);
                        	trimSeekBar.setProgress(0.0F);
                        	playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                        	timeView.setText(SystemUtility.getTimeMinSecFormt(trimEnd-trimStart));
                        }
                    }
                    break;

                default:
                    break;
                }
            }
        };
    }
	
	/**
	 * Decides by the lower-cased text from the last dot: "clip.MKV" gives ".mkv" and shows
	 * vlcSurfaceView. No dot or any other extension keeps defSurfaceView, and force_vlc_view
	 * overrides both.
	 */
	protected void updateSurfaceVisibility(String name, boolean force_vlc_view) {
		boolean is_def_view = true;
		{
			int nPos = name.lastIndexOf('.');
			if (nPos != -1) {
				String ext = name.substring(nPos).toLowerCase();
				if ((ext.compareTo(".flv") == 0) || (ext.compareTo(".hlv") == 0)
						|| (ext.compareTo(".m3u8") == 0)
						|| (ext.compareTo(".mkv") == 0)
						|| (ext.compareTo(".rm") == 0)
						|| (ext.compareTo(".rmvb") == 0)) {
					is_def_view = false;
				}
			}
		}
		
		if(force_vlc_view) {
			is_def_view = false;
		}

		defSurfaceView.setVisibility(is_def_view ? View.VISIBLE : View.GONE);
		vlcSurfaceView.setVisibility(is_def_view ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * Exact class-name match against VlcMediaPlayer.
	 */
	private static boolean isVlcPlayer(Object obj) {
		return (obj.getClass().getName().compareTo(VlcMediaPlayer.class.getName()) == 0) || 
		       (obj.getClass().getName().compareTo(VlcMediaPlayer.class.getName()) == 0);
	}
	
	/**
	 * Starts at most once per activity, and only after the prepared message and while a player
	 * exists; the button then shows pause.
	 */
	protected void startPlaybackIfReady() {
		if(!playbackStarted && playerReady && mediaPlayer != null) {
			mediaPlayer.start();
			playbackStarted = true;
			playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
		}
	}
	
	/**
	 * Fixes the buffer to the video size, fits a box into the screen by the mode's aspect ratio,
	 * then caps its height at the surface's current laid-out height. In mode 0, a 1080×1920 screen
	 * and a 1280×720 video give 0.5625 < 1.78, so dh = 1080 × 720 / 1280 = 607 and the box is
	 * 1080×607.
	 */
	protected void adjustVideoSize(AbsMediaPlayer player, SurfaceView surface, int scaleMode) {
        int vw = player.getVideoWidth();
        int vh = player.getVideoHeight();

        if (vw > 0 && vh > 0) {
        	surface.getHolder().setFixedSize(vw, vh);
        	DisplayMetrics metrics = new DisplayMetrics();  
            getWindowManager().getDefaultDisplay().getMetrics(metrics);  
            int width_screen = metrics.widthPixels;  
            int height_screen = metrics.heightPixels;  
        	
        	int dw = width_screen;
        	int dh = height_screen;
        	
        	int num = -1;
        	int den = -1;
        	
        	// Mode 1 fills the screen, mode 2 uses the raw video size, and modes 3–5 use fixed
        	// ratios; modes without num and den skip the fitting below.
        	switch (scaleMode) {
        	case 0:
        		// keep the video's own aspect ratio
        		num = vw;
        		den = vh;
        		break;
        	case 1:
        		break;
        	case 2:
        		// original video size
        		dw = vw;
        		dh = vh;
        		break;
        	case 3:
        		num = 4;
        		den = 3;
        		break;
        	case 4:
        		num = 16;
        		den = 9;
        		break;
        	case 5:
        		num = 16;
        		den = 10;
        		break;
        	default:
        		break;
        	}
        	
        	if(num > 0 && den > 0) {
        		// Whichever side is too long for num/den is shrunk and the other keeps the screen
        		// size; integer division rounds down.
        		if(dw / (double) dh > num / (double) den) {
        			dw = dh * num / den;
        		} else {
        			dh = dw * den / num;
        		}
        	}
        	
        	ViewGroup.LayoutParams lp = surface.getLayoutParams();
    		int max_h = surface.getBottom() - surface.getTop();
    		// The height cap scales width by the same factor: a 1080×607 box in a 500-pixel-tall
    		// surface becomes 1080 × 500 / 607 = 889 wide by 500.
    		if(max_h < dh) {
    			dw = dw * max_h / dh;
    			dh = max_h;
    		}
        	lp.width  = dw;
        	lp.height = dh;
			surface.setLayoutParams(lp);
			surface.invalidate();
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only request 1 with a result is handled, and its values are just logged.
		if(resultCode == Activity.RESULT_OK && 1 == requestCode && data != null){
			Bundle resultData = data.getExtras();
			if (resultData != null) {
				String musicPath=resultData.getString("path");
				String startTimeString=resultData.getString("starttime");
				String endTimeString=resultData.getString("endtime");
				LogUtil.info("cxs", "musicPath="+musicPath+"---startTimeString="+startTimeString+"---endTimeString="+endTimeString);
			}
			
		}
	}
	
	/**
	 * Pauses the preview when the screen is hidden; the player is released in onDestroy.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			trimSeekBar.setTriming(true);
		}
	}
	/**
	 * init Trim real time preview layout
	 */
	public void initTrimViews(){
		// Finds the labels and trim bar used by initViews' click handlers and by the player
		// handler.
		startTimeView = (TextView)findViewById(R.id.tx_trim_1);
		endTimeView = (TextView)findViewById(R.id.tx_trim_2);
		timeView = (TextView)findViewById(R.id.tv_touch_tip);
		
		trimSeekBar = (TrimToolSeekBar) findViewById(R.id.tool_video_seekbar);
		trimSeekBar.setSeekBarListener(new TrimToolSeekBar.SeekBarListener() {
			
			@Override
			public void onProgressChanged(TrimToolSeekBar seekBar, float progress) {
				// Maps the bar fraction into the range: progress 0.5 over 10,000–40,000 seeks to
				// 25,000.
				int currenTime = (int) ((trimEnd - trimStart) * progress) + trimStart;
				mediaPlayer.seekTo(currenTime);
			}
			
			@Override
			public void onRangeChanged(TrimToolSeekBar seekBar, float left,
					float right, int handle, MotionEvent event) {
				// Ignored until a player exists. Handle 0 moves the start and any other value
				// moves the end; with duration 120,000 and left 0.25, trimStart becomes 30,000.
				if (mediaPlayer != null) {
					if (handle == 0) {
						trimStart = (int) (videoDuration * left);
					} else {
						trimEnd = (int) (videoDuration * right);
						trimDuration = 0;
					}
					switch (event.getAction()) {
					// A press on a handle pauses playback and remembers that handle. A press with
					// handle -1 is not a drag, so the matching release does not seek.
					case MotionEvent.ACTION_DOWN:
						timeView.setText(SystemUtility.getTimeMinSecFormt(trimEnd-trimStart));
						if (handle != -1) {
							if (mediaPlayer.isPlaying()) {
								trimSeekBar.setProgress(0.0F);
								mediaPlayer.pause();
								trimSeekBar.setTriming(true);
								playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
							}
							activeSeekHandle = handle;
							seekDragging = true;
						} else {
							seekDragging = false;
						}
						break;
					// On release the player seeks to the dragged handle and plays muted; the
					// progress handler then pauses and, for the start handle, records
					// trimStartReal.
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						if (seekDragging) {
							timeView.setText(SystemUtility.getTimeMinSecFormt(trimEnd-trimStart));
							if (activeSeekHandle == 0) {
								startTimeView.setText(SystemUtility.getTimeMinSecFormt(trimStart));
								mediaPlayer.seekTo(trimStart);
							} else if (activeSeekHandle == 1) {
								endTimeView.setText(SystemUtility.getTimeMinSecFormt(trimEnd));
								mediaPlayer.seekTo(trimEnd);
							}
							startPlayback();
							LogUtil.info("TRIM_DEBUG","Start mediaplayer play. to get real timestamp after seek");
						}
						break;
					// Every move seeks to the dragged handle for a live frame and refreshes the
					// labels.
					case MotionEvent.ACTION_MOVE:
						timeView.setText(SystemUtility.getTimeMinSecFormt(trimEnd-trimStart));
						if (handle == 0) {
							startTimeView.setText(SystemUtility.getTimeMinSecFormt(trimStart));
							mediaPlayer.seekTo(trimStart);
						} else if (handle == 1) {
							endTimeView.setText(SystemUtility.getTimeMinSecFormt(trimEnd));
							mediaPlayer.seekTo(trimEnd);
						}
						lastPlayTime = trimStart;
						LogUtil.info("TRIM SEEK", "trim_start " + trimStart + ",trim_end " + trimEnd);
						break;
					}
				}
			}
		});
		trimSeekBar.setProgress(0.0F);
		
		final Button durationLeftSelection = (Button) findViewById(R.id.bt_duration_selection);
		durationLeftSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDurationDialog();
            }
        });
	}
	
	/**
	 * In trim real time preview
	 * show change trim time
	 */
	private void showDurationDialog() {
		// Needs a player and a known duration. The listener reads the chosen start and end from
		// the clicked view's int[] tag. On any change it updates the labels and bar, rewinds, and
		// plays muted with activeSeekHandle 0, so the next progress message records trimStartReal
		// for the new start.
		if (mediaPlayer != null && videoDuration > 0) {
			if(mediaPlayer.isPlaying()) {
                trimSeekBar.setProgress(0.0F);
				mediaPlayer.pause();
				trimSeekBar.setTriming(true);
                playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
            }
			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int[] tag = (int[]) v.getTag();
					boolean flag = false;
					if (tag[0] != trimStart) {
						trimStart = tag[0];
						startTimeView.setText(SystemUtility.getTimeMinSecFormt(trimStart));
						flag = true;
					}
					if (tag[1] != trimEnd) {
						trimEnd = tag[1];
						endTimeView.setText(SystemUtility.getTimeMinSecFormt(trimEnd));
						flag = true;
					}
					if (flag) {
						timeView.setText(SystemUtility.getTimeMinSecFormt(trimEnd-trimStart));
						trimSeekBar.setRange(trimStart, trimEnd, videoDuration);
						trimDuration = 0;
						trimSeekBar.setProgress(0.0F);
						mediaPlayer.seekTo(trimStart);
						startPlayback();
						activeSeekHandle = 0;
					}
				}
			};
			DialogUtils.showDurationInputDialog(context, listener, null, videoDuration, lastPlayTime, 
					trimStart, trimEnd);
		}	
	}
	
    /**
     * 创建进度对话框
     * */
	public static ProgressDialog createProgressDialog(Activity scnActivity,
			String msg) {
		// Returns a horizontal, cancelable dialog without showing it; the caller must call show.
		ProgressDialog dialog = new ProgressDialog(scnActivity);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setTitle("Please wait");
		dialog.setMessage(msg);
		dialog.setIcon(android.R.drawable.ic_menu_upload);
		dialog.setIndeterminate(false);
		dialog.setProgress(100);
		dialog.setCancelable(true);

		return dialog;
	}
	
	@Override
	public void onBackPressed() {
		// Closing is handed to VideoEditorApplication.closeActivity instead of the default back
		// behaviour.
		VideoEditorApplication.closeActivity(TrimActivity.this);
	}

	@Override
	protected void onDestroy() {
		// Any exception from stop or release is printed and teardown continues to super.onDestroy.
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}
	
	/**
	 * Start muted playback
	 */
	private void startPlayback() {
		// Plays muted so a seek confirmation is silent. playing = true tells the progress handler
		// to pause at the first confirmed position; volume errors are printed and ignored.
		if (mediaPlayer != null) {
			mediaPlayer.start();
			playing = true;
			try {
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setVolume(0f, 0f);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Pause playback
	 */
	private void pausePlayback() {
		// Clears playing before pausing so later progress messages treat playback as ordinary,
		// then restores full volume for the play button.
		if (mediaPlayer != null) {
			playing = false;
			mediaPlayer.pause();
			trimSeekBar.setTriming(true);
			try {
				mediaPlayer.setVolume(1.0f, 1.0f);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	}
