/* Stand-in for the host IDE's navigator ActionProvider: helpers for command contributions. */
package com.zaltenex.navigator;

import java.util.HashMap;
import java.util.Map;

public class ActionProvider {
	/** A map of one command parameter. */
	public static Map<String, String> createMap(String key, String value) {
		Map<String, String> map = new HashMap<>();
		map.put(key, value);
		return map;
	}
}
