/*
 * Connects or joins the application's shared conference. If the conference is not connected, run
 * only starts a connection and leaves the join to the listener's pending room; if it is connected,
 * run joins roomToJoin straight away. setRoomToJoin must be called before run so that both paths
 * use the same room.
 */
package com.veltenix.appli.addedbyfenotek;

import com.cybenex.api2.wrapper.Conference;
import com.veltenix.appli.application.MainApplication;

/**
 * Connects the conference if it is not connected; the listener then joins the pending room on
 * CONNECTED. When already connected, the pending room is joined at once. Run on its own thread.
 */
public class ConnectAndJoinRunnable implements Runnable {

    private final CybenexConferenceListener listener;
    /**
     * Volatile because it is written on the caller's thread and read in run on another.
     */
    private volatile String roomToJoin;

    public ConnectAndJoinRunnable(CybenexConferenceListener listener) {
        this.listener = listener;
    }

    public void setRoomToJoin(String roomToJoin) {
        this.roomToJoin = roomToJoin;
        listener.setRoomToJoin(roomToJoin);
    }

    @Override
    public void run() {
        Conference conference = MainApplication.getApplication().conference;
        if (conference == null) return;
        if (conference.getStatus() != Conference.Status.CONNECTED) {
            conference.connect();
        } else if (roomToJoin != null) {
            conference.join(roomToJoin);
        }
    }
}
