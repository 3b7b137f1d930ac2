/*
 * Holds the fixed keys, codes, limits, format templates and identifiers that other parts of the
 * program share, grouped in the outer class and in nested static holder classes. It has no
 * behaviour and keeps no state beyond these values. Every static final field set from a literal is
 * a compile-time constant, so javac copies its value into each class that reads it, and a change
 * here takes effect there only after those classes are recompiled. Several names in different
 * groups hold the same string or number: they compare equal, yet changing one leaves its twins as
 * they were. Timeouts.timeoutMillis is the only field that is not final, and it is read at run
 * time.
 */
package app.constants;

/**
 * Centralized constants for the agent application.
 */
public final class AppConstants {

    /**
     * The class is also final, so this private constructor leaves ordinary code no way to create
     * an instance or a subclass. Every member is reached statically, as AppConstants.name or
     * AppConstants.Nested.name.
     */
    private AppConstants() {
        // Private constructor to prevent instantiation
    }

    // ==================== App Identifiers ====================

    /**
     * App identifier keys
     */
    public static final class AppDetailKeys {
        /**
         * appIdKey here equals the outer AppConstants.appIdKey and AppConstants.appId, all
         * "appId". tenantIdKey and environmentIdKey likewise equal the outer tenantId and
         * environmentId, so a value written under one name is found under the other.
         */
        public static final String appIdKey = "appId";
        public static final String environmentIdKey = "environmentId";
        public static final String tenantIdKey = "tenantId";
        public static final String deploymentIdKey = "deploymentId";
        public static final String aIdKey = "aId";
        public static final String eIdKey = "eId";
        /**
         * The stored string spells MC in capitals and map or JSON key lookups compare
         * case-sensitively, so writers and readers must agree on this exact text. The outer
         * isMcManaged holds "isMCManaged", which is a different key.
         */
        public static final String isMcManagedSnapApp = "isMCManagedSnapApp";
    }

    // ==================== Device Information Keys ====================

    /**
     * Device information keys for JSON serialization
     */
    public static final class DeviceInfoKeys {
        // Main category keys
        public static final String deviceInfo = "device_info";
        /**
         * The category keys use snake_case while the specific keys further down use camelCase.
         * JSON object keys are matched exactly, so each must be written and read with the same
         * spelling.
         */
        public static final String hardwareInfo = "hardware_info";
        public static final String networkInfo = "network_info";

        // Common keys
        public static final String deviceInfoKey = "device_info_key";
        public static final String deviceInfoValue = "device_info_value";
        public static final String customAttributeKey = "custom_attribute_key";
        public static final String customAttributeValue = "custom_attribute_value";

        // Specific device info keys
        public static final String serialNumber = "serialNumber";
        public static final String allLocalActiveIpAddresses = "allLocalActiveIpAddresses";
        public static final String macAddress = "macAddress";
        /**
         * deviceIdName holds "deviceId", the same text as the outer deviceIdKey and deviceId.
         * deviceNameName matches the outer deviceNameKey, so these keys address the same field
         * whichever group they are taken from.
         */
        public static final String deviceIdName = "deviceId";
        public static final String deviceNameName = "deviceName";

        /**
         * The class is final and this is its only constructor, so the holder can be neither
         * instantiated nor extended from outside AppConstants.
         */
        private DeviceInfoKeys() {
            // Prevent instantiation
        }
    }

    // ==================== File and Path Constants ====================

    public static final String debugFolder = "debugFolder";
    /**
     * zipExtension includes the leading dot but gifExtension does not. So "report" + zipExtension
     * gives "report.zip", while a gif name needs the dot added: "anim" + "." + gifExtension gives
     * "anim.gif".
     */
    public static final String zipExtension = ".zip";
    public static final String gifExtension = "gif";
    /**
     * pathSeparator is a fixed "/" rather than File.separator, so paths built with it always use a
     * forward slash.
     */
    public static final String pathSeparator = "/";
    /**
     * snapPath starts with its own slash: "/data" + snapPath gives "/data/Snap", while a base that
     * already ends in "/" gives "/data//Snap".
     */
    public static final String snapPath = "/Snap";
    public static final String suBinaryPath = "/system/xbin/su";
    public static final String localUrlsSavedInPreference = "local_urls_saved_in_preference";
    public static final String imageNotLoadedFile = "image_not_loaded.jpg";
    public static final String finalCommonNameFile = "final_common_name.txt";
    public static final String finalJobTitleFile = "final_job_title.txt";
    public static final String photoTraversalPath = "photo:../../../../";
    public static final String runtimeFile = "RUNTIMEFILE";
    /**
     * Prepending it to a file name gives, for example, "thumb_" + "a.jpg" = "thumb_a.jpg".
     * Dropping the first six characters of such a name recovers the original.
     */
    public static final String thumbnailPrefix = "thumb_";

    // ==================== Network and Communication ====================

    public static final String workOnCellular = "workoncellular";
    /**
     * These keys are all lower case while fcmTokenUpdated mixes cases. Stored keys are
     * case-sensitive, so "fcmtokenUpdated" and "fcmtokenupdated" would be two different entries.
     */
    public static final String workOnRoaming = "workonroaming";
    public static final String fcmToken = "fcmtoken";
    public static final String fcmTokenUpdated = "fcmtokenUpdated";
    /**
     * The event names are kebab-case strings. A sender and its receiver match only when both use
     * the identical string, so both sides must refer to the same constant.
     */
    public static final String fetchAnnouncementEvent = "fetch-announcement-event";
    public static final String updateUiEvent = "update-ui-event";
    public static final String updateMessagesEvent = "update-messages-event";
    public static final String newAppsNotAvailableEvent = "new-apps-not-available-event";
    /**
     * Charset lookup by name, as in Charset.forName, ignores case, so "utf-8" resolves to the same
     * charset as "UTF-8". StandardCharsets.UTF_8 gives that charset without a lookup.
     */
    public static final String utf8Charset = "utf-8";
    /**
     * In java.util.regex "." does not match line terminators unless DOTALL is set. So
     * "a\nb".matches(anyMatchRegex) is false, while any single-line string, the empty string
     * included, matches.
     */
    public static final String anyMatchRegex = ".*";
    /**
     * The trailing space is part of the prefix: bearerPrefix + "abc" gives "Bearer abc", the shape
     * of a bearer Authorization header value. Adding another space when concatenating would double
     * it.
     */
    public static final String bearerPrefix = "Bearer ";
    public static final String callAborted = "call_aborted";
    public static final String globalAssetsSyncEnd = "global_assets_sync_end";

    // ==================== URL Schemes and Protocols ====================

