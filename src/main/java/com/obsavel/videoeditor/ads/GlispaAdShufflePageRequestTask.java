/*
 * Fetches one batch of ads for GlispaAdShufflePage on whatever thread runs it. run posts a JSON
 * body with the shuffle ad id, the owner's onePageNumber as the count, and the device's OS,
 * release and Android id. On HTTP 200 it timestamps each returned ad, appends the ads to the
 * shared nativeAdsList and rebuilds the owner's AdAppInfo list. Any other result, including an
 * exception, sets the load state back to idle.
 */
package com.obsavel.videoeditor.ads;

import com.google.gson.Gson;
import com.obsavel.videoeditor.gsonentity.GlispaAdRequestEntity;
import com.obsavel.videoeditor.gsonentity.GlispaAdResponseEntity;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.TimeUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

class GlispaAdShufflePageRequestTask implements Runnable {

	/**
	 * The shuffle page whose fields this task reads and writes.
	 */
	final GlispaAdShufflePage owner;

	GlispaAdShufflePageRequestTask(GlispaAdShufflePage glispaAdShufflePage) {
		owner = glispaAdShufflePage;
	}

	@Override
	public void run() {
		
		GlispaAdRequestEntity postGlispaAdRequestEntity= new GlispaAdRequestEntity();
	        GlispaAdRequestEntity.Ad postAdRequestEntity=new GlispaAdRequestEntity.Ad();
	        postAdRequestEntity.setId("GLISPA_SHUFFLE_AD_ID");
	        postAdRequestEntity.setCount(owner.onePageNumber);
	        postGlispaAdRequestEntity.setAd(postAdRequestEntity);
	        
	      GlispaAdRequestEntity.Device postDeviceRequestEntity = new GlispaAdRequestEntity.Device();
	      postDeviceRequestEntity.setOs("android");
	      postDeviceRequestEntity.setOsv(android.os.Build.VERSION.RELEASE);
	      postDeviceRequestEntity.setAndroidid(owner.androidid);
          postGlispaAdRequestEntity.setDevice(postDeviceRequestEntity); 
	        
			Gson gson=new  Gson();
			HttpClient client = new DefaultHttpClient();
			
			String contxt = gson.toJson(postGlispaAdRequestEntity,GlispaAdRequestEntity.class);
			LogUtil.info("GlispaAdShufflePage", "contxt为"+contxt);
			HttpPost post = new HttpPost(org.dradelor.videoeditor.database.ConfigServer.getBaseUrl() + "/glispa/native/v1/ad");
			post.setHeader("Content-type", "application/json");
			try {
			post.setEntity(new StringEntity(contxt,"UTF-8"));
			HttpResponse httpResponse = client.execute(post);
			LogUtil.info("GlispaAdShufflePage", "httpResponse.getStatusLine().getStatusCode()"
			+httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
			// Counted on every 200 reply, before parsing and even when the reply holds no ads.
			owner.page++;
			   	        String strResult = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
	        LogUtil.info("GlispaAdShufflePage", "strResult"+strResult);
	        GlispaAdResponseEntity getGlispaAdResponseEntity=gson.fromJson(strResult, GlispaAdResponseEntity.class);
	        // If the body parses to null, getAds throws and the catch below sets the idle state.
	        owner.nativeAdsList_new= getGlispaAdResponseEntity.getAds();
	        if (owner.nativeAdsList_new!=null&&owner.nativeAdsList_new.size()>0) {
	               for(int i=0;i<owner.nativeAdsList_new.size();i++){
	            	   // This stamp is what the one-hour expiry in onCliclAdItem measures from.
	            	   owner.nativeAdsList_new.get(i).setAdTime(TimeUtil.currentTimeMillis());
	               }
	               // Appended rather than replaced, so unused older ads keep their positions ahead
	               // of the new batch.
	               owner.nativeAdsList.addAll(owner.nativeAdsList_new);
	        	   GlispaAdShufflePage.setLoadState(GlispaAdShufflePage.STATE_LOAD_SUCCESSFUL);
	        	   // Passes the whole list, so the AdAppInfo list always covers every ad still
	        	   // held.
	        	   owner.parseAdAppInfosFormCampaigns(owner.nativeAdsList);
	        }else{
	           GlispaAdShufflePage.setLoadState(GlispaAdShufflePage.STATE_LOAD_IDLE);
	        }
	        
			} else {
			GlispaAdShufflePage.setLoadState(GlispaAdShufflePage.STATE_LOAD_IDLE);
			}
			} catch (Exception e) {
			e.printStackTrace();
			// Network, encoding and parse failures all end in the idle state.
			GlispaAdShufflePage.setLoadState(GlispaAdShufflePage.STATE_LOAD_IDLE);
			}
	}

}
