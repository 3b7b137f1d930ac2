/*
 * Pairs a FormValueGroup of widget data with a string-keyed map of create-request attachment
 * objects. It has no @SerializedName keys and no constructor, so both fields are null until set,
 * and each setter stores the caller's object itself rather than a copy.
 */
package app.workflow.model;

import app.form.FormValueGroup;

import java.util.concurrent.ConcurrentHashMap;

public class WidgetAttachment
{
    private FormValueGroup workFlowWidgetData;

    private ConcurrentHashMap<String, net.quaritor.snap.module.workflow.models.requests.create.WorkFlowCreateRequestAttachment> attachments;


    public ConcurrentHashMap< String,net.quaritor.snap.module.workflow.models.requests.create.WorkFlowCreateRequestAttachment> getAttachments ( ) { return attachments; }

    public FormValueGroup getWorkFlowWidgetData ( ) { return workFlowWidgetData; }


    public void setAttachments ( ConcurrentHashMap<String, net.quaritor.snap.module.workflow.models.requests.create.WorkFlowCreateRequestAttachment> attachmentConcurrentHashMap )
    {
        this.attachments = attachmentConcurrentHashMap;
    }

    public void setWorkFlowWidgetData ( FormValueGroup workFlowWidgetData ) { this.workFlowWidgetData = workFlowWidgetData; }
}
