package com.belravel.common.android.loading;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.util.config.Config;
import com.fenbenor.cavaliers.R;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

/**
 * A screen that shows a feed document: it downloads the XML at the base URL plus its loading path
 * (in canned mode it reads its canned raw resource instead), parses it with loadWithNode off the UI
 * thread, then shows it with populate on the UI thread.
 */
public abstract class LoadingActivity extends YinzMenuActivity {

    /** One load: loadCallback parses the document off the UI thread, populateCallback then shows it. */
    public interface LoadFunctionWrapper {
        void loadCallback(Node node);
        void populateCallback();
    }

    /** How often a screen that updates itself reloads while it is shown. */
    private static final long AUTOUPDATE_MILLIS = 30000;

    protected View refreshButton;
    protected String analyticsKeyRequest;

    private boolean resumedBefore;
    private boolean destroyed;

    private final LoadFunctionWrapper screenLoad = new LoadFunctionWrapper() {
        public void loadCallback(Node node) {
            loadWithNode(node);
        }

        public void populateCallback() {
            populate();
        }
    };

    private final Runnable autoupdate = new Runnable() {
        public void run() {
            refresh(false, false);
            mainHandler.postDelayed(this, AUTOUPDATE_MILLIS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (loadRequired()) refresh(true, true);
        else populate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resumedBefore && shouldRefreshOnResume()) refresh(false);
        resumedBefore = true;
        if (shouldAutoupdate()) mainHandler.postDelayed(autoupdate, AUTOUPDATE_MILLIS);
    }

    @Override
    protected void onPause() {
        mainHandler.removeCallbacks(autoupdate);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    protected void populateTitlebar() {
        super.populateTitlebar();
        if (usesRefreshButton()) refreshButton = titlebar.setRightIconButton(R.drawable.icon_refresh, this, BaseConfig.RESOURCE_VERSION);
    }

    @Override
    public void onClick(View v) {
        if (v == refreshButton) refresh(true);
        super.onClick(v);
    }

    /** The string resource of the screen's path under the base URL. */
    protected abstract int getLoadingPath();

    /** Parses the document; runs off the UI thread. */
    protected abstract void loadWithNode(Node node);

    /** Shows what loadWithNode parsed; runs on the UI thread. */
    protected void populate() {
    }

    /** The item the screen shows (a game, a player...), sent as the id query value; null for none. */
    protected String getLoadingId() {
        return null;
    }

    /** Query values sent with the screen's documents besides the id (a venue screen sends the location). */
    protected Map<String, String> getLoadingParameters() {
        return Collections.emptyMap();
    }

    /** The raw resource read in canned mode; 0 when the screen has none and loads from the feed. */
    protected int getCannedLoadingId() {
        return 0;
    }

    protected boolean usesRefreshButton() {
        return false;
    }

    protected boolean useHttpCachePolicy() {
        return true;
    }

    /** Whether onCreate loads; otherwise it populates with what the screen kept. */
    protected boolean loadRequired() {
        return true;
    }

    protected boolean shouldRefreshOnResume() {
        return true;
    }

    /** Whether the screen reloads by itself while it is shown. */
    public boolean shouldAutoupdate() {
        return false;
    }

    protected void refresh(boolean showLoadingIndicator) {
        refresh(showLoadingIndicator, true);
    }

    /** Loads the screen's document again; showErrors tells the user when the load fails. */
    protected void refresh(boolean showLoadingIndicator, boolean showErrors) {
        if (Config.CANNED && getCannedLoadingId() != 0) {
            load(null, getCannedLoadingId(), screenLoad, showLoadingIndicator, showErrors);
        } else {
            loadWithPath(getLoadingPath(), screenLoad, showLoadingIndicator, useHttpCachePolicy(), showErrors, true);
        }
    }

    /**
     * Loads another document of the feed for the screen. useHttpCache lets a cached response answer;
     * addDefaultParameters sends the platform's query parameters along.
     */
    protected void loadWithPath(int pathRes, LoadFunctionWrapper wrapper, boolean showLoadingIndicator,
                                boolean useHttpCache, boolean showErrors, boolean addDefaultParameters) {
        String url = getLoadingUrl(pathRes);
        String id = getLoadingId();
        if (id != null && id.length() > 0) url = ConnectionFactory.addQueryParameters(url, Collections.singletonMap("id", id));
        if (!getLoadingParameters().isEmpty()) url = ConnectionFactory.addQueryParameters(url, getLoadingParameters());
        final String address = url;
        load(new Loader() {
            public Connection fetch() {
                return ConnectionFactory.getConnection(address, ConnectionFactory.RequestMethod.GET, null, null, null,
                        addDefaultParameters, useHttpCache);
            }
        }, 0, wrapper, showLoadingIndicator, showErrors);
    }

    /** The address of the document at this path: under the base URL, unless the screen was given its own. */
    protected String getLoadingUrl(int pathRes) {
        return BaseConfig.getBaseUrl() + getString(pathRes);
    }

    private interface Loader {
        Connection fetch();
    }

    private void load(final Loader loader, final int cannedRes, final LoadFunctionWrapper wrapper,
                      final boolean showLoadingIndicator, final boolean showErrors) {
        if (showLoadingIndicator) showSpinner();
        final String key = AnalyticsManager.startRequest(getAnalyticsMajorString(), getAnalyticsMinorString(), "load");
        analyticsKeyRequest = key;
        new Thread() {
            public void run() {
                Connection connection = loader != null ? loader.fetch() : readRawResource(getResources(), cannedRes);
                boolean loaded = false;
                Node node = connection.dataValid ? NodeFactory.nodeFromBytes(connection.data) : null;
                if (node != null) {
                    try {
                        wrapper.loadCallback(node);
                        loaded = true;
                    } catch (RuntimeException e) {
                        DLog.e("Error reading the loaded document", e);
                    }
                }
                final boolean ok = loaded;
                final int code = connection.code;
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (showLoadingIndicator) hideSpinner();
                        if (destroyed) return;
                        if (ok) {
                            AnalyticsManager.endRequest(key);
                            wrapper.populateCallback();
                        } else {
                            AnalyticsManager.errorRequest(key, code);
                            if (showErrors) Popup.popup(LoadingActivity.this, getString(R.string.loading_error_title), Connection.errorPopupMessage(code));
                        }
                    }
                });
            }
        }.start();
    }

    /** A raw resource read as a successful load of its bytes (a canned document, a raw config). */
    public static Connection readRawResource(Resources resources, int res) {
        Connection connection = new Connection();
        try (InputStream in = resources.openRawResource(res)) {
            connection.data = in.readAllBytes();
            connection.code = 200;
            connection.dataValid = true;
        } catch (Exception e) {
            DLog.e("Error reading raw resource " + res, e);
        }
        return connection;
    }

    /** Replaces the screen's content with the no-content message (R.id.no_content_text). */
    protected void setNoContentView() {
        setContentView(R.layout.no_content);
    }
}
