// Stand-in for the Gigya Android SDK (com.gigya.android.sdk), not served by any registry:
// the account model of the one local account, as the app reads it.
package com.gigya.android.sdk.account.models;

public class GigyaAccount {
    private String UID;
    private String UIDSignature;
    private Long signatureTimestamp;
    private Profile profile;

    public String getUID() { return UID; }

    public String getUIDSignature() { return UIDSignature; }

    public Long getSignatureTimestamp() { return signatureTimestamp; }

    public Profile getProfile() { return profile; }
}
