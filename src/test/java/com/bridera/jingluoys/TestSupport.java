package com.bridera.jingluoys;

import com.bridera.jingluoys.dbservice.DBOpenHelper;
import com.bridera.jingluoys.dbservice.JingluoysContentProvider;

import org.robolectric.Robolectric;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** What the tests share: a fresh app state per test, and waiting for work done off the main thread. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * DBOpenHelper keeps its first Context; each Robolectric test has a new data directory. Then
     * the provider that creates the databases at process start (Robolectric does not create it).
     */
    public static void resetSingletons() throws Exception {
        // The field is found by name, so renaming it makes this throw NoSuchFieldException.
        Field field = DBOpenHelper.class.getDeclaredField("mInstance");
        field.setAccessible(true);
        field.set(null, null);
        // Must come after the reset, so the helper is created with this test's Context.
        Robolectric.setupContentProvider(JingluoysContentProvider.class);
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A wall-clock limit. The 20 ms sleeps give background threads time to work between loops.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
