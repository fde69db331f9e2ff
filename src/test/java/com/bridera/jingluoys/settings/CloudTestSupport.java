package com.bridera.jingluoys.settings;

import com.bridera.jingluoys.TestSupport;
import com.bridera.jingluoys.cloud.CloudUtils;

import java.lang.reflect.Field;

/** CloudUtils keeps the first test's preferences in static fields: each test starts without them. */
final class CloudTestSupport {
    private CloudTestSupport() {
    }

    static void reset() throws Exception {
        TestSupport.resetSingletons();
        for (String name : new String[] {"cloudSetting", "cloudEditor"}) {
            Field field = CloudUtils.class.getDeclaredField(name);
            field.setAccessible(true);
            // Static fields take a null target. Renaming either field in CloudUtils makes
            // getDeclaredField throw, which fails every setUp that calls this.
            field.set(null, null);
        }
    }
}
