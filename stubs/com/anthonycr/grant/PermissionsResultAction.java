// Stand-in for the Grant permissions library (com.anthonycr.grant), not served on Maven Central. It asks through
// the real Android permission API and reports the answer to the waiting actions.
package com.anthonycr.grant;

public abstract class PermissionsResultAction {
    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
