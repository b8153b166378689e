package fi.dallatra.ape.rest;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * For the screens that use Apache HttpClient (DefaultHttpClient): android-all carries a few old
 * org.apache.http classes (e.g. conn.ssl.SSLSocketFactory) that clash with httpclient 4.5, so the
 * sandbox leaves that package to the test class path, where httpclient must come before android-all.
 */
public class HttpClientRunner extends RobolectricTestRunner {
    public HttpClientRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http.").build();
    }
}
