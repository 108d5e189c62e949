/*
 * A Robolectric shadow that lets WorkManagerImpl.initialize run once per test.
 */
package com.torverel.framework;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * Test helper: each Robolectric test starts the Application anew, while WorkManager keeps its
 * instance in statics that outlive the test, so the Application's WorkManager.initialize would
 * throw. This closes and drops the previous instance before the real initialize runs.
 */
@Implements(WorkManagerImpl.class)
public class ShadowWorkManagerImpl {
    @Implementation
    protected static void initialize(Context context, Configuration configuration) {
        WorkManagerImpl previous = WorkManagerImpl.getInstance();
        if (previous != null) {
            // Closes the previous database before a new instance opens its own.
            previous.getWorkDatabase().close();
            // getInstance reads sDefaultInstance, so clearing it lets the real initialize run
            // without throwing.
            ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
            WorkManagerImpl.setDelegate(null);
        }
        // @Direct calls the real initialize rather than this shadow, so it does not recurse.
        reflector(WorkManagerImplReflector.class).initialize(context, configuration);
    }

    @ForType(WorkManagerImpl.class)
    interface WorkManagerImplReflector {
        @Static
        @Direct
        void initialize(Context context, Configuration configuration);
    }
}
