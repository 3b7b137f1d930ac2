/*
 * Drives a Cordova web view entirely through javascript: URLs, injecting bundled asset scripts and
 * stylesheets, pushing localized strings, writing and loading a custom-font stylesheet, and
 * forwarding back-button, thumbnail and list-view updates to functions defined in the page.
 * setDependencies supplies the context, contract manager, preferences and storage helper, which
 * the injection, string and font code use without null checks, so it must run before
 * injectPageScripts. The abstract initialize receives the web view and the device, app and
 * environment ids, which the contract and theme lookups read from the matching fields. Each update
 * method builds a call expression by concatenation and hands it to loadUrl.
 */
package net.quaritor.snap.controllers.impl;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import contract.ContractManager;
import font.FontDetails;
import font.FontFace;
import net.quaritor.snap.R;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.StorageHelper;
import preferences.AppSharedPreferences;

import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply initialize and injectApiScripts, and onPageReady runs the latter. The shared
 * fields hold the web view and the ids that select the contract, theme directory and font files.
 */
abstract public class WebAppHandlerBase {
    protected CordovaWebView webView;
    protected ContractManager contractManager;
    protected AppSharedPreferences appSharedPreferences;
    protected Context context;
    protected String deviceId;
    protected int appId;
    protected String environmentId;
    protected StorageHelper storageHelper;
    /**
     * Name of the generated stylesheet inside the theme directory; it is rewritten and re-injected
     * on each page injection.
     */
    private final String customFontFileName = "customFont.css";
    /**
     * Receives the web view and the ids that the contract and storage lookups in this class key
     * on.
     */
    public abstract void initialize(CordovaWebView webView, String deviceId, int appId, String environmentId);

    ///// inject API JS file
    public abstract void injectApiScripts();

    /**
     * Once the page has finished loading and initialize has run: the API scripts of this version.
     */
    public void onPageReady() {
        injectApiScripts();
    }

    /**
     * Calls the page's own OnBackButtonEvent handler. Without a web view the back press is ignored
     * rather than raising an error.
     */
    public void onBackButton() {
        if (webView != null) {
            webView.loadUrl("javascript:OnBackButtonEvent()");
        }
    }

    /**
     * Only stores references. injectScriptFile, loadJsStrings and the font code dereference
     * context, contractManager and storageHelper directly, so these must be set first.
     */
    public void setDependencies(Context context, ContractManager contractManager, AppSharedPreferences appSharedPreferences, StorageHelper storageHelper) {
        this.context = context;
        this.contractManager = contractManager;
        this.appSharedPreferences = appSharedPreferences;
        this.storageHelper = storageHelper;
    }

