/*
 * Checks the record deletes against a real SQLite table filled in setUp, whose asset rows point
 * through AssetFullPath at empty files in the app's files directory. After each delete a test
 * checks both the row count and which files still exist, so rows and files are verified together.
 */
package app.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import app.datasource.provider.DaoProvider;
import com.google.inject.Injector;

import net.quaritor.snap.module.appdatamanager.DeleteAppDataHandler;
import net.quaritor.snap.ui.EnrolledTenant;
import sqlite.SqLiteContractManager;

/**
 * Record deletes as the sync, workflow and form code call them (the record contract of the app's
 * injector): rows of the app's record table and the asset files they point at go together.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordDeleteHelperTest {

    private static final String DEVICE = "device-1";
    /**
     * The table name is built from the same app id "42" and environment "env" that every delete
     * call below receives.
     */
    private static final String TABLE = DaoProvider.getCombinedAppId("42", "env");

    private Context context;
    private Injector injector;
    private RecordDeleteHelper helper;
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        injector = EnrolledTenant.injector();
        helper = (RecordDeleteHelper) injector.getInstance(SqLiteContractManager.class).getRecordContract(DEVICE);
        db = DaoProvider.getBaseDao(context, DEVICE).getWritableDb();
        // Five rows: r1 and r2 are top-level records, a1 and a2 are their asset rows linked by
        // ParentRecordId, and r3 is a record with its own file; r1, a1 and r3 carry AppVersion 1.
        db.execSQL("CREATE TABLE " + TABLE + " (RecordId TEXT PRIMARY KEY, ParentRecordId TEXT, AppVersion TEXT, AssetFullPath TEXT)");
        insert("r1", "", "1", "");
        insert("a1", "r1", "1", asset("a1.png"));
        insert("r2", "", "2", "");
        insert("a2", "r2", "2", asset("a2.png"));
        insert("r3", "", "1", asset("r3.pdf"));
    }

    private String asset(String name) throws Exception {
        File file = new File(context.getFilesDir(), name);
        // createNewFile returns false when a file of that name already exists, which fails setup
        // here.
        assertTrue(file.createNewFile());
        return file.getPath();
    }

    private void insert(String id, String parent, String version, String path) {
        db.execSQL("INSERT INTO " + TABLE + " VALUES (?, ?, ?, ?)", new Object[]{id, parent, version, path});
    }

    private int rows() {
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void deletesRecordsWithTheirAssetRecordsAndFiles() {
        helper.deleteAppAndAssetRecords("42", "env", DEVICE, Collections.singletonList("r1"));
        // Five rows minus r1 and its asset row a1 leaves 3; a2 belongs to r2 and must survive.
        assertEquals(3, rows());
        assertFalse(new File(context.getFilesDir(), "a1.png").exists());
        assertTrue(new File(context.getFilesDir(), "a2.png").exists());

        helper.deleteRecord("42", "env", "r2", DEVICE);
        // Deleting r2 also removes a2, leaving only r3.
        assertEquals(1, rows());
        assertFalse(new File(context.getFilesDir(), "a2.png").exists());
    }

    @Test
    public void deletesTheRecordsOfAnAppVersionAndOnlyTheRowOnAQuietDelete() {
        helper.deleteRecordsByAppVersion(DEVICE, "42", "env", "1");
        // Version 1 covers r1, a1 and r3, so only r2 and a2 remain and both version-1 files are
        // gone.
        assertEquals(2, rows());
        assertFalse(new File(context.getFilesDir(), "r3.pdf").exists());
        assertFalse(new File(context.getFilesDir(), "a1.png").exists());

        injector.getInstance(DeleteAppDataHandler.class).deleteRecord("42", "env", "r2", DEVICE);
        helper.deleteAppAndAssetRecordsUsingRecordIdList("42", "env", DEVICE, Arrays.asList("missing"));
        // Of r2 and a2 one row goes: the handler's delete removes r2's row alone, the id list
        // naming no row removes nothing, and a2's file stays.
        assertEquals(1, rows());
        assertTrue(new File(context.getFilesDir(), "a2.png").exists());
    }
}
