/*
 * Gson-mapped document entry of a create request, pairing a map of attachments with the document's
 * data payload.
 */
package net.quaritor.snap.module.workflow.models.requests.create;

import com.google.gson.annotations.SerializedName;

import java.util.concurrent.ConcurrentHashMap;

public class WorkFlowCreateRequestDoc {

    /**
     * Package-private, unlike dataJson. It starts as an empty ConcurrentHashMap so callers can put
     * entries directly, and getAttachments hands out this same live map rather than a copy.
     */
    @SerializedName("attachments")
    ConcurrentHashMap<String, WorkFlowCreateRequestAttachment> attachments = new ConcurrentHashMap<>();

    @SerializedName("dataJson")
    private WorkFlowCreateRequestDocJson dataJson;

    public ConcurrentHashMap<String, WorkFlowCreateRequestAttachment> getAttachments() {
        return attachments;
    }

    public WorkFlowCreateRequestDocJson getDataJson() {
        return dataJson;
    }

    public void setAttachments(ConcurrentHashMap<String, WorkFlowCreateRequestAttachment> docsAttachmentConcurrentHashMap) {
        this.attachments = docsAttachmentConcurrentHashMap;
    }

    public void setDataJson(WorkFlowCreateRequestDocJson workFlowCreateRequestDocsJSON) {
        this.dataJson = workFlowCreateRequestDocsJSON;
    }


}
