// Stand-in for QuickBlox (a chat and video-call service that can't be had here): sessions are made here
// and go nowhere.
package com.quickblox.videochat.webrtc;

import android.content.Context;

import com.quickblox.chat.QBChatService;
import com.quickblox.users.model.QBUser;

import java.util.List;

public class QBRTCClient {
    private static final QBRTCClient instance = new QBRTCClient();

    public static QBRTCClient getInstance(Context context) {
        return instance;
    }

    /** The caller is the user logged in to chat (null id when none is). */
    public QBRTCSession createNewSessionWithOpponents(List<Integer> opponents, QBRTCTypes.QBConferenceType type) {
        QBUser user = QBChatService.getInstance().getUser();
        return new QBRTCSession(opponents, user == null ? null : user.getId());
    }
}
