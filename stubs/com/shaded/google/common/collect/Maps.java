// Stand-in for the MID Server's relocated Guava: hands on to com.google.common.collect.Maps.
package com.shaded.google.common.collect;

import java.util.HashMap;

public class Maps {
	public static <K, V> HashMap<K, V> newHashMap() {
		return com.google.common.collect.Maps.newHashMap();
	}
}
