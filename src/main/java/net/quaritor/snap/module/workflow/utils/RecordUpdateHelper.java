package net.quaritor.snap.module.workflow.utils;

import java.util.Map;

import net.quaritor.snap.module.workflow.models.requests.create.WorkFlowCreateRequestAttachment;

/**
 * Final pass over the attachment diff of an online record update (WorkFlowCreateRequestParser):
 * an attachment marked deleted is only a marker for the server, so it carries no local file.
 */
public class RecordUpdateHelper {

    public void applyUpdates(Map<String, WorkFlowCreateRequestAttachment> attachments) {
        for (WorkFlowCreateRequestAttachment attachment : attachments.values()) {
            if (attachment.isDeleteMarker()) {
                attachment.setAssetPath(null);
                attachment.setAssetThumbnailPath(null);
            }
        }
    }
}
