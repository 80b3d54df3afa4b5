/*
 * Holds the parameters for one VideoMuxer.nativeAudioVideoMux call as public fields. These cover
 * the video, audio, music and voice source paths and the output path, per-track volumes and
 * presence flags, trim times, and string lists for multi-segment volume and trim. Paths default to
 * empty strings, volumes to 1.0 and lists to null, so a caller fills in only what applies.
 */
package org.melvetor.danmaku.player;

import java.util.ArrayList;

public class AudioVideoMuxInfo {
	private static final long serialVersionUID = 1L;
	public String videoClipPath = "";
	public String originalAudioPath = "";
	public String bgMusicPath = "";
	public String bgVoicePath = "";
	public String outputFilePath = "";
	/**
	 * 原声、背景音乐、背景声的音量，默认 1.0
	 */
	public double originalAudioVolume = 1.0;
	public double bgMusicVolume = 1.0;
	public double bgVoiceVolume = 1.0;
	// 是否存在原声
	public int haveOriginAudioOrNot = 0;
	public int haveBGMusicOrNot = 0;
	public int haveBGVoiceOrNot = 0;
	public int trimStartTime = 0;
	public int trimEndTime = 0;
	/**
	 * 视频截短后视频文件的路径
	 */
	public String trimVideoClipPath = "";
	public int outputRotateOrNot = 0;
	//vol
	 public ArrayList<String>	OrignAudioMultiVolumeToBM	=	null;
	 /**
	  * Like the other multi-segment fields, these lists hold numbers as strings and stay null
	  * until a caller creates them.
	  */
	 public ArrayList<String> OrignAudioMultiVolumeToBV = null;
	 public ArrayList<String> BGMusicMultiVolume = null;
	 public ArrayList<String> BGVoiceMultiVolume = null;
	 public static final int MAX_VOLUME_ADJUST_NUMS = 10; 
	 public int HaveMultiVolumeAdjust;//是否含有多段音量调节
	 //trim
	 public ArrayList<String> BMTrimMultiStartTime  = null;// M:BGMusic;
	 public ArrayList<String> BMTrimMultiEndTime = null;
	 public ArrayList<String> BVTrimMultiStartTime  = null;// V:BGVoice;
     public ArrayList<String> BVTrimMultiEndTime = null;
     public int  BVVolumeMultiAdjustNum;//背景声的音量多段调节的总段数；
     public int  BMVolumeMultiAdjustNum;//背景音乐的音量多段调节的总段数；
     
     public int EnableGradualVolume;//是否开启渐变功能
     public int 	GraduleVolumeDuration;	//渐变 的总音频时长；
     public int TotoalMergeAudioTime;
     public String tmpFileDir;
	public AudioVideoMuxInfo(){
		
	}
	
	
}
