/*
 * Gathers the parameters of a workflow request into one object mapped to JSON through Gson's
 * @SerializedName keys. The caller fills identifiers such as device, app, environment, workflow
 * item, user and form through setters, while the constructor supplies the paging and search
 * defaults. Fields have no checks or links between them, so each holds exactly what was set, and
 * toString prints all of them for inspection.
 */
package app.workflow.model;

import com.google.gson.annotations.SerializedName;

public class WorkflowRequestParams
{

    @SerializedName("deviceId")
    private String deviceId;

    /**
     * An int here, written as a JSON number, whereas WidgetRequest holds its appId as a string;
     * being a primitive it is 0 until set and, unlike a null String field, is still written when
     * unset.
     */
    @SerializedName("appId")
    private int appId;

    @SerializedName("environmentId")
    private String environmentId;

    @SerializedName("appVersion")
    private String appVersion;

    @SerializedName("workFlowItemTypeId")
    private String workFlowItemTypeId;

    @SerializedName("viewId")
    private String viewId;

    @SerializedName("sortExpressionId")
    private String sortExpressionId;

    @SerializedName("searchText")
    private String searchText;

    @SerializedName("pageNumber")
    private int pageNumber;

    @SerializedName("pageSize")
    private int pageSize;

    @SerializedName("workflowItemSysId")
    private String workflowItemSysId;

    @SerializedName("userSysId")
    private String userSysId;

    @SerializedName("formId")
    private String formId;

    /**
     * The draft and queued label and class strings are independent values with no default; left
     * unset they are null and drop out of JSON written with Gson's default settings.
     */
    @SerializedName("draftLabel")
    private String draftLabel;

    @SerializedName("draftClass")
    private String draftClass;

    @SerializedName("queuedLabel")
    private String queuedLabel;

    @SerializedName("queuedClass")
    private String queuedClass;

    @SerializedName("workFlowKey")
    private String workFlowKey;

    @SerializedName("workflowApprovalSysId")
    private String workflowApprovalSysId;

    @SerializedName("appName")
    private String appName;

    @SerializedName("entityId")
    private String entityId;

    /**
     * Like appId, an int that is 0 until set; any value is stored without a range check.
     */
    @SerializedName("accessType")
    private int accessType;

    @SerializedName("headerStyle")
    private String headerStyle;


    /**
     * Fills in the paging and search defaults: with no setter calls, the request asks for
     * pageNumber 1 with pageSize 1000 and an empty search.
     */
    public WorkflowRequestParams ( )
    {
        // An empty string rather than null, so with Gson's default settings, which skip null
        // fields, the searchText key is still written as ""; setSearchText(null) undoes this.
        searchText = "";
        pageNumber = 1;
        pageSize = 1000;
    }


    public int getAccessType ( ) { return accessType; }

    public int getAppId ( ) { return appId; }

    public String getAppName ( ) { return appName; }

    public String getAppVersion ( ) { return appVersion; }

    public String getDeviceId ( ) { return deviceId; }

    public String getDraftClass ( ) { return draftClass; }

    public String getDraftLabel ( ) { return draftLabel; }

    public String getEntityId ( ) { return entityId; }

    public String getEnvironmentId ( ) { return environmentId; }

    public String getFormId ( ) { return formId; }

    public String getHeaderStyle ( ) { return headerStyle; }

    public int getPageNumber ( ) { return pageNumber; }

    public int getPageSize ( ) { return pageSize; }

    public String getQueuedClass ( ) { return queuedClass; }

    public String getQueuedLabel ( ) { return queuedLabel; }

    public String getSearchText ( ) { return searchText; }

    public String getSortExpressionId ( ) { return sortExpressionId; }

    public String getUserSysId ( ) { return userSysId; }

    public String getViewId ( ) { return viewId; }

    public String getWorkFlowItemTypeId ( ) { return workFlowItemTypeId; }

