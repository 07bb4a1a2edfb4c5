package com.zenberel.manager.tracker;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with one stand-in fleet server for the whole JVM rather than one per sandbox, and
 * the app's HTTP client whole: android-all's few old org.apache.http classes (its HTTPS socket
 * factory among them) do not fit httpclient 4.5.
 */
public class PhoneRunner extends RobolectricTestRunner {
    public PhoneRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("fleetserver")
                .doNotAcquirePackage("com.google.gson")
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}
