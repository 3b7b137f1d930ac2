/*
 * Turns lockdown events, given as JSON strings, into analytics events and sends them through
 * AnalysisEventSender. The public lockdownEvent reads the EventType code and routes the event to
 * one private builder for each kind: lockdown type applied or removed, login, login failure,
 * logout, charging and foreground. Most builders fill a model, serialize it with Gson and nest it
 * under the "snld" key; the live-view (LV) variants instead send a JSONArray of key/value pairs.
 * Login and logout also write or delete the stored user data and user topics, then post a
 * REFRESH_LOCKDOWN message. The foreground path reads and writes the shared
 * MCLockdownHelper.activeAppPackageId to drop repeat events, and schema lookups through the app
 * loader back the home screen name, app type and schema events.
 */
package app.lockdown.analysis

import messaging.MessengerUtils
import app.kiosk.LockdownEventCode
import app.kiosk.LockdownEventType
import app.kiosk.LockdownState
import app.kiosk.LockdownType
import app.kiosk.LoginIdType
import net.quaritor.snap.database.McLockdownAppDetailDaoHelper
import net.quaritor.snap.database.AppConfigDao
import net.quaritor.snap.database.MCLockdownUserLoginDataDao
import net.quaritor.snap.database.RoomDatabaseProvider
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.mcconnect.lockdown.MCUserLoginData
import net.quaritor.snap.model.db.AppConfigInfo
import net.quaritor.snap.module.appmanager.madpcommandhandlers.installationsteps.XTSightAppTopicsProcessor
import net.quaritor.snap.module.lockdown.utils.LockdownApp
import net.quaritor.snap.module.lockdown.utils.LockdownAppLoader
import net.quaritor.snap.module.lockdown.utils.MCLockdownHelper
import net.quaritor.snap.module.lockdown.utils.MCLockdownUtils
import net.quaritor.snap.module.ixlavex.analysis.models.XTAppEvent
import net.quaritor.snap.module.ixlavex.analysis.models.XTChargeEvent
import net.quaritor.snap.module.ixlavex.analysis.models.XTHomeList
import net.quaritor.snap.module.ixlavex.analysis.models.XTLVKeyValue
import net.quaritor.snap.module.ixlavex.analysis.models.XTLockdownTriggerEvent
import net.quaritor.snap.module.ixlavex.analysis.models.XTLoginEvent
import net.quaritor.snap.module.ixlavex.analysis.models.XTLoginFailEvent
import net.quaritor.snap.module.ixlavex.analysis.models.XTLogoutEvent
import net.quaritor.snap.module.ixlavex.analysis.models.XTSchemaEvent
import net.quaritor.snap.module.ixlavex.analysis.models.XTSnapAppList
import net.quaritor.snap.module.ixlavex.analysis.models.XTSnapApps
import net.quaritor.snap.utils.GsonHelper
import net.quaritor.snap.utils.Logger
import net.quaritor.snap.utils.SnapUtils
import analytics.AnalysisEventSender
import java.util.Calendar
import java.util.TimeZone
import javax.inject.Inject
import org.json.JSONArray
import org.json.JSONObject

/**
 * Apart from its injected collaborators, the class keeps no state of its own; the only mutable
 * shared value it touches is MCLockdownHelper.activeAppPackageId. The trigger methods reached from
 * lockdownEvent, and triggerLockdownAppEvent, catch and log their own exceptions.
 * triggerLockdownSchemaEvent and listSnapApps do not catch, so a non-numeric app id reaches their
 * callers as a NumberFormatException.
 */
class XTTriggerEventHelper {
    /**
     * Reads the stored per-device lockdown app detail (home screen id, app and environment ids,
     * version) for the foreground, app and lockdown-type events, and stores the lockdown type when
     * one is applied.
     */
    @Inject
    private lateinit var mcLockdownAppDetailDaoHelper: McLockdownAppDetailDaoHelper

    /**
     * Per-device user login data: written on a successful login, read by most events for their
     * userId field, and deleted on logout.
     */
    @Inject
    private lateinit var mcUserLoginDataDao: MCLockdownUserLoginDataDao

    /**
     * Serializes every event model to a JSON string; toJsonObject turns that string back into a
     * JSONObject and also parses the raw lockdown event string in lockdownEvent.
     */
    @Inject
    private lateinit var gsonHelper: GsonHelper

    /**
     * Loads the lockdown schema (home screens and their linked apps) from a device id, a numeric
     * app id and an environment; a null result means no schema is available.
     */
    @Inject
    private lateinit var mcLockdownAppContractHelper: LockdownAppLoader

    /**
     * Supplies the managed device id. Every step that reads or writes stored data skips itself
     * when this id is null or empty.
     */
    @Inject
    private lateinit var mcLockdownUtils: MCLockdownUtils

    /**
     * Holds the app, environment and tenant ids. The login path uses all three to refresh topics,
     * and the lockdown-type path uses the first two to look up the home screen name.
     */
    @Inject
    private lateinit var appConfigDao: AppConfigDao

    /**
     * Posts the "REFRESH_LOCKDOWN" message after a login or logout has changed the stored user
     * data.
     */
    @Inject
    private lateinit var messengerUtils: MessengerUtils

    /**
     * Refreshes the lockdown topic values after a login, using the numeric app, environment and
     * tenant ids from the config.
     */
    @Inject
    private lateinit var xtSightAppTopicsProcessor: XTSightAppTopicsProcessor

    /**
     * Gives access to the global database, whose topic store holds the username and user group
     * topics set at login and removed at logout.
     */
    @Inject
    private lateinit var roomDatabaseHelper: RoomDatabaseProvider


    /**
     * Injection runs in the constructor, so every lateinit field above is set before any method of
     * a new instance can run.
     */
    init {
        ServiceLocator.getInstance().injector.injectMembers(this)
    }

    /*
     * Find if app in current active Homescreen
     * */
    private fun findAppType(
        deviceId: String,
        appSchemaId: String,
        env: String,
        packageId: String,
        currentHomeScreenId: String
    ): Long {
        // Returns the appType of the first app with packageId linked to the home screen whose
        // id is currentHomeScreenId. Returns 0 when the schema cannot be loaded or no such app
        // exists. appSchemaId.toInt() throws NumberFormatException for a non-numeric id, and this
        // method does not catch it.
        val lockdownApp: LockdownApp? =
            mcLockdownAppContractHelper.loadLockdownApp(deviceId, appSchemaId.toInt(), env)

        // The nested loops return from the whole method at the first match; the isNotEmpty checks
        // only skip empty lists. An app whose own appType is 0 yields the same result as no match,
        // and triggerForegroundEvent treats both cases as "not part of the schema".
        lockdownApp?.let {
            if (it.homeScreens.isNotEmpty()) {
                it.homeScreens.forEach { homeScreen ->

                    if (homeScreen.linkedApps.isNotEmpty()
                        && homeScreen.homeScreenId == currentHomeScreenId
                    ) {

                        homeScreen.linkedApps.forEach { app ->

                            if (app.appPackageId == packageId) {
                                return app.appType.toLong()
                            }
                        }
                    }
                }
            }
        }

        return 0L
    }

