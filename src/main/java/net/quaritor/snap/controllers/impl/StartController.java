/*
 * Prepares app storage at startup. initialize first turns on logging, then either resets the
 * global asset directory or creates the app directories, and in both cases copies three bundled
 * files into the global asset directory. Logging comes first so that failures in the later steps
 * can be logged.
 */
package net.quaritor.snap.controllers.impl;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;

import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.module.logging.LogWriter;
import net.quaritor.snap.utils.StorageHelper;
import net.quaritor.snap.utils.Logger;

/**
 * This controller is used for initializing the application.
 */
public class StartController {

	// Member Fields
	private final StorageHelper storageHelper;
	private final LogWriter logWriter;
	private final DeviceIdStore appConfig;

	@Inject
	public StartController(StorageHelper storageHelper, LogWriter logWriter,
			DeviceIdStore appConfig) {
		this.storageHelper = storageHelper;
		this.logWriter = logWriter;
		this.appConfig = appConfig;
	}

	// Private Methods
	private void copyGlobalResources(String globalAssetDirectory) {
		// The copies run in order inside one try, so an IOException on one file skips the
		// remaining copies; it is logged, not thrown.
		try {
			storageHelper.copyAsset("image_not_loaded.jpg",
					globalAssetDirectory + File.separator
							+ "image_not_loaded.jpg");
			storageHelper.copyAsset("final_common_name.txt",
					globalAssetDirectory + File.separator
							+ "final_common_name.txt");
			storageHelper.copyAsset("final_job_title.txt", globalAssetDirectory
					+ File.separator + "final_job_title.txt");

		} catch (IOException exception) {
			Logger.logException("[StartController][loadResources]", exception);
		}
	}

	// Public Methods
	public void initialize() {
		//Fetch the logging enable / disable flag
		Logger.initLogging(logWriter, appConfig);
		final String globalAssetDirectory = storageHelper.getGlobalAssetsDirectory();

		// When the directories exist, the global asset directory is deleted and recreated, so
		// files from earlier runs are gone before the copies.
		if (storageHelper.areDirectoriesPresent()) {
			// Clean / Delete the global asset directory fresh start.
			storageHelper.deleteDirectory(globalAssetDirectory);
			storageHelper.createDirectory(globalAssetDirectory);
			copyGlobalResources(globalAssetDirectory);
		} else {
			// Create the application directories first
			storageHelper.createDirectories();
			copyGlobalResources(globalAssetDirectory);
		}
	}
}
