// Stand-in for the MID Server's credentials provider, handed to extensions.
package com.snc.automation_common.integration.creds;

public interface ICredentialsProvider {
}
