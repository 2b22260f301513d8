// Stand-in for QuickBlox (a chat and video-call service that can't be had here): logging in succeeds,
// on the main looper, only for a user QBUsers holds, by id and password.
package com.quickblox.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

public class QBChatService {
    private static final QBChatService instance = new QBChatService();
    private QBUser user;

    public static QBChatService getInstance() {
        return instance;
    }

    public boolean isLoggedIn() {
        return user != null;
    }

    public QBUser getUser() {
        return user;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void login(QBUser user, QBEntityCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!QBUsers.holds(user.getId(), user.getPassword())) {
                callback.onError(new QBResponseException(401, "Unauthorized"));
                return;
            }
            this.user = user;
            callback.onSuccess(null, new Bundle());
        });
    }
}
