// Stand-in for the Wazzapps SDK's tracked activity.
package org.wazzapps.sdk;

public interface WazzTrackedActivity {
    String getActivityName();
}
