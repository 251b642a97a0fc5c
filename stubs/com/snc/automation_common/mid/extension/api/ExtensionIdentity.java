// Stand-in for the MID Server's extension identity.
package com.snc.automation_common.mid.extension.api;

public class ExtensionIdentity {
	private String fSysId, fAuthor, fDescription, fVersion;

	public ExtensionIdentity(String sysId, String author, String description, String version) {
		fSysId = sysId;
		fAuthor = author;
		fDescription = description;
		fVersion = version;
	}

	public String toString() {
		return fDescription + " " + fVersion + " by " + fAuthor + " (" + fSysId + ")";
	}
}