    public static final String httpsScheme = "https";
    /**
     * URI scheme names are case-insensitive, but these constants are lower case and String.equals
     * is not. Comparing a scheme that arrives as "HTTPS" against httpsScheme therefore needs
     * equalsIgnoreCase to match.
     */
    public static final String httpScheme = "http";
    public static final String aboutBlankUrl = "about:blank";
    public static final String openCatalogue = "www";
    public static final String openCatalogueAction = "OPEN_CATALOGUE";
    /**
     * marketDetailsUrl ends at "id=", so the full URI comes from appending an application id, e.g.
     * marketDetailsUrl + "a.b.c". marketAppUrl on the next line is a plain key name, not a URI.
     */
    public static final String marketDetailsUrl = "market://details?id=";
    public static final String marketAppUrl = "marketAppUrl";

    // ==================== API Response and Error Codes ====================

    public static final int httpCreated = 201;
    /**
     * httpCreated, httpAccepted and httpNotFound hold the standard HTTP status numbers as ints.
     * notFoundCode holds the same 404 as text so a code held as a string can be compared with
     * equals: "404".equals(String.valueOf(httpNotFound)) is true.
     */
    public static final int httpAccepted = 202;
    public static final int httpNotFound = 404;
    public static final String notFoundCode = "404";

    // ==================== String Literals and Values ====================

    public static final String trueString = "true";
    /**
     * Matching these with equals is case-sensitive, so "True" does not equal trueString, though
     * Boolean.parseBoolean("True") returns true. zeroString and thirtyString are text, so "30" and
     * "030" are unequal strings even though both parse to 30.
     */
    public static final String falseString = "false";
    public static final String zeroString = "0";
    public static final String unknownValue = "Unknown";
    public static final String naValue = "NA";
    public static final String thirtyString = "30";

    // ==================== Numeric Constants ====================

    public static final int bufferSize = 1024;
    /**
     * bufferSize and kilobyte are both 1024 but independent of each other. megabyte is 1024 * 1024
     * = 1048576 and bufferSizeLarge is 8 * 1024 = 8192, so megabyte / kilobyte is exactly 1024
     * with no remainder.
     */
    public static final int kilobyte = 1024;
    public static final int megabyte = 1048576;
    public static final int bufferSizeLarge = 8192;
    /**
     * defaultRequestCode, requestCodeGallery and requestCodeCamera hold three distinct ints, 55,
     * 133 and 134, so an == test or a switch on a received value tells them apart. A new code must
     * avoid these values to stay distinguishable.
     */
    public static final int defaultRequestCode = 55;
    public static final int zeroInt = 0;
    /**
     * oneCount, minimumCount, oneValue and oneInt all hold 1. Since they are equal compile-time
     * constants, javac rejects any two of them as case labels in one switch, reporting a duplicate
     * label.
     */
    public static final int oneCount = 1;
    public static final int tenCount = 10;
    public static final int percentMax = 100;
    public static final int maxListSize = 50;
    public static final int maxAttempts = 2;
    /**
     * retryCount and retryLimit both hold 3, while maxAttempts holds 2 and noRetries 0. They are
     * separate constants, so a loop bounded by one is unaffected by editing another.
     */
    public static final int retryCount = 3;
    public static final int retryLimit = 3;
    public static final int minimumCount = 1;
    /**
     * maxItemCount is 100000, well inside int range. maxListSize 50 and pageLimit 2 are small
     * positive bounds. Nothing here checks them, so any limit they impose is enforced only by the
     * code that reads them.
     */
    public static final int maxItemCount = 100000;
    public static final int pageLimit = 2;
    public static final int noRetries = 0;
    public static final int requestCodeGallery = 133;
    public static final int requestCodeCamera = 134;
    public static final int oneValue = 1;
    public static final int oneInt = 1;
    /**
     * Integer division by oneThousand truncates toward zero, so 1999 / oneThousand is 1 and -1999
     * / oneThousand is -1. A rounded result needs the remainder handled separately.
     */
    public static final int oneThousand = 1000;

    // ==================== Additional Numeric Constants ====================

    public static final int defaultPoolSize = 4;
    /**
     * defaultPoolSize, maxConnections and maxParallel each hold 4 as unrelated constants. A size
     * set from one and a limit set from another agree only while both stay at 4.
     */
    public static final int maxConnections = 4;
    public static final int maxParallel = 4;

    // ==================== Formatting Constants ====================

    public static final char commaSeparator = ',';
    /**
     * commaSeparator is a char while its neighbours are strings, so String.split, which takes a
     * regex string, needs String.valueOf(commaSeparator). equalsSign concatenates directly: "k" +
     * equalsSign + "v" gives "k=v".
     */
    public static final String equalsSign = "=";
    /**
     * TimeZone.getTimeZone("GMT") returns the zero-offset zone. The same call also returns GMT for
     * an unrecognised id, so a misspelt id would still yield GMT without an error.
     */
    public static final String gmtZone = "GMT";

    // ==================== Cipher Constants ====================

    public static final String aesAlgorithm = "AES";
    /**
     * aesAlgorithm names the key algorithm, suitable for SecretKeySpec or KeyGenerator, and
     * aesGcmTransformation is the full Cipher.getInstance string. GCM needs no padding and takes
     * its IV and tag length through GCMParameterSpec. The tag is appended to the ciphertext, and
     * decryption throws AEADBadTagException when data or tag do not match. Each encryption under
     * one key needs an IV not used before with that key.
     */
    public static final String aesGcmTransformation = "AES/GCM/NoPadding";

    // ==================== Time and Polling Constants ====================

    public static final long pollIntervalMs = 3;

    // ==================== Build and Environment Constants ====================

    public static final String debugBuild = "debug";
    /**
     * The build names are lower case and the environment name is capitalised. productionEnv
     * matches a value under equals only when the case is exactly "Production".
     */
    public static final String releaseBuild = "release";
    public static final String productionEnv = "Production";
    public static final String androidPlatform = "ANDROID";

    // ==================== Status and State Constants ====================

    public static final String activeStatus = "Active";
    /**
     * The status strings are capitalised words, so "active".equals(activeStatus) is false. Values
     * compared with these must keep the same capitalisation.
     */
    public static final String pausedStatus = "Paused";
    public static final String deletedStatus = "Deleted";
    public static final String updatedStatus = "Updated";

    // ==================== Form Field Types ====================

