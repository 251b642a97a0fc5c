// Stand-in for the MID Server's script includes, synchronised from the instance: here read from
// <mid.script_includes.dir>/<name>.js (default script_includes).
package com.quavonia.mid.script;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class MIDScriptIncludes {
	public String getScriptInclude(String name) {
		File file = new File(System.getProperty("mid.script_includes.dir", "script_includes"), name + ".js");
		try {
			return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
		} catch (IOException e) {
			return null;
		}
	}
}
