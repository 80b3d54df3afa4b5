/*
 * Bridges download task callbacks to a caller's RequestListener and logs each event through
 * FontLog with codes 0 start, 1 connect, 3 complete, 4 pause, 5 cancel and 6 error. Every callback
 * except onStart reads the FontItem back from the info tag that FontSdk.downloadFont sets on new
 * tasks. Each passes the font's icon as the id.
 */
package com.torberio.fontsdk;

import android.content.Context;

import com.torberio.download.DownloadListener;
import com.torberio.download.FontDownloader;
import com.torberio.download.LoadInfo;
import com.torberio.fontsdk.callback.RequestListener;
import com.torberio.fontsdk.model.FontItem;

final  class FontDownloadListener implements DownloadListener {

	 private RequestListener listener;
	 private Context context;
	 private FontItem font;

	 FontDownloadListener(FontSdk sdk,RequestListener listener,Context context, FontItem font){
		 this.listener = listener;
		 this.context = context;
		 this.font = font;
	 }

	/**
	 * Only onStart has no info argument, so it uses the font given to the constructor.
	 */
	@Override
	public void onStart() {
		FontLog.logFontEvent(context,font.getIcon(),0,System.currentTimeMillis());
	}

	@Override
	public void onConnect(LoadInfo info) {
		FontItem font = (FontItem)info.getTag();
		listener.onResponse(font.getIcon());
		FontLog.logFontEvent(context,font.getIcon(),1,System.currentTimeMillis());
	}

	@Override
	public void onComplete(FontDownloader manager,LoadInfo info) {
		FontItem font = (FontItem)info.getTag();
		listener.onCancel(font.getIcon());
		FontLog.logFontEvent(context,font.getIcon(),3,System.currentTimeMillis());
	}

	@Override
	public void onError(FontDownloader manager,LoadInfo info, int error) {
		FontItem font = (FontItem)info.getTag();
		String errorMsg = "Unknow";
		// Unlisted codes keep "Unknow". Example: DownloadThread's failure path sends message 4,
		// which TaskHandler passes here as error 4, giving "processing failed".
		switch (error) {
			case 1:
				errorMsg = "connect out time";
				break;
			case 2:
				errorMsg = "connect failed";
				break;
			case 3:
				errorMsg = "cannot get file length";
				break;
			case 4:
				errorMsg = "processing failed";
				break;
			case 5:
				errorMsg = "end task exception";
				break;
			case 6:
				errorMsg = "IllegalArgumentException";
				break;
		}
		this.listener.onFailure(font.getIcon(),error,errorMsg);
		FontLog.logFontEvent(context,font.getIcon(),6,System.currentTimeMillis());
	}

	@Override
	public void onProgress(LoadInfo info) {
		FontItem font = (FontItem)info.getTag();
		listener.onProgress(font.getIcon(),info.getComplete(),info.getFileSize());
	}

	@Override
	public void onPause(FontDownloader task,LoadInfo info) {
		FontItem font = (FontItem)info.getTag();
		listener.onFinish(font.getIcon());
		FontLog.logFontEvent(context,font.getIcon(),4,System.currentTimeMillis());
	}

	@Override
	public void onCancel(FontDownloader task,LoadInfo info) {
		FontItem  item = (FontItem)info.getTag();
		// The item is added to the static FontSdk.fontList, with no duplicate check, before the
		// listener gets the save path.
		FontSdk.fontList.add(item);
		listener.onSaved(item.getIcon(),info.getSavePath());
		FontLog.logFontEvent(context,item.getIcon(),5,System.currentTimeMillis());
	}
}
