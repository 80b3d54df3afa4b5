/*
 * Uploads the whole time log as one POST body. It deletes the log only when the server replies
 * exactly "success", so any other reply or failure leaves the file for a later run. Everything
 * runs inside run, so start is what keeps the file and network work off the caller's thread.
 */
package com.torberio.fontsdk.cache;

import android.content.Context;

import com.torberio.download.FontDownloader;
import org.dradelor.videoeditor.database.ConfigServer;
import com.torberio.fontsdk.FontLog;
import com.torberio.fontsdk.network.HttpRequester;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public final class OperateReporter extends Thread {

	private Context context;
	private String url;
	
	public OperateReporter(final Context context) {
		this.context = context;
	}
	
	@Override
	public final void run() {
		// Built inside run, so the base url and the device key are fetched on this thread.
		url = ConfigServer.getBaseUrl() + "/api.php?type=operate&duid=" + FontDownloader.getDeviceKey(this.context);
		String file = FontLog.getTimeLogPath();
		StringBuffer buffer = new StringBuffer();
		File logFile = new File(file);
		if (logFile.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
				while (true) {
					String line = reader.readLine();
					if (line == null) {
						break;
					}
					// Each line is joined again with "\n", so a log without a trailing newline
					// gains one.
					buffer.append(line).append("\n");
				}
			} catch (Exception e) {
				// A read error still lets the lines read so far be uploaded.
				e.printStackTrace();
			}
			String content = buffer.toString();
			try {
				HttpRequester requester = new HttpRequester(this.context);
				String response = requester.postData(url, content);
				// The comparison is exact and case-sensitive, and a null response does not match.
				if ("success".equals(response)) {
					logFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
}
