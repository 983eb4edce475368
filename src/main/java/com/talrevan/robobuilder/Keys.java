/*
 * Property names read from generator.properties, with the defaults used when a key is missing or
 * the file is absent.
 */
package com.talrevan.robobuilder;

public final class Keys {
	public static final String SOURCE_LOCATION = "source.dir";
	public static final String BIN_LOCATION = "bin.dir";
	public static final String JNI_LOCATION = "jni.dir";
	public static final String INCLUDES = "includes";
	public static final String EXCLUDES = "excludes";
	
	public static final String DEFAULT_SRC = "src";
	public static final String DEFAULT_BIN = "bin";
	public static final String DEFAULT_JNI = "jni";
	public static final String DEFAULT_INC = "**/*.java";
	/**
	 * Blank, so Builder passes null excludes.
	 */
	public static final String DEFAULT_EXC = "";
}
