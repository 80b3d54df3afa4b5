/*
 * Stand-in for Google Play in-app billing (the IabHelper the app names TimelineRefresher).
 * Setup succeeds, the inventory is always empty (the user owns nothing, nothing makes the user
 * pro) and consuming is refused. Listeners are called on the main thread, as the real helper does.
 */
package com.obsavel.billing.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TimelineRefresher {

	public interface SetupListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface InventoryListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface ConsumeListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean disposed;

	public TimelineRefresher(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(final SetupListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!disposed) {
					listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
				}
			}
		});
	}

	public void queryInventoryAsync(final InventoryListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!disposed) {
					listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), new Inventory());
				}
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final ConsumeListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!disposed) {
					listener.onConsumeFinished(purchase, new IabResult(8, "Item not owned."));
				}
			}
		});
	}

	public void endAsyncOperation() {
	}

	public void dispose() {
		disposed = true;
	}
}
