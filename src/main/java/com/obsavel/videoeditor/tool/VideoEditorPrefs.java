/*
 * Keeps the video editor's user settings, one-time tip counters and task flags in the Android
 * SharedPreferences file "VideoEditor", and exposes a few read-only values loaded from the bundled
 * videoeditor.properties resource. Every setter funnels into savePref and every reader into
 * getPref, so each value is stored as a string and parsed back by the reader, which falls back to
 * a default when the key is unset or the text does not parse. The shouldShow... methods are not
 * pure checks: each reads its counter, decides, and writes the updated counter back, so calling
 * one consumes a show. The properties map is filled once at class load and only read afterwards.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.obsavel.videoeditor.path.FileManager;
import com.obsavel.videoeditor.util.FileUtil;

import java.io.InputStream;
import java.util.Properties;

public class VideoEditorPrefs 
{
	/**
	 * Filled once by the static block below and afterwards only read, by the account, email and
	 * getProperty lookups; empty if loading failed.
	 */
	private static Properties properties = new Properties();
	
	/**
	 * Runs once at class load, before any method of this class executes. If the resource is
	 * missing, getResourceAsStream returns null and Properties.load throws NullPointerException,
	 * which is caught here, so properties stays empty and every lookup returns its default.
	 */
	static
	{
		try 
		{
			String filePath = "/videoeditor.properties";
			InputStream is = VideoEditorPrefs.class.getResourceAsStream(filePath);
			properties.load(is);
			is.close();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	
	public static String getQqAccount()
	{
		// The "" default means callers get an empty string, not null, when the key is absent or
		// the resource failed to load.
		String appQqAccount = properties.getProperty("account_qqs", "");
		return appQqAccount;
	}
	
	public static String getQqAccount2(){
		String appQqAccount2 = properties.getProperty("account_qqs2","");
		return appQqAccount2;
	}
	
	public static String getWechatAccount(){
		String appWeichatAccount = properties.getProperty("account_wechat","");
		return appWeichatAccount;
	}
	public static String getFeedbackEmail()
	{
		String feedbackEmail = properties.getProperty("feedback_receive_email","");
		return feedbackEmail;
	}
	
	/**
	 * 设置是否已经分享到facebook成功
	 * @param success
	 * @return
	 */
	public static boolean setSharedToFacebook(Context ctx,boolean success)
	{
	   // Stored as the text "true" or "false"; isSharedToFacebook parses it back.
	   return savePref(ctx, "shared_to_facebook_flag", ""+success);
	}
	
	public static boolean isSharedToFacebook(Context ctx)
	{
		boolean sharedToFacebook = false;
		try 
		{
			String facebookShare = getPref(ctx,"shared_to_facebook_flag");
			// Boolean.parseBoolean gives false for "" and for any text other than "true" in any
			// letter case, so an unset key reads as not shared.
			sharedToFacebook = Boolean.parseBoolean(facebookShare);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return sharedToFacebook;
	}
	
	/**
	 * 第一次使用相机录制(PIP、Music、Video)的时候,弹出提示框,提示结果录制完成后可以直接进行后续编辑,最多弹出3次
	 * @param ctx
	 * @return
	 */
	public static boolean shouldShowCameraMusicTip(Context ctx)
	{
		boolean shouldShow = false;
		int pop_count = 0;
		try 
		{
			// The counter is stored as decimal text; a missing key yields "" and leaves pop_count
			// at 0.
			String count = getPref(ctx, "camera_music_video_tip");
			if(!count.equals(""))
			{
				// Text that is not an integer throws NumberFormatException, which the empty catch
				// swallows, so pop_count stays 0 and the counter restarts at 1 on the write below.
				pop_count = Integer.parseInt(count);
			}
		} 
		catch (Exception e) 
		{
		    
		}
		
		Log.i("Prefs", "pop count="+pop_count);
		// Shows while fewer than 3 shows are recorded: stored "2" returns true and writes "3",
		// after which every call returns false and writes nothing.
		if(pop_count<3)
		{
			shouldShow = true;
		}
		if(shouldShow)
		{
			pop_count++;
			// Writing the incremented count is what enforces the cap, so a call made only to test
			// the condition still uses up one of the three shows.
			savePref(ctx, "camera_music_video_tip", ""+pop_count);
		}
		return shouldShow;
	}
	
	/**
	 * 用户预览页面每导出Video成功5次后弹出一次评论界面
	 * @param ctx
	 * @return
	 */
	public static boolean shouldShowExportEvaluateTip(Context ctx)
	{
		// Starts true, so the first call (key unset) shows the prompt, and a parse failure in the
		// try also leaves it true.
		boolean shouldShow = true;
		try 
		{
			String count_str = getPref(ctx, "export_evaluate_tips");
			if("".equals(count_str))
			{
				// The first call only seeds the counter at 0; the increment cycle begins on the
				// next call.
				setExportEvaluateCount(ctx, 0);
			}
			else
			{
				int count = Integer.parseInt(count_str);
				//计数为-1时不再弹出
				if(count==-1)
				{
					// A stored -1 switches the prompt off for good, and the counter is then left
					// untouched.
					shouldShow=false;
				}
				else
				{
					count++;
					setExportEvaluateCount(ctx, count);
					// Shows on every fifth call after seeding: counts 1 to 4 return false, 5
					// returns true, then 10, 15 and so on; e.g. stored "4" becomes 5, and 5%5==0
					// keeps shouldShow true.
					if(count%5!=0)
					{
						shouldShow = false;
					}
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return shouldShow;
	}
	
	/**
	 * 设置视频导出成功评分弹出计数
	 * @param ctx
	 * @param count
	 * @return
	 */
	public static boolean setExportEvaluateCount(Context ctx,int count)
	{
		// Passing -1 disables the export prompt permanently; any other value sets where the
		// modulo-5 cycle continues.
		return savePref(ctx, "export_evaluate_tips", ""+count);
	}
	
	
	/**
	 * 获取录制选择的视频分辨率
	 * @param ctx
	 * @return
	 */
	public static String getCaptureVideoDpi(Context ctx,int engineMode)
	{
		String dpi_default = "";
		try {
			// The key carries engineMode as a suffix, so each mode remembers its own choice, e.g.
			// engineMode 1 reads "capture_select_video_dpi1"; "" means nothing chosen yet.
			dpi_default = getPref(ctx, "capture_select_video_dpi"+engineMode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dpi_default;
	}
	/**
	 * 设置录制选择的视频分辨率
	 * @param ctx
	 * @param dpi
	 * @return
	 */
	public static boolean setCaptureVideoDpi(Context ctx,String dpi,int engineMode)
	{
		// Must build the key the same way as getCaptureVideoDpi, or the value will not be found
		// again.
		return savePref(ctx, "capture_select_video_dpi"+engineMode, dpi);
	}
	/**
	 * 获取录制选择的图片分辨率
	 * @param ctx
	 * @return
	 */
	public static String getCapturePhotoDpi(Context ctx,int engineMode)
	{
		String dpi_default = "";
		try {
			// Same per-mode key scheme as the video resolution, but under the photo prefix, so the
			// two choices never overwrite each other.
			dpi_default = getPref(ctx, "capture_select_photo_dpi"+engineMode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dpi_default;
	}
	/**
	 * 设置录制选择的图片分辨率
	 * @param ctx
	 * @param dpi
	 * @return
	 */
	public static boolean setCapturePhotoDpi(Context ctx,String dpi,int engineMode)
	{
		return savePref(ctx, "capture_select_photo_dpi"+engineMode, dpi);
	}
	
	/**
	 * 背景、图片设置时长时,第一次添加图片,给出提示,最多弹出3次
	 * @param ctx
	 * @return
	 */
	public static boolean shouldShowImageDurationTip(Context ctx)
	{
		boolean shouldShow = false;
		int pop_count = 0;
		try 
		{
			// Same three-show counter as shouldShowCameraMusicTip under its own key, so each tip
			// is capped independently.
			String count = getPref(ctx, "click_to_set_image_duration_flag");
			if(!count.equals(""))
			{
				pop_count = Integer.parseInt(count);
			}
		} 
		catch (Exception e) 
		{
		    
		}
		
		Log.i("Prefs", "pop count="+pop_count);
		if(pop_count<3)
		{
			shouldShow = true;
		}
		if(shouldShow)
		{
			pop_count++;
			savePref(ctx, "click_to_set_image_duration_flag", ""+pop_count);
		}
		return shouldShow;
	}
	
	/**
	 * 剪辑视频时由于视频需要静音,在第一次剪辑视频的时候会给出提示,最多弹出3次
	 * @param ctx
	 * @return
	 */
	public static boolean shouldShowVideoMuteTip(Context ctx)
	{
		boolean shouldShow = false;
		// getPref sits outside the try here; it catches its own exceptions and returns "", which
		// the empty check below handles.
		String count = getPref(ctx, "click_to_video_mute_flag");
		int pop_count = 0;
		try 
		{
			if(count.equals(""))
			{
				pop_count=0;
			}
			else
			{
				pop_count = Integer.parseInt(count);
			}
		} 
		catch (Exception e) 
		{
		   
		}
		Log.i("Prefs", "pop count="+pop_count);
		if(pop_count<3)
		{
			shouldShow = true;
		}
		if(shouldShow)
		{
			pop_count++;
			savePref(ctx, "click_to_video_mute_flag", ""+pop_count);
		}
		return shouldShow;
	}
	
	
	/**
	 * 在滑动关键帧列表每次添加风格和配乐时提示"长按移动位置!",最多弹出3次
	 * @param ctx
	 * @return
	 */
	public static boolean shouldShowMovePositionTip(Context ctx)
	{
		boolean shouldShow = false;
		// Stored counts 0, 1 and 2 show the tip and are written back as 1, 2 and 3; from 3 on
		// nothing is written.
		String count = getPref(ctx, "long_touch_to_move_position_flag");
		int pop_count = 0;
		try 
		{
			if(count.equals(""))
			{
				pop_count=0;
			}
			else
			{
				pop_count = Integer.parseInt(count);
			}
		} 
		catch (Exception e) 
		{
		   
		}
		Log.i("Prefs", "pop count="+pop_count);
		if(pop_count<3)
		{
			shouldShow = true;
		}
		if(shouldShow)
		{
			pop_count++;
			savePref(ctx, "long_touch_to_move_position_flag", ""+pop_count);
		}
		return shouldShow;
	}
	
	/**
	 * 选择主题添加到视频片段中时提示可以双击放大缩小,最多弹出3次
	 * @param ctx
	 * @return
	 */
	public static boolean shouldShowZoomTip(Context ctx)
	{
		boolean shouldShow = false;
		int pop_count = 0;
		try 
		{
			// A separate key means the zoom tip keeps its own three-show budget.
			String count = getPref(ctx, "click_to_zoom_flag");
			if(!count.equals(""))
			{
				pop_count = Integer.parseInt(count);
			}
		} 
		catch (Exception e) 
		{
		    
		}
		
		Log.i("Prefs", "pop count="+pop_count);
		if(pop_count<3)
		{
			shouldShow = true;
		}
		if(shouldShow)
		{
			pop_count++;
			savePref(ctx, "click_to_zoom_flag", ""+pop_count);
		}
		return shouldShow;
	}
	
	
	/**
	 * Uses the shared three-show pattern; any stored value of 3 or more, however it got there,
	 * suppresses the tip, because only pop_count<3 shows it.
	 */
	public static boolean shouldShowBgSizeTip(Context ctx)
	{
		boolean shouldShow = false;
		String count = getPref(ctx, "click_to_set_bg_size_flag");
		int pop_count = 0;
		try 
		{
			if(count.equals(""))
			{
				pop_count=0;
			}
			else
			{
				pop_count = Integer.parseInt(count);
			}
		} 
		catch (Exception e) 
		{
		   
		}
		Log.i("Prefs", "pop count="+pop_count);
		if(pop_count<3)
		{
			shouldShow = true;
		}
		if(shouldShow)
		{
			pop_count++;
			savePref(ctx, "click_to_set_bg_size_flag", ""+pop_count);
		}
		return shouldShow;
	}
	
	/**
	 * 批量处理页面开始批量压缩图片时会提示批量时长生效的情况,最多弹出3次
	 * @param ctx
	 * @return
	 */
	public static boolean shouldShowBatchDurationTip(Context ctx)
	{
		boolean shouldShow = false;
		// The key text is matched exactly; changing it would make devices read "" and show the tip
		// three more times.
		String count = getPref(ctx, "click_to_bath_duration_flag");
		int pop_count = 0;
		try 
		{
			if(count.equals(""))
			{
				pop_count=0;
			}
			else
			{
				pop_count = Integer.parseInt(count);
			}
		} 
		catch (Exception e) 
		{
		   
		}
		Log.i("Prefs", "pop count="+pop_count);
		if(pop_count<3)
		{
			shouldShow = true;
		}
		if(shouldShow)
		{
			pop_count++;
			savePref(ctx, "click_to_bath_duration_flag", ""+pop_count);
		}
		return shouldShow;
	}
	
	/**
	 * 片段裁剪页面裁剪左右边界时会提示拖动,最多弹出3次
	 * @param ctx
	 * @return
	 */
	public static boolean shouldShowTrimDragTip(Context ctx)
	{
		boolean shouldShow = false;
		// Counter for the trim-drag tip; shows on the first three calls, then stays false.
		String count = getPref(ctx, "click_to_trim_drag_flag");
		int pop_count = 0;
		try 
		{
			if(count.equals(""))
			{
				pop_count=0;
			}
			else
			{
				pop_count = Integer.parseInt(count);
			}
		} 
		catch (Exception e) 
		{
		   
		}
		Log.i("Prefs", "pop count="+pop_count);
		if(pop_count<3)
		{
			shouldShow = true;
		}
		if(shouldShow)
		{
			pop_count++;
			savePref(ctx, "click_to_trim_drag_flag", ""+pop_count);
		}
		return shouldShow;
	}
	
	/**
	 * A negative stored count is also below 3, so the tip keeps showing while the count climbs,
	 * e.g. "-2" shows and writes "-1".
	 */
	public static boolean shouldShowChooseFileTip(Context ctx)
	{
		boolean shouldShow = false;
		String count = getPref(ctx, "choose_file_flag");
		int pop_count = 0;
		try 
		{
			if(count.equals(""))
			{
				pop_count=0;
			}
			else
			{
				pop_count = Integer.parseInt(count);
			}
		} 
		catch (Exception e) 
		{
		   
		}
		Log.i("Prefs", "pop count="+pop_count);
		if(pop_count<3)
		{
			shouldShow = true;
		}
		if(shouldShow)
		{
			pop_count++;
			savePref(ctx, "choose_file_flag", ""+pop_count);
		}
		return shouldShow;
	}
	
	/**
	 * This and the following drag-axis counters skip the log line but otherwise apply the same
	 * three-show cap.
	 */
	public static boolean shouldShowStickerDragAxisTip(Context ctx)
	{
		boolean shouldShow = false;
		String count = getPref(ctx, "preview_sticker_drag_axis_flag");
		int pop_count = 0;
		try 
		{
			if(count.equals(""))
			{
				pop_count=0;
			}
			else
			{
				pop_count = Integer.parseInt(count);
			}
		} 
		catch (Exception e) 
		{
		}
		if(pop_count<3)
		{
			shouldShow = true;
		}
		if(shouldShow)
		{
			pop_count++;
			savePref(ctx, "preview_sticker_drag_axis_flag", ""+pop_count);
		}
		return shouldShow;
	}
	
	public static boolean shouldShowSubtitleDragAxisTip(Context ctx)
	{
		boolean shouldShow = false;
		// Independent of the sticker counter, so seeing one drag-axis tip does not use up the
		// other's shows.
		String count = getPref(ctx, "preview_subtitle_drag_axis_flag");
		int pop_count = 0;
		try 
		{
			if(count.equals(""))
			{
				pop_count=0;
			}
			else
			{
				pop_count = Integer.parseInt(count);
			}
		} 
		catch (Exception e) 
		{
		}
		if(pop_count<3)
		{
			shouldShow = true;
		}
		if(shouldShow)
		{
			pop_count++;
			savePref(ctx, "preview_subtitle_drag_axis_flag", ""+pop_count);
		}
		return shouldShow;
	}
	public static boolean shouldShowFontDragAxisTip(Context ctx)
	{
		boolean shouldShow = false;
		// Font drag-axis tip counter; stops at a stored count of 3.
		String count = getPref(ctx, "set_font_drag_axis_flag");
		int pop_count = 0;
		try 
		{
			if(count.equals(""))
			{
				pop_count=0;
			}
			else
			{
				pop_count = Integer.parseInt(count);
			}
		} 
		catch (Exception e) 
		{
		}
		if(pop_count<3)
		{
			shouldShow = true;
		}
		if(shouldShow)
		{
			pop_count++;
			savePref(ctx, "set_font_drag_axis_flag", ""+pop_count);
		}
		return shouldShow;
	}
	public static boolean shouldShowMusicDragAxisTip(Context ctx)
	{
		boolean shouldShow = false;
		// Music drag-axis tip counter; unparseable text resets the count to 0 before the
		// increment.
		String count = getPref(ctx, "preview_music_drag_axis_flag");
		int pop_count = 0;
		try 
		{
			if(count.equals(""))
			{
				pop_count=0;
			}
			else
			{
				pop_count = Integer.parseInt(count);
			}
		} 
		catch (Exception e) 
		{
		}
		if(pop_count<3)
		{
			shouldShow = true;
		}
		if(shouldShow)
		{
			pop_count++;
			savePref(ctx, "preview_music_drag_axis_flag", ""+pop_count);
		}
		return shouldShow;
	}
	
	public static boolean shouldShowDrawDragAxisTip(Context ctx)
	{
		boolean shouldShow = false;
		// Drawing drag-axis tip counter, capped at three shows like the others.
		String count = getPref(ctx, "preview_draw_drag_axis_flag");
		int pop_count = 0;
		try 
		{
			if(count.equals(""))
			{
				pop_count=0;
			}
			else
			{
				pop_count = Integer.parseInt(count);
			}
		} 
		catch (Exception e) 
		{
		}
		if(pop_count<3)
		{
			shouldShow = true;
		}
		if(shouldShow)
		{
			pop_count++;
			savePref(ctx, "preview_draw_drag_axis_flag", ""+pop_count);
		}
		return shouldShow;
	}
	
	public static boolean shouldShowMusicDefaultAddTip(Context ctx)
	{
		boolean shouldShow = false;
		// Default-music tip counter; the written value is the pre-increment count plus one.
		String count = getPref(ctx, "preview_music_default_add_flag");
		int pop_count = 0;
		try 
		{
			if(count.equals(""))
			{
				pop_count=0;
			}
			else
			{
				pop_count = Integer.parseInt(count);
			}
		} 
		catch (Exception e) 
		{
		}
		if(pop_count<3)
		{
			shouldShow = true;
		}
		if(shouldShow)
		{
			pop_count++;
			savePref(ctx, "preview_music_default_add_flag", "" + pop_count);
		}
		return shouldShow;
	}
	
	/**
	 * 记录当前版本号；已记录的版本号与当前版本相同时返回true，否则保存当前版本号并返回false
	 * @param ctx
	 * @return
	 */
	public static boolean shouldShowGuide(Context ctx)
	{
		// Stays false if the package lookup throws, and in that case nothing is saved.
		boolean bShow = false;
		try
		{
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			int verCode = info.versionCode;
			String showGuideFlag = getPref(ctx, "show_guide_flag");
			// versionCode is compared as decimal text: with stored "" and versionCode 30, this
			// saves "30" and returns false; the next call with 30 returns true until an update
			// changes versionCode.
			if((""+verCode).equals(showGuideFlag))
			{
				bShow = true;
			}
			else
			{
				savePref(ctx, "show_guide_flag", ""+verCode);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return bShow;
	}
	
	public static String getAppRunning(Context ctx)
	{
		String appRuning = "false";
		try
		{
			// Returns whatever setAppRunning stored. When the key was never set, getPref yields
			// "", which passes the null check, so callers can get "" rather than "false".
			String temp = VideoEditorPrefs.getPref(ctx, "set_app_runing_flag");
			if(temp!=null)
				appRuning = temp;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return appRuning;
	}
	
	/**
	 * 设置对应类型的音乐主题raw是否已保存flag
	 * @param ctx
	 * @return
	 */
	public static boolean setSaveMusicThemeRaw(Context ctx,boolean flag,int type)
	{
	   // The key is suffixed with type, so each type has its own flag, e.g. type 2 writes
	   // "is_save_music_theme_raw_flag2".
	   return savePref(ctx, "is_save_music_theme_raw_flag"+type, ""+flag);
	}
	
	/**
	 * 获取对应类型的音乐主题raw是否已保存flag
	 * @param ctx
	 * @return
	 */
	public static boolean isSaveMusicThemeRaw(Context ctx, int type)
	{
		boolean flag = false;
		try
		{
			String temp = getPref(ctx, "is_save_music_theme_raw_flag"+type);
			// An unset key returns false, which is also what parseBoolean would give; the check
			// just skips the call.
			if(!temp.equals(""))
			{
				flag = Boolean.parseBoolean(temp);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 设置剪裁模式选择3--1--9 16 flag
	 * @param ctx
	 * @return
	 */
	public static boolean setSquareModeChoose(Context ctx,int showSelect)
	{
	   // Stored as decimal text; getSquareModeChoose parses it back with 0 as the unset default.
	   return savePref(ctx, "square_mode_choose_flag", ""+showSelect);
	}
	
	/**
	 * 获取剪裁模式选择3--1--9 16 flag
	 * @param ctx
	 * @return
	 */
	public static int getSquareModeChoose(Context ctx)
	{
		int showSelect = 0;
		try
		{
			String temp = getPref(ctx, "square_mode_choose_flag");
			if(temp!=null && !temp.equals(""))
			{
				// Integer.valueOf throws on non-numeric text, and the catch leaves showSelect at
				// 0.
				showSelect = Integer.valueOf(temp);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return showSelect;
	}
	
	/**
	 * 视频剪辑的裁剪的方式 3--1--9 16
	 * @param ctx
	 * @return
	 */
	public static int getTrimVideoWay(Context ctx)
	{
		int showSelect = 0;
		try
		{
			String temp = getPref(ctx, "trim_video_way");
			if(temp!=null && !temp.equals(""))
			{
				// Parsed the same way as the square mode: 0 when unset or not an integer.
				showSelect = Integer.valueOf(temp);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return showSelect;
	}
	
	/**
	 * 设置视频剪辑的裁剪的方式 3--1--9 16
	 * @param ctx 
	 * @return
	 */
	public static boolean setTrimVideoWay(Context ctx,int showSelect)
	{
	   return savePref(ctx, "trim_video_way", ""+showSelect);
	}
	
	/**
	 * 视频剪辑的输出方式
	 * @param ctx
	 * @return
	 */
	public static int getExportType(Context ctx,int num)
	{		
		try
		{
			// num is both the default and the result: it is returned unchanged when the key is
			// unset or not an integer, and otherwise replaced by the stored value.
			String temp = getPref(ctx, "export_type");
			if(temp!=null && !temp.equals(""))
			{
				num = Integer.valueOf(temp);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return num;
	}
	
	/**
	 * 设置视频剪辑的输出方式
	 * @param ctx
	 * @return
	 */
	public static boolean setExportType(Context ctx,int num)
	{
	   return savePref(ctx, "export_type", ""+num);
	}
	
	/**
	 * 视频剪切界面点击保存图片 保存在背景中
	 * 
	 * @param ctx
	 * @param num
	 * @return 
	 * boolean
	 */
	public static boolean setOutputBackgroundType(Context ctx,int num){
		return savePref(ctx, "output_background_type", "" + num);
	}
	
	/**
	 * 视频剪切界面点击保存图片 保存在背景中
	 * 
	 * @param ctx
	 * @param num
	 * @return 
	 * int
	 */
	public static int getOutputBackgroundType(Context ctx, int num){
		try
		{
			// Same pattern as getExportType, so the caller's num decides the unset value.
			String temp = getPref(ctx, "output_background_type");
			if(temp!=null && !temp.equals(""))
			{
				num = Integer.valueOf(temp);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return num;
	}
	
	/**
	 * 是否可以录制前后景
	 * 
	 * @param ctx
	 * @param num
	 * @return 
	 * boolean
	 */
	public static boolean setForeBgExportCheck(Context ctx,int num){
		return savePref(ctx, "fore_bg_export_check_flag", "" + num);
	}
	
	/**
	 * 查询是否可以录制前后景
	 * 
	 * @param ctx
	 * @param num
	 * @return 
	 * int
	 */
	public static int getForeBgExportCheck(Context ctx, int num){
		try
		{
			// Returns the caller's num unless a stored integer is present.
			String temp = getPref(ctx, "fore_bg_export_check_flag");
			if(temp!=null && !temp.equals(""))
			{
				num = Integer.valueOf(temp);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return num;
	}
	
	public static int getVideoDecRgb24OrRgb565Flag(Context ctx, int num){
		try
		{
			// The caller supplies the default through num; a stored integer overrides it.
			String temp = getPref(ctx, "video_dec_rgb24_or_rgb565_check_flag");
			if(temp!=null && !temp.equals(""))
			{
				num = Integer.valueOf(temp);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return num;
	}
	
	public static boolean setVideoDecRgb24OrRgb565Flag(Context ctx,int num){
		return savePref(ctx, "video_dec_rgb24_or_rgb565_check_flag", "" + num);
	}
	
	public static boolean setOutputPathType(Context ctx,int num){
		return savePref(ctx, "output_path_type", "" + num);
	}
	
	/**
	 * Records the storage root that output now goes to and whether it is the removable card.
	 */
	public static boolean updateStoragePath(Context ctx,boolean isSecondStorage,String path){
		// Two separate committed writes; the method returns only the result of the path write.
		savePref(ctx, "storage_is_second", "" + isSecondStorage);
		return savePref(ctx, "storage_path", path);
	}
	
	public static int getOutputPathType(Context ctx, int num){
		try
		{
			// The caller's num is returned when "output_path_type" is unset or unparseable.
			String temp = getPref(ctx, "output_path_type");
			if(temp!=null && !temp.equals(""))
			{
				num = Integer.valueOf(temp);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return num;
	}
	
	/**
	 * 记录视频编辑界面上的预览画布的背景图
	 * @param ctx
	 * @param num
	 * @return 
	 * boolean
	 */
	public static boolean setVideoBackground(Context ctx,int num){
		return savePref(ctx, "video_background", "" + num);
	}
	/**
	 * 记录视频编辑界面上的预览画布的背景图
	 * @param ctx
	 * @param num
	 * @return 
	 * int
	 */
	public static int getVideoBackground(Context ctx, int num){
		try
		{
			// The caller-supplied num is the fallback when no integer is stored.
			String temp = getPref(ctx, "video_background");
			if(temp!=null && !temp.equals(""))
			{
				num = Integer.valueOf(temp);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return num;
	}
	
	public static boolean setDebugLogPath(Context ctx,String path){
		return savePref(ctx, "debug_log_path", path);
	}
	
	/**
	 * 记录用户是否已经开始导出的状态
	 * @param ctx
	 * @param flag
	 * @return 
	 * boolean
	 */
	public static boolean setExportFlag(Context ctx,String flag){
		// The caller's text is stored without conversion, so readers must compare the same
		// strings.
		return savePref(ctx, "export_flag", flag);
	}

	/**
	 * 记录 水印那里三个3D主题 被用户查看过的状态
	 * @param ctx
	 * @param open
	 * @return 
	 * boolean
	 */
	public static boolean setWatermarkOpenTheme3d(Context ctx,int open){
		return savePref(ctx, "watermark_open_theme3d_flag", "" + open);
	}
	
	public static int getWatermarkOpenTheme3d(Context ctx){
		// Returns 0 when the key is unset or not an integer.
		int returnFlag = 0;
		try
		{
			String temp = getPref(ctx, "watermark_open_theme3d_flag");
			if(temp!=null && !temp.equals(""))
			{
				returnFlag = Integer.valueOf(temp);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return returnFlag;
	}
	
	/**
	 * 记录new_editorclip是否第一次打开
	 * @param ctx
	 * @param isFirstTip
	 * @return 
	 * boolean
	 */
	public static boolean setNewEditorClipTip(Context ctx,boolean isFirstTip){
		return savePref(ctx, "set_new_editorclip_tip_flag", "" + isFirstTip);
	}
	
	public static boolean isNewEditorClipTip(Context ctx){
		// Defaults to true, so the screen counts as first-opened until setNewEditorClipTip stores
		// "false".
		boolean isFirstTip = true;
		try
		{
			String temp = getPref(ctx, "set_new_editorclip_tip_flag");
			if(temp!=null && !temp.equals(""))
			{
				isFirstTip = Boolean.parseBoolean(temp);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return isFirstTip;
	}
	
	/**
	 * 记录new_text_v2是否第一次打开
	 * @param ctx
	 * @param isFirstTip
	 * @return 
	 * boolean
	 */
	public static boolean setNewTextV2Tip(Context ctx,boolean isFirstTip){
		return savePref(ctx, "set_new_text_v2_tip_flag", "" + isFirstTip);
	}
	
	public static boolean isNewTextV2Tip(Context ctx){
		// Defaults to true until a "false" is stored by setNewTextV2Tip.
		boolean isFirstTip = true;
		try
		{
			String temp = getPref(ctx, "set_new_text_v2_tip_flag");
			if(temp!=null && !temp.equals(""))
			{
				isFirstTip = Boolean.parseBoolean(temp);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return isFirstTip;
	}
	
	/**
	 * 记录new_sticker_v2是否第一次打开
	 * @param ctx
	 * @param isFirstTip
	 * @return 
	 * boolean
	 */
	public static boolean setNewStickerV2Tip(Context ctx,boolean isFirstTip){
		return savePref(ctx, "set_new_sticker_v2_tip_flag", "" + isFirstTip);
	}
	
	public static boolean isNewStickerV2Tip(Context ctx){
		// Defaults to true until setNewStickerV2Tip stores "false".
		boolean isFirstTip = true;
		try
		{
			String temp = getPref(ctx, "set_new_sticker_v2_tip_flag");
			if(temp!=null && !temp.equals(""))
			{
				isFirstTip = Boolean.parseBoolean(temp);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return isFirstTip;
	}
	
	/**
	 * 记录首页素材库页面是否第一次打开
	 * @param ctx
	 * @param isFirstTip
	 * @return 
	 * boolean
	 */
	public static boolean setHomeMaterialTip(Context ctx,boolean isFirstTip){
		return savePref(ctx, "set_home_material_tip_flag", "" + isFirstTip);
	}
	
	public static boolean isHomeMaterialTip(Context ctx){
		// Any stored text other than "true" reads as false; unset reads as true.
		boolean isFirstTip = true;
		try
		{
			String temp = getPref(ctx, "set_home_material_tip_flag");
			if(temp!=null && !temp.equals(""))
			{
				isFirstTip = Boolean.parseBoolean(temp);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return isFirstTip;
	}
	
	/**
	 * 设置消息推送开关flag
	 * @param ctx
	 * @param alowFlag
	 * @return
	 */
	public static boolean setPushMessage(Context ctx,boolean alowFlag)
	{
	   return savePref(ctx, "set_push_message_flag", ""+alowFlag);
	}
	
	
	/**
	 * 判断是否允许接受推送消息
	 * @param ctx
	 * @return
	 */
	public static boolean isPushMessage(Context ctx)
	{
		// Push messages stay allowed by default; only stored text other than "true" turns them
		// off.
		boolean result = true;
		try 
		{
			String flag = getPref(ctx, "set_push_message_flag");
			if(!"".equals(flag))
			{
				result = Boolean.parseBoolean(flag);
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return result;				
	}
	
	/**
	 * 设置app是否在后台运行的状态值
	 * @param ctx
	 * @param flag
	 * @return
	 */
	public static boolean setAppRunning(Context ctx,String flag)
	{
	   // Stores the caller's text as is; getAppRunning hands it back unchanged.
	   return savePref(ctx, "set_app_runing_flag", flag);
	}
	
	/**
	 * 记录素材中心排序方式
	 * @param ctx
	 * @param sortType
	 * @return
	 */
	public static boolean setSortType(Context ctx,int sortType){
		return savePref(ctx, "sort_type", ""+sortType);
	}
	
	public static int getSortType(Context ctx){
		int sortType = 0;
		try {
			String flag = getPref(ctx, "sort_type");
			if(flag != null && !flag.equals("")){
				// 0 when unset; a non-numeric value is caught and also gives 0.
				sortType = Integer.parseInt(flag);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sortType;
	}
	
	/**
	 * 判断选择按宽高比还是逐像素
	 * @param ctx
	 * @return
	 */
	public static int getPhotoOption(Context ctx)
	{
		int i = 0;
		try
		{
			
			String photoOption = getPref(ctx, "set_photo_option");
			
			if(photoOption!=null&&!photoOption.equals(""))
			{
				 i = Integer.parseInt(photoOption);
			}
			
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		
		
		return i;
	}
	
	
	/**
	 * 记录选择按宽高比还是逐像素
	 * @param ctx
	 * @param photoOption
	 * @return
	 */
	public static boolean setPhotoOption(Context ctx,int photoOption)
	{
	   return savePref(ctx, "set_photo_option", photoOption+"");
	}
	
	/**
	 * 设置画质选择高或者普通
	 * @param ctx
	 * @param qualityOption
	 * @return
	 */
	public static boolean setQualityOption(Context ctx,int qualityOption)
	{
	   return savePref(ctx, "set_quality_option", qualityOption+"");
	}
	
	/**
	 * 记录信息
	 * @param ctx
	 * @param key
	 * @param value
	 * @return
	 */
	public static boolean savePref(Context ctx,String key,String value)
	{
		boolean result = false;
		
		try 
		{
			// The file name "VideoEditor" and MODE_PRIVATE must match getPref, or values would
			// land in a different preference file.
			SharedPreferences prefs = ctx.getSharedPreferences("VideoEditor", Context.MODE_PRIVATE);
			
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString(key, value);
			// commit() writes synchronously on the calling thread, and its boolean result is not
			// checked, so result=true means only that no exception was thrown.
			edit.commit();
			
			
			result = true;
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 取出记录信息
	 * @param ctx
	 * @param key
	 * @return
	 */
	public static String getPref(Context ctx,String key)
	{
		String result = "";
		
		try 
		{
			SharedPreferences pref = ctx.getSharedPreferences("VideoEditor", Context.MODE_PRIVATE);
			
			// A missing key returns "", which most readers in this class treat as unset; on an
			// exception result also stays "".
			result =  pref.getString(key,"");
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return result;
	}
	
	public static String getProperty(String key)
	{
		// Unlike the account getters, this returns null for a key the properties resource lacks.
		return properties.getProperty(key);
	}
	
	public static boolean setDraftBoxJsonUp(Context ctx, boolean isUp)
	{
		return savePref(ctx, "draft_box_json_up_flag", ""+isUp);
	}
	
	public static boolean isDraftBoxJsonUp(Context ctx)
	{
		// Defaults to true when the key is unset.
		boolean result = true;
		try 
		{
			String flag = getPref(ctx, "draft_box_json_up_flag");
			if(flag!=null && !flag.equals(""))
			{
				result = Boolean.parseBoolean(flag);
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return result;				
	}
	/**
	 * unlocker广告弹窗标志
	 * @param ctx
	 * @return
	 */
	public static boolean isUnlockerAd(Context ctx){
		boolean result = false;
		try 
		{
			// Defaults to false; only a stored "true" turns it on.
			String flag = getPref(ctx, "unlocker_ad_flag");
			if(flag!=null && !"".equals(flag))
			{
				result = Boolean.parseBoolean(flag);
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return result;		
	}
	/**
	 * 判断是不是轻量版解锁为普通版
	 * @param ctx
	 * @return
	 */
	public static int getLiteUnlockerPro(Context ctx)
	{
		int result = 0;
		try
		{
			String flag = getPref(ctx, "lite_unlocker_pro_flag");
			if (flag != null && !"".equals(flag))
			{
				// A stored value that is not an integer is caught below and returns 0.
				result = Integer.parseInt(flag);
			}else{
				//未记录时根据.lup.dat文件初始化标志
				if (FileUtil.readIntFromFile(FileManager.getDatabasesDir() + ".lup.dat") == 1) {
					setLiteUnlockerPro(ctx, 1);
				} else {
					setLiteUnlockerPro(ctx, 0);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	public static boolean setLiteUnlockerPro(Context ctx, int flag)
	{
		return savePref(ctx, "lite_unlocker_pro_flag", ""+flag);
	}
	
	
	/**
	 * 轻量版主页里升级到普通版提示
	 * @param ctx
	 * @return
	 */
	
	public static boolean shouldShowLiteToNormal(Context ctx,boolean isShown)
	{
		boolean shouldShow = false;
		int pop_count = 0;
		try 
		{
			String count = getPref(ctx, "lite_to_normal_version_flag");
			// pop_count stays 0 for a missing, empty or unparseable value, and 0 is the show
			// state.
			if(count!=null)
			{
				if(!count.equals(""))
				{
					pop_count = Integer.parseInt(count);
				}
			}
		} 
		catch (Exception e) 
		{}
		
		Log.i("Prefs", "pop count="+pop_count);
		// The tip shows only when the stored count is 0.
		if(pop_count==0)
		{
			shouldShow = true;
		}
		// With isShown false, the count runs 0, 1, 2, 3, 4 and wraps to 0 on reaching 5, so the
		// tip appears on one call in five; e.g. stored "4" gives no show and becomes 5, then 0.
		// With isShown true, the count resets to 0, so the next call shows again.
		pop_count ++;
		if(isShown)
			pop_count=0;
		else if(pop_count>=5)
			pop_count=0;
		
		// Written on every call, unlike the three-show counters, which stop writing once capped.
		savePref(ctx, "lite_to_normal_version_flag", ""+pop_count);
		return shouldShow;
	}
	
	
	/**
	 * 设置设置页面图标升级tips
	 * @param ctx
	 * @return
	 */
	public static boolean setSettingUpdateVerMain(Context ctx,int version,boolean isUp)
	{
		// Keyed per version, e.g. version 7 uses "setting_update_ver_main7", so a new version
		// starts from the default true in isSettingUpdateVerMain.
		return savePref(ctx, "setting_update_ver_main"+version, ""+isUp);
	}
	
	public static boolean isSettingUpdateVerMain(Context ctx,int version)
	{
		boolean result = true;
		try 
		{
			String flag = getPref(ctx, "setting_update_ver_main"+version);
			if(flag!=null && !flag.equals(""))
			{
				result = Boolean.parseBoolean(flag);
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return result;				
	}
	
	/**
	 * 设置setting和new里profunc和changelog的图标显示
	 * @param ctx
	 * @param isShow
	 * @return
	 */
	public static boolean setMainProfunAndChangelog(Context ctx,int version,boolean isShow)
	{
		// Per-version key; isMainProfunAndChangelog reads true for any version never written.
		return savePref(ctx, "main_profun_and_changelog"+version, ""+isShow);
	}
	
	public static boolean isMainProfunAndChangelog(Context ctx,int version)
	{
		boolean result = true;
		try 
		{
			String flag = getPref(ctx, "main_profun_and_changelog"+version);
			if(flag!=null && !flag.equals(""))
			{
				result = Boolean.parseBoolean(flag);
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return result;				
	}
	
	/**
	 * 判断录制界面FF速度选择倍数
	 * @param ctx
	 * @return
	 */
	public static int getFfSpeed(Context ctx)
	{
		int i = 0;
		try
		{
			// 0 when unset; only NumberFormatException is caught, as in getPhotoOption.
			String ffSpeed = getPref(ctx, "set_ff_speed");
			if(ffSpeed!=null&&!ffSpeed.equals(""))
			{
				i = Integer.parseInt(ffSpeed);
			}
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		return i;
	}
	
	
	/**
	 * 设置录制界面FF速度选择倍数
	 * @param ctx
	 * @param ffSpeed
	 * @return
	 */
	public static boolean setFfSpeed(Context ctx,int ffSpeed)
	{
	   return savePref(ctx, "set_ff_speed", ffSpeed+"");
	}
	
	/**
	 * 记录开发者选择的视频输出尺寸大小
	 * @param ctx
	 * @param value
	 * @return
	 */
	public static boolean setSelfExportSizeTestValue(Context ctx,String value)
	{
	   return savePref(ctx, "self_export_size_test_value", value);
	}
	public static String getSelfExportSizeTestValue(Context ctx){
		String value = null;
		try
		{
			// Yields "" when unset, because getPref supplies that default.
			value = getPref(ctx, "self_export_size_test_value");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return value;
	}
	
	
	/**
	 * 保存不支持导出大尺寸视频时弹出提示框的状态
	 * @param ctx
	 * @param value
	 * @return
	 */
	public static boolean setExportFloatUnallowTips(Context ctx,int value)
	{
	   // Stored as decimal text under its own key.
	   return savePref(ctx, "export_float_unallow_tips", ""+value);
	}
	
	/**
	 * 弹出后台导出提示条件设置
	 * @param ctx
	 * @return
	 */
	public static boolean shouldShowBackgroundExportTip(Context ctx)
	{
		boolean shouldShow = false;
		try 
		{
			String count_str = getPref(ctx, "background_export_tips");
			if("".equals(count_str))
			{
				// The first call only seeds the counter at 0 and returns false.
				setBackgroundExportTips(ctx, 0);
			}
			else
			{
				int count = Integer.parseInt(count_str);
				//计数为-1时不再弹出
				if(count!=-1)
				{
					count++;
					setBackgroundExportTips(ctx, count);
					// Calls 2 to 5 store 1 to 4 and return false; from the sixth call on the count
					// is at least 5, so the tip shows every time until -1 is stored, e.g. stored
					// "4" becomes 5 and returns true.
					if(count>=5)
					{
						shouldShow=true;
					}
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return shouldShow;
	}
	
	/**
	 * 设置后台导出提示弹窗
	 * @param ctx
	 * @param value
	 * @return
	 */
	public static boolean setBackgroundExportTips(Context ctx,int value)
	{
	   return savePref(ctx, "background_export_tips", ""+value);
	}
	
	/**
	 * 激活此应用程序的任务
	 * @param ctx
	 * @return
	 */
	public static boolean isBeproActivateTask(Context ctx)
	{
		boolean result = false;
		try 
		{
			// Task flags default to false until "true" is stored.
			String flag = getPref(ctx, "bepro_activate_task");
			if(!"".equals(flag))
			{
				result = Boolean.parseBoolean(flag);
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return result;				
	}
	
	public static boolean setBeproActivateTask(Context ctx,boolean flag)
	{
		return savePref(ctx, "bepro_activate_task", ""+flag);
	}
	
	/**
	 * 学习BEPRO剪辑技巧任务
	 * @param ctx
	 * @return
	 */
	public static boolean isBeproLearnEditingSkillTask(Context ctx)
	{
		boolean result = false;
		try 
		{
			// Reads false for an unset key or any text other than "true".
			String flag = getPref(ctx, "bepro_learn_editing_skill_task");
			if(!"".equals(flag))
			{
				result = Boolean.parseBoolean(flag);
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return result;				
	}
	
	public static boolean setBeproLearnEditingSkillTask(Context ctx,boolean flag)
	{
		return savePref(ctx, "bepro_learn_editing_skill_task", ""+flag);
	}
	
	/**
	 * BEPRO学习剪辑技巧任务的子任务
	 * @param ctx
	 * @return
	 */
	public static boolean isBeproLearnEditingSkillSubtask(Context ctx,int position)
	{
		boolean result = false;
		try 
		{
			// Each subtask has its own key suffixed by position, e.g. position 3 reads
			// "bepro_learn_editing_skill_subtask_3".
			String flag = getPref(ctx, "bepro_learn_editing_skill_subtask_"+position);
			if(!"".equals(flag))
			{
				result = Boolean.parseBoolean(flag);
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return result;
	}
	
	public static boolean setBeproLearnEditingSkillSubtask(Context ctx,boolean flag,int position)
	{
		return savePref(ctx, "bepro_learn_editing_skill_subtask_"+position, ""+flag);
	}
	
	/**
	 * 关注Facebook任务
	 * @param ctx
	 * @return
	 */
	public static boolean isBeproFollowFacebookTask(Context ctx)
	{
		boolean result = false;
		try 
		{
			// Defaults to false until setBeproFollowFacebookTask stores true.
			String flag = getPref(ctx, "bepro_follow_facebook_task");
			if(!"".equals(flag))
			{
				result = Boolean.parseBoolean(flag);
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return result;
	}
	
	public static boolean setBeproFollowFacebookTask(Context ctx,boolean flag)
	{
		return savePref(ctx, "bepro_follow_facebook_task", ""+flag);
	}
	
	/**
	 * 分享BEPRO好友任务
	 * @param ctx
	 * @return
	 */
	public static boolean isBeproSharedToFriendTask(Context ctx)
	{
		boolean result = false;
		try 
		{
			// Defaults to false until setBeproSharedToFriendTask stores true.
			String flag = getPref(ctx, "bepro_shared_to_friend_task");
			if(!"".equals(flag))
			{
				result = Boolean.parseBoolean(flag);
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return result;
	}
	
	public static boolean setBeproSharedToFriendTask(Context ctx,boolean flag)
	{
		return savePref(ctx, "bepro_shared_to_friend_task", ""+flag);
	}
	
	/**
	 * 观看广告任务
	 * @param ctx
	 * @return
	 */
	public static boolean isBeproWatchVideoAdsTask(Context ctx)
	{
		boolean result = false;
		try 
		{
			// Defaults to false until setBeproWatchVideoAdsTask stores true.
			String flag = getPref(ctx, "bepro_watch_video_ads_task");
			if(!"".equals(flag))
			{
				result = Boolean.parseBoolean(flag);
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return result;
	}
	
	public static boolean setBeproWatchVideoAdsTask(Context ctx,boolean flag)
	{
		return savePref(ctx, "bepro_watch_video_ads_task", ""+flag);
	}
	
	public static boolean isNewThemeDownload(Context ctx){
		boolean result = false;
		try 
		{
			// Defaults to false when unset.
			String flag = getPref(ctx, "new_theme_download");
			if(!"".equals(flag))
			{
				result = Boolean.parseBoolean(flag);
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return result;	
	}
	
	public static boolean setNewThemeDownload(Context ctx,boolean flag){
		return savePref(ctx, "new_theme_download", ""+flag);
	}
	
	public static boolean isNewMultiMusic(Context ctx){
		boolean result = false;
		try 
		{
			// Defaults to false when unset.
			String flag = getPref(ctx, "new_multi_music");
			if(!"".equals(flag))
			{
				result = Boolean.parseBoolean(flag);
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return result;	
	}
	
	public static boolean setNewMultiMusic(Context ctx,boolean flag){
		return savePref(ctx, "new_multi_music", ""+flag);
	}
	
	public static boolean isNewProEditMusic(Context ctx){
		boolean result = false;
		try 
		{
			// Defaults to false when unset.
			String flag = getPref(ctx, "new_pro_edit_music");
			if(!"".equals(flag))
			{
				result = Boolean.parseBoolean(flag);
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return result;	
	}
	
	public static boolean setNewProEditMusic(Context ctx,boolean flag){
		return savePref(ctx, "new_pro_edit_music", ""+flag);
	}
	
	/**
	 * 显示时长调整tips条件设置
	 * @param ctx
	 * @return
	 */
	public static boolean shouldShowDurationAdjustTip(Context ctx)
	{
		boolean shouldShow = false;
		try
		{
			String count_str = getPref(ctx, "duration_adjust_tips");
			if("".equals(count_str))
			{
				// The first call only seeds the counter at 0 and returns false.
				setDurationAdjustTips(ctx, 0);
			}
			else
			{
				int count = Integer.parseInt(count_str);
				//计数为-1时不再弹出
				if(count!=-1)
				{
					count++;
					setDurationAdjustTips(ctx, count);
					// Any count of at least 1 shows, so after seeding every call returns true
					// until -1 is stored, and the stored count keeps growing.
					if(count>=1)
					{
						shouldShow=true;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return shouldShow;
	}
	
	/**
	 * 设置时长调整提示框弹窗设置
	 * @param ctx
	 * @param value
	 * @return
	 */
	public static boolean setDurationAdjustTips(Context ctx,int value)
	{
	   return savePref(ctx, "duration_adjust_tips", ""+value);
	}
	
	public static boolean setHwEncoderErr(Context ctx, boolean isErr)
	{
		return savePref(ctx, "hw_encoder_err", ""+isErr);
	}
	
	public static boolean isHwEncoderErr(Context ctx)
	{
		boolean result = false;
		try
		{
			String flag = getPref(ctx, "hw_encoder_err");
			// parseBoolean of an unset "" gives false, so no empty check is needed.
			result = Boolean.parseBoolean(flag);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 第一次拖动不同clip时显示提示信息,最多弹出3次
	 * @param ctx
	 * @return
	 */
	public static boolean shouldShowDifferentClipDurationTip(Context ctx)
	{
		boolean shouldShow = false;
		// Last of the three-show counters; clip-duration tips show on the first three calls only.
		String count = getPref(ctx, "display_different_clip_duration_flag");
		int pop_count = 0;
		try
		{
			if(count.equals(""))
			{
				pop_count=0;
			}
			else
			{
				pop_count = Integer.parseInt(count);
			}
		}
		catch (Exception e)
		{

		}
		if(pop_count<3)
		{
			shouldShow = true;
		}
		if(shouldShow)
		{
			pop_count++;
			savePref(ctx, "display_different_clip_duration_flag", ""+pop_count);
		}
		return shouldShow;
	}
}
