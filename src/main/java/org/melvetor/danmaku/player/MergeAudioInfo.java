/*
 * Describes one VideoMuxer.nativeAudioMerge call. It holds the input clip paths, the merged output
 * path, a temp directory and parallel per-clip lists of times, trim settings, durations and
 * volumes kept as strings. The overall volumes default to 1.0.
 */
package org.melvetor.danmaku.player;

import java.util.ArrayList;

public class MergeAudioInfo {
	private static final long serialVersionUID = 1L;
	
	public ArrayList<String> inputMediaClipPath = null;
	
	public String mergedAudioClipPath = null;
	public String oneMinueBlankAudioPath = null;

	public String tmpFileDir = null;

	public int soundedAudioClipTotalNum = 0;
	
	public ArrayList<String> startTime = null;
	public ArrayList<String> endTime = null;
	
	public ArrayList<String> audioTrimOrNot = null;
	public ArrayList<String> trimStartTime = null;
	public ArrayList<String> trimEndTime = null;

	public ArrayList<String> audioClipDuration = null;

	public int totoalMergeAudioTime = 0;
	public double originAudioVolume = 1.0;
	public double volume = 1.0;
	public ArrayList<String> InputMediaClipVol = null;
	
	public MergeAudioInfo(){

	}
}
