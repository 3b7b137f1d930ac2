/*
 * Loads an app's form definitions and answers lookups on them. getFormDetails prefers the stored
 * form model file for the device, app and environment. Without that file it cuts the object
 * literal assigned in the app model script and parses either text into a FormDetailsResponse
 * through GsonHelper. getFormIds and getWorkflowItemTypeId first fetch the app detail through
 * ContractManager and fill in a missing environment id with the caller's, so getFormDetails builds
 * its paths from it.
 */
package net.quaritor.snap.module.appdatamigration.formdetails;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import appmodel.AppAsset;
import appmodel.AppDetailInfo;
import contract.ContractManager;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.StorageHelper;

public class FormDetailHelper {

    private final StorageHelper storageHelper;
    private final GsonHelper gsonHelper;
    private final ContractManager contractManager;

    @Inject
    FormDetailHelper(StorageHelper storageHelper,
                     GsonHelper gsonHelper,
                     ContractManager contractManager) {
        this.storageHelper = storageHelper;
        this.gsonHelper = gsonHelper;
        this.contractManager = contractManager;
    }

    /**
     * Scans the assets in order and keeps the path of the first whose file type equals "AppModel",
     * ignoring case; with no match it returns "", and the caller then reads the app directory path
     * itself.
     */
    private static String getAppModelPath(AppDetailInfo info) {
        String appModelPath = "";
        for (AppAsset asset : info.getAssets()) {
            if ("AppModel".equalsIgnoreCase(asset.getFileType())) {
                appModelPath = asset.getFilePath();
                break;
            }
        }
        return appModelPath;
    }

    /**
     * Reads the content of a file as a string
     */
    private static String readFile(String path)
            throws Exception {
        File file = new File(path);
        FileInputStream stream = new FileInputStream(file);
        String jsonData = readStream(stream);
        stream.close();
        return jsonData;
    }

    /**
     * Reads an {@link InputStream} and returns its contents as a String. Also effectively closes the stream.
     */
    private static String readStream(InputStream is)
            throws IOException {
        BufferedReader bR = new BufferedReader(new InputStreamReader(is));
        String line = "";

        StringBuilder sb = new StringBuilder();
        // readLine strips each line terminator and a '\n' is appended instead, so "a\r\nb" becomes
        // "a\nb\n" and non-empty output always ends with a newline.
        while ((line = bR.readLine()) != null) {
            sb.append(line);
            sb.append('\n');
        }

        bR.close();
        return sb.toString();
    }

    public FormDetailsResponse getFormDetails(String deviceId,
                                              AppDetailInfo appDetailInfo) {

        FormDetailsResponse formDetailsResponse = new FormDetailsResponse();
        String formDetailPath = storageHelper.getFormModelPath(deviceId, appDetailInfo.getAppId(),
                appDetailInfo.getEnvironmentId());
        File formDetailFile = new File(formDetailPath);
        String formDetails;

        try {
            // The stored form model file wins; the app model script is parsed only when that file
            // does not exist.
            if (formDetailFile.exists()) {
                formDetails = readFile(formDetailPath);
            } else {
                String appModelPath = storageHelper.getAppDirectoryPath(deviceId, appDetailInfo.getAppId(),
                        appDetailInfo.getEnvironmentId()) +
                        getAppModelPath(appDetailInfo);
                String entireContents = readFile(appModelPath);
                // The form details are embedded in the app model script as a JS object literal
                int startIndex = entireContents.indexOf("var appDataModels = ");
                int endIndex = entireContents.indexOf("};", startIndex);
                formDetails = entireContents.substring(startIndex, endIndex);

                formDetails = formDetails.replace("var appDataModels = ", "");
                formDetails = formDetails + "}";
            }

            // Parsing happens only after the text is chosen; a null result keeps the default
            // response built above.
            FormDetailsResponse parsedResponse = gsonHelper.fromJson(formDetails,
                    FormDetailsResponse.class);
            if (parsedResponse != null) {
                formDetailsResponse = parsedResponse;
            }
        } catch (Exception e) {
            Logger.logException("[FormDetailHelper][getFormDetails] exception observed", e);
        }

        return formDetailsResponse;
    }

    public List<String> getFormIds(int appId, String entId, String deviceId) {

        AppDetailInfo appDetail = contractManager.getContract(deviceId, appId, entId)
                .getAppDetail(deviceId, appId, entId);
        // The app detail object is changed in place so getFormDetails resolves paths with the
        // given environment id.
        if (appDetail.getEnvironmentId() == null) {
            appDetail.setEnvironmentId(entId);
        }
        List<String> formIds = appDetail.getFormIds();
        // Ids listed on the app detail are preferred; only a null or empty list falls back to the
        // keys of the parsed form map.
        if (formIds == null || formIds.isEmpty()) {
            FormDetailsResponse formDetails = getFormDetails(deviceId, appDetail);
            formIds = new ArrayList<>(formDetails.getForms().keySet());
        }
        return formIds;
    }

    /**
     * Three outcomes: the entry's item type id, "" when the form id is not in the parsed map, and
     * null when any exception is thrown on the way.
     */
    public String getWorkflowItemTypeId(int appId, String entId, String deviceId, String formId) {
        String workflowItemTypeId;
        try {
            AppDetailInfo appDetail = contractManager.getContract(deviceId, appId, entId)
                    .getAppDetail(deviceId, appId, entId);
            if (appDetail.getEnvironmentId() == null) {
                appDetail.setEnvironmentId(entId);
            }
            FormDetailsResponse formDetails = getFormDetails(deviceId, appDetail);
            FormEntry formEntry = formDetails.getForms().get(formId);
            if (formEntry == null) {
                return "";
            }
            workflowItemTypeId = formEntry.getItemTypeId();

        } catch (Exception e) {
            Logger.logException("[FormDetailHelper][getWorkflowItemTypeId] exception observed", e);
            return null;
        }
        return workflowItemTypeId;
    }
}
