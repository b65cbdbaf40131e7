/*
 * Carries one share request's outcome: whether it succeeded, the data text, the operation it
 * answers and, on a transport failure, the kind of error. Fields are set only by the constructors.
 */
package com.manager.share.eventbus;

import com.manager.share.DevShareManager;

/**
 * Result of one share request, handed to DevShareManager.OnShareManagerListener. On success data
 * holds the text of the server's "data" value (a JSON array or object arrives as its JSON text).
 */
public class EventBusShareInfo {
    private boolean success;
    private String data;
    /**
     * Tells which share call this result answers, so one listener can tell results apart.
     */
    private DevShareManager.OPERATING operating;
    private DevShareManager.HTTP_ERROR httpError;

    /**
     * Built for an answer from the service; httpError stays null.
     */
    public EventBusShareInfo(boolean success, String data, DevShareManager.OPERATING operating) {
        this.success = success;
        this.data = data;
        this.operating = operating;
    }

    /**
     * A transport failure, such as a host name that cannot be resolved; it is never a success.
     */
    public EventBusShareInfo(DevShareManager.HTTP_ERROR httpError, String data, DevShareManager.OPERATING operating) {
        // This constructor leaves success false.
        this.httpError = httpError;
        this.data = data;
        this.operating = operating;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getData() {
        return data;
    }

    public DevShareManager.OPERATING getOperating() {
        return operating;
    }

    /**
     * The transport failure, or null for a result the service answered.
     */
    public DevShareManager.HTTP_ERROR getHttpError() {
        return httpError;
    }
}