    public String getWorkFlowKey ( ) { return workFlowKey; }

    public String getWorkflowApprovalSysId ( ) { return workflowApprovalSysId; }

    public String getWorkflowItemSysId ( ) { return workflowItemSysId; }


    public void setAccessType ( int accessType ) { this.accessType = accessType; }

    public void setAppId ( int appId ) { this.appId = appId; }

    public void setAppName ( String appName ) { this.appName = appName; }

    public void setAppVersion ( String appVersion ) { this.appVersion = appVersion; }

    public void setDeviceId ( String deviceId ) { this.deviceId = deviceId; }

    public void setDraftClass ( String draftClass ) { this.draftClass = draftClass; }

    public void setDraftLabel ( String draftLabel ) { this.draftLabel = draftLabel; }

    public void setEntityId ( String entityId ) { this.entityId = entityId; }

    public void setEnvironmentId ( String environmentId ) { this.environmentId = environmentId; }

    public void setFormId ( String formId ) { this.formId = formId; }

    public void setHeaderStyle ( String headerStyle ) { this.headerStyle = headerStyle; }

    /**
     * No range check: 0 or a negative number is stored and sent as given, and pageNumber is not
     * tied to pageSize or any total.
     */
    public void setPageNumber ( int pageNumber ) { this.pageNumber = pageNumber; }

    public void setPageSize ( int pageSize ) { this.pageSize = pageSize; }

    public void setQueuedClass ( String queuedClass ) { this.queuedClass = queuedClass; }

    public void setQueuedLabel ( String queuedLabel ) { this.queuedLabel = queuedLabel; }

    public void setSearchText ( String searchText ) { this.searchText = searchText; }

    public void setSortExpressionId ( String sortExpressionId ) { this.sortExpressionId = sortExpressionId; }

    public void setUserSysId ( String userSysId ) { this.userSysId = userSysId; }

    public void setViewId ( String viewId ) { this.viewId = viewId; }

    public void setWorkFlowItemTypeId ( String workFlowItemTypeId ) { this.workFlowItemTypeId = workFlowItemTypeId; }

    public void setWorkFlowKey ( String workFlowKey ) { this.workFlowKey = workFlowKey; }

    public void setWorkflowApprovalSysId ( String workflowApprovalSysId ) { this.workflowApprovalSysId = workflowApprovalSysId; }

    public void setWorkflowItemSysId ( String workflowItemSysId ) { this.workflowItemSysId = workflowItemSysId; }


    /**
     * Builds one line naming every field with its value; String fields are quoted, so a null
     * prints as 'null' and looks like the text null, while ints print bare. A new field must be
     * added here by hand to appear.
     */
    @Override
    public String toString ( )
    {
        return "WorkFlowRequestsParams{" + "deviceId='" + deviceId + '\'' + ", appId=" + appId + ", environmentId='" + environmentId + '\'' + ", appVersion='" + appVersion + '\'' + ", workFlowItemTypeId='" + workFlowItemTypeId + '\'' + ", viewId='" + viewId +
                '\'' + ", sortExpressionId='" + sortExpressionId + '\'' + ", searchText='" + searchText + '\'' + ", pageNumber=" + pageNumber + ", pageSize=" + pageSize + ", workflowItemSysId='" + workflowItemSysId + '\'' + ", userSysId='" +
                userSysId + '\'' + ", formId='" + formId + '\'' + ", draftLabel='" + draftLabel + '\'' + ", draftClass='" + draftClass + '\'' + ", queuedLabel='" + queuedLabel + '\'' + ", queuedClass='" + queuedClass + '\'' +
                ", workFlowKey='" + workFlowKey + '\'' + ", workflowApprovalSysId='" + workflowApprovalSysId + '\'' + ", appName='" + appName + '\'' + ", entityId='" + entityId + '\'' + ", accessType=" + accessType + ", headerStyle='" +
                headerStyle + '\'' + '}';
    }
}
