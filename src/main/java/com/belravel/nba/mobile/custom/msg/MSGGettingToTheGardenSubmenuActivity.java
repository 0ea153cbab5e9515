/*
 * Lists the travel entries of one category passed in by MSGGettingToTheGardenActivity and opens an
 * action dialog for the row tapped. onCreate takes the entry list and title from the Intent
 * extras, populateViews inflates one row per entry through getEntryView, and populateTitlebar
 * shows the passed title or a default. Each row's click handler builds a dialog whose directions,
 * call and website buttons appear only when the entry carries that data.
 */
package com.belravel.nba.mobile.custom.msg;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbenor.cavaliers.R;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ResourceCache;

import java.util.List;

public class MSGGettingToTheGardenSubmenuActivity extends YinzMenuActivity
{
    /**
     * Extra keys shared with the sending activity; both sides must use these constants for the
     * list and title to arrive.
     */
    public static final String EXTRA_ENTRY_LIST = "MSG gttg submenu entry list";
    public static final String EXTRA_TITLE = "MSG gttg submenu title";
    
    private List<GttgEntry> entries;
    private LinearLayout rootView;
    private String title;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Intent in = getIntent();
        // Null when the sender's category had no entries in the feed; populateViews checks for
        // that before building rows.
        entries = (List<GttgEntry>)in.getSerializableExtra(EXTRA_ENTRY_LIST);
        title = in.getStringExtra(EXTRA_TITLE);
        // The extras are read before super.onCreate so entries and title are set if the base setup
        // builds the views during that call.
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void populateViews()
    {
        super.populateViews();
        setContentView(R.layout.msg_gttg_submenu_activity);
        
        rootView = (LinearLayout)findViewById(R.id.msg_gttg_submenu_root);
        
        // The feed may have no entries for this category
        if (entries != null)
        {
            for (final GttgEntry row : entries)
            {
                // Each row is inflated without a parent, filled by getEntryView, then added to
                // rootView in list order.
                final View item = inflate.inflate(R.layout.msg_gttg_submenu_row, null);
                rootView.addView(getEntryView(item, row));
            }
        }
        
        // The root is made visible only when at least one row was added; with a null or empty list
        // it keeps its layout visibility.
        if (rootView.getChildCount() > 0) rootView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Fills one inflated row from the entry and attaches a click handler that builds the action
     * dialog on demand; returns the same view it was given.
     */
    private View getEntryView(View item, final GttgEntry row)
    {
        ((TextView)item.findViewById(R.id.gttg_item_title)).setText(row.title);
        ((TextView)item.findViewById(R.id.gttg_item_description)).setText(row.address);
        ((TextView)item.findViewById(R.id.gttg_item_phone)).setText(row.phone);
        
        // Views not switched on here, such as this icon, keep whatever visibility the row layout
        // gives them.
        if (row.isDisabledAccessFriendly)
        {
            item.findViewById(R.id.gttg_item_icon).setVisibility(View.VISIBLE);
        }
        
        if (!row.subwayLines.isEmpty())
        {
            LinearLayout linesView = ((LinearLayout)item.findViewById(R.id.gttg_item_subway_icons));

            int subwayLineImgResId;
            for (String line : row.subwayLines)
            {
                // The drawable name comes from the lowercased line, for example line "A" looks up
                // msg_subway_a; a zero id means none exists and the line is only logged.
                subwayLineImgResId = ResourceCache.retrieveDrawableResourceId(this, "msg_subway_" + line.toLowerCase());
                if (subwayLineImgResId != 0)
                {
                    DLog.v("Loaded img for: msg_subway_" + line.toLowerCase());
                    ImageView iv = new ImageView(this);
                    iv.setImageResource(subwayLineImgResId);
                    iv.setPadding(2, 0, 2, 0);
                    linesView.addView(iv);
                }
                else
                {
                    DLog.v("Couldn't find line img for: msg_subway_" + line.toLowerCase());
                }
            }
            
            // The icon strip is shown only when at least one line had a drawable, so rows whose
            // lines all lack images show no empty strip.
            if (linesView.getChildCount() > 0) linesView.setVisibility(View.VISIBLE);
        }
        
        item.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A new dialog is built on every tap, so its buttons always reflect this row's
                // entry.
                final Dialog dialog = new Dialog(MSGGettingToTheGardenSubmenuActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.msg_gttg_submenu_dialog);

                if (row.latitude != null && row.longitude != null)
                {
                    View directionsBtn = dialog.findViewById(R.id.msg_gttg_dialog_button_directions);
                    directionsBtn.setVisibility(View.VISIBLE);
                    directionsBtn.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
                                    Uri.parse("http://maps.google.com/maps?f=d&daddr=" + row.latitude + "," + row.longitude));
                            MSGGettingToTheGardenSubmenuActivity.this.startActivity(intent);
                        }
                    });
                }
                // An empty phone string counts as absent, so the call button stays hidden.
                if (row.phone != null && !"".equals(row.phone))
                {
                    View phoneBtn = dialog.findViewById(R.id.msg_gttg_dialog_button_phone);
                    ((TextView)phoneBtn.findViewById(R.id.msg_gttg_dialog_button_phone_text)).setText("Call " + row.phone);
                    phoneBtn.setVisibility(View.VISIBLE);
                    phoneBtn.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            // ACTION_DIAL with a tel: URI opens the dialer with the number filled
                            // in rather than placing the call.
                            intent.setData(Uri.parse("tel:" + row.phone));
                            MSGGettingToTheGardenSubmenuActivity.this.startActivity(intent);
                        }
                    });
                }
                if (row.website != null && !"".equals(row.website))
                {
                    // Website button; the stored address is parsed as given and passed to
                    // ACTION_VIEW.
                    View directionsBtn = dialog.findViewById(R.id.msg_gttg_dialog_button_website);
                    directionsBtn.setVisibility(View.VISIBLE);
                    directionsBtn.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(row.website));
                            MSGGettingToTheGardenSubmenuActivity.this.startActivity(intent);
                        }
                    });
                }
                
                View cancel = dialog.findViewById(R.id.msg_gttg_dialog_button_cancel);
                cancel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                    }
                });

                // The current window attributes are copied so that only width and height change,
                // and they are applied after show so the dialog spans the screen width.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.FILL_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.show();
                dialog.getWindow().setAttributes(lp);
            }
        });
        
        
        return item;
    }
    
    @Override
    protected void populateTitlebar()
    {
        super.populateTitlebar();
        // Falls back to the default heading when the sender gave no title extra.
        titlebar.setCenterTitle(title != null ? title : "GETTING TO THE GARDEN");
    }
    
}
