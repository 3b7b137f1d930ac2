/*
 * Collects every value that macro substitution may need into one MCMacroDetails: MobiControl agent
 * data read through content cursors, resolved device macros, stored login and user records, app
 * variables, and plain-text credentials kept in shared preferences. Dependencies are injected in
 * the constructor, so the public methods can be called right after construction. Agent queries go
 * through getCursor, which turns a failed or null query into a DatabaseException carrying a
 * user-facing message, and each caller catches it and falls back to null or an empty result.
 * Device macros are resolved by bridging the callback-based LockdownMacroResolver into blocking
 * calls, so the build methods block their thread until resolution answers. getMCDetails picks the
 * full or placeholder build by contract version, and the device-info readers write the name and id
 * they find back into shared preferences.
 */
package net.quaritor.snap.module.enrollment.utils

import android.content.Context
import android.database.Cursor
import app.macro.model.MCDeviceDetails
import app.macro.model.MCMacroDetails
import app.macro.model.MCUserDetails
import app.macro.model.SnapDeviceDetails
import app.macro.model.SnapUserDetails
import app.types.InfoCategory
import contract.ContractManager
import com.google.inject.Inject
import app.room.entity.UserInfoEntity
import exceptions.DatabaseException
import preferences.AppSharedPreferences
import java.util.Collections
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.runBlocking
import net.quaritor.mobicontrol.sharedservice.policy.macro.MacroResolverPolicy
import net.quaritor.snap.R
import net.quaritor.snap.database.AppVariablesDaoHelper
import net.quaritor.snap.database.MCLockdownUserLoginDataDao
import net.quaritor.snap.database.UserInfoDaoHelper
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.ui.activities.lockdown.LockdownMacroResolver
import net.quaritor.snap.utils.GsonHelper
import net.quaritor.snap.utils.Logger

/**
 * This class handles fetching all macro variables for any type of app.
 */
class MobiControlMacroDetailsHelper() {

    @Inject
    private lateinit var mobiControlResolver: MobiControlResolver

    @Inject
    private lateinit var context: Context

    @Inject
    private lateinit var appSharedPreferences: AppSharedPreferences

    @Inject
    private lateinit var userInfoDaoHelper: UserInfoDaoHelper

    @Inject
    private lateinit var appVariablesDaoHelper: AppVariablesDaoHelper

    @Inject
    private lateinit var mcUserLoginDataDao: MCLockdownUserLoginDataDao

    @Inject
    private lateinit var gsonHelper: GsonHelper

    @Inject
    private lateinit var contractManager: ContractManager

    /**
     * Fills every lateinit field above at construction time, so this object only works once the
     * ServiceLocator injector has been set up.
     */
    init {
        ServiceLocator.getInstance().injector.injectMembers(this)
    }

    /**
     * Never returns null: a thrown query becomes the not-enrolled error, and a null cursor is
     * diagnosed in order, with missing device-info permission reported as not installed, then
     * agent device admin as not whitelisted, and anything else as not enrolled.
     */
    private fun getCursor(category: InfoCategory, dataSetId: String): Cursor {
        val cursor: Cursor? = try {
            mobiControlResolver.queryCursor(category, dataSetId)
        } catch (exception: Exception) {
            // The original exception is only logged; callers see just the DatabaseException
            // message.
            Logger.logException("[MCMacroDetailsHelper][getCursor] exception while retrieving cursor from MC agent", exception)
            throw DatabaseException(context.getString(R.string.mc_device_details_mobicontrol_not_enrolled))
        }

        cursor?.let {
            return cursor
        } ?: run {
            Logger.logCdr("[MCMacroDetailsHelper][getCursor] Cursor is null")
            val isMcAgentDeviceAdmin: Boolean =
                mobiControlResolver.isMcAgentDeviceAdmin()
            if (!mobiControlResolver.hasDeviceInfoPermission()) {
                throw DatabaseException(context.getString(R.string.mc_device_details_mobicontrol_is_not_installed))
            }
            if (isMcAgentDeviceAdmin) {
                throw DatabaseException(context.getString(R.string.mc_device_details_snap_is_not_whitelisted))
            }
            throw DatabaseException(context.getString(R.string.mc_device_details_mobicontrol_not_enrolled))
        }
    }

