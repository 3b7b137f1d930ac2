/*
 * Checks the file plugin's writes under the host's external files directory. The file lands at the
 * child folder plus the file name with the format as its extension. The tests also cover refusals:
 * an existing file without overwrite, content that does not parse as its format, an unsupported
 * format, and a folder or name that climbs out with "..".
 */
package net.quaritor.snap.module.cordova;

import static org.junit.Assert.assertEquals;

import net.quaritor.snap.R;
import net.quaritor.snap.testing.WebAppHost;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileApiPluginTest {

    /**
     * JUnit makes a new instance, and so a new host, for each test method.
     */
    private final WebAppHost host = WebAppHost.open();

    /**
     * Builds the single-element argument array. The parent folder is always "sandbox", so only the
     * format, name, content, child folder and overwrite flag vary between calls.
     */
    private static String options(String format, String name, String content, String child, boolean overwrite) throws Exception {
        return new JSONArray().put(new JSONObject().put("fileFormat", format).put("fileName", name).put("fileContent", content)
                .put("parentFolder", "sandbox").put("childFolder", child).put("overwrite", overwrite)).toString();
    }

    @Test
    public void writeFileSavesTheContentInTheAppsFolder() throws Exception {
        PluginResult written = host.call("FileApiPlugin", "writeFile", options("json", "report", "{\"a\":1}", "exports", false));
        assertEquals(PluginResult.Status.OK.ordinal(), written.getStatus());
        assertEquals(host.activity.getString(R.string.file_write_success), written.getStrMessage());
        // The expected path is the external files directory, then "exports", then "report.json",
        // built from the child folder, name and format.
        File file = new File(host.activity.getExternalFilesDir(null), "exports/report.json");
        assertEquals("{\"a\":1}", new String(Files.readAllBytes(file.toPath())));

        // This variant answers with JSON whose "file" is the absolute path written. Here that is
        // "report.txt" beside the earlier "report.json".
        JSONObject response = new JSONObject(host.call("FileApiPlugin", "writeFileWithFileResponse",
                options("txt", "report", "plain", "exports", true)).getMessage());
        assertEquals(new File(file.getParentFile(), "report.txt").getAbsolutePath(), response.getString("file"));
    }

    @Test
    public void invalidContentOrFormatAnExistingFileAndPathsOutsideTheFolderAreRefused() throws Exception {
        // The first write creates "a.xml", so the second write to it without overwrite is refused
        // as already existing.
        host.call("FileApiPlugin", "writeFile", options("xml", "a", "<a/>", "", false));
        assertError(R.string.file_write_file_already_exists, options("xml", "a", "<b/>", "", false));
        // "<a>" is an unclosed element, a bare JSON string is refused as JSON content, and "JSON"
        // in upper case is still checked as JSON, where "{\"a\":" fails to parse.
        assertError(R.string.file_write_invalid_content, options("xml", "b", "<a>", "", false));
        assertError(R.string.file_write_invalid_content, options("json", "b", "\"text\"", "", false));
        assertError(R.string.file_write_invalid_content, options("JSON", "b", "{\"a\":", "", false));
        // the refusal of another format names those the plugin writes
        PluginResult pdf = host.call("FileApiPlugin", "writeFile", options("pdf", "b", "x", "", false));
        assertEquals(PluginResult.Status.ERROR.ordinal(), pdf.getStatus());
        assertEquals("Only TXT, JSON and XML files can be written.", pdf.getStrMessage());
        // A child folder of "../outside" and a file name of "../../b" would both lead out of the
        // app's folder, and each gets its own message.
        assertError(R.string.file_write_invalid_child_folder, options("txt", "b", "x", "../outside", false));
        assertError(R.string.file_write_invalid_file_name, options("txt", "../../b", "x", "", false));
    }

    /**
     * Expects writeFile with these arguments to fail with the text of the given string resource.
     */
    private void assertError(int message, String args) {
        PluginResult result = host.call("FileApiPlugin", "writeFile", args);
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals(host.activity.getString(message), result.getStrMessage());
    }
}
