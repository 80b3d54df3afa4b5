/*
 * Models the ad configuration a server returns. It holds a channel id and name for the default
 * slot and for the banner, sticker-select, exit-app, editor-choose and share slots. It also holds
 * the refresh interval, an exit-app choice status, client IP, zone code and a list of per-page
 * items. parseShuffleInfo builds it from the reply JSON and, as a side effect, writes the refresh
 * interval into the static AdTrafficControl.interval_time. That value is therefore shared with
 * that class even before the rest of the reply is read. The nested ShuffleItem holds one element
 * of the reply's shuffleInfo array.
 */
package com.obsavel.videoeditor.bean;

import com.obsavel.videoeditor.ads.AdTrafficControl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  
 * @ClassName: ShuffleAdResponse
 */
public class ShuffleAdResponse {
	/**
	 * 渠道id
	 */
	private int channel_id;
	/**
	 * 渠道名称
	 */
	private String channel_name;
	/**
	 * 广告请求的时间间隔(毫秒)
	 */
	private long interval_time;
	/**
	 * 渠道id
	 */
	private int banner_channel_id;
	/**
	 * 渠道名称
	 */
	private String banner_channel_name;
	/**
	 * 渠道id
	 */
	private int sticker_select_channel_id;
	/**
	 * 渠道名称
	 */
	private String sticker_select_channel_name;
	/**
	 * 渠道id
	 */
	private int exitapp_channel_id;
	/**
	 * 渠道名称
	 */
	private String exitapp_channel_name;
	/**
	 * 渠道id
	 */
	private int editorchoose_channel_id;
	/**
	 * 渠道名称
	 */
	private String editorchoose_channel_name;
	/**
	 * 渠道id
	 */
	private int share_channel_id;
	/**
	 * 渠道名称
	 */
	private String share_channel_name;
	/**
	 * 退出app选择状态
	 */
	private int exitappChooseStatus;
	/**
	 * One ShuffleItem per element of the reply's shuffleInfo array, in array order; null when that
	 * array is empty.
	 */
	private List<ShuffleAdResponse.ShuffleItem> items;
	/**
	 * 从服务器获取的地区编码
	 */
	private String zone_code;
	/**
	 * 客户端IP
	 */
	private String clientIp;

	/**
	 * 获取渠道id
	 * 
	 * @return
	 */
	public int getChannel_id() {
		return channel_id;
	}

	/**
	 * 渠道id
	 * 
	 * @param channel_id
	 */
	public void setChannel_id(int channel_id) {
		this.channel_id = channel_id;
	}

	/**
	 * 渠道名称
	 * 
	 * @return
	 */
	public String getChannel_name() {
		return channel_name;
	}

	/**
	 * 设置渠道名称
	 * 
	 * @param channel_name
	 */
	public void setChannel_name(String channel_name) {
		this.channel_name = channel_name;
	}

	/**
	 * 获取广告请求的时间间隔
	 * 
	 * @return
	 */
	public long getInterval_time() {
		return interval_time;
	}

	/**
	 * 设置广告请求的时间间隔
	 * 
	 * @param interval_time
	 */
	public void setInterval_time(long interval_time) {
		// No conversion happens here; parseShuffleInfo passes in the value it has already
		// multiplied by 1000.
		this.interval_time = interval_time;
	}

	/**
	 * 获取渠道id
	 * 
	 * @return
	 */
	public int getBanner_channel_id() {
		return banner_channel_id;
	}

	/**
	 * 设置渠道id
	 * 
	 * @param banner_channel_id
	 */
	public void setBanner_channel_id(int banner_channel_id) {
		this.banner_channel_id = banner_channel_id;
	}

	/**
	 * 获取渠道名称
	 * 
	 * @return
	 */
	public String getBanner_channel_name() {
		return banner_channel_name;
	}

	/**
	 * 设置渠道名称
	 * 
	 * @param banner_channel_name
	 */
	public void setBanner_channel_name(String banner_channel_name) {
		this.banner_channel_name = banner_channel_name;
	}

	/**
	 * 获取渠道id
	 * 
	 * @return
	 */
	public int getSticker_select_channel_id() {
		return sticker_select_channel_id;
	}

	/**
	 * 设置渠道id
	 * 
	 * @param sticker_select_channel_id
	 */
	public void setSticker_select_channel_id(int sticker_select_channel_id) {
		this.sticker_select_channel_id = sticker_select_channel_id;
	}

	/**
	 * 获取渠道名称
	 * 
	 * @return
	 */
	public String getSticker_select_channel_name() {
		return sticker_select_channel_name;
	}

