/*
 * Adds or removes one Umeng push tag off the main thread and reports the result to a Handler. The
 * constructor fixes the tag and the operation. execute runs executeTagOperation in the background,
 * and onPostExecute passes its string to sendResult, which posts message code 2000 for an add and
 * 2001 for a delete.
 */
package com.obsavel.videoeditor.umengpush;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.umeng.message.PushAgent;
import com.obsavel.videoeditor.tool.LogUtil;

public class PushTagTask extends AsyncTask {
	
	private Handler handler;
	private PushAgent pushAgent;
	private String tagName;
	private boolean isAddTag;
	
	@Override
	protected Object doInBackground(Object[] params) {
		// Returns null when the tag call throws, and the caller still receives a message in that
		// case.
		return executeTagOperation();
	}
	 
	@Override
	protected void onPostExecute(Object result) {
		// Runs on the main thread with the value from doInBackground, which is a String or null.
		sendResult((String)result);
	}
 
	public PushTagTask(Handler handler, PushAgent pushAgent, String tagName, boolean isAddTag){
		this.pushAgent = pushAgent;
		this.tagName = tagName;
		this.handler = handler;
		this.isAddTag = isAddTag;
	}
 
	protected String executeTagOperation(Void... params){
		String responseStr = null;
		try 
		{
			if(this.isAddTag){
				// The tag manager's result is reported as its toString text.
				responseStr = pushAgent.getTagManager().add(tagName).toString();
			}else{
				responseStr = pushAgent.getTagManager().delete(tagName).toString();
			}
			
			LogUtil.info("UMPushAddTagTask", responseStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
 
		return responseStr;
	}
	
	/**
	 * With a null handler this only logs; otherwise obj carries the response, which is null on
	 * failure.
	 */
	protected void sendResult(String responseStr){
		try {
			// Concatenating with "" keeps a null response loggable as "null".
			LogUtil.debug("UMPushAddTagTask", "" + responseStr);
			if(handler!=null){
				Message msg = new Message();
				if(isAddTag){
					msg.what = 2000;
				}else{
					msg.what = 2001;
				}
				msg.obj = responseStr;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
