/*
 * Builds a list screen of rows read from an XML feed at HUB_CONFIG_URL: a welcome header for the
 * signed-in member, link rows and an optional upcoming-game row. onCreate reads the intent extras,
 * subscribes to the account profile segment and starts MemberFetch, which parses the member JSON
 * and sets the level and the season-ticket flag. onStart builds the adapter and runs
 * HubDataFetcher, which loads the feed and the current or next game and then filters the rows. The
 * tasks and the subscription share member, map, WGUMemberLevel, isSeasonTicketHolder, gameId and
 * homeRow, and each row is redrawn from those fields whenever the list refreshes. Taps go through
 * onItemClick to the link resolver or the game stats screen.
 */
package com.belravel.nba.mobile.application.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenor.cavaliers.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.ThumbnailCache;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.accounts.data.ProfileData;
import com.belravel.nba.mobile.accounts.data.ProfileValue;
import com.belravel.nba.mobile.application.data.MemberDataSingleton;
import com.belravel.nba.mobile.application.data.WGUMember;
import com.belravel.nba.mobile.application.data.WGUParent;
import com.belravel.nba.mobile.gamestats.GameStatsTabActivity;
import com.belravel.nba.mobile.gamestats.schedule.data.GameSection;
import com.belravel.nba.mobile.gamestats.schedule.data.ScheduleData;
import com.belravel.nba.mobile.gamestats.schedule.data.ScheduleGame;
import com.belravel.nba.mobile.home.HomeRow;
import com.belravel.nba.mobile.settings.application.ApplicationSettingsActivity;
import com.belravel.nba.mobile.ticketmaster.TicketmasterManager;
import com.belravel.nba.mobile.util.LogoFactory;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobile.veritix.VeritixManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Hub of Wine & Gold United member content, loaded from a configured URL.
 */
public class WGUHubActivity extends YinzMenuActivity implements AdapterView.OnItemClickListener {

    /**
     * Intent extra keys read in onCreate. A missing hub URL leaves HUB_CONFIG_URL null, so onStart
     * sets up no adapter and fetches nothing.
     */
    public static final String EXTRA_TITLE = "Ticket hub home activity title";
    public static final String EXTRA_SERVICE = "Ticket hub home activity extra service";
    public static final String EXTRA_HUB_URL = "Ticket hub home url";

    /**
     * Category name matched against each entry of the profile's season-ticket JSON in MemberFetch.
     */
    public static final String WGU_CATEGORY_NAME = "Wine & Gold United";

    /**
     * Created only when HUB_CONFIG_URL is set. The adapter reads ticketHubNodes on every call, so
     * the filtered list assigned in onPostExecute shows after notifyDataSetChanged.
     */
    private BaseAdapter ticketHubAdapter;
    private ArrayList<Node> ticketHubNodes;
    /**
     * Feed address taken from EXTRA_HUB_URL. It stays null when the extra is absent, and then
     * HubDataFetcher never runs.
     */
    public String HUB_CONFIG_URL;
    private ListView listView;
    /**
     * Set by the profile subscription only when a first name is present. The welcome row shows it
     * when no member was loaded.
     */
    public String memberFullName;
    /**
     * Taken from the profile's "image_url" key. Both branches of the welcome row load it into the
     * level icon.
     */
    public String cavsProfilePic;
    public static final String WGU_CAVS_COM_PROFILE = "My Cavs.com Profile";