    /*
     * Find current active home screen name
     * */
    private fun findHomeScreenName(
        deviceId: String,
        appSchemaId: String,
        env: String,
        currentHomeScreenId: String
    ): String? {
        // Returns the name of the first home screen whose id equals currentHomeScreenId, or null
        // when the schema does not load or no id matches. toInt throws on a non-numeric
        // appSchemaId. The only caller, triggerLockdownTypeEvent, catches that exception, so only
        // its home screen LV event is lost.
        val lockdownApp: LockdownApp? =
            mcLockdownAppContractHelper.loadLockdownApp(deviceId, appSchemaId.toInt(), env)

        if (lockdownApp != null) {
            for (homeScreen in lockdownApp.homeScreens) {
                if (homeScreen.homeScreenId == currentHomeScreenId) {
                    return homeScreen.homeScreenName
                }
            }
        }

        return null
    }


    /*
     * Build XT Schema Event JSONObject and return
     * */
    private fun buildSchemaEvent(deviceId: String, appSchemaId: String, env: String): JSONObject? {
        // The timestamp is taken before the schema load, so the event records the time building
        // started.
        val timestamp = SnapUtils.getUtcTimeMillis().toString()
        var homeScreenList: ArrayList<XTHomeList> = arrayListOf()


        val lockdownApp: LockdownApp? =
            mcLockdownAppContractHelper.loadLockdownApp(deviceId, appSchemaId.toInt(), env)

        if (lockdownApp != null) {
            // First pass: maps each package id to the distinct ids of the home screens that link
            // it, in the order the screens are visited. Example: if H1 links a and b and H2 links
            // a, the map becomes a→[H1,H2] and b→[H1]. A package listed twice on one screen still
            // gets that screen only once.
            val hashMap = HashMap<String, ArrayList<String>>()

            for (homeScreen in lockdownApp.homeScreens) {
                val linkedApps = homeScreen.linkedApps

                if (!linkedApps.isNullOrEmpty()) {

                    for (app in linkedApps) {
                        val packageId = app.appPackageId

                        // The first sight of a package creates its list with the current screen; a
                        // later sight adds the screen id only if it is not already in the list.
                        if (hashMap[packageId] == null) {
                            hashMap[packageId] = arrayListOf()
                            hashMap[packageId]?.add(homeScreen.homeScreenId)

                        } else if (hashMap[packageId] != null && !hashMap[packageId]!!.contains(
                                homeScreen.homeScreenId
                            )
                        ) {
                            hashMap[packageId]?.add(homeScreen.homeScreenId)
                        }
                    }
                }
            }

            // Second pass: builds the home screen list and the app list. Each app model carries
            // the full screen list from the first pass, not just the screen being visited.
            var snapAppList: ArrayList<XTSnapAppList> = arrayListOf()

            // Every home screen goes into homeScreenList, including one with no linked apps, and
            // its category is sent as a string.
            for (homeScreen in lockdownApp.homeScreens) {

                // Add Home Screen List JSON
                homeScreenList.add(
                    XTHomeList(
                        homeScreen.homeScreenId,
                        homeScreen.homeScreenName,
                        homeScreen.homeScreenCategory.toString()
                    )
                )
                // Add Apps List JSON
                val linkedApps = homeScreen.linkedApps

                if (!linkedApps.isNullOrEmpty()) {

                    for (app in linkedApps) {
                        val packageId = app.appPackageId

                        // home screens that link this app
                        hashMap[packageId]?.let {
                            val snapAppListModel =
                                XTSnapAppList(
                                    app.appType,
                                    app.appPackageId,
                                    app.appName,
                                    hashMap[packageId]!!
                                )

                            // An app linked on several screens builds one model per screen, each
                            // with the same arguments. A model equal to one already added is
                            // dropped, so the app list keeps the order in which apps first appear.
                            if (!snapAppList.contains(snapAppListModel)) {
                                snapAppList.add(snapAppListModel)
                            }
                        }
                    }
                }
            }

            // Get time diff of current timezone with GMT in minutes
            val gmtOffset = TimeZone.getDefault().getOffset(
                Calendar.getInstance()
                    .getTimeInMillis()
            ) / (60 * 1000)

            //Generate Schema Event json
            val lockdownEvent = XTSchemaEvent(
                timestamp,
                lockdownApp.id,
                lockdownApp.name,
                lockdownApp.version,
                lockdownApp.versionName,
                homeScreenList,
                snapAppList,
                LockdownEventType.SCHEMA_EVENT.lockdownEventTypeId,
                gmtOffset
            )

            // gmtOffset is the default zone's offset at this moment, daylight saving included, in
            // whole minutes: UTC+5:30 gives 19,800,000 ms / 60,000 = 330, and UTC−5 gives −300.
            // The model goes to a JSON string and is parsed back into a JSONObject so that
            // triggerLockdownSchemaEvent can nest it under "snld".
            return gsonHelper.toJsonObject(
                gsonHelper.toJson(lockdownEvent)
            )
        }
        // Null only when the schema does not load; triggerLockdownSchemaEvent then logs and sends
        // nothing.
        return null
    }


    /*
     * Trigger XT Charging Event
     * */
    private fun triggerChargingEvent(json: JSONObject, env: String) {
        try {
            // optLong yields 0 when Timestamp is missing, so the event then carries "0". With no
            // EventValue object, every reading below is null and is passed into the model as null.
            val timestamp = json.optLong("Timestamp")
            val jsonEventVal = json.optJSONObject("EventValue")
            val isCharging = jsonEventVal?.optBoolean("IsCharging")
            val level = jsonEventVal?.optInt("Level")
            val isDocked = jsonEventVal?.optBoolean("IsDocked")
            val powerSource = jsonEventVal?.optInt("PowerSource")
            // The event is sent only when there is a non-empty managed device id. Without one the
            // method ends quietly, with no log.
            val deviceId = mcLockdownUtils.getMCManagedDeviceId()

            deviceId?.let {
                if (!deviceId.isEmpty()) {
                    val managedModel = mcUserLoginDataDao.getMcUserData(deviceId)
                    // userId is "" when no login data is stored for the device or the stored id is
                    // empty.
                    val userId = if (managedModel != null && managedModel.userId.isNotEmpty()) {
                        managedModel.userId
                    } else ""
                    val eventType = LockdownEventType.CHARGE_EVENT
                    // env is the appVersionId that lockdownEvent passes in; the type id of
                    // CHARGE_EVENT is also the key given to sendEvent.
                    val lockdownEvent = XTChargeEvent(
                        timestamp.toString(),
                        userId,
                        isCharging,
                        isDocked,
                        level,
                        powerSource,
                        env,
                        eventType.lockdownEventTypeId
                    )
                    val model = gsonHelper.toJsonObject(
                        gsonHelper.toJson(lockdownEvent)
                    )

                    val json = JSONObject().put("snld", model)
                    Logger.logDebug(
                        "[XTTriggerEventHelper][triggerChargingEvent] Lockdown ${eventType.lockdownEventTypeId} event send-- \n$json"
                    )
                    AnalysisEventSender.sendEvent(eventType.lockdownEventTypeId, json)
                }
            }
        } catch (ex: Exception) {
            Logger.logException(
                "[XTTriggerEventHelper][triggerChargingEvent] exception in generating analysis event:${LockdownEventType.CHARGE_EVENT.lockdownEventTypeId}",
                ex
            )
        }
    }


