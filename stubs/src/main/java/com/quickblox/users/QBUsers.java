// Stand-in for QuickBlox (a chat and video-call service that can't be had here): users kept in this
// process, by login, with ids given in turn. Answers carry no password, as the service's do.
package com.quickblox.users;

import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.Performer;
import com.quickblox.users.model.QBUser;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class QBUsers {
    private static final Map<String, QBUser> users = new HashMap<>();
    private static int nextId = 1;

    /**
     * Only a taken login is refused here; the service also rejects passwords it deems too short.
     */
    public static Performer<QBUser> signUp(QBUser user) {
        return new Performer<>(() -> {
            if (users.containsKey(user.getLogin())) {
                throw new QBResponseException(422, "login has already been taken");
            }
            QBUser stored = copy(user);
            stored.setId(nextId++);
            stored.setPassword(user.getPassword());
            users.put(stored.getLogin(), stored);
            return copy(stored);
        });
    }

    public static Performer<QBUser> signIn(QBUser user) {
        return new Performer<>(() -> {
            QBUser stored = users.get(user.getLogin());
            if (stored == null || !stored.getPassword().equals(user.getPassword())) {
                throw new QBResponseException(401, "Unauthorized");
            }
            return copy(stored);
        });
    }

    /** Found by login (the app updates users it built itself, without an id); null leaves a value. */
    public static Performer<QBUser> updateUser(QBUser user) {
        return new Performer<>(() -> {
            QBUser stored = users.get(user.getLogin());
            if (stored == null) {
                throw new QBResponseException(404, "Entity you are looking for was not found");
            }
            if (user.getFullName() != null) {
                stored.setFullName(user.getFullName());
            }
            if (user.getPassword() != null) {
                stored.setPassword(user.getPassword());
            }
            return copy(stored);
        });
    }

    /** Whether a user with this id and password is kept (the chat login's check). */
    public static boolean holds(Integer id, String password) {
        return users.values().stream().anyMatch(u -> u.getId().equals(id) && Objects.equals(u.getPassword(), password));
    }

    private static QBUser copy(QBUser user) {
        QBUser copy = new QBUser();
        copy.setId(user.getId());
        copy.setLogin(user.getLogin());
        copy.setFullName(user.getFullName());
        return copy;
    }
}