    /**
     * Set in HubDataFetcher from the feed's Current game, or else its Next game. It is sent as the
     * game id extra when a GAME_DETAIL row is tapped.
     */
    private String gameId;
    /**
     * Created in onStart. getGameView passes it to ThumbnailCache for image callbacks.
     */
    private Handler handler;
    private String title;
    /**
     * True when the service extra is "VERITIX" in any case. getUserEmail uses it to choose between
     * two account managers.
     */
    private boolean isVeritix;
    /**
     * Set when HubDataFetcher finds gameId in the schedule, and cleared when the feed has neither
     * a Current nor a Next game. GAME_DETAIL rows are dropped while it is null.
     */
    private HomeRow homeRow;
    /**
     * Profile attributes keyed by name. onCreate starts it as an empty map, and the subscription
     * then replaces it with its result, which may be null.
     */
    public Map<String, ProfileValue> map;
    /**
     * Set only by MemberFetch from the profile's season-ticket JSON. HubDataFetcher's filtering
     * reads it.
     */
    public boolean isSeasonTicketHolder = false;
    /**
     * Holds one of the level constants below. It defaults to 0 until MemberFetch maps a known
     * group name, and an unknown name leaves the previous value in place.
     */
    private int WGUMemberLevel;
    /**
     * Member parsed by MemberFetch. It stays null until a response carries a Member object.
     */
    private WGUMember member;

    public @interface WGULevel {
    }

    /**
     * Level codes stored in WGUMemberLevel and MemberDataSingleton. Codes 0 and 1 show the same
     * label in the welcome row.
     */
    public static final int RisingStarException = 0;
    public static final int RisingStar = 1;
    public static final int AllStar = 2;
    public static final int Legend = 3;
    public static final int HallOfFame = 4;


    /**
     * Row kind taken from a node's STHType attribute. It decides the layout, whether the row is
     * enabled, and what a tap does.
     */
    private enum Type {
        WELCOME,
        GAME_DETAIL,
        YC_URL;


        public static Type fromNode(Node node) {
            // Example: STHType="WELCOME" gives WELCOME. A missing attribute, or any other value
            // such as lower-case "welcome", falls through to YC_URL because equals is
            // case-sensitive.
            if (node.hasAttributeWithName("STHType")) {
                String t = node.getAttributeWithName("STHType");
                if (t.equals("GAME_DETAIL")) {
                    return GAME_DETAIL;
                } else if (t.equals("WELCOME")) {
                    return WELCOME;
                }
            }
            return YC_URL;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the same field the adapter reads, so it matches the row that was
        // tapped.
        Node n = ticketHubNodes.get(position);
        Type t = Type.fromNode(n);
        // A BelraVel link always wins over the node type. A GAME_DETAIL row without one opens the
        // game found by HubDataFetcher. Any other row does nothing.
        YCUrl url = new YCUrl(n.getTextForChild("URL"));

        if (url.isYCLink()) {
            YCUrlResolver.get().resolveUrl(url, WGUHubActivity.this, URLResolver.LaunchType.PUSH_TOP);
        } else if (t.equals(Type.GAME_DETAIL)) {
            Intent gameIntent = new Intent(WGUHubActivity.this, GameStatsTabActivity.class);
            gameIntent.putExtra("Game stats tab activity extra game id", gameId);
            startActivity(gameIntent);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned first, so onResume's null check passes even before the profile arrives.
        map = new HashMap<>();

        Observable<ProfileData> dataObject = BelravelAccountManager.getProfileSegmentObservable("AWSCOGNITO");
        // The profile is fetched on the io scheduler and delivered on the main thread, so the
        // fields set here are written on the UI thread.
        dataObject.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ProfileData>() {

            @Override
            public void call(ProfileData map) {
                WGUHubActivity.this.map = map;
                if (WGUHubActivity.this.map != null) {

                    for (Map.Entry<String, ProfileValue> entry : WGUHubActivity.this.map.entrySet()) {
                        DLog.v("AWSCOGNITO", "Key = " + entry.getKey() +
                                " | Value = " + entry.getValue().value);
                    }
                    String firstName = "";
                    String lastName = "";

                    if (WGUHubActivity.this.map.containsKey("first_name")) {
                        firstName = WGUHubActivity.this.map.get("first_name").value;
                    }

                    if (WGUHubActivity.this.map.containsKey("last_name")) {
                        lastName = WGUHubActivity.this.map.get("last_name").value;
                    }

                    if (!TextUtils.isEmpty(firstName)) {
                        // Example: first name F with no last name gives "F " with a trailing
                        // space. An empty first name leaves memberFullName unchanged, even when a
                        // last name exists.
                        memberFullName = firstName + " " + lastName;
                    }


                    if (WGUHubActivity.this.map.containsKey("image_url")) {
                        // Here map is the callback parameter, which is the same object just stored
                        // in the field.
                        cavsProfilePic = map.get("image_url").value;
                        DLog.v("AWSCOGNITO", "PhotoURL" + cavsProfilePic);
                    }
                }
            }
        });
        Intent intent = this.getIntent();

        if (!TextUtils.isEmpty(BelravelAccountManager.getYinzId())) {
            FirebaseCrashlytics.getInstance().setUserId(BelravelAccountManager.getYinzId());
        }
        // title, isVeritix and HUB_CONFIG_URL are all assigned before super.onCreate runs.
        title = intent.getStringExtra(EXTRA_TITLE);

        if (intent.hasExtra(EXTRA_SERVICE)) {
            String service = intent.getStringExtra(EXTRA_SERVICE).toUpperCase();
            if (service.equals("VERITIX")) {
                isVeritix = true;
            }
        }
        if (intent.hasExtra(EXTRA_HUB_URL))
            HUB_CONFIG_URL = intent.getStringExtra(EXTRA_HUB_URL);
        // MemberFetch starts before super.onCreate. Its onPostExecute calls
        // listView.invalidateViews, and listView is assigned only in populateViews.
        new MemberFetch().execute();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DLog.v("AWSCOGNITO", "onResume : isSeasonTicketHolder : " + isSeasonTicketHolder);

        // HubDataFetcher shows the spinner in onStart, which runs before onResume. So whenever map
        // is non-null, the spinner is hidden here even if the feed is still loading.
        if (map != null) {
            hideSpinner();
        }
    }

