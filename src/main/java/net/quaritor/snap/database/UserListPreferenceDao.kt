/*
 * Keeps per-device lists of recently chosen users or groups as JSON documents in a tenant's local
 * storage table. Each record's doc id is "App_<appId>_<envId>_<widgetDataGenyId>". Its doc type,
 * "UserListPreference" or "GroupListPreference", decides whether the JSON is read back as
 * FormUserValue or Group objects. createUserListPreference parses new values and merges them into
 * the stored list by system id, keeps the newest three, then writes the list back through
 * savePreference. saveUserListPreferences instead bulk-inserts entries taken straight from a
 * server response; most methods log exceptions rather than throw, returning empty results or
 * skipping the write.
 */
package net.quaritor.snap.database

import androidx.room.RoomDatabase
import app.database.entity.DeviceLocalStorageEntity
import app.form.FormUserValue
import app.form.FormValue
import app.form.Group
import app.widget2.WidgetTypes.WidgetType
import com.google.gson.reflect.TypeToken
import com.google.inject.Inject
import db.tenant.TenantDaoProvider
import net.quaritor.snap.database.room.dao.appandtenantspecific.DeviceDao
import net.quaritor.snap.database.room.dao.appandtenantspecific.DeviceLocalStorageDaoV1
import net.quaritor.snap.model.multiformdata.WidgetData
import net.quaritor.snap.utils.GsonHelper
import net.quaritor.snap.utils.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Gets per-device DAOs and tenant databases from TenantDaoProvider, and uses GsonHelper to turn
 * value lists into and out of the stored JSON text.
 */
