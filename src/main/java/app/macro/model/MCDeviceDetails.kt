/*
 * Holds a flat record of device, network, storage and enrollment attributes as mutable strings
 * that Gson reads from and writes to JSON, each under a key equal to its property name. Every
 * property except the last three starts as a fixed token wrapped in percent signs. A freshly built
 * instance therefore serializes to an object of those literal tokens, and nothing in this class
 * replaces them.
 */
package app.macro.model

import com.google.gson.annotations.SerializedName

/**
 * Because every constructor parameter has a default, Kotlin also emits a no-argument constructor
 * on the JVM, which Gson uses when deserializing. A key missing from the input JSON therefore
 * leaves that property at its token or empty string. For example, MCDeviceDetails(model = "X")
 * serializes with "model":"X" but "macAddress":"%MAC%". A property can be renamed without changing
 * the JSON shape as long as its SerializedName stays the same. The generated equals, hashCode and
 * copy cover every field.
 */
data class MCDeviceDetails (

    @SerializedName("deviceDateTime")
    var deviceDateTime: String = "%DEVICE_DATE_TIME%",
    @SerializedName("deviceId")
    var deviceId: String = "%DeviceID%",
    @SerializedName("macAddress")
    var macAddress: String = "%MAC%",
    @SerializedName("manufacturer")
    var manufacturer: String = "%MANUFACTURER%",
    @SerializedName("model")
    var model: String = "%MODEL%",
    @SerializedName("platform")
    var platform: String = "%PLATFORM%",
    @SerializedName("serialNumber")
    var serialNumber: String = "%SERIALNUM%",
    @SerializedName("enrolledUserDomain")
    var enrolledUserDomain: String = "%ENROLLEDUSER_DOMAIN%",
    @SerializedName("enrolledUserEmail")
    var enrolledUserEmail: String = "%ENROLLEDUSER_EMAIL%",
    @SerializedName("enrolledUserUPN")
    var enrolledUserUPN: String = "%ENROLLEDUSER_UPN%",
    @SerializedName("enrolledUserUsername")
    var enrolledUserUsername: String = "%ENROLLEDUSER_USERNAME%",
    @SerializedName("esn")
    var esn: String = "%ESN%",
    @SerializedName("iccid")
    var iccid: String = "%ICCID%",
    @SerializedName("imei")
    var imei: String = "%IMEI%",
    @SerializedName("imsi")
    var imsi: String = "%IMSI%",
    @SerializedName("ipAddress")
    var ipAddress: String = "%IP%",
    @SerializedName("osVersion")
    var osVersion: String = "%OS%",
    @SerializedName("phoneNumber")
    var phoneNumber: String = "%PHONENUMBER%",
    @SerializedName("sdCard")
    var sdCard: String = "%SDCARD%",
    @SerializedName("hostName")
    var hostName: String = "%HOSTNAME%",
    @SerializedName("battery")
    var battery : String = "%battery%",
    @SerializedName("mc")
    var mc : String = "%mc%",
    @SerializedName("mcDSList")
    var mcDSList : String = "%mcdslist%",
    @SerializedName("fileSync")
    var fileSync : String = "%filesync%",
    @SerializedName("kioskData")
    var kioskData : String = "%kioskdata%",
    @SerializedName("logPath")
    var logPath : String = "%logpath%",
    @SerializedName("mcDevLocation")
    var mcDevLocation : String = "%mcdevlocation%",
    @SerializedName("mcSiteName")
    var mcSiteName : String = "%mcsitename%",
    @SerializedName("pkg")
    var pkg : String = "%pkg%",
    @SerializedName("rssi")
    var rssi : String = "%rssi%",
    @SerializedName("sharedData")
    var sharedData : String = "%shareddata%",
    @SerializedName("removableSDCard")
    var removableSDCard : String = "%removablesdcard%",
    @SerializedName("removableSDCardAgentFilesDirectory")
    var removableSDCardAgentFilesDirectory : String = "%removablesdcard_agent_files_directory%",
    @SerializedName("ssid")
    var ssid : String = "%ssid%",
    @SerializedName("tmp")
    var tmp : String = "%tmp%",
    @SerializedName("scripts")
    var scripts : String = "%scripts%",
    @SerializedName("knoxLog")
    var knoxLog : String = "%knoxlog%",
    @SerializedName("exposed")
    var exposed : String = "%exposed%",
    @SerializedName("personalizedDeviceName")
    var personalizedDeviceName : String = "",
    @SerializedName("lockScreenMessage")
    var lockScreenMessage : String = "",
    @SerializedName("deviceName")
    var deviceName : String = ""

)
