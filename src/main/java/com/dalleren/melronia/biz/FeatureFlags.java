/*
 * Feature switch whose check returns false for every context.
 */
package com.dalleren.melronia.biz;

import android.content.Context;

public abstract class FeatureFlags {

    public static boolean isEnabled(Context context) {
        return false;
    }
}
