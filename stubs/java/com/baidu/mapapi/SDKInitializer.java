/*
 * Stand-in for the Baidu map SDK's initializer (the SDK is not served and is native): the
 * stand-in map needs no set-up.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context applicationContext) {
	}
}
