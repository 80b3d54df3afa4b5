/*
 * TaskManager attaches this to each new download; run casts the info's tag to a FontItem and hands
 * it to FileUtils.processFont.
 */
package com.torberio.download.manager;

import com.torberio.download.BaseTask;
import com.torberio.download.LoadInfo;
import com.torberio.fontsdk.model.FontItem;
import com.torberio.fontsdk.util.FileUtils;

final class FontLoadTask extends BaseTask{

	FontLoadTask(TaskManager manager, LoadInfo info) {
		super(info);
	}

	@Override
	public final void run() {
		Object object = info.getTag();
		FileUtils.processFont((FontItem)object);
	}
}
