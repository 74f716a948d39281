/*
 * One log record as it passes from SaveBugLog through TransLogDB to SendLog: a flat set of string
 * fields with accessors and no logic. SaveBugLog fills every field before inserting, and SendLog
 * prints most of them when draining. All values, including times and codes, are strings, so their
 * format is decided by whoever writes them.
 */
package com.alnerix.mdealer.database;

public class TransLog {
    private String token;
    private String userName;
    /**
     * Start and end are text timestamps from GetDateTime, so ordering or comparing them depends on
     * that format.
     */
    private String startTime;
    private String endTime;
    /**
     * Kind of entry; SaveBugLog writes either error_by_phone or error_by_user here.
     */
    private String wsCode;
    private String className;
    private String methodName;
    /**
     * SaveBugLog stores empty strings in request and response.
     */
    private String request;
    private String response;
    /**
     * Error code as text, for example 99 from SaveBugLog's generic error entry points.
     */
    private String errorCode;
    private String errorMessage;
    /**
     * SaveBugLog stores Android here and the release string in osVersion.
     */
    private String osSystem;
    private String osVersion;
    /**
     * Network label from SaveBugLog.getNetworkClass: one of WIFI, 2G, 3G, 4G or UNKNOWN.
     */
    private String signalType;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getWsCode() {
        return wsCode;
    }

    public void setWsCode(String wsCode) {
        this.wsCode = wsCode;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getOsSystem() {
        return osSystem;
    }

    public void setOsSystem(String osSystem) {
        this.osSystem = osSystem;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getSignalType() {
        return signalType;
    }

    public void setSignalType(String signalType) {
        this.signalType = signalType;
    }
}
