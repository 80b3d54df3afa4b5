/*
 * Describes one VideoMuxer.nativeAVSplit call. Per-clip input, audio-output and trim-output path
 * lists run in parallel with per-clip trim flags and times, all kept as strings. Lists start null
 * and must be filled by the caller.
 */
package org.melvetor.danmaku.player;

import java.io.Serializable;
import java.util.ArrayList;

public class DemuxedAVInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public ArrayList<String> inputMediaClipPath = null;
	public ArrayList<String> outputAudioClipPath = null;
	public ArrayList<String> outputTrimMediaClipPath = null;
	//hasClipNums
	public int mediaClipTotalNum = 0;
	/**
	 * 标志该段是否需要截短
	 */
	public ArrayList<String> mediaClipNeedTrim = null;
	/**
	 * 截短开始位置
	 */
	public ArrayList<String> startTime = null;
	public ArrayList<String> endTime = null;
	public ArrayList<String> vidCLipsRealTime = null;
	public String oneMinueBlankAudioPath = null;

	public String tmpFileDir = null;

	public int totoalMergeAudioTime = 0;
	public DemuxedAVInfo(){
		
	}
}
