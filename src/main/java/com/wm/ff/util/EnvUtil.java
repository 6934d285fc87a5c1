/*
 * Decides from environment variables whether the code runs on premises. It reports on-premises
 * unless COMPONENT is exactly "bic", or TENANT_ID is non-empty and COMPONENT contains "b2b".
 */
package com.wm.ff.util;

public class EnvUtil {

	// Default stage ID used when the STAGE environment variable is not set.
	private static final String DEFAULT_STAGE_ID = "stage00";

	// Environment variable names
	private static final String ENV_PROPERTY_STAGE_ID = "STAGE";
	private static final String ENV_PROPERTY_TENANT_ID = "TENANT_ID";
	private static final String ENV_PROPERTY_COMPONENT = "COMPONENT";

	// Component Names
	private static final String ENV_B2B_COMPONENT_NAME = "b2b";
	private static final String ENV_WEBMIO_COMPONENT_NAME = "bic";

	private static String getEnvironmentProperty(final String key) {

		String value = null;
		if(isEmpty(key)) {
			return value;
		}
		value = System.getenv(key);
		
		// Only STAGE gets a fallback, matched ignoring case, so other unset keys return null.
		if (value == null && ENV_PROPERTY_STAGE_ID.equalsIgnoreCase(key)) {
			value = DEFAULT_STAGE_ID;
		}
		return value;
	}

	private static boolean isWebMIOEnv() {

		String envCompName = getEnvironmentProperty(ENV_PROPERTY_COMPONENT);
		if ((!isEmpty(envCompName) && ENV_WEBMIO_COMPONENT_NAME.equals(envCompName))) {
			return true;
		}
		return false;
	}

	private static boolean isWebMB2bEnv() {
		
		String envCompName = getEnvironmentProperty(ENV_PROPERTY_COMPONENT);
		// Both checks must hold, and the component test is a substring match: COMPONENT "b2b-gw"
		// with TENANT_ID set counts, but without TENANT_ID it does not.
		if (!isEmpty(getEnvironmentProperty(ENV_PROPERTY_TENANT_ID))
				&& !isEmpty(envCompName) && envCompName.contains(ENV_B2B_COMPONENT_NAME)) {
			return true;
		}
		return false;
	}

	public static boolean isOnPremEnv() {

		// An empty or unset COMPONENT fails both checks, so it yields true.
		if(!isWebMB2bEnv() && !isWebMIOEnv()) {
			return true;
		}
		return false;
	}

	private static boolean isEmpty(final String input) {

		if (input == null || input.isEmpty()) {
			return true;
		}
		return false;
	}
}
