/*
 * Builds the settings screen: a list of setting rows plus a footer of follow buttons, where which
 * rows and buttons appear depends on app edition, device language and stored update info. Each row
 * keeps a fixed id from 0 to 11, and onItemClick switches on that id to open sub-screens, dialogs
 * or URLs. Rows 2 to 5 share one single-choice dialog. onItemClick first sets the static
 * settingType, then showOptionDialog and its checked-change listener branch on it to read and
 * write the matching VideoEditorPrefs value and refresh the row's shown value. downloadUrl,
 * needUpdate and purchaseState are filled while the rows are built and read later by click
 * handling, so buildSettingItems must run before any row click.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.ChangelogAdapter;
import com.obsavel.videoeditor.adapter.SettingsAdapter;
import com.obsavel.videoeditor.entity.SettingItem;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ScreenFitDialog;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.path.FileManager;
import com.obsavel.videoeditor.util.DialogUtils;
import hl.productor.fxlib.FxConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.dradelor.videoeditor.database.AppInfo;
import org.dradelor.videoeditor.database.ConfigServer;

/**
 * 设置页面
 */
public class SettingActivityNew extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	 
	private ListView settingList;
	private RelativeLayout backLayout;
	private TextView titleView;
	private Activity activity;
	final String tag = "SettingActivityNew";
	
	private Button followFacebookButton;
	private Button followTwitterButton;
	private Button followInstagramButton;
	private Button followYoutubeButton;
	private Button followQqButton;
    private Button followWechatButton;
    private Button followSinaButton;
    private Button followYoukuButton;
	
	/**
	 * Dialog kinds for showUpgradeDialog. The purchaseState values 1 and 2 are the same numbers as
	 * buyProType and updateType, and that is how a row 0 click picks its dialog.
	 */
	public final int buyProType = 1;
	public final int updateType = 2;
	public final int thirdType = 3;
	public final int fourthType = 4;
	final int purchaseNone = 0;
	final int purchaseBuyPro = 1;
	final int purchaseUpdate = 2;
	final int purchasePro = 3;
	private SettingsAdapter settingAdapter;
    private String downloadUrl;
    /**
     * Boxed flag read from the update_info preferences, defaulting to false. It is non-null once
     * buildSettingItems has run, and it is unboxed when row 7 is clicked.
     */
    private Boolean needUpdate;
	/**
	 * Static selector shared by onItemClick, showOptionDialog and its listener: 1 is export
	 * quality, 2 is output path, 3 is push messages, 4 is watermark. The listener reads it again
	 * when an option is checked, so whatever value is current at that moment decides which
	 * preference gets written.
	 */
	private static int settingType = 1;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_setting_new);
		// If the stored app-running flag is the string "false", MainActivity is started before
		// finishing, so leaving settings returns to the main screen instead of closing out.
		final View.OnClickListener backListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String location = VideoEditorPrefs.getAppRunning(activity);
				if (location.equals("false")) {
					Intent intent = new Intent();
					intent.setClass(activity, MainActivity.class);
					startActivity(intent);
				}
				finish();
			}
		};
		backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		backLayout.setOnClickListener(backListener);
		findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_next).setVisibility(View.GONE);
		
		titleView = (TextView)findViewById(R.id.tv_title);
		titleView.setText(getResources().getText(R.string.setting));
		
		settingList = (ListView)findViewById(R.id.setting_list);
		// The footer is added before setAdapter, which older platform ListViews require. Passing
		// false for isSelectable keeps footer taps from reaching onItemClick.
		settingList.addFooterView(createFooterView(), null, false);
		settingAdapter = new SettingsAdapter(this, buildSettingItems());
		settingList.setAdapter(settingAdapter);
		settingList.setOnItemClickListener(this);
	}
	
	/**
	 * Builds the twelve fixed rows with ids 0 to 11; onItemClick switches on these ids, not on list
	 * position, because hidden rows are dropped and the positions shift.
	 */
	private ArrayList<SettingItem> buildSettingItems(){
		// Update info is stored in the private "update_info" preferences. Its download URL default
		// depends on language, and its need_update flag drives row 7.
		SharedPreferences preferences = activity.getSharedPreferences(
                "update_info", Context.MODE_PRIVATE);
        String local = DeviceUtil.getLanguage();

        // Example: on a zh-CN device with no stored URL, downloadUrl becomes the server URL plus
        // the latest-APK path. On any other language it falls back to the app market URL.
        if (local.equals("zh-CN")) {
            downloadUrl = preferences
                    .getString("app_down_url", ConfigServer.SERVER_URL+ "/download/X-VideoEditor_latest.apk");
        } else {
            downloadUrl = preferences.getString("app_down_url",
                    VideoEditorApplication.appMarketUrl);
        }
        needUpdate = preferences
				.getBoolean("need_update", false);
		
		ArrayList<SettingItem> settingItems = new ArrayList<SettingItem>();
		// Ids are fixed by loop index whatever is hidden, and only rows still visible at the end
		// of each iteration are added.
		for(int i = 0; i < 12; i++){
			SettingItem settingItem = new SettingItem();
			settingItem.setId(i);
			settingItem.setVisible(true);
			settingItem.setShowHeader(false);
			settingItem.setShowNew(false);
			settingItem.setItemType(SettingItem.ItemType.NONE);
			switch(i){
			case 0:
				// Row 0 starts hidden. Only the standard-version, non-zh-CN path makes it visible,
				// and that path also sets purchaseState to 1, so a visible row 0 always leads to
				// the buy-pro dialog.
				settingItem.setVisible(false);
				settingItem.setShowHeader(true);
			    settingItem.setHeader(getString(R.string.setting_purchase));
			    settingItem.setTitle(getString(R.string.setting_pay));
				String language = DeviceUtil.getLanguage();
				if (VideoEditorApplication.isStandardVersion()) {
					purchaseState = 1;
					settingItem.setTitle(getString(R.string.setting_pay));
					 if (language.equals("zh-CN")) {
						 settingItem.setVisible(false);
		                } else {
		                	settingItem.setVisible(true);
		                }
				}else {
					 // Lite builds record 2, pro users 3, and everyone else 0. In all three cases
					 // row 0 stays hidden.
					 if (VideoEditorApplication.isLiteVersion()) {
						 purchaseState = 2;
		                    settingItem.setTitle(getString(R.string.setting_updateto_normal_version));
		                } else {
		                	if (VideoEditorApplication.isProUser()) {
		                		purchaseState = 3;
		                	}else {
		                		purchaseState = 0;
							}
		                }
				}
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			    settingItem.setHeader(getString(R.string.home_adv_edit));
				// Rows in a group share a header string, but only the group's first row shows it,
				// so each label appears once.
				if (i == 1) {
					settingItem.setShowHeader(true);
				}
				switch (i) {
				case 1:
					 settingItem.setTitle(getString(R.string.setting_edit_skill));
					 settingItem.setValue("");
					break;
				case 2:
					 settingItem.setTitle(getString(R.string.set_quality_info1));
					 String[] stringArray = new String[]{ getString(R.string.export_mode_manual),
							 getString(R.string.export_mode_fast),
							 getString(R.string.export_mode_hd),
							 getString(R.string.export_mode_1080p) };
					 // The stored export type indexes the four labels (0 manual, 1 fast, 2 HD, 3
					 // 1080p), so the stored value must stay within 0 to 3.
					 settingItem.setValue(stringArray[VideoEditorPrefs.getExportType(this, 0)]);
					break;
				case 3:
					boolean isChinaUser = DeviceUtil.getLanguage().equals("zh-CN");
	            	// The watermark row is kept only when the device language is zh-CN.
	            	settingItem.setVisible(isChinaUser);
					settingItem.setTitle( getString(R.string.set_watermark));
					settingItem.setValue("");
					break;
				case 4:
					 settingItem.setTitle(getString(R.string.export_output_set));
		             int modeValue = VideoEditorPrefs.getOutputPathType(this, 0);
		             // The stored output path type indexes the set_path_list array resource, the
		             // same array the dialog offers.
		             settingItem.setValue(getResources().getStringArray(R.array.set_path_list)[modeValue]);
					break;
				}
				break;
			case 5:
			    settingItem.setShowHeader(true);
			    // Marked as a toggle row with state 1. Clicking it still opens the push-message
			    // choice dialog through settingType 3.
			    settingItem.setToggleState(1);
			    settingItem.setHeader(getString(R.string.setting_app));
			    settingItem.setTitle(getString(R.string.setting_push_message));
			    settingItem.setItemType(SettingItem.ItemType.TOGGLE);
				break;
			case 6:
			case 7:
			case 8:
			case 9:
				 settingItem.setHeader(getString(R.string.about));
				 if (i == 6) {
					settingItem.setShowHeader(true);
				}
				 
				switch (i) {
				case 6:
					 settingItem.setTitle(getString(R.string.set_l_info3));
					break;
				case 7:
					// The new badge on the version row follows the stored need_update flag.
					settingItem.setShowNew(needUpdate);
					settingItem.setTitle(getString(R.string.set_l_info2));
					break;
				case 8:
					settingItem.setTitle(getString(R.string.setting_help_info));
					break;
				case 9:
					settingItem.setTitle(getString(R.string.changelog_setting));
					break;
				}
				break;
			case 10:
				settingItem.setTitle(getString(R.string.setting_language));
				break;
			case 11:
				settingItem.setTitle(getString(R.string.setting_terms_privacy_info));
				break;
			}
			// Because hidden rows are skipped, positions differ from ids. Example: for a non-zh-CN
			// standard user, row 3 is dropped, so row 4 sits at position 3.
			if(settingItem.isVisible()){
				settingItems.add(settingItem);
			}
		}
		return settingItems;
	}
	
	/**
	 * Shows a single-choice dialog for the row picked by settingType. On a new choice it saves the
	 * preference and, for quality and path, writes the new label back into the given item.
	 */
	private void showOptionDialog(final SettingItem item){
		   RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
					// This branches on the static settingType as it stands at check time, not at
					// the moment the dialog was built.
					switch (settingType) {
					 case 1:
						  // The checked radio id rb_N stores value N, matching the order of the
						  // displayed options.
						  switch (checkedId) {
	                        case R.id.rb_0:
		                        VideoEditorPrefs.setExportType(activity, 0);
		                        break;
	                        case R.id.rb_1:
		                        VideoEditorPrefs.setExportType(activity, 1);
		                        break;
	                        case R.id.rb_2:
		                        VideoEditorPrefs.setExportType(activity, 2);
		                        break;
	                        case R.id.rb_3:
		                        VideoEditorPrefs.setExportType(activity, 3);
		                        break;
	                        
			                        
	                        }
	                        // The label is read back from preferences after saving, so the row
	                        // shows what was actually stored. notifyDataSetChanged then redraws
	                        // it.
	                        String outputMode = "";
	                        int exportMode = VideoEditorPrefs.getExportType(activity, 0);
	                       String [] arrayOfModes = {getString(R.string.export_mode_manual),
	                       							  getString(R.string.export_mode_fast),
	                       							  getString(R.string.export_mode_hd),
	                       							  getString(R.string.export_mode_1080p)};
	                      
	                       outputMode = arrayOfModes[exportMode];
	                       item.setValue(outputMode);
	                       settingAdapter.notifyDataSetChanged();
						break;
					case 2:
						 switch (checkedId) { 
                         case R.id.rb_0: 
                         	VideoEditorPrefs.setOutputPathType(activity, 0);
	                         break;
                         case R.id.rb_1: 
                         	VideoEditorPrefs.setOutputPathType(activity, 1);
	                         break;
                         case R.id.rb_2: 
                             VideoEditorPrefs.setOutputPathType(activity, 2);
			                 break; 
						 
						 }
						  // After the path type changes, storage paths are re-initialised, the
						  // current storage root is recorded through updateStoragePath, and the
						  // paths are initialised again.
						  VideoEditorApplication.getInstance().initStoragePaths();
	                      VideoEditorApplication app = (VideoEditorApplication)
	         		 		 getApplicationContext();
	                      app.initStoragePaths();

                          VideoEditorPrefs.updateStoragePath(activity, false,FileManager.getStorageRoot());
                          app.initStoragePaths();
	                        
	                      String value = "";
                          String[] arrayOfValues = getResources()
                                  .getStringArray(R.array.set_path_list);
                          // Same pattern as quality: the stored path index picks the label from
                          // set_path_list for the row.
                          int pathValue = VideoEditorPrefs.getOutputPathType(activity, 0);
                          value = arrayOfValues[pathValue];
                          item.setValue(value);
                          settingAdapter.notifyDataSetChanged();
						break;
					case 3:
						 switch (checkedId) {
                         case R.id.rb_0:
			         		 // Option 0 turns push messages on and option 1 turns them off, and
			         		 // each choice logs its own analytics event.
			         		 VideoEditorPrefs.setPushMessage(activity, true);
			         		 MobclickAgent.onEvent(activity,
					        			"SETTING_RECEIVE_NOTIFICATIONS_ON");
				        	break;
		                 case R.id.rb_1:
			         		 VideoEditorPrefs.setPushMessage(activity, false);
			         		 MobclickAgent.onEvent(activity,
					        			"SETTING_RECEIVE_NOTIFICATIONS_OFF");
				        	break;
						 }
						 settingAdapter.notifyDataSetChanged();
						break;
					case 4:
						switch (checkedId) {
                        case R.id.rb_0: 
	                        // Option 0 stores watermark value 0 and option 1 stores 1. The same
	                        // stored value is later used directly as the preselected index.
	                        VideoEditorPrefs.setWatermarkOpenTheme3d(activity, 0);
	                        MobclickAgent.onEvent(activity,
				        			"SETTING_WATERMARK_ON");
	                        break;
                        case R.id.rb_1: 
	                        VideoEditorPrefs.setWatermarkOpenTheme3d(activity, 1);
	                        MobclickAgent.onEvent(activity,
				        			"SETTING_WATERMARK_OFF");
				        	break;
						}
						break;
					}
			}
		   };
		   
		   // Defaults used if settingType matches no case: an empty title and an empty option list
		   // with index 0.
		   String title = "";
           String[] displays =  new String[]{};;
           int selectIndex = 0;
		   
           switch (settingType) {
               case 1:
        		   int exportMode = VideoEditorPrefs.getExportType(this, 0);
            	   title = getString(R.string.set_quality_info1);
	 			   
             	   // The 1080p option needs all three conditions. Example: a high-end device with
             	   // SUPPORT_QUADFBO and a 1080×1920 screen has min 1080, so four options show. A
             	   // 720×1280 screen has min 720, so only three show.
             	   boolean isSupport1080p = FxConfig.SUPPORT_QUADFBO
             	   				&& VideoEditorApplication.isHighEndDevice()
          						&& (Math.min(VideoEditorApplication.screenWidth,
          								VideoEditorApplication.screenHeight) >= 1080);
          		   
          		   if (isSupport1080p) {
          		        String[] selects1 = new String[]{ getString(R.string.export_mode_manual),
          		        								   getString(R.string.export_mode_fast),
          		        								   getString(R.string.export_mode_hd), 
          		        								   getResources().getString(R.string.export_mode_1080p) };

          				   displays = selects1;
          			}else {
          				String[] selects = new String[]{ getString(R.string.export_mode_manual),
								   						  getString(R.string.export_mode_fast),
								   						  getString(R.string.export_mode_hd) };
          				displays = selects;
				  }
          		   
            	   // The preselected index is the stored export type as is.
            	   selectIndex = exportMode; 
            	   break;
            	   
               case 2:
            	   int outputPath = VideoEditorPrefs.getOutputPathType(this, 0);
            	   title = getString(R.string.export_output_set);
            	   displays = getResources().getStringArray(
            			   R.array.set_path_list);
            	   
            	   // Without secondary storage, the list is cut to its first entry and the
            	   // selection is forced to 0. Example: a three-entry path list on such a device
            	   // becomes one entry with index 0.
            	   int size = displays.length;
			 		
			 		//如果机型是没有外置卡,则隐藏掉选项,只保留一个机身存储
			 		if (!VideoEditorApplication.hasSecondaryStorage) {
			 			size = 1;
					}
			 		
			 		if(size == 1) {
			 			String newItems[] = new String[1];
						newItems[0] = displays[0];
						displays = newItems;
						outputPath = 0;
					}
            	   selectIndex = outputPath;
            	   break;
               case 3:
            	   // A true push flag preselects option 0 ("open") and false preselects option 1
            	   // ("close"), matching the order of displays.
            	   selectIndex = VideoEditorPrefs.isPushMessage(this) ? 0 : 1;
            	   title = getString(R.string.setting_push_message);
            	   displays = new String[]{getString(R.string.setting_push_message_open),
            			   getString(R.string.setting_push_message_close)};
            	   break;
               case 4:
        		   selectIndex = VideoEditorPrefs.getWatermarkOpenTheme3d(this);
            	   title = getString(R.string.set_watermark);
            	   String[] arrayOfWaterMark = new String[]{getString(R.string.setting_watermark_open), 
            			   getString(R.string.setting_watermark_close)};
                   displays = arrayOfWaterMark;
            	   break;
               default: 
            	   break;
           }
		   
		   DialogUtils.showSingleChoiceDialog(this, title, "", displays, selectIndex, listener);
	}
	
	/**
	 * Edition state recorded while building row 0: 1 standard, 2 lite, 3 pro user, 0 otherwise. It
	 * is read when row 0 is clicked.
	 */
	int purchaseState = 0;
	/**
	 * Inflates the footer, keeps references to its eight follow buttons, shows one
	 * language-dependent set and wires every button to this activity's onClick.
	 */
	private View createFooterView(){
		View footerView = LayoutInflater.from(this).inflate(R.layout.setting_tail, null);
		followFacebookButton = (Button)footerView.findViewById(R.id.setting_follow_facebook);
		followTwitterButton = (Button)footerView.findViewById(R.id.setting_follow_twitter);
		followInstagramButton = (Button)footerView.findViewById(R.id.setting_follow_instagram);
		followYoutubeButton = (Button)footerView.findViewById(R.id.setting_follow_youtube);
		
		followQqButton = (Button)footerView.findViewById(R.id.setting_follow_qq);
        followWechatButton = (Button)footerView.findViewById(R.id.setting_follow_wechat);
        followSinaButton = (Button)footerView.findViewById(R.id.setting_follow_sina);
        followYoukuButton = (Button)footerView.findViewById(R.id.setting_follow_youku);
        
        // zh-CN devices show the four regional buttons and hide three international ones. Other
        // languages show the reverse. The YouTube button's visibility is left as the layout
        // defines it.
        if ("zh-CN".equals(DeviceUtil.getLanguage())) {
        	followFacebookButton.setVisibility(View.GONE);
            followTwitterButton.setVisibility(View.GONE);
            followInstagramButton.setVisibility(View.GONE);
            
            followQqButton.setVisibility(View.VISIBLE);
            followWechatButton.setVisibility(View.VISIBLE);
            followSinaButton.setVisibility(View.VISIBLE);
            followYoukuButton.setVisibility(View.VISIBLE);
        } else {
            followFacebookButton.setVisibility(View.VISIBLE);
            followTwitterButton.setVisibility(View.VISIBLE);
            followInstagramButton.setVisibility(View.VISIBLE);
            
            followQqButton.setVisibility(View.GONE);
            followWechatButton.setVisibility(View.GONE);
            followSinaButton.setVisibility(View.GONE);
            followYoukuButton.setVisibility(View.GONE);
        }
       
        
		
		followFacebookButton.setOnClickListener(this);
		followTwitterButton.setOnClickListener(this);
		followInstagramButton.setOnClickListener(this);
		followYoutubeButton.setOnClickListener(this);
		
		followQqButton.setOnClickListener(this);
        followWechatButton.setOnClickListener(this);
        followSinaButton.setOnClickListener(this);
        followYoukuButton.setOnClickListener(this);
		return footerView;
	}
	
	/**
	 * Opens a URL with a plain VIEW intent. A null URL does nothing.
	 */
	private void openUrl(String url){
		if(url != null){
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.setData(Uri.parse(url));
			startActivity(intent);
		}
	}
	
	/**
	 * Builds the title, body and OK label for the given dialog kind and logs an analytics event.
	 * The dialog's OK button then opens the matching store URL.
	 */
	private void showUpgradeDialog(final int type) {
        String title = "";
        String content = "";
        String contentOkButtonTitle = "";
        switch (type) {
            case buyProType:
                MobclickAgent.onEvent(activity,
                        "SETTING_BUY_PRO_VERSION");
                contentOkButtonTitle = getString(R.string.setting_purchase);
                title = getString(R.string.app_pro_version);
                content = getString(R.string.buy_pro_tip_content_new);
                // The body is assembled in order: base text, an extra paragraph only when
                // SUPPORT_QUADFBO is set, then the watermark paragraph.
                if (FxConfig.SUPPORT_QUADFBO) 
                {
                	 content += getString(R.string.buy_pro_tip_content_new_2);
                }
                content += getString(R.string.buy_pro_tip_content_new_water);
                break;
            case updateType:
                MobclickAgent.onEvent(activity,
                        "SETTING_UPDATE_TO_NORMAL_VERSION");
                contentOkButtonTitle = getString(R.string.setting_updateto_normal_version_ok);
                title = getString(R.string.setting_updateto_normal_version_title);
                content = getString(R.string.setting_updateto_normal_version_content);
                break;
            default:
                content = "";
                break;
        }

        // The OK listener checks the captured type again: buy-pro opens the pro version URL,
        // update opens the app market URL, and each logs its own confirmation event.
        Dialog dialogUpdate = DialogUtils.showTipDialog(this, title, content, true, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (type == buyProType) {
					 MobclickAgent.onEvent(activity,
		                                "SETTING_BUY_PRO_VERSION_OK");
	                 openStoreUrl(VideoEditorApplication.proVersionUrl);
				}else if (type == updateType) {
					 MobclickAgent.onEvent(activity,
		                                "SETTING_UPDATE_TO_NORMAL_VERSION_OK");
					 openStoreUrl(VideoEditorApplication.appMarketUrl);
				}
			}
		});
        // The dialog returned by showTipDialog is already built, so its OK button text and cancel
        // colour are changed afterwards by looking them up by id.
        Button okBtn = (Button) dialogUpdate
                .findViewById(R.id.bt_dialog_ok);
        okBtn.setText(contentOkButtonTitle);

        Button cancelButton = (Button) dialogUpdate.findViewById(R.id.bt_dialog_cancel);
        cancelButton.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }
	
	/**
	 * Opens a store page. Any exception from building or starting the intent is caught and
	 * ignored, so a failed launch leaves this screen unchanged.
	 */
	private void openStoreUrl(String url){
		if(url != null){
			try{
			Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            // When the store app is installed, the intent targets its asset browser activity
            // directly. Otherwise any handler of the VIEW action may open the URL.
            if (VideoEditorApplication.isGooglePlayInstalled()) {
                intent.setClassName("com.android.vending",
                    "com.android.vending.AssetBrowserActivity");
            }
			intent.setData(Uri.parse(url));
			startActivity(intent);
			}catch(Exception e){
				
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter maps the tapped position to the visible item, and the switch then uses the
		// item's fixed id, which stays correct when rows are hidden.
		SettingItem settingItem = settingAdapter.getSetting(position);
		
		switch(settingItem.getId()){
		case 0:
			 // A visible row 0 only occurs with purchaseState 1, so this shows the buy-pro dialog.
			 showUpgradeDialog(purchaseState);
			break;
		case 1:
			 MobclickAgent.onEvent(this,
                     "CLICK_TO_SKILL_ACTIVITY");
			 ActivityLauncher.startActivity(this, SettingEditSkillActivity.class);
			break;
		case 2:
			// settingType must be set before showOptionDialog, because both the dialog setup and
			// its listener read it.
			settingType = 1;
			showOptionDialog(settingItem);
			break;
		case 3:
			settingType = 4;
	 		showOptionDialog(settingItem);
			break;
		case 4:
			settingType = 2;
	 		showOptionDialog(settingItem);
			break;
		case 5:
			settingType = 3;
	 		showOptionDialog(settingItem);
			break;
		case 6:
			AboutDialog dialog = new AboutDialog(activity,R.style.fade_dialog_style);
			dialog.show();
			break;
		case 7:
			// The download link opens only when an update was flagged, and the tap does nothing
			// otherwise.
			if (needUpdate) {
				Intent intentNewest = new Intent("android.intent.action.VIEW", Uri.parse(downloadUrl));
				startActivity(intentNewest);
            }
			break;
		case 8:
			MobclickAgent.onEvent(activity, "SETTING_CLICK_FAQ");
			ActivityLauncher.startActivity(this, SettingHelpActivity.class);
			break;
		case 9:
			// Reads the changelog asset from the path for false. If that text is empty, it retries
			// with the path for true, then parses the text into AppInfo entries for a list dialog.
			String strChangelogFile= Tools.getChangelogPath(activity, false);
			LogUtil.debug(tag, "filePath======"+strChangelogFile);
			String strChangelogInf=Tools.readAssetText(activity, strChangelogFile);
			if ("".equals(strChangelogInf)) {
	            strChangelogFile= Tools.getChangelogPath(activity, true);
	            strChangelogInf=Tools.readAssetText(activity, strChangelogFile);
			}
			ArrayList<AppInfo> infs = Tools.parseAppInfoList(strChangelogInf);
			LogUtil.debug(tag, "infs======"+infs.size());
			ChangelogAdapter changelogAdapter=new ChangelogAdapter(activity, infs);
			ScreenFitDialog changelogDialog=(ScreenFitDialog) DialogUtils.showListDialog(activity,getString(R.string.changelog_setting), changelogAdapter, null);
			// The list dialog is cast to ScreenFitDialog so its width can be fitted to the screen.
			changelogDialog.fitWidth(changelogDialog, false);
			break;
		case 10:
			ActivityLauncher.startActivity(this, SettingLanguageActivity.class);
			break;
		case 11:
			ActivityLauncher.startActivity(this, SettingTermsPrivacyActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Handles footer buttons by view id. Link buttons go through openUrl, and two buttons
		// instead show a message dialog.
		switch(v.getId()){
		case R.id.setting_follow_facebook:
			openUrl("https://www.facebook.com/exampleapp");
			break;
		case R.id.setting_follow_instagram:
			openUrl("https://www.instagram.com/exampleapp");
			break;
		case R.id.setting_follow_twitter:
			openUrl("https://twitter.com/exampleapp");
			break;
        case R.id.setting_follow_sina:
            openUrl("http://adswww.weibo.com/u/1000000000");
            break;
        case R.id.setting_follow_qq:
            // The account string from preferences is put into the string resource's format
            // placeholder and shown in a message dialog.
            String qqNum = VideoEditorPrefs.getQqAccount();
            String finalQqInfo = String.format(getString(R.string.join_qq_group_way), qqNum);
            DialogUtils.showMessageDialog(activity, finalQqInfo, true);
            break;
        case R.id.setting_follow_wechat:
            String wechatNum = VideoEditorPrefs.getWechatAccount();
            String finalWechatInfo = String.format(getString(R.string.join_wechat_way), wechatNum);
            DialogUtils.showMessageDialog(activity, finalWechatInfo, true);
            break;
        case R.id.setting_follow_youku:
            openUrl("http://adsi.youku.com/exampleapp");
            break;
			
		}
	}
	
}
