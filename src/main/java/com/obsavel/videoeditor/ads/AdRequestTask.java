/*
 * Fetches one page of native ads for a GlispaAdWall on whichever thread runs it. It builds a JSON
 * request from the wall's page size and device id, posts it, and parses the JSON reply. On a 200
 * reply with at least one ad, it stamps each ad with the current time, appends them to the wall's
 * static ad list, marks the load successful and passes the whole list to the wall for parsing. Any
 * other outcome resets the load state to idle and posts event 10 on the event bus.
 */
package com.obsavel.videoeditor.ads;

import android.os.Build;

import com.google.gson.Gson;
import com.obsavel.videoeditor.event.EventBus;
import com.obsavel.videoeditor.gsonentity.GlispaAdRequestEntity;
import com.obsavel.videoeditor.gsonentity.GlispaAdResponseEntity;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.TimeUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

class AdRequestTask implements Runnable {

	  /**
	   * Supplies the page size and device id, and receives the page increment and the newly
	   * fetched ads.
	   */
	  final GlispaAdWall adWall;

	  AdRequestTask(GlispaAdWall adWall) {
	    this.adWall = adWall;
	  }
	  
	  @Override
	  public void run() {
	    Gson gson = new Gson();
	    GlispaAdRequestEntity requestEntity = new GlispaAdRequestEntity();
	    GlispaAdRequestEntity.Ad ad = new GlispaAdRequestEntity.Ad();
	    ad.setId("YOUR_GLISPA_AD_ID");
	    ad.setCount(adWall.onePageNumber);  //这个是广告的个数;
	    requestEntity.setAd(ad);
	    
	    GlispaAdRequestEntity.Device device = new GlispaAdRequestEntity.Device();
	    device.setOs("android");
	    // SDK is the API level as a string, such as "21".
	    device.setOsv(Build.VERSION.SDK);  // andorid的版本号
	    device.setAndroidid(adWall.androidid);
	    requestEntity.setDevice(device);
	    
	    String contxt = gson.toJson(requestEntity);
	    LogUtil.debug("GlispaAdWall", "contxt为"+contxt);
	    
	    DefaultHttpClient httpClient = new DefaultHttpClient();
   	  	// execute blocks until the reply arrives, and Android rejects network calls on the main
   	  	// thread, so run belongs on a worker thread.
   	  	HttpPost httpPost = new HttpPost(org.dradelor.videoeditor.database.ConfigServer.getBaseUrl() + "/glispa/native-ad/YOUR_GLISPA_AD_ID/app");
 
        try {
            StringEntity myEntity = new StringEntity(contxt, "UTF-8");
            httpPost.setEntity(myEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            LogUtil.debug("GlispaAdWall", "httpResponse.getStatusLine().getStatusCode()"+httpResponse.getStatusLine().getStatusCode());
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
              // The page counter rises before parsing, so it still advances if parsing then
              // throws.
              adWall.page++;
              HttpEntity httpEntity = httpResponse.getEntity();
              String strResult = EntityUtils.toString(httpEntity, HTTP.UTF_8);
              LogUtil.debug("GlispaAdWall", "strResult"+strResult);
              Gson gsonResult = new Gson();
              GlispaAdResponseEntity gAdResponseEntity = gsonResult.fromJson(strResult, GlispaAdResponseEntity.class);
              
              adWall.nativeAdsList_new = gAdResponseEntity.getAds();
              // A reply with no ads field gives null here and falls to the idle branch, the same
              // as an empty list.
              if(adWall.nativeAdsList_new != null && adWall.nativeAdsList_new.size() > 0) {
            	for(int i=0;i<adWall.nativeAdsList_new.size();i++) {
            		GlispaAdResponseEntity.Ad ad1 = 
            				adWall.nativeAdsList_new.get(i);
            		ad1.setAdTime(TimeUtil.currentTimeMillis());
            	}
            // The static list collects every page, so the parse step below receives all ads so
            // far, not only this page.
            GlispaAdWall.nativeAdsList.addAll(adWall.nativeAdsList_new);
            GlispaAdWall.setLoadState(GlispaAdWall.STATE_LOAD_SUCCESSFUL);
            adWall.parseAdAppInfosFormCampaigns(GlispaAdWall.nativeAdsList);
              } else {
              GlispaAdWall.setLoadState(GlispaAdWall.STATE_LOAD_IDLE);
              EventBus.getInstance().post(10, null);
              }
            } else {
            	GlispaAdWall.setLoadState(GlispaAdWall.STATE_LOAD_IDLE);
            	EventBus.getInstance().post(10, null);
            }
          }catch(Exception e){
  	        e.printStackTrace();
  	        GlispaAdWall.setLoadState(GlispaAdWall.STATE_LOAD_IDLE);
	        EventBus.getInstance().post(10, null);
  	      } 
	  
	}
}
