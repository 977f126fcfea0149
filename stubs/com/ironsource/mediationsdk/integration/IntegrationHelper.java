/* Stand-in for the ironSource ad SDK, which no registry here serves: only what com.test.iron calls. */
package com.ironsource.mediationsdk.integration;

import android.content.Context;
import android.util.Log;

public class IntegrationHelper {
    /**
     * Only logs; the SDK checks the integration.
     */
    public static void validateIntegration(Context context) {
        Log.d("IronSource", "validateIntegration " + context.getPackageName());
    }
}
