/*
 * Shows where a team's upcoming broadcasts can be watched: it works out a postal code, lists the
 * TV providers serving it, and lists the next airings on the provider the user picks. At start a
 * background task turns the device's last known location into a zip code, or uses a default from
 * resources, and then GetProviderDataTask fetches the lineups for that zip and fills the provider
 * spinner. Picking a provider runs GetAiringDataTask, which asks for two weeks of the team's
 * airings on that lineup, groups them by program ID, and gives the finished map to populate on the
 * UI thread. The zip field and update button restart the provider fetch with a typed zip. The
 * spinner, zip field and button are disabled while airings load, and the loading indicator is
 * shown and hidden around each request.
 */
package com.belravel.nba.mobile.custom.msg;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenbenor.cavaliers.R;
import com.belravel.common.android.location.BetterGeoLocationManager;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.KeyValuePair;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.ResourceCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhereToWatchActivity extends YinzMenuActivity
{
	/**
	 * Intent extra keys read in onCreate; getStringExtra yields null when a caller leaves one out,
	 * so title and analyticsMajorRes can be null.
	 */
	public static final String EXTRA_TITLE = "WhereToWatch activity title";
	public static final String EXTRA_ANALYTICS_MAJOR_RES = "WhereToWatch activity analytics res major";
	
	/**
	 * teamId and apiKey come from string resources looked up by name and are only used to build
	 * request URLs.
	 */
	private String title, analyticsMajorRes, teamId, apiKey;
	/**
	 * Set by the location lookup (or its default), or by the update button; updateWhereToWatch
	 * sends it, and it is written back into the zip field once providers arrive.
	 */
	private String currentZip;
	/**
	 * After a provider fetch this holds lineup ID to provider name, the reverse of the map that
	 * fills the spinner.
	 */
	protected Map<String, String> providers = new HashMap<String, String>();
	/**
	 * Program ID to that program's airings on one display day; replaced whole on the UI thread
	 * once a fetch finishes, never edited in place.
	 */
	private SortedMap<String, List<AiringInfo>> airingsMap = new TreeMap<String, List<AiringInfo>>();

    /**
     * The literal 'Z' is matched as text and the format's zone is set to UTC below, so times are
     * read as UTC. Single-letter H and m accept both padded and unpadded hours and minutes.
     */
    private final SimpleDateFormat TMS_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'H:m'Z'");
    {
        TMS_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    /**
     * No zone is set on this format, so it renders in the device's default zone, unlike the UTC
     * parse format above.
     */
    private final SimpleDateFormat TMS_DISPLAY_FORMAT = new SimpleDateFormat("EEEE, MMMM d yyyy");

    /**
     * All four views are assigned in populateViews; the listeners and tasks below use them without
     * null checks.
     */
    protected LinearLayout list;
    protected Spinner providerSpinner;
    protected EditText zipTextField;
    protected View updateButton;


	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Intent i = getIntent();
        title = i.getStringExtra(EXTRA_TITLE);
        analyticsMajorRes = i.getStringExtra(EXTRA_ANALYTICS_MAJOR_RES);

        // Both values are read before super.onCreate, so they are set before anything that runs
        // during it.
        teamId = getString(ResourceCache.retrieveStringResourceId(this, "tms_team_id"));
        apiKey = getString(ResourceCache.retrieveStringResourceId(this, "tms_api_key"));

        super.onCreate(savedInstanceState);

        //initially show the loading spinner
        postShowSpinner();

        // Geocoder lookups block, so the zip is resolved in doInBackground; onPostExecute then
        // runs on the UI thread and starts the provider fetch.
        new AsyncTask<Void, Void, String>()
        {
            @Override
            protected String doInBackground(Void... params)
            {
                return getZipForCurrentLoc();
            }

            @Override
            protected void onPostExecute(String zip)
            {
                currentZip = zip;

                // fall back to the default zip when the location lookup yields none
                if (currentZip == null || "".equals(currentZip))
                {
                    currentZip = getString(ResourceCache.retrieveStringResourceId(WhereToWatchActivity.this, "tms_default_zip"));
                }

                //run provider retrieval
                updateWhereToWatch();
            }
        }.execute();
    }


    /**
     * @return the postal code for the user's current location
     */
    private String getZipForCurrentLoc()
    {
        // Stays null when no geocoder exists, no address matches, or anything throws; the caller
        // then swaps in the default zip.
        String zip = null;
        try
        {
            if(Geocoder.isPresent())
            {
                Location currentLoc = BetterGeoLocationManager.getLastKnownLocation();
                Geocoder geocoder = new Geocoder(this);
                // Asks for at most one address; if no location is known the call fails and the
                // catch below logs it.
                List<Address> addresses = geocoder.getFromLocation(currentLoc.getLatitude(), currentLoc.getLongitude(), 1);

                if(!addresses.isEmpty())
                {
                    // getPostalCode can itself return null, which the caller's null-or-empty check
                    // also covers.
                    zip = addresses.get(0).getPostalCode();
                }
            }
        }
        catch (Exception e)
        {
            DLog.e("Error retrieving geocoder data", e);
        }

        return zip;
    }

    /**
     * Fetches the providers for the current zip
     */
    private void updateWhereToWatch()
    {
        DLog.v("update where to watch for zip: " + currentZip);

        try
        {
            // Emptied before the request; GetProviderDataTask.onPostExecute assigns a fresh map
            // rather than refilling this one.
            providers.clear();

            //fetch the providers for the zip
            new GetProviderDataTask().execute(currentZip);

        }
        catch (Exception e)
        {
            DLog.e("Error updating where to watch" , e);
        }
    }

    /**
     * @param map
     * @return an inverted Map with the original set's values as keys
     */
    private <K, V> HashMap<V, K> reverseMap(Map<K, V> map)
    {
        HashMap<V, K> rev = new HashMap<V, K>();
        // When two keys share a value the later entry overwrites the earlier: {"A"->"1", "B"->"1"}
        // gives {"1"->"B"}, so which key survives depends on the source map's iteration order.
        for(Map.Entry<K, V> entry : map.entrySet())
        {
            rev.put(entry.getValue(), entry.getKey());
        }
        return rev;
    }

    /**
     * @param map
     * @return a list of the map's entries in key order, after a placeholder entry
     */
    private ArrayList<KeyValuePair<String>> getSortedProviderList(Map<String, String> map)
    {
        // The list is always one longer than the map because the placeholder goes first with an
        // empty value, which the spinner listener treats as no choice.
        ArrayList<KeyValuePair<String>> ret = new ArrayList<KeyValuePair<String>>(map.size() + 1);
        ret.add(new KeyValuePair<String>("Select your provider", ""));

        ArrayList<String> keys = new ArrayList<String>(map.size());

        // Keys keep the map's own iteration order; they come out alphabetical only because
        // GetProviderDataTask passes a TreeMap, which orders by case-sensitive String comparison.
        for(String k : map.keySet())
        {
            keys.add(k);
        }

        for (String key : keys)
        {
            ret.add(new KeyValuePair<String>(key, map.get(key)));
        }

        return ret;
    }

    private void setAdapterArray(Map<String, String> map, Spinner spinner)
    {
        // Position 0 of this adapter is always the placeholder, which is why onPostExecute selects
        // 0 after setting it.
        ArrayAdapter<KeyValuePair<String>> adapter = new ArrayAdapter<KeyValuePair<String>>(this, R.layout.settings_spinner, getSortedProviderList(map));
        adapter.setDropDownViewResource(R.layout.settings_spinner_item);
        spinner.setAdapter(adapter);
    }

    private String getProvidersUrl(String zip)
    {
      // The zip is URI-encoded before it goes in the query string; the resource URL must end with
      // a path separator for "lineups" to join correctly.
      return getString(R.string.tms_api_url) + "lineups?country=USA&postalCode=" + Uri.encode(zip)
            + "&api_key=" + apiKey;
    }

    private String getAiringLink(String lineupId)
    {
        // Both Time objects are in UTC, matching the trailing Z in the formatted strings and the
        // UTC parse of startTime later.
        Time now = new Time("UTC");
        Time later = new Time("UTC");

        //get the time with a two-week offset from now
        Calendar cal = Calendar.getInstance();

        now.set(cal.getTimeInMillis());

        // Calendar.add carries over month and year ends, so the window is always fourteen days
        // from the current moment.
        cal.add(Calendar.DAY_OF_MONTH, 14);
        later.set(cal.getTimeInMillis());

        // %H and %M are zero-padded 24-hour fields, so 9:05 UTC is written as T09:05Z.
        return getString(R.string.tms_api_url) + "sports/teams/" + teamId
                + "/airings?lineupId=" + lineupId + "&startDateTime=" + now.format("%Y-%m-%dT%H:%MZ")
                + "&endDateTime=" + later.format("%Y-%m-%dT%H:%MZ")
                + "&includeDetail=true&api_key=" + apiKey;
    }

    @Override
    protected void populateViews()
    {
        setContentView(R.layout.where_to_watch_activity);

        list = (LinearLayout)findViewById(R.id.wtw_list);

        zipTextField = (EditText)findViewById(R.id.wtw_zip_input);
        // The button shows only at exactly five characters: typing "1523" hides it, the fifth
        // digit shows it, a sixth hides it again.
        zipTextField.addTextChangedListener(new TextWatcher(){

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if(s.length() == 5)
                {
                    updateButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    updateButton.setVisibility(View.INVISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after){}

            public void afterTextChanged(Editable s){}
        });

        // Assigned after the watcher is added; the watcher fires only on text changes, the first
        // of which comes later, so it never sees a null button.
        updateButton = findViewById(R.id.wtw_update_button);
        updateButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Only the length is checked here, the same rule the watcher uses for the button.
                if(zipTextField.getText().toString().length() != 5)
                {
                    Popup.popup(WhereToWatchActivity.this, "", "Please enter a valid 5-digit US Zip Code.");
                }
                else
                {
                    currentZip = zipTextField.getText().toString();

                    // The keyboard is dismissed, the loading indicator shown and the old results
                    // hidden before the new fetch, so stale airings don't stay on screen.
                    InputMethodManager inputManager =
                            (InputMethodManager)
                               getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(zipTextField.getWindowToken(), 0);

                    //show the loading spinner
                    postShowSpinner();

                    //hide the list
                    runOnUiThread(new Runnable(){
                        public void run()
                        {
                            list.setVisibility(View.GONE);
                        }
                    });

                    //fetch the new providers for the zip
                    updateWhereToWatch();
                }
            }
        });
        providerSpinner = (Spinner)findViewById(R.id.wtw_provider_spinner);
    }

    /**
     * Populates the UIs
     */
    protected void populate()
    {
        // Each call rebuilds the list from airingsMap, so rows from an earlier provider never
        // carry over.
        list.removeAllViews();

        if(!airingsMap.isEmpty())
        {
            int count = 0;
            // Keys are program IDs in a TreeMap, so they are ordered here by the start time of
            // each program's first airing.
            List<String> keys = new ArrayList<String>(airingsMap.keySet());
            Collections.sort(keys, new Comparator<String>()
            {
                public int compare(String a, String b)
                {
                    return airingsMap.get(a).get(0).startDate.compareTo(airingsMap.get(b).get(0).startDate);
                }
            });
            for(String key : keys)
            {
                //limit the number of items
                if(count > 2) break;

                count++;
                List<AiringInfo> airingList = airingsMap.get(key);
                if(!airingList.isEmpty())
                {
                    View itemView = inflate.inflate(R.layout.where_to_watch_provider_item, null);
                    // The row's date and title come from the first airing only; the others in the
                    // list share its display date.
                    final AiringInfo firstItem = airingList.get(0);
                    DLog.v("set first item for: " + firstItem.date);

                    format.formatTextView(itemView, R.id.wtw_item_date, firstItem.date);
                    format.formatTextView(itemView, R.id.wtw_item_title, firstItem.title);

                    LinearLayout channelItemView = (LinearLayout)itemView.findViewById(R.id.wtw_item_channel_list);

                    //used for deduping
                    HashSet<String> labels = new HashSet<String>();
                    HashSet<String> numbers = new HashSet<String>();

                    for(AiringInfo info : airingList)
                    {
                        DLog.v("set item for: " + info.date + " -- " + info.channelLabel + " -- " + info.channelNumber);

                        //add the channel items
                        if(!labels.contains(info.channelLabel) && !numbers.contains(info.channelNumber))
                        {
                                View channelView = inflate.inflate(R.layout.where_to_watch_channel_item, null);
                                format.formatTextView(channelView, R.id.wtw_channel_item_title, info.channelLabel);
                                format.formatTextView(channelView, R.id.wtw_channel_item_number, info.channelNumber);
                                channelItemView.addView(channelView);
                                labels.add(info.channelLabel);
                                numbers.add(info.channelNumber);
                        }
                    }

                    //finally add the item to the list
                    list.addView(itemView);
                }
            }
        }
        else
        {
            // Without airings a single row with only a title tells the user there is nothing to
            // watch.
            View v = inflate.inflate(R.layout.where_to_watch_provider_item, null);
            format.formatTextView(v, R.id.wtw_item_title, "No upcoming broadcasts");
            list.addView(v);
        }
        // The list is made visible again here, undoing the hide done by the update button.
        list.setVisibility(View.VISIBLE);
    }

    private void showErrorMessage()
    {
        Popup.popup(this, "Error", "Unable to retrieve broadcast results");
    }

    @Override
    protected void populateTitlebar()
    {
        super.populateTitlebar();
        // The title comes from the intent extra and is null when the caller left it out.
        titlebar.setCenterTitle(title);
    }


    /**
     * Retrieves data about the airing from the given API endpoints, and updates the view.
     */
    private class GetAiringDataTask extends AsyncTask<String, Void, Void>
    {
        /**
         * The lineup comes through the constructor; execute is called with no arguments, so params
         * is unused.
         */
        private String lineupId;

        public GetAiringDataTask(String lineupId)
        {
            this.lineupId = lineupId;
        }

        @Override
        protected Void doInBackground(String... params)
        {
            try
            {
                // filled here, off the UI thread; populate() gets it when it is complete
                final SortedMap<String, List<AiringInfo>> airingsMap = new TreeMap<String, List<AiringInfo>>();

                //show the loading spinner
                postShowSpinner();

                //prevent additional server hits while the call is being made
                runOnUiThread(new Runnable(){
                    public void run()
                    {
                        providerSpinner.setEnabled(false);
                        zipTextField.setEnabled(false);
                        updateButton.setEnabled(false);
                    }
                });

                // The URL covers the team's airings on this lineup from now through fourteen days
                // ahead.
                Connection connection = ConnectionFactory.getConnection(getAiringLink(lineupId), ConnectionFactory.RequestMethod.GET,
                        null, null, null, false, true, false);
                if(connection.dataValid)
                {
                    DLog.v("Data for " + lineupId + " is valid:" + new String(connection.data));

                    // The body must be a JSON array; anything else throws here and goes to the
                    // outer catch, so no results are shown.
                    JSONArray root = new JSONArray(new String(connection.data));

                    for(int i = 0; i < root.length(); i++)
                    {
                        // Each row has its own try, so one missing field or bad value drops only
                        // that airing and the loop goes on.
                        try
                        {
                            JSONObject row = root.getJSONObject(i);
                            AiringInfo info = new AiringInfo();

                            JSONObject programData = row.getJSONObject("program");
                            info.title = programData.getString("eventTitle");

                            Date date = TMS_DATE_FORMAT.parse(row.getString("startTime"));
                            info.startDate = date;
                            // startDate keeps the exact instant for sorting, while date is a
                            // local-zone day string used for display and for grouping.
                            info.date = TMS_DISPLAY_FORMAT.format(date);

                            JSONObject stationData = row.getJSONObject("station");
                            info.channelLabel = stationData.getString("callSign");


                            JSONArray channelArray = row.getJSONArray("channels");
                            ArrayList<Integer> channelList = new ArrayList<Integer>();

                            for(int j = 0; j < channelArray.length(); j++)
                            {
                                // Channels are parsed as integers so they sort by number: "702",
                                // "12", "4" become "4, 12, 702". A non-numeric channel throws and
                                // drops the row.
                                channelList.add(Integer.parseInt(channelArray.getString(j)));
                            }

                            Collections.sort(channelList);

                            String channelStr = "";
                            for(int j = 0; j < channelList.size(); j++)
                            {
                                channelStr += channelList.get(j);

                                if(j + 1 < channelList.size())
                                {
                                    channelStr += ", ";
                                }
                            }
                            info.channelNumber = channelStr;

                            String programId = programData.getString("tmsId");

                            if(airingsMap.containsKey(programId))
                            {
                                //do not add items with the same program ID, but with different time
                                if(airingsMap.get(programId).get(0).date.equals(info.date))
                                {
                                    airingsMap.get(programId).add(info);
                                }
                            }
                            else
                            {
                                ArrayList<AiringInfo> newList = new ArrayList<AiringInfo>();
                                newList.add(info);
                                airingsMap.put(programId, newList);
                            }
                        }
                        catch(Exception e)
                        {
                            DLog.e("Error getting airing data", e);
                        }
                    }

                    // The new map is assigned on the UI thread just before populate, so the view
                    // never reads a map still being filled.
                    runOnUiThread(new Runnable(){
                        public void run()
                        {
                            WhereToWatchActivity.this.airingsMap = airingsMap;
                            populate();
                            
                            //hide the loading spinner
                            postHideSpinner();
                        }
                    });
                }
                else
                {
                	DLog.v("Data NOT valid for lineup: " + lineupId + " : response code: "
                            + connection.code);
                    // The popup is shown with the error text the Connection builds from the failed
                    // response.
                    Popup.popup(WhereToWatchActivity.this, "", Connection.errorPopupMessage(connection));
                    //hide the loading spinner
                    postHideSpinner();
                }

            }
            catch(Exception e)
            {
                // Any failure outside the per-row catch, such as a non-array body, leaves the
                // previous airings on screen and only logs the error.
                DLog.e("Error retrieving provider data for lineupId: " + lineupId, e);

                //hide the loading spinner
                postHideSpinner();
            }
            finally
            {
                //done with the call, so allow clicking of buttons once again
                runOnUiThread(new Runnable(){
                    public void run()
                    {
                        providerSpinner.setEnabled(true);
                        zipTextField.setEnabled(true);
                        updateButton.setEnabled(true);
                    }
                });
            }
            return null;
        }
    }

    @Override
    protected boolean lowLevelFeature()
    {
        return false;
    }

    @Override
    protected String getAnalyticsMajorString()
    {
        // Returns whatever the launching intent supplied, possibly null.
        return analyticsMajorRes;
    }

    /**
     * Retrieves data about the providers serving the given postal code, and updates the spinner.
     */
    private class GetProviderDataTask extends AsyncTask<String, Void, Map<String, String>>
    {
        @Override
        protected Map<String, String> doInBackground(String... params)
        {
            // A TreeMap keeps provider names sorted, which becomes the spinner order after the
            // placeholder.
            Map<String, String> providerMap = new TreeMap<String, String>();

            try
            {
                final Connection connection = ConnectionFactory.getConnection(getProvidersUrl(params[0]), ConnectionFactory.RequestMethod.GET,
                    null, null, null, false, true, false);
                if(connection.dataValid)
                {
                    DLog.v("Data is valid:" + new String(connection.data));
                    JSONArray root = new JSONArray(new String(connection.data));

                    for(int i = 0; i < root.length(); i++)
                    {
                        // This read is outside the per-row try, so a non-object row ends the whole
                        // loop in the outer catch; rows parsed so far are still returned.
                        JSONObject row = root.getJSONObject(i);

                        try
                        {
                            // A row without an "mso" object or a lineupId throws JSONException and
                            // is skipped by the catch below.
                            JSONObject item = row.getJSONObject("mso");
                            String lineupId = row.getString("lineupId");

                            if(item != null)
                            {
                                String id = item.getString("id");
                                String name = row.getString("name");

                                // Rows with an empty id, name or lineupId are skipped, so each
                                // spinner entry has a name to show and a lineup to request.
                                if(id != null && !"".equals(id) && name != null && !"".equals(name) && lineupId != null && !"".equals(lineupId))
                                {
                                    //check if the map contains the provider name
                                    if(!providerMap.containsKey(name))
                                    {
                                        DLog.v("Adding: " + lineupId + " : " + name);
                                        providerMap.put(name.trim(), lineupId.trim());
                                    }
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            //ignore and continue to next item
                        }
                    }
                }
                else
                {
                	DLog.v("Data NOT valid for : response code: "
                            + connection.code);
                    Popup.popup(WhereToWatchActivity.this, "", Connection.errorPopupMessage(connection));
                }
            }
            catch(Exception e)
            {
                // The error popup is shown and the map collected so far is still returned, so
                // onPostExecute fills the spinner with whatever parsed.
                DLog.e("Error retrieving provider data", e);

                showErrorMessage();
            }

            return providerMap;
        }

        @Override
        protected void onPostExecute(final Map<String, String> newProviders)
        {
            // Reversed to lineup ID to name; the spinner itself is built from newProviders below,
            // so it keeps names as labels and lineup IDs as values.
            providers = reverseMap(newProviders);

            runOnUiThread(new Runnable(){
                public void run()
                {
                    AdapterView.OnItemSelectedListener ref = new AdapterView.OnItemSelectedListener()
                    {
                        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
                        {
                            KeyValuePair<String> pair = (KeyValuePair<String>)providerSpinner.getSelectedItem();
                            DLog.v("Called onItemSelected: seelcted item: pair key: "
                                    + pair.getKey() + " value: " + pair.getValue());

                            // The placeholder's empty value starts no request, so landing on
                            // position 0 after a refresh does nothing.
                            if(pair.getValue() != null && !"".equals(pair.getValue()))
                            {
                                //fetch the airing times for the selected provider
                                GetAiringDataTask task = new GetAiringDataTask(pair.getValue());
                                task.execute();
                            }
                        }

                        public void onNothingSelected(AdapterView<?> parent){}
                    };

                    setAdapterArray(newProviders, providerSpinner);
                    providerSpinner.setSelection(0);
                    providerSpinner.setOnItemSelectedListener(ref);
                    // Setting the text fires the zip watcher, which shows the update button when
                    // the zip has five characters.
                    zipTextField.setText(currentZip, TextView.BufferType.EDITABLE);
                    // Loading ends here on the provider path; airings load only once the user
                    // picks a provider.
                    providerSpinner.setVisibility(View.VISIBLE);

                    //hide the loading spinner
                    postHideSpinner();
                }
            });
        }
    }

    /**
     * One airing on one station; channelNumber is the sorted, comma-joined channel list and
     * startDate orders programs in populate.
     */
    private class AiringInfo
    {
        public String channelNumber, channelLabel, title, date;
        public Date startDate;
    }
}
