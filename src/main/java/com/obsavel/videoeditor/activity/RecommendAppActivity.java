/*
 * Lists recommended apps downloaded as a JSON text file from the server. onCreate reads the
 * UMENG_CHANNEL manifest meta-data and the device language, then initViews creates a main-thread
 * Handler and starts a worker thread running loadAppList. That method picks the file from channel
 * and language, downloads it and hands the text to parseAppList, which fills appList and sends
 * message 0. The handler then builds the adapter, while message 1 shows a toast and closes the
 * screen. Tapping a row opens its "apkurl" with an ACTION_VIEW intent.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.adapter.ImageListAdapter;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DeviceUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.ConfigServer;

public class RecommendAppActivity extends BaseActivity {

  	private Context context; 
  	private ListView listView;
  	/**
  	 * Each map holds the keys title, imageurl, apkurl and info; it is filled on the worker thread
  	 * and read on the main thread after message 0.
  	 */
  	private List<HashMap<String, String>> appList = new ArrayList<HashMap<String, String>>();
  	ImageListAdapter adapter;
	private RelativeLayout backLayout;
	private TextView titleView;
  	private Handler handler = null;

  	/**
  	 * Buffer and counters are fields used by loadAppList; totalBytes only grows and is never reset
  	 * or read here.
  	 */
  	int bufferSize = 2048;
    int totalBytes = 0;
    byte[] buffer = new byte[bufferSize];
    int bytesRead = -1;
    
    String umengChannel;
    private boolean isChinese = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_activity);
		context = this;
		
		String curLanguage = DeviceUtil.getLanguage();
		
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
			        PackageManager.GET_META_DATA);
			// The channel value decides which list loadAppList requests.
			umengChannel = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Only the exact tag "zh-CN" counts as Chinese; for example "zh-TW" gets the default list.
		if(curLanguage.equals("zh-CN")){
			isChinese = true;
		}else{
			isChinese = false;
		}
		
		initViews();
		
		backLayout= (RelativeLayout) this.findViewById(R.id.rl_back);
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RecommendAppActivity.this.finish();
			}
		});
		
		this.findViewById(R.id.iv_back_cross).setVisibility(View.VISIBLE);
		this.findViewById(R.id.rl_next).setVisibility(View.GONE);
		
		titleView = (TextView) this.findViewById(R.id.tv_title);
		titleView.setText(this.getResources().getText(R.string.recommend));
		
	}
	
	/**
	 * Expects {"applist":[{"title","imageurl","apkurl","info"},...]}. A missing key throws
	 * JSONException, which is only logged, so no message is sent and the list is never shown.
	 */
	private void parseAppList(String listString) {
        LogUtil.debug("cxs", "listString=" + listString);
        try {
            JSONObject allListJsonObject = new JSONObject(listString);
            JSONArray listJsonArray = allListJsonObject.getJSONArray("applist");
            int jsonArraylength = listJsonArray.length();
            for (int i = 0; i < jsonArraylength; i++) {
                HashMap<String, String> temp = new HashMap<String, String>();
                JSONObject el = listJsonArray.getJSONObject(i);
                temp.put("title", el.getString("title"));
                temp.put("imageurl", el.getString("imageurl"));
                temp.put("apkurl", el.getString("apkurl"));
                temp.put("info", el.getString("info"));
                appList.add(temp);
            }
            // Sent from the worker thread; the handler runs setupAdapter on the main thread where
            // it was created.
            handler.sendEmptyMessage(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
	
    private void loadAppList() {
        InputStream in = null;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        String urlStr;
        // Channel checks come before language, so 360ZHUSHOU and BAIDU_ROM builds get their own
        // list whatever the language.
        if (umengChannel.equals("360ZHUSHOU")) {
            urlStr = ConfigServer.SERVER_URL + "/download/playlist_360.txt";
        } else if(umengChannel.equals("BAIDU_ROM")){
            urlStr = ConfigServer.SERVER_URL + "/download/playlist_baidurom.txt";
        }else{
        	if(isChinese){
        		urlStr = ConfigServer.SERVER_URL + "/download/playlist_cn.txt";
        	}else {
        		urlStr = ConfigServer.SERVER_URL + "/download/playlist.txt";
			}
        }
        try {
            HttpURLConnection localHttpURLConnection =  (HttpURLConnection) new URL(urlStr).openConnection();
            if (localHttpURLConnection == null){
                LogUtil.debug("IPTV2","connect server failed~~~\n");
                handler.sendEmptyMessage(1);
                return;
            }
            // Only a 5000 ms read timeout is set; no connect timeout is given.
            localHttpURLConnection.setReadTimeout(5000); 
            in = localHttpURLConnection.getInputStream();
            // Copies the response in chunks of up to 2048 bytes until read returns -1 at end of
            // stream.
            while((bytesRead = in.read(buffer)) != -1) {
                outStream.write(buffer, 0, bytesRead);
                totalBytes += bytesRead;
            }
            // toString decodes the bytes with the platform default charset.
            parseAppList(outStream.toString());
        } catch (Exception e) {
            // Network and other non-JSON failures end here and send message 1, so the user sees
            // the toast and the screen closes.
            LogUtil.debug("IPTV2","connect server failed Exception~~~\n");
            handler.sendEmptyMessage(1);
        } finally{
            if(in != null){
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(outStream != null){
                try {
                    outStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
        }
    }
    
    private void initViews() {
        listView = (ListView) findViewById(R.id.recommend_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int index, long id) {
                try {
                    // The row index addresses appList directly because the adapter is built on
                    // that same list; any failure, such as no app handling the URL, is only
                    // logged.
                    String apkName = appList.get(index).get("title").toString();
                    String apkUrl  = appList.get(index).get("apkurl").toString().trim();
                    Intent intent = new Intent("android.intent.action.VIEW",
                            Uri.parse(apkUrl));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Must exist before the worker thread starts, since loadAppList and parseAppList post to
        // it.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                // Message 0 means the list was parsed; message 1 means the download failed.
                switch (msg.what) {
                    case 0:
                        setupAdapter();
                        break;
                    case 1:
                        ToastUtil.show("Could not load the recommended apps", -1, 1);
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadAppList();
            }
        }).start();
    }

    /**
     * Binds imageurl, title and info to itemImage, itemSize and item_info, and registers the
     * adapter as the scroll listener.
     */
    public void setupAdapter() {
        adapter = new ImageListAdapter(context, appList, R.layout.recommend_listview_item, new String[] { "imageurl", "title", "info" }, new int[] {
                R.id.itemImage, R.id.itemSize, R.id.item_info });
        listView.setAdapter(adapter);
        listView.setOnScrollListener(adapter);
        // Reports every item as visible once, so the adapter can handle them before the user
        // scrolls.
        adapter.onScroll(listView, 0, adapter.getCount(), adapter.getCount());
    }

}