    /*
     * App becomes foreground from any background
     * */
    private fun triggerForegroundEvent(json: JSONObject, env: String) {
        try {
            val timestamp = json.optLong("Timestamp")
            val jsonEventVal = json.optJSONObject("EventValue")
            // optString gives "" for a missing Id, which fails the isNotEmpty check below;
            // packageId is null only when EventValue itself is absent.
            val packageId = jsonEventVal?.optString("Id")
            val deviceId = mcLockdownUtils.getMCManagedDeviceId()
            var userId = ""

            deviceId?.let {
                if (deviceId.isNotEmpty() && packageId != null && packageId.isNotEmpty()) {

                    //If current app is already running in foreground
                    if (packageId == MCLockdownHelper.activeAppPackageId) {
                        // activeAppPackageId holds the last schema app that was reported, so a
                        // repeat foreground of the same app sends nothing. This return, like the
                        // ones below, leaves the whole method, because let is inline.
                        Logger.logDebug("[XTTriggerEventHelper][triggerForegroundEvent] Lockdown ${LockdownEventType.APP_EVENT.lockdownEventTypeId} App is already running :$packageId")
                        return
                    }
                    // Without stored app detail the let block is skipped: nothing is sent and
                    // activeAppPackageId keeps its old value.
                    val lockdownModel = mcLockdownAppDetailDaoHelper.getAppDetail(deviceId)
                    // User Identity
                    val managedModel = mcUserLoginDataDao.getMcUserData(deviceId)
                    managedModel?.let {
                        if (managedModel.userId.length > 0) {
                            userId = managedModel.userId
                        }
                    }

                    lockdownModel?.let {
                        var appType = 0

                        // A stored detail with an empty homeScreenId ends the method at the else
                        // branch without sending anything or changing activeAppPackageId.
                        if (lockdownModel.homeScreenId.isNotEmpty()) {

                            // Check current active app in Homescreen for app version
                            if (lockdownModel.appId.isNullOrEmpty() || lockdownModel.environmentId.isNullOrEmpty()) {
                                // Without the stored app id and environment id the app type cannot
                                // be looked up, so nothing is sent and activeAppPackageId keeps
                                // its old value. A non-numeric app id makes findAppType throw, and
                                // the catch below logs it.
                                return
                            }

                            val appSchemaId = lockdownModel.appId!!
                            val environmentId = lockdownModel.environmentId!!

                            // Find in DB if app exists in current Homescreen
                            appType = findAppType(
                                deviceId,
                                appSchemaId,
                                environmentId,
                                packageId,
                                lockdownModel.homeScreenId
                            ).toInt()

                            // If active APP is part of lockdown schema, store state in global var and trigger App Event
                            if (appType != 0) {
                                // Remembering the package makes the next foreground of the same
                                // app a no-op until some other app comes to the foreground.
                                MCLockdownHelper.activeAppPackageId = packageId
                            } else {
                                // Clearing the value for an app outside the schema means a later
                                // return to the previous schema app is reported again. Example:
                                // schema app A, then non-schema B, then A again gives an event for
                                // A, none for B, and a second event for A.
                                MCLockdownHelper.activeAppPackageId = ""
                                return
                            }
                        } else {
                            return
                        }

                        // trigger app event model

                        val eventType = LockdownEventType.APP_EVENT
                        // env is the appVersionId from lockdownEvent, while the lookup above used
                        // the stored environmentId; appType is the non-zero value that findAppType
                        // found.
                        val lockdownEvent = XTAppEvent(
                            timestamp.toString(),
                            packageId,
                            lockdownModel.homeScreenId,
                            env,
                            appType,
                            userId,
                            eventType.lockdownEventTypeId
                        )

                        val model = gsonHelper.toJsonObject(
                            gsonHelper.toJson(lockdownEvent)
                        )

                        val json = JSONObject().put("snld", model)
                        Logger.logDebug(
                            "[XTTriggerEventHelper][triggerForegroundEvent] Lockdown ${eventType.lockdownEventTypeId} event send-- \n$json"
                        )
                        AnalysisEventSender.sendEvent(eventType.lockdownEventTypeId, json)
                    }
                }
            }

        } catch (ex: Exception) {
            Logger.logException(
                "[XTTriggerEventHelper][triggerForegroundEvent] exception in generating analysis event:${LockdownEventType.APP_EVENT.lockdownEventTypeId}",
                ex
            )
        }
    }


    /*
     * Trigger Lockdown Current Home Screen Name LV
     * */
    private fun triggerLockdownHomeScreenNameLV(lockdownState: LockdownState, name: String) {
        try {
            // The pairs are serialized with Gson and parsed back into a JSONArray, and that array
            // is what sendEvent receives. The key/value JSONObject built below appears only in the
            // debug log.
            val list = listOf(
                XTLVKeyValue("hName", name),
                XTLVKeyValue("hState", lockdownState.stateName),
            )
            val model = gsonHelper.toJson(list)
            val jsonArray = JSONArray(model)
            val json = JSONObject().let {
                val eventType = LockdownEventType.CURRENT_HOME_SCREEN_LV
                it.put("key", eventType.lockdownEventTypeId)
                it.put("value", jsonArray)

                Logger.logDebug(
                    "[XTTriggerEventHelper][triggerLockdownHomeScreenNameLV] ${eventType.lockdownEventTypeId} LiveView event send-- \n$it"
                )
                AnalysisEventSender.sendEvent(eventType.lockdownEventTypeId, jsonArray)
            }

        } catch (ex: Exception) {
            Logger.logException(
                "[XTTriggerEventHelper][triggerLockdownHomeScreenNameLV] exception in generating analysis event:${LockdownEventType.CURRENT_HOME_SCREEN_LV.lockdownEventTypeId}",
                ex
            )
        }
    }