	/**
	 * 设置渠道名称
	 * 
	 * @param sticker_select_channel_name
	 */
	public void setSticker_select_channel_name(
			String sticker_select_channel_name) {
		this.sticker_select_channel_name = sticker_select_channel_name;
	}

	/**
	 * 获取渠道id
	 * 
	 * @return
	 */
	public int getExitapp_channel_id() {
		return exitapp_channel_id;
	}

	/**
	 * 设置渠道id
	 * 
	 * @param exitapp_channel_id
	 */
	public void setExitapp_channel_id(int exitapp_channel_id) {
		this.exitapp_channel_id = exitapp_channel_id;
	}

	/**
	 * 获取渠道名称
	 * 
	 * @return
	 */
	public String getExitapp_channel_name() {
		return exitapp_channel_name;
	}

	/**
	 * 设置渠道名称
	 * 
	 * @param exitapp_channel_name
	 */
	public void setExitapp_channel_name(String exitapp_channel_name) {
		this.exitapp_channel_name = exitapp_channel_name;
	}

	/**
	 * 获取渠道id
	 * 
	 * @return
	 */
	public int getEditorchoose_channel_id() {
		return editorchoose_channel_id;
	}

	/**
	 * 设置渠道id
	 * 
	 * @param editorchoose_channel_id
	 */
	public void setEditorchoose_channel_id(int editorchoose_channel_id) {
		this.editorchoose_channel_id = editorchoose_channel_id;
	}

	/**
	 * 获取渠道名称
	 * 
	 * @return
	 */
	public String getEditorchoose_channel_name() {
		return editorchoose_channel_name;
	}

	/**
	 * 设置渠道名称
	 * 
	 * @param editorchoose_channel_name
	 */
	public void setEditorchoose_channel_name(String editorchoose_channel_name) {
		this.editorchoose_channel_name = editorchoose_channel_name;
	}

	/**
	 * 获取渠道id
	 * 
	 * @return
	 */
	public int getShare_channel_id() {
		return share_channel_id;
	}

	/**
	 * 设置渠道id
	 * 
	 * @param share_channel_id
	 */
	public void setShare_channel_id(int share_channel_id) {
		this.share_channel_id = share_channel_id;
	}

	/**
	 * 获取渠道名称
	 * 
	 * @return
	 */
	public String getShare_channel_name() {
		return share_channel_name;
	}

	/**
	 * 设置渠道名称
	 * 
	 * @param share_channel_name
	 */
	public void setShare_channel_name(String share_channel_name) {
		this.share_channel_name = share_channel_name;
	}

	/**
	 * 获取客户端IP
	 * @return
	 */
	public String getClientIp() {
		return clientIp;
	}

	/**
	 * 设置客户端IP
	 * @param clientIp
	 */
	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	/**
	 * 获取从服务器获取的地区编码
	 * @return
	 */
	public String getZone_code() {
		return zone_code;
	}

	/**
	 * 设置从服务器获取的地区编码
	 * @param zone_code
	 */
	public void setZone_code(String zone_code) {
		this.zone_code = zone_code;
	}

	/**
	 * 获取刷新广告，每档广告的封装对象
	 * 
	 * @return
	 */
	public List<ShuffleAdResponse.ShuffleItem> getItems() {
		return items;
	}

	/**
	 * 设置刷新广告，每档广告的封装对象
	 * @param items
	 */
	public void setItems(List<ShuffleAdResponse.ShuffleItem> items) {
		this.items = items;
	}

