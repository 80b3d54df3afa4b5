package com.obsavel.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

	@Test
	public void billingAnswersUnpaid() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Message> granted = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				granted.add(Message.obtain(msg));
			}
		};
		BillingManager billing = BillingManager.getInstance();
		billing.initBilling(activity, handler, 5);
		shadowOf(Looper.getMainLooper()).idle();

		String sku = BillingManager.skuIds[0];
		assertFalse(BillingManager.skuItems.get(sku).owned);
		assertEquals("", billing.loadSkuValue(activity, sku));
		assertTrue(granted.isEmpty());
		assertFalse(BillingManager.isPurchaseAvailable());
	}
}
