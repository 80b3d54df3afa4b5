/*
 * Holds the request fields shared by API calls (app version, action id, an external value and a
 * request id) as plain getters and setters. The app version is filled in once, when each instance
 * is built.
 */
package com.obsavel.VsCommunity.Api;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;

public class BaseRequestParam {
    /**
     * Evaluated at construction, so the application instance is read every time a request object
     * is created; setAppVersion can replace the value afterwards.
     */
    private String appVersion = Tools.getAppVersionName(VideoEditorApplication.getInstance());

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    private String actionId;
    private String external;
    private String requestId;

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getExternal() {
        return external;
    }

    public void setExternal(String external) {
        this.external = external;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
