/*
 * Immutable bundle of the sign-up form's fields and the intercom support choice. It has no
 * getters, so its values are readable only through toString.
 */
package com.veltenix.appli.presentation;

/**
 * What the sign-up screen collected. toString leaves the password out, since it is logged.
 */
public class SignUpData {

    private final String email;
    private final String password;
    private final String firstName;
    private final String lastName;
    private final String phoneNumber;
    private final boolean intercomSupport;

    public SignUpData(String email, String password, String firstName, String lastName, String phoneNumber, boolean intercomSupport) {
        this.email = email;
        this.password = password;
        this.firstName = firstName;
        this.lastName = lastName;
        this.phoneNumber = phoneNumber;
        this.intercomSupport = intercomSupport;
    }

    @Override
    public String toString() {
        // The email, names and phone number still appear in full in this text.
        return "SignUpData{email=" + email + ", firstName=" + firstName + ", lastName=" + lastName
                + ", phoneNumber=" + phoneNumber + ", intercomSupport=" + intercomSupport + "}";
    }
}
