/*
 * Keeps boolean feature flags in the shared preferences named FeatureToggle, read with getFeature
 * and written with updateFeature.
 */
package net.quaritor.snap.module.cordova;

import android.content.Context;
import android.content.SharedPreferences;

import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.PreferenceUtils;

public final class FeatureToggleConstants {

	public static final String DATA_SOURCE_TOGGLE = "dataSourceToggle";

	private FeatureToggleConstants() {
	}

	/**
	 * A missing key, or any exception while opening or reading the preferences, yields false, so
	 * an unset toggle counts as off.
	 */
	public static boolean getFeature(String toggleName, Context context) {
		try {
			return PreferenceUtils.getSharedPreferences(context, "FeatureToggle").getBoolean(toggleName, false);
		} catch (Exception e) {
			Logger.error("[FeatureToggleConstants][getFeature]FeatureToggleConstants getFeature", e);
		}

		return false;
	}

	public static void updateFeature(String key, String newValue, Context context) {
		try {
			SharedPreferences sharedPreferences = PreferenceUtils.getSharedPreferences(
					context,
					"FeatureToggle");
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// Only "true" in any letter case stores true: "TRUE" gives true, while "yes", "1" or
			// null give false.
			editor.putBoolean(key, ("true".equalsIgnoreCase(newValue)));
			editor.commit();
		} catch (Exception e) {
			Logger.error("[FeatureToggleConstants][updateFeature]FeatureToggleConstants updateFeature", e);
		}
	}
}