    public static final String checkboxListType = "checkboxlist";
    /**
     * The field types mix spelling styles: all-lower "checkboxlist" beside "ListView", and "jint"
     * beside "Jstring". An equals check against a type read from data must use these exact
     * spellings, whereas equalsIgnoreCase would treat "Jimage" and "jimage" as one.
     */
    public static final String radioButtonListType = "radiobuttonlist";
    public static final String dropdownType = "dropdown";
    public static final String dynamicDropdownType = "dynamicdropdown";
    public static final String listViewType = "ListView";
    public static final String photoType = "photo";
    public static final String editPhotoType = "editphoto";
    public static final String typeInt = "jint";
    public static final String typeString = "Jstring";
    public static final String typeBlob = "jblob";
    public static final String typeFloat = "jfloat";
    public static final String typeImage = "Jimage";
    public static final String typeAudio = "Jaudio";
    public static final String typeFile = "Jfile";
    /**
     * audioType and imageType are upper-case "AUDIO" and "IMAGE". They are separate from the
     * j-prefixed typeAudio and typeImage, so the two sets never compare equal to each other.
     */
    public static final String audioType = "AUDIO";
    public static final String imageType = "IMAGE";
    public static final String optionKey = "key";
    /**
     * optionValueKey, dropdownValueKey, dynamicDropdownValueKey and the later valueKey all hold
     * "value", and dropdownValKey and valKey both hold "val". A switch using two of the "value"
     * names as case labels fails to compile, and a map entry stored under one is read through any
     * other.
     */
    public static final String optionValueKey = "value";
    public static final String dropdownValKey = "val";
    public static final String dropdownValueKey = "value";
    public static final String dynamicDropdownValueKey = "value";
    /**
     * keyField is "Key" with a capital K while optionKey is "key", so as map or JSON keys they are
     * distinct.
     */
    public static final String keyField = "Key";

    // ==================== Shared Preference Keys ====================

    public static final String securePin = "securePin";
    /**
     * The secure PIN keys differ only in their suffix, and each names a separate stored entry.
     * Reading one therefore does not depend on any other of them having been written.
     */
    public static final String securePinMandatory = "securePinMandatory";
    public static final String securePinLength = "securePinLength";
    public static final String resetPin = "resetPin";
    public static final String securePinOffer = "securePinOffer";
    public static final String securePinEnable = "securePinEnable";
    public static final String tenantOrder = "tenantOrder";
    public static final String serverVersion = "serverVersion";
    public static final String currentVersionCode = "currentVersionCode";
    public static final String isHttpsEnforced = "isHttpsEnforced";
    public static final String dontShowUpgradeVersions = "dontShowUpgradeVersions";
    public static final String upgradeAvailable = "upgradeAvailable";
    public static final String upgradeVersionAvailable = "upgradeVersionAvailable";
    /**
     * SkipOnBoardingScreen starts with a capital while most keys here start lower case. isSuccess
     * and IsSuccessful are two different keys, not case variants of one. A key read with a
     * different case or spelling finds nothing.
     */
    public static final String skipOnBoardingScreen = "SkipOnBoardingScreen";
    public static final String generalNotification = "generalNotification";
    public static final String isSuccess = "isSuccess";
    public static final String pendingChangesCount = "pendingChangesCount";
    public static final String isSuccessful = "IsSuccessful";
    public static final String deviceSystemDetailUpdateStatus = "deviceSystemDetailUpdateStatus";
    public static final String disableOptionalUpgrade = "disableOptionalUpgrade";
    public static final String forceUpdate = "forceUpdate";
    public static final String appsInfoUpdate = "appsinfoupdate";
    public static final String deviceOnboarding = "deviceOnboarding";
    public static final String isMcManaged = "isMCManaged";
    public static final String isMcInstanceUpdatedToServer = "isMCInstanceUpdatedToServer";
    public static final String isMcLockdownApplied = "isMCLockdownApplied";
    public static final String mcDeviceId = "mcDeviceId";
    public static final String mcDeviceName = "mcDeviceName";
    public static final String mcInstanceId = "mcInstanceId";
    public static final String mcDeviceLicense = "mcDeviceLicense";
    public static final String formDataGenyId = "formdatagenyid";
    public static final String refresh = "refresh";
    public static final String update = "update";
    public static final String deleteDeviceUser = "deleteDeviceUser";
    public static final String enrollmentPasswordRequired = "enrollmentPasswordRequired";
    public static final String updateAppState = "UpdateAppState";
    public static final String tenantUpgradeDetails = "TENANT_UPGRADE_DETAILS";
    public static final String editRecordId = "editRecordId";
    public static final String hardLogout = "hardLogout";
    /**
     * Keys in this block follow three styles: camelCase, upper case with a KEY_ prefix, and
     * snake_case such as deploymentsDetails. The stored name is the string, not the field, so
     * renaming a field is harmless but editing a string strands any entry already saved under the
     * old one.
     */
    public static final String keyIsCatalogueSyncRequired = "KEY_IS_CATALOGUE_SYNC_REQUIRED";
    public static final String hideBlockedApps = "hideBlockedApps";
    public static final String lockJsonError = "lockJsonError";
    public static final String encryptionKeyName = "encryptionKey";
    public static final String autoEnroll = "autoEnroll";
    public static final String keyReorderDeviceContainers = "KEY_REORDER_DEVICE_CONTAINERS";
    public static final String keyDeletedDevicesList = "KEY_DELETED_DEVICES_LIST";
    public static final String keyExistingAppVersion = "KEY_EXISTING_APP_VERSION";
    public static final String keyUpgradeInProgress = "KEY_UPGRADE_IN_PROGRESS";
    public static final String keyDeploymentId = "KEY_DEPLOYMENT_ID";
    public static final String keyForceUpgradeEnabled = "KEY_FORCE_UPGRADE_ENABLED";
    public static final String keyTenantUpgradeInProgress = "KEY_TENANT_UPGRADE_IN_PROGRESS";
    public static final String startupFragmentNeedsToDisplay = "startupFragmentNeedsToDisplay";
    public static final String keyGalleryImageNoLocationDialogNotShow = "KEY_GALLERY_IMAGE_NO_LOCATION_DIALOG_NOT_SHOW";
    public static final String keyCameraImageNoLocationDialogNotShow = "KEY_CAMERA_IMAGE_NO_LOCATION_DIALOG_NOT_SHOW";
    public static final String doNotShowDefaultErrorMessage = "don_not_show_default_error_message";
    public static final String storageLimitExceeded = "storageLimitExceeded";
    public static final String syncLog = "syncLog";
    public static final String appStateResponse = "appStateResponse";
    public static final String passwordKey = "password";
    public static final String stateKey = "state";
    public static final String typeKey = "type";
    public static final String sourceKey = "source";
    public static final String keyAssets = "keyAssets";
    public static final String shortcutIntent = "shortcutIntent";
    public static final String appAnnouncementId = "AppAnnouncementId";
    public static final String deploymentsDetails = "deployments_details";
    public static final String enrolledDevices = "enrolled_devices";

    // ==================== AWS and Token Constants ====================

    public static final String tenantIdpAccessToken = "tenantIdpAccessToken";
    /**
     * The three tenantIdp keys differ only in their suffix. They are separate entries, so one can
     * be present while another is absent.
     */
    public static final String tenantIdpRefreshToken = "tenantIdpRefreshToken";
    public static final String tenantIdpLoginUrl = "tenantIdpLoginUrl";

    // ==================== Environment and Tenant Constants ====================

