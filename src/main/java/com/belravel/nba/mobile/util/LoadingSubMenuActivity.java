/*
 * Shows a menu screen whose rows come from an XML config fetched from a URL passed in the
 * launching Intent, and opens the screen a row names when it is tapped. onCreate reads the title,
 * analytics strings and config URL from the Intent, then loadConfig fetches and parses the XML on
 * a background thread into header and item rows held in the rows field. When parsing ends,
 * populate runs on the UI thread, inflates one view per row into the list frame, and shows the
 * frame only when it has children. Tapping an item row asks the entry's type for an Intent, which
 * decides which activity opens and with which extras.
 */
package com.belravel.nba.mobile.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenbenor.cavaliers.R;
import com.experience.android.activities.ExpActivityConfig;
import com.experience.android.activities.ExperienceWebViewActivity;
import com.sellelor.lib.WhamController;
import com.sellelor.lib.activity.WhamActivity;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.ui.Titlebar;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ResourceCache;
import com.belravel.common.android.util.ThumbnailCache;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.appetize.AppetizeLauncherActivity;
import com.belravel.nba.mobile.calendar.events.EventsListActivity;
import com.belravel.nba.mobile.checkin.CheckInActivity;
import com.belravel.nba.mobile.custom.msg.MSGGettingToTheGardenActivity;
import com.belravel.nba.mobile.custom.was.WallActivity;
import com.belravel.nba.mobile.feedback.FeedbackActivity;
import com.belravel.nba.mobile.gimbal.MessageCenterActivity;
import com.belravel.nba.mobile.jumbotron.JumbotronActivity;
import com.belravel.nba.mobile.keepsake.KeepsakeResultActivity;
import com.belravel.nba.mobile.locator.GoogleMapsLocator;
import com.belravel.nba.mobile.locator.LocatorActivity;
import com.belravel.nba.mobile.locator.WebLocatorActivity;
import com.belravel.nba.mobile.media.MediaActivity;
import com.belravel.nba.mobile.media.photos.PhotoThumbsActivity;
import com.belravel.nba.mobile.privacy.PrivacyPolicyActivity;
import com.belravel.nba.mobile.qr.QrActivity;
import com.belravel.nba.mobile.reporting.NotificationActivity;
import com.belravel.nba.mobile.rewards.Row27WebActivity;
import com.belravel.nba.mobile.settings.application.ApplicationSettingsActivity;
import com.belravel.nba.mobile.settings.notifications.NotificationSettingsActivity;
import com.belravel.nba.mobile.settings.social.SocialSettingsActivity;
import com.belravel.nba.mobile.social.hub.SocialHubActivity;
import com.belravel.nba.mobile.tickets.TicketsActivity;
import com.belravel.nba.mobile.wallpapers.WallpaperActivity;
import com.belravel.nba.mobile.web.GetGlueWebActivity;
import com.belravel.nba.mobile.web.NBAVideoWebActivity;
import com.belravel.nba.mobile.web.RtmpWebActivity;
import com.belravel.nba.mobile.web.WebActivity;

import java.util.ArrayList;

public class LoadingSubMenuActivity extends YinzMenuActivity implements View.OnClickListener
{
	/**
	 * Intent extra keys read in onCreate; the same string values appear as literals in the SUBMENU
	 * case below, which passes them to SubMenuActivity.
	 */
	public static final String EXTRA_TITLE = "submenu activity extra title";
	public static final String EXTRA_ANALYTICS_MAJOR_RES = "submenu activity extra analytics major res";
	public static final String EXTRA_ANALYTICS_MINOR_RES = "submenu activity extra analytics minor res";
	public static final String EXTRA_CONFIG = "submenu activity extra config file";

	/**
	 * XML names: Section children of the root hold Item children, and Heading is read as an
	 * attribute of each Section, not as an element.
	 */
	final static private String NODE_SECTION = "Section";
	final static private String NODE_ITEM = "Item";
	final static private String NODE_HEADING = "Heading";

	/**
	 * Copied from the launching Intent in onCreate; any of them is null when that extra is absent.
	 */
	protected String page_title;
	protected String analyticsMajorRes;
	protected String analyticsMinorRes;
	protected String config_filename;

