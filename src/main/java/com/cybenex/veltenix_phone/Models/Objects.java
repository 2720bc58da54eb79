/*
 * Model classes that hold data in public fields, with one conversion method. Many come in pairs:
 * an Updatable base class holds the editable fields, and the subclass adds _id and, in several
 * cases, createdAt and updatedAt. One object can therefore act both as a full record and as its
 * editable subset. Notification.getDetail turns the loosely typed EventDetail into one of the
 * EventDetail* classes, chosen by the notification's type string, and caches the result. The
 * static api field is a single VeltenixAPI reference shared by every user of this class.
 */
package com.cybenex.veltenix_phone.Models;

import com.cybenex.veltenix_phone.VeltenixAPI;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class Objects {

    /**
     * Inherits username, name and emailVerified from UpdatableUser, so a User can be passed
     * wherever only those editable fields are expected.
     */
    public static class User extends UpdatableUser {
        public String _id;
        public String securityCode;
        public Boolean isSecurityCodeEnabled;
        public List<String> ignorePushFrom;
        public String email;
        /**
         * Holds full Device records, the same type that Params.Credentials and the new-user
         * parameter classes carry.
         */
        public List<Device> devices;
        public String camProviderPassword;
    }

    public static class UpdatableUser {
        public String username;
        public String name;
        public Boolean emailVerified;
    }

    public static class Device {
        public String duid;
        public String timeZone;
        public String language;
        public String type;
        public String pushType;
        public String tokenId;
        public Boolean bypassDnd;
    }

    public static class PageUser {
        public String username;
        public String name;
        public Boolean isAdmin;
        public List<String> ignorePushFrom;
    }

    /**
     * A single mutable static reference, null until some code assigns it; every reader in the
     * process sees the latest assignment.
     */
    public static VeltenixAPI api;

    public static class DryContact extends UpdatableDryContact {
        public String _id;
    }

    public static class UpdatableDryContact {
        public String name;
        public String commandId;
        public Boolean isOnHold;
        public String icon;
        /**
         * Declared as Number, so any numeric subtype can be stored here; Params.DryContact copies
         * this reference as is.
         */
        public Number delay;
    }

    public static class Visiophone extends UpdatableVisiophone {

        public String _id;
        public Number major;
        public Number minor;
        public Boolean isTurnedOn;
        public Date lastPing;
        public List<DryContact> dryContacts;
        public VisiophoneAddress address;
        public List<VisiophoneContact> contacts;
        /**
         * The element type keeps its own spelling, VisophoneMember, which differs from this
         * class's name.
         */
        public List<VisophoneMember> members;
        public List<Invitation> invitations;
    }

    /**
     * Editable settings of a Visiophone; the subclass adds _id, version numbers, state and the
     * nested lists.
     */
    public static class UpdatableVisiophone {
        public String description;
        public String screenName;
        public String position;
        public String region;
        public Boolean isInStandBy;
        public Number sensorRange;
        public Number ledColor;
        public Boolean isAntiTheftAlarmEnabled;
        public Boolean disconnectionEmailAlert;
        public Boolean disconnectionPushAlert;
        public String timeZone;
        public Boolean isNotificationEnabled;
        public Date notificationStart;
        public Date notificationEnd;
        public Boolean isUserDetectionEnabled;
        public Number ttsLanguage;
        public Boolean isTriggerChimeOnMovementEnabled;
        /**
         * Holds a Number rather than a Boolean despite its name, so readers must compare it
         * numerically instead of unboxing it as a flag.
         */
        public Number isStolen;
        public String rfu1;
        public String rfu2;
        public String rfu3;
    }

    public static class Invitation {
        public String _id;
        public String email;
        public String token;
    }

    public static class VisophoneMember {
        public String _id;
        public String userId;
        public String username;
        public String name;
        public Boolean isAdmin;
        public List<String> ignorePushFrom;
    }

    public static class UserInvitation {
        public String email;
        public String vuid;
    }

    public static class ReceivedInvitation {
        public String token;
        public Date createdAt;
        public Date updatedAt;
        public String vuid;
    }

    public static class Notification {
        public String _id;
        public String type;
        public Date createdAt;
        public String vuid;
        /**
         * Package-private, so code outside this package reaches the event data only through
         * getDetail.
         */
        EventDetail detail;
        /**
         * Caches the typed result of getDetail; it stays null until a call hits a recognised type.
         */
        Object detail_ = null;

        /**
         * Package-private, so only code in this package can call this constructor directly.
         */
        Notification() {}

        /**
         * Matches type against each kind with equalsIgnoreCase, so "Call" and "CALL" both give an
         * EventDetailCall. The first match is stored in detail_ and returned unchanged on later
         * calls, even if detail has changed since. An unrecognised type returns null and leaves
         * the cache empty, so the next call checks again. A null type throws NullPointerException
         * at the first comparison, and every branch except missedcall reads from detail.
         */
        public Object getDetail() {
            if (detail_ != null)
                return detail_;

            if (type.equalsIgnoreCase("call")) {
                EventDetailCall newDetail = new EventDetailCall();
                newDetail.room = detail.room;
                newDetail.recorded = detail.recorded;
                newDetail.answeredBy = detail.answeredBy;
                newDetail.name = detail.name;
                detail_ = newDetail;
            }
            else if (type.equalsIgnoreCase("missedcall")) {
                // Copies nothing; the class of the object alone marks the event as a missed call.
                EventDetailMissedCall newDetail = new EventDetailMissedCall();
                detail_ = newDetail;
            }
            else if (type.equalsIgnoreCase("beacon")) {
                EventDetailBeacon newDetail = new EventDetailBeacon();
                newDetail.user = detail.user;
                detail_ = newDetail;
            }
            else if (type.equalsIgnoreCase("monitoring")) {
                EventDetailMonitoring newDetail = new EventDetailMonitoring();
                newDetail.room = detail.room;
                newDetail.recorded = detail.recorded;
                newDetail.startedBy = detail.startedBy;
                newDetail.name = detail.name;
                detail_ = newDetail;
            }
            else if (type.equalsIgnoreCase("notification")) {
                EventDetailNotification newDetail = new EventDetailNotification();
                // This copies EventDetail's Integer type, which is separate from the
                // Notification's own String type that picked this branch.
                newDetail.type = detail.type;
                newDetail.url = detail.url;
                newDetail.download = detail.download;
                detail_ = newDetail;
            }
            else if (type.equalsIgnoreCase("drycontact")) {
                EventDetailDryContact newDetail = new EventDetailDryContact();
                newDetail.type = detail.type;
                newDetail.label = detail.label;
                newDetail.triggeredBy = detail.triggeredBy;
                newDetail.name = detail.name;
                detail_ = newDetail;
            }
            else if (type.equalsIgnoreCase("virtualkey")) {
                // Copies the nine fields that a virtual-key event carries, all referenced directly
                // rather than converted.
                EventDetailVirtualKey newDetail = new EventDetailVirtualKey();
                newDetail.type = detail.type;
                newDetail.label = detail.label;
                newDetail.succeeded = detail.succeeded;
                newDetail.ip = detail.ip;
                newDetail.device = detail.device;
                newDetail.coords = detail.coords;
                newDetail.name = detail.name;
                newDetail.userId = detail.userId;
                newDetail.origin = detail.origin;
                detail_ = newDetail;
            }
            return detail_;
        }
    }

    // Raw notification detail, converted to a typed detail by Notification.getDetail()
    public static class EventDetail {
        String room;
        Boolean recorded;
        String answeredBy;
        String triggeredBy;
        String startedBy;
        String user;
        String url;
        String download;
        String name;
        String label;
        /**
         * Integer, unlike Notification.type; the notification, dry-contact and virtual-key details
         * each copy it into their own type field.
         */
        Integer type;
        Boolean succeeded;
        String ip;
        String device;
        String coords;
        String userId;
        String origin;
    }

    public static class EventDetailCall {
        public String room;
        public Boolean recorded;
        public String answeredBy;
        public String name;
    }

    /**
     * Has no fields, so instances differ from one another only by identity.
     */
    public static class EventDetailMissedCall {
    }

    public static class EventDetailMonitoring {
        public String room;
        public Boolean recorded;
        public String startedBy;
        public String name;
    }

    public static class EventDetailBeacon {
        public String user;
    }

    public static class EventDetailNotification {
        public String url;
        public Integer type;
        public String download;
    }

    public static class EventDetailDryContact {
        public String label;
        public Integer type;
        public String triggeredBy;
        public String name;
    }

    public static class EventDetailVirtualKey {
        public String label;
        public Integer type;
        public Boolean succeeded;
        public String ip;
        public String device;
        public String coords;
        public String name;
        public String userId;
        public String origin;
    }

    public static class Stats {
        public Number totalCall;
        public Number totalMissedCall;
        public Number totalComingAndGoing;
        /**
         * Maps String keys to StatsUser entries, each holding a name and a total.
         */
        public Map<String, StatsUser> users;
        /**
         * Maps String keys to Number values; nothing here fixes what the keys look like.
         */
        public Map<String, Number> graph;
    }

    public static class StatsUser {
        public String name;
        public Number total;
    }

    public static class NestStructure {
        public String id;
        public String name;
    }

    public static class VirtualKey extends UpdatableVirtualKey {
        public String _id;
        public Date createdAt;
        public Date updatedAt;
    }

    /**
     * Each start, expiry and schedule time is held twice: once as a Date and once as separate
     * Integer parts. Nothing in this class keeps the two forms in agreement.
     */
    public static class UpdatableVirtualKey {
        public String vuid;
        public String label;
        public String dryContactId;
        public String dryContactId2;
        public Boolean notify;
        public Date startsAt;
        public Integer startsAtDate;
        public Integer startsAtMonth;
        public Integer startsAtYear;
        public Integer startsAtHours;
        public Integer startsAtMinutes;
        public Boolean expires;
        public Date expiresAt;
        public Integer expiresAtDate;
        public Integer expiresAtMonth;
        public Integer expiresAtYear;
        public Integer expiresAtHours;
        public Integer expiresAtMinutes;
        public Boolean schedule;
        public Date scheduleStart;
        public Date scheduleStop;
        public Integer scheduleStartHours;
        public Integer scheduleStartMinutes;
        public Integer scheduleStopHours;
        public Integer scheduleStopMinutes;
        /**
         * A plain list of Integer values; nothing in the shown code checks their range.
         */
        public List<Integer> recurrence;
        public String guestEmail;
    }

    public static class Subscription {
        public String subid;
        public String vuid;
        public String plan;
        public String plan_id;
        public Date expiresAt;
        public Date startsAt;
        public Date axaTrial;
        public Boolean permission_4g;
        public Boolean permission_qrcode;
        public Boolean permission_insurance_1;
        public Boolean permission_insurance_2;
        public Boolean permission_answering_machine;
        public Boolean permission_recording_7d;
        public Boolean permission_recording_24h;
        public SubscriptionAddress address;
        public String label;
        public Date createdAt;
        public Date updatedAt;
    }

    public static class SubscriptionAddress {
        public String firstname;
        public String lastname;
        public String street_1;
        public String street_2;
        public String city;
        public String zipcode;
        public String country;
    }

    public static class VisiophoneAddress extends UpdatableVisiophoneAddress {
    }

    public static class UpdatableVisiophoneAddress {
        public String street_1;
        public String street_2;
        public String city;
        public String zipcode;
        public String state;
        public String country;
    }

    public static class VisiophoneContact extends UpdatableVisiophoneContact {
        public String _id;
        public Date createdAt;
        public Date updatedAt;
    }

    public static class UpdatableVisiophoneContact {
        public String company;
        public String occupation;
        public String firstname;
        public String lastname;
        public String mobile;
        public String phone;
        public String email;
    }

    public static class Zone extends UpdatableZone {
        public String _id;
        public Date createdAt;
        public Date updatedAt;
    }

    public static class UpdatableZone {
        public String label;
        public Integer surface;
        /**
         * A list of Integer lists; the shape of each inner list is not checked here.
         */
        public List<List<Integer>> coords;
    }

    public static class ApiApplication extends UpdatableApiApplication {
        public String _id;
        public String key;
        /**
         * Declared as Number, so callers must pick the numeric view they need, for example
         * intValue().
         */
        public Number state;
        public Date pairableUntil;
        public Date createdAt;
        public Date updatedAt;
    }

    public static class UpdatableApiApplication {
        public String topic;
        public String label;
        public String mqttBroker;
        public Number mqttPort;
        public String mqttUser;
        public String mqttPassword;
    }

    public static class CamerasNotification {
        public String _id;
        public String userId;
        public String type;
        /**
         * Free-form String-to-String pairs; unlike Notification, this class has no typed
         * conversion for its detail.
         */
        public Map<String, String> detail;
        public Date expireAt;
        public Date createdAt;
        public Date updatedAt;
    }

    public static class UpdatableCamera {
        public String label;
    }

    public static class Camera extends UpdatableCamera {
        public String id;
    }

    /**
     * A non-static inner class, so creating one needs an enclosing Objects instance, as in new
     * Objects().new CameraInfo().
     */
    public class CameraInfo {
        public String _id;
        public String serialNumber;
        public String label;
        public Date createdAt;
        public Date updatedAt;
        public List<CameraMember> members;
        public List<CameraInvitation> invitations;
    }

    /**
     * Also non-static, so each instance is tied to an enclosing Objects instance.
     */
    public class CameraMember {
        public String userId;
        public String name;
        public Boolean isAdmin;
        public Boolean sendPush;
    }

    /**
     * Non-static as well; CameraInfo's invitations list holds instances of this class.
     */
    public class CameraInvitation {
        public String key;
        public String serialNumber;
        public Date createdAt;
        public String email;
    }

    public static class SpeedTestInfo {
        public Date date;
        public Integer bandwidthUp;
        public Integer bandwidthDown;
    }
}
