package com.belravel.common.android.ui.menu;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.ui.Titlebar;
import com.belravel.common.android.ui.ViewFormatter;
import com.belravel.common.android.ui.menu.side.SideMenuButtonClickListener;
import com.belravel.common.android.ui.menu.side.SideNavigationMenu;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.nba.mobile.messagecentre.MessageCenterActivity;
import com.fenbenor.cavaliers.R;

/**
 * Base of the menu screens: a title bar over the screen's content, the side menu behind it, a
 * loading spinner and a message overlay. onCreate builds the frame with the title bar's Menu (or Back)
 * button, then calls populateViews (where a screen sets its content view); once the screen's own onCreate
 * has run, populateTitlebar fills the title bar and the message centre button goes at the right.
 */
public class YinzMenuActivity extends YinzActivity implements View.OnClickListener {

    /** Set by links that open a screen directly: its title bar then goes back instead of opening the menu. */
    public static final String EXTRA_LOW_LEVEL_FEATURE = "Yinz Menu Activity is low level feature";

    protected Titlebar titlebar;
    protected LayoutInflater inflate;
    protected ViewFormatter format;
    protected Handler mainHandler;
    protected boolean isMessageCenterActivity = false;

    protected View overlayView;
    protected TextView overlayLabel;
    protected View spinnerFrame;

    private FrameLayout contentFrame;
    private View contentView;
    private SideNavigationMenu sideMenu;
    private SideMenuButtonClickListener sideMenuListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflate = getLayoutInflater();
        format = new ViewFormatter();
        mainHandler = new Handler(Looper.getMainLooper());

        super.setContentView(R.layout.yinz_menu_activity);
        titlebar = findViewById(R.id.yinz_menu_activity_titlebar);
        contentFrame = findViewById(R.id.yinz_menu_activity_content);
        overlayView = findViewById(R.id.yinz_menu_activity_overlay);
        overlayLabel = findViewById(R.id.yinz_menu_activity_overlay_label);
        spinnerFrame = findViewById(R.id.yinz_menu_activity_spinner);
        sideMenu = findViewById(R.id.yinz_menu_activity_side_menu);
        sideMenu.setTag(findViewById(R.id.yinz_menu_activity_shield));
        sideMenu.populate();
        sideMenuListener = new SideMenuButtonClickListener(sideMenu, findViewById(R.id.yinz_menu_activity_frame), titlebar.getLeftButton());
        if (lowLevelFeature()) {
            titlebar.getLeftButton().setText(R.string.titlebar_back);
            titlebar.getLeftButton().setOnClickListener(v -> finish());
        } else {
            titlebar.getLeftButton().setText(R.string.titlebar_menu);
            titlebar.getLeftButton().setOnClickListener(sideMenuListener);
        }

        populateViews();
    }

    /** Screens set their title fields in onCreate after super, so the title bar is filled after it. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        populateTitlebar();
        // The other screens offer the message centre at the right, unless they put their own button there.
        if (!isMessageCenterActivity && !titlebar.hasRightView()) {
            titlebar.setRightIconButton(R.drawable.titlebar_messages,
                    v -> startActivity(MessageCenterActivity.buildIntent(this)), BaseConfig.RESOURCE_VERSION);
        }
    }

    /** The screen's content goes under the title bar, below the spinner and the overlay. */
    @Override
    public void setContentView(int layoutResID) {
        if (contentFrame == null) {
            super.setContentView(layoutResID);
            return;
        }
        setContentView(inflate.inflate(layoutResID, contentFrame, false));
    }

    @Override
    public void setContentView(View view) {
        if (contentFrame == null) {
            super.setContentView(view);
            return;
        }
        if (contentView != null) contentFrame.removeView(contentView);
        contentView = view;
        contentFrame.addView(view, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected void populateViews() {
    }

    /** Puts the screen's title in the title bar, unless the screen has put its own view there. */
    protected void populateTitlebar() {
        if (!titlebar.hasCenterView()) titlebar.setCenterTitle(String.valueOf(getTitle()));
    }

    /** The title shows in the title bar. */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (titlebar != null) titlebar.setCenterTitle(String.valueOf(title));
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getText(titleId));
    }

    protected boolean lowLevelFeature() {
        return getIntent().getBooleanExtra(EXTRA_LOW_LEVEL_FEATURE, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String major = getAnalyticsMajorString();
        if (major != null) AnalyticsManager.registerPageView(major, getAnalyticsMinorString(), getAnalyticsExtraDataObject());
    }

    /** Base of the screens' click handling. */
    @Override
    public void onClick(View v) {
    }

    public void showSpinner() {
        spinnerFrame.setVisibility(View.VISIBLE);
    }

    public void hideSpinner() {
        spinnerFrame.setVisibility(View.GONE);
    }

    public void postShowSpinner() {
        mainHandler.post(this::showSpinner);
    }

    public void postHideSpinner() {
        mainHandler.post(this::hideSpinner);
    }

    protected int getAnalyticsMajorResource() {
        return 0;
    }

    protected String getAnalyticsMajorString() {
        int res = getAnalyticsMajorResource();
        return res == 0 ? null : getString(res);
    }

    protected String getAnalyticsMinorString() {
        return null;
    }

    public Object getAnalyticsExtraDataObject() {
        return null;
    }
}
