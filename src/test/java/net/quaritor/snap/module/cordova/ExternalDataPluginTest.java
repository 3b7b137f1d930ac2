package net.quaritor.snap.module.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.datadao.DataSourceMasterHelper;
import net.quaritor.snap.R;
import net.quaritor.snap.module.appdatasync.SyncedWebApp;
import net.quaritor.snap.testing.WebAppHost;
import net.quaritor.snap.ui.activities.ExternalWidgetActivity;

/**
 * ExternalDataPlugin: the web app's external widget opens ExternalWidgetActivity, which searches a
 * data source the app pulled from the tenant's server; the row picked there goes back to the web
 * app, and each change of the selection is told to it as it happens.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalDataPluginTest {
    private static final String WIDGET = "{\"widgetDataGenyId\":\"w-city\",\"widgetConfiguration\":{\"dataSourceId\":\"ds-1\",\"searchKeys\":[\"city\"],"
            + "\"displayKeys\":[\"city\"],\"uniqueKey\":\"id\",\"allowMultipleSelection\":false,\"onSelectionChange\":\"\"},\"alreadySeletedData\":[],"
            + "\"dataSourceTemplateNativeSelection\":[{\"label\":\"City\",\"valueField\":\"city\"}],"
            + "\"dataSourceTemplateNativeChip\":{\"format\":\"%s\",\"placeholders\":[\"city\"],\"placeholder\":\"\"},"
            + "\"mode\":\"dataSource\",\"placeholder\":\"Search a city\",\"restApiDataSource\":[]}";

    private SyncedWebApp app;

    @Before
    public void install() throws Exception {
        app = new SyncedWebApp(1);
        app.server.records.addDataSourceDoc(SyncedWebApp.TENANT, SyncedWebApp.APP, "ds-doc-1", "dataSource", JsonParser.parseString(
                "{\"dataSourceId\":\"ds-1\",\"rows\":[{\"id\":\"1\",\"city\":\"Oslo\"},{\"id\":\"2\",\"city\":\"Bergen\"}]}").getAsJsonObject());
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void aRowSearchedInThePulledDataSourceIsPickedAndGoesBackToTheWebApp() throws Exception {
        WebAppHost host = app.open();
        app.runUntil(() -> SyncedWebApp.get(DataSourceMasterHelper.class).getDataSourceIdTableNameMapping(SyncedWebApp.DEVICE, "ds-1").exists());
        String changes = host.exec("ExternalDataPlugin", "registerSelectionChangeCallback", "[]");
        String picked = host.exec("ExternalDataPlugin", "openSearchWindow", new JSONArray().put(WIDGET).toString());

        Intent started = host.startedForResult();
        Activity search = searchAndTapOslo(started);
        String change = host.last(changes).getStrMessage();
        assertTrue(change, change.contains("Oslo"));

        search.findViewById(R.id.addSingleSelectDataSourceBtn).performClick();
        host.finishStarted(started, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        PluginResult result = host.last(picked);
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        String answer = result.getStrMessage();
        assertTrue(answer, answer.contains("\"widgetDataGenyId\":\"w-city\"") && answer.contains("Oslo") && !answer.contains("Bergen"));
    }

    @Test
    public void aRowPickedInAWebAppThatNeverAskedForSelectionChangesStillGoesBackToIt() throws Exception {
        WebAppHost host = app.open();
        app.runUntil(() -> SyncedWebApp.get(DataSourceMasterHelper.class).getDataSourceIdTableNameMapping(SyncedWebApp.DEVICE, "ds-1").exists());
        String picked = host.exec("ExternalDataPlugin", "openSearchWindow", new JSONArray().put(WIDGET).toString());

        Intent started = host.startedForResult();
        // the pick is told to the web app's plugin, which has no selection callback to tell it to
        Activity search = searchAndTapOslo(started);

        search.findViewById(R.id.addSingleSelectDataSourceBtn).performClick();
        host.finishStarted(started, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        String answer = host.last(picked).getStrMessage();
        assertTrue(answer, answer.contains("\"widgetDataGenyId\":\"w-city\"") && answer.contains("Oslo"));
    }

    /** Opens the search window the plugin started, searches "Os" and taps the one row found. */
    private Activity searchAndTapOslo(Intent started) throws Exception {
        Activity search = Robolectric.buildActivity(ExternalWidgetActivity.class, started).setup().get();
        ((EditText) search.findViewById(R.id.searchEditText)).setText("Os");
        RecyclerView list = search.findViewById(R.id.singleSelectRecyclerView);
        app.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.datasource_singleselect_parentview).performClick();
        WebAppHost.idle();
        return search;
    }
}