	/**
	 * Parses a shuffle-ad reply. It returns null only when the text itself is not a JSON object. A
	 * missing or mistyped key later on throws and the error is printed. The object is then
	 * returned with the fields read so far set and the rest at their defaults.
	 */
	public static ShuffleAdResponse parseShuffleInfo(String responseResult) {
		ShuffleAdResponse info = null;
		try {
			JSONObject localJSONObject = new JSONObject(responseResult);
			// Created only after the text parses. Bad text therefore yields null, while a bad
			// field yields a partly filled object.
			info = new ShuffleAdResponse();
			info.setChannel_id(localJSONObject.getInt("channel_id"));
			// The server value is multiplied by 1000 in int arithmetic to fill the millisecond
			// field, e.g. 30 becomes 30000. The static in AdTrafficControl is updated at once,
			// before any later key is checked, so it keeps the new value even if parsing fails
			// afterwards.
			AdTrafficControl.interval_time = localJSONObject.getInt("interval_time")*1000;
			
			// The instance value is read back from the static, so both hold the same millisecond
			// figure.
			info.setInterval_time(AdTrafficControl.interval_time);
			info.setChannel_name(localJSONObject.getString("channel_name"));

			// The five slot pairs below follow one pattern: an int id and a string name per slot,
			// each key required.
			info.setBanner_channel_id(localJSONObject
					.getInt("banner_channel_id"));
			info.setBanner_channel_name(localJSONObject
					.getString("banner_channel_name"));

			info.setSticker_select_channel_id(localJSONObject
					.getInt("sticker_select_channel_id"));
			info.setSticker_select_channel_name(localJSONObject
					.getString("sticker_select_channel_name"));

			info.setExitapp_channel_id(localJSONObject
					.getInt("exitapp_channel_id"));
			info.setExitapp_channel_name(localJSONObject
					.getString("exitapp_channel_name"));

			info.setEditorchoose_channel_id(localJSONObject
					.getInt("editorchoose_channel_id"));
			info.setEditorchoose_channel_name(localJSONObject
					.getString("editorchoose_channel_name"));

			info.setShare_channel_id(localJSONObject
					.getInt("share_channel_id"));
			info.setShare_channel_name(localJSONObject
					.getString("share_channel_name"));

			info.setClientIp(localJSONObject.getString("clientIp"));
			info.setZone_code(localJSONObject.getString("zone_code"));
			// The JSON key is exitapp_choose_status, unlike the field and accessor names.
			info.setExitappChooseStatus(localJSONObject
					.getInt("exitapp_choose_status"));
			// shuffleInfo is required; without it getJSONArray throws and items is left null.
			JSONArray jsonArray = localJSONObject.getJSONArray("shuffleInfo");
			int length = jsonArray.length();
			List<ShuffleAdResponse.ShuffleItem> items = null;
			// An empty array leaves items null; the loop does not run, so the null list is never
			// added to.
			if (length > 0) {
				items = new ArrayList<ShuffleAdResponse.ShuffleItem>();
			}
			for (int i = 0; i < length; i++) {
				JSONObject appJson = jsonArray.getJSONObject(i);
				ShuffleAdResponse.ShuffleItem item = new ShuffleAdResponse.ShuffleItem();
				item.setIcon_id(appJson.getInt("icon_id"));
				item.setIcon_name(appJson.getString("icon_name"));
				item.setPage(appJson.getString("page"));
				// Each item's interval is stored as sent, without the multiplication by 1000
				// applied to the top-level interval.
				item.setInterval_time(appJson.getInt("interval_time"));
				items.add(item);
			}
			// Assigned only after every element parsed; a failure inside the loop leaves the field
			// null even though some items were built.
			info.setItems(items);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 获取退出app选择状态
	 * @return
	 */
	public int getExitappChooseStatus() {
		return exitappChooseStatus;
	}

	/**
	 * 设置退出app选择状态
	 * @param exitappChooseStatus
	 */
	public void setExitappChooseStatus(int exitappChooseStatus) {
		this.exitappChooseStatus = exitappChooseStatus;
	}

	/**
	 * 封装应用属性类
	 *  
	 * @ClassName:     ShuffleItem 
	 */
	public static class ShuffleItem {
		/**
		 * Raw string from the item's page key; parseShuffleInfo does not check its value.
		 */
		private String page;
		private int icon_id;
		private String icon_name;
		/**
		 * Item interval as the server sent it. Unlike the parent's interval_time it is an int and
		 * is not scaled by the parser.
		 */
		private int interval_time;

		/**
		 * 获取page字段
		 * @return
		 */
		public String getPage() {
			return page;
		}

		/**
		 * 设置page字段
		 * @param page
		 */
		public void setPage(String page) {
			this.page = page;
		}

		/**
		 * 获取图标id
		 * @return
		 */
		public int getIcon_id() {
			return icon_id;
		}

		/**
		 * 设置图标id
		 * @param icon_id
		 */
		public void setIcon_id(int icon_id) {
			this.icon_id = icon_id;
		}

		/**
		 * 获取图标名称
		 * @return
		 */
		public String getIcon_name() {
			return icon_name;
		}

		/**
		 * 设置图标名称
		 * @param icon_name
		 */
		public void setIcon_name(String icon_name) {
			this.icon_name = icon_name;
		}

		/**
		 * 获取应用广告请求时间间隔
		 * @return
		 */
		public int getInterval_time() {
			return interval_time;
		}

		/**
		 * 设置应用广告请求时间间隔
		 * @param interval_time
		 */
		public void setInterval_time(int interval_time) {
			this.interval_time = interval_time;
		}
	}
}
