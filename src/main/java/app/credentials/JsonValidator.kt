package app.credentials

import androidx.annotation.RestrictTo

import org.json.JSONObject

public class JsonValidator {
    public companion object {
        /**
         * Returns true if jsonString decodes into a valid JSON object, and false otherwise
         *
         * @param jsonString String, encoded JSON
         */
        @RestrictTo(RestrictTo.Scope.LIBRARY)
        @JvmStatic
        public fun isValidJson(jsonString: String): Boolean {
            // Empty input fails without attempting a parse.
            if (jsonString.isEmpty()) {
                return false
            }
            // Only a top-level JSON object passes. An array or any parse exception returns false.
            try {
                JSONObject(jsonString)
                return true
            } catch (e: Exception) {
                return false
            }
        }
    }
}
