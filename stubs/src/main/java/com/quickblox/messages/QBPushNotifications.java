// Stand-in for QuickBlox (a chat and video-call service that can't be had here): pushes are not sent,
// only kept in sentEvents.
package com.quickblox.messages;

import com.quickblox.core.server.Performer;
import com.quickblox.messages.model.QBEvent;

import java.util.ArrayList;
import java.util.List;

public class QBPushNotifications {
    public static final List<QBEvent> sentEvents = new ArrayList<>();

    public static Performer<QBEvent> createEvent(QBEvent event) {
        return new Performer<>(() -> {
            sentEvents.add(event);
            return event;
        });
    }
}
