/*
 * Resolves resource names to ids with Resources.getIdentifier in the app's own package; the three
 * public lookups differ only in the type they pass. getIdentifier returns 0 when no such resource
 * exists.
 */
package com.peltetra.Util;

import android.content.Context;

/**
 * Resource ids looked up by name in the app's package.
 */
public class ResourcesUtil {

	public static int getLayoutId(Context context, String name) {
		return getResourceId(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getResourceId(context, name, "id");
	}

	public static int getStringId(Context context, String name) {
		return getResourceId(context, name, "string");
	}

	private static int getResourceId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