	/**
	 * Filled on the loader thread and read by populate on the UI thread; it stays null when the
	 * config is missing or the download is not valid, and populate is then never posted.
	 */
	protected ArrayList<SubMenuRow> rows;

	/**
	 * Hidden in populateViews and made visible only after populate has added at least one row
	 * view.
	 */
	private LinearLayout listFrame;

	public LoadingSubMenuActivity() {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        Intent i = getIntent();

        page_title = i.getStringExtra(EXTRA_TITLE);
        analyticsMajorRes = i.getStringExtra(EXTRA_ANALYTICS_MAJOR_RES);
        analyticsMinorRes = i.getStringExtra(EXTRA_ANALYTICS_MINOR_RES);
        config_filename = i.getStringExtra(EXTRA_CONFIG);

        // The extras are stored before super.onCreate runs, so any override of this class called
        // during that setup already sees them.
        super.onCreate(savedInstanceState);

        // A null or empty config extra leaves the screen with its title but an invisible, empty
        // list.
        loadConfig(config_filename);
	}

	@Override
	protected void populateTitlebar() {
		super.populateTitlebar();
        // Replaces the centered title with the Intent's title, using the one-button label width.
        titlebar.setCenterTitleAndWidth(page_title, Titlebar.LABEL_WIDTH_ONE_BUTTON);
    }

	@Override
	protected void populateViews() {
		this.setContentView(R.layout.table_list);
		
		listFrame = (LinearLayout) findViewById(R.id.table_list_frame);
		// Hidden until populate adds rows, so an empty or failed load shows no empty table frame.
		listFrame.setVisibility(View.INVISIBLE);
	}

	private void loadConfig(final String uri)
	{
		// No spinner is shown and no thread started when there is nothing to load.
		if(uri == null || uri.length() == 0)
			return;
		
		super.showSpinner();
		// The download and parse run off the UI thread; loadConfigSync hides the spinner shown
		// above once either of its branches finishes.
		new Thread() {
			public void run()
			{
				loadConfigSync(uri);				
			}
		}.start();
	}
	
