package com.peldatro.moran;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Keeps HttpClient 4.5 out of the sandbox, so that https requests use its own SSL classes and
 * not android-all's old copies.
 */
public class MoranAndroidConfigurer extends AndroidConfigurer {
	public MoranAndroidConfigurer(ShadowProviders shadowProviders) {
		super(shadowProviders);
	}

	@Override
	public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
		super.configure(builder, interceptors);
		builder.doNotAcquirePackage("org.apache.http.");
		// The stub server is started once for the whole JVM, whatever sandbox a test runs in.
		builder.doNotAcquirePackage("moranstub.");
	}
}