    public static final String searchId = "searchId";
    public static final String tenantGuid = "tenantGuid";
    /**
     * Header names are case-insensitive in HTTP, so "Authorization" and "authorization" name the
     * same header. A bearer value for it is bearerPrefix followed by the token.
     */
    public static final String authorizationHeader = "Authorization";
    public static final String workflowAlert = "workflowAlert";
    public static final String deviceCatalog = "deviceCatalog";
    public static final String tenantType = "Tenant";
    public static final String appType = "App";
    public static final String groupChanged = "GroupChanged";

    // ==================== Preferences Keys ====================

    public static final String primaryColor = "PrimaryColor";
    public static final String statusBarColor = "StatusBarColor";
    public static final String deviceNameKey = "deviceName";
    public static final String userName = "userName";
    public static final String userAuthType = "userAuthType";
    public static final String deviceIdKey = "deviceId";
    public static final String syncStart = "Sync_Start";
    public static final String updateRecord = "Update_Record";
    public static final String syncEnd = "Sync_End";
    public static final String environmentId = "environmentId";
    public static final String isTenantArchived = "isTenantArchived";
    public static final String isTenantDeleted = "isTenantDeleted";
    public static final String deviceLicenseDetailsRequired = "deviceLicenseDetailsRequired";
    public static final String awsToken = "awsToken";
    public static final String awsTokenExpireAt = "awsTokenExpireAt";
    public static final String isBlocked = "isBlocked";

    // ==================== Intent Actions ====================

    public static final String actionKey = "action";
    /**
     * The action strings all differ, so an equals-based dispatch picks exactly one of them. The
     * four pin-lock values all begin with ACTION_PIN_LOCK_ACTIVITY, and ACTION_LOGIN_ACTIVITY
     * begins ACTION_LOGIN_ACTIVITY_DELETE_DEVICE, so a startsWith test would match more than one.
     */
    public static final String actionLoginActivityDeleteDevice = "ACTION_LOGIN_ACTIVITY_DELETE_DEVICE";
    public static final String actionLoginActivity = "ACTION_LOGIN_ACTIVITY";
    public static final String actionPinLockActivity = "ACTION_PIN_LOCK_ACTIVITY";
    public static final String actionPinLockDeviceDeactivate = "ACTION_PIN_LOCK_ACTIVITY_DEVICE_DEACTIVATE";
    public static final String actionPinLockTenantArchive = "ACTION_PIN_LOCK_ACTIVITY_TENANT_ARCHIVE";
    public static final String actionPinLockDeleteTenantDialog = "ACTION_PIN_LOCK_ACTIVITY_DELETE_TENANT_DIALOG";
    public static final String actionSplashActivity = "ACTION_SPLASH_ACTIVITY";
    public static final String actionHandleWorkflowNotificationClick = "actionHandleWorkflowNotificationClick";
    public static final String actionHandleAccessTypeChanged = "actionHandleAccessTypeChanged";

    // ==================== Broadcast Constants ====================

    public static final String announcementUpdateBroadcast = "announcementUpdateBroadcast";
    /**
     * announcementUpdateBroadcast and announcementsUpdateBroadcast differ by one letter and are
     * distinct strings. announcementKey and announcementType both hold "announcement", so they
     * equal each other.
     */
    public static final String announcementsUpdateBroadcast = "announcementsUpdateBroadcast";
    public static final String announcementKey = "announcement";
    public static final String announcementType = "announcement";

    // ==================== Pulled Assets ====================

    public static final String pulledGlobalAssets = "pulledGlobalAssets";
    public static final String assetClickedIndex = "assetClickedIndex";

    // ==================== Tenant Upgrade Constants ====================

    public static final String hideForceUpgradeAction = "hideForceUpgradeAction";
    public static final String lastUpdatedOsVersion = "lastUpdatedOsVersion";
    public static final String lastUpdatedAgentVersion = "lastUpdatedAgentVersion";
    public static final String lastUpdatedWebViewVersion = "lastUpdatedWebViewVersion";
    public static final String lastUpdatedDeviceRam = "lastUpdatedDeviceRam";
    public static final String lastUpdatedBuildNumber = "lastUpdatedBuildNumber";

    // ==================== Bundle and Intent Keys ====================

    public static final String intentKillSelfLockdownLauncherFired = "INTENT_KILL_SELF_LOCKDOWN_LAUNCHER_FIRED";
    /**
     * Some values in this block carry an INTENT_EXTRA_ prefix and others do not, such as
     * actionHandleAnnouncementClick and lockdownLauncherUsed. Extras are looked up by exact key,
     * so it is the value string, not the field name, that must match on both sides.
     */
    public static final String actionHandleAnnouncementClick = "actionHandleAnnouncementClick";
    public static final String isLastViewAnAgentView = "INTENT_EXTRA_IS_LAST_VIEW_AN_AGENT_VIEW";
    public static final String lastViewTaskId = "INTENT_EXTRA_LAST_VIEW_TASK_ID";
    public static final String extraTenantName = "INTENT_EXTRA_TENANT_NAME";
    public static final String lockdownLauncherUsed = "lockdownLauncherUsed";
    public static final String intentExtraLockdownInProgress = "INTENT_EXTRA_LOCKDOWN_IN_PROGRESS";
    public static final String deviceStartUp = "deviceStartUp";
    public static final String intentExtraPrefilledEnrollmentId = "INTENT_EXTRA_PREFILLED_ENROLLMENT_ID";
    public static final String intentExtraAutoEnrollmentType = "INTENT_EXTRA_AUTO_ENROLLMENT_TYPE";
    public static final String intentExtraPrefilledDeploymentId = "INTENT_EXTRA_PREFILLED_DEPLOYMENT_ID";
    public static final String intentExtraParent = "INTENT_EXTRA_PARENT";
    public static final String intentExtraAppEnvironmentId = "INTENT_EXTRA_APP_ENVIRONMENT_ID";
    public static final String intentExtraExternalWidgetConfig = "INTENT_EXTRA_EXTERNAL_WIDGET_CONFIG";
    public static final String intentExtraSearchResult = "INTENT_EXTRA_SEARCH_RESULT";
    public static final String intentExtraDeviceName = "INTENT_EXTRA_DEVICE_NAME";
    public static final String intentExtraDestinationFilePath = "INTENT_EXTRA_DESTINATION_FILE_PATH";
    /**
     * The device and tenant strings come in pairs, one with an INACTIVE_ segment, e.g.
     * INTENT_DEVICE_DELETED and INTENT_INACTIVE_DEVICE_DELETED. The two are different strings, so
     * handling one does not handle the other. intentTenantDeleted has no INACTIVE_ partner among
     * these constants.
     */
    public static final String intentDeviceDeleted = "INTENT_DEVICE_DELETED";
    public static final String intentInactiveDeviceDeleted = "INTENT_INACTIVE_DEVICE_DELETED";
    public static final String intentDeviceBlocked = "INTENT_DEVICE_BLOCKED";
    public static final String intentInactiveDeviceBlocked = "INTENT_INACTIVE_DEVICE_BLOCKED";
    public static final String intentTenantArchived = "INTENT_TENANT_ARCHIVED";
    public static final String intentInactiveTenantArchived = "INTENT_INACTIVE_TENANT_ARCHIVED";
    public static final String intentTenantDeleted = "INTENT_TENANT_DELETED";

