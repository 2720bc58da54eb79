// Stand-in for RxPermissions (RxJava-1 API): the answer for one permission.
package com.tbruyelle.rxpermissions;

public class Permission {

    public final String name;
    /**
     * Lacks the shouldShowRequestPermissionRationale field that the RxPermissions class also has.
     */
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }

    @Override
    public String toString() {
        return "Permission{name='" + name + "', granted=" + granted + '}';
    }
}
