/*
 * Fetches the deployment list from a URL taken from string resources and saves it through
 * SnapUtils. doInBackground sends the request with a callback that parses a JSON array of
 * EnrollmentConfig and stores the list; failures and parse errors are only logged. onPostExecute
 * marks the task completed and then notifies the optional DeploymentCompleteListener set through
 * setCallback.
 */
package net.quaritor.snap.module.taskmanager.tasks;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.network.NetworkRequest;
import app.network.NetworkResponse;
import net.quaritor.snap.R;
import net.quaritor.snap.model.EnrollmentConfig;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.NetworkCallback;
import net.quaritor.snap.utils.NetworkHelper;
import net.quaritor.snap.utils.SnapUtils;

public class DeploymentDetailsTask extends BackgroundTask<Void> {

    private final NetworkHelper networkHelper;
    private final Context context;
    private final GsonHelper gsonHelper;
    private DeploymentCompleteListener callback;

    @Inject
    public DeploymentDetailsTask(final Context appContext,
                                 final NetworkHelper networkHelper,
                                 final GsonHelper gsonHelper) {
        this.context = appContext;
        this.gsonHelper = gsonHelper;
        this.networkHelper = networkHelper;
    }


    @Override
    public Void doInBackground() {
        final NetworkRequest networkRequest = new NetworkRequest();
        networkRequest.setUrl(context.getString(R.string.deployment_detail_service_url));
        // No device id is set on this request, and authentication is turned off for it.
        networkRequest.setAuthRequired(false);

        networkHelper.request(networkRequest, new NetworkCallback() {
            @Override
            public void onSuccess(NetworkResponse networkResponse) {
                try {

                    String serverResponse = networkResponse.getBody();
                    // An empty body saves nothing, so any deployment details stored earlier stay
                    // as they were.
                    if (!serverResponse.isEmpty()) {
                        Type listType = new TypeToken<ArrayList<EnrollmentConfig>>() {
                        }.getType();
                        // The TypeToken passes Gson the element type, so the list holds
                        // EnrollmentConfig objects.
                        List<EnrollmentConfig> enrollmentList = gsonHelper.fromJson(serverResponse, listType);
                        SnapUtils.saveDeploymentDetails(context, gsonHelper, enrollmentList);
                    }

                } catch (Exception e) {
                    Logger.logError("[GetDeploymentDetailsFromServerTask][doInBackground onSuccess] Error:" + e);
                }
            }

            @Override
            public void onFailure(NetworkResponse networkResponse) {
                Logger.logError("[GetDeploymentDetailsFromServerTask][doInBackground onFailure]Error :" + networkResponse.getBody());

            }
        });
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // The listener is optional; when none is set, only the status changes.
        if (callback != null) {
            callback.onComplete();
        }
    }

    public void setCallback(DeploymentCompleteListener callback) {
        this.callback = callback;
    }

    /**
     * Fired from onPostExecute when the task ends; it carries no result and says nothing about
     * whether the fetch succeeded.
     */
    public interface DeploymentCompleteListener {

        void onComplete();
    }
}