    /**
     * Order matters because each script element is appended to the head in call order: jQuery
     * comes before jQuery Mobile and the plugins that extend it. Files passed to injectScriptFile
     * are inlined as script text, while the performJSInjection and performCSSInjection calls ask
     * the page itself to load the file URL. The body runs only when a web view is present.
     */
    protected void injectPageScripts() {
        if (webView != null) {
            injectScriptFile("initializer.js");
            injectScriptFile("InjectModule/libs/jQueryM/js/jquery-3.6.1.min.js");
            // Runs between the two jQuery injections, so the page can keep a reference to the
            // first copy before the second one loads.
            webView.loadUrl("javascript:performJQueryAliasing()");
            injectScriptFile("InjectModule/libs/jQueryM/js/jquery-3.6.1.min.js");            injectScriptFile("InjectModule/libs/jQueryM/js/jquerymobile-1.5.0-alpha.1.js");
            injectScriptFile("InjectModule/libs/jQueryM/js/seekbar.js");
            injectScriptFile("InjectModule/libs/jQueryM/js/rating.js");
            injectScriptFile("InjectModule/libs/jQueryM/js/jquery.rwdImageMaps.min.js");
            webView.loadUrl("javascript:performJSInjection('file:///android_asset/InjectModule/libs/jQueryM/js/AutoNumeric.js')");
            // Sends the localized strings to the page at this point in the sequence; the returned
            // JSON text is not used here.
            loadJsStrings();
            injectScriptFile("InjectModule/libs/SotiAgentJSAPI/library/Underscore.js");
            injectScriptFile("InjectModule/libs/SotiAgentJSAPI/library/q.js");
            injectScriptFile("InjectModule/libs/SotiAgentJSAPI/library/handlebars.min-v4.7.7.js");
            injectScriptFile("InjectModule/libs/SotiAgentJSAPI/library/markerclusterer.js");
            injectScriptFile("InjectModule/libs/SotiAgentJSAPI/library/swiper.min.js");
            injectScriptFile("InjectModule/libs/SotiAgentJSAPI/library/moment.min.js");
            injectScriptFile("InjectModule/libs/jQueryM/js/highcharts.js");
            injectScriptFile("InjectModule/libs/jQueryM/js/exporting.js");
            webView.loadUrl("javascript:performJSInjection('file:///android_asset/InjectModule/libs/jQueryM/js/video.js')");
            webView.loadUrl("javascript:performJSInjection('file:///android_asset/InjectModule/libs/jQueryM/js/qrjs2.js')");
            webView.loadUrl("javascript:performJSInjection('file:///android_asset/InjectModule/libs/jQueryM/js/nacl.min.js')");

            // Placed after jQuery Mobile and the plugins so the page function runs once they are
            // in the page.
            webView.loadUrl("javascript:overrideMobileButton()");

            webView.loadUrl("javascript:performCSSInjection('file:///android_asset/InjectModule/libs/jQueryM/css/jquery.mobile.flatui.css')");
            webView.loadUrl("javascript:performCSSInjection('file:///android_asset/InjectModule/libs/jQueryM/css/seekbar.css')");
            webView.loadUrl("javascript:performCSSInjection('file:///android_asset/InjectModule/libs/jQueryM/css/video-js.css')");
            webView.loadUrl("javascript:performCSSInjection('file:///android_asset/InjectModule/libs/jQueryM/css/swiper.min.css')");
            webView.loadUrl("javascript:performJSInjection('file:///android_asset/InjectModule/js/cordova.js')");
            // The key comes from the contract for the current device, app and environment, so
            // contractManager and the ids must already be set.
            String mapsApiKey = contractManager.getContract(deviceId, appId, environmentId).getMapsApiKey(deviceId, appId, environmentId);
            if (mapsApiKey != null && !mapsApiKey.isEmpty()) {
                // The URL is the resource string, then the key, then a fixed suffix naming
                // onGoogleMapInit as the callback and closing with a quote and parenthesis, so the
                // resource text must open them. An empty or null key skips the maps script
                // altogether.
                webView.loadUrl(webView.getContext().getString(R.string.google_maps_js_injection) + mapsApiKey + "&libraries=places&callback=onGoogleMapInit&v=3.62')");
            }
            //Load custom font css file
            loadCustomFontCss(webView, deviceId, appId, environmentId);
        }
    }

