package com.belravel.common.android.ui.menu.side;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravel.common.android.util.config.ConfigLoader;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.util.LoadingSubMenuActivity;
import com.fenbenor.cavaliers.R;

/**
 * The side menu behind a menu screen: one row per Item of the app's "side_menu" config, in the
 * submenus' format; a tap starts the entry's screen. Its tag holds the shield view that closes
 * it (see SideMenuButtonClickListener).
 */
public class SideNavigationMenu extends LinearLayout {

    public SideNavigationMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void populate() {
        removeAllViews();
        Node config = ConfigLoader.retrieveConfig("side_menu");
        if (config == null) return;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (Node item : config.getChildWithName("Section").getChildrenWithName("Item")) {
            TextView row = (TextView) inflater.inflate(R.layout.side_menu_row, this, false);
            final LoadingSubMenuActivity.SubMenuEntry entry = new LoadingSubMenuActivity.SubMenuEntry(item);
            row.setText(entry.title);
            row.setOnClickListener(v -> {
                Intent intent = entry.getIntent(getContext());
                if (intent != null) getContext().startActivity(intent);
            });
            addView(row);
        }
    }
}