    /**
     * Scans rows until the key is deviceName, stores that value in preferences under deviceId and
     * returns it; returns null when no row matches or reading fails, and the finally block closes
     * the cursor on every path.
     */
    private fun findDeviceName(cursor: Cursor, deviceId: String): String? {
        try {
            while (cursor.moveToNext()) {
                val deviceInfoKey = cursor.getString(cursor.getColumnIndex("device_info_key"))
                if ("deviceName" == deviceInfoKey) {
                    val valueIndex = cursor.getColumnIndex("device_info_value")
                    appSharedPreferences.setPlainTextDeviceName(deviceId, cursor.getString(valueIndex))
                    return cursor.getString(valueIndex)
                }
            }
            if (!cursor.isClosed) {
                cursor.close()
            }
        } catch (e: Exception) {
            Logger.logException("[MCMacroDetailsHelper][getDeviceName] exception while fetching device name from MC agent", e)
        } finally {
            if (!cursor.isClosed) {
                cursor.close()
            }
        }
        return null
    }

    /**
     * Returns an empty map when the agent signature check fails or the cursor cannot be obtained,
     * so a missing agent never blocks the build. Collections.emptyMap() is read-only, so callers
     * must not add to the result in those cases.
     */
    private fun getMCCustomAttributes(): MutableMap<String, Any> {
        return if (mobiControlResolver.isMcAgentSignatureValid()) {
            try {
                val customAttributesMacro = getCursor(InfoCategory.CUSTOM_ATTRIBUTE, "")
                parseCustomAttributes(customAttributesMacro)
            } catch (exception: DatabaseException) {
                Logger.logError("[MCMacroDetailsHelper][getMCCustomAttributes] ${exception.message}")
                Collections.emptyMap()
            }
        } else {
            Collections.emptyMap()
        }
    }

    /**
     * Serializes an empty MCDeviceDetails to JSON, lets the resolver substitute the macros in that
     * text, and parses the result back. With a null policy, or on any exception, the defaults from
     * MCDeviceDetails() are kept.
     */
    private fun getMCDeviceDetails(policy: MacroResolverPolicy?): MCDeviceDetails {
        var mcDeviceDetails = MCDeviceDetails()
        Logger.logDebug("[MCMacroDetailsHelper][getMCDeviceDetails]")
        try {
            var jsonResolvedMacro = gsonHelper.toJsonString(MCDeviceDetails())
            if (policy == null) {
                Logger.logError("[MCMacroDetailsHelper][getMCDeviceDetails] macroResolverPolicy is null")
            } else {
                jsonResolvedMacro = runBlocking {
                    resolveMacro(
                        policy,
                        jsonResolvedMacro
                    )
                }
            }
            mcDeviceDetails = gsonHelper.fromJsonString(jsonResolvedMacro, MCDeviceDetails::class.java)

        } catch (exception: Exception) {
            Logger.logException("[MCMacroDetailsHelper][getMCDeviceDetails] Exception occurred while getting MC device details macros", exception)
        }
        // Runs after the JSON round trip, so the three special macros resolved one by one
        // overwrite whatever the round trip put into those fields.
        fillSpecialMacros(policy, mcDeviceDetails)
        return mcDeviceDetails
    }

