/*
 * Declares a single callback that receives one FontItem through onInfo.
 */
package com.torberio.fontsdk.callback;

import com.torberio.fontsdk.model.FontItem;

public interface CategoryListener {

	public void onInfo(final FontItem item);
}
