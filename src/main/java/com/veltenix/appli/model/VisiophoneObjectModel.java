/*
 * Mutable state for one device, keyed by a vuid fixed at construction. Setters replace whole
 * fields, and the list and history getters return live objects that callers edit in place. Lists
 * and the history holder start empty rather than null, so readers can loop over them before any
 * load. Country, position, subscription, last ping and the latest page start as null.
 * getCurrentPhotoFile reads both the page and the history to find a cached picture.
 */
package com.veltenix.appli.model;

import com.cybenex.veltenix_phone.Models.Objects;
import com.cybenex.veltenix_phone.Models.Responses;
import com.veltenix.appli.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * What the app holds of one visiophone (a Hi): its settings, home page, subscription, virtual keys
 * and history, as VeltenixObjectsManager loads them.
 */
public class VisiophoneObjectModel {
    private final String vuid;
    /**
     * Starts as an empty string rather than null, so it can be shown before anything has loaded.
     */
    private String visiophoneDescription = "";
    private String visiophoneCountry;
    private String position;
    private boolean turnedOn;
    private Date lastPing;
    private boolean admin;
    private Objects.Subscription subscription;
    private List<Objects.Zone> currentZones = new ArrayList<>();
    private List<Objects.VisiophoneContact> contacts = new ArrayList<>();
    /**
     * Null until a home page is stored. While it is null, getCurrentPhotoFile goes straight to the
     * history.
     */
    private Responses.Page mLatestCybenexPage;
    private ArrayList<VirtualKeyObject> virtualKeys = new ArrayList<>();
    private HistoryListObject historyListObject = new HistoryListObject();

    public VisiophoneObjectModel(String vuid) {
        this.vuid = vuid;
    }

    public String getVuid() {
        return vuid;
    }

    public String getVisiophoneDescription() {
        return visiophoneDescription;
    }

    public void setVisiophoneDescription(String visiophoneDescription) {
        this.visiophoneDescription = visiophoneDescription;
    }

    public String getVisiophoneCountry() {
        return visiophoneCountry;
    }

    public void setVisiophoneCountry(String visiophoneCountry) {
        this.visiophoneCountry = visiophoneCountry;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public boolean isTurnedOn() {
        return turnedOn;
    }

    public void setTurnedOn(boolean turnedOn) {
        this.turnedOn = turnedOn;
    }

    public Date getLastPing() {
        return lastPing;
    }

    public void setLastPing(Date lastPing) {
        this.lastPing = lastPing;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(Boolean admin) {
        // A null Boolean becomes false, so the field stays a primitive.
        this.admin = Boolean.TRUE.equals(admin);
    }

    public Objects.Subscription getSubscription() {
        return subscription;
    }

    public void setSubscription(Objects.Subscription subscription) {
        this.subscription = subscription;
    }

    public List<Objects.Zone> getCurrentZones() {
        return currentZones;
    }

    public void setCurrentZones(List<Objects.Zone> currentZones) {
        // Keeps the caller's list itself, so later changes the caller makes to it show here too.
        this.currentZones = currentZones;
    }

    public List<Objects.VisiophoneContact> getContacts() {
        return contacts;
    }

    public void setContacts(List<Objects.VisiophoneContact> contacts) {
        this.contacts = contacts;
    }

    public Responses.Page getmLatestCybenexPage() {
        return mLatestCybenexPage;
    }

    public void setmLatestCybenexPage(Responses.Page mLatestCybenexPage) {
        this.mLatestCybenexPage = mLatestCybenexPage;
    }

    public ArrayList<VirtualKeyObject> getVirtualKeys() {
        return virtualKeys;
    }

    public void setVirtualKeys(ArrayList<VirtualKeyObject> virtualKeys) {
        this.virtualKeys = virtualKeys;
    }

    public HistoryListObject getHistoryListObject() {
        return historyListObject;
    }

    public void setHistoryListObject(HistoryListObject historyListObject) {
        this.historyListObject = historyListObject;
    }

    /**
     * The picture of the latest event that has one on this phone (the home page's last
     * notification first, then the loaded history), or null.
     */
    public File getCurrentPhotoFile() {
        // The last notification's picture wins when its file exists on disk. Otherwise the rows
        // are searched in list order.
        if (mLatestCybenexPage != null && mLatestCybenexPage.lastNotification != null) {
            File file = FileUtils.getImageFile(mLatestCybenexPage.lastNotification._id);
            if (file.exists()) return file;
        }
        // Row order decides which older picture is picked. With no page file and no row file the
        // result is null.
        for (HistoryRowData row : historyListObject.getHistoryRowDatas()) {
            File file = FileUtils.getImageFile(row.history.getNotificationId());
            if (file.exists()) return file;
        }
        return null;
    }
}
