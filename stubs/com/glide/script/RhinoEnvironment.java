// Stand-in for the MID Server's Rhino environment: leaves the context MIDScript entered on this thread.
package com.glide.script;

import org.mozilla.javascript.Context;

public class RhinoEnvironment {
	public static void exit() {
		if (Context.getCurrentContext() != null)
			Context.exit();
	}
}
