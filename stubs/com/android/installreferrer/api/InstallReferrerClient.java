// Stand-in for the client of Google's Play Install Referrer library, which no registry here serves,
// and for the Play Store's service behind it: the referrer the store recorded for this install is the
// system property install.referrer; when it is not set, the service is unavailable.
package com.android.installreferrer.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public class InstallReferrerClient {
    /**
     * Only three codes here; the library also defines SERVICE_DISCONNECTED and DEVELOPER_ERROR.
     */
    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
    }

    public static final class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient(context);
        }
    }

    private final Context context;
    private boolean connected;

    InstallReferrerClient(Context context) {
        this.context = context;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Answers only OK or SERVICE_UNAVAILABLE and never calls onInstallReferrerServiceDisconnected,
     * which the library calls when the store's service drops.
     */
    public void startConnection(InstallReferrerStateListener listener) {
        int responseCode = System.getProperty("install.referrer") == null
                ? InstallReferrerResponse.SERVICE_UNAVAILABLE : InstallReferrerResponse.OK;
        connected = responseCode == InstallReferrerResponse.OK;
        // A bound service's answer arrives on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> listener.onInstallReferrerSetupFinished(responseCode));
    }

    public void endConnection() {
        connected = false;
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (!connected) {
            throw new IllegalStateException("The referrer service is not connected");
        }
        try {
            long installSeconds = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).firstInstallTime / 1000;
            return new ReferrerDetails(System.getProperty("install.referrer"), installSeconds);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RemoteException(e.getMessage());
        }
    }
}
