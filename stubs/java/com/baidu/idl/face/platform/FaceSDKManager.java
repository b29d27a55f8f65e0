/*
 * Stand-in for the Baidu face liveness SDK's FaceSDKManager. It keeps the FaceConfig and performs
 * the SDK's licence check: the licence file named by the app must be in the app's assets and be a
 * licence issued for this app, which this stand-in cannot verify, so the check always refuses
 * (LicenseState tells why). Liveness detection therefore never starts in the app.
 */
package com.baidu.idl.face.platform;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class FaceSDKManager {

    public enum LicenseState { NOT_INITIALIZED, NO_LICENSE_FILE, LICENSE_NOT_VERIFIED }

    private static final FaceSDKManager INSTANCE = new FaceSDKManager();
    private FaceConfig faceConfig = new FaceConfig();
    private LicenseState licenseState = LicenseState.NOT_INITIALIZED;

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, String licenseId, String licenseFileName) {
        boolean found = false;
        try (InputStream in = context.getAssets().open(licenseFileName)) {
            found = in != null;
        } catch (IOException e) {
            found = false;
        }
        licenseState = found ? LicenseState.LICENSE_NOT_VERIFIED : LicenseState.NO_LICENSE_FILE;
        Log.w("FaceSDK", "licence check refused: " + licenseState);
    }

    /** Whether the licence check passed; never true in this stand-in. */
    public boolean isLicenseValid() {
        return false;
    }

    public LicenseState getLicenseState() {
        return licenseState;
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    public void setFaceConfig(FaceConfig config) {
        this.faceConfig = config;
    }
}
