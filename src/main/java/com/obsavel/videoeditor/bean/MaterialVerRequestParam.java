package com.obsavel.videoeditor.bean;

import com.obsavel.VsCommunity.Api.BaseRequestParam;

/**
 * Parameters of a material request to the community server (version check, material lists).
 */
public class MaterialVerRequestParam extends BaseRequestParam {
	private int startId;
	private String lang;
	private String materialType;
	private String osType;
	private String pkgName;
	private String versionCode;
	private String versionName;

	public void setStartId(int startId) {
		this.startId = startId;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setMaterialType(String materialType) {
		this.materialType = materialType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}