    /*
     * Trigger Lockdown Applied/Removed Event on LV
     * */
    private fun triggerLockdownTypeLV(lockdownState: LockdownState, lockdownType: LockdownType) {
        try {
            // Same shape as the home screen LV event: eName carries the lockdown type name and
            // eState the state name, and they are sent as a JSONArray under the
            // LOCKDOWN_TYPE_EVENT_LV key.
            val list = listOf(
                XTLVKeyValue("eName", lockdownType.lockdownTypeName),
                XTLVKeyValue("eState", lockdownState.stateName),
            )
            val model = gsonHelper.toJson(list)
            val jsonArray = JSONArray(model)
            val json = JSONObject().let {
                val eventType = LockdownEventType.LOCKDOWN_TYPE_EVENT_LV
                it.put("key", eventType.lockdownEventTypeId)
                it.put("value", jsonArray)

                Logger.logDebug(
                    "[XTTriggerEventHelper][triggerLockdownTypeEvent] ${eventType.lockdownEventTypeId} LiveView event send-- \n$it"
                )
                AnalysisEventSender.sendEvent(eventType.lockdownEventTypeId, jsonArray)
            }

        } catch (ex: Exception) {
            Logger.logException(
                "[XTTriggerEventHelper][triggerLockdownTypeLV] exception in generating analysis event:${LockdownEventType.LOCKDOWN_TYPE_EVENT_LV.lockdownEventTypeId}",
                ex
            )
        }
    }


    /*
     * Trigger Lockdown User Login Event LV
     * */
    private fun triggerLockdownUserLoginLV(
        firstName: String,
        lastName: String,
        userGroup: String,
        loginIdType: LoginIdType
    ) {
        // There is no try/catch here, so a failure reaches triggerLoginEvent, whose catch then
        // skips the topic updates that follow this call. The name joins first and last with one
        // space, so "X" and "Y" give "X Y".
        val name = "$firstName $lastName"
        // auth carries the loginName of the login id type that triggerLoginEvent derives from the
        // numeric LoginMethod.
        val list = listOf(
            XTLVKeyValue("name", name),
            XTLVKeyValue("ugrp", userGroup),
            XTLVKeyValue("auth", loginIdType.loginName),
        )
        val model = gsonHelper.toJson(list)
        val jsonArray = JSONArray(model)
        val json = JSONObject().let {
            val eventType = LockdownEventType.USER_LOGIN_EVENT_LV
            it.put("key", eventType.lockdownEventTypeId)
            it.put("value", jsonArray)

            Logger.logDebug(
                "[XTTriggerEventHelper][triggerLockdownUserLoginLV] ${eventType.lockdownEventTypeId} LiveView event send-- \n$it"
            )
            AnalysisEventSender.sendEvent(eventType.lockdownEventTypeId, jsonArray)
        }

    }


    /*
     * Trigger Lockdown User Logout Event LV
     * */
    private fun triggerLockdownUserLogoutLV(firstName: String, lastName: String) {
        // There is no try/catch here, so a failure reaches triggerLogoutEvent, whose catch then
        // skips removing the stored user data and topics that follow this call.
        val name = "$firstName $lastName"
        val list = listOf(
            XTLVKeyValue("name", name),
        )
        val model = gsonHelper.toJson(list)
        val jsonArray = JSONArray(model)
        val json = JSONObject().let {
            val eventType = LockdownEventType.USER_LOGOUT_EVENT_LV
            it.put("key", eventType.lockdownEventTypeId)
            it.put("value", jsonArray)

            Logger.logDebug(
                "[XTTriggerEventHelper][triggerLockdownUserLogoutLV] ${eventType.lockdownEventTypeId} LiveView event send-- \n$it"
            )
            AnalysisEventSender.sendEvent(eventType.lockdownEventTypeId, jsonArray)
        }

    }


    /*
     * Trigger Login Event
     * */
    private fun triggerLoginEvent(json: JSONObject, currentHomeScreenId: String, env: String) {
        try {
            val timestamp = json.optLong("Timestamp")
            val jsonEventVal = json.optJSONObject("EventValue")
            // getString throws JSONException when UserRId or FirstName is missing from a present
            // EventValue, and the catch below then ends the method before anything is saved or
            // sent. With no EventValue at all, these values are null instead.
            val userId = jsonEventVal?.getString("UserRId")
            val email = jsonEventVal?.optString("Email")
            val firstName = jsonEventVal?.getString("FirstName")
            val lastName = jsonEventVal?.optString("LastName")
            val userName = jsonEventVal?.optString("UserName")
            // optInt gives 0 for a missing LoginMethod, so loginMethod is null only when
            // EventValue is absent.
            val loginMethod = jsonEventVal?.optInt("LoginMethod")
            val userGroup: String? = jsonEventVal?.optString("GroupName")
            val idpType = jsonEventVal?.optString("IdpType")
            val failureReason = jsonEventVal?.optString("FailureReason")

            val deviceId = mcLockdownUtils.getMCManagedDeviceId()

            deviceId?.let {
                // Saving and refreshing need a managed device id, a non-empty user id and a login
                // method. The analytics event further down is checked separately and can be sent
                // even when this block is skipped.
                if (!deviceId.isEmpty() && userId != null && userId.isNotEmpty() && loginMethod != null) {
                    // Save user login data on Device
                    val xtUserInfoModel =
                        MCUserLoginData(
                            userId,
                            firstName,
                            lastName,
                            email,
                            userGroup,
                            idpType,
                            loginMethod,
                            userName,
                            failureReason
                        )
                    // The data is stored under the device id; the charging, foreground, app and
                    // lockdown-type events read their userId from it, and logout deletes it.
                    mcUserLoginDataDao.saveMcUserData(xtUserInfoModel, deviceId)

                    // Fetch config and refresh lockdown topics values
                    val config: AppConfigInfo? = appConfigDao.getLockdownAppDetail(deviceId)
                    config?.let {
                        // All three ids must be non-empty. Each id is then converted with toInt,
                        // which throws on a non-numeric id; the catch then skips the
                        // REFRESH_LOCKDOWN message and every event below.
                        if (config.appId != null && config.appId?.isNotEmpty()!!
                            && config.environmentId != null && config.environmentId?.isNotEmpty()!!
                            && config.tenantId != null && config.tenantId?.isNotEmpty()!!
                        ) {
                            xtSightAppTopicsProcessor.refreshLockdownTopics(
                                config.appId.toString().toInt(),
                                config.environmentId.toString().toInt(),
                                config.tenantId.toString().toInt()
                            )
                        }
                    }

                    //Trigger REFRESH_LOCKDOWN msg to self
                    messengerUtils.sendMessage("REFRESH_LOCKDOWN")
                }
            }
            // The analytics event needs a non-empty user id, first name, last name and group.
            // optString returns "" for missing fields, so a missing LastName or GroupName ends in
            // the else branch, which only logs.
            if (
                userId != null && userId.isNotEmpty()
                && firstName != null && firstName.isNotEmpty()
                && lastName != null && lastName.isNotEmpty()
                && userGroup != null && userGroup.isNotEmpty()
                && loginMethod != null
            ) {
                val eventType = LockdownEventType.LOGIN_EVENT
                val lockdownEvent = XTLoginEvent(
                    timestamp.toString(),
                    userId,
                    firstName,
                    lastName,
                    userGroup,
                    loginMethod,
                    currentHomeScreenId,
                    env,
                    eventType.lockdownEventTypeId
                )
                val model = gsonHelper.toJsonObject(
                    gsonHelper.toJson(lockdownEvent)
                )

                val json = JSONObject().put("snld", model)
                Logger.logDebug(
                    "[XTTriggerEventHelper][triggerLoginEvent] Lockdown ${eventType.lockdownEventTypeId} event send-- \n$json"
                )
                AnalysisEventSender.sendEvent(eventType.lockdownEventTypeId, json)

                // The LV event follows the analytics event; LoginIdType.fromLoginIdType maps the
                // numeric method to the type whose name fills the auth value.
                triggerLockdownUserLoginLV(
                    firstName,
                    lastName,
                    userGroup,
                    LoginIdType.fromLoginIdType(loginMethod)
                )

                // Save user name and user group as current user session attributes
                roomDatabaseHelper.globalDatabase.topicDao()?.updateTopicValue(
                    LockdownEventType.USERNAME_TOPIC.lockdownEventTypeId,
                    "$firstName $lastName"
                )

                // The username topic holds "first last" and the group topic holds the group name.
                // triggerLogoutEvent deletes both topics, and the ?. calls skip an update when
                // topicDao() yields null.
                roomDatabaseHelper.globalDatabase.topicDao()?.updateTopicValue(
                    LockdownEventType.USER_GROUP_TOPIC.lockdownEventTypeId,
                    userGroup
                )

            } else {
                Logger.logDebug(
                    "[XTTriggerEventHelper][triggerLoginEvent] fail to send events:${LockdownEventType.LOGIN_EVENT.lockdownEventTypeId}  may empty params userRId FirstName LastName UserGroup"
                )
            }
        } catch (ex: Exception) {
            Logger.logException(
                "[XTTriggerEventHelper][triggerLoginEvent] exception in generating analysis events:${LockdownEventType.LOGIN_EVENT.lockdownEventTypeId} ",
                ex
            )
        }
    }


