/*
 * Answers a WebView client-certificate request from a background task by loading the private key
 * and the certificate chain for one alias from the Android KeyChain. If both lookups succeed, the
 * request proceeds with them. If either lookup is interrupted or throws KeyChainException, the
 * request is ignored instead.
 */
package net.quaritor.snap.module.taskmanager.tasks;

import android.content.Context;
import android.security.KeyChain;
import android.security.KeyChainException;
import android.webkit.ClientCertRequest;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public final class ClientCertificateTask extends BackgroundTask<Void> {
    private final Context context;
    private final String alias;
    private final ClientCertRequest clientCertRequest;

    public ClientCertificateTask(Context context, ClientCertRequest request, String alias) {
        // Only the application context is stored, not the context the caller passed in.
        this.context = context.getApplicationContext();
        this.clientCertRequest = request;
        this.alias = alias;
    }

    @Override
    protected Void doInBackground() {
        PrivateKey privateKey;
        X509Certificate[] certificateChain;

        // KeyChain key and chain lookups must not be made on the main thread, so they happen here
        // in doInBackground.
        try {
            privateKey = KeyChain.getPrivateKey(context, this.alias);
            certificateChain = KeyChain.getCertificateChain(context, this.alias);
            this.clientCertRequest.proceed(privateKey, certificateChain);
        } catch (InterruptedException e) {
            this.clientCertRequest.ignore();
        } catch (KeyChainException e) {
            this.clientCertRequest.ignore();
        }

        return null;
    }
}
