/*
 * Gets the bytes for one request from a timestamped cache file, or from the network on a miss, and
 * hands the parsed outcome to the listener through a Handler. load decides whether cache age
 * matters and starts LoadThread. LoadThread calls readCache, then on a miss fetches and calls
 * writeCache, and ends with notifyData or notifyError. Subclasses fill result or error in onData
 * and onError. CallbackHandler reads those shared fields only after the notify method has posted
 * its message, so they must be set first.
 */
package com.torberio.fontsdk.cache;

import android.content.Context;
import android.os.Handler;

import com.torberio.download.FontDownloader;
import com.torberio.fontsdk.FontConfig;
import com.torberio.fontsdk.callback.ObjectListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

abstract class CacheRequest {

	String url;
	Context context;
	ObjectListener listener;
	protected String fileName = "catch.dat";
	/**
	 * Default lifetime in milliseconds: 24*60*60*1000 = 86,400,000, which is one day.
	 */
	protected long cacheDuration = 24 * 60 * 60 * 1000;
	/**
	 * Cleared only by load when there is no network, so a stale file is still served.
	 */
	private boolean checkExpiry = true;
	Object result;
	String error;
	/**
	 * Built along with the request, so it binds to the Looper of the thread that constructs the
	 * request, and listener callbacks run on that thread.
	 */
	private Handler handler = new CallbackHandler(this);

	public void setListener(final ObjectListener listener) {
		this.listener = listener;
	}

	public abstract void onError(String msg);

	public abstract void onData(byte[] data);

	// cache file layout: 8-byte little-endian write time, then the payload
	public byte[] readCache() {
		byte[] bytes = null;
		File cacheFile = new File(FontConfig.cacheDir + fileName);
		if (cacheFile.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(cacheFile);
				byte[] expiryBytes = new byte[8];
				fis.read(expiryBytes);
				long expiryTime = expiryBytes[0] & 0xff | (long) (expiryBytes[1] & 0xff) << 8
						| (long) (expiryBytes[2] & 0xff) << 16 | (long) (expiryBytes[3] & 0xff) << 24
						| (long) (expiryBytes[4] & 0xff) << 32 | (long) (expiryBytes[5] & 0xff) << 40
						| (long) (expiryBytes[6] & 0xff) << 48 | (long) (expiryBytes[7] & 0xff) << 56;
				// Example: a stamp written at T is accepted until T+86,400,000 ms with the default
				// duration; with checkExpiry off, any age passes.
				if (!checkExpiry || expiryTime + cacheDuration > System.currentTimeMillis()) {
					// The cast applies to the length before 8 is subtracted; a file shorter than 8
					// bytes gives a negative size, which throws and ends in deleteCache.
					bytes = new byte[(int) cacheFile.length() - 8];
					int r, n = 0;
					// read may return fewer bytes than asked, so the loop keeps reading until the
					// buffer is full or the stream ends.
					while (n < bytes.length) {
						r = fis.read(bytes, n, bytes.length - n);
						if (r < 0) {
							break;
						}
						n += r;
					}
					// A short file is treated as damaged: the throw goes to the catch, which
					// deletes it.
					if (n != bytes.length) {
						throw new IOException("Could not completely read file ");
					}
				}
			} catch (Exception e) {
				deleteCache();
				e.printStackTrace();
			} finally {
				FontDownloader.closeQuietly(fis);
			}
		}
		return bytes;
	}
	
	public Context getContext() {
		return context;
	}

	final void notifyError(final String msg) {
		onError(msg);
		if (listener != null) {
			handler.sendEmptyMessage(1);
		}
	}

	final void notifyData(final byte[] data) {
		onData(data);
		if (listener != null) {
			// onData has already run, so a null result here means the payload failed to parse or
			// was refused, and it is reported as a failure carrying error.
			if (result == null) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(0);
			}
		}
	}
	
	public void load() {
		int working = FontDownloader.getNetworkType(context);
		if (working == -1) {
			// offline: accept an expired cache
			checkExpiry = false; 
		}
		LoadThread thread = new LoadThread(this);
		thread.start();
	}

	final void writeCache(final byte[] data) {
		if (data == null) {
			deleteCache();
			return;
		} else if (data.length <= 30) {
			deleteCache();
			return;
		}
		File pathFile = new File(FontConfig.cacheDir);
		if (!pathFile.exists()) {
			pathFile.mkdirs();
		}
		File cacheFile = new File(FontConfig.cacheDir + fileName);
		cacheFile.deleteOnExit();
		FileOutputStream fos = null;
		try {
			cacheFile.createNewFile();
			fos = new FileOutputStream(cacheFile, false);
			// This is the write time, not an end time; readCache adds cacheDuration to it.
			long expiryTime = System.currentTimeMillis();
			ByteBuffer buffer = ByteBuffer.allocate(8 + data.length);
			buffer.put(FontDownloader.longToBytes(expiryTime));
			buffer.put(data);
			fos.write(buffer.array());
			fos.flush();
		} catch (Exception e) {
			deleteCache();
			e.printStackTrace();
		} finally {
			FontDownloader.closeQuietly(fos);
		}
	}

	/**
	 * The return value of delete is ignored, so a missing file is not an error.
	 */
	final void deleteCache() {
		File cacheFile = new File(FontConfig.cacheDir + fileName);
		cacheFile.delete();
	}
}
