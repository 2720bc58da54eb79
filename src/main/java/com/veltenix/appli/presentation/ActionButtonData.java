/*
 * Holds one configurable action button (command id, icon, name, hold mode, timer and a disabled
 * flag) and lets it travel between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel must keep the same field order, since a Parcel is read back by position.
 */
package com.veltenix.appli.presentation;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ActionButtonData implements Parcelable {

    public final static String RELAY_1 = "RELAY1";
    public final static String RELAY_2 = "RELAY2";

    private boolean isDisabled;

    @Retention(RetentionPolicy.SOURCE)
    public @interface RelayType {}

    /**
     * Rebuilds instances through the protected Parcel constructor; newArray only allocates an
     * empty array of the requested size.
     */
    public static final Parcelable.Creator<ActionButtonData> CREATOR = new Parcelable.Creator<ActionButtonData>() {
        @Override
        public ActionButtonData createFromParcel(final Parcel in) {
            return new ActionButtonData(in);
        }

        @Override
        public ActionButtonData[] newArray(final int size) {
            return new ActionButtonData[size];
        }
    };
    private final String commandId;
    private String icon;
    private String name;
    private boolean holdMode;
    private int timerSeconds;

    /**
     * Reads fields in exactly the order writeToParcel wrote them; the two booleans arrive as the
     * strings "true" or "false", and parseBoolean turns anything else, null included, into false.
     */
    protected ActionButtonData(final Parcel in) {
        commandId = in.readString();
        icon = in.readString();
        name = in.readString();
        holdMode = Boolean.parseBoolean(in.readString());
        isDisabled = Boolean.parseBoolean(in.readString());
        timerSeconds = in.readInt();
    }

    public ActionButtonData(String commandId, String icon, String name, boolean holdMode, int timerSeconds) {
        this.commandId = commandId;
        this.icon = icon;
        this.name = name;
        this.holdMode = holdMode;
        this.timerSeconds = timerSeconds;
    }

    /**
     * Blank defaults: empty strings, hold mode on and a 15 second timer, with isDisabled left at
     * false.
     */
    public ActionButtonData() {
        commandId = "";
        icon = "";
        name = "";
        holdMode = true;
        timerSeconds = 15;
    }

    public String getCommandId() {
        return commandId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isHoldMode() {
        return holdMode;
    }

    public void setHoldMode(boolean holdMode) {
        this.holdMode = holdMode;
    }

    public int getTimerSeconds() {
        return timerSeconds;
    }

    public void setTimerSeconds(int timerSeconds) {
        this.timerSeconds = timerSeconds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(commandId);
        dest.writeString(icon);
        dest.writeString(name);
        // Booleans go out as their text form to match the parseBoolean reads in the Parcel
        // constructor; changing one side alone shifts every later field.
        dest.writeString(String.valueOf(holdMode));
        dest.writeString(String.valueOf(isDisabled));
        dest.writeInt(timerSeconds);
    }

    @Override
    public String toString() {
        return  name + ", hold=" + holdMode + ", command=" + commandId;
    }

}
