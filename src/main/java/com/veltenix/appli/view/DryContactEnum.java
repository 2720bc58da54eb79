package com.veltenix.appli.view;

import com.veltenix.appli.R;

import java.util.Locale;

/**
 * The icons a dry contact (action button) can show, by the name stored in its icon field.
 */
public enum DryContactEnum {
    DOOR(R.drawable.door_icon),
    GATE(R.drawable.gate_icon),
    GARAGE(R.drawable.garage_icon),
    LIGHT(R.drawable.light_icon),
    ALARM(R.drawable.alarm_icon);

    private final int img;

    DryContactEnum(int img) {
        this.img = img;
    }

    public int getImg() {
        return img;
    }

    /**
     * Case-insensitive; a prefix is enough ("a" is ALARM). Null, empty or unknown names give DOOR.
     */
    public static DryContactEnum fromString(String name) {
        if (name != null && !name.isEmpty()) {
            for (DryContactEnum value : values()) {
                if (value.name().startsWith(name.toUpperCase(Locale.ROOT))) {
                    return value;
                }
            }
        }
        return DOOR;
    }
}
