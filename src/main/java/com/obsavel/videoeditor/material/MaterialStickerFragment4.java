/*
 * Shows the stored materials of type 5 in a list the first time the fragment becomes visible to
 * the user. setUserVisibleHint starts the load and guards it with isLoading. loadMaterials queries
 * the DAO on a new thread and reports through a ConfigCallback. Both callback methods post back to
 * the main thread through handler, where a successful result becomes the adapter of the list view
 * found in initViews. isLoading is cleared on attach and when the view is destroyed, so a
 * recreated view loads again.
 */
package com.obsavel.videoeditor.material;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.EmojiSettingAdapter2;
import com.obsavel.videoeditor.data.StartConfigLoader;
import com.obsavel.videoeditor.event.EditorEventListener;
import com.obsavel.videoeditor.event.MaterialEvent;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ProgressWheelDialog;
import com.obsavel.videoeditor.tool.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lint is silenced because of the two-argument constructor; when the system recreates the fragment
 * it calls the empty constructor, so context stays null until onAttach and index stays 0.
 */
@SuppressLint({"ValidFragment"})
public class MaterialStickerFragment4
  extends Fragment
  implements EditorEventListener
{
  private EmojiSettingAdapter2 adapter;
  private Context context;
  private ProgressWheelDialog loadingDialog = null;
  // Replaced as a whole by the list delivered in onSuccess, not appended to.
  List<Material> materials = new ArrayList();
  private ListView materialListView;
  // Handles no messages; only used to post results back to the main thread.
  Handler handler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      switch (msg.what){}
    }
  };
  private Activity activity;
  // Read only to label log messages.
  private int index;
  // True from the first visible load request until onAttach or onDestroyView, so repeated
  // visibility hints do not start more background loads.
  private boolean isLoading;
  
  public MaterialStickerFragment4() {}
  
  // The context must be an Activity, or the cast throws ClassCastException.
  public MaterialStickerFragment4(Context context, int index)
  {
    LogUtil.debug("MaterialStickerFragment", index + "===>initFragment");
    this.context = context;
    this.activity = ((Activity)context);
    this.index = index;
  }
  
  @Override
  public void onAttach(Activity activity)
  {
    LogUtil.debug("MaterialStickerFragment", this.index + "===>onAttach");
    this.activity = activity;
    // The attached activity becomes the context, so the later casts of context to Activity in the
    // callbacks hold.
    this.context = this.activity;
    this.isLoading = false;
    super.onAttach(activity);
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    LogUtil.debug("MaterialStickerFragment", this.index + "===>onDestroy");
  }
  
  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    LogUtil.debug("MaterialStickerFragment", this.index + "===>onDestroyView");
    // Clearing the flag lets the next visible hint load into the new view once it is recreated.
    this.isLoading = false;
    if (this.adapter != null) {
      this.adapter.clearCache();
    }
  }
  
  @Override
  public void onDetach()
  {
    super.onDetach();
    LogUtil.debug("MaterialStickerFragment", this.index + "===>onDetach");
  }
  
  @Override
  public void onMaterialEvent(MaterialEvent event) {}
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    LogUtil.debug("MaterialStickerFragment", this.index + "===>onCreateView");
    // Fallback order is the host activity first, then the application instance.
    if (this.context == null) {
      this.context = getActivity();
    }
    if (this.context == null) {
      this.context = VideoEditorApplication.getInstance();
    }
    View view = inflater.inflate(R.layout.fragment_material_setting, container, false);
    initViews(view);
    return view;
  }
  
  public void initViews(View parent)
  {
    this.materialListView = ((ListView)parent.findViewById(R.id.listview_material_setting));
    this.loadingDialog = ProgressWheelDialog.create(this.context);
    this.loadingDialog.setCancelable(true);
    this.loadingDialog.setCanceledOnTouchOutside(false);
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    LogUtil.debug("MaterialStickerFragment", this.index + "===>onActivityCreated");
    super.onActivityCreated(savedInstanceState);
  }
  
  @Override
  public void setUserVisibleHint(boolean isVisibleToUser)
  {
    LogUtil.debug("MaterialStickerFragment", this.index + "===>setUserVisibleHint=" + isVisibleToUser);
    // A hint that arrives before onAttach on a fragment built with the empty constructor finds
    // context null and is ignored.
    if ((isVisibleToUser) && (!this.isLoading) && (this.context != null))
    {
      this.isLoading = true;
      // Without a host activity the load is skipped.
      if (this.activity == null) {
        if (getActivity() == null) {
          return;
        }
        this.activity = getActivity();
      }
      loadMaterials(new StartConfigLoader.ConfigCallback()
      {
        @Override
        public void onFailed(final String message)
        {
          MaterialStickerFragment4.this.handler.post(new Runnable()
          {
            @Override
            public void run()
            {
              // The dialog is dismissed only while the activity is not finishing and the dialog is
              // showing, so no dismissal reaches a closing window.
              if ((MaterialStickerFragment4.this.context != null) && (!((Activity)MaterialStickerFragment4.this.context).isFinishing()) && (MaterialStickerFragment4.this.loadingDialog != null) && (MaterialStickerFragment4.this.loadingDialog.isShowing())) {
                MaterialStickerFragment4.this.loadingDialog.dismiss();
              }
              ToastUtil.show(message, -1, 1);
            }
          });
        }
        
        @Override
        public void onSuccess(final Object result)
        {
          MaterialStickerFragment4.this.handler.post(new Runnable()
          {
            @Override
            public void run()
            {
              if ((MaterialStickerFragment4.this.context != null) && (!((Activity)MaterialStickerFragment4.this.context).isFinishing()) && (MaterialStickerFragment4.this.loadingDialog != null) && (MaterialStickerFragment4.this.loadingDialog.isShowing())) {
                MaterialStickerFragment4.this.loadingDialog.dismiss();
              }
              // The result is the list passed by loadMaterials, so the unchecked cast matches what
              // the DAO returned.
              MaterialStickerFragment4.this.materials = ((List)result);
              MaterialStickerFragment4.this.adapter = new EmojiSettingAdapter2(MaterialStickerFragment4.this.context, MaterialStickerFragment4.this.materials);
              // Runs on the main thread because of the handler post, as changes to the list view
              // must.
              MaterialStickerFragment4.this.materialListView.setAdapter(MaterialStickerFragment4.this.adapter);
            }
          });
        }
      });
    }
    // The superclass is told only after the load has been started.
    super.setUserVisibleHint(isVisibleToUser);
  }
  
  // Loads the materials of type 5 on a background thread.
  private void loadMaterials(final StartConfigLoader.ConfigCallback callback)
  {
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        // The DAO query runs off the main thread; a null list counts as failure, while an empty
        // list succeeds and shows an empty list.
        List<Material> materials = VideoEditorApplication.getInstance().getDbHelper().materialDao.getMaterialsByType(5);
        if (materials != null)
        {
          callback.onSuccess(materials);
          return;
        }
        // This fixed message is what the failure toast shows.
        callback.onFailed("error");
      }
    }).start();
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    // Analytics sessions are tied to the stored activity, so they depend on onAttach or the
    // constructor having set it.
    MobclickAgent.onResume(this.activity);
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
    MobclickAgent.onPause(this.activity);
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // The request and result codes are only logged; no result is acted on.
    LogUtil.debug("MaterialStickerFragment", "MaterialStickerFragment" + this.index + "===>onActivityResult:" + " requestCode:" + requestCode + "  resultCode:" + resultCode);
  }
}
