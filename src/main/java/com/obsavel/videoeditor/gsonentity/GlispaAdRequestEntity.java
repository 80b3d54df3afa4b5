package com.obsavel.videoeditor.gsonentity;

/**
 * Body of a native-ad request to the Glispa ad network: which ad slot and how many ads, and the
 * device asking.
 */
public class GlispaAdRequestEntity {

	private Ad ad;
	private Device device;

	public void setAd(Ad ad) {
		this.ad = ad;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	public static class Ad {
		private String id;
		private int count;

		public void setId(String id) {
			this.id = id;
		}

		public void setCount(int count) {
			this.count = count;
		}
	}

	public static class Device {
		private String os;
		private String osv;
		private String androidid;

		public void setOs(String os) {
			this.os = os;
		}

		public void setOsv(String osv) {
			this.osv = osv;
		}

		public void setAndroidid(String androidid) {
			this.androidid = androidid;
		}
	}
}
