/*
 * Integration tests that start RoboBuilder in a separate JVM inside a temporary project folder and
 * check what it leaves behind: generated JNI headers and C++ files, build scripts, a natives jar
 * and a saved generator.properties. Each test lays out sources and settings with write, launches
 * the tool through run, and inspects results with read, properties and assertScriptsAndNatives.
 * run sends all tool output to run.log beside the project folder.
 */
package com.talrevan.robobuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Properties;
import java.util.jar.JarFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs RoboBuilder as a user does: a new JVM in a native project's folder, with or without stubs/ on PATH.
 */
public class RoboBuilderTest {
	/**
	 * Each native method's body sits in the comment after it, and the first test expects both
	 * bodies to appear in demo_Calc.cpp.
	 */
	private static final String CALC = "package demo; public class Calc {\n"
		+ "public static native int add(int a, int b); /* return a + b; */\n"
		+ "public static native int twice(int a); /* return a * 2; */\n}\n";
	/**
	 * Scripts expected in whichever JNI folder the settings name.
	 */
	private static final String[] SCRIPTS = { "build-windows32.xml", "build-windows64.xml", "build-linux32.xml", "build.xml" };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void firstRunWritesDefaultsAndBuildsTheNatives() throws Exception {
		File dir = tmp.newFolder("project");
		write(new File(dir, "src/demo/Calc.java"), CALC);

		assertEquals(0, run(dir, true));

		assertTrue(new File(dir, "jni/demo_Calc.h").isFile());
		String cpp = read(new File(dir, "jni/demo_Calc.cpp"));
		assertTrue(cpp, cpp.contains("return a + b;") && cpp.contains("return a * 2;"));
		assertScriptsAndNatives(dir, "jni");
		// Comparing as Properties ignores key order and comment lines; these are the defaults
		// saved when no settings file existed.
		assertEquals(properties("source.dir=src\nbin.dir=bin\njni.dir=jni\nincludes=**/*.java\nexcludes=\n"),
			properties(read(new File(dir, "generator.properties"))));
	}

	@Test
	public void existingSettingsChooseTheFoldersAndExcludes() throws Exception {
		File dir = tmp.newFolder("project");
		write(new File(dir, "code/demo/Calc.java"), CALC);
		write(new File(dir, "code/skip/Old.java"), "package skip; public class Old {\npublic static native int one(); /* return 1; */\n}\n");
		// The semicolon-separated excludes drop skip/Old.java, so no skip_Old.cpp is generated.
		String settings = "source.dir=code\njni.dir=native\nexcludes=**/Nothing*.java;**/skip/**\n";
		write(new File(dir, "generator.properties"), settings);

		assertEquals(0, run(dir, true));

		assertTrue(new File(dir, "native/demo_Calc.cpp").isFile());
		assertFalse(new File(dir, "native/skip_Old.cpp").exists());
		// jni.dir=native replaces the default, so the default jni folder must not be created.
		assertFalse(new File(dir, "jni").exists());
		assertScriptsAndNatives(dir, "native");
		// The saved file must keep exactly these keys, with no defaults added for bin.dir or
		// includes.
		assertEquals(properties(settings), properties(read(new File(dir, "generator.properties"))));
	}

	@Test
	public void failedBuildsSaveNothing() throws Exception {
		File dir = tmp.newFolder("project");

		// Without a src folder the run fails before any settings are saved.
		assertNotEquals(0, run(dir, true));

		// run.log is in the temp root because run writes it to the project's parent folder.
		assertTrue(read(new File(tmp.getRoot(), "run.log")).contains("Java source directory 'src' does not exist"));
		assertFalse(new File(dir, "generator.properties").exists());

		// Without stubs/ on PATH only the Windows 32-bit compile fails.
		write(new File(dir, "src/demo/Calc.java"), CALC);
		assertNotEquals(0, run(dir, false));
		assertFalse(new File(dir, "generator.properties").exists());
	}

	private static void assertScriptsAndNatives(File dir, String jni) throws IOException {
		for (String script : SCRIPTS)
			assertTrue(script, new File(dir, jni + "/" + script).isFile());
		// The jar is always checked under libs, whatever JNI folder was used.
		try (JarFile jar = new JarFile(new File(dir, "libs/robolibJNI-natives.jar"))) {
			assertNotNull(jar.getEntry("robolibJNI.dll"));
			assertNotNull(jar.getEntry("robolibJNI64.dll"));
			// The Linux 32-bit target needs g++-multilib, which only x86 machines have.
			if ("amd64".equals(System.getProperty("os.arch")))
				assertNotNull(jar.getEntry("librobolibJNI.so"));
		}
	}

	/**
	 * Starts the same java binary and class path as the test, with dir as working folder, and
	 * returns the exit code; stubs prepends the stubs folder, resolved against the test's own
	 * working folder, to PATH.
	 */
	private static int run(File dir, boolean stubs) throws Exception {
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
			System.getProperty("java.class.path"), RoboBuilder.class.getName());
		pb.environment().put("PATH", (stubs ? new File("stubs").getAbsolutePath() + File.pathSeparator : "") + System.getenv("PATH"));
		pb.directory(dir).redirectErrorStream(true).redirectOutput(new File(dir.getParentFile(), "run.log"));
		return pb.start().waitFor();
	}

	private static void write(File file, String text) throws IOException {
		// Creates missing parent folders so nested source paths can be written.
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
	}

	private static String read(File file) throws IOException {
		return Files.readString(file.toPath());
	}

	private static Properties properties(String text) throws IOException {
		// Parses text in .properties format so settings are compared as key-value maps.
		Properties props = new Properties();
		props.load(new StringReader(text));
		return props;
	}
}
