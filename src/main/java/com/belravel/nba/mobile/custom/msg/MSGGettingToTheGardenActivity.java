/*
 * Shows a travel-info screen whose category buttons stay hidden until a JSON feed has been
 * downloaded and grouped by type. populateViews sets up the header and a fixed directions button,
 * hides the six category buttons and starts GetGttgDataTask. The task fetches and parses the feed
 * off the UI thread, fills entryMap, then posts setupGttgButtons back to the UI thread.
 * setupGttgButtons reveals each button and wires it to open MSGGettingToTheGardenSubmenuActivity
 * with the matching entry list and a title. entryMap is the state shared by the task and the click
 * handlers, and the handlers only exist once parsing has finished.
 */
package com.belravel.nba.mobile.custom.msg;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenbenor.cavaliers.R;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.ui.fonts.FontButton;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ResourceCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MSGGettingToTheGardenActivity extends YinzMenuActivity
{
    /**
     * Feed location taken from resources in onCreate; the download task reads it, so it has to be
     * set before populateViews starts that task.
     */
    private String FEED_ADDRESS;
    
    // GTTG entries grouped by their "type" field
    private Map<String, ArrayList<GttgEntry>> entryMap = new HashMap<String, ArrayList<GttgEntry>>(); 
    
    /**
     * Kept as fields because populateViews hides them and setupGttgButtons later shows them and
     * attaches their click handlers.
     */
    private View handicapButton;
    private View busButton;
    private View trainButton;
    private View ferryButton;
    private View airportButton;
    private View parkingButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The feed's address is a setting (string msg_gttg_feed_url); populateViews starts the download.
        FEED_ADDRESS = getString(R.string.msg_gttg_feed_url);
        // FEED_ADDRESS is assigned before super.onCreate, so the address is already in place if
        // the base setup leads into populateViews.
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void populateViews()
    {
        super.populateViews();
        setContentView(R.layout.msg_gttg_activity);
        
        ImageView headerImgBg = (ImageView)findViewById(R.id.msg_gttg_header);
        // A zero id means no drawable named msg_header was found, so the header view is removed
        // from the layout instead of being left empty.
        int headerImgId = ResourceCache.retrieveDrawableResourceId(this, "msg_header");
        
        if (headerImgId != 0)
        {
            headerImgBg.setImageResource(headerImgId);
            headerImgBg.setVisibility(View.VISIBLE);
        }
        else
        {
            headerImgBg.setVisibility(View.GONE);
        }
        
        View directionsBtn = findViewById(R.id.msg_gttg_directions_button);
        FontButton fontBtn;
        // The directions button is a compound layout, so its label and icon are looked up as
        // children of that view.
        fontBtn = ((FontButton)directionsBtn.findViewById(R.id.button_item_box_text));
        fontBtn.setText("Directions from My Location");
        directionsBtn.findViewById(R.id.button_item_box_icon).setVisibility(View.GONE);
        directionsBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Builds a directions URL with a fixed destination coordinate and no start
                // address, and hands it to whatever app handles ACTION_VIEW.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
                        Uri.parse("http://maps.google.com/maps?f=d&daddr=40.750504,-73.993439"));
                startActivity(intent);
            }
        });
        directionsBtn.setVisibility(View.VISIBLE);
        
        // Make buttons invisible now, until we can download the gttg data from JSON
        handicapButton = findViewById(R.id.msg_gttg_handicap);
        handicapButton.setVisibility(View.GONE);
        busButton = findViewById(R.id.msg_gttg_bus);
        busButton.setVisibility(View.GONE);
        trainButton = findViewById(R.id.msg_gttg_train);
        trainButton.setVisibility(View.GONE);
        ferryButton = findViewById(R.id.msg_gttg_ferry);
        ferryButton.setVisibility(View.GONE);
        airportButton = findViewById(R.id.msg_gttg_airport);
        airportButton.setVisibility(View.GONE);
        parkingButton = findViewById(R.id.msg_gttg_parking);
        parkingButton.setVisibility(View.GONE);
        
        // Start download task
        new GetGttgDataTask().execute();
    }

    @Override
    protected void populateTitlebar()
    {
        super.populateTitlebar();
        // The base class builds the titlebar first; only the centre title is replaced here.
        titlebar.setCenterTitle("GETTING TO THE GARDEN");
    }
    
    /**
     * Runs on the UI thread once parsing is done. Each listener looks up entryMap when clicked, by
     * a fixed key that must match the feed's type string exactly, case included. A category
     * missing from the feed still gets a visible button and passes null, which the submenu shows
     * as an empty list. Feed types other than these six are stored but no button reaches them.
     */
    private void setupGttgButtons()
    {
        handicapButton.setVisibility(View.VISIBLE);
        handicapButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(MSGGettingToTheGardenActivity.this, MSGGettingToTheGardenSubmenuActivity.class);
                // The cast is needed to pick the Serializable overload of putExtra; the ArrayList
                // and every GttgEntry in it must be serializable for the extra to be written.
                i.putExtra(MSGGettingToTheGardenSubmenuActivity.EXTRA_ENTRY_LIST, (Serializable)entryMap.get("Handicap"));
                i.putExtra(MSGGettingToTheGardenSubmenuActivity.EXTRA_TITLE, "DISABLED TRANSPORTATION");
                MSGGettingToTheGardenActivity.this.startActivity(i);
            }
        });
        
        busButton.setVisibility(View.VISIBLE);
        busButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(MSGGettingToTheGardenActivity.this, MSGGettingToTheGardenSubmenuActivity.class);
                i.putExtra(MSGGettingToTheGardenSubmenuActivity.EXTRA_ENTRY_LIST, (Serializable)entryMap.get("Bus"));
                i.putExtra(MSGGettingToTheGardenSubmenuActivity.EXTRA_TITLE, "BUS");
                MSGGettingToTheGardenActivity.this.startActivity(i);
            }
        });
        trainButton.setVisibility(View.VISIBLE);
        trainButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(MSGGettingToTheGardenActivity.this, MSGGettingToTheGardenSubmenuActivity.class);
                i.putExtra(MSGGettingToTheGardenSubmenuActivity.EXTRA_ENTRY_LIST, (Serializable)entryMap.get("Train"));
                i.putExtra(MSGGettingToTheGardenSubmenuActivity.EXTRA_TITLE, "TRAIN");
                MSGGettingToTheGardenActivity.this.startActivity(i);
            }
        });
        ferryButton.setVisibility(View.VISIBLE);
        ferryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(MSGGettingToTheGardenActivity.this, MSGGettingToTheGardenSubmenuActivity.class);
                i.putExtra(MSGGettingToTheGardenSubmenuActivity.EXTRA_ENTRY_LIST, (Serializable)entryMap.get("Ferry"));
                i.putExtra(MSGGettingToTheGardenSubmenuActivity.EXTRA_TITLE, "FERRY");
                MSGGettingToTheGardenActivity.this.startActivity(i);
            }
        });
        airportButton.setVisibility(View.VISIBLE);
        airportButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(MSGGettingToTheGardenActivity.this, MSGGettingToTheGardenSubmenuActivity.class);
                i.putExtra(MSGGettingToTheGardenSubmenuActivity.EXTRA_ENTRY_LIST, (Serializable)entryMap.get("Airport"));
                i.putExtra(MSGGettingToTheGardenSubmenuActivity.EXTRA_TITLE, "AIRPORT");
                MSGGettingToTheGardenActivity.this.startActivity(i);
            }
        });
        parkingButton.setVisibility(View.VISIBLE);
        parkingButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(MSGGettingToTheGardenActivity.this, MSGGettingToTheGardenSubmenuActivity.class);
                i.putExtra(MSGGettingToTheGardenSubmenuActivity.EXTRA_ENTRY_LIST, (Serializable)entryMap.get("Parking"));
                i.putExtra(MSGGettingToTheGardenSubmenuActivity.EXTRA_TITLE, "PARKING");
                MSGGettingToTheGardenActivity.this.startActivity(i);
            }
        });
    }
    
    /**
     * Downloads and parses the feed on a background thread; it returns nothing and does its UI
     * work through runOnUiThread rather than onPostExecute.
     */
    private class GetGttgDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            Connection c;
            try {
                c = ConnectionFactory.getConnection(FEED_ADDRESS,
                        ConnectionFactory.RequestMethod.GET, null, null, null, false, true, false);

                // On an invalid response the method returns before setupGttgButtons is posted, so
                // all six category buttons stay hidden.
                if (c.dataValid == false)
                    return null;

                DLog.v("GTTG Data is valid:" + new String(c.data));
                // The feed must be a top-level JSON array; anything else throws, the outer handler
                // logs it, and the buttons again stay hidden.
                JSONArray rootArray = new JSONArray(new String(c.data));

                for (int i = 0; i < rootArray.length(); ++i) {
                    // Per-entry try: an object missing type, title, address or
                    // isDisabledAccessFriendly is logged and skipped, and the remaining entries
                    // are still parsed.
                    try {
                        JSONObject obj = rootArray.getJSONObject(i);
                        String type = obj.getString("type");
                        GttgEntry entry = new GttgEntry();

                        entry.title = obj.getString("title");
                        entry.address = obj.getString("address");
                        entry.isDisabledAccessFriendly = obj.getBoolean("isDisabledAccessFriendly");

                        // Optional fields stay unset when absent; the submenu hides the call and
                        // website actions for null or empty values.
                        if (obj.has("phone")) entry.phone = obj.getString("phone");
                        if (obj.has("website")) entry.website = obj.getString("website");

                        // Each element of lines is an object holding a line string, for example
                        // [{"line":"A"},{"line":"C"}] gives subwayLines ["A","C"], which the
                        // submenu turns into icons.
                        if (obj.has("lines")) {
                            JSONArray linesArray = obj.getJSONArray("lines");
                            for (int j = 0; j < linesArray.length(); ++j) {
                                JSONObject lineObj = linesArray.getJSONObject(j);
                                String line = lineObj.getString("line");
                                entry.subwayLines.add(line);
                            }
                        }

                        // Both coordinates must be present; with only one, neither is stored and
                        // the submenu dialog shows no directions button. They are kept as strings
                        // and pasted into the maps URL unchanged.
                        if (obj.has("latitude") && obj.has("longitude")) {
                            entry.latitude = obj.getString("latitude");
                            entry.longitude = obj.getString("longitude");
                        }

                        // Groups entries in feed order, for example types Bus, Train, Bus give
                        // {"Bus": [first, third], "Train": [second]}.
                        if (entryMap.containsKey(type)) {
                            entryMap.get(type).add(entry);
                        } else {
                            ArrayList<GttgEntry> list = new ArrayList<GttgEntry>();
                            list.add(entry);
                            entryMap.put(type, list);
                        }

                    } catch (Exception e) {
                        DLog.e("Error parsing GTTG data", e);
                    }
                }

                // Views may only be changed on the UI thread, so button setup is posted there
                // after the whole array has been read.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setupGttgButtons();
                    }
                });
            } catch (Exception e) {
                // Covers connection and top-level parse failures; the screen keeps only the header
                // and the directions button.
                DLog.e("Error getting GTTG data", e);
            }

            return null;
        }
    }
}
