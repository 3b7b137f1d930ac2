/*
 * Builds the Guice object graph for the Android app: the constructor keeps an Android Context, and
 * configure binds that Context as a fixed instance and then registers the rest of the app's types
 * through private group helpers. Most types are bound in Singleton scope, so one instance per
 * injector is shared by every class that asks for it. Several interface keys are linked to
 * implementation classes, and two interfaces each get a pair of @Named bindings. The helpers are
 * called only from configure, which Guice runs while creating an injector from this module.
 */
package net.quaritor.snap.guice;

import android.content.Context;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.name.Names;

import app.handlers.InstallAppHandler;
import net.quaritor.snap.module.services.AppCatalogSyncService;
import net.quaritor.snap.controllers.impl.CatalogueControllerImpl;
import app.config.AppConfigHandler;
import contract.AppConfigProvider;
import contract.ContractProvider;
import net.quaritor.snap.module.listview.ListViewMetadataProvider;
import contract.ContractManager;
import dbaccess.DatabaseAccessHelper;
import dbaccess.DatabaseAccessManager;
import enrollmentdata.EnrollmentData;
import fieldextraction.FieldExtractionProcessor;
import preferences.AppSharedPreferences;
import providers.ProviderHelper;
import registration.DeviceRegistrationManager;
import sqlite.SqLiteContractManager;
import db.tenant.TenantDaoProvider;
import webapicontract.WebApiContractManager;