    // ==================== Messages ====================

    public static final String replicationSession = "ReplicationSession";

    // ==================== General Constants ====================

    public static final String agentApiVersionKey = "AGENT_API_VERSION";
    public static final String showErrorOnLockdownScreen = "SHOW_ERROR_ON_LOCKDOWN_SCREEN";
    public static final String appInstallSuccess = "APP_INSTALL_SUCCESS";
    public static final String appInstallFailed = "APP_INSTALL_FAILED";
    public static final String appUpdateSuccess = "APP_UPDATE_SUCCESS";
    public static final String appUpdateFailed = "APP_UPDATE_FAILED";
    public static final String appDeleteSuccess = "APP_DELETE_SUCCESS";
    public static final String appActivateSuccess = "APP_ACTIVATE_SUCCESS";
    public static final String appActivateFailed = "APP_ACTIVATE_FAILED";
    public static final String appDeactivateSuccess = "APP_DEACTIVATE_SUCCESS";
    public static final String appInfoUpdateSuccess = "APP_INFO_UPDATE_SUCCESS";
    public static final String appRemovedFromGroup = "APP_REMOVED_FROM_GROUP";
    /**
     * The six APP_SOURCE_ values share one prefix that none of the APP_ result codes above begin
     * with, so startsWith("APP_SOURCE_") separates the two groups. Within the group each value is
     * matched by equals.
     */
    public static final String appSourceLockdown = "APP_SOURCE_LOCKDOWN";
    public static final String appSourceCatalog = "APP_SOURCE_CATALOG";
    public static final String appSourceWithinApp = "APP_SOURCE_WITHIN_APP";
    public static final String appSourceShortcut = "APP_SOURCE_SHORTCUT";
    public static final String appSourceWithinBusinessApp = "APP_SOURCE_WITHIN_BUSINESS_APP";
    public static final String appSourceJsApi = "APP_SOURCE_JS_API";
    public static final String imageSource = "ImageSource";
    public static final String appsData = "appsdata";
    public static final String sGateway = "sgateway";
    /**
     * The tenantEnrollment keys all start with TENANT_ENROLLMENT_ and are spelt out in full. A
     * lookup needs the complete key; nothing here builds them from the prefix.
     */
    public static final String tenantEnrollmentRegionName = "TENANT_ENROLLMENT_REGION_NAME";
    public static final String tenantEnrollmentClientSecret = "TENANT_ENROLLMENT_CLIENT_SECRET";
    public static final String tenantEnrollmentToken = "TENANT_ENROLLMENT_TOKEN";
    public static final String tenantEnrollmentRefreshToken = "TENANT_ENROLLMENT_REFRESH_TOKEN";
    public static final String tenantEnrollmentApiServerUri = "TENANT_ENROLLMENT_API_SERVER_URI";
    public static final String tenantEnrollmentTempBucketName = "TENANT_ENROLLMENT_TEMP_BUCKET_NAME";
    public static final String tenantEnrollmentIdentityPoolId = "TENANT_ENROLLMENT_IDENTITY_POOL_ID";
    public static final String tenantEnrollmentDeveloperProviderName = "TENANT_ENROLLMENT_DEVELOPER_PROVIDER_NAME";
    public static final String tenantEnrollmentDataSyncApiUri = "TENANT_ENROLLMENT_DATA_SYNC_API_URI";
    public static final String tenantEnrollmentAgentApiUri = "TENANT_ENROLLMENT_AGENT_API_URI";
    public static final String snapDeploymentDetails = "SNAP_DEPLOYMENT_DETAILS";
    public static final String snapType = "Snap";
    /**
     * lastAgentApiVersion differs from agentApiVersionKey by its LAST_ prefix, so the two are
     * separate entries that can be stored at the same time.
     */
    public static final String lastAgentApiVersion = "LAST_AGENT_API_VERSION";
    public static final String intentDeleteUnenrollTenantWhenOffline = "INTENT_DELETE_UNENROLL_TENANT_WHEN_OFFLINE";
    public static final String intentUnenrollTenantDeviceDeleted = "INTENT_UNENROLL_TENANT_DEVICE_DELETED";
    public static final String intentUnenrollTenantDeviceBlocked = "INTENT_UNENROLL_TENANT_DEVICE_BLOCKED";
    public static final String intentShowDeleteDeviceProgress = "INTENT_SHOW_DELETE_DEVICE_PROGRESS";
    public static final String keyShouldShowActiveTenant = "KEY_SHOULD_SHOW_ACTIVE_TENANT";
    public static final String intentResetPinServer = "INTENT_RESET_PIN_SERVER";
    /**
     * emptyDeviceId is itself a non-empty marker string, so a check for it must use equals;
     * isEmpty returns false for it.
     */
    public static final String emptyDeviceId = "EMPTY_DEVICE_ID";
    public static final String shouldLaunchPinOnRelaunch = "shouldLaunchPINOnRelaunch";
    public static final String relaunchPinSource = "relaunchPINSource";
    public static final String activeTenantId = "activeTenantId";
    public static final String activeDeviceId = "activeDeviceId";
    /**
     * The section names are upper-case single words, and deleteTenant and unenrollTenant are two
     * separate operation names. Each compares equal only to itself.
     */
    public static final String enrollmentSection = "ENROLLMENT";
    public static final String catalogSection = "CATALOG";
    public static final String notificationSection = "NOTIFICATION";
    public static final String settingsSection = "SETTINGS";
    public static final String deleteTenant = "DELETE_TENANT";
    public static final String unenrollTenant = "UNENROLL_TENANT";

    /**
     * statusKey holds "status", the same as StatusFlags.statusKey, so either name reads the same
     * entry.
     */
    public static final String statusKey = "status";

    // ==================== Additional String Constants ====================

    public static final String appNameKey = "appName";
    public static final String messageKey = "message";
    public static final String titleKey = "title";
    /**
     * tenantId, deviceId, appIdKey and appId repeat values already held in AppDetailKeys,
     * DeviceInfoKeys and the preference keys above. appIdKey and appId are two names for "appId"
     * in this same class.
     */
    public static final String tenantId = "tenantId";
    public static final String deviceId = "deviceId";
    public static final String externalUserId = "externalUserId";
    public static final String appIdKey = "appId";
    public static final String appId = "appId";

    // ==================== Additional String Literals ====================

    public static final String errorCodeKey = "errorCode";
    public static final String errorMessageKey = "errorMessage";
    public static final String tenantIdentifier = "tenantIdentifier";
    /**
     * The two image editor path keys differ only in their middle word, output or input. Both
     * values are strings, so swapping them compiles and would go unnoticed until run time.
     */
    public static final String imageEditorOutputFilePath = "image_editor_output_file_path";
    public static final String imageEditorInputFilePath = "image_editor_input_file_path";
    public static final String imageEditorCallerType = "image_editor_caller_type";

