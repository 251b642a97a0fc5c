// Stand-in for the MID Server's extension executor, handed to extensions.
package com.snc.automation_common.mid.extension.api;

public interface IExtensionExecutor {
}
