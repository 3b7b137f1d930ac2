package net.quaritor.snap.module.cordova

/**
 * Helpers shared by the Cordova plugins.
 */
class CordovaUtils {

    companion object {
        /**
         * Key under which a plugin keeps a web app's callback: one per environment and app.
         */
        fun getCallbackContextMapKey(environmentId: String?, appId: String?): String {
            return "${environmentId}_${appId}"
        }
    }
}
