/*
 * A Serializable push payload. It has redirect fields (source, type, URL, action ids, label) and
 * message fields (pass-through flag, nested params, task and message ids, title, content).
 * ResponseParams holds another instance of this same class, so one payload can nest a second one.
 */
package com.obraren.callshow.bean;

import java.io.Serializable;

/**
 * 推送消息；透传消息（pass_through == 1）的跳转参数在 responseParams.launchParams 中，
 * 与顶层的跳转字段同形，所以也读成 PushMessageInfo
 */
public class PushMessageInfo implements Serializable {

    private int pushSource;
    private int redirectType;
    private String redirectUrl;
    private int actionType;
    private String actionId;
    private String newActionId;
    private String label;

    public int getPushSource() {
        return pushSource;
    }

    public int getRedirectType() {
        return redirectType;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public int getActionType() {
        return actionType;
    }

    public String getActionId() {
        return actionId;
    }

    public String getNewActionId() {
        return newActionId;
    }

    public String getLabel() {
        return label;
    }

    private int pass_through;
    /**
     * Null when the payload has no nested params, so check it before calling getLaunchParams.
     */
    private ResponseParams responseParams;
    private String taskId;
    private String messageId;
    private String title;
    private String content;

    public int getPass_through() {
        return pass_through;
    }

    public ResponseParams getResponseParams() {
        return responseParams;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public static class ResponseParams implements Serializable {
        /**
         * Typed as the outer class, so Java serialization of the outer object recurses into this
         * one and needs no other classes.
         */
        private PushMessageInfo launchParams;

        public PushMessageInfo getLaunchParams() {
            return launchParams;
        }
    }
}