    /**
     * A missing login row yields a default MCUserDetails; null fields in a found row become empty
     * strings.
     */
    private fun getMCUserLoginData(deviceId: String): MCUserDetails {
        val mcUserDetails = MCUserDetails()
        val mcUserLoginData = mcUserLoginDataDao.getMcUserData(deviceId)
        mcUserLoginData?.let {
            mcUserDetails.firstName = it.firstName ?: ""
            mcUserDetails.lastName = it.lastName ?: ""
            mcUserDetails.userName = it.userName ?: ""
            mcUserDetails.email = it.email ?: ""
        }
        return mcUserDetails
    }

    /**
     * Fetches plain text credentials
     */
    private fun getPlainTextCredentials(deviceId: String): SnapDeviceDetails {
        val plainTextUsername = appSharedPreferences.getPlainTextUsername(deviceId)
        val plainTextDeviceName = appSharedPreferences.getPlainTextDeviceName(deviceId)
        return SnapDeviceDetails(
            username = plainTextUsername,
            deviceName = plainTextDeviceName
        )
    }

    /**
     * fullName joins the two names with one space, so firstName "A" and lastName "B" give "A B";
     * with no stored row every field keeps its SnapUserDetails default.
     */
    private fun getUserInfo(deviceId: String): SnapUserDetails {
        val snapUserDetails = SnapUserDetails()
        val userInfoEntity: UserInfoEntity? = userInfoDaoHelper.getUserInfo(deviceId)
        userInfoEntity?.let {
            snapUserDetails.userId = it.userId.toString()
            snapUserDetails.email = it.emailId
            snapUserDetails.firstName = it.firstName
            snapUserDetails.lastName = it.lastName
            snapUserDetails.userSysId = it.sysId
            snapUserDetails.fullName = "${it.firstName} ${it.lastName}"
        }
        return snapUserDetails
    }

    /**
     * Fetches the app variables
     */
    private fun getSnapVariables(deviceId: String, appId: String, environmentId: String): String {
        // A DatabaseException gives "" instead of failing the whole build.
        return try {
            appVariablesDaoHelper.getAppVariables(deviceId, appId, environmentId)
        } catch (exception: DatabaseException) {
            Logger.logException("[MCMacroDetailsHelper] [getSnapVariables] ", exception)
            ""
        }
    }

    /**
     * Each macro is resolved and caught on its own, so a failure in one leaves the other two
     * fields still set.
     */
    private fun fillSpecialMacros(
        policy: MacroResolverPolicy?,
        mcMacroDetails: MCDeviceDetails
    ) {
        setMacroWithSpecialCharacters(policy, details = mcMacroDetails, PERSONALIZED_DEVICE_NAME)
        setMacroWithSpecialCharacters(policy, details = mcMacroDetails, LOCKSCREEN_MESSAGE)
        setMacroWithSpecialCharacters(policy, details = mcMacroDetails, MCDEVICENAME)
    }

    /**
     * Keeps each value in its column's native type, maps SQL NULL to an empty string and any other
     * type to Unit. A repeated key keeps the last row's value, and on an exception the rows read
     * so far are still returned.
     */
    private fun parseCustomAttributes(cursor: Cursor): MutableMap<String, Any> {
        val customAttributes = mutableMapOf<String, Any>()

        try {
            while (cursor.moveToNext()) {
                val key = cursor.getString(cursor.getColumnIndex("custom_attribute_key"))
                val valueIndex = cursor.getColumnIndex("custom_attribute_value")

                when (cursor.getType(valueIndex)) {
                    Cursor.FIELD_TYPE_INTEGER -> customAttributes[key] = cursor.getInt(valueIndex)
                    Cursor.FIELD_TYPE_FLOAT -> customAttributes[key] = cursor.getFloat(valueIndex)
                    Cursor.FIELD_TYPE_STRING -> customAttributes[key] = cursor.getString(valueIndex)
                    Cursor.FIELD_TYPE_BLOB -> customAttributes[key] = cursor.getBlob(valueIndex)
                    Cursor.FIELD_TYPE_NULL -> customAttributes[key] = ""
                    else -> customAttributes[key] = Unit
                }
            }
            if (!cursor.isClosed) {
                cursor.close()
            }
        } catch (exception: Exception) {
            Logger.logException("[MCMacroDetailsHelper][parseCustomAttributes] exception while parsing custom attribute", exception)
        }
        return customAttributes
    }

