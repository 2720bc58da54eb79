/*
 * Holds a string resource id and a drawable resource id, both fixed at construction and only read
 * through the getters.
 */
package com.veltenix.appli.model;

/**
 * A feature that needs a plan: its title (string resource) and logo (drawable resource).
 */
public class AppPermissionObject {

    private final int resValue;
    private final int resImg;

    public AppPermissionObject(int resValue, int resImg) {
        this.resValue = resValue;
        this.resImg = resImg;
    }

    public int getResValue() {
        return resValue;
    }

    public int getResImg() {
        return resImg;
    }
}
