// Stand-in for com.uxcam.UXCam (UXCam session analytics).
// Reason: not served by the registry here; this plain stand-in accepts the calls.
package com.uxcam;

import java.util.Map;

/**
 * Session analytics. Events are accepted and dropped: no session is recorded or sent.
 */
public final class UXCam {

    private UXCam() {
    }

    /**
     * Dropped here; UXCam adds the event to the recorded session.
     */
    public static void logEvent(String eventName) {
    }

    public static void logEvent(String eventName, Map<String, String> properties) {
    }
}
