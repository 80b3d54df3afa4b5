/*
 * Runs an in-app purchase check through a TimelineRefresher helper created with a license key.
 * initBilling starts asynchronous setup, and on success the setup callback queries the inventory
 * once. The inventory listener walks the SkuItems built from the parallel skuIds and skuTypes
 * arrays. Owned type 0 items are consumed through consumeListener, and owned type 1 items are
 * saved in the "sku_watermark" preferences file and reported to the caller's Handler with what 0.
 * The consume listener reports success with what 0 and failure with what 1. Flags on the single
 * shared instance decide when a new setup may start and when disposeHelper may release the helper.
 */
package com.obsavel.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.obsavel.billing.util.IabResult;
import com.obsavel.billing.util.Inventory;
import com.obsavel.billing.util.Purchase;
import com.obsavel.billing.util.TimelineRefresher;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.LogUtil;

import java.util.HashMap;
import java.util.Iterator;

//************************Google内购类********************
public class BillingManager {

  public static BillingManager instance = null;

  /**
   * Static map from sku id to SkuItem, shared by all callers.
   */
  static HashMap<String, SkuItem> skuItems = new HashMap<String, SkuItem>();
  /**
   * skuIds[i] pairs with skuTypes[i]. If skuTypes is shorter, initSkus throws
   * ArrayIndexOutOfBoundsException.
   */
  static final String[] skuIds = {"android.xvideostdio.billing.wipeoffad"};
  static final int[] skuTypes =
      {1};

  private TimelineRefresher helper;
  private boolean setupDone = false;
  private boolean setupInProgress = false;
  private boolean inventoryQueried = false;
  //google内购
  private String licenseKey =
      "YOUR_BASE64_PUBLIC_KEY";

  private final String backupLicenseKey =
      "YOUR_ALTERNATE_BASE64_PUBLIC_KEY";

  Activity activity;
  private Handler handler = null;
  /**
   * Set true when a flow ends: setup failure, inventory failure, a type 1, 2 or other item being
   * handled, or a finished consume. disposeHelper acts only once this is true.
   */
  private boolean flowDone = false;

  /**
   * 静态获取实例方法
   */
  public static BillingManager getInstance() {
    if (instance == null) {
      instance = new BillingManager();
    }
    // Runs on every call and replaces each entry with a fresh SkuItem, so owned, state and
    // purchaseCount go back to their defaults each time.
    initSkus();
    return instance;
  }

  public void disposeHelper() {
    // While a flow is still running this does nothing and keeps the helper alive.
    if (flowDone) {
      if (helper != null) helper.dispose();
      helper = null;
      // Clearing setupDone lets the next initBilling build a new helper.
      setupDone = false;
    }
  }

  /**
   * 判断是否开启了该购买功能
   */
  public static boolean isPurchaseAvailable() {

    return false;
  }

  /**
   * 初始化内购商品信息
   */
  private static void initSkus() {
    for (int i = 0; i < skuIds.length; i++) {
      SkuItem item = new SkuItem();
      item.skuId = skuIds[i];
      item.purchaseType = skuTypes[i];
      skuItems.put(item.skuId, item);
    }
  }

  /**
   * 初始化内购
   */
  public void initBilling(final Activity activity, final Handler handler, final int retries) {
    // Create the helper, passing it our context and the public key to verify signatures with
    LogUtil.info("ObsaVelIABManager", "Creating IAB helper.");
    // Setup starts only when none is in progress and either no helper exists or the last setup did
    // not succeed. Example: after a successful setup, helper is set and setupDone is true, so
    // further calls return at once. After a failure, helper is null and a new setup runs.
    if (setupInProgress == false && (helper == null || setupDone == false)) {
      setupInProgress = true;

      // A leftover helper from an unfinished setup is ended and disposed before it is replaced.
      if (helper != null) {
        helper.endAsyncOperation();
        helper.dispose();
        helper = null;
      }

      // The switch to the alternate key stays in the field, so every later helper also uses it.
      if (VideoEditorApplication.useAlternateLicenseKey()) {
        licenseKey =
            "YOUR_ALTERNATE_BASE64_PUBLIC_KEY";
      }
      helper =
          new TimelineRefresher(activity, licenseKey);
      // These are replaced on each setup that starts. The activity is later used for the error
      // dialog and the preference writes, and the handler receives the result messages.
      this.activity = activity;
      this.handler = handler;

      // enable debug logging (for a production application, you should set this to false).
      helper.enableDebugLogging(false);

      // Start setup. This is asynchronous and the specified listener
      // will be called once setup completes.
      LogUtil.info("ObsaVelIABManager", "Starting setup.");
      helper.startSetup(new TimelineRefresher.SetupListener() {

        @Override
        public void onIabSetupFinished(IabResult result) {
          LogUtil.info("ObsaVelIABManager", "Setup finished.");

          // retries only controls reporting. With 5 the failure is logged and shown in a dialog;
          // any other value ends without a message.
          if (!result.isSuccess()) {
            // Oh noes, there was a problem.
            if (retries == 5) {
              logError("Problem setting up in-app billing: " + result);
            }

            // Dropping the helper lets the next initBilling pass the guard and create a new one.
            helper = null;

            flowDone = true;
            // failed, we are done with all the requests
            setupInProgress = false;
            return;
          }

          LogUtil.info("ObsaVelIABManager", "Setup successful. Querying inventory.");

          setupDone = true;
          setupInProgress = false;
          if (helper != null) {
            try {
              // Ends the helper's current async operation before the inventory query starts. An
              // IllegalStateException from either call is caught below, and the operation is ended
              // again.
              helper.endAsyncOperation();
              // inventoryQueried is only ever set to true, so the query runs at most once per
              // BillingManager instance, even across repeated setups.
              if (!inventoryQueried) {
                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                helper.queryInventoryAsync(inventoryListener);
                inventoryQueried = true;
              }
            } catch (IllegalStateException e) {
              LogUtil.info("ObsaVelIABManager",
                  "Creating IAB helper error,exception message:" + e.getMessage());
              if (helper != null) helper.endAsyncOperation();
            }
          }
        }
      });
    }
  }

