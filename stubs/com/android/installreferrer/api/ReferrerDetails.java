// Stand-in for the referrer details of Google's Play Install Referrer library, which no registry here serves.
package com.android.installreferrer.api;

/**
 * Lacks the library's getInstallVersion and server-side timestamp getters.
 */
public class ReferrerDetails {
    private final String installReferrer;
    // The stand-in's store takes both the click and the install begin time from the app's first install.
    private final long installSeconds;

    ReferrerDetails(String installReferrer, long installSeconds) {
        this.installReferrer = installReferrer;
        this.installSeconds = installSeconds;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }

    public long getReferrerClickTimestampSeconds() {
        return installSeconds;
    }

    public long getInstallBeginTimestampSeconds() {
        return installSeconds;
    }

    // This stand-in's installs are never instant apps.
    public boolean getGooglePlayInstantParam() {
        return false;
    }
}
