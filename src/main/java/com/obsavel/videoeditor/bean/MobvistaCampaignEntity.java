package com.obsavel.videoeditor.bean;

import com.obsavel.videoeditor.redirect.UrlResolver;

/**
 * One campaign of the Mobvista ad API reply, with the time it was loaded and, for pre-click
 * campaigns, the resolved target of its click url.
 */
public class MobvistaCampaignEntity {
	private long id;
	private String title;
	private String desc;
	private String packageName;
	private String iconUrl;
	private String clickUrl;
	private String impressionUrl;
	private String noticeUrl;
	private boolean preClick;
	private long adTime;
	private UrlResolver.ResolveResult preClickResult;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAppDesc() {
		return desc;
	}

	public void setAppDesc(String desc) {
		this.desc = desc;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public String getImpressionUrl() {
		return impressionUrl;
	}

	public void setImpressionUrl(String impressionUrl) {
		this.impressionUrl = impressionUrl;
	}

	public String getNoticeUrl() {
		return noticeUrl;
	}

	public void setNoticeUrl(String noticeUrl) {
		this.noticeUrl = noticeUrl;
	}

	public boolean isPreClick() {
		return preClick;
	}

	public void setPreClick(boolean preClick) {
		this.preClick = preClick;
	}

	public long getAdTime() {
		return adTime;
	}

	public void setAdTime(long adTime) {
		this.adTime = adTime;
	}

	public UrlResolver.ResolveResult getPreClickResult() {
		return preClickResult;
	}

	public void setPreClickResult(UrlResolver.ResolveResult preClickResult) {
		this.preClickResult = preClickResult;
	}
}
