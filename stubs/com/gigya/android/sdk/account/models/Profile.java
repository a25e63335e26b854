// Stand-in for the Gigya Android SDK (com.gigya.android.sdk), not served by any registry:
// the profile part of the local account.
package com.gigya.android.sdk.account.models;

public class Profile {
    private String email;
    private String firstName;
    private String lastName;

    public String getEmail() { return email; }

    public String getFirstName() { return firstName; }

    public String getLastName() { return lastName; }
}
