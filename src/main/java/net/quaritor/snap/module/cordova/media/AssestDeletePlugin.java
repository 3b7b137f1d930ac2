/*
 * Cordova plugin that deletes an asset's files. execute reads four strings from the argument
 * array, wraps the asset id, path and thumbnail path in an AssetExtras, hands it to the injected
 * cleaner, then reports OK with "Deleted". pluginInitialize must run first, because it supplies
 * the cleaner.
 */
package net.quaritor.snap.module.cordova.media;

import com.google.inject.Inject;

import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.AssetExtras;
import net.quaritor.snap.module.appdatamanager.AssetExtrasCleaner;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class AssestDeletePlugin extends CordovaPlugin
{
  private String editRecordId;
  private String assetId;
  private String assetPath;
  private String assetThumbnailPath;
  @Inject
  private  AssetExtrasCleaner assetDeleteHelper;

  @Override
  @SuppressWarnings("checkstyle:javadocmethod")public boolean execute(String action, JSONArray data,
                                                                      CallbackContext paramCallbackContext)
          throws JSONException
  {
      // The action name is never checked, and getString throws JSONException if an index is
      // missing, so a short array fails before any deletion.
      editRecordId = data.getString(0);
      assetId = data.getString(1);
      assetPath = data.getString(2);
      assetThumbnailPath = data.getString(3);
      AssetExtras assetExtras = new AssetExtras(assetId,assetPath,assetThumbnailPath,false,"false","Edit");
      assetDeleteHelper.deleteAssetFiles(assetExtras);
      paramCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,"Deleted"));
      return true;
  }

  @Override
  @SuppressWarnings("checkstyle:javadocmethod")protected  void pluginInitialize()
  {
    super.pluginInitialize();
    // Fills the @Inject cleaner field from the shared injector.
    ServiceLocator.getInstance().getInjector().injectMembers(this);
  }
}
