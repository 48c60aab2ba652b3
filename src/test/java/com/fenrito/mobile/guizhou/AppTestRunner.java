package com.fenrito.mobile.guizhou;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, but httpclient 4.5 is taken from the class path instead of android-all's old
 * org.apache.http classes (the sandbox would otherwise prefer those).
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				// a config of its own, so that no sandbox made without the line above is reused
				.doNotAcquireClass(AppTestRunner.class.getName())
				.build();
	}
}
