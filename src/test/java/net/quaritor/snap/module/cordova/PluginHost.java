package net.quaritor.snap.module.cordova;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs plugin actions the way cordova.exec reaches them: the plugins registered in
 * res/xml/config.xml, Cordova's web view and PluginManager, and each result kept by callback id.
 */
class PluginHost {

    final AppCompatActivity activity;
    final Map<String, List<PluginResult>> results = new LinkedHashMap<>();
    final CordovaWebViewImpl webView;
    final CordovaInterfaceImpl cordova;
    private int nextId;

    PluginHost(AppCompatActivity activity) {
        this.activity = activity;
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(activity);
        webView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(activity, parser.getPreferences())) {
            @Override
            public void sendPluginResult(PluginResult result, String callbackId) {
                synchronized (results) {
                    results.computeIfAbsent(callbackId, k -> new ArrayList<>()).add(result);
                }
            }
        };
        cordova = new CordovaInterfaceImpl(activity);
        webView.init(cordova, parser.getPluginEntries(), parser.getPreferences());
    }

    /** Calls service.action with the JSON arguments; returns the callback id. */
    String exec(String service, String action, String jsonArgs) {
        String callbackId = service + (nextId++);
        webView.getPluginManager().exec(service, action, callbackId, jsonArgs);
        return callbackId;
    }

    /** The last result sent to the callback, or null. */
    PluginResult last(String callbackId) {
        synchronized (results) {
            List<PluginResult> list = results.get(callbackId);
            return list == null ? null : list.get(list.size() - 1);
        }
    }
}
