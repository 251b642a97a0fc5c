// Stand-in for the MID Server's extension API exception.
package com.snc.automation_common.mid.extension.api;

public class InvalidExtensionException extends Exception {
}
