/*
 * Wraps a RandomAccessFile opened in read-write mode and moved to a start offset, so buffers
 * passed to the synchronized write method are stored one after another from that offset; close
 * releases the file.
 */
package com.obsavel.videoeditor.gsonentity;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;

public class FileAccess implements Serializable {
	
	private RandomAccessFile oSavedFile;
	private long nPos;
	
	public FileAccess() throws IOException {
		this("", 0);
	}
	
	public FileAccess(String sName, long nPos) throws IOException {
		oSavedFile = new RandomAccessFile(sName, "rw");
		this.nPos = nPos;
		oSavedFile.seek(nPos);
	}

	public synchronized int write(byte[] buff, int off, int len) throws IOException {
		oSavedFile.write(buff, off, len);
		return len;
	}

	public void close() throws IOException {
		oSavedFile.close();
	}
}
