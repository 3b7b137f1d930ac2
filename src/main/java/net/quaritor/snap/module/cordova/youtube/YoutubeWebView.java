/*
 * WebView that builds its own screen for the YouTube player: init inflates
 * activity_youtube_player, wraps it in mLayout, which getLayout hands to the host, and puts itself
 * in the main_content frame. MyWebChromeClient moves full-screen video between this WebView and
 * the fullscreen_custom_content frame. inCustomView, hideCustomView and onKeyDown let the host
 * leave full screen or walk back through page history. Page scripts call the javascriptInterface
 * bridge to reveal the webview container or to raise an offline dialog whose OK button presses
 * back on the activity. The context given to any constructor must be an Activity.
 */
package net.quaritor.snap.module.cordova.youtube;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.inject.Inject;

import net.quaritor.snap.R;
import net.quaritor.snap.utils.DialogFactory;
import net.quaritor.snap.utils.EdgeToEdgeUtils;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.UiHelper;

import dialogs.DialogStyle;

public class YoutubeWebView extends WebView {
    private Context mContext;
    private View mCustomView;
    /**
     * Match-parent parameters used to fill mLayout with the inflated layout.
     */
    static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private FrameLayout mContentView;
    private FrameLayout mCustomViewContainer;
    private MyWebChromeClient mWebChromeClient;
    private FrameLayout mBrowserFrameLayout;
    private FrameLayout mLayout;
    private LinearLayout mWebviewConatiner;

    @Inject
    private DialogFactory dialogHelper;

    private UiHelper uiHelper;
    private Activity youTubeActivity;

    /**
     * Only this constructor sets uiHelper; handleNetworkError shows its dialog only when uiHelper
     * is non-null, so views built by the AttributeSet constructors never show it.
     */
    public YoutubeWebView(Context context, UiHelper uiHelper) {
        super(context);
        setFilterTouchesWhenObscured(true);
        this.uiHelper = uiHelper;
        init(context);
    }

    /**
     * Applies edge-to-edge setup and system-bar padding to the inflated root, so content is laid
     * out around the status and navigation bars.
     */
    private void handleActionBar(View view) {
        EdgeToEdgeUtils.setupEdgeToEdgeRoot(view, 0);
        EdgeToEdgeUtils.applySystemBarsPadding(view);
    }

    /**
     * Init the WebView container
     */
    private void init(Context context) {
        mContext = context;
        // The cast throws ClassCastException if the context is not an Activity.
        youTubeActivity = (Activity) context;

        // Create a frame layout
        mLayout = new FrameLayout(context);

        // Inflate our custom layout
        mBrowserFrameLayout = (FrameLayout) LayoutInflater.from(youTubeActivity).inflate(
                R.layout.activity_youtube_player, null);

        // main_content holds this WebView, fullscreen_custom_content holds full-screen video, and
        // the webview container is made visible by displayWebview.
        mContentView = (FrameLayout) mBrowserFrameLayout.findViewById(R.id.main_content);
        mCustomViewContainer = (FrameLayout) mBrowserFrameLayout.findViewById(R.id.fullscreen_custom_content);
        mWebviewConatiner = (LinearLayout) mBrowserFrameLayout.findViewById(R.id.webview);
        // mLayout is not attached to any window here; the caller gets it through getLayout and
        // must attach it.
        mLayout.addView(mBrowserFrameLayout, COVER_SCREEN_PARAMS);

        handleActionBar(mBrowserFrameLayout.findViewById(R.id.root_layout_youtube_player_activity));

        WebSettings webSettings = getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(true);
        // JavaScript must be on for page scripts to reach the javascriptInterface bridge added
        // below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(false);

        // Chrome settings
        mWebChromeClient = new MyWebChromeClient();

        setWebChromeClient(mWebChromeClient);
        setWebViewClient(new mWebViewClient());
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);

        // Exposes WebViewJavaScriptInterface to page scripts as window.javascriptInterface.
        addJavascriptInterface(new WebViewJavaScriptInterface(), "javascriptInterface");

        // Add webview
        mContentView.addView(this);