    /*
     * Trigger Login Failed Event
     * */
    private fun triggerLoginFailedEvent(
        json: JSONObject,
        currentHomeScreenId: String,
        env: String
    ) {
        try {
            val timestamp = json.optLong("Timestamp")
            val jsonEventVal = json.optJSONObject("EventValue")
            // optString gives "" for a missing UserRId; userId is null only when EventValue is
            // absent, and both cases become "" below.
            val userId = jsonEventVal?.optString("UserRId")
            val loginMethod = jsonEventVal?.optInt("LoginMethod")

            val uId = if (userId == null || userId.isEmpty()) {
                ""
            } else {
                userId
            }

            // Falls back to USER_CREDENTIALS only when EventValue is absent. A present EventValue
            // without LoginMethod gives 0 from optInt, and 0 is sent.
            val lId = if (loginMethod == null) {
                LoginIdType.USER_CREDENTIALS.loginIdType
            } else {
                loginMethod
            }

            // Unlike a successful login, a failed one changes no stored data and sends no LV
            // event; the home screen id and env come straight from lockdownEvent.
            val eventType = LockdownEventType.LOGIN_FAIL_EVENT
            val lockdownEvent = XTLoginFailEvent(
                timestamp.toString(),
                uId,
                currentHomeScreenId,
                env,
                lId,
                eventType.lockdownEventTypeId
            )
            val model = gsonHelper.toJsonObject(
                gsonHelper.toJson(lockdownEvent)
            )

            val json = JSONObject().put("snld", model)
            Logger.logDebug(
                "[XTTriggerEventHelper][triggerLoginFailedEvent] Lockdown ${eventType.lockdownEventTypeId} event send-- \n$json"
            )
            AnalysisEventSender.sendEvent(eventType.lockdownEventTypeId, json)

        } catch (ex: Exception) {
            Logger.logException(
                "[XTTriggerEventHelper][triggerLoginFailedEvent] exception in generating analysis event:${LockdownEventType.LOGIN_FAIL_EVENT.lockdownEventTypeId}",
                ex
            )
        }
    }


    /*
     * Trigger Logout Event
     * */
    private fun triggerLogoutEvent(json: JSONObject, currentHomeScreenId: String, env: String) {
        try {
            val timestamp = json.optLong("Timestamp")
            val jsonEventVal = json.optJSONObject("EventValue")
            val userId = jsonEventVal?.optString("UserRId")
            // FirstName must be present in a present EventValue, because getString throws
            // otherwise. The catch then ends the method before any event is sent or any data is
            // removed.
            val firstName = jsonEventVal?.getString("FirstName")
            val lastName = jsonEventVal?.optString("LastName")

            val uId = if (userId == null || userId.isEmpty()) {
                ""
            } else {
                userId
            }

            // The analytics event is sent before the local cleanup, whether or not there is a
            // managed device id.
            val eventType = LockdownEventType.LOGOUT_EVENT
            val lockdownEvent = XTLogoutEvent(
                timestamp.toString(),
                uId,
                currentHomeScreenId,
                env,
                eventType.lockdownEventTypeId
            )
            val model = gsonHelper.toJsonObject(
                gsonHelper.toJson(lockdownEvent)
            )

            val json = JSONObject().put("snld", model)
            Logger.logDebug(
                "[XTTriggerEventHelper][triggerLogoutEvent] Lockdown ${eventType.lockdownEventTypeId} event send-- \n$json"
            )
            AnalysisEventSender.sendEvent(eventType.lockdownEventTypeId, json)

            // The LV event needs both names non-empty; otherwise only the analytics event goes out
            // and the cleanup still runs.
            if (firstName != null && firstName.isNotEmpty() && lastName != null && lastName.isNotEmpty()) {
                triggerLockdownUserLogoutLV(firstName, lastName)
            }

            // The cleanup needs the managed device id. It removes the stored login data and the
            // two user topics written at login, then posts REFRESH_LOCKDOWN.
            val deviceId = mcLockdownUtils.getMCManagedDeviceId()

            deviceId?.let {
                if (!deviceId.isEmpty()) {
                    // Remove user Login data on Device
                    mcUserLoginDataDao.deleteMcUserData(deviceId)

                    // Remove user name and user group session attributes
                    roomDatabaseHelper.globalDatabase.topicDao()?.deleteByTopicId(
                        LockdownEventType.USERNAME_TOPIC.lockdownEventTypeId
                    )

                    roomDatabaseHelper.globalDatabase.topicDao()?.deleteByTopicId(
                        LockdownEventType.USER_GROUP_TOPIC.lockdownEventTypeId
                    )
                    //Trigger REFRESH_LOCKDOWN msg to self
                    messengerUtils.sendMessage("REFRESH_LOCKDOWN")
                }
            }

        } catch (ex: Exception) {
            Logger.logException(
                "[XTTriggerEventHelper][triggerLogoutEvent] exception in generating analysis event:${LockdownEventType.LOGOUT_EVENT.lockdownEventTypeId}",
                ex
            )
        }
    }



