package fi.dallatra.ape.company;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * For the screens that send with Apache's DefaultHttpClient: android-all holds a few old org.apache.http
 * classes (conn.ssl.SSLSocketFactory among them) that clash with httpclient 4.5, so the sandbox leaves that
 * package to the test class path, where the pom lists httpclient before android-all. Naming the package as
 * instrumented too gives this configuration a sandbox of its own instead of one cached by another test.
 */
public class HttpClientRunner extends RobolectricTestRunner {
    public HttpClientRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http.").addInstrumentedPackage("org.apache.http.").build();
    }
}
