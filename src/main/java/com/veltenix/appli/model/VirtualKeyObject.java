/*
 * Wraps a virtual key and decides, from the clock at the moment of the call, whether the key
 * applies now.
 */
package com.veltenix.appli.model;

import com.cybenex.veltenix_phone.Models.Objects;

import java.util.Date;

/**
 * A virtual key of the current visiophone. It is active while it has started and not expired.
 */
public class VirtualKeyObject {
    private final Objects.VirtualKey item;

    public VirtualKeyObject(Objects.VirtualKey item) {
        this.item = item;
    }

    public Objects.VirtualKey getItem() {
        return item;
    }

    public boolean isActive() {
        Date now = new Date();
        // A missing start counts as started, and so does a start equal to now. A key expires only
        // when expires is exactly TRUE and expiresAt is set and in the past. With expires null or
        // false it never expires, however old expiresAt is.
        boolean started = item.startsAt == null || !item.startsAt.after(now);
        boolean expired = Boolean.TRUE.equals(item.expires) && item.expiresAt != null && item.expiresAt.before(now);
        return started && !expired;
    }
}