    // ==================== Additional Keys ====================

    public static final String dataKey = "data";
    public static final String valueKey = "value";
    public static final String valKey = "val";

    // ==================== Additional Date Format Constants ====================

    public static final String dateFormatDmy = "dd-MM-yyyy";
    /**
     * In these patterns MM is the month number (mm would be minutes), HH is the 0–23 hour, and MMM
     * is the month's short name in the formatter's locale. Text formatted in one locale may
     * therefore fail to parse in another. dateFormatDmy has no time part, so parsing with it
     * yields midnight.
     */
    public static final String dateFormatDmyHm = "dd-MMM-yyyy HH:mm";
    public static final String dateFormatDmyHmsS = "dd-MMM-yyyy HH:mm:ss";
    /**
     * isoDateTimeFormat quotes T as a literal and has no fraction or offset, so the formatter's
     * time zone decides which instant a string denotes. A string with milliseconds or a Z suffix
     * has text after the seconds: DateTimeFormatter.parse rejects it, while
     * SimpleDateFormat.parse(String) stops early and ignores the rest.
     */
    public static final String isoDateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss";

    // ==================== Timeout Values ====================

    public static final class Timeouts {
        /**
         * timeoutMillis is not final, so it is not a compile-time constant. Each read fetches the
         * current value, and any class may assign it, changing it for every later reader. It is
         * not volatile, so a write on one thread is not guaranteed to be seen by another without
         * other synchronisation.
         */
        public static long timeoutMillis = 6000L;

        private Timeouts() {
            // Prevent instantiation
        }
    }

    // ==================== Log Message Templates ====================

    public static final class LogMessages {

        /**
         * String.format fills the %s placeholders in order. tryingEnrollMessage takes three
         * arguments: String.format(tryingEnrollMessage, "u", "f", "v") gives "Trying to enroll;
         * Username=u; DeviceFamily=f; OSVersion=v". Too few arguments throws
         * MissingFormatArgumentException; extra ones are ignored.
         */
        public static final String tryingEnrollMessage = "Trying to enroll; Username=%s; DeviceFamily=%s; OSVersion=%s";
        /**
         * enrollmentSuccessMessage and enrollmentFailedMessage take one argument each,
         * loginSuccessMessage takes three, and loginFailureMessage takes none, so String.format
         * returns that last one unchanged.
         */
        public static final String enrollmentSuccessMessage = "Device enrollment has been successful; Device=%s";
        public static final String enrollmentFailedMessage = "Device enrollment has been failed; Reasons=%s";
        public static final String loginSuccessMessage = "Login successful; Device=%s; DeviceFamily=%s; OSVersion=%s";
        public static final String loginFailureMessage = "Login failure";
        /**
         * serverConnectFailedMessage takes Server then Reason. The app messages below take App
         * then Version, and appCommandIgnoredMessage takes App then Command. Arguments in the
         * wrong order raise no error; they only produce mislabelled text.
         */
        public static final String serverConnectFailedMessage = "Unable to connect to server; Server=%s; Reason=%s";
        public static final String appDownloadFailedMessage = "Unable to download app; App=%s; Version=%s";
        public static final String openingAppMessage = "Opening app; App=%s; Version=%s";
        public static final String catalogueRefreshMessage = "App catalogue refresh due to app launch";
        public static final String appCommandIgnoredMessage = "App is in use. Ignored processing the command; App=%s; Command=%s";
        public static final String appInstalledMessage = "App installed; App=%s; Version=%s";
        public static final String appUpgradedMessage = "App upgraded; App=%s; Version=%s";
        public static final String appDeletedMessage = "App deleted; App=%s; Version=%s";
        public static final String appBlockedMessage = "App blocked; App=%s; Version=%s";
        public static final String appActivatedMessage = "App activated; App=%s; Version=%s";
        /**
         * appSyncInfoMessage takes one argument and has no space around its = sign.
         * catalogueRefreshMessage and debugReportStartMessage contain no placeholder.
         */
        public static final String appSyncInfoMessage = "App Sync Information from server=%s";
        public static final String debugReportStartMessage = "starting to prepare debug report";
        /**
         * pipeFormat and pipeFormatAlt hold the same text, and String.format(pipeFormat, "a", "b")
         * gives "a|b". If an argument itself contains "|", splitting the result yields more than
         * two parts. String.split also needs "\\|", since the pipe is a regex operator.
         */
        public static final String pipeFormat = "%s|%s";
        public static final String pipeFormatAlt = "%s|%s";

        private LogMessages() {
            // Prevent instantiation
        }

        /**
         * Event names are PascalCase single tokens with no spaces, and all of them differ, so an
         * event can be matched by equals alone.
         */
        public static final class LogEventNames {

            public static final String enrollmentEvent = "Enrollment";

            public static final String enrollmentSuccessEvent = "EnrollmentSuccess";

            public static final String enrollmentFailureEvent = "EnrollmentFailure";

            public static final String loginSuccessEvent = "LoginSuccess";

            public static final String loginFailureEvent = "LoginFailure";

            public static final String serverErrorEvent = "ServerError";

            /**
             * Nothing in this class links an event name to a message template; hybridAppOpenEvent
             * and openingAppMessage, for instance, share no text.
             */
            public static final String hybridAppOpenEvent = "HybridAppOpen";

            public static final String appDownloadFailedEvent = "AppDownloadFailed";

            public static final String appCatalogueLaunchRefreshEvent = "AppCatalogueLaunchRefresh";

            public static final String appCommandIgnoredEvent = "AppCommandIgnored";

            public static final String appInstalledEvent = "AppInstalled";

            public static final String appUpdatedEvent = "AppUpdated";

            public static final String appDeletedEvent = "AppDeleted";

            public static final String appBlockedEvent = "AppBlocked";

            public static final String appActivatedEvent = "AppActivated";

            public static final String debugReportSendingEvent = "DebugReportSending";

            public static final String appSyncInfoEvent = "AppSyncInfo";

            public static final String webServerUrlEvent = "WebServerUrl";

            public static final String syncServerUrlEvent = "SyncServerUrl";

            public static final String restServerUrlEvent = "RestServerUrl";

            public static final String unenrollDeviceEvent = "UnenrollDevice";

            private LogEventNames() {
                // Prevent instantiation
            }
        }
    }

    // ==================== Status Code Flags ====================

    public static final class StatusFlags {
        /**
         * statusKey here duplicates the outer AppConstants.statusKey. valueOne, valueTwo and
         * valueThree hold 1, 2 and 3 in ascending order, so a test such as value >= valueTwo
         * admits 2 and 3.
         */
        public static final String statusKey = "status";
        public static final int valueOne = 1;
        public static final int valueTwo = 2;
        public static final int valueThree = 3;

