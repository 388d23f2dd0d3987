package net.nend.android.core.network.tracking;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import net.nend.android.internal.utilities.Logger;

/**
 * Client side of VAST error tracking: one GET request to the filled-in error URL, made on a
 * thread of its own because Android refuses network on the main thread. A failure is logged, not
 * thrown.
 */
public class ErrorSender {

    public enum EventType {
        ERROR
    }

    /**
     * Each call starts a new thread with no pool or queue, so a burst of errors means a burst of
     * threads.
     */
    public void send(Context context, final String url, final EventType eventType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("GET");
                    // The request goes out at getResponseCode(), not at openConnection(); dropping
                    // this call would send nothing.
                    Logger.debug("Sent " + eventType + " event, response " + connection.getResponseCode());
                } catch (IOException | RuntimeException e) {
                    Logger.info("Failed to send " + eventType + " event to " + url + ": " + e);
                } finally {
                    // Null when the URL or openConnection() threw before a connection existed.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