    /**
     * Fills the caller's map in place and persists each found value in preferences under the
     * caller's deviceId. The equality checks decide which entry is written, a repeated key keeps
     * the last value, and on an exception the partial map is returned.
     */
    private fun parseDeviceNameAndId(nameAndId: MutableMap<String, String>, cursor: Cursor, deviceId: String): Map<String, String> {
        try {
            while (cursor.moveToNext()) {
                val deviceInfoKey = cursor.getString(cursor.getColumnIndex("device_info_key"))
                if ("deviceId".contains(deviceInfoKey) || "deviceName".contains(deviceInfoKey)) {
                    val valueIndex = cursor.getColumnIndex("device_info_value")

                    if ("deviceId" == deviceInfoKey) {
                        nameAndId["deviceId"] = cursor.getString(valueIndex)
                        appSharedPreferences.setPlainTextDeviceId(deviceId, cursor.getString(valueIndex))
                    }
                    else if ("deviceName" == deviceInfoKey) {
                        nameAndId["deviceName"] = cursor.getString(valueIndex)
                        appSharedPreferences.setPlainTextDeviceName(deviceId, cursor.getString(valueIndex))
                    }
                }
            }
            if (!cursor.isClosed) {
                cursor.close()
            }
        } catch (exception: Exception) {
            Logger.logException("[MCMacroDetailsHelper][parseDeviceNameAndID] exception while fetching device id and name from MC agent", exception)
        }
        return nameAndId
    }

    /**
     * Suspends until LockdownMacroResolver invokes its callback, turning the callback API into a
     * plain return value for the runBlocking callers.
     */
    private suspend fun resolveMacro(policy: MacroResolverPolicy, macro: String): String = suspendCoroutine { cont ->
        LockdownMacroResolver.resolveMacro(policy, macro) { macroValue: String ->
            cont.resume(macroValue)
        }
    }

    /**
     * Resolves one token on its own; with a null policy the token text itself is stored, for
     * example "%LOCKSCREEN_MESSAGE%", and on an exception the target field keeps its previous
     * value.
     */
    private fun setMacroWithSpecialCharacters(policy: MacroResolverPolicy?, details: MCDeviceDetails, macroToBeSet: String) {
        try {
            val resolvedMacro =
                if (policy != null) {
                    runBlocking { resolveMacro(policy, macroToBeSet) }
                } else {
                    Logger.logError("[MCMacroDetailsHelper][setMacrosWithSpecialCharacters] macroResolverPolicy is null")
                    macroToBeSet
                }

            // Tokens other than the three constants resolve but are not stored anywhere.
            when (macroToBeSet) {
                PERSONALIZED_DEVICE_NAME -> details.personalizedDeviceName = resolvedMacro
                LOCKSCREEN_MESSAGE -> details.lockScreenMessage = resolvedMacro
                MCDEVICENAME -> details.deviceName = resolvedMacro
            }
        } catch (exception: Exception) {
            Logger.logException("[MCMacroDetailsHelper][setMacrosWithSpecialCharacters] Exception occurred while setting $macroToBeSet macro", exception)
        }
    }

    /* Public APIs should be defined below */

    fun getMCDeviceName(deviceId: String): String? {
        // Returns null without querying when the agent signature check fails, and also when the
        // agent cannot be reached or has no deviceName row.
        if (!mobiControlResolver.isMcAgentSignatureValid()) return null
        return try {
            val cursor = getCursor(InfoCategory.DEVICE_INFO, "device_info")
            findDeviceName(cursor, deviceId)
        } catch (exception: DatabaseException) {
            Logger.logError("[MCMacroDetailsHelper][getMCDeviceName] Exception occurred while getting MC deviceName" + exception.message)
            null
        }
    }