    /*
     * List All app's in lockdown schema
     * */
    fun listSnapApps(deviceId: String, appId: String, environmentId: String): ArrayList<XTSnapApps>? {
        // Collects the apps linked across all home screens, in visit order, dropping any app equal
        // to one already listed; unlike the schema event, no home screen ids are attached. Returns
        // null when the schema does not load, and appId.toInt throws, uncaught, on a non-numeric
        // id.
        val lockdownApp: LockdownApp? =
            mcLockdownAppContractHelper.loadLockdownApp(deviceId, appId.toInt(), environmentId)

        if (lockdownApp != null) {
            var snapApps: ArrayList<XTSnapApps> = arrayListOf()

            for (homeScreen in lockdownApp.homeScreens) {
                val linkedApps = homeScreen.linkedApps

                if (!linkedApps.isNullOrEmpty()) {
                    for (app in linkedApps) {
                        val xtSnaoApp =
                            XTSnapApps(
                                app.appType,
                                app.appPackageId,
                                app.appName
                            )

                        if (!snapApps.contains(xtSnaoApp)) {
                            snapApps.add(xtSnaoApp)
                        }
                    }
                }
            }
            return snapApps
        }

        return null
    }


    /*
     *Lockdown Event Parser and Event Trigger Manager
     * */
    fun lockdownEvent(lockdownEvent: String?, appVersionId: String?, homeScreenId: String?) {

        // A null or empty event is only logged here; the parsing block below needs a non-empty
        // string.
        if (lockdownEvent.isNullOrEmpty()) {
            Logger.logDebug(
                "[XTTriggerEventHelper][lockdownEvent] lockdownEvent is empty"
            )
        } else if (lockdownEvent.isNullOrEmpty() && appVersionId.isNullOrEmpty()) {
            Logger.logDebug(
                "[XTTriggerEventHelper][lockdownEvent] lockdownEvent and appVersionId are empty"
            )
        } else if (lockdownEvent.isNullOrEmpty() && appVersionId.isNullOrEmpty() && homeScreenId.isNullOrEmpty()) {
            Logger.logDebug(
                "[XTTriggerEventHelper][lockdownEvent] lockdownEvent, appVersionId and homeScreenId are empty"
            )
        }

        if (!lockdownEvent.isNullOrEmpty()) {
            try {
                // toJsonObject parses the raw string, and malformed JSON throws into the catch at
                // the end. optInt gives 0 for a missing EventType and optLong gives 0 for a
                // missing Timestamp.
                val json = gsonHelper.toJsonObject(lockdownEvent)
                val eventType = json.optInt("EventType")
                val timestamp = json.optLong("Timestamp")

                // The codes are compared one by one. Each lockdown-type code passes the raw event
                // string, appVersionId and homeScreenId to triggerLockdownTypeEvent with a fixed
                // type and state. When homeScreenId or appVersionId is null, the matched branch
                // sends nothing and falls through to the end.
                if (eventType == LockdownEventCode.LOCKDOWN_GENERAL_APPLIED.eventTypeId) {
                    if (homeScreenId != null && appVersionId != null) {
                        Logger.logDebug(
                            "LOCKDOWN_GENERAL_APPLIED"
                        )
                        triggerLockdownTypeEvent(
                            lockdownEvent,
                            appVersionId,
                            homeScreenId,
                            LockdownType.Standard,
                            LockdownState.APPLIED,
                            timestamp.toString()
                        )
                        return
                    }
                } else if (eventType == LockdownEventCode.LOCKDOWN_GENERAL_REMOVED.eventTypeId) {
                    if (homeScreenId != null && appVersionId != null) {
                        Logger.logDebug(
                            "LOCKDOWN_GENERAL_REMOVED"
                        )
                        triggerLockdownTypeEvent(
                            lockdownEvent,
                            appVersionId,
                            homeScreenId,
                            LockdownType.Standard,
                            LockdownState.REMOVED,
                            timestamp.toString()
                        )
                        return
                    }
                } else if (eventType == LockdownEventCode.LOCKDOWN_LOGIN_SUCCESS.eventTypeId) {
                    if (homeScreenId != null && appVersionId != null) {
                        Logger.logDebug(
                            "LOCKDOWN_LOGIN_SUCCESS"
                        )
                        // Argument order matters here: homeScreenId becomes currentHomeScreenId
                        // and appVersionId becomes env. The same holds for the login failure and
                        // logout calls below.
                        triggerLoginEvent(json, homeScreenId, appVersionId)
                        return
                    }
                } else if (eventType == LockdownEventCode.LOCKDOWN_LOGIN_FAILURE.eventTypeId) {
                    if (homeScreenId != null && appVersionId != null) {
                        Logger.logDebug(
                            "LOCKDOWN_LOGIN_FAILURE"
                        )
                        triggerLoginFailedEvent(json, homeScreenId, appVersionId)
                        return
                    }
                } else if (eventType == LockdownEventCode.LOCKDOWN_LOGOUT_SUCCESS.eventTypeId) {
                    if (homeScreenId != null && appVersionId != null) {
                        Logger.logDebug(
                            "LOCKDOWN_LOGOUT_SUCCESS"
                        )
                        triggerLogoutEvent(json, homeScreenId, appVersionId)
                        return
                    }
                } else if (eventType == LockdownEventCode.LOCKDOWN_LOGOUT_FAILURE.eventTypeId) {
                    // A logout failure is only logged: no event is sent, no stored data changes,
                    // and neither id is checked.
                    Logger.logDebug(
                        "LOCKDOWN_LOGOUT_FAILURE"
                    )
                    return
                } else if (eventType == LockdownEventCode.LOCKDOWN_POST_AUTH_APPLIED.eventTypeId) {
                    if (homeScreenId != null && appVersionId != null) {
                        Logger.logDebug(
                            "LOCKDOWN_POST_AUTH_APPLIED"
                        )
                        triggerLockdownTypeEvent(
                            lockdownEvent,
                            appVersionId,
                            homeScreenId,
                            LockdownType.PostAuthentication,
                            LockdownState.APPLIED,
                            timestamp.toString()
                        )
                        return
                    }
                } else if (eventType == LockdownEventCode.LOCKDOWN_POST_AUTH_REMOVED.eventTypeId) {
                    if (homeScreenId != null && appVersionId != null) {
                        Logger.logDebug(
                            "LOCKDOWN_POST_AUTH_REMOVED"
                        )
                        triggerLockdownTypeEvent(
                            lockdownEvent,
                            appVersionId,
                            homeScreenId,
                            LockdownType.PostAuthentication,
                            LockdownState.REMOVED,
                            timestamp.toString()
                        )
                        return
                    }
                } else if (eventType == LockdownEventCode.LOCKDOWN_SPEED_APPLIED.eventTypeId) {
                    if (homeScreenId != null && appVersionId != null) {
                        Logger.logDebug(
                            "LOCKDOWN_SPEED_APPLIED"
                        )
                        triggerLockdownTypeEvent(
                            lockdownEvent,
                            appVersionId,
                            homeScreenId,
                            LockdownType.Speed,
                            LockdownState.APPLIED,
                            timestamp.toString()
                        )
                        return
                    }
                } else if (eventType == LockdownEventCode.LOCKDOWN_SPEED_REMOVED.eventTypeId) {
                    if (homeScreenId != null && appVersionId != null) {
                        Logger.logDebug(
                            "LOCKDOWN_SPEED_REMOVED"
                        )
                        triggerLockdownTypeEvent(
                            lockdownEvent,
                            appVersionId,
                            homeScreenId,
                            LockdownType.Speed,
                            LockdownState.REMOVED,
                            timestamp.toString()
                        )
                        return
                    }
                } else if (eventType == LockdownEventCode.LOCKDOWN_CELLULAR_APPLIED.eventTypeId) {
                    if (homeScreenId != null && appVersionId != null) {
                        Logger.logDebug(
                            "LOCKDOWN_CELLULAR_APPLIED"
                        )
                        triggerLockdownTypeEvent(
                            lockdownEvent,
                            appVersionId,
                            homeScreenId,
                            LockdownType.Cellular,
                            LockdownState.APPLIED,
                            timestamp.toString()
                        )
                        return
                    }
                } else if (eventType == LockdownEventCode.LOCKDOWN_CELLULAR_REMOVED.eventTypeId) {
                    if (homeScreenId != null && appVersionId != null) {
                        Logger.logDebug(
                            "LOCKDOWN_CELLULAR_REMOVED"
                        )
                        triggerLockdownTypeEvent(
                            lockdownEvent,
                            appVersionId,
                            homeScreenId,
                            LockdownType.Cellular,
                            LockdownState.REMOVED,
                            timestamp.toString()
                        )
                        return
                    }
                } else if (eventType == LockdownEventCode.LOCKDOWN_BATTERY_APPLIED.eventTypeId) {
                    if (homeScreenId != null && appVersionId != null) {
                        Logger.logDebug(
                            "LOCKDOWN_BATTERY_APPLIED"
                        )
                        triggerLockdownTypeEvent(
                            lockdownEvent,
                            appVersionId,
                            homeScreenId,
                            LockdownType.Battery,
                            LockdownState.APPLIED,
                            timestamp.toString()
                        )
                        return
                    }
                } else if (eventType == LockdownEventCode.LOCKDOWN_BATTERY_REMOVED.eventTypeId) {
                    if (homeScreenId != null && appVersionId != null) {
                        Logger.logDebug(
                            "LOCKDOWN_BATTERY_REMOVED"
                        )
                        triggerLockdownTypeEvent(
                            lockdownEvent,
                            appVersionId,
                            homeScreenId,
                            LockdownType.Battery,
                            LockdownState.REMOVED,
                            timestamp.toString()
                        )
                        return
                    }
                } else if (eventType == LockdownEventCode.LOCKDOWN_DISCONNECT_APPLIED.eventTypeId) {
                    if (homeScreenId != null && appVersionId != null) {
                        Logger.logDebug(
                            "LOCKDOWN_DISCONNECT_APPLIED"
                        )
                        triggerLockdownTypeEvent(
                            lockdownEvent,
                            appVersionId,
                            homeScreenId,
                            LockdownType.Disconnected,
                            LockdownState.APPLIED,
                            timestamp.toString()
                        )
                        return
                    }
                } else if (eventType == LockdownEventCode.LOCKDOWN_DISCONNECT_REMOVED.eventTypeId) {
                    if (homeScreenId != null && appVersionId != null) {
                        Logger.logDebug(
                            "LOCKDOWN_DISCONNECT_REMOVED"
                        )
                        triggerLockdownTypeEvent(
                            lockdownEvent,
                            appVersionId,
                            homeScreenId,
                            LockdownType.Disconnected,
                            LockdownState.REMOVED,
                            timestamp.toString()
                        )
                        return
                    }
                } else if (eventType == LockdownEventCode.LOCKDOWN_GEOFENCE_APPLIED.eventTypeId) {
                    if (homeScreenId != null && appVersionId != null) {
                        Logger.logDebug(
                            "LOCKDOWN_GEOFENCE_APPLIED"
                        )
                        triggerLockdownTypeEvent(
                            lockdownEvent,
                            appVersionId,
                            homeScreenId,
                            LockdownType.Geofence,
                            LockdownState.APPLIED,
                            timestamp.toString()
                        )
                        return
                    }
                } else if (eventType == LockdownEventCode.LOCKDOWN_GEOFENCE_REMOVED.eventTypeId) {
                    if (homeScreenId != null && appVersionId != null) {
                        Logger.logDebug(
                            "LOCKDOWN_GEOFENCE_REMOVED"
                        )
                        triggerLockdownTypeEvent(
                            lockdownEvent,
                            appVersionId,
                            homeScreenId,
                            LockdownType.Geofence,
                            LockdownState.REMOVED,
                            timestamp.toString()
                        )
                        return
                    }
                } else if (eventType == LockdownEventCode.LOCKDOWN_CHARGE_EVENT.eventTypeId) {
                    // Charging and foreground events need only appVersionId, which becomes their
                    // env field; homeScreenId may be null for these two codes.
                    if (appVersionId != null) {
                        Logger.logDebug(
                            "LOCKDOWN_CHARGE_EVENT"
                        )
                        triggerChargingEvent(json, appVersionId)
                        return
                    }
                } else if (eventType == LockdownEventCode.LOCKDOWN_FOREGROUND_EVENT.eventTypeId) {
                    if (appVersionId != null) {
                        Logger.logDebug(
                            "LOCKDOWN_FOREGROUND_EVENT"
                        )
                        triggerForegroundEvent(json, appVersionId)
                        return
                    }
                } else {
                    // A code that matches no branch is only logged, and nothing is sent.
                    Logger.logDebug(
                        "LOCKDOWN NONE"
                    )
                }

            } catch (ex: Exception) {
                Logger.logException(
                    "[XTTriggerEventHelper][lockdownEvent] lockdownEvent parsing exception",
                    ex
                )
            }
        }
    }


