/*
 * Checks that the asset-delete plugin removes both the asset file and its thumbnail file and
 * answers OK with "Deleted".
 */
package net.quaritor.snap.module.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import net.quaritor.snap.testing.WebAppHost;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AssestDeletePluginTest {

    @Test
    public void deletesTheAssetAndItsThumbnail() throws Exception {
        WebAppHost host = WebAppHost.open();
        // Both files are created empty in the activity's files directory, so only their existence
        // matters.
        File asset = new File(host.activity.getFilesDir(), "photo.jpg");
        File thumb = new File(host.activity.getFilesDir(), "photo_thmb.jpg");
        asset.createNewFile();
        thumb.createNewFile();

        // The arguments are a record id, an asset id, the asset's path and the thumbnail's path,
        // in that order.
        PluginResult deleted = host.call("AssestDeletePlugin", "deleteAsset",
                "[\"rec-1\", \"asset-1\", \"" + asset + "\", \"" + thumb + "\"]");
        assertEquals(PluginResult.Status.OK.ordinal(), deleted.getStatus());
        assertEquals("Deleted", deleted.getStrMessage());
        assertFalse(asset.exists());
        assertFalse(thumb.exists());
    }
}
