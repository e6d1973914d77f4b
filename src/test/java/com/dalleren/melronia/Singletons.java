package com.dalleren.melronia;

import java.lang.reflect.Field;

/** Robolectric gives each test a new Application: drops the app's singletons that hold the old one. */
public final class Singletons {
    private Singletons() {}

    public static void reset() throws Exception {
        for (String name : new String[] {"app.common.RequestManager",
                "com.dalleren.melronia.biz.ChannelRepository", "com.dalleren.melronia.biz.FavoriteChannels"}) {
            // Each class needs a static field named "instance". If it is renamed, reset throws
            // NoSuchFieldException. The null target works because the field is static.
            Field f = Class.forName(name).getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
