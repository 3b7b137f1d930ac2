/*
 * Tests the card-scanning plugin along its two paths. Offline, recognised text lines are sorted
 * into contact fields using word lists written to the global assets directory. Online, the picture
 * is uploaded to the tenant's card reader service and its answer is passed on. Each test opens its
 * own web app host and collects results through either a replacement CallbackContext or the host's
 * record per callback id. The offline path is tested in two halves: one test feeds a built
 * recognition result straight to the plugin, and the other checks that the picture reaches the
 * recognizer and the callback stays open.
 */
package net.quaritor.snap.module.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.mlkit.common.internal.MlKitInitProvider;
import com.google.mlkit.vision.text.Text;

import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.testing.Await;
import net.quaritor.snap.testing.WebAppHost;
import net.quaritor.snap.utils.StorageHelper;

import com.sun.net.httpserver.HttpServer;

import net.quaritor.snap.utils.PreferenceUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OCRPluginTest {

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    @Test
    public void anOfflineScanSortsTheCardsLinesIntoContactFields() throws Exception {
        WebAppHost host = WebAppHost.open();
        // The name and job-title lists are written before the recognition result is processed, so
        // the classification below can match lines against them.
        String assets = ServiceLocator.getInstance().getInjector().getInstance(StorageHelper.class).getGlobalAssetsDirectory();
        write(new File(assets, "final_common_name.txt"), "John\nsmith\n\n");
        // Both "engineer" and "software engineer" are listed; the expected Job_Title below is
        // "Software Engineer", the longer entry, in the line's own casing, with "Senior" left out.
        write(new File(assets, "final_job_title.txt"), "engineer\nsoftware engineer\ncto\n");
        // The on-device recognizer (ML Kit's native engine) does not run on this host: the lines
        // it recognises reach the plugin as its success listener hands them on, for the scan's callback.
        List<PluginResult> results = new ArrayList<>();
        OCRPlugin plugin = (OCRPlugin) host.plugin("OCRPlugin");
        // The plugin keeps its callback in this field, so replacing it here collects what the
        // plugin sends through it into results instead of the web view.
        plugin.callbackContext = new CallbackContext("OCRPlugin0", host.activity.getCordovaWebView()) {
            @Override
            public void sendPluginResult(PluginResult result) {
                results.add(result);
            }
        };
        // The device's text recognizer hands back the card's lines, as its success listener does.
        String[] lines = {"John Smith", "Senior Software Engineer", "Tel: 212-736-5000 Fax 212 736 5001", "john.smith@acme.com"};
        List<Text.TextBlock> blocks = new ArrayList<>();
        for (String line : lines) {
            // Each card line becomes a block holding one line with no bounding box or corner
            // points, so the Text holds four one-line blocks in card order.
            Text.Line recognised = new Text.Line(line, null, Collections.emptyList(), "en", null, Collections.emptyList(), 0f, 1f);
            blocks.add(new Text.TextBlock(line, null, Collections.emptyList(), "en", null, Collections.singletonList(recognised)));
        }
        // Called directly, as the recognizer's success listener would call it; results.get(0) is
        // read right after, so the answer must be sent before this call returns.
        plugin.processTextRecognitionResult(new Text(String.join("\n", lines), blocks));

        PluginResult scanned = results.get(0);
        assertEquals(PluginResult.Status.OK.ordinal(), scanned.getStatus());
        JSONObject result = new JSONObject(scanned.getStrMessage());
        assertEquals(String.join("\n", lines), result.getString("OCR Result"));
        JSONObject fields = new JSONObject(result.getString("Classification Result"));
        assertEquals("[\"John Smith\"]", fields.getJSONArray("Name").toString());
        assertEquals("[\"Software Engineer\"]", fields.getJSONArray("Job_Title").toString());
        assertEquals("[\"john.smith@acme.com\"]", fields.getJSONArray("Email").toString());
        // "acme" appears among the lines only in the email's domain acme.com, and it is expected
        // capitalised as the company.
        assertEquals("[\"Acme\"]", fields.getJSONArray("Company").toString());
        // The one telephone line splits in two at "Fax": "Tel: 212-736-5000" keeps its label, and
        // "Fax 212 736 5001" comes back as "Fax: 212 736 5001" with a colon added.
        assertEquals("[\"Tel: 212-736-5000\",\"Fax: 212 736 5001\"]", fields.getJSONArray("Telephone").toString());
    }

    @Test
    public void anOfflineScanHandsThePictureToTheOnDeviceRecognizer() throws Exception {
        WebAppHost host = WebAppHost.open();
        // ML Kit's start-up provider, which Android starts with the app as the manifest declares it
        Robolectric.setupContentProvider(MlKitInitProvider.class);
        File card = new File(host.activity.getFilesDir(), "card.png");
        try (FileOutputStream out = new FileOutputStream(card)) {
            Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Past ML Kit's initialisation the recognizer has the picture, and the scan's callback
        // stays open for its answer.
        String callbackId = host.exec("OCRPlugin", "scan", "[\"" + card + "\", \"false\"]");
        // host.last gives the latest result for this callback id; NO_RESULT with keepCallback set
        // means the scan is waiting, not finished.
        PluginResult pending = host.last(callbackId);
        assertEquals(PluginResult.Status.NO_RESULT.ordinal(), pending.getStatus());
        assertTrue(pending.getKeepCallback());
        // The recognizer loads its engine, Android native code that this host can't load (README).
        Await.until(OCRPluginTest::recognizerReachedItsEngine);
    }

    /**
     * True once any Robolectric log entry mentions both an UnsatisfiedLinkError and the
     * mlkit_google_ocr_pipeline library; String.valueOf turns a null message into "null", so
     * entries without text don't throw.
     */
    private static boolean recognizerReachedItsEngine() {
        return ShadowLog.getLogs().stream().anyMatch(log -> String.valueOf(log.msg).contains("UnsatisfiedLinkError")
                && String.valueOf(log.msg).contains("mlkit_google_ocr_pipeline"));
    }

    @Test
    public void anOnlineScanUploadsThePictureToTheCardReader() throws Exception {
        WebAppHost host = WebAppHost.open();
        // the tenant's card reader service (agentProxy/cardreader), on this machine
        HttpServer reader = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A one-element array, because the handler lambda can capture only effectively final
        // locals but still has to hand the upload back to the test.
        String[] upload = new String[1];
        reader.createContext("/agentProxy/cardreader", exchange -> {
            // ISO-8859-1 maps each byte to one char, so the raw request bytes, file content
            // included, can be searched as text.
            upload[0] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            String data = "{\"code\":{\"Result\":{\"OcrRaw\":\"ACME John\",\"Name\":\"John Smith\",\"Email\":\"j@acme.com; k@acme.com\"}}}";
            // Data is a JSON string that itself holds JSON, so JSONObject.quote escapes the inner
            // document into a string value.
            byte[] body = ("{\"Data\":" + JSONObject.quote(data) + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        reader.start();
        try {
            PreferenceUtils.getPreferences(host.activity, WebAppHost.DEVICE_ID).edit()
                    .putString("TENANT_ENROLLMENT_API_SERVER_URI", "http://127.0.0.1:" + reader.getAddress().getPort() + "/").commit();
            File card = new File(host.activity.getFilesDir(), "card.jpg");
            Files.write(card.toPath(), "JPEGDATA".getBytes(StandardCharsets.ISO_8859_1));

            // The answer comes while the action runs, before its NO_RESULT: Cordova's CallbackContext
            // sends only that first final result to the page.
            List<PluginResult> results = new ArrayList<>();
            host.plugin("OCRPlugin").execute("scan", "[\"" + card + "\", \"true\"]", new CallbackContext("OCRPlugin0", host.activity.getCordovaWebView()) {
                @Override
                public void sendPluginResult(PluginResult result) {
                    results.add(result);
                }
            });
            PluginResult scanned = results.get(0);
            assertTrue(upload[0], upload[0].contains("filename=\"card.jpg\"") && upload[0].contains("JPEGDATA"));
            JSONObject result = new JSONObject(scanned.getStrMessage());
            assertEquals("ACME John", result.getString("OCR Result"));
            JSONObject fields = new JSONObject(result.getString("Classification Result"));
            assertEquals("[\"j@acme.com\",\"k@acme.com\"]", fields.getJSONArray("Email").toString());
            // The server answer has no phone field, and Telephone still comes back, as an empty
            // array.
            assertEquals(0, fields.getJSONArray("Telephone").length());
        } finally {
            // In finally so a failed assertion still frees the port; stop(0) does not wait for
            // open exchanges.
            reader.stop(0);
        }
    }
}