        private StatusFlags() {
            // Prevent instantiation
        }
    }

    // ==================== Task Group Names ====================

    public static final class TaskGroups {

        /**
         * Names ending in Prefix end with "_", so appending an id gives one key:
         * s3DownloadExecuteTaskGroupPrefix + "7" is "S3_DOWNLOAD_EXECUTE_TASK_GROUP_7". Values
         * that begin with "_", like this one, join an id placed before them: "7" +
         * initiateReplicationTaskGroup gives "7_INITIATE_REPLICATION_TASK_GROUP".
         */
        public static final String initiateReplicationTaskGroup = "_INITIATE_REPLICATION_TASK_GROUP";

        public static final String commandsExecuteTaskGroupPrefix = "_COMMANDS_EXECUTE_TASK_GROUP_";

        public static final String customPullReplicationExecuteTaskGroupPrefix = "CUSTOM_PULL_REPLICATION_EXECUTE_TASK_GROUP_";

        public static final String dataSourcePullReplicationExecuteTaskGroupPrefix = "DATA_SOURCE_PULL_REPLICATION_EXECUTE_TASK_GROUP_";

        public static final String s3DownloadExecuteTaskGroupPrefix = "S3_DOWNLOAD_EXECUTE_TASK_GROUP_";

        public static final String customPushReplicationExecuteTaskGroupPrefix = "CUSTOM_PUSH_REPLICATION_EXECUTE_TASK_GROUP_";

        /**
         * workflowPushRequestTaskGroupPrefix and wfPushRequestTaskGroupPrefix are different
         * strings. Names built from them never collide, even with the same appended id.
         */
        public static final String workflowPushRequestTaskGroupPrefix = "WORKFLOW_PUSH_REQUEST_TASK_GROUP_";

        public static final String wfPushRequestTaskGroupPrefix = "WF_PUSH_REQUEST_TASK_GROUP_";

        public static final String s3UploadExecuteTaskGroupPrefix = "S3_UPLOAD_EXECUTE_TASK_GROUP_";

        public static final String workflowAssetUploadTaskGroupPrefix = "WORKFLOW_ASSET_UPLOAD_TASK_GROUP_";

        /**
         * networkPluginAssetUploadTaskGroup has no trailing underscore. Unlike
         * workflowAssetUploadTaskGroupPrefix, it yields the same name every time it is used.
         */
        public static final String networkPluginAssetUploadTaskGroup = "NETWORK_PLUGIN_ASSET_UPLOAD_TASK_GROUP";

        public static final String customSpecificReplicationExecuteTaskGroupPrefix = "CUSTOM_SPECIFIC_REPLICATION_EXECUTE_TASK_GROUP_";

        public static final String fetchEnrollmentDetailsTaskGroup = "FETCH_ENROLLMENT_DETAILS_TASK_GROUP";

        public static final String updateDeviceDetailsTaskGroup = "_UPDATE_DEVICE_DETAILS_TASK_GROUP";

        public static final String updateDeviceSystemDetailsTaskGroup = "UPDATE_DEVICE_SYSTEM_DETAILS_TASK_GROUP";

        public static final String updateAccessTokenTaskGroup = "_UPDATE_ACCESS_TOKEN_TASK_GROUP";

        public static final String updateMcDeviceNameToServer = "_UPDATE_MC_DEVICE_NAME_TO_SERVER";

        public static final String mcLockdownProfileInstallAndRevoke = "_MC_LOCKDOWN_PROFILE_INSTALL_AND_REVOKE";

        public static final String mcLockdownUpdateMcInstanceToServer = "_MC_LOCKDOWN_UPDATE_MC_INSTANCE_TO_SERVER";

        public static final String checkPinStatus = "_CHECK_PIN_STATUS";

        public static final String ackPinResetComplete = "_ACK_PIN_RESET_COMPLETE";

        /**
         * downloadEventLogs and shareEventLogs carry no TASK_GROUP suffix, while the load, save
         * and delete event log names do. The two styles are separate strings and never equal each
         * other.
         */
        public static final String downloadEventLogs = "DOWNLOAD_EVENT_LOGS";

        public static final String shareEventLogs = "SHARE_EVENT_LOGS";

        public static final String downloadTenantTaskGroup = "_DOWNLOAD_TENANT_TASK_GROUP";

        public static final String keyChainTaskGroup = "KEY_CHAIN_TASK_GROUP";

        public static final String enrollmentTaskGroup = "ENROLLMENT_TASK_GROUP";

        public static final String loadEventLogsTaskGroup = "LOAD_EVENT_LOGS_TASK_GROUP";

        public static final String saveEventLogsTaskGroup = "SAVE_EVENT_LOGS_TASK_GROUP";

        public static final String deleteEventLogsTaskGroup = "DELETE_EVENT_LOGS_TASK_GROUP";

        public static final String dataFetcherTaskGroup = "_DATA_FETCHER_TASK_GROUP";

        public static final String dataSourceTaskGroup = "_DATA_SOURCE_TASK_GROUP";

        public static final String verifyUserTypeOnlineTaskGroup = "_VERIFY_USER_TYPE_ONLINE_TASK_GROUP";

        public static final String onlineAuthenticationTaskGroup = "_ONLINE_AUTHENTICATION_TASK_GROUP";

        public static final String idpLogoutTaskGroup = "_IDP_LOGOUT_TASK_GROUP";

        public static final String groupListTaskGroup = "_GROUP_LIST_TASK_GROUP";

        public static final String fetchUserDetailsTaskGroup = "_FETCH_USER_DETAILS_TASK_GROUP";

        public static final String userListTaskGroup = "_USER_LIST_TASK_GROUP";

        public static final String fetchDeviceListTaskGroup = "_FETCH_DEVICE_LIST_TASK_GROUP";

        public static final String userListPreferenceTaskGroup = "_USER_LIST_PREFERENCE_TASK_GROUP";

        public static final String notificationUpdateTaskGroup = "_NOTIFICATION_UPDATE_TASK_GROUP";

        public static final String deviceAppStartupInfoTaskGroup = "DEVICE_APP_STARTUP_INFO_TASK_GROUP";

        public static final String deviceAppStartupDownloadTaskGroup = "DEVICE_APP_STARTUP_DOWNLOAD_TASK_GROUP";

        public static final String tenantUpgradeTaskGroup = "TENANT_UPGRADE_TASK_GROUP";

        public static final String deploymentResolverTaskGroup = "DEPLOYMENT_RESOLVER_TASK_GROUP";

        public static final String fetchAppAccessInfoTaskGroup = "FETCH_APP_ACCESS_INFO_TASK_GROUP";

        public static final String saveUniversalAppDetailsTaskGroup = "SAVE_UNIVRSAL_APP_DETAILS_TASK_GROUP";

        public static final String getUniversalAppDetailsTaskGroup = "GET_UNIVRSAL_APP_DETAILS_TASK_GROUP";

