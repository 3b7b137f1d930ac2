/*
 * Gives callers the JS API handler for a chosen version through one named getter per version.
 * Every handler arrives in the constructor and is kept in a final field, so the set of handlers is
 * fixed when the registry is built, and the getters only read those fields. Each handler still
 * needs its own initialize call before it can inject anything.
 */
package net.quaritor.snap.controllers.impl;

import com.google.inject.Inject;

/**
 * Holds one Guice-built handler per JS API version, and each getter returns the same instance
 * every time. A handler's web view and ids are therefore shared by all callers of that version.
 * Only versions with a field here can be obtained: 1 to 16, 20, 21 and 22.
 */
public class WebAppHandlerRegistry {

    private final JsApiV1Injector webAppHandlerV1;

    private final JsApiV2Injector webAppHandlerV2;

    private final JsApiV3Injector webAppHandlerV3;

    private final JsApiV4Injector webAppHandlerV4;

    private final JsApiV5Injector webAppHandlerV5;

    private final JsApiV6Injector webAppHandlerV6;

    private final JsApiV7Injector webAppHandlerV7;

    private final JsApiV8Injector webAppHandlerV8;

    private final JsApiV9Injector webAppHandlerV9;

    private final WebAppHandlerV10 webAppHandlerV10;

    private final WebAppHandlerV11 webAppHandlerV11;

    private final WebAppHandlerV12 webAppHandlerV12;

    private final WebAppHandlerV13 webAppHandlerV13;

    private final WebAppHandlerV14 webAppHandlerV14;

    private final WebAppHandlerV15 webAppHandlerV15;

    private final JsApiV16Injector webAppHandlerV16;

     private  final WebAppHandlerV20 webAppHandlerV20;

    private  final WebAppHandlerV21 webAppHandlerV21;

    private final WebAppHandlerV22 webAppHandlerV22;

    /**
     * Constructor injection builds all nineteen handlers together with the registry. Versions 1 to
     * 9 and 16 are typed as JsApiV*Injector, the rest as WebAppHandlerV*, and the getters return
     * those exact types.
     */
    @Inject
    public WebAppHandlerRegistry(JsApiV1Injector webAppHandlerV1, JsApiV2Injector webAppHandlerV2,
                                 JsApiV3Injector webAppHandlerV3, JsApiV4Injector webAppHandlerV4,
                                 JsApiV5Injector webAppHandlerV5, JsApiV6Injector webAppHandlerV6,
                                 JsApiV7Injector webAppHandlerV7, JsApiV8Injector webAppHandlerV8,
                                 JsApiV9Injector webAppHandlerV9, WebAppHandlerV10 webAppHandlerV10,
                                 WebAppHandlerV11 webAppHandlerV11,WebAppHandlerV12 webAppHandlerV12,
                                 WebAppHandlerV13 webAppHandlerV13,WebAppHandlerV14 webAppHandlerV14,
                                 WebAppHandlerV15 webAppHandlerV15, JsApiV16Injector webAppHandlerV16,
                                 WebAppHandlerV20 webAppHandlerV20, WebAppHandlerV21 webAppHandlerV21,
                                 WebAppHandlerV22 webAppHandlerV22) {

        // Each argument is kept as given and the registry does no setup, so a handler returned by
        // a getter has no web view or ids until a caller runs its initialize.
        this.webAppHandlerV1 = webAppHandlerV1;
        this.webAppHandlerV2 = webAppHandlerV2;
        this.webAppHandlerV3 = webAppHandlerV3;
        this.webAppHandlerV4 = webAppHandlerV4;
        this.webAppHandlerV5 = webAppHandlerV5;
        this.webAppHandlerV6 = webAppHandlerV6;
        this.webAppHandlerV7 = webAppHandlerV7;
        this.webAppHandlerV8 = webAppHandlerV8;
        this.webAppHandlerV9 = webAppHandlerV9;
        this.webAppHandlerV10 = webAppHandlerV10;
        this.webAppHandlerV11 = webAppHandlerV11;
        this.webAppHandlerV12 = webAppHandlerV12;
        this.webAppHandlerV13 = webAppHandlerV13;
        this.webAppHandlerV14 = webAppHandlerV14;
        this.webAppHandlerV15 = webAppHandlerV15;
        this.webAppHandlerV16 = webAppHandlerV16;
        this.webAppHandlerV20 = webAppHandlerV20;
        this.webAppHandlerV21 = webAppHandlerV21;
        this.webAppHandlerV22 = webAppHandlerV22;
    }

    /**
     * Getters are plain field reads with no lookup by number, so a caller picks the version by
     * choosing the method, and there is no fallback for a version without a getter.
     */
    public JsApiV1Injector getWebAppHandlerV1() {
        return webAppHandlerV1;
    }

    /**
     * Returns the handler whose bundle is all_v10_min.js; V11 to V15 follow the same pattern, each
     * with its own bundle.
     */
    public WebAppHandlerV10 getWebAppHandlerV10() { return webAppHandlerV10;}

    public WebAppHandlerV11 getWebAppHandlerV11() { return webAppHandlerV11;}

    public WebAppHandlerV12 getWebAppHandlerV12() { return webAppHandlerV12;}

    public WebAppHandlerV13 getWebAppHandlerV13() { return webAppHandlerV13;}

    public WebAppHandlerV14 getWebAppHandlerV14() { return webAppHandlerV14;}

    public WebAppHandlerV15 getWebAppHandlerV15() { return webAppHandlerV15;}

    public JsApiV16Injector getWebAppHandlerV16() {return webAppHandlerV16;}

    public JsApiV2Injector getWebAppHandlerV2() {
        return webAppHandlerV2;
    }

    public WebAppHandlerV20 getWebAppHandlerV20() {
        return webAppHandlerV20;
    }

    public  WebAppHandlerV21 getWebAppHandlerV21()
    {
        return webAppHandlerV21;
    }

    public WebAppHandlerV22 getWebAppHandlerV22() {
        return webAppHandlerV22;
    }

    public JsApiV3Injector getWebAppHandlerV3() {
        return webAppHandlerV3;
    }
    public JsApiV4Injector getWebAppHandlerV4() {
        return webAppHandlerV4;
    }

    public JsApiV5Injector getWebAppHandlerV5() {
        return webAppHandlerV5;
    }

    public JsApiV6Injector getWebAppHandlerV6() {
        return webAppHandlerV6;
    }

    public JsApiV7Injector getWebAppHandlerV7() {
        return webAppHandlerV7;
    }

    public JsApiV8Injector getWebAppHandlerV8() {
        return webAppHandlerV8;
    }

    public JsApiV9Injector getWebAppHandlerV9() {
        return webAppHandlerV9;
    }

}
