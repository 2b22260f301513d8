// Stand-in for QuickBlox (a chat and video-call service that can't be had here): a request that runs,
// with its callback, on the main looper when performAsync is called.
package com.quickblox.core.server;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;

public class Performer<T> {
    public interface Request<T> {
        T run() throws QBResponseException;
    }

    private final Request<T> request;

    public Performer(Request<T> request) {
        this.request = request;
    }

    public void performAsync(QBEntityCallback<T> callback) {
        // The request itself also runs on the main thread, not on a worker as in QuickBlox.
        new Handler(Looper.getMainLooper()).post(() -> {
            T result;
            try {
                result = request.run();
            } catch (QBResponseException e) {
                callback.onError(e);
                return;
            }
            callback.onSuccess(result, new Bundle());
        });
    }
}
