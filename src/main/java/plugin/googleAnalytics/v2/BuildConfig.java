package plugin.googleAnalytics.v2;

/** Auto-generated build config file. DO NOT attempt to modify this file. */
public final class BuildConfig {

	/** Determines if logging should be enabled or not. */
	public static final boolean DEBUG = Boolean.parseBoolean("true");
	public static final String BUILD_TYPE = "debug";
	public static final String LIBRARY_PACKAGE_NAME = "plugin.googleAnalytics.v2";

}