  TimelineRefresher.InventoryListener inventoryListener =
      new TimelineRefresher.InventoryListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
          LogUtil.info("ObsaVelIABManager", "Query inventory finished.");

          // Is it a failure?
          if (result.isFailure()) {
            logError("Failed to query inventory: " + result);
            // On failure the items keep whatever values they already had.
            flowDone = true;
            return;
          }

          LogUtil.info("ObsaVelIABManager", "Query inventory was successful.");

          Iterator<String> it = skuItems.keySet().iterator();
          while (it.hasNext()) {
            SkuItem item = skuItems.get(it.next());
            // Each item gets its ownership from the inventory, and its state is reset to 0 before
            // it is handled by type.
            item.owned = inventory.hasPurchase(item.skuId);
            item.state = 0;
            switch (item.purchaseType) {
              case 0:
                // A type 0 item does not set flowDone here. If it is owned, the consume listener
                // sets it later; if not, flowDone keeps its earlier value.
                if (item.owned && helper != null) {
                  // consume it immediately.
                  helper.consumeAsync(inventory.getPurchase(item.skuId), consumeListener);
                }
                break;
              case 1:
                if (item.owned) {
                  saveSkuPurchase(item.skuId);
                  if (handler != null) {
                    Message msg = new Message();
                    msg.obj = item;
                    msg.what = 0;
                    handler.sendMessage(msg);
                  }
                }
                // Type 1 ends the flow whether or not the item is owned.
                flowDone = true;
                break;
              case 2:
                flowDone = true;
                break;
              default:
                flowDone = true;
                break;
            }
          }
          LogUtil.info("ObsaVelIABManager", "Initial inventory query finished; enabling main UI.");
        }
      };

  TimelineRefresher.ConsumeListener consumeListener =
      new TimelineRefresher.ConsumeListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
          LogUtil.info("ObsaVelIABManager",
              "Consumption finished. Purchase: " + purchase + ", result: " + result);

          SkuItem item = skuItems.get(purchase.getSku());

          // State 2 marks the consume as finished, on both success and failure.
          item.state = 2;

          if (result.isSuccess()) {
            LogUtil.info("ObsaVelIABManager", "Consumption successful. Provisioning.");
            // The count rises by one for each successful consume. put stores the same object under
            // the same key, so the map size does not change.
            item.purchaseCount += 1;
            skuItems.put(purchase.getSku(), item);
            if (handler != null) {
              Message msg = new Message();
              msg.obj = item;
              msg.what = 0;
              handler.sendMessage(msg);
            }
          } else {
            logError("Error while consuming: " + result);
            if (handler != null) {
              Message msg = new Message();
              msg.obj = item;
              msg.what = 1;
              handler.sendMessage(msg);
            }
          }

          flowDone = true;
          LogUtil.info("ObsaVelIABManager", "End consumption flow.");
        }
      };
  //账号内容保存在sharedpreference
  void saveSkuPurchase(String skuId) {
    // Uses the activity saved by initBilling. The stored value equals the sku id.
    SharedPreferences sp = activity.getSharedPreferences("sku_watermark", 0);
    SharedPreferences.Editor editor = sp.edit();
    editor.putString(skuId, skuId);
    editor.commit();
    LogUtil.info("ObsaVelIABManager", "Saved data: sku = " + skuId);
  }

  /**
   * Returns the sku id if saveSkuPurchase has stored it, and "" otherwise.
   */
  public  String loadSkuValue(Activity activity,String skuId){
    SharedPreferences sp = activity.getSharedPreferences("sku_watermark", 0);
    String skuValue = sp.getString(skuId, "");
    LogUtil.info("ObsaVelIABManager", "Loaded data: skuValue = " + skuValue);
    return skuValue;
  }
  /**
   * Logs the message and shows it in a dialog, which needs the activity set by initBilling.
   */
  void logError(String msg) {
    LogUtil.error("ObsaVelIABManager", "**** Error: " + msg);
    showErrorDialog("Error: " + msg);
  }

  void showErrorDialog(String msg) {
    AlertDialog.Builder bld = new AlertDialog.Builder(activity);
    bld.setMessage(msg);
    bld.setNeutralButton("OK", null);
    LogUtil.info("ObsaVelIABManager", "Showing alert dialog: " + msg);
    bld.create().show();
  }

  public static Boolean flag = null;
}