import catalogue.CatalogueController;
import net.quaritor.snap.controllers.impl.JsApiV1Injector;
import net.quaritor.snap.controllers.impl.JsApiV2Injector;
import net.quaritor.snap.controllers.impl.JsApiV3Injector;
import net.quaritor.snap.controllers.impl.JsHelper;
import net.quaritor.snap.controllers.impl.JsHelperRegistry;
import net.quaritor.snap.controllers.impl.ListViewHandlerProvider;
import net.quaritor.snap.controllers.impl.StartController;
import net.quaritor.snap.controllers.impl.WebAppHandlerRegistry;
import net.quaritor.snap.database.AnnouncementDao;
import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.database.DatabaseDaoHelper;
import net.quaritor.snap.database.GlobalSettingsDao;
import net.quaritor.snap.database.InstallWorkFlowDao;
import net.quaritor.snap.database.NotificationMessageDaoHelper;
import net.quaritor.snap.database.RoomDatabaseProvider;
import net.quaritor.snap.database.room.dao.failednetworkrequests.FailedNetworkRequestsDaoManager;
import net.quaritor.snap.model.DataSourceResult;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.module.appdatamanager.AppDataExtractor;
import net.quaritor.snap.module.appdatamanager.ExtractAppDataHandlerV1;
import net.quaritor.snap.module.appdatamanager.AppDataUpdater;
import net.quaritor.snap.module.appdatamanager.AppDeleteHelper;
import net.quaritor.snap.module.appdatamanager.AssetExtrasCleaner;
import net.quaritor.snap.module.appdatamanager.CheckInCheckOutProvider;
import net.quaritor.snap.module.appdatamanager.DeleteAppDataHandler;
import net.quaritor.snap.module.appdatamanager.DeleteAppDataHandlerImpl;
import net.quaritor.snap.module.appdatamanager.ExtractAppDataHandlerCollection;
import net.quaritor.snap.module.appdatamanager.FormDataManager;
import net.quaritor.snap.module.appdatamanager.FormDataManagerCollection;
import net.quaritor.snap.module.appdatamanager.FormDataManagerRegistry;
import net.quaritor.snap.module.appdatamanager.FormDataService;
import net.quaritor.snap.module.appdatamanager.FormListener;
import net.quaritor.snap.module.appdatamanager.FormListenerImpl;
import net.quaritor.snap.module.appdatamanager.RecordEditHelper;
import net.quaritor.snap.module.appdatamanager.UpdateAppDataHandler;
import net.quaritor.snap.module.appdatamanager.UpdateAppDataHandlerProvider;
import net.quaritor.snap.module.appdatasync.ReplicationManager;
import net.quaritor.snap.module.appmanager.madpcommandhandlers.installationsteps.AppZipHandler;
import net.quaritor.snap.module.appmanager.madpcommandhandlers.installationsteps.SplashProcessor;
import net.quaritor.snap.module.appmanager.madpcommandhandlers.installationsteps.SystemDbHandler;
import net.quaritor.snap.module.appmanager.madpcommandhandlers.workflow.InstallationManager;
import net.quaritor.snap.module.appmanager.madpcommandhandlers.workflow.WorkflowRollbackManager;
import net.quaritor.snap.module.appsyncmanager.AppCommandAdapter;
import net.quaritor.snap.module.appsyncmanager.AppSyncHandler;
import net.quaritor.snap.module.appsyncmanager.AppSyncManager;
import net.quaritor.snap.module.appsyncmanager.appsinfoupdater.AppsInfoUpdater;
import net.quaritor.snap.module.appupgrade.agentupgrade.AgentUpgradeCleaner;
import net.quaritor.snap.module.appupgrade.agentupgrade.ApplicationUpgradeManager;
import net.quaritor.snap.module.appupgrade.tenantupgrade.TenantUpgradeManager;
import net.quaritor.snap.module.appupgrade.tenantupgrade.TenantUpgradeResolver;
import net.quaritor.snap.module.cordova.ApplicationContextHelperCollection;
import net.quaritor.snap.module.cordova.WebApplicationContextHelperCollection;
import net.quaritor.snap.module.cordova.datasource.DataSourceManager;
import net.quaritor.snap.module.datasyncengine.CustomReplicationDataSourceManager;
import net.quaritor.snap.module.datasyncengine.CustomReplicationManager;
import net.quaritor.snap.module.datasyncengine.db.CustomReplicationDao;
import net.quaritor.snap.module.datasyncengine.s3executors.aws.AwsTokenHelper;
import net.quaritor.snap.module.datasyncengine.s3executors.aws.AwsTransferUtilsProvider;
import net.quaritor.snap.module.enrollment.EnrollmentManager;
import net.quaritor.snap.module.enrollment.EnrollmentStateHelper;
import net.quaritor.snap.module.enrollment.utils.PinSetupHelper;
import net.quaritor.snap.module.idplogin.AccessTokenUpdater;
import net.quaritor.snap.module.listview.ListViewHandlerV1;
import net.quaritor.snap.module.lockdown.utils.MCAppPolicyManager;
import net.quaritor.snap.module.lockdown.utils.MCLockdownAppDownloader;
import net.quaritor.snap.module.lockdown.utils.MCLockdownHelper;
import net.quaritor.snap.module.logging.LoggingManager;
import net.quaritor.snap.module.multiapps.MultiAppProviderImpl;
import net.quaritor.snap.module.multiapps.MultiAppsManager;
import net.quaritor.snap.module.multiapps.MultiAppProvider;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.module.settings.DeviceRecordSource;
import net.quaritor.snap.module.settings.NetworkAccessPolicy;
import net.quaritor.snap.module.settings.NetworkSettingHelper;
import net.quaritor.snap.module.taskmanager.AppThreadPoolExecutor;
import net.quaritor.snap.module.taskmanager.TaskPoolManager;
import net.quaritor.snap.module.tokenmanager.AccessTokenRouter;
import net.quaritor.snap.module.tokenmanager.AuthorizationTokenRouter;
import net.quaritor.snap.module.tokenmanager.UpdateDeviceAccessTokenHelper;
import net.quaritor.snap.module.workflow.inbox.ApprovalsCallBack;
import net.quaritor.snap.module.workflow.inbox.ApprovalsRequester;
import net.quaritor.snap.module.workflow.inbox.ItemsCallBack;
import net.quaritor.snap.module.workflow.inbox.PostApprovalsRequester;
import net.quaritor.snap.module.workflow.requests.WorkFlowItemsPostRequest;
import net.quaritor.snap.module.workflow.requests.WorkFlowItemsRequest;
import net.quaritor.snap.module.workflow.requests.WorkFlowSyncHandler;
import net.quaritor.snap.module.workflow.utils.RecordUpdateHelper;
import net.quaritor.snap.ui.activities.fragments.DeviceCatalogData;
import net.quaritor.snap.ui.activities.fragments.DeviceLoginFragmentData;
import net.quaritor.snap.ui.views.ViewHelper;
import net.quaritor.snap.utils.CryptoUtils;
import net.quaritor.snap.utils.FormDataMapper;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.NetworkAuthorizationHelper;
import net.quaritor.snap.utils.NetworkAuthorizationHelperImpl;
import net.quaritor.snap.utils.NetworkHelper;
import net.quaritor.snap.utils.NetworkHelperImpl;
import net.quaritor.snap.utils.StorageHelper;
import net.quaritor.snap.utils.UiHelper;
import net.quaritor.snap.utils.ZipUtils;

