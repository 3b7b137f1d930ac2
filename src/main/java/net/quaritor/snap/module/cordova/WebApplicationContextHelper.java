package net.quaritor.snap.module.cordova;

import com.google.inject.Inject;

import net.quaritor.snap.model.plugin.webapplicationcontext.WebApplicationContext;

/**
 * The latest application context (app type, permissions, page stack, form states) that one web
 * app instance reported through the ApplicationContext plugin; null until it reports one.
 */
public class WebApplicationContextHelper {

    private WebApplicationContext webApplicationContext;

    @Inject
    public WebApplicationContextHelper() {
        // nothing
    }

    public WebApplicationContext getWebApplicationContext() {
        return webApplicationContext;
    }

    public void setWebApplicationContext(final WebApplicationContext webApplicationContext) {
        this.webApplicationContext = webApplicationContext;
    }
}
