package org.dradelor.videoeditor.database;

/**
 * What the native snapshot reads: take the frame at SnapshotTimeSpot (ms) of inputFilePath and
 * write it to outputFilePath, working in tempDir.
 */
public class ProjectDatabase {

	public static class ProjectData {
		public String inputFilePath;
		public String outputDir;
		public String tempDir;
		public String outputFilePath;
		public String emptyAudioPath;
		public int SnapshotTimeSpot;
	}

	public ProjectData mProjdata = new ProjectData();

	public ProjectDatabase(String inputFilePath, String outputDir, String tempDir) {
		mProjdata.inputFilePath = inputFilePath;
		mProjdata.outputDir = outputDir;
		mProjdata.tempDir = tempDir;
	}
}