/**
 * Binding order inside configure does not affect how Guice resolves dependencies, so a binding can
 * be moved between helpers; binding the same key twice, in any helper, makes injector creation
 * fail.
 */
public class AppGuiceModule extends AbstractModule {

	/**
	 * Kept only so configure can bind it; every injection of Context receives this same object.
	 */
	private final Context context;

	/**
	 * Guice rejects toInstance(null), so passing a null context makes injector creation fail
	 * rather than this constructor.
	 */
	public AppGuiceModule(final Context context) {
		this.context = context;
	}

	/**
	 * Called by Guice while an injector is being built, so each injector made from this module
	 * repeats these bindings and the call below.
	 */
	@Override
	protected void configure() {
		bind(Context.class).toInstance(context);
		// An untargeted binding lets Guice build the class itself through its @Inject or
		// no-argument constructor, creating it on first use or eagerly in production stage.
		bind(RoomDatabaseProvider.class).in(Singleton.class);
		bind(TenantDaoProvider.class).in(Singleton.class);
		bind(SqLiteContractManager.class).in(Singleton.class);
		bind(WebApiContractManager.class).in(Singleton.class);
		bind(AppsInfoUpdater.class).in(Singleton.class);

		bindControllers();
		bindDatabase();
		bindUtils();
		bindWebContext();
		bindAppSync();
		bindModel();
		bindAppDataManager();
		bindWorkflowRequests();
		bindAppManager();
		bindEnrollment();
		bind(TaskPoolManager.class).in(Singleton.class);
		// A static call rather than a binding; it runs each time configure runs, that is, once per
		// injector created from this module.
		AppThreadPoolExecutor.resetInstance();
		bindMultiApps();
		bindSettings();
		bind(LoggingManager.class).in(Singleton.class);
		bindDataSync();
		bindWorkflow();
		bindTokenManager();
		bindLockdown();
	}

	private void bindControllers() {
		// One catalogue controller for the app: every injection of CatalogueController gets it.
		bind(CatalogueController.class).to(CatalogueControllerImpl.class).in(Singleton.class);
		bind(StartController.class).in(Singleton.class);
		// No scope is set here, so Guice creates a new JsHelper for each injection unless the
		// class declares its own scope; only the registry beside it is shared.
		bind(JsHelper.class);
		bind(JsHelperRegistry.class).in(Singleton.class);
		// Listed without a scope, so it gets a new instance per injection; the explicit binding
		// makes Guice check its dependencies when the injector is built.
		bind(ListViewHandlerProvider.class);
	}

	private void bindDatabase() {
		bind(GlobalSettingsDao.class).in(Singleton.class);
		// A linked binding follows the GlobalSettingsDao key, which is a singleton just above, so
		// DeviceRecordSource injections receive that same shared DAO.
		bind(DeviceRecordSource.class).to(GlobalSettingsDao.class);
		bind(AppConfigDao.class).in(Singleton.class);
		bind(InstallWorkFlowDao.class).in(Singleton.class);
		bind(DatabaseDaoHelper.class).in(Singleton.class);
		bind(DatabaseAccessManager.class).in(Singleton.class);
		bind(DatabaseAccessHelper.class).in(Singleton.class);
		bind(NotificationMessageDaoHelper.class).in(Singleton.class);
		bind(AnnouncementDao.class).in(Singleton.class);
		bind(FailedNetworkRequestsDaoManager.class).in(Singleton.class);
	}

	private void bindDataSync() {
		bind(CustomReplicationDao.class).in(Singleton.class);
		bind(CustomReplicationManager.class).in(Singleton.class);
		bind(CustomReplicationDataSourceManager.class).in(Singleton.class);
		bind(AwsTransferUtilsProvider.class).in(Singleton.class);
		bind(AwsTokenHelper.class).in(Singleton.class);
	}

