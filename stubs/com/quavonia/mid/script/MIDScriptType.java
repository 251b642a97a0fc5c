// Stand-in for the MID Server's kinds of script.
package com.quavonia.mid.script;

public enum MIDScriptType {
	AD_HOC
}
