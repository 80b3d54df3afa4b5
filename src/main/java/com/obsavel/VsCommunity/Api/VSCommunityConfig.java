package com.obsavel.VsCommunity.Api;

import org.dradelor.videoeditor.database.ConfigServer;

/**
 * Where community actions are sent: the zone server followed by the action path.
 */
public class VSCommunityConfig {

	public static String getserveurlByActionID(String actionID) {
		return ConfigServer.getZoneUrl() + actionID;
	}
}