        CookieManager.getInstance().setAcceptCookie(true);
        // Third-party cookies are accepted for this WebView only, since the call names it.
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
    }

    /**
     * Custom chrome client for the WebView
     */
    private class MyWebChromeClient extends WebChromeClient {
        private ProgressBar progressBar;
    
        public MyWebChromeClient() {
            // The progress bar is looked up in the activity's current content view, not in the
            // inflated layout; if it is not found, progressBar stays null and onProgressChanged
            // does nothing.
            progressBar = (ProgressBar) ((Activity) getContext()).findViewById(R.id.sync_progress_bar);
        }
    
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Geolocation requests are always denied, and the denial is not retained for the
            // origin.
            callback.invoke(origin, false, false);
        }
    
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressBar != null) {
                // At 40 the bar shows 40; at 100 it is hidden.
                if (newProgress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    
        @Override
        public void onReceivedTitle(WebView view, String title) {
            ((Activity) mContext).setTitle(title);
        }
    
        @Override
        public Bitmap getDefaultVideoPoster() {
            // A blank 50×50 bitmap replaces the default poster shown before a video starts.
            return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        }
    
        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            setVisibility(View.GONE);
            // When a custom view is already showing, the new one is refused by telling its
            // callback that it was hidden.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // The full-screen view goes into its own container, and its callback is kept so
            // onHideCustomView can notify it later.
            mCustomViewContainer.addView(view);
            mCustomView = view;
            mCustomViewCallback = callback;
            mCustomViewContainer.setVisibility(View.VISIBLE);
        }
    
        @Override
        public void onHideCustomView() {
            // Returns without effect when nothing is full screen, so hideCustomView can be called
            // at any time.
            if (mCustomView == null)
                return;
    
            // Hide the custom view.
            mCustomView.setVisibility(View.GONE);
    
            // Remove the custom view from its container.
            mCustomViewContainer.removeView(mCustomView);
            // Clearing mCustomView makes inCustomView false and lets the next onShowCustomView be
            // accepted.
            mCustomView = null;
            mCustomViewContainer.setVisibility(View.GONE);
            mCustomViewCallback.onCustomViewHidden();
            // Show the content view.
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Container that holds the inflated layout and this WebView; the host attaches it to show the
     * player.
     */
    public FrameLayout getLayout() {
        return mLayout;
    }

    public void hideCustomView() {
        // Lets the host leave full screen, for example on a back press, by running the chrome
        // client's hide logic.
        mWebChromeClient.onHideCustomView();
    }

    /**
     * Check to see if we are in a custom view (typically full screen video).
     */
    public boolean inCustomView() {
        return (mCustomView != null);
    }

    /**
     * Back key handler
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through page history only when no video is full screen and there is history;
        // on the first page canGoBack is false, so default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((mCustomView == null) && canGoBack()) {
                goBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Constructors used for layout inflation; they do not set uiHelper.
     */
    public YoutubeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilterTouchesWhenObscured(true);
        init(context);
    }

    public YoutubeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFilterTouchesWhenObscured(true);
        init(context);
    }

    public class mWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Every navigation is loaded inside this same WebView rather than handed to another
            // app.
            view.loadUrl(request.getUrl().toString());
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    public class WebViewJavaScriptInterface {

        @JavascriptInterface
        public void displayWebview() {
            // Methods on a JavascriptInterface object are called off the main thread, so the view
            // change is posted to the main looper.
            new Handler(mContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mWebviewConatiner.setVisibility(VISIBLE);
                }
            });
        }

        @JavascriptInterface
        public void handleNetworkError() {
            try {
                // The dialog is shown only when both the activity and uiHelper are present.
                if (youTubeActivity != null && uiHelper != null) {
                    View.OnClickListener positiveButtonClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The OK button's back press is posted to the main looper before it
                            // runs on the activity.
                            new Handler(mContext.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    youTubeActivity.onBackPressed();
                                }
                            });
                        }
                    };
                    dialogHelper.showType2Dialog(mContext,
                            R.drawable.ic_offline, youTubeActivity.getString(R.string.unable_to_connect_internet),
                            youTubeActivity.getString(R.string.unable_to_connect_internet_message),
                            youTubeActivity.getString(R.string.text_ok), 0,
                            positiveButtonClickListener, 0, DialogStyle.APP_LEVEL);
                }
            } catch (Exception e) {
                // Any exception while building or showing the dialog is logged and not passed back
                // to the page script.
                Logger.logException("[YoutubeWebView][handleNetworkError] Exception occured ", e);
            }
        }
    }

}
