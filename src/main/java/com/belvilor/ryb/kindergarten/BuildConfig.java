package com.belvilor.ryb.kindergarten;

public final class BuildConfig {
	/**
	 * is not debug build
	 */
	public static final boolean DEBUG = false;
	/**
	 * application package name
	 */
	public static final String APPLICATION_ID = "com.belvilor.ryb.kindergarten";
	/**
	 * release or debug
	 */
	public static final String BUILD_TYPE = "release";
	/**
	 * flavor string
	 */
	public static final String FLAVOR = "";
	/**
	 * version code
	 */
	public static final int VERSION_CODE = 50;
	/**
	 * version name
	 */
	public static final String VERSION_NAME = "2.5.0";
}
