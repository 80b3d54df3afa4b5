/*
 * Follows an HTTP redirect chain on a background thread to find where a link finally lands and
 * what kind of target it is. The constructor stores the URL and listener and at once starts the
 * worker. The worker issues up to ten HEAD requests, follows Location headers by hand and fills a
 * ResolveResult. It then posts an empty message to a Handler, whose handleMessage passes the
 * result to the listener. url, result and attemptCount are instance fields written by the worker.
 */
package com.obsavel.videoeditor.redirect;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlResolver {

	public static class ResolveResult {
		/** 是否成功 */
		private boolean success;
		/** 消息(在 success 为 false 时有效) */
		private String message;
		/** 最终url指向类型 { 1,Google Play链接; 2,html页面; 3,.apk等其它格式 } */
		private int resultType;
		/** 最终url地址 */
		private String finalUrl;

		/** 是否成功 */
		public boolean isSuccess() {
			return success;
		}

		public void setSuccess(boolean success) {
			this.success = success;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public int getResultType() {
			return resultType;
		}

		public void setResultType(int resultType) {
			this.resultType = resultType;
		}

		public String getFinalUrl() {
			return finalUrl;
		}

		public void setFinalUrl(String finalUrl) {
			this.finalUrl = finalUrl;
		}
	}

	public static interface OnFinishListener {
		public void onFinish(ResolveResult result);
	}

	/** 解析结果 */
	ResolveResult result;
	/** 尝试解析的网页url */
	String url;
	/** 完成处理事件 */
	OnFinishListener listener;

	/**
	 * Built with the no-argument constructor, so it is tied to the looper of the thread that
	 * creates the resolver, and onFinish runs there rather than on the worker.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (listener != null) {
				listener.onFinish(result);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 构造Url解析工具
	 * 
	 * @param url
	 *            尝试解析的网页url
	 * @param listener
	 *            完成处理事件
	 */
	public UrlResolver(String url, OnFinishListener listener) {
		this.url = url;
		this.listener = listener;
		// Work begins inside the constructor, so url and listener must already be assigned; the
		// listener is read only when the worker finishes.
		startResolving();
	}

	private void startResolving() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					result = new ResolveResult();
					for (int i = 0; i < 10; i++) {
						attemptCount++;
						URL urlObj = new URL(url);
						HttpURLConnection hco = (HttpURLConnection) urlObj
								.openConnection();
						hco.setConnectTimeout(15 * 1000);
						hco.setReadTimeout(15 * 1000);
						hco.setRequestMethod("HEAD");
						// Redirects are handled by hand so each hop's Location can be inspected
						// and a non-web scheme can end the chain.
						hco.setInstanceFollowRedirects(false);
						hco.connect();
						int code = hco.getResponseCode();
						String type = null;
						String loc = hco.getHeaderField("Location");
						type = hco.getHeaderField("Content-type");

						hco.disconnect();
						if (code == HttpURLConnection.HTTP_MOVED_PERM
								|| code == HttpURLConnection.HTTP_MOVED_TEMP
								|| code == HttpURLConnection.HTTP_SEE_OTHER
								|| code == 307 || code == 308) {
							// 301：永久转移，302: 临时转移
							if (TextUtils.isEmpty(loc)) {
								// An empty Location ends the chain with the current url and no
								// result type set by the loop.
								break;
							} else if (!loc.toLowerCase().startsWith("http")
									&& loc.matches("(?s)[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
								// 地址不是一个网页地址，不再继续跳转
								url = loc;

								break;// 中断转向请求链接
							} else {
								url = new URL(urlObj, loc).toString();
							}
						} else {
							if (code == HttpURLConnection.HTTP_OK) {// 非错误的请求结果
								if (TextUtils.isEmpty(type)) {
									// 回应类型为空，按html页面处理
									result.setResultType(2);
								} else if (type.indexOf("html") > 0
										|| type.indexOf("text") >= 0) {
									// 回应类型是text或html，目测是一个html页面
									result.setResultType(2);
								} else {
									// 回应类型非text或html，目测是一个apk文件之类
									result.setResultType(3);
								}
								// Any other status, such as 404, is reported as a failure below.
								break;
							} else {
								// Any status that is neither a redirect nor 200 goes to the catch,
								// which reports failure.
								throw new IOException("HTTP " + code);
							}
						}
					}

					// Treated as a store link when the final address starts with market:/ or
					// contains play.google.com after its first character.
					if (url.startsWith("market:/")
							|| url.indexOf("play.google.com") > 0) {
						result.setResultType(1);
						result.setFinalUrl(url);
					} else {
						// attemptCount reaches 10 only when all ten requests were made.
						if (attemptCount >= 10) {
							// 尝试10次后仍未得到结果，归类为html页面
							result.setResultType(2);
						}
						result.setFinalUrl(url);
					}

					result.setMessage(null);
					result.setSuccess(true);
					// The listener is told on success here and on an exception in the catch.
					handler.obtainMessage().sendToTarget();
				} catch (Exception ex) {
					result.setSuccess(false);
					result.setMessage(ex.getLocalizedMessage());
					ex.printStackTrace();
					handler.obtainMessage().sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Counts the requests made so far; the loop adds one per pass, and the worker checks the count
	 * after the loop.
	 */
	int attemptCount = 0;
}
