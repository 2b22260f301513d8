// Stand-in for QuickBlox (a chat and video-call service that can't be had here): a call that knows its
// people and user info, and is started and hung up here without connecting anyone.
package com.quickblox.videochat.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class QBRTCSession {
    public enum QBRTCSessionState {
        QB_RTC_SESSION_NEW,
        QB_RTC_SESSION_PENDING,
        QB_RTC_SESSION_CLOSED
    }

    private final String sessionID = UUID.randomUUID().toString();
    private final List<Integer> opponents;
    private final Integer callerID;
    private Map<String, String> userInfo;
    private QBRTCSessionState state = QBRTCSessionState.QB_RTC_SESSION_NEW;

    QBRTCSession(List<Integer> opponents, Integer callerID) {
        this.opponents = new ArrayList<>(opponents);
        this.callerID = callerID;
    }

    public String getSessionID() {
        return sessionID;
    }

    public List<Integer> getOpponents() {
        return opponents;
    }

    public Integer getCallerID() {
        return callerID;
    }

    public Map<String, String> getUserInfo() {
        return userInfo;
    }

    public QBRTCSessionState getState() {
        return state;
    }

    public void startCall(Map<String, String> userInfo) {
        this.userInfo = userInfo;
        state = QBRTCSessionState.QB_RTC_SESSION_PENDING;
    }

    /**
     * Drops userInfo and sends nothing, whereas QuickBlox sends the hang-up to the opponents
     * together with this userInfo.
     */
    public void hangUp(Map<String, String> userInfo) {
        state = QBRTCSessionState.QB_RTC_SESSION_CLOSED;
    }
}