    @Override
    protected void onStart() {
        handler = new Handler();
        super.onStart();

        // Every start builds a new row list and adapter and fetches the feed again.
        if (HUB_CONFIG_URL != null) {

            ticketHubNodes = new ArrayList<Node>();
            ticketHubAdapter = new BaseAdapter() {

                public int getCount() {
                    return ticketHubNodes.size();
                }

                public Object getItem(int position) {
                    return ticketHubNodes.get(position);
                }

                public long getItemId(int position) {
                    return 0;
                }

                // Welcome rows cannot be tapped. Because areAllItemsEnabled returns false,
                // ListView checks isEnabled for each row.
                public boolean isEnabled(int position) {
                    Node n = ticketHubNodes.get(position);
                    Type t = Type.fromNode(n);
                    return !t.equals(Type.WELCOME);
                }

                public boolean isEmpty() {
                    return ticketHubNodes.size() == 0;
                }

                public boolean areAllItemsEnabled() {
                    return false;
                }

                // convertView is never reused, so every call inflates a fresh view. The switch
                // returns for all three Type values, so the final null is reached only if the type
                // were null.
                public View getView(int position, View convertView, ViewGroup parent) {
                    Node n = (Node) getItem(position);
                    Type t = Type.fromNode(n);

                    View v;
                    DLog.v("AWSCOGNITO", "onStart : isSeasonTicketHolder : " + isSeasonTicketHolder);

                    switch (t) {

                        case GAME_DETAIL:
                            // Relies on onPostExecute having removed GAME_DETAIL rows while
                            // homeRow was null.
                            v = getGameView(convertView, homeRow);
                            return v;
                        case YC_URL:
                            v = LayoutInflater.from(WGUHubActivity.this).inflate(R.layout.wgu_hub_row, parent, false);

                            TextView textView = (TextView) v.findViewById(R.id.exclusive_category_title);
                            ImageView iv = (ImageView) v.findViewById(R.id.exclusive_category_icon);

                            textView.setText(n.getTextForChild("Title"));
                            String url = n.getTextForChild("IconURL");
                            String tint = n.getTextForChild("Tint");
                            Picasso.get().load(url).into(iv);

                            // A Tint such as "#FF0000" colours the title and makes it bold.
                            // Color.parseColor throws on a value it cannot parse.
                            if (tint != null && !TextUtils.isEmpty(tint)) {
                                textView.setTextColor(Color.parseColor(tint));
                                textView.setTypeface(null, Typeface.BOLD);
                            }
                            return v;

                        case WELCOME:
                            v = LayoutInflater.from(WGUHubActivity.this).inflate(R.layout.wgu_sth_hub_welcome, parent, false);

                            // member is null until MemberFetch parses one, and this row then falls
                            // back to the profile name and picture. MemberFetch calls
                            // invalidateViews once the member arrives, which redraws the row.
                            if (member != null) {


                                TextView tv = v.findViewById(R.id.wgu_user_name);
                                TextView tv2 = v.findViewById(R.id.wgu_member_level);

                                TextView tv3 = v.findViewById(R.id.wgu_rep_name);
                                TextView tv4 = v.findViewById(R.id.wgu_account_no);
                                ImageView iv1 = v.findViewById(R.id.wgu_member_level_icon);
                                ImageView icon = v.findViewById(R.id.wgu_rep_picture);

                                if (tv3 != null) {
                                    tv3.setText(Html.fromHtml("<b>" + member.Contact.Name + "</b> (SMS)"));
                                }

                                if (tv != null) {
                                    tv.setText(member.FullName);
                                }

                                // The account line is shown only when the member has an account
                                // number.
                                if (member.VeritixAccountNumber != null) {
                                    tv4.setVisibility(View.VISIBLE);
                                    tv4.setText("Account: " + member.VeritixAccountNumber);
                                } else
                                    tv4.setVisibility(View.GONE);

                                LinearLayout ll = v.findViewById(R.id.chat_button);
                                ll.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        // Only a down event is consumed, and only when the contact
                                        // has a phone number. The sms: URI opens a messaging app
                                        // addressed to that number, and returning false passes
                                        // every other touch on.
                                        if (event.getAction() == MotionEvent.ACTION_DOWN && !TextUtils.isEmpty(member.Contact.Phone)) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", member.Contact.Phone, null));
                                            startActivity(intent);
                                            return true;
                                        }
                                        return false;
                                    }
                                });

                                if (iv1 != null) {
                                    // The label is set only when the level icon view exists. A
                                    // level outside 0–4 matches no case and leaves the layout's
                                    // default text.
                                    switch (WGUMemberLevel) {
                                        case RisingStarException:
                                        case RisingStar:
                                            if (tv2 != null) {
                                                tv2.setText(Html.fromHtml("<b>RISING STAR</b> WGU MEMBER"));
                                            }
                                            break;
                                        case AllStar:
                                            if (tv2 != null) {
                                                tv2.setText(Html.fromHtml("<b>ALL STAR</b> WGU MEMBER"));
                                            }
                                            break;
                                        case Legend:
                                            if (tv2 != null) {
                                                tv2.setText(Html.fromHtml("<b>LEGEND</b> WGU MEMBER"));
                                            }
                                            break;
                                        case HallOfFame:
                                            if (tv2 != null) {
                                                tv2.setText(Html.fromHtml("<b>HALL OF FAME</b> WGU MEMBER"));
                                            }
                                            break;
                                    }
                                }

                                if (icon != null) {
                                    DLog.v("AWSCOGNITO", "HeadShotUrl" + " " + member.Contact.HeadshotUrl);
                                    Picasso.get().load(member.Contact.HeadshotUrl).transform(new CircleTransform()).into(icon);

                                }

                                // A non-empty group icon URL only serves as the condition here.
                                // The field is overwritten with cavsProfilePic, and that is what
                                // Picasso loads.
                                if (iv1 != null && !TextUtils.isEmpty(member.Group.IconUrl)) {
                                    member.Group.IconUrl = cavsProfilePic;
                                    Picasso.get().load(member.Group.IconUrl).into(iv1);

                                }
                            } else {
                                // Fallback when no member is loaded: profile name, a fixed
                                // subtitle, no chat button, and the profile picture if one is
                                // known.
                                TextView tv = v.findViewById(R.id.wgu_user_name);
                                TextView tv1 = v.findViewById(R.id.wgu_member_level);

                                tv.setText(memberFullName);
                                tv1.setText(WGU_CAVS_COM_PROFILE);

                                LinearLayout ll = v.findViewById(R.id.chat_button);
                                ll.setVisibility(View.GONE);

                                ImageView iv1 = v.findViewById(R.id.wgu_member_level_icon);

                                if (iv1 != null && !TextUtils.isEmpty(cavsProfilePic)) {
                                    Picasso.get().load(cavsProfilePic).into(iv1);
                                }
                            }


                            return v;
                    }
                    return null;
                }

            };

            // listView comes from populateViews, and the adapter is attached before the fetch so
            // rows appear once notifyDataSetChanged runs.
            listView.setAdapter(ticketHubAdapter);
            listView.setOnItemClickListener(this);
            new HubDataFetcher().execute();
        }

    }


    /**
     * Fetches the feed rows and the game for the game row in the background, then filters the rows
     * on the main thread and swaps them into the adapter.
     */
    private class HubDataFetcher extends AsyncTask<Void, Void, ArrayList<Node>> {
        ArrayList<Node> nodes;

        protected void onPreExecute() {
            super.onPreExecute();
            showSpinner();
        }

        @Override
        protected ArrayList<Node> doInBackground(Void... arg0) {
            // First request: the hub feed, whose Items/Item children become the candidate rows. A
            // failed request, or a feed without Items, leaves nodes null.
            Connection conn = ConnectionFactory.getConnection(WGUHubActivity.this.HUB_CONFIG_URL, ConnectionFactory.RequestMethod.GET, null, null, null, true, true, false);
            if (conn.successfulResponse()) {
                Node data = NodeFactory.nodeFromBytes(conn.data);
                if (data.hasChildWithName("Items")) {
                    nodes = data.getChildWithName("Items").getChildrenWithName("Item");
                }
            }
            // Second request: the home feed, used only to find the current or next game id.
            conn = ConnectionFactory.getConnection(BaseConfig.getBaseUrl() + getResources().getString(R.string.LOADING_PATH_HOME), ConnectionFactory.RequestMethod.GET, null, null, null, true, true, false);

            if (conn.successfulResponse()) {
                Node data = NodeFactory.nodeFromBytes(conn.data);

                if (data.hasChildWithName("Games")) {
                    Node gameDataNode = data.getChildWithName("Games");

                    // Current takes priority over Next. With neither, homeRow is cleared and the
                    // rows are returned without a schedule lookup.
                    if (gameDataNode.hasChildWithName("Current")) {
                        gameId = gameDataNode.getTextForChild("Current");
                    } else if (gameDataNode.hasChildWithName("Next")) {
                        gameId = gameDataNode.getTextForChild("Next");
                    } else {
                        homeRow = null;
                        if (nodes != null && nodes.size() > 0) {
                            return nodes;
                        }
                        return null;
                    }

                    conn = ConnectionFactory.getConnection(BaseConfig.getBaseUrl() + getResources().getString(R.string.LOADING_PATH_GAME_HOME_LIST), ConnectionFactory.RequestMethod.GET, null, null, null, true, true, false);
                    if (conn.successfulResponse()) {
                        Node gameDetailResponse = NodeFactory.nodeFromBytes(conn.data);
                        ScheduleData sdata = new ScheduleData(gameDetailResponse);
                        // The labelled break leaves both loops at the first game whose id matches.
                        // If nothing matches, homeRow keeps its previous value.
                        sections:
                        for (GameSection gs : sdata) {
                            for (ScheduleGame sg : gs) {
                                if (sg.id.equals(gameId)) {
                                    homeRow = new HomeRow(sg, sdata.client);
                                    break sections;
                                }
                            }
                        }
                    }
                }
            }

            // An empty Items list returns null, the same as a failed fetch, so onPostExecute
            // leaves the list as it was.
            if (nodes != null && nodes.size() > 0) {
                return nodes;
            }

            return null;
        }


        protected void onPostExecute(ArrayList<Node> narr) {
            super.onPostExecute(narr);
            hideSpinner();

            // A null result, or a list and adapter that were never built, leaves the current rows
            // untouched.
            if (narr != null && ticketHubNodes != null && ticketHubAdapter != null) {

                // Rows are removed from a copy while the loop walks narr, which keeps that
                // iteration valid. A row matched by several rules is already gone by the later
                // removals.
                ArrayList<Node> newTicketHubNodes = new ArrayList<>(narr);
                for (Node n : narr) {

                    //check if games exists
                    Type type = Type.fromNode(n);
                    if (type.equals(Type.GAME_DETAIL) && homeRow == null) {
                        newTicketHubNodes.remove(n);
                    }

                    // check Platforms
                    if (n.hasAttributeWithName("Platforms")
                            && !n.getAttributeWithName("Platforms").toUpperCase(Locale.ENGLISH).equals("A")) {
                        newTicketHubNodes.remove(n);
                    } else if (n.hasAttributeWithName("FormFactors")
                            && !n.getAttributeWithName("FormFactors").equals("m")) {
                        newTicketHubNodes.remove(n);
                    }



                    // Uses the flag as it stands when this runs; MemberFetch may not have set it
                    // yet. Holders lose rows whose Data/Entry Value is "NO_STH", everyone else
                    // loses rows marked "STH", and rows without Data always stay.
                    if (isSeasonTicketHolder) {
                        if (n.hasChildWithName("Data")) {
                            Node data = n.getChildWithName("Data");
                            Node entry = data.getChildWithName("Entry");
                            if (entry.getAttributeWithName("Value").equals("NO_STH")) {
                                newTicketHubNodes.remove(n);
                                DLog.v("AWSCOGNITO", "Removed " + n.getTextForChild("Title"));
                            }
                        }
                    } else if (n.hasChildWithName("Data")) {
                        Node data = n.getChildWithName("Data");
                        Node entry = data.getChildWithName("Entry");
                        if (entry.getAttributeWithName("Value").equals("STH")) {
                            newTicketHubNodes.remove(n);
                            DLog.v("AWSCOGNITO", "Removed " + n.getTextForChild("Title"));

                        }
                    }
                }
                ticketHubNodes = newTicketHubNodes;

                ticketHubAdapter.notifyDataSetChanged();
            }

        }
    }


    /**
     * Fetches the signed-in member as JSON. It stores the member and level both here and in
     * MemberDataSingleton, then works out the season-ticket flag from the profile.
     */
    private class MemberFetch extends AsyncTask<Void, Void, Connection> {
        String url;

        protected void onPreExecute() {
            super.onPreExecute();
            // Built on the main thread from the sign-on server string resource and the app id.
            url = getString(R.string.signon_server_url) + "/" + "member" + "?application=" + Config.APP_ID;
        }

        @Override
        protected Connection doInBackground(Void... arg0) {
            HashMap<String, String> requestHeaders = new HashMap<>();
            // The cached access ticket authenticates the request. The connection is returned
            // whether or not the request succeeded.
            requestHeaders.put("X-BelraVel-Ticket", BelravelAccountManager.getCachedAccessTicket());
            requestHeaders.put("Accept", "application/json");
            requestHeaders.put("Content-Type", "application/json");
            Connection conn = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET, null, requestHeaders, null, false, true);

            return conn;
        }


        protected void onPostExecute(Connection conn) {
            super.onPostExecute(conn);

            // Only the presence of a body is checked. Gson maps it onto WGUParent, and a body
            // without Member keeps any earlier member.
            if (conn.data != null) {
                String dataString = new String(conn.data);
                DLog.v("AWSCOGNITO", "Data" + " " + "->" + " " + dataString);
                WGUParent m = new Gson().fromJson(dataString, WGUParent.class);
                if (m != null && m.Member != null) {
                    member = m.Member;
                    MemberDataSingleton.INSTANCE.setMember(member);
                }
                if (member != null && member.Group != null && member.Group.Name != null) {
                    // Example: "WGU Renew Rising Star" maps to RisingStarException (0). A name not
                    // listed here keeps the previous level.
                    switch (member.Group.Name) {
                        case "WGU All Star":
                            WGUMemberLevel = WGUHubActivity.AllStar;
                            break;
                        case "WGU Rising Star":
                            WGUMemberLevel = WGUHubActivity.RisingStar;
                            break;
                        case "WGU New Rising Star":
                        case "WGU Renew Rising Star":
                            WGUMemberLevel = WGUHubActivity.RisingStarException;
                            break;
                        case "WGU Legend":
                            WGUMemberLevel = WGUHubActivity.Legend;
                            break;
                        case "WGU Hall of Fame":
                            WGUMemberLevel = WGUHubActivity.HallOfFame;
                            break;
                    }
                    // Redraws the visible rows so the welcome row picks up the member and level.
                    listView.invalidateViews();
                    MemberDataSingleton.INSTANCE.setLevel(WGUMemberLevel);

                    if (map != null && map.containsKey("gigya_seasonTickets")) {
                        try {
                            // Example: an entry with categoryName equal to WGU_CATEGORY_NAME,
                            // levelName "WGU Legend" and status "TRUE" or true sets the flag when
                            // the member's group is "WGU Legend". Every later entry in that
                            // category sets the flag again, so the last one decides. A missing key
                            // or a wrong type throws, the catch handles it, and the flag keeps
                            // whatever value it had reached.
                            JSONArray jsonArray = new JSONArray(map.get("gigya_seasonTickets").value);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                String categoryName = (String) jsonObject.get("categoryName");
                                String levelName = (String) jsonObject.get("levelName");
                                boolean status = false;
                                String apiStatus = "";

                                if (jsonObject.get("status") instanceof Boolean) {
                                    status = (Boolean) jsonObject.get("status");
                                } else {
                                    apiStatus = (String) jsonObject.get("status");
                                }
                                if (categoryName.equals(WGU_CATEGORY_NAME)) {
                                    String GroupName = member.Group.Name;
                                    if (levelName.equals(GroupName) && (apiStatus.equalsIgnoreCase("true") || status)) {
                                        isSeasonTicketHolder = true;
                                        DLog.v("AWSCOGNITO", "SeasonTickeHolder is now set to " + isSeasonTicketHolder);

                                    } else {
                                        isSeasonTicketHolder = false;
                                        DLog.v("AWSCOGNITO", "SeasonTickeHolder is now set to " + isSeasonTicketHolder);
                                    }

                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the email from the account manager chosen by the service extra.
     */
    private String getUserEmail() {
        if (isVeritix) {
            return VeritixManager.getUserEmail();
        } else {
            return TicketmasterManager.getUserEmail();
        }
    }

    @Override
    protected void populateTitlebar() {
        super.populateTitlebar();

        // A missing title shows an empty title rather than a default.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        } else {
            setTitle("");
        }

        titlebar.setRightIconButton(
                R.drawable.icon_edit,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens settings and finishes this screen, so going back from settings
                        // does not return here.
                        Intent i = new Intent(WGUHubActivity.this, ApplicationSettingsActivity.class);
                        startActivity(i);
                        finish();
                    }
                },
                Config.RESOURCE_VERSION).findViewById(R.id.view_button_titlebar_icon).setContentDescription(getString(R.string.acc_titlebar_button_edit));
    }

    @Override
    protected void populateViews() {
        setContentView(R.layout.ticket_hub_home_activity);

        // The only place listView is assigned; onStart and MemberFetch both use it.
        listView = (ListView) findViewById(R.id.ticket_home_list_view);
    }

    @Override
    protected int getAnalyticsMajorResource() {
        return R.string.analytics_res_major_exclusive_content;
    }

    protected boolean usesRefreshButton() {
        return false;
    }

    /**
     * Builds the game row from homeRow, ignoring convertView. Example: with game.home true, this
     * team, its record and its logo go on the right and the opponent's on the left; false swaps
     * them. The right score is always homeScore and the left is always awayScore, which keeps them
     * on the same sides as the teams.
     */
    private View getGameView(View convertView, HomeRow data) {
        View v = inflate.inflate(R.layout.schedule_item_view, null);

        v.setTag(data.game.id);

        String myTeam = data.team.name;
        String myTeamRecord = data.team.record;

        String teamImageUrl = LogoFactory.logoUrl(data.team.triCode, LogoFactory.BackgroundType.LIGHT);
        String opImageUrl = LogoFactory.logoUrl(data.game.opponentTriCode, LogoFactory.BackgroundType.LIGHT);


        String rightTeam = data.game.home ? myTeam : data.game.opponent;
        String leftTeam = data.game.home ? data.game.opponent : myTeam;
        String rightTeamRecord = data.game.home ? myTeamRecord : data.game.opponentRecord;
        String leftTeamRecord = data.game.home ? data.game.opponentRecord : myTeamRecord;
        String rightTeamImage = data.game.home ? teamImageUrl : opImageUrl;
        String leftTeamImage = data.game.home ? opImageUrl : teamImageUrl;
        // A cached logo is set straight away. Otherwise ThumbnailCache loads it and hands the
        // target ImageView back as data, so the callback knows which side to fill.
        if (ThumbnailCache.containsImageForUrl(rightTeamImage)) {
            Bitmap img = ThumbnailCache.cachedImageForUrl(rightTeamImage);
            format.formatImageView(v, R.id.schedule_item_logo_right, img);
        } else {
            ThumbnailCache.retreiveImage(handler, rightTeamImage, new ImageCache.ImageCacheListener() {

                public void onImageRetreived(String id, Bitmap b, Object data) {
                    format.formatImageView((ImageView) data, b);
                }
            }, v.findViewById(R.id.schedule_item_logo_right));
        }

        if (ThumbnailCache.containsImageForUrl(leftTeamImage)) {
            Bitmap img = ThumbnailCache.cachedImageForUrl(leftTeamImage);
            format.formatImageView(v, R.id.schedule_item_logo_left, img);
        } else {
            ThumbnailCache.retreiveImage(handler, leftTeamImage, new ImageCache.ImageCacheListener() {

                public void onImageRetreived(String id, Bitmap b, Object data) {
                    format.formatImageView((ImageView) data, b);
                }
            }, v.findViewById(R.id.schedule_item_logo_left));
        }

        format.formatTextView(v, R.id.schedule_item_right_team, rightTeam);
        format.formatTextView(v, R.id.schedule_item_left_team, leftTeam);

        format.formatTextView(v, R.id.schedule_item_left_time, data.game.date_formatted);
        format.formatTextView(v, R.id.schedule_item_right_time, data.game.time_formatted);

        format.formatTextView(v, R.id.schedule_item_right_team_score, data.game.homeScore);
        format.formatTextView(v, R.id.schedule_item_left_team_score, data.game.awayScore);

        format.formatTextView(v, R.id.schedule_item_right_team_record, rightTeamRecord);
        format.formatTextView(v, R.id.schedule_item_left_team_record, leftTeamRecord);

        // Scheduled games show the team records and hide the scores; every other game type shows
        // the scores.
        format.setViewVisibility(v, R.id.schedule_item_right_team_score, data.game.type == ScheduleGame.Type.SCHEDULED ? View.GONE : View.VISIBLE);
        format.setViewVisibility(v, R.id.schedule_item_left_team_score, data.game.type == ScheduleGame.Type.SCHEDULED ? View.GONE : View.VISIBLE);

        format.setViewVisibility(v, R.id.schedule_item_right_team_record, data.game.type == ScheduleGame.Type.SCHEDULED ? View.VISIBLE : View.GONE);
        format.setViewVisibility(v, R.id.schedule_item_left_team_record, data.game.type == ScheduleGame.Type.SCHEDULED ? View.VISIBLE : View.GONE);
        return v;

    }

    /**
     * Crops a centred square and draws it as a circle for the rep's headshot. Example: a 300×200
     * source gives size 200, x 50, y 0, and a circle of radius 100 centred at (100, 100).
     */
    private class CircleTransform implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            // The source is recycled only when cropping produced a new bitmap, because
            // createBitmap can return the source itself when no crop is needed.
            if (squaredBitmap != source) {
                source.recycle();
            }

            Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(squaredBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);

            squaredBitmap.recycle();
            return bitmap;
        }

        @Override
        public String key() {
            return "circle";
        }
    }

}