class UserListPreferenceDao @Inject constructor(private val roomContractManager: TenantDaoProvider,
                                                private val gsonHelper: GsonHelper) {

    /**
     * Every caller casts the result to DeviceLocalStorageDaoV1, so a null or different DAO raises
     * an exception that the caller's catch block logs.
     */
    private fun findDeviceDao(deviceId: String): DeviceDao? =
            roomContractManager.getDeviceLocalStorageDao(deviceId)


    /**
     * Used by the read methods, which first fetch the tenant database with getTenantDatabase and
     * pass it here.
     */
    private fun findDeviceDaoWithTransaction(deviceId: String, roomDatabase: RoomDatabase): DeviceDao? =
            roomContractManager.getDeviceLocalStorageDaoFrom(deviceId, roomDatabase)

    /**
     * Example: appId "a1", envId "e2", widgetDataGenyId "w3" give "App_a1_e2_w3". The default
     * empty widget id gives "App_a1_e2_", which the delete and fetch methods use as a prefix
     * covering every widget of that app and environment.
     */
    private fun getDocId(appId: String, envId: String, widgetDataGenyId: String = "") =
            "App_" + appId + "_" + envId + "_" + widgetDataGenyId

    /**
     * Turns each array element into a FormUserValue or a Group, keeping input order. Elements that
     * fit neither shape are logged and left out. getJSONObject sits outside the try, so an element
     * that is not an object makes the whole method throw.
     */
    private fun parseListValues(array: JSONArray): MutableList<FormValue> {
        val list: MutableList<FormValue> = mutableListOf()
        var formValue: FormValue
        var jsonObject: JSONObject
        val len = array.length()
        for (i in 0 until len) {
            jsonObject = array.getJSONObject(i)
            try {
                // getString throws when any of the five user keys is missing, and that throw is
                // what sends the element to the group attempt below; the half-built user object is
                // dropped.
                formValue = FormUserValue().also {
                    it.firstName = jsonObject.getString("firstName")
                    it.lastName = jsonObject.getString("lastName")
                    it.email = jsonObject.getString("email")
                    it.userSysId = jsonObject.getString("userSysId")
                    it.userInitials = jsonObject.getString("userInitials")
                }
                list.add(formValue)
            } catch (e: Exception) {
                Logger.logException("[UserListPreferenceDao][getUserListFromJsonArray] exception" + " "
                        + "while extracting "
                        + " UserListValue from the json array, looking for GroupListValue", e)
                try {
                    formValue = Group(jsonObject.getString("groupName"),
                            jsonObject.getString("groupSysId"),
                            jsonObject.getString("groupInitials"))
                    list.add(formValue)
                } catch (e2: Exception) {
                    Logger.logException("[UserListPreferenceDao][getUserListFromJsonArray] exception" + " " + "while extracting GroupListValue from the json object", e2)
                }
            }

        }
        return list
    }

    /**
     * @param appId app id
     * @param envId env id
     * @param widgetDataGenyId widget data id
     * @param deviceId device id
     * @param values values for user list preference
     */
    private fun savePreference(appId: String,
                               envId: String,
                               widgetDataGenyId: String,
                               deviceId: String,
                               values: List<FormValue>,
                               docType: String) {
        // The whole list passed in is serialized as one entity under the widget's doc id, so the
        // stored JSON always holds the full merged list and not only the newly added values.
        try {
            if (docType.isEmpty()) return  //value is not saved in DB either because its empty set or it doesn't contain list of users/groups

            val entity = DeviceLocalStorageEntity(
                    getDocId(appId, envId, widgetDataGenyId),
                    docType,
                    gsonHelper.toJson(values)
            )

            val dao = findDeviceDao(deviceId) as DeviceLocalStorageDaoV1
            dao.insert(entity)

        } catch (e: Exception) {
            Logger.logException("[UserListPreferenceDao] [saveUserListPreference] Exception occured", e)
        }
    }

    /**
     * Removes both user and group preference records of the device, for every app and environment,
     * by doc type alone.
     */
    fun deleteUserListPreferences(deviceId: String) {
        try {
            val docTypes = listOf("UserListPreference", "GroupListPreference")

            val dao = findDeviceDao(deviceId) as DeviceLocalStorageDaoV1
            dao.deleteByDocTypes(docTypes)
        } catch (e: Exception) {
            Logger.logException("[UserListPreferenceDao] [deleteUserListPreference] " +
                    "exception while deleting user list preference using doc type: ", e)
        }
    }

    /**
     * Passes the widget-less prefix "App_<appId>_<envId>_" to deleteByDocIdPrefix, so records for
     * all widgets of this app and environment are targeted whatever their doc type.
     */
    fun deleteAppUserListPreference(appId: String, envId: String, deviceId: String) {
        try {
            val dao = findDeviceDao(deviceId) as DeviceLocalStorageDaoV1
            dao.deleteByDocIdPrefix(getDocId(appId, envId))
        } catch (e: Exception) {
            Logger.logException("[UserListPreferenceDao] [deleteUserListPreference] " +
                    "exception while deleting user list preference using partial doc id: ", e)
        }
    }

    /**
     * Returns the stored list for one widget, deserialized by its doc type. A missing record, an
     * unknown doc type or any exception gives a new empty ArrayList. createUserListPreference then
     * changes the returned list in place.
     */
    fun getUserListPreference(appId: String,
                              envId: String,
                              widgetDataGenyId: String,
                              deviceId: String): ArrayList<FormValue>{
        val list = ArrayList<FormValue>()
        try {
            val roomDatabase = roomContractManager.getTenantDatabase(deviceId)
            val dao = findDeviceDaoWithTransaction(deviceId, roomDatabase) as DeviceLocalStorageDaoV1
            val entity = dao.getByDocId(getDocId(appId, envId, widgetDataGenyId))

            entity?.let {
                when(entity.docType){
                    "UserListPreference" -> {
                        // The anonymous TypeToken subclass keeps the element type so Gson builds
                        // FormUserValue objects. The cast to ArrayList<FormValue> is unchecked and
                        // holds because FormUserValue is a FormValue.
                        val type = object : TypeToken<ArrayList<FormUserValue>>() {}.type
                        return gsonHelper.fromJson(entity.json, type) as ArrayList<FormValue>
                    }
                    "GroupListPreference" -> {
                        val type = object : TypeToken<ArrayList<Group>>() {}.type
                        return gsonHelper.fromJson(entity.json, type) as ArrayList<FormValue>
                    }
                }
            }
            return list
        } catch (e: Exception) {
            Logger.logException("[UserListPreferenceDao] [getUserListPreference] ", e)
        }
        return list
    }

    /**
     * Builds a map from doc id to deserialized list for every user and group preference record of
     * the device. If an exception happens partway, the entries already added are still returned.
     */
    fun getUserListPreferencesByDevice(deviceId: String): MutableMap<String, List<FormValue>> {
        val map: MutableMap<String, List<FormValue>> = mutableMapOf()
        try {
            val roomDatabase = roomContractManager.getTenantDatabase(deviceId)
            val dao = findDeviceDaoWithTransaction(deviceId, roomDatabase) as DeviceLocalStorageDaoV1
            val docTypes = listOf("UserListPreference", "GroupListPreference")

            val entities = dao.getByDocTypes(docTypes)

            // isNullOrEmpty also covers a null result from the DAO, not just an empty one.
            if (!entities.isNullOrEmpty()) {
                entities.forEach { entity ->
                    var list: List<FormValue>
                    // Records with another doc type add nothing to the map.
                    when(entity.docType){
                        "UserListPreference" -> {
                            val type = object : TypeToken<ArrayList<FormUserValue>>() {}.type
                            list = gsonHelper.fromJson(entity.json, type) as List<FormUserValue>
                            map[entity.docId] = list
                        }
                        "GroupListPreference" ->{
                            val type = object : TypeToken<ArrayList<Group>>() {}.type
                            list = gsonHelper.fromJson(entity.json, type) as List<Group>
                            map[entity.docId] = list
                        }
                    }
                }
            }
            return map

        } catch (e: Exception) {
            Logger.logException("[UserListPreferenceDao] [getUserListPreference] " +
                    "exception while getting user list preference using device id ", e)
            return map
        }
    }

    /**
     * Same mapping as getUserListPreferencesByDevice, but limited to doc ids that start with this
     * app and environment's prefix. Because the query does not filter by doc type, the when below
     * is what drops other record types.
     */
    fun getAppUserListPreferences(appId: String,
                                  envId: String,
                                  deviceId: String): MutableMap<String, List<FormValue>> {

        val map: MutableMap<String, List<FormValue>> = mutableMapOf()

        try {
            val roomDatabase = roomContractManager.getTenantDatabase(deviceId)
            val dao = findDeviceDaoWithTransaction(deviceId, roomDatabase) as DeviceLocalStorageDaoV1
            val entities = dao.getByDocIdPrefix(getDocId(appId, envId))

            if (!entities.isNullOrEmpty()) {
                entities.forEach { entity ->
                    var list: List<FormValue>
                    when(entity.docType){
                        "UserListPreference" -> {
                            val type = object : TypeToken<ArrayList<FormUserValue>>() {}.type
                            list = gsonHelper.fromJson(entity.json, type) as List<FormUserValue>
                            map[entity.docId] = list
                        }
                        "GroupListPreference" ->{
                            val type = object : TypeToken<ArrayList<Group>>() {}.type
                            list = gsonHelper.fromJson(entity.json, type) as List<Group>
                            map[entity.docId] = list
                        }
                    }
                }
            }
            return map

        } catch (e: Exception) {
            Logger.logException("[UserListPreferenceDao] [getUserListPreference] "
                    + "Exception while fetching app specific user list preference", e)
            return map
        }
    }

    /**
     * Expects a response shaped like {"data":[{"key":"...","value":[...]}]}. Each entry whose
     * value array yields at least one user or group becomes one entity, and all entities are
     * inserted together.
     */
    fun saveUserListPreferences(deviceId: String,
                                responseMessage: String) {

        try {
            val list = mutableListOf<DeviceLocalStorageEntity>()
            var jsonObject = JSONObject(responseMessage)
            val jsonArray = jsonObject.getJSONArray("data")

            // An empty "data" array returns before any DAO is fetched.
            if(jsonArray.length() == 0){
                Logger.logDebug("[UserListPreferenceDao] [saveUserListPreference] json array is empty, nothing to save in DB")
                return
            }

            var docTypeOfCurrentValue: String
            var value: JSONObject
            var formValue: FormValue
            var valueArray: JSONArray
            var docIdOfPreference: String
            val len = jsonArray.length()
            var valueCount: Int
            for (i in 0 until len) {
                // Reset for each entry. It ends up holding the type of the last value parsed in
                // that entry: values [user, group] give "GroupListPreference" for the whole entry.
                docTypeOfCurrentValue = ""
                jsonObject = jsonArray.getJSONObject(i)
                // The key is used as the doc id exactly as given, so getUserListPreference finds
                // the record only when the key matches the getDocId form.
                docIdOfPreference = jsonObject.getString("key")
                valueArray = jsonObject.getJSONArray("value")
                // Entries with no values are skipped here. Entries whose values all fail to parse
                // are skipped by the check after the inner loop.
                if(valueArray.length() == 0){
                    continue
                }
                valueCount = valueArray.length()

                val entryValues: MutableList<FormValue> = mutableListOf()
                for (i2 in 0 until valueCount) {
                    value = valueArray.getJSONObject(i2)
                    try {
                        // A user object needs all five keys; if any is missing, the value is tried
                        // as a group instead.
                        formValue = FormUserValue().apply {
                            firstName = value.getString("firstName")
                            lastName = value.getString("lastName")
                            email = value.getString("email")
                            userSysId = value.getString("userSysId")
                            userInitials = value.getString("userInitials")
                        }
                        docTypeOfCurrentValue = "UserListPreference"
                        entryValues.add(formValue)
                    } catch (e: Exception) {
                        Logger.logException("[UserListPreferenceDao] [saveUserListPreference] " +
                                "exception while parsing user list value, start looking for group list value", e)
                        try {
                            val group = Group(value.getString("groupName"),
                                    value.getString("groupSysId"),
                                    value.getString("groupInitials"))
                            docTypeOfCurrentValue = "GroupListPreference"
                            entryValues.add(group)
                        } catch (e2: Exception) {
                            Logger.logException("[UserListPreferenceDao] [saveUserListPreference] exception while parsing group list value", e2)
                        }
                    }

                }

                if(entryValues.isNotEmpty() && docTypeOfCurrentValue.isNotEmpty()) {
                    list.add(DeviceLocalStorageEntity(
                            docIdOfPreference,
                            docTypeOfCurrentValue,
                            gsonHelper.toJson(entryValues)))
                }
            }

            // insertAll runs only when at least one entity was built. A missing "key" or "value"
            // in any entry throws to the outer catch before this point, so nothing from the
            // response is stored.
            if(list.isNotEmpty()){
                val dao = (findDeviceDao(deviceId) as DeviceLocalStorageDaoV1)
                dao.insertAll(list)
            }
        } catch (e: Exception) {
            Logger.logException("[UserListPreferenceDao] [saveUserListPreference] Exception occured", e)
        }
    }

    /**
     * @param appId               -  app id for which user list preference is to be saved
     * @param envId               -  env id for which user list preference is to be saved
     * @param widgetData          -  widget data for which user list preference is to be saved
     * @param deviceId            - device id
     * @param jsonArray           - json array containing users list
     */
    fun createUserListPreference(appId: String,
                                 envId: String,
                                 widgetData: WidgetData,
                                 deviceId: String,
                                 jsonArray: JSONArray) {
        // An empty parse result is only logged. The method still goes on and rewrites the stored
        // list unchanged, trimmed to three.
        val userOrGroupListValues = parseListValues(jsonArray)

        if (userOrGroupListValues.isEmpty()) {
            Logger.logDebug("[UserListPreferenceDao][createUserListPreference]" + " " +
                    "userListValues is empty")
        }

        // The list read from the database is the working list: new values are merged into this
        // same object.
        val userListPreferenceFromDb = getUserListPreference(appId, envId, widgetData.widgetDataGenyId, deviceId)

        var docType = ""

        // Widget types other than user list and group list leave docType empty, so savePreference
        // returns without writing.
        when (widgetData.widgetType) {
            WidgetType.USER_LIST.value -> docType = "UserListPreference"
            WidgetType.GROUP_LIST.value -> docType = "GroupListPreference"
        }

        // With nothing stored, the parsed values are appended in their input order, with no
        // de-duplication among them.
        if (userListPreferenceFromDb.isEmpty()) {
            //if there is no data in db, add items
            userListPreferenceFromDb.addAll(userOrGroupListValues)
        } else {
            //iterate thru list values and then check if they are already present or not
            //if present then remove and re-insert
            //if not present, insert

            for (listValue in userOrGroupListValues) {

                // For each new value, the list is rebuilt without any entry that has the same
                // system id, and the new value is appended last. Example: stored [A, B, C] and new
                // B give [A, C, B], so the newest choices sit at the end.
                val copyArrayList = arrayListOf<FormValue>()

                if (WidgetType.USER_LIST.value == widgetData.widgetType) {
                    for (dbValue in userListPreferenceFromDb) {
                        // The casts assume every stored and new value is a FormUserValue for this
                        // widget type.
                        if ((dbValue as FormUserValue).userSysId != (listValue as FormUserValue).userSysId) {
                            copyArrayList.add(dbValue)
                        }
                    }
                    copyArrayList.add(listValue)
                } else if (WidgetType.GROUP_LIST.value == widgetData.widgetType) {
                    for (dbValue in userListPreferenceFromDb) {
                        if ((dbValue as Group).groupSysId != (listValue as Group).groupSysId) {
                            copyArrayList.add(dbValue)
                        }
                    }
                    copyArrayList.add(listValue)
                } else {
                    // Unreachable in effect for saving: docType is empty here, so the list is
                    // never written.
                    continue
                }

                //assigning arraylist to original array list
                userListPreferenceFromDb.apply {
                    clear()
                    addAll(copyArrayList)
                }
            }
        }

        try {
            // Keeps only the last three entries by removing from the front. Example: size 5 gives
            // n = 2, so indexes 0 and 0 are removed and the three most recently added values stay.
            if (userListPreferenceFromDb.size > 3) {
                val n = userListPreferenceFromDb.size - 3
                for (i in 0 until n) {
                    userListPreferenceFromDb.removeAt(0)
                }
            }
        } catch (ex: JSONException) {
            Logger.logException("[UserListPreferenceDao][createUserListPreference] exception while removing extra users from the list", ex)
        }

        // Writes the trimmed list under this widget's doc id; with an empty docType nothing is
        // written.
        savePreference(appId, envId, widgetData.widgetDataGenyId, deviceId, userListPreferenceFromDb, docType)
    }
}
