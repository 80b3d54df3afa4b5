package com.obsavel.VsCommunity.Api;

/**
 * One request to the community server: its action path, the JSON text that is sent (encrypted)
 * and the HTTP method, where 0 means POST.
 */
public class VsCommunityRequestParam {

	private String actionID;
	private String dataToString;
	private int httpMothod;

	public VsCommunityRequestParam(String actionID, String dataToString, int httpMothod) {
		this.actionID = actionID;
		this.dataToString = dataToString;
		this.httpMothod = httpMothod;
	}

	public String getActionID() {
		return actionID;
	}

	public String getDataToString() {
		return dataToString;
	}

	public int getHttpMothod() {
		return httpMothod;
	}
}
