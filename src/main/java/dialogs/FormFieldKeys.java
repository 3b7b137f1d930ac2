/*
 * Groups the field names into four nested enums by what they describe: the app, a record's
 * metadata, a widget and an asset. Each constant keeps its name string and toString() returns it,
 * so joining a constant into a string or passing it to String.valueOf gives the key.
 */
package dialogs;

/**
 * The names of a form record's fields where the app hands records, widgets and assets to a web app
 * (and back): toString() gives the name.
 */
public final class FormFieldKeys {

    /**
     * The constructor is private because the class only groups the enums and is never
     * instantiated.
     */
    private FormFieldKeys() {
    }

    public enum AppFieldKey {
        APP_ID("appId"), VERSION("version"), PULL_COUNT("pullCount"), CONTROL_ID("controlId");

        private final String key;

        AppFieldKey(String key) {
            this.key = key;
        }

        /**
         * toString() returns the key rather than the constant name, e.g. APP_ID gives "appId", not
         * "APP_ID"; name() still returns "APP_ID", so use toString() wherever the key is needed.
         */
        @Override
        public String toString() {
            return key;
        }
    }

    public enum MetadataFieldKey {
        RECORD_ID("recordId"), PARENT_ID("parentId"), TENANT_ID("tenantId"), CREATED_BY("createdBy"), CREATED_ON("createdOn"),
        /**
         * Keys are compared as case-sensitive strings, so each one, such as "formDataGenyId", must
         * match the name used on the other side exactly.
         */
        MODIFIED_BY("modifiedBy"), MODIFIED_ON("modifiedOn"), DELETE_MARKER("deleteMarker"), FORM_DATA_GENY_ID("formDataGenyId");

        private final String key;

        MetadataFieldKey(String key) {
            this.key = key;
        }

        @Override
        public String toString() {
            return key;
        }
    }

    public enum WidgetFieldKey {
        DATA_TYPE("widgetDataType"), DATA_GENY_ID("widgetDataGenyId"), VALUE("widgetValue"), WIDGET_TYPE("widgetType");

        private final String key;

        WidgetFieldKey(String key) {
            this.key = key;
        }

        @Override
        public String toString() {
            return key;
        }
    }

    public enum AssetFieldKey {
        ASSET_ID("assetId"), ASSET_NAME("assetName"), ASSET_PATH("assetPath"), ASSET_TYPE("assetType"), ASSET_TAG("assetTag"),
        ASSET_DESCRIPTION("assetDescription"), ASSET_CAPTION("assetCaption"), ASSET_EXTENSION("assetExtension"),
        /**
         * DURATION and STATE are the only asset keys without the "asset" prefix, so their strings
         * are just "duration" and "state".
         */
        ASSET_SIZE("assetSize"), DURATION("duration"), STATE("state");

        private final String key;

        AssetFieldKey(String key) {
            this.key = key;
        }

        @Override
        public String toString() {
            return key;
        }
    }
}
