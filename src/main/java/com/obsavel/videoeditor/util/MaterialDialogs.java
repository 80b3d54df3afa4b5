/*
 * Shows two tip dialogs built by DialogUtils.showTipDialog: one offers the pro purchase and the
 * other asks the user to update the app from a store. After creation, each dialog has its confirm
 * button relabeled and its cancel button recolored, so those ids must exist in the layout the
 * helper inflates. Each dialog also logs an analytics event when its confirm button is clicked.
 */
package com.obsavel.videoeditor.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;

import hl.productor.fxlib.FxConfig;

public class MaterialDialogs
{
  public static void showBuyProDialog(final Context context)
  {
    // The middle sentence is included only when FxConfig.loopAnim is true.
    String message = context.getString(R.string.buy_pro_tip_content_new) + (FxConfig.loopAnim ? context.getString(R.string.buy_pro_tip_content_new_2) : "") + context.getString(R.string.buy_pro_tip_content_new_water);
    Dialog dialog = DialogUtils.showTipDialog(context, context.getString(R.string.setting_pay), message, true, new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        com.umeng.analytics.MobclickAgent.onEvent(context, "MATERIALACTIVITY_CLICK_PRO_BUY");
        // The tracking string is passed already percent-encoded.
        VideoEditorApplication.openProPurchase(context, "utm_source%3Dvideoshow%2520main%2520Sticker%2520Shop%26utm_medium%3Dbanner%26utm_term%3Dvideoshowapp%2520sticker%2520shop%26utm_content%3Dvideoshowapp%2520for%2520videoshow%2520main%2520Sticker%2520Shop%26utm_campaign%3Dvideoshowapp%2520sticker%2520shop");
      }
    });
    ((Button)dialog.findViewById(R.id.bt_dialog_ok)).setText(R.string.setting_purchase);
    ((Button)dialog.findViewById(R.id.bt_dialog_cancel)).setTextColor(context.getResources().getColor(R.color.bt_dialog_cancel_color));
  }
  
  public static void showUpdateAppDialog(final Context context)
  {
    Dialog dialog = DialogUtils.showTipDialog(context, context.getString(R.string.material_updtae_state), context.getString(R.string.app_update_to_use_the_theme), true, new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        com.umeng.analytics.MobclickAgent.onEvent(context, "MATERIALACTIVITY_CLICK_UPDATE_APP");
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // The target depends on language and installed apps. For zh-CN it uses a market details
        // link for this package; otherwise, with Google Play installed, the intent is pinned to
        // the store app's browser activity with appMarketUrl; otherwise it falls back to the
        // market link again.
        if (VideoEditorApplication.language.equals("zh-CN")) {
          intent.setData(Uri.parse("market://details?id=" + VideoEditorApplication.getInstance().getApplicationContext().getPackageName()));
        }
        else if (VideoEditorApplication.isGooglePlayInstalled())
        {
          intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
          intent.setData(Uri.parse(VideoEditorApplication.appMarketUrl));
        }
        else
        {
          intent.setData(Uri.parse("market://details?id=" + VideoEditorApplication.getInstance().getApplicationContext().getPackageName()));
        }
        // Fall back to the web store page when no app can handle the intent
        if (intent.resolveActivity(context.getPackageManager()) == null) {
          intent.setData(Uri.parse(VideoEditorApplication.appMarketUrl));
        }
        context.startActivity(intent);
      }
    });
    ((Button)dialog.findViewById(R.id.bt_dialog_ok)).setText(R.string.material_updtae_state);
    ((Button)dialog.findViewById(R.id.bt_dialog_cancel)).setTextColor(context.getResources().getColor(R.color.bt_dialog_cancel_color));
  }
}
