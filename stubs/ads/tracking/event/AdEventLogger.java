// Stand-in for the ad SDK's AdEventLogger (not served on Maven Central): writes each ad show to the log.
// The same logger as lib.ad.event.AdEventLogger, under the package this caller imports.
package ads.tracking.event;

public class AdEventLogger extends lib.ad.event.AdEventLogger {
    protected AdEventLogger() {
    }
}
