/*
 * Generates JNI native code from Java sources, writes Ant scripts for three targets, runs them,
 * then packs the compiled natives. fromProperties turns a Properties set into a Builder. build
 * keeps a fixed order: the scripts are written into the jni directory and compile the code the
 * generator put there. Packing runs only after all three target scripts succeed.
 */
package com.talrevan.robobuilder;

import com.badlogic.gdx.jnigen.AntScriptGenerator;
import com.badlogic.gdx.jnigen.BuildConfig;
import com.badlogic.gdx.jnigen.BuildExecutor;
import com.badlogic.gdx.jnigen.BuildTarget;
import com.badlogic.gdx.jnigen.BuildTarget.TargetOs;
import com.badlogic.gdx.jnigen.NativeCodeGenerator;

import java.util.Properties;

public class Builder {
	private final String src, bin, jni;
	private final String[] includes, excludes;

	public Builder(String src, String bin, String jni, String[] inc, String[] exc) {
		this.src = src;
		this.bin = bin;
		this.jni = jni;
		this.includes = inc;
		this.excludes = exc;
	}
	
	public void build() throws Exception {
		// Header, cpp, and Java wrapper code generation
		NativeCodeGenerator jnigen = new NativeCodeGenerator();
		jnigen.generate(src, bin, jni, includes, excludes);

		// Various build.xml generation
		BuildTarget win32 = BuildTarget.newDefaultTarget(TargetOs.Windows, false);
		// Prefix put before the compiler tool names, for the 32-bit Windows target only.
		win32.compilerPrefix = "mingw32-";
		BuildTarget win64 = BuildTarget.newDefaultTarget(TargetOs.Windows, true);
		BuildTarget linux32 = BuildTarget.newDefaultTarget(TargetOs.Linux, false);
		// Passes the shared library name, the build and libs directories, and the jni directory
		// that holds the generated code and the scripts.
		new AntScriptGenerator().generate(new BuildConfig("robolibJNI", "target", "libs", jni), win32, win64, linux32);

		// Run various compilation targets
		runAnt(jni + "/build-windows32.xml", "-v", "-Dhas-compiler=true", "clean", "postcompile");
		runAnt(jni + "/build-windows64.xml", "-v", "-Dhas-compiler=true", "clean", "postcompile");
		runAnt(jni + "/build-linux32.xml", "-v", "-Dhas-compiler=true", "clean", "postcompile");
		runAnt(jni + "/build.xml", "-v", "pack-natives");
	}
	
	private static void runAnt(String buildFile, String... params) throws Exception {
		// A false result becomes an exception, so the first failing script stops the remaining
		// ones, pack-natives included.
		if (!BuildExecutor.executeAnt(buildFile, params)) {
			throw new Exception("Ant failed on " + buildFile);
		}
	}
	
	public static Builder fromProperties(Properties props) {
		String src = props.getProperty(Keys.SOURCE_LOCATION, Keys.DEFAULT_SRC);
		String bin = props.getProperty(Keys.BIN_LOCATION, Keys.DEFAULT_BIN);
		String jni = props.getProperty(Keys.JNI_LOCATION, Keys.DEFAULT_JNI);
		String includesFull = props.getProperty(Keys.INCLUDES, Keys.DEFAULT_INC);
		String excludesFull = props.getProperty(Keys.EXCLUDES, Keys.DEFAULT_EXC);
		String[] inc = includesFull.split(";");
		// A blank excludes value gives null instead of an array holding one empty pattern, while
		// "a;b" gives {"a", "b"}.
		String[] exc = excludesFull.trim().isEmpty() ? null : excludesFull.split(";");
		
		return new Builder(src, bin, jni, inc, exc);
	}
}