    /*
     * Trigger Lockdown App Event
     * */
    fun triggerLockdownAppEvent(deviceId: String, appType: Int, packageId: String) {
        try {
            // The event time is the current time. The appType argument fills the field that
            // triggerForegroundEvent fills from findAppType.
            val currentTime = SnapUtils.getUtcTimeMillis()

            // Needs stored app detail for the home screen id and version; without it nothing is
            // sent. Unlike triggerForegroundEvent, this method neither reads nor updates
            // activeAppPackageId, so every call sends its own event.
            val lockdownModel = mcLockdownAppDetailDaoHelper.getAppDetail(deviceId)

            lockdownModel?.let {
                var userId = ""
                // User Identity
                val managedModel = mcUserLoginDataDao.getMcUserData(deviceId)
                managedModel?.let {
                    if (managedModel.userId.length > 0) {
                        userId = managedModel.userId
                    }
                }

                // trigger lockdown app event model
                val eventType = LockdownEventType.APP_EVENT
                // The env field here is the stored appVersion, while the foreground path uses the
                // appVersionId carried by the incoming event.
                val lockdownEvent = XTAppEvent(
                    currentTime.toString(),
                    packageId,
                    lockdownModel.homeScreenId,
                    lockdownModel.appVersion,
                    appType,
                    userId,
                    eventType.lockdownEventTypeId
                )

                val model = gsonHelper.toJsonObject(
                    gsonHelper.toJson(lockdownEvent)
                )

                val json = JSONObject().put("snld", model)
                Logger.logDebug(
                    "[XTTriggerEventHelper][triggerLockdownAppEvent] lockdown app event send-- \n$json"
                )
                AnalysisEventSender.sendEvent(eventType.lockdownEventTypeId, json)
            }
        } catch (ex: Exception) {
            Logger.logException(
                "[XTTriggerEventHelper][triggerLockdownAppEvent] exception in generating analysis event:${LockdownEventType.APP_EVENT.lockdownEventTypeId}",
                ex
            )
        }
    }


