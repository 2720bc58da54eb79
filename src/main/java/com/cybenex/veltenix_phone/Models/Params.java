/*
 * Classes that carry request parameters; each is filled by its constructor. Most constructors
 * store their arguments unchanged, but a few derive the stored value: AwayState turns a Boolean
 * into a state word, File Base64-encodes bytes, and DryContact can copy from an
 * Objects.UpdatableDryContact. Several classes keep their fields package-private, so code outside
 * this package can set them only through the constructor.
 */
package com.cybenex.veltenix_phone.Models;

import android.util.Base64;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class Params {

    public static class Credentials {
        public String email;
        public String password;
        public Objects.Device device;

        public Credentials(String email, String password, Objects.Device device) {
            this.email = email;
            this.password = password;
            this.device = device;
        }
    }

    public static class NewUser {
        public String username;
        public String name;
        public String email;
        public String vuid;
        public String password;
        public String securityCode;
        public Objects.Device device;

        /**
         * The arguments come in the order name, username, password, email, vuid, securityCode,
         * device, which differs from the field order. For example, new NewUser("Ann", "ann1", ...)
         * sets name to "Ann" and username to "ann1", so swapping arguments silently stores wrong
         * values.
         */
        public NewUser(String name, String username, String password, String email, String vuid, String securityCode,
                       Objects.Device device) {
            this.name = name;
            this.username = username;
            this.email = email;
            this.vuid = vuid;
            this.password = password;
            this.securityCode = securityCode;
            this.device = device;
        }
    }

    public static class NewOrphanUser {
        public String username;
        public String name;
        public String email;
        public String password;
        public String securityCode;
        public Objects.Device device;

        /**
         * Same argument order as NewUser, without vuid.
         */
        public NewOrphanUser(String name, String username, String password, String email, String securityCode,
                             Objects.Device device) {
            this.name = name;
            this.username = username;
            this.email = email;
            this.password = password;
            this.securityCode = securityCode;
            this.device = device;
        }
    }

    public static class PasswordChange {
        /**
         * Both fields are package-private and are only ever set by the constructor.
         */
        String oldPassword;
        String newPassword;

        public PasswordChange(String oldPassword, String newPassword) {
            this.oldPassword = oldPassword;
            this.newPassword = newPassword;
        }
    }

    public static class SecurityCodeChange {
        String oldSecurityCode;
        String newSecurityCode;

        public SecurityCodeChange(String oldSecurityCode, String newSecurityCode) {

            this.oldSecurityCode = oldSecurityCode;
            this.newSecurityCode = newSecurityCode;
        }
    }

    public static class SecurityCodeStatusChange {

        /**
         * The current code travels together with the requested enabled state.
         */
        String securityCode;
        Boolean isSecurityCodeEnabled;

        public SecurityCodeStatusChange(String securityCode, Boolean isSecurityCodeEnabled) {
            this.securityCode = securityCode;
            this.isSecurityCodeEnabled = isSecurityCodeEnabled;
        }
    }

    public static class Email {
        String email;

        public Email(String email) {
            this.email = email;
        }
    }

    public static class Timezone {
        String timeZone;

        public Timezone(String timeZone) {
            this.timeZone = timeZone;
        }
    }

    public static class CreateVisiophone {
        String timeZone;
        String key;

        public CreateVisiophone(String timeZone, String key) {
            this.timeZone = timeZone;
            this.key = key;
        }
    }

    public static class DryContact {
        public String name;
        public String commandId;
        public Boolean isOnHold;
        public String icon;
        /**
         * Unlike the other four fields, delay is package-private.
         */
        Number delay;

        /**
         * Copies the five editable fields by reference; a null dc throws NullPointerException on
         * the first read.
         */
        public DryContact(Objects.UpdatableDryContact dc) {
            name = dc.name;
            commandId = dc.commandId;
            isOnHold = dc.isOnHold;
            icon = dc.icon;
            delay = dc.delay;
        }

        public DryContact(String name, String commandId, Boolean isOnHold,
                          String icon, Number delay) {
            this.name = name;
            this.commandId = commandId;
            this.isOnHold = isOnHold;
            this.icon = icon;
            this.delay = delay;
        }
    }

    public static class UserId {
        public String userId;

        public UserId(String userId) {
            this.userId = userId;
        }
    }

    public static class Call {
        public String roomName;
        public Boolean recording;

        public Call(String roomName, Boolean recording) {
            this.roomName = roomName;
            this.recording = recording;
        }
    }

    public static class SecurityCode {
        public String securityCode;

        public SecurityCode(String securityCode) {
            this.securityCode = securityCode;
        }
    }

    public static class File {
        public String file;

        /**
         * Base64.DEFAULT wraps the output with line breaks every 76 characters and ends it with a
         * newline.
         */
        public File(byte[] file, int length) {
            this.file = Base64.encodeToString(file, Base64.DEFAULT);
        }

        /**
         * Sizes the buffer from file.length(), narrowing the long to int, then reads into it and
         * encodes it with Base64.DEFAULT. The try-with-resources block closes the stream in every
         * case. If an IOException occurs, only the stack trace is printed and this.file keeps
         * whatever value it had, null if the exception came before the assignment.
         */
        public File(java.io.File file) {

            try (FileInputStream f = new FileInputStream(file)) {
                byte fb[] = new byte[(int)file.length()];
                f.read(fb);

                this.file = Base64.encodeToString(fb, Base64.DEFAULT);
            } catch (IOException e) {


                e.printStackTrace();
            }
        }
    }

    public static class StructureId {
        public String suid;

        /**
         * The argument named id is stored under the field name suid.
         */
        public StructureId(String id) {
            this.suid = id;
        }
    }

    public static class AwayState {
        public String state;

        public AwayState(Boolean isAway) {
            // true gives "away" and false gives "home"; a null argument throws
            // NullPointerException when it is unboxed for the conditional.
            this.state = isAway ? "away" : "home";
        }
    }

    public static class Key {
        public String key;

        public Key(String key) {
            this.key = key;
        }
    }

    public static class Text {
        public String text;

        public Text(String text) {
            this.text = text;
        }
    }

    public static class Device {
        public Objects.Device device;

        public Device(Objects.Device device) {
            this.device = device;
        }
    }

    public static class VisiophoneId {
        public String vuid;

        public VisiophoneId(String vuid) {
            this.vuid = vuid;
        }
    }

    public static class Pairing {
        public int retries;
        public int timeout;

        /**
         * The arguments come as (timeout, retries), the reverse of the field declaration order;
         * new Pairing(30, 3) sets timeout to 30 and retries to 3.
         */
        public Pairing(int timeout, int retries) {
            this.timeout = timeout;
            this.retries = retries;
        }
    }

    public static class Enable {
        public Boolean enable;

        public Enable(Boolean enable) {
            this.enable = enable;
        }
    }

    public static class ApiPairingDuration {
        public Number duration;

        public ApiPairingDuration(Number duration) {
            this.duration = duration;
        }
    }

    public static class Camera {
        public String id;
        public String label;

        public Camera(String id, String label) {
            this.id = id;
            this.label = label;
        }
    }

    public static class CameraSubscriptionSendPush {
        public Boolean sendPush;

        /**
         * The argument named enable is stored in sendPush.
         */
        public CameraSubscriptionSendPush(Boolean enable) {
            this.sendPush = enable;
        }
    }

    public static class Cameras {
        /**
         * Holds Params.Camera values, each with an id and a label, not Objects.Camera.
         */
        public List<Params.Camera> cameras;

        public Cameras(List<Params.Camera> cameras) {
            this.cameras = cameras;
        }
    }
}
