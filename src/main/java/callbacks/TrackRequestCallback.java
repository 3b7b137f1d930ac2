package callbacks;

import workflow.models.WorkflowTrackRequest;

/** The tracking (approval history) of a workflow request, or the error code. */
public interface TrackRequestCallback {
    void onGetTrackRequestResult(WorkflowTrackRequest trackRequest, boolean success, int errorCode);
}