	private void bindEnrollment() {
		bind(EnrollmentManager.class).in(Singleton.class);
		// One EnrollmentData per injector, so values written by one consumer are seen by every
		// other consumer.
		bind(EnrollmentData.class).in(Singleton.class);
		bind(PinSetupHelper.class).in(Singleton.class);
		// These fragment data objects are injector singletons, so fragments injected from the same
		// injector share them and the data outlives any single fragment instance.
		bind(DeviceCatalogData.class).in(Singleton.class);
		bind(DeviceLoginFragmentData.class).in(Singleton.class);
	}

	private void bindUtils() {
		bind(ViewHelper.class).in(Singleton.class);
		// Requests for NetworkHelper receive NetworkHelperImpl. The singleton scope applies to the
		// NetworkHelper key only.
		bind(NetworkHelper.class).to(NetworkHelperImpl.class).in(Singleton.class);
		bind(StorageHelper.class).in(Singleton.class);
		bind(UiHelper.class).in(Singleton.class);
		// GsonHelper, ZipUtils and CryptoUtils are unscoped: each injection point gets its own
		// object.
		bind(GsonHelper.class);
		bind(ZipUtils.class);
		bind(CryptoUtils.class);
		bind(FormDataMapper.class).in(Singleton.class);
		bind(AssetExtrasCleaner.class).in(Singleton.class);
		bind(AppDeleteHelper.class).in(Singleton.class);
	}

	private void bindAppDataManager() {

		// Unscoped link, so each FormListener injection constructs a fresh FormListenerImpl.
		bind(FormListener.class).to(FormListenerImpl.class);

		bind(ExtractAppDataHandlerCollection.class).in(Singleton.class);
		bind(FieldExtractionProcessor.class).in(Singleton.class);
		// Each AppDataExtractor injection gets a new ExtractAppDataHandlerV1, while the handler
		// collection and field processor above are shared.
		bind(AppDataExtractor.class).to(ExtractAppDataHandlerV1.class);

		// AppDataUpdater resolves to a new UpdateAppDataHandler per injection; only
		// UpdateAppDataHandlerProvider below is a singleton.
		bind(AppDataUpdater.class).to(UpdateAppDataHandler.class);
		bind(UpdateAppDataHandlerProvider.class).in(Singleton.class);

		// Scoped on the interface key, so all DeleteAppDataHandler users share one
		// DeleteAppDataHandlerImpl.
		bind(DeleteAppDataHandler.class).to(DeleteAppDataHandlerImpl.class).in(Singleton.class);

		// FormDataService gets a new FormDataManager per injection, whereas the collection and
		// registry after it are shared.
		bind(FormDataService.class).to(FormDataManager.class);
		bind(FormDataManagerCollection.class).in(Singleton.class);
		bind(FormDataManagerRegistry.class).in(Singleton.class);
	}

	private void bindAppManager() {
		// The installation step handlers are each a single shared instance.
		bind(AppZipHandler.class).in(Singleton.class);
		bind(SystemDbHandler.class).in(Singleton.class);
		bind(SplashProcessor.class).in(Singleton.class);
		bind(InstallAppHandler.class).in(Singleton.class);
	}

	private void bindLockdown() {
		bind(MCAppPolicyManager.class).in(Singleton.class);
		bind(MCLockdownHelper.class).in(Singleton.class);
		bind(MCLockdownAppDownloader.class).in(Singleton.class);
	}

	private void bindModel() {
		bind(DeviceIdStore.class).in(Singleton.class);
		// DataSourceResult is a singleton, so all classes that inject it read and write one shared
		// object.
		bind(DataSourceResult.class).in(Singleton.class);
		bind(AppSharedPreferences.class).in(Singleton.class);
	}

