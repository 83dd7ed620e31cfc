// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, pre-v20 API), not served on Maven Central.
// Developer mode only changes how often the server may be fetched from; there is no server here.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    public static class Builder {

        public Builder setDeveloperModeEnabled(boolean enabled) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
