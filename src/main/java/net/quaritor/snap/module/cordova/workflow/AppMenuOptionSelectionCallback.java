package net.quaritor.snap.module.cordova.workflow;

/**
 * App Menu Option Selection callback
 */
public interface AppMenuOptionSelectionCallback {
	void onOptionMenuSelected(String menuId, String recordId);
}