    fun getMCDeviceNameAndId(deviceId: String): Map<String, String> {
        val mcDeviceNameAndId = mutableMapOf<String, String>()
        // Both early and failing paths return the same empty map, so callers check for missing
        // keys rather than for an error.
        if (!mobiControlResolver.isMcAgentSignatureValid()) return mcDeviceNameAndId
        return try {
            val cursor = getCursor(InfoCategory.DEVICE_INFO, "device_info")
            parseDeviceNameAndId(mcDeviceNameAndId, cursor, deviceId)
        } catch (exception: DatabaseException) {
            Logger.logError("[MCMacroDetailsHelper][getMCDeviceNameAndId] Exception occurred while getting MC deviceName & deviceId" + exception.message)
            mcDeviceNameAndId
        }
    }

    /**
     * appId must be numeric, since toInt throws NumberFormatException otherwise. Versions 1 to 22
     * and anything outside 1 to 23 (0, negatives, 24 and up) get the full build; only version 23
     * gets the placeholder build, for example 22 resolves macros while 23 leaves the tokens in
     * place.
     */
    fun getMCDetails(deviceId: String, appId: String, environmentId: String, policy: MacroResolverPolicy?): MCMacroDetails {
        val contractVersion = contractManager.getContractVersion(deviceId, appId.toInt(), environmentId)
        return when {
            contractVersion in 1 until 23 ->
                buildDetails(deviceId, appId, environmentId, policy)

            contractVersion in 23 until 24 ->
                buildPlaceholderDetails(deviceId, appId, environmentId)

            else -> buildDetails(deviceId, appId, environmentId, policy)
        }
    }

    /**
     * Each argument is evaluated in order, so device macro resolution blocks before the custom
     * attributes, app variables and user data are read.
     */
    fun buildDetails(
        deviceId: String,
        appId: String,
        environmentId: String,
        policy: MacroResolverPolicy?
    ): MCMacroDetails = MCMacroDetails(
        mcUserLoginData = getMCUserLoginData(deviceId),
        mcDeviceDetails = getMCDeviceDetails(policy),
        mcCustomAttributes = getMCCustomAttributes(),
        snapVariables = getSnapVariables(deviceId, appId, environmentId),
        snapUserDetails = getUserInfo(deviceId),
        plainTextCredentials = getPlainTextCredentials(deviceId)
    )

    /**
     * Makes no agent or resolver calls: the device fields hold the raw tokens and custom
     * attributes are empty, while login data, app variables, user info and credentials are still
     * read from local storage.
     */
    fun buildPlaceholderDetails(
        deviceId: String,
        appId: String,
        environmentId: String
    ): MCMacroDetails = MCMacroDetails(
        mcUserLoginData = getMCUserLoginData(deviceId),
        mcDeviceDetails = MCDeviceDetails().apply {
            personalizedDeviceName = PERSONALIZED_DEVICE_NAME
            lockScreenMessage = LOCKSCREEN_MESSAGE
            deviceName = MCDEVICENAME
        },
        mcCustomAttributes = mutableMapOf(),
        snapVariables = getSnapVariables(deviceId, appId, environmentId),
        snapUserDetails = getUserInfo(deviceId),
        plainTextCredentials = getPlainTextCredentials(deviceId)
    )

    /**
     * These percent-delimited tokens serve three roles: input to the resolver, keys of the when
     * branch in setMacroWithSpecialCharacters, and literal values in the placeholder build, so
     * renaming one changes all three.
     */
    companion object {
        private const val PERSONALIZED_DEVICE_NAME = "%PERSONALIZED_DEVICE_NAME%"
        private const val LOCKSCREEN_MESSAGE = "%LOCKSCREEN_MESSAGE%"
        private const val MCDEVICENAME = "%MCDEVICENAME%"
    }
}
