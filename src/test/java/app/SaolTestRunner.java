package app;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Keeps utils.NativeLib out of Robolectric's sandboxes: its JNI library binds to one class loader
 * per JVM.
 */
public class SaolTestRunner extends RobolectricTestRunner
{
    public SaolTestRunner(Class<?> testClass) throws InitializationError
    {
        super(testClass);
    }

    /**
     * Excluding NativeLib from instrumentation means every sandbox uses the one copy loaded
     * outside the sandboxes, so the JNI library binds only once.
     */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
    {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("utils.NativeLib")
                .build();
    }
}
