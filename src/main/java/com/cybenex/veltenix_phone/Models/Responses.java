/*
 * Response types, each exposing success through ISuccess. Most extend RequestStatus. Those that
 * extend an Objects model (User, Visiophone, UserInvitation, Stats) cannot also extend
 * RequestStatus because Java allows one superclass, so they repeat the success and error fields
 * and the same two methods. Every isSuccess treats a missing success as true, and every error()
 * turns a missing error into an empty string, so callers need no null checks on either.
 */
package com.cybenex.veltenix_phone.Models;

import java.util.Date;
import java.util.List;

public class Responses {

    public interface ISuccess {
        /**
         * Implementations here return false only when success is explicitly false.
         */
        boolean isSuccess();

        /**
         * Implementations here never return null, so the result can be shown or compared directly.
         */
        String error();
    }

    public static class RequestStatus implements ISuccess {
        public Boolean success;
        public String error;

        public boolean isSuccess() {
            // null and true both count as success; only an explicit false fails. The comparison ==
            // true unboxes success, but only after the null check has passed.
            return this.success == null || this.success == true;
        }

        public String error() {
            return this.error == null ? "" : this.error;
        }
    }

    /**
     * Copies the RequestStatus logic because its superclass slot is taken by Objects.User.
     */
    public static class User extends Objects.User implements ISuccess {
        public Boolean success;
        public String error;

        public boolean isSuccess() {
            return this.success == null || this.success;
        }

        public String error() {
            return this.error == null ? "" : this.error;
        }
    }

    public static class Login extends RequestStatus {
        public String token;
    }

    public static class CouponBind extends RequestStatus {
        public String vuid;
    }

    public static class CamproviderPassword extends RequestStatus {
        public String camProviderPassword;
    }

    public static class CreateVisiophone extends RequestStatus {
        public String vuid;
    }

    public static class Visiophone extends Objects.Visiophone implements ISuccess {

        public Boolean success;
        public String error;

        public boolean isSuccess() {
            return this.success == null || this.success;
        }

        public String error() {
            return this.error == null ? "" : this.error;
        }
    }

    public static class UserInvitation extends Objects.UserInvitation implements ISuccess {
        public Boolean success;
        public String error;

        public boolean isSuccess() {
            return this.success == null || this.success;
        }

        public String error() {
            return this.error == null ? "" : this.error;
        }
    }

    public static class Invitations extends RequestStatus {
        public List<Objects.Invitation> invitations;
    }

    public static class ReceivedInvitations extends RequestStatus {
        public List<Objects.ReceivedInvitation> invitations;
    }

    public static class VisophoneMembers extends RequestStatus {
        public List<Objects.VisophoneMember> members;
    }

    public static class DryContacts extends RequestStatus {
        public List<Objects.DryContact> dryContacts;
    }

    public static class Notifications extends RequestStatus {
        public List<Objects.Notification> notifications;
        /**
         * Page counters sit beside the list; nothing here checks that page stays within pages.
         */
        public Integer pages;
        public Integer page;
    }

    public static class Page extends RequestStatus {
        public List<Objects.PageUser> users;
        public List<Objects.DryContact> dryContacts;
        /**
         * Its getDetail works as in Objects, so an unrecognised type yields null.
         */
        public Objects.Notification lastNotification;
        public String mediaUrl;
    }

    public static class Stats extends Objects.Stats implements ISuccess {
        public Boolean success;
        public String error;

        @Override
        public boolean isSuccess() {
            return this.success == null || this.success;
        }

        @Override
        public String error() {
            return this.error == null ? "" : this.error;
        }
    }

    /**
     * A non-static inner class, so creating one needs an enclosing Responses instance, unlike the
     * static classes around it.
     */
    public class Exists extends RequestStatus {
        public Boolean exists;
    }

    public static class UsersVisophones extends RequestStatus {
        public List<String> visiophones;
    }

    public static class Zones extends RequestStatus {
        public List<Objects.Zone> zones;
    }

    public static class MutedVisiophones extends RequestStatus {
        /**
         * Same element type as Objects.User.ignorePushFrom.
         */
        public List<String> ignorePushFrom;
    }

    public static class RecorderStatus extends RequestStatus {
        public Boolean recordCall;
        public Boolean answeringMachine;
        public Boolean recordMonitoring;
    }

    public static class Info extends RequestStatus {
        /**
         * Holds a list of SpeedTestInfo entries next to separate top-level bandwidth fields;
         * nothing here links the two.
         */
        public List<Objects.SpeedTestInfo> speedTest;
        public Date updatedAt;
        public String vuid;
        public Integer bandwidthUp;
        public Integer bandwidthDown;
    }

    public static class NestAuthorized extends RequestStatus {
        public Boolean isAuthorized;
    }

    public static class NestStructures extends RequestStatus {
        public List<Objects.NestStructure> structures;
    }

    public static class VirtualKeys extends RequestStatus {
        public List<Objects.VirtualKey> virtualkeys;
    }

    public static class PlatformsVersion extends RequestStatus {
        public String iosMinVersion;
        public String androidMinVersion;
    }

    public static class Subscription extends RequestStatus {
        public Objects.Subscription subscription;
    }

    public static class ApiApplications extends RequestStatus {
        public List<Objects.ApiApplication> applications;
    }

    public static class CamerasNotifications extends RequestStatus {
        public List<Objects.CamerasNotification> notifications;
        public Integer page;
    }

    public static class Cameras extends RequestStatus {
        /**
         * The element type, Objects.CameraInfo, is a non-static inner class, so each element needs
         * an enclosing Objects instance.
         */
        public List<Objects.CameraInfo> cameras;
    }
}