    /**
     * Reads a file from the app's assets and inlines it into the page. Base64 with NO_WRAP keeps
     * the payload on one line from the A–Z, a–z, 0–9, +, / and = alphabet, so quotes or newlines
     * in the source cannot end the single-quoted literal. For example, a source containing it's
     * becomes plain Base64 text that the page decodes with window.atob.
     */
    public void injectScriptFile(final String scriptName) {
        InputStream input = null;
        try {
            input = context.getAssets().open(scriptName);
            if (input != null) {
                // The buffer is sized from available() and filled by a single read; the logged
                // byteCount shows how many bytes that read returned.
                byte[] buffer = new byte[input.available()];
                int byteCount = input.read(buffer);
                Logger.logInfo("[JsHelper][injectScriptFile] file length: " + byteCount);
                String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP); // Encoding with Base64
                // The argument is a full JavaScript expression, not the raw Base64, so the page
                // evaluates atob itself when the script text is assigned.
                runInlineScript("window.atob('" + encoded + "');"); // encoded source
            }
        } catch (IOException ex) {
            Logger.logException("[JsController][injectScriptFile] IO Exception occurred ", ex);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException ex) {
                Logger.logException("[JsController][injectScriptFile] IO Exception occurred while closing stream", ex);
            }
        }
    }

    /**
     * Wraps the expression in an immediately invoked function that creates a script element,
     * assigns the decoded text as its body and appends it to the head, so the code runs when
     * appended. It needs a non-null webView; injectPageScripts checks this before calling
     * injectScriptFile.
     */
    private void runInlineScript(String base64OfSource) {
        String javascriptToInject = "(function() {" +
                "var parent = document.getElementsByTagName('head').item(0);" +
                "var script = document.createElement('script');" +
                "script.type = 'text/javascript';" +
                "script.setAttribute('charset','utf-8');" +
                // Tell the browser to BASE64-decode the string into your script !!!
                "script.innerHTML = " + base64OfSource + ";" +
                "parent.appendChild(script)" +
                "})()";
        webView.loadUrl("javascript:" + javascriptToInject);
    }

    /**
     * recordId and path are placed between single quotes without escaping, so neither may contain
     * a single quote or backslash.
     */
    public void updateThumbnail(String recordId, String path) {
        if (webView != null) {
            webView.loadUrl("javascript:" + "new imageService().updateThumbnail('" + recordId + "','" + path + "')");
        }

    }

    /**
     * Uses the page's uiservices singleton rather than a new imageService. Unlike the other update
     * methods, it does not check for a null webView.
     */
    public void deleteThumbnailViaUiService(String recordId) {
        webView.loadUrl("javascript:" + "uiservices.getInstance().imageService().deleteThumbnail('" + recordId + "')");
    }

    /**
     * Same effect path as updateThumbnail: a fresh imageService in the page handles the delete.
     */
    public void deleteThumbnail(String id) {
        if (webView != null) {
            webView.loadUrl("javascript:" + "new imageService().deleteThumbnail('" + id + "')");
        }

    }

    /**
     * Asks the page to reset all list views of the given app when records were processed.
     */
    public void resetListView(int processedCount, int appId) {
        // Any exception from building or loading the URL is logged and swallowed, so list resets
        // never propagate errors.
        try {
            // A processedCount of zero or below sends nothing.
            if (processedCount > 0 && webView != null)
                webView.loadUrl("javascript:" + "resetAllListView(" + appId + ")");

        } catch (Exception e) {
            Logger.logException("[AppActivity][updateListViewData]", e);
        }

    }

    /**
     * The app id (the parameter, not the field) is sent as a bare number, while the record id
     * and control id are quoted strings.
     */
    public void updateRecordInListView(int appId, String recordId, String controlId) {
        if (webView != null) {
            // With appId 7, recordId r1 and controlId c2 the URL is
            // javascript:updateRecordInListView(7,'r1','c2').
            webView.loadUrl("javascript:" + "updateRecordInListView(" + appId + ",'" + recordId + "','" + controlId + "')");
        }

    }

    /**
     * Builds a JSON object mapping each key to its localized string and passes it to the page's
     * jsStringFunc. It returns the JSON text, or the empty string if building the JSON fails.
     */
    private String loadJsStrings() {
        JSONObject jsonStrings = null;
        String jsonString = "";

        // Each key is looked up by resource name at run time, so adding a key requires a string
        // resource with exactly that name in the app package.
        List<String> keysToRetrieve = Arrays.asList(
                "app_recq_nfc",
                "try_again",
                "scanning_failed",
                "scan_area_barcode",
                "stop_current_rec",
                "process_img",
                "unknown_err",
                "validation_nav_alert",
                "del_current_rec",
                "form_saved",
                "form_updated",
                "some_err",
                "list_load_more",
                "please_wait",
                "fail_load_list",
                "some_err_recdata",
                "some_err_valid",
                "some_err_NFC",
                "some_err_Audio",
                "some_err_listview",
                "some_err_loadmore",
                "nfc_scan_success",
                "signature_delete_confirm",
                "signature_success_capture",
                "mic_not_free",
                "mic_goto_setting_and_enable_permission",
                "barcode_goto_setting_and_enable_permission",
                "camera_goto_setting_and_enable_permission",
                "max_audio_recording",
                "location_services_off",
                "location_off_heading",
                "location_heading",
                "location_turn_on_text",
                "location_capture_location",
                "retry_capture_location",
                "error_capture_location",
                "location_goto_setting_and_enable_permission",
                "dynamicdropdown_no_match_found",
                "dynamicdropdown_fetch_error",
                "dynamicdropdown_sync_in_progress",
                "dynamicdropdown_data_source_not_available",
                "del_current_barcode",
                "stop_current_rec_title",
                "fail_load_list_title",
                "load_failure_title",
                "permission_deny_title",
                "max_audio_recording_title",
                "alert_delete_signature_title",
                "validation_alert_title",
                "text_ok",
                "text_cancel",
                "nfc_detect_title",
                "stop_rec_button",
                "text_yes",
                "text_no",
                "del_current_barcode_title",
                "del_current_rec_title",
                "location_hidden_serveice_off",
                "location_hidden_setting_button",
                "location_hidden_submit_button",
                "click_deleted_record_error",
                "update_deleted_record_error",
                "delete_geolocation_title",
                "delete_geolocation_description",
                "file_unsupported_format",
                "file_size_exceeds",
                "file_unknown_error",
                "file_browser_not_installed_error",
                "file_already_exists",
                "file_delete_title",
                "file_delete_message",
                "storage_goto_setting_and_enable_permission",
                "api_invoke_failed",
                "image_wrong_format",
                "something_err",
                "loading",
                "loading_fail",
                "dynamic_dropdown_loading",
                "delete_record_title",
                "delete_record_body",
                "delete_record_ok_button",
                "delete_record_cancel_button",
                "delete_record_toast_message",
                "max_camera_title",
                "max_camera_upload",
                "audio_validate_error",
                "camera_validate_error",
                "file_validate_error_single",
                "file_validate_error_multiple",
                "map_api_error",
                "map_api_contact_admin",
                "map_api_not_loaded",
                "map_api_refresh",
                "scanned_data_parse_fail",
                "number_only_allowed",
                "number_and_comma_decimal_only_allowed",
                "number_and_period_decimal_only_allowed",
                "cannot_update_record",
                "error_update_record_corrupt",
                "external_dd_data_source_not_mapped",
                "caption_add_title",
                "caption_edit_title",
                "caption_add_button",
                "caption_edit_button",
                "stale_copy",
                "table_delete_record_body",
                "table_loading_fail",
                "table_loading_fail_no_internet",
                "qr_code_click_to_generate",
                "qr_code_exceeded_max_size_error",
                "qr_code_image_error",
                "qr_code_data_error",
                "repeater_save_entry_success",
                "repeater_delete_entry_title",
                "repeater_delete_entry_body",
                "repeater_delete_entry_ok_button",
                "repeater_delete_entry_cancel_button",
                "repeater_delete_entry_success",
                "wf_record_offline_save",
                "no_network_message",
                "wf_approval_offline_action",
                "wf_approval_stale_action_title",
                "wf_approval_stale_action_msg",
                "wf_approval_stale_action_ok_btn",
                "wf_no_sent_back_comments",
                "user_list_no_user_found",
                "user_list_you_cannot_search_while_you_are_offline",
                "user_list_fetch_error",
                "zebra_scanner_barcode_title",
                "zebra_scanner_barcode_message",
                "zebra_scanner_barcode_cancel",
                "date_format",
                "bcr_online_server_error",
                "mc_device_details_ios_api_cannot_access_from_android",
                "rest_api_fail_title",
                "rest_api_fail_button_close",
                "barcode_scanner_zebra_plugin_not_found_title",
                "alert_delete_image_title",
                "alert_delete_image_message",
                "delete_title",
                "alert_title"
        );
        try {
            jsonStrings = new JSONObject();
            for (String key : keysToRetrieve) {
                Logger.logInfo(key);
                // getIdentifier returns 0 for an unknown name, and getString(0) then throws
                // Resources.NotFoundException, which this catch block does not handle.
                int resourceId = context.getResources().getIdentifier(key, "string", context.getPackageName());
                jsonStrings.put(key, context.getResources().getString(resourceId));
            }
            jsonString = jsonStrings.toString();
            // The JSON text serves directly as a JavaScript object literal, for example
            // jsStringFunc({"text_ok":"OK",...}). JSONObject.toString escapes quotes inside the
            // values.
            webView.loadUrl("javascript:jsStringFunc(" + jsonString + ")");
        } catch (JSONException e) {
            Logger.logException("[loadJSStrings] ERROR", e);
        }
        return jsonString;
    }

    /**
     * Without a theme directory, nothing is written or injected. Otherwise the stylesheet file is
     * created empty if missing, refreshed from the contract's fonts and injected by file URL.
     */
    private void loadCustomFontCss(CordovaWebView webView, String deviceId, int appId, String environmentId) {
        String themePath = storageHelper.getThemeDirectory(deviceId, appId, environmentId);
        File directory = new File(themePath);
        if (!directory.exists()) {
            Logger.logError("[WebAppHandlerBase][loadCustomFontCSSFile] Theme file path doesn't exists");
        } else {
            File customFontCssFile = new File(directory.getAbsolutePath(), customFontFileName);
            if (!customFontCssFile.exists()) {
                try {
                    customFontCssFile.createNewFile();
                } catch (IOException exception) {
                    Logger.logError("[WebAppHandlerBase][loadCustomFontCSSFile] Exception occured while creating custom font css file");
                }
            }
            // The file is injected even when no rules were written. In that case it keeps its
            // earlier contents, or stays empty when just created.
            if (customFontCssFile.exists()) {
                writeFontDetailsCss(customFontCssFile);
                webView.loadUrl("javascript:performCSSInjection('" + "file:///" + customFontCssFile.getAbsolutePath() + "')");
            } else {
                Logger.logWithName("[WebAppHandlerBase][loadCustomFontCSSFile] Custom font css file does not exists", "CustomCSSFontFile");
            }
        }
    }

    private void writeFontDetailsCss(File customFontCssFile) {
        List<FontDetails> fontDetails = contractManager.getContract(deviceId, appId, environmentId).getFontDetails(deviceId, appId, environmentId);
        if (fontDetails != null && !fontDetails.isEmpty()) {
            StringBuilder fontCss = new StringBuilder();
            for (FontDetails font : fontDetails) {
                List<FontFace> faces = font.getFaces();
                if (!faces.isEmpty()) {
                    for (FontFace face : faces) {
                        if (!face.getFiles().isEmpty()) {
                            String fontCssRule = buildFontFaceRule(face);
                            if (!fontCssRule.isEmpty()) {
                                fontCss.append(fontCssRule);
                            }
                        }
                    }
                }
            }
            writeFontCssFile(customFontCssFile, fontCss.toString());
        } else {
            Logger.logError("[WebAppHandlerBase][writeFontDetailsInCssFile] font details list is null");
        }
    }

    private String buildFontFaceRule(FontFace face) {
        StringBuilder fileUrls = new StringBuilder();
        for (String file : face.getFiles()) {
            File fontFile = new File(storageHelper.getFontFilePath(deviceId, face.getId(), file));
            if (fontFile.exists()) {
                // Adds the comma only between entries, so a single file produces no separator.
                if (fileUrls.length() != 0) {
                    fileUrls.append(",");
                }
                fileUrls.append("url('file:///");
                fileUrls.append(fontFile.getAbsolutePath());
                fileUrls.append("')");
            }
        }
        return fileUrls.length() != 0 ? "@font-face {font-family: 'CustomFont_" + face.getName() + "' ;src: " + fileUrls + ";}\n" : "";
    }

    /**
     * Empty CSS returns early, leaving the existing file contents in place.
     */
    private void writeFontCssFile(File file, String css) {
        if (css.isEmpty()) {
            return;
        }
        // Opening without append truncates the file, so each write replaces the whole stylesheet.
        // The stream is closed automatically, and any failure is only logged.
        try (FileOutputStream outStream = new FileOutputStream(file)) {
            outStream.write(css.getBytes());
        } catch (Exception ex) {
            Logger.logException("[WebAppHandlerBase][writeFontDetailsInCssFile] Exception occurred while updating fonts in css file ", ex);
        }
    }
}
