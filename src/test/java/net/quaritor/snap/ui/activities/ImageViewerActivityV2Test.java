/*
 * Checks the form-photo viewer opened from a web app host. Two JPEGs are written to the host's
 * files folder and passed as assets, and the viewer opens on the second. Its edit button starts
 * the photo editor with that file's path. Its delete button, once confirmed, removes the file,
 * drops its page from the pager and tells the web page to delete the thumbnail. Each started
 * intent is caught through Await and the next screen is built from it.
 */
package net.quaritor.snap.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import androidx.viewpager.widget.ViewPager;

import net.quaritor.snap.R;
import net.quaritor.snap.model.AssetExtras;
import net.quaritor.snap.module.cordova.imageannotation.PhotoEditorActivity;
import net.quaritor.snap.testing.Await;
import net.quaritor.snap.testing.WebAppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerActivityV2Test {

    @Test
    public void aFormsPhotoOpensForAnnotationAndIsDeletedFromTheFormAndDisk() throws Exception {
        WebAppHost host = WebAppHost.open();
        host.finishPageLoad();
        ArrayList<AssetExtras> assets = new ArrayList<>();
        File kept = new File(host.activity.getFilesDir(), "p1.jpg");
        File deleted = new File(host.activity.getFilesDir(), "p2.jpg");
        for (String name : new String[] {"p1.jpg", "p2.jpg"}) {
            File photo = new File(host.activity.getFilesDir(), name);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // A real 30×20 bitmap is compressed, so each file is a readable JPEG.
                Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            assets.add(new AssetExtras(name, photo.getPath(), "", true, "false", "Edit"));
        }

        // Index 1 is p2.jpg, so the viewer should open on its second page, and edit and delete act
        // on that file.
        host.activity.launchImageViewer(assets, 1);
        Intent shown = Await.screen(ImageViewerActivityV2.class);
        ImageViewerActivityV2 viewer = Robolectric.buildActivity(ImageViewerActivityV2.class, shown).setup().get();
        // Queued work is allowed to run before the pager's position is read.
        WebAppHost.idle();
        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());

        viewer.findViewById(R.id.edit).performClick();
        Intent editor = Await.forResult(viewer, PhotoEditorActivity.class).intent;
        assertEquals(deleted.getPath(), editor.getStringExtra("image_editor_input_file_path"));

        viewer.findViewById(R.id.delete).performClick();
        // Delete asks for confirmation first, so the file is checked only after the dialog's
        // positive button.
        Await.dialog(Await.titled(viewer.getString(R.string.alert_delete_image_title))).findViewById(R.id.positiveBtn).performClick();
        assertFalse(deleted.exists());
        assertTrue(kept.exists());
        // One page remains, for p1.jpg.
        assertEquals(1, pager.getAdapter().getCount());
        // The web page is told through a javascript: URL naming the deleted file.
        assertEquals("javascript:new imageService().deleteThumbnail('p2.jpg')", shadowOf(host.webView()).getLastLoadedUrl());
    }
}
