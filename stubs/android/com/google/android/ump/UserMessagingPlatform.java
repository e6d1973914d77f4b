package com.google.android.ump;

import android.content.Context;

/**
 * Plain stand-in for Google's consent SDK entry point (UMP, not served): it hands out the
 * consent information kept on the device.
 */
public final class UserMessagingPlatform {
    private UserMessagingPlatform() {
    }

    /**
     * Unlike UMP, this stub has no consent form methods.
     */
    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context.getApplicationContext());
    }
}