    /*
     * Trigger Schema Update Event
     *  A schema update event contains all app sets, entire lockdown schema.
     * */
    fun triggerLockdownSchemaEvent(deviceId: String, appId: String, environmentId: String) {
        // buildSchemaEvent is called outside any try, so a non-numeric appId throws to the caller.
        // A null result, when the schema does not load, is logged and nothing is sent.
        val obj = buildSchemaEvent(deviceId, appId, environmentId)

        if (obj != null) {
            val json = JSONObject().put("snld", obj)
            val eventType = LockdownEventType.SCHEMA_EVENT
            Logger.logDebug(
                "[XTTriggerEventHelper][triggerLockdownSchemaEvent] lockdown ${eventType.lockdownEventTypeId} event send-- \n$json"
            )
            AnalysisEventSender.sendEvent(eventType.lockdownEventTypeId, json)
        } else {
            Logger.logDebugLong(
                "[XTTriggerEventHelper][triggerLockdownSchemaEvent] failed to trigger lockdown schema event --"
            )
        }
    }


    /*
     * Trigger Lockdown Applied/Removed Event
     * */
    fun triggerLockdownTypeEvent(
        event: String,
        appVersionId: String,
        activeHomeScreenId: String,
        lockdownType: LockdownType,
        lockdownState: LockdownState,
        eventTimeStamp: String
    ) {
        // event is the whole raw lockdown JSON string, and it is embedded unchanged in the trigger
        // event; eventTimeStamp is the Timestamp that lockdownEvent read from it.
        try {
            // User Identity
            var userId = ""
            // userId stays "" when there is no managed device id or no stored login data for it.
            val deviceId = mcLockdownUtils.getMCManagedDeviceId()
            if (deviceId != null && deviceId.isNotEmpty()) {
                val managedModel = mcUserLoginDataDao.getMcUserData(deviceId)
                managedModel?.let {
                    if (managedModel.userId.length > 0) {
                        userId = managedModel.userId
                    }
                }
            }

            // Update lockdown state on device
            if (lockdownState == LockdownState.APPLIED && deviceId != null && deviceId.isNotEmpty()) {
                // Only APPLIED stores the new lockdown type, and it keeps the stored app,
                // environment and version; REMOVED leaves the last applied type in storage.
                val lockdownModel = mcLockdownAppDetailDaoHelper.getAppDetail(deviceId)
                lockdownModel?.let {
                    mcLockdownAppDetailDaoHelper.updateLockdownType(
                        deviceId,
                        lockdownModel.appGuid,
                        lockdownModel.environmentGuid,
                        lockdownModel.appVersion,
                        lockdownType.lockdownTypeId
                    )
                }
            }

            val eventType = LockdownEventType.LOCKDOWN_TYPE_EVENT

            val lockdownEvent = XTLockdownTriggerEvent(
                eventTimeStamp,
                userId,
                appVersionId,
                lockdownState.stateId, lockdownType.lockdownTypeId, activeHomeScreenId, event,
                eventType.lockdownEventTypeId
            )

            val model = gsonHelper.toJsonObject(
                gsonHelper.toJson(lockdownEvent)
            )

            val json = JSONObject().put("snld", model)
            Logger.logDebug(
                "[XTTriggerEventHelper][triggerLockdownTypeEvent] triggered lockdown type:${lockdownType.lockdownTypeName} lockdown state:${lockdownState.stateId} event send-- \n$json"
            )
            // Sends happen in a fixed order: this trigger event, then the type LV event, then the
            // home screen LV event. The last is skipped when the config lacks ids, the name lookup
            // finds nothing, or the name is empty.
            AnalysisEventSender.sendEvent(eventType.lockdownEventTypeId, json)

            // Trigger Lockdown LV event
            triggerLockdownTypeLV(lockdownState, lockdownType)

            // Trigger current home screen LV event
            if (deviceId != null && deviceId.isNotEmpty()) {
                // The config's app and environment ids, not appVersionId, select the schema in
                // which activeHomeScreenId is looked up by name.
                val config: AppConfigInfo? = appConfigDao.getLockdownAppDetail(deviceId)
                config?.let {
                    if (config.appId != null && config.appId?.isNotEmpty()!!
                        && config.environmentId != null && config.environmentId?.isNotEmpty()!!
                    ) {
                        val appId = config.appId
                        val env = config.environmentId
                        val name =
                            findHomeScreenName(deviceId, appId!!, env!!, activeHomeScreenId)
                        name?.let {
                            if (name.isNotEmpty()) {
                                triggerLockdownHomeScreenNameLV(lockdownState, it)
                            }
                        }
                    }
                }
            }

        } catch (ex: Exception) {
            // An exception anywhere in this method, including a NumberFormatException from
            // findHomeScreenName, stops the remaining sends; any events already sent are not
            // undone.
            Logger.logException(
                "[XTTriggerEventHelper][triggerLockdownTypeEvent] exception in generating analysis events " +
                        "${LockdownEventType.LOCKDOWN_TYPE_EVENT_LV.lockdownEventTypeId} ${LockdownEventType.LOCKDOWN_TYPE_EVENT.lockdownEventTypeId}",
                ex
            )
        }
    }


}