	/** The submenu's config: here downloaded from its URL. */
	protected Connection getConfig(String url)
	{
		return ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET, null, null, null, true);
	}

	private void loadConfigSync(String url)
	{
		// Blocking fetch; only dataValid, data and code of the result are used here.
		Connection connection = getConfig(url);
		
		if(connection.dataValid)
		{	
			DLog.v("Data is valid");
			
			Node n = NodeFactory.nodeFromBytes(connection.data);
			// The count is only an initial capacity; the list grows as rows are added.
			rows = new ArrayList<SubMenuRow>(n.countChildrenWithName(NODE_ITEM) + n.countChildrenWithName(NODE_SECTION));
			
			// Boolean.valueOf is true only for the text true in any letter case, so a missing or
			// different value turns headers off and sections run together with no header rows.
			final boolean use_headers = Boolean.valueOf(n.getTextForChild("UseHeaders"));
			
			for(Node secNode : n.getChildrenWithName(NODE_SECTION))
			{
				// With headers on, each section adds one HEADER row before its items; two sections
				// of three items each give 2 + 6 = 8 rows when none is skipped.
				if(use_headers)
					rows.add(new SubMenuRow(secNode.getAttributeWithName(NODE_HEADING)));
								
				for(Node itemNode : secNode.getChildrenWithName(NODE_ITEM))
				{
					SubMenuEntry e;
					// A bad item is dropped alone and the rest of the section still loads:
					// Enum.valueOf throws IllegalArgumentException for a Type with no matching
					// constant and NullPointerException for a null name, and the second catch also
					// covers any other null read during construction.
					try
					{
						e = new SubMenuEntry(itemNode);
					}
					catch(IllegalArgumentException ex)
					{
						DLog.v("Skipping item with unknown type");
						continue;
					}
					catch(NullPointerException ex)
					{
						DLog.v("Skipping unreadable item");
						continue;
					}
					// KEEPSAKE items flagged HighMemory are kept only on devices BaseConfig
					// reports as memory-rich; unflagged keepsakes and every other type are added
					// unconditionally.
					if (e.type == SubMenuEntryType.KEEPSAKE){
						if (e.high_memory){
							if (BaseConfig.memoryRichDevice())
								rows.add(new SubMenuRow(e));
						}else{
							rows.add(new SubMenuRow(e));
						}
					}else{
						rows.add(new SubMenuRow(e));
					}
				}
			}
			
			// View changes must happen on the UI thread, so building the row views is posted there
			// after rows is complete.
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					populate();
				}
			});

		}
		else
			DLog.v("Data NOT valid: response code: " + connection.code);
		
		// Reached after both branches, so the spinner from loadConfig is cleared even when the
		// response was not valid.
		super.postHideSpinner();
	}
	
	/**
	 * Header rows get a header view and all others an item view, added to listFrame in config
	 * order.
	 */
	private void populate()
	{		
		for(SubMenuRow row : rows)
		{
			if(row.row_type == SubMenuRow.RowType.HEADER)
			{
				View h = inflate.inflate(R.layout.table_header_row, null);
				listFrame.addView(getHeaderView(h, row));
			}
			else
			{
				View v = inflate.inflate(R.layout.table_item_row, null);
				listFrame.addView(getItemView(v, row));
			}
		}
		
		// Only a list with no rows at all stays hidden; header rows alone still make it visible.
		if(listFrame.getChildCount() > 0)
			listFrame.setVisibility(View.VISIBLE);
	}
		
	/**
	 * Fills one item view with title and description, picks the icon source, then tags the view
	 * with its row so onClick can find the entry.
	 */
	private View getItemView(View v, SubMenuRow row)
	{
		format.formatTextView(v, R.id.table_item_title, row.entry.title);
		format.formatTextView(v, R.id.table_item_description, row.entry.description);
		
		ImageView iv = (ImageView)v.findViewById(R.id.table_item_icon);
		// Empty Icon text hides the icon; otherwise the WebLoaded flag chooses between the
		// thumbnail cache and ResourceCache.
		if(row.entry.icon_uri.length() > 0)
		{
			if(row.entry.web_icon)
			{
				// A cached thumbnail is set at once; otherwise retrieval is started with an
				// ImageCacheSetter for this ImageView and the entry.
				if(ThumbnailCache.containsImageForUrl(row.entry.icon_uri))
					format.formatImageView(iv, ThumbnailCache.cachedImageForUrl(row.entry.icon_uri), true);
				else
				{
					ThumbnailCache.retreiveImage(null,
												 row.entry.icon_uri,
												 new ImageCacheSetter(iv),
												 row.entry);
				}
			}
			else
			{
				Bitmap b = ResourceCache.retrieveBitmapResource(this, row.entry.icon_uri);
				// When no bitmap comes back the icon is set GONE, removing its space rather than
				// leaving a blank area.
				if(b != null)
				{
					iv.setImageBitmap(b);
					iv.setVisibility(View.VISIBLE);
				}
				else
					iv.setVisibility(View.GONE);
			}
		}
		else
			iv.setVisibility(View.GONE);
		
		// Only item views get the tag and listener; header views are not clickable, so onClick
		// never sees a header row, whose entry is null.
		v.setTag(row);
		v.setOnClickListener(this);
		return v;
	}
	
	private View getHeaderView(View v, SubMenuRow row)
	{
		format.formatTextView(v, R.id.table_header_row_text, row.heading);
		
		return v;
	}

	/**
	 * Shared listener for all item row views; the row comes from the tag set in getItemView.
	 */
	public void onClick(View v) {
		SubMenuRow row = (SubMenuRow)v.getTag();
		
		Intent i = row.entry.getIntent(this);
		// A null Intent starts nothing: types without a case, an app that is not installed, and
		// WHAM_CITY, which starts its own activity.
		if(i != null)
			super.startActivity(i);
	}

	/**
	 * Both analytics strings come straight from the Intent extras and may be null.
	 */
	@Override
	protected String getAnalyticsMajorString()
	{
		return analyticsMajorRes;
	}

	@Override
	protected String getAnalyticsMinorString()
	{
		return analyticsMinorRes;
	}
	
	/*
	 * Data Objects 
	 */
	
	public enum SubMenuEntryType
	{
		/**
		 * Matched by exact, case-sensitive name against each Item's Type attribute through valueOf
		 * in SubMenuEntry.
		 */
		TWITTER, SOCIAL_HUB, LIVE_VIDEO, SUBMENU, WEB_SUBMENU, CONTEST, CHEER, CHEER_CAL, JUMBOTRON, KEEPSAKE, DRAFT, LOCATOR, SOUNDBOARD, CHECKIN, NOTIFY, APP_DL_LAUNCH, WEBSITE, WIDE_WEBSITE, SOCIAL_SETTINGS, APPLICATION_SETTINGS, NOTIFICATION_SETTINGS, HELP, FEEDBACK, PRIVACY, QR, LEMON, ZOS_SETTINGS, FLASH_VIDEO, GET_GLUE, WALL, INSTAGRAM, TICKETS, NBA_VIDEO, WALLPAPERS, ROW27_WEBSITE, WHAM_CITY, GOOGLE_MAPS_LOCATOR, APPETIZE, GIMBAL_MESSAGES, MSG_GTTG, EXPERIENCE, MEDIA, EVENTS_LIST;
		
		/**
		 * Maps each type to the Intent that opens it, copying into extras whichever entry fields
		 * that screen needs; returns null when the caller should start nothing.
		 */
		public Intent getIntent(Context c, SubMenuEntry e)
		{
			Intent i = null;

			switch(this)
			{
			// TWITTER falls through to share the social hub screen.
			case TWITTER:
			case SOCIAL_HUB:
			{
				i = new Intent(c, SocialHubActivity.class);
				break;
			}
			// Local-config submenus go to SubMenuActivity with the Config value, while WEB_SUBMENU
			// reopens this class with the WebConfig URL, so menus can nest.
			case SUBMENU:
			{
				i = new Intent(c, SubMenuActivity.class);
				i.putExtra("submenu activity extra title", e.alt_name);
				i.putExtra("submenu activity extra config file", e.raw_resource_uri);
				i.putExtra("submenu activity extra analytics major res", e.resource_major);
				i.putExtra("submenu activity extra analytics minor res", e.resource_minor);
				break;
			}
			case WEB_SUBMENU:
			{
				i = new Intent(c, LoadingSubMenuActivity.class);
				i.putExtra(LoadingSubMenuActivity.EXTRA_TITLE, e.alt_name);
				i.putExtra(LoadingSubMenuActivity.EXTRA_CONFIG, e.web_config_url);
				i.putExtra(LoadingSubMenuActivity.EXTRA_ANALYTICS_MAJOR_RES, e.resource_major);
				i.putExtra(LoadingSubMenuActivity.EXTRA_ANALYTICS_MINOR_RES, e.resource_minor);
				break;
			}
			case JUMBOTRON:
			{
				i = new Intent(c, JumbotronActivity.class);
				break;
			}
			case KEEPSAKE:
			{
				i = new Intent(c, KeepsakeResultActivity.class);
				i.putExtra("FIRST LAUNCH", true);
				break;
			}
			case LOCATOR:
			{
				if (e.web_feature)
					i = new Intent(c, WebLocatorActivity.class);
				else
					i = new Intent(c, LocatorActivity.class);
				break;
			}
			case CHECKIN:
			{
				i = new Intent(c, CheckInActivity.class);
				break;
			}
			case NOTIFY:
			{
				i = new Intent(c, NotificationActivity.class);
				break;
			}
			// getLaunchIntentForPackage returns null when the package is not installed or has no
			// launcher activity, and onClick then starts nothing.
			case APP_DL_LAUNCH:
			{
				// might return null;
				i = c.getPackageManager().getLaunchIntentForPackage(e.app_launch_package_name);
				break;
			}
			case WEBSITE:
			{
				i = new Intent(c, WebActivity.class);
				i.putExtra("Web activity extra title", e.alt_name);
				i.putExtra("Web activity extra url", e.url);
				i.putExtra("Web activity extra analytics major res", e.resource_major);
				i.putExtra("Web activity extra analytics minor res", e.resource_minor);
				break;
			}
			// Same as WEBSITE plus the overview-mode and wide-viewport flags, which ROW27_WEBSITE
			// also sets.
			case WIDE_WEBSITE:
			{
				i = new Intent(c, WebActivity.class);
				i.putExtra("Web activity extra title", e.alt_name);
				i.putExtra("Web activity extra url", e.url);
				i.putExtra("Web Activity extra overview mode", true);
				i.putExtra("Web Activity extra wide viewport", true);
				i.putExtra("Web activity extra analytics major res", e.resource_major);
				i.putExtra("Web activity extra analytics minor res", e.resource_minor);
				break;
			}
			case SOCIAL_SETTINGS:
			{
				i = new Intent(c, SocialSettingsActivity.class);
				break;
			}
			case APPLICATION_SETTINGS:
			{
				i = new Intent(c, ApplicationSettingsActivity.class);
				break;
			}
			case NOTIFICATION_SETTINGS:
			{
				i = new Intent(c, NotificationSettingsActivity.class);
				break;
			}
			case FEEDBACK:
			{
				i = new Intent(c, FeedbackActivity.class);
				break;
			}
			case PRIVACY:
			{
				i = new Intent(c, PrivacyPolicyActivity.class);
				break;
			}
			case QR:
			{
				i = new Intent(c, QrActivity.class);
				break;
			}
			case FLASH_VIDEO:
			{
				i = new Intent(c, RtmpWebActivity.class);
				i.putExtra("Web activity extra title", e.alt_name);
				i.putExtra("Web activity extra url", e.url);
				i.putExtra("Web activity extra analytics major res", e.resource_major);
				i.putExtra("Web activity extra analytics minor res", e.resource_minor);
				break;
			}
			case GET_GLUE:
			{
				i = new Intent(c, GetGlueWebActivity.class);
				i.putExtra("Web activity extra title", e.alt_name);
				i.putExtra("Web activity extra url", e.url);
				i.putExtra("Web activity extra analytics major res", e.resource_major);
				i.putExtra("Web activity extra analytics minor res", e.resource_minor);
				break;
			}
			case WALL:
			{
				i = new Intent(c, WallActivity.class);
				break;
			}
			// Opens the photo grid for the INSTAGRAM gallery type with empty gallery id and date;
			// no entry fields are used.
			case INSTAGRAM:
			{
				i = new Intent(c, PhotoThumbsActivity.class);
				i.putExtra("Photo thumbs activity extra gallery type", "INSTAGRAM");
				i.putExtra("Photo thumbs activity extra gallery id", "");
				i.putExtra("Photo thumbs activity extra date", "");
				break;
			}
			// Passes the entry's WebConfig URL, not its Url, to the tickets screen.
			case TICKETS:
			{
				i = new Intent(c, TicketsActivity.class);
				i.putExtra("Extra tickets config url", e.web_config_url);
				break;
			}
			case NBA_VIDEO:
			{
				i = new Intent(c, NBAVideoWebActivity.class);
				i.putExtra("Web activity extra title", e.alt_name);
				i.putExtra("Web activity extra url", e.url);
				i.putExtra("Web activity extra analytics major res", e.resource_major);
				i.putExtra("Web activity extra analytics minor res", e.resource_minor);
				break;
			}
			case WALLPAPERS:
			{
				i = new Intent(c, WallpaperActivity.class);
				break;
			}
			case ROW27_WEBSITE:
			{
				i = new Intent(c, Row27WebActivity.class);
				i.putExtra("Web activity extra title", e.alt_name);
				i.putExtra("Web activity extra url", e.url);
				i.putExtra("Web Activity extra overview mode", true);
				i.putExtra("Web Activity extra wide viewport", true);
				i.putExtra("Web activity extra analytics major res", e.resource_major);
				i.putExtra("Web activity extra analytics minor res", e.resource_minor);
				break;
			}
			// Registers song 1 from the bundled assets, selects it for demo play and starts
			// WhamActivity here, leaving i null so onClick does not start a second activity.
			case WHAM_CITY:
			{
				// Begin Demo Mode for assets file
				WhamController mController = WhamController.getInstance(c);
				mController.addSong(1, WhamController.SongLocation.ASSETS, "scores/songs/trueThrushRadio.js");
				mController.setDemoSongNumber(1);
				
				c.startActivity(new Intent(c, WhamActivity.class));
				break;
			}
			case APPETIZE:
			{
				i = new Intent(c,AppetizeLauncherActivity.class);
				break;
			}
			case GOOGLE_MAPS_LOCATOR:
			{
				i = new Intent(c, GoogleMapsLocator.class);
				i.putExtra("Google Maps Locator activity extra title", e.alt_name);
				break;
			}
			case GIMBAL_MESSAGES:
			{
				i = new Intent(c, MessageCenterActivity.class);
				break;
			}
			case MSG_GTTG:
			{
				i = new Intent(c, MSGGettingToTheGardenActivity.class);
				break;
			}
			// Uses the keys defined by ExpActivityConfig instead of string literals.
			case EXPERIENCE:{
				i = new Intent(c, ExperienceWebViewActivity.class);
				i.putExtra(ExpActivityConfig.ACTIVITY_TITLE, e.alt_name);
				i.putExtra(ExpActivityConfig.URL_TO_LOAD, e.url);
				break;
			}
			case MEDIA:
			{
				i = new Intent(c, MediaActivity.class);
				i.putExtra("Media Activity extra feed url", e.url);
				i.putExtra("Media Activity screen title", e.alt_name);
				break;
			}
			case EVENTS_LIST:
			{
				i = new Intent(c, EventsListActivity.class);
				break;
			}
			// Reached by the nine types without a case: LIVE_VIDEO, CONTEST, CHEER, CHEER_CAL,
			// DRAFT, SOUNDBOARD, HELP, LEMON and ZOS_SETTINGS.
			default:
			{
				i = null;
				break;
			}
			}
			
			return i;
		}
	}
	
	/**
	 * One menu item parsed from an Item element; its public fields are read directly by
	 * getItemView and getIntent.
	 */
	public static class SubMenuEntry
	{
		public SubMenuEntryType type;
		public boolean high_memory;
		
		public String title;
		public String description;
		public boolean web_feature;
		public String alt_name;
		public String url;
		public String resource_major;
		public String resource_minor;
		public String icon_uri;
		public boolean web_icon;
		public String raw_resource_uri;
		public String web_config_url;
		public String app_launch_app_name;
		public String app_launch_package_name;
		public String app_launch_class_name;
		
		public SubMenuEntry(Node n)
		{
			// Throws IllegalArgumentException for an unknown Type and NullPointerException for a
			// null one, which loadConfigSync catches to skip the item.
			type = SubMenuEntryType.valueOf(n.getAttributeWithName("Type"));
			high_memory = n.getBooleanAttributeWithName("HighMemory");

			title = n.getTextForChild("Title");
			description = n.getTextForChild("Description");
			web_feature = n.getBooleanAttributeWithName("Web");
			
			// Title for the opened screen: AltTitle wins over AltName, and with neither the menu
			// title is reused.
			if (n.hasChildWithName("AltTitle"))
				alt_name = n.getTextForChild("AltTitle");
			else if (n.hasChildWithName("AltName")) 
				alt_name = n.getTextForChild("AltName");
			else
				alt_name = title;
			url = n.getTextForChild("Url");
			resource_major = n.getTextForChild("AnalyticsMajorResource");
			resource_minor = n.getTextForChild("AnalyticsMinorResource");
			icon_uri = n.getTextForChild("Icon");
			
			// Reads WebLoaded from the Icon child itself; a NullPointerException thrown here makes
			// loadConfigSync skip the whole item.
			web_icon = n.getChildWithName("Icon").getBooleanAttributeWithName("WebLoaded");
			
			// Config is passed on for SUBMENU; WebConfig for WEB_SUBMENU and TICKETS.
			raw_resource_uri = n.getTextForChild("Config");
			web_config_url = n.getTextForChild("WebConfig");
			
			app_launch_app_name = n.getTextForChild("AppLaunchAppName");
			app_launch_package_name = n.getTextForChild("AppLaunchPackageName");
			app_launch_class_name = n.getTextForChild("AppLaunchClassName");
		}

        /**
         * Delegates to the type, so the per-type choice lives in a single switch.
         */
        public Intent getIntent(Context c)
        {
            return type.getIntent(c, this);
        }
	}

	/**
	 * One list row: an ITEM wrapping an entry or a HEADER holding only heading text; the field the
	 * other kind uses stays null.
	 */
	public static class SubMenuRow
	{
		public SubMenuEntry entry;
		public RowType row_type;
		public String heading;
		
		public SubMenuRow(SubMenuEntry t)
		{
			this.entry = t;
			this.row_type = RowType.ITEM;
		}
		
		public SubMenuRow(String heading)
		{
			this.row_type = RowType.HEADER;
			this.heading = heading;
		}
		public enum RowType { ITEM, HEADER; }
	}
}