        public static final String updateUniversalAppDetailsTaskGroup = "UPDATE_UNIVRSAL_APP_DETAILS_TASK_GROUP";

        public static final String passwordResetTaskGroup = "PASSWORD_RESET_TASK_GROUP";

        public static final String deleteXsightTopicsTaskGroup = "DELETE_XSIGHT_TOPICS_TASK_GROUP";

        public static final String bitmapLoadingWorkerTaskGroup = "BITMAP_LOADING_WORKER_TASK_GROUP";

        public static final String bitmapCroppingWorkerTaskGroup = "BITMAP_CROPPING_WORKER_TASK_GROUP";

        public static final String fetchUserTokenTaskGroup = "_FETCH_USER_TOKEN_TASK_GROUP";

        public static final String generateQrCodeTaskGroup = "GENERATE_QR_CODE_TASK_GROUP";

        public static final String customFontDownloadTaskGroup = "CUSTOM_FONT_DOWNLOAD_TASK_GROUP";

        public static final String announcementSyncTaskGroup = "_ANNOUNCEMENT_SYNC_TASK_GROUP";

        public static final String agentUpgradeTaskGroup = "AGENT_UPGRADE_TASK_GROUP";

        public static final String syncAsyncTaskGroup = "_SYNC_ASYNC_TASK_GROUP";

        public static final String deleteUnusedFonts = "DELETE_UNUSED_FONTS";

        public static final String appStateTaskGroup = "_APP_STATE_TASK_GROUP";

        public static final String pendingReplicationTaskGroup = "_PENDING_REPLICATION_TASK_GROUP";

        private TaskGroups() {
            // Prevent instantiation
        }
    }

    // ==================== Helper Preferences Keys ====================

    public static final class HelpPreferences {
        /**
         * noneValue is -1 and oneValue is 1, so the two can never be confused. oneValue here is a
         * separate constant from the outer AppConstants.oneValue, although both hold 1.
         */
        public static final String helpPopupsViewedKey = "HELP_POPUPS_VIEWED";
        public static final String idKey = "ID";
        public static final int noneValue = -1;
        public static final int oneValue = 1;
    }

    // ==================== Status Codes ====================

    public static final class StatusCodes {

        /**
         * Each name carries its own value, code1256 holding 1256 and so on. The five values
         * differ, so they can be compared with == or all used together as switch labels.
         */
        public static final int code0 = 0;

        public static final int code3 = 3;

        public static final int code6 = 6;

        public static final int code7 = 7;

        public static final int code1256 = 1256;
    }

    // ==================== Error Codes and Messages ====================

    public static final class SyncErrorCodes {
        /**
         * Error code for data source replication failure
         */
        public static final int replicationErrorCode = 1258;

        /**
         * Error code for data source pull meta replication failure
         */
        public static final int pullMetaErrorCode = 1252;

        /**
         * Unknown error message for data source replication
         */
        public static final String replicationUnknownError = "Unknown error in data source replication";

        /**
         * Unknown error message for data source pull meta replication
         */
        public static final String dataSourcePullMetaUnknownError = "Unknown error in data source pull meta replication";

        /**
         * Message when replication is cancelled by user
         */
        public static final String replicationCancelledMessage = "Data source replication cancelled by user";

        /**
         * Message when pull meta replication is cancelled by user
         */
        public static final String dataSourcePullMetaCancelledMessage = "Data source pull meta replication cancelled by user";

        /**
         * Codes in the 700 and 1200 ranges share one int space with replicationErrorCode 1258 and
         * pullMetaErrorCode 1252. Every value in this class differs, so == or a switch separates
         * them, and a new code must avoid all of them to stay distinguishable.
         */
        public static final int errorCode701 = 701;

        public static final int errorCode706 = 706;

        /**
         * Message when not connected to the internet
         */
        public static final String notConnectedMessage = "Not connected to internet";

        /**
         * notConnectedMessage and the cancel messages contain no format placeholders. Several
         * cancel messages differ only in their opening words, e.g. pull versus push replication,
         * so they should be compared as whole strings.
         */
        public static final int errorCode707 = 707;

        public static final int errorCode1234 = 1234;

        public static final int errorCode1235 = 1235;

        /**
         * Message when S3 download gets cancelled
         */
        public static final String s3DownloadCancelledMessage = "S3 download gets cancelled";

        /**
         * Message when S3 upload gets cancelled
         */
        public static final String s3UploadCancelledMessage = "S3 upload gets cancelled";

        /**
         * Message when pull replication is cancelled by user
         */
        public static final String pullCancelledMessage = "Pull replication cancelled by user";

        /**
         * Message when pull meta replication is cancelled by user
         */
        public static final String pullMetaReplicationCancelledMessage = "Pull meta replication cancelled by user";

        /**
         * Message when push replication is cancelled by user
         */
        public static final String pushCancelledMessage = "Push replication cancelled by user";

        /**
         * Message when data is pushed to server but local DB state update fails
         */
        public static final String pushStateUpdateFailedMessage = "Data pushed to server but not able to update state on local DB";

        /**
         * These codes are declared out of numeric order. Declaration order has no effect, since
         * each is a separate constant.
         */
        public static final int errorCode1236 = 1236;

        public static final int errorCode1242 = 1242;

        public static final int errorCode1239 = 1239;

        public static final int errorCode1243 = 1243;

        public static final int errorCode1244 = 1244;

        public static final int errorCode1247 = 1247;

        public static final int errorCode1250 = 1250;

        public static final int errorCode1238 = 1238;

        public static final int errorCode1237 = 1237;

        public static final int errorCode1233 = 1233;

        public static final int errorCode720 = 720;

        public static final int errorCode710 = 710;

        public static final int errorCode708 = 708;

        public static final int errorCode709 = 709;

        private SyncErrorCodes() {
            // Prevent instantiation
        }
    }

    // ==================== Security and Device Keys ====================

    /**
     * SHA-1 and SHA-256 hash strings
     */
    public static final class PinnedHashes {
        /**
         * Each value is upper-case hexadecimal with no separators. The 40-character values have
         * the length of a SHA-1 digest and the 64-character ones that of a SHA-256 digest.
         * String.equals fails against a digest rendered in lower case or with colons, so a
         * computed digest must be converted to this form before comparing.
         */
        public static final String primaryHash = "38ACD18C795012FC5B86F487E2402B0E1FB29472";
        public static final String secondaryHash = "867F2648D24C3DCA2F59B9E75AB6FEB8CA56663365369FA3C95FF603E5A1BA67";
        public static final String tertiaryHash = "456EBC0008D7AACAB40B8F3099808DAC2700B0A4";
        public static final String quaternaryHash = "01D88E55AF734523DCE7727DC7620ED4D9220B21410127679456E4D4E7417D20";

        private PinnedHashes() {
            // Prevent instantiation
        }
    }
}
