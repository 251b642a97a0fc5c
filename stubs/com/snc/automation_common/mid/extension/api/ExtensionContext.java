// Stand-in for the MID Server's extension context, built by the host with the extension's sys id.
package com.snc.automation_common.mid.extension.api;

public class ExtensionContext {
	private String fSysId;

	public ExtensionContext(String sysId) {
		fSysId = sysId;
	}

	public String getContextSysId() {
		return fSysId;
	}
}
