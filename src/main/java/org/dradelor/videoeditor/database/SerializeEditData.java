package org.dradelor.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The job handed to the native transcoder (trim, split, merge, compress, speed change). The
 * native code reads these fields by name, so the names and types must stay as they are.
 */
public class SerializeEditData implements Serializable {
	private static final long serialVersionUID = 1L;

	public int editType;
	public int inputFileTotalNum;
	public ArrayList<String> inputFilePath;
	public int compressWidth;
	public int compressHeight;

	public int trimMode;
	public int trimTotalNum;
	public int trimOnlyAudioOrNot;
	public int[] trimStartTime;
	public int[] trimDuration;
	public ArrayList<String> trimFilePath;
	public ArrayList<String> trimTmpFilePath;
	public ArrayList<String> trimTsFilePath;
	public ArrayList<String> trimTmpInputListFilePath;

	public int splitTotalNum;
	public int[] splitStartTime;
	public int[] splitDuration;
	public ArrayList<String> splitOutputFilePath;

	public int mergeTotalNum;
	public ArrayList<String> mergeTmpFilePath;
	public ArrayList<String> mergeOutputFilePath;

	public int ffSpeed;
	public int ffVideoVolume;
	public String ffTmpDir;
	public String blankAudioPath;
}
