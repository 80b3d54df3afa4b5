package com.obsavel.videoeditor.gsonentity;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the Glispa ad network: the native ads, each with its app, texts, icon and the
 * impression and click tracking URLs.
 */
public class GlispaAdResponseEntity {

	private ArrayList<Ad> ads;

	public ArrayList<Ad> getAds() {
		return ads;
	}

	public static class Ad {
		private String id;
		private String appid;
		private String curl;
		private Data data;
		private Callbacks callbacks;
		/** When the ad was received (local clock, ms); not part of the answer. */
		private long adTime;
		/** 1 once the user has clicked the ad; not part of the answer. */
		private int isClicked;

		public String getId() {
			return id;
		}

		public String getAppid() {
			return appid;
		}

		public String getCurl() {
			return curl;
		}

		public Data getData() {
			return data;
		}

		public Callbacks getCallbacks() {
			return callbacks;
		}

		public long getAdTime() {
			return adTime;
		}

		public void setAdTime(long adTime) {
			this.adTime = adTime;
		}

		public void setIsClicked(int isClicked) {
			this.isClicked = isClicked;
		}
	}

	public static class Data {
		private String title;
		private String description;
		private String icon_256;

		public String getTitle() {
			return title;
		}

		public String getDescription() {
			return description;
		}

		public String getIcon_256() {
			return icon_256;
		}
	}

	public static class Callbacks {
		private List<String> impression;
		private List<String> click;

		public List<String> getImpression() {
			return impression;
		}

		public List<String> getClick() {
			return click;
		}
	}
}
