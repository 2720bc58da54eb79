/*
 * Pairs an event type with an optional payload. Subscribers branch on getType and cast
 * getObjectEvent to whatever that type carries. The one-argument constructor sets the payload to
 * null, so a subscriber cannot count on one being there.
 */
package com.veltenix.appli.model;

/**
 * An event posted on the default EventBus, with an optional object (a vuid, a visiophone, a rate).
 */
public class VeltenixEvent {

    /**
     * The enum ties no payload class to a constant, so which object goes with each type is settled
     * between the code that posts and the code that receives.
     */
    public enum VeltenixEventType {
        HAS_LOADED_HOME,
        HAS_LOADED_HISTORY,
        HAS_LOADED_IMAGE,
        HAS_LOADED_VIRTUALKEY,
        HAS_LOADED_NEW_HI_NAME,
        HAS_CHANGED_COUNTRY,
        HAS_NO_INTERNET,
        HAS_DELETED_INVITATION,
        HAS_DELETED_MAIN_USER,
        RELOAD_HISTORY_DETAIL,
        RELOAD_HISTORY_DETAIL_NOTIF,
        NEED_LOGOUT,
        NO_VISIOPHONES,
        REFRESH_ACTIVITY,
        CHANGE_HI,
        ADD_NEW_HI_FROM_MENU,
        OPEN_MENU,
        LONG_CLICK_ITEM,
        STREAM_DISCONNECTED,
        TEST_FINISHED_DOWNLOAD,
        TEST_FINISHED_UPLOAD
    }

    private final VeltenixEventType type;
    private final Object objectEvent;

    public VeltenixEvent(VeltenixEventType type) {
        this(type, null);
    }

    public VeltenixEvent(VeltenixEventType type, Object objectEvent) {
        this.type = type;
        this.objectEvent = objectEvent;
    }

    public VeltenixEventType getType() {
        return type;
    }

    public Object getObjectEvent() {
        return objectEvent;
    }
}