	private void bindAppSync() {
		bind(AppCatalogSyncService.class).in(Singleton.class);
		// The three JS API injectors and WebAppHandlerRegistry are unscoped and built anew for
		// each injection.
		bind(JsApiV1Injector.class);
		bind(JsApiV2Injector.class);
		bind(JsApiV3Injector.class);
		bind(WebAppHandlerRegistry.class);
		bind(AppSyncManager.class).in(Singleton.class);
		// AppSyncHandler is unscoped while AppSyncManager above is shared.
		bind(AppSyncHandler.class);
		bind(DeviceRegistrationManager.class).in(Singleton.class);
		bind(ReplicationManager.class).in(Singleton.class);
		bind(AppCommandAdapter.class).in(Singleton.class);
		bind(RecordEditHelper.class).in(Singleton.class);
		bind(CheckInCheckOutProvider.class).in(Singleton.class);
		bind(GlobalSettingsManager.class).in(Singleton.class);
		bind(DataSourceManager.class).in(Singleton.class);
		bind(ContractManager.class).in(Singleton.class);
		// Both interface keys are singletons: every AppConfigProvider injection gets one
		// AppConfigHandler, and every ContractProvider injection gets one
		// ListViewMetadataProvider.
		bind(AppConfigProvider.class).to(AppConfigHandler.class).in(Singleton.class);
		bind(ContractProvider.class).to(ListViewMetadataProvider.class).in(Singleton.class);
		bind(ListViewHandlerV1.class).in(Singleton.class);

		// Referred to by full name because these classes are not imported; all three migration
		// types are singletons.
		bind(net.quaritor.snap.module.appdatamigration.AppDataMigrationService.class).in(Singleton.class);
		bind(net.quaritor.snap.module.appdatamigration.WidgetDataMigrationStrategy.class).in(Singleton.class);
		bind(net.quaritor.snap.module.appdatamigration.AppDataMigrationStrategy.class).in(Singleton.class);

		// Upgrade managers, resolver and cleaner are each one shared instance per injector.
		bind(ApplicationUpgradeManager.class).in(Singleton.class);
		bind(TenantUpgradeManager.class).in(Singleton.class);
		bind(TenantUpgradeResolver.class).in(Singleton.class);
		bind(AgentUpgradeCleaner.class).in(Singleton.class);
	}

	private void bindMultiApps() {
		// Each injection of MultiAppProvider gets a new MultiAppProviderImpl, while
		// MultiAppsManager is shared.
		bind(MultiAppProvider.class).to(MultiAppProviderImpl.class);
		bind(MultiAppsManager.class).in(Singleton.class);
	}

	private void bindSettings() {
		// The singleton is tied to the NetworkAccessPolicy key; a class that injects
		// NetworkSettingHelper by its concrete type receives a separate instance.
		bind(NetworkAccessPolicy.class).to(NetworkSettingHelper.class).in(Singleton.class);
	}

	private void bindWebContext() {
		// ProviderHelper is unscoped, unlike the two helper collections, which are shared.
		bind(ProviderHelper.class);
		bind(ApplicationContextHelperCollection.class).in(Singleton.class);
		bind(WebApplicationContextHelperCollection.class).in(Singleton.class);
	}

	private void bindTokenManager() {
		// Unscoped link: each AccessTokenRouter injection constructs a new
		// AuthorizationTokenRouter.
		bind(AccessTokenRouter.class).to(AuthorizationTokenRouter.class);
		// Same type as the imported NetworkAuthorizationHelper; the full name does not create a
		// second key, so binding it again elsewhere would be a duplicate.
		bind(net.quaritor.snap.utils.NetworkAuthorizationHelper.class).to(NetworkAuthorizationHelperImpl.class).in(Singleton.class);
		bind(EnrollmentStateHelper.class).in(Singleton.class);
		bind(UpdateDeviceAccessTokenHelper.class).in(Singleton.class);
		bind(AccessTokenUpdater.class).in(Singleton.class);
	}

	private void bindWorkflow() {
		bind(RecordUpdateHelper.class).in(Singleton.class);
		// ContractManager picks the GET or the paged POST loaders by the app's contract version.
		bind(ItemsCallBack.class).annotatedWith(Names.named("WorkFlowItemsRequest")).to(WorkFlowItemsRequest.class);
		bind(ItemsCallBack.class).annotatedWith(Names.named("WorkFlowItemsPostRequest")).to(WorkFlowItemsPostRequest.class);
		// These named bindings are unscoped, so each annotated injection gets a new requester
		// object.
		bind(ApprovalsCallBack.class).annotatedWith(Names.named("ApprovalsRequester")).to(ApprovalsRequester.class);
		bind(ApprovalsCallBack.class).annotatedWith(Names.named("PostApprovalsRequester")).to(PostApprovalsRequester.class);
	}

	private void bindWorkflowRequests() {
		// Installation, rollback and workflow sync are shared singletons, so state they hold is
		// common to all callers.
		bind(InstallationManager.class).in(Singleton.class);
		bind(WorkflowRollbackManager.class).in(Singleton.class);
		bind(WorkFlowSyncHandler.class).in(Singleton.class);
	}

}
