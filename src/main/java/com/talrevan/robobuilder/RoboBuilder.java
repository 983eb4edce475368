/*
 * Entry point that loads generator.properties, or the defaults if it is absent, builds from those
 * values, then writes them back, so a first run creates the file. Save runs only after build
 * returns, since any build exception ends main first.
 */
package com.talrevan.robobuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class RoboBuilder {
	private static final Properties props = new Properties();
	private static final File propFile = new File("generator.properties");

	public static void main(String[] args) throws Exception {
		load();
		
		Builder builder = Builder.fromProperties(props);
		builder.build();
		
		save();
	}
	
	private static void load() throws IOException {
		if (!propFile.exists()) {
			props.put(Keys.SOURCE_LOCATION, Keys.DEFAULT_SRC);
			props.put(Keys.BIN_LOCATION, Keys.DEFAULT_BIN);
			props.put(Keys.JNI_LOCATION, Keys.DEFAULT_JNI);
			props.put(Keys.INCLUDES, Keys.DEFAULT_INC);
			props.put(Keys.EXCLUDES, Keys.DEFAULT_EXC);
		} else {
			// A read failure stops the run before the build, so a partial set is never saved.
			try (FileInputStream fis = new FileInputStream(propFile)) {
				props.load(fis);
			}
		}
	}
	
	private static void save() {
		try (FileOutputStream fos = new FileOutputStream(propFile)) {
			// A write failure is only printed, because the build has already finished.
			props.store(fos, "");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
}
