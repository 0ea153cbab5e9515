/*
 * Maps YCUrl links to screens through one shared YCUrlResolver. The constructor fills a map from
 * each feature name to the resolver that handles it. The string and two-argument overloads both
 * end in the three-argument resolveUrl with PUSH_TOP. That method branches on whether the link is
 * a YC link and then on its lower-cased authority: "feature", "action" or empty. Any other
 * authority builds nothing and yields null.
 */
package com.belravel.nba.mobile.util.urlresolver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.belravel.common.android.activity.NavigationManager;
import com.belravel.common.android.bus.events.CardRefreshEvent;
import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.application.resolvers.CavsARRingResolver;
import com.belravel.nba.mobile.application.resolvers.CavsSTHResolver;
import com.belravel.nba.mobile.application.resolvers.FilterVideoResolver;
import com.belravel.nba.mobile.application.resolvers.UAWalletResolver;
import com.belravel.nba.mobile.application.resolvers.WGUEventUrlResolver;
import com.belravel.nba.mobile.application.resolvers.WGUPerksResolver;
import com.belravel.nba.mobile.application.resolvers.WGURSVPResolver;
import com.belravel.nba.mobile.home.HomeActivity;
import com.belravel.nba.mobile.media.news.NewsActivity;
import com.belravel.nba.mobile.media.photos.PhotoThumbsActivity;
import com.belravel.nba.mobile.video.VideoPlayerActivity;
import com.belravel.nba.mobile.web.WebActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/**
 * Turns a YCUrl into an Intent and, depending on LaunchType, starts it or hands it to
 * NavigationManager. Features of the app's own resolvers go to them; actions are carried out here.
 */
public class YCUrlResolver extends URLResolver {

    /** The favourite players' ids, comma-separated, as the FAV_PLAYERS action gives them (default preferences). */
    public static final String PREF_FAVORITE_PLAYER_IDS = "favorite player ids";

    /**
     * Created lazily by get(), which is synchronized so concurrent callers cannot build two
     * instances.
     */
    private static YCUrlResolver instance;

    /**
     * A feature claimed by two resolvers keeps the one added last, so the order of the addResolver
     * calls decides.
     */
    private final HashMap<String, AbstractYcUrlResolver> resolvers = new HashMap<String, AbstractYcUrlResolver>();

    private YCUrlResolver()
    {
        // the app's feature resolvers, one line each
        addResolver(new CavsARRingResolver());
        addResolver(new CavsSTHResolver());
        addResolver(new FilterVideoResolver());
        addResolver(new UAWalletResolver());
        addResolver(new WGUEventUrlResolver());
        addResolver(new WGUPerksResolver());
        addResolver(new WGURSVPResolver());
    }

    public static synchronized YCUrlResolver get()
    {
        if (instance == null)
            instance = new YCUrlResolver();
        return instance;
    }

    private void addResolver(AbstractYcUrlResolver resolver)
    {
        // Each feature name a resolver declares is mapped to it, and a name already present is
        // overwritten.
        for (String feature : resolver.getFeatures())
            resolvers.put(feature, resolver);
    }

    public Intent resolveUrl(String url, Context context)
    {
        // The string is parsed into a YCUrl and then resolved with the default launch type.
        return resolveUrl(new YCUrl(url), context);
    }

    public Intent resolveUrl(YCUrl url, Context context)
    {
        return resolveUrl(url,context,LaunchType.PUSH_TOP);
    }

    /**
     * Returns the intent that was built, or null when nothing matched. Only feature links and the
     * empty authority are launched here. Browser intents for non-BelraVel links are only returned.
     */
    public Intent resolveUrl(YCUrl url, Context context, LaunchType launch_type)
    {
        if (url != null) DLog.v("YCUrl", "Resolving url in YCUrlResolver: " + url.getSourceUrl());
        Intent intent = null;

        String authority = url.getAuthority();
        String path = url.getPath(); //the full stuff after the host
        String test = url.getQuery();
        ArrayList<String> known_tokens = new ArrayList<String>(Arrays.asList("title", "path"));

        // For non-BelraVel links the target comes from the "url" query parameter. Other parameters
        // are ignored.
        if (!url.isYCLink())//if it's not a belravel link, tokens don't matter, send to browser
        {
            DLog.v("YCUrl", "Not a YCurl");
            String browser_url = url.getQueryParameter("url");//required
            DLog.v("YCUrlResolver", "Found web url: " + browser_url);
            // This browser intent is only returned and never started here, unlike the EXTERNAL and
            // BROWSER features below.
            intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(browser_url));
        }
        else if (authority.toLowerCase(Locale.US).equals("feature"))
        {
            // Authorities are compared case-insensitively, but feature names are not;
            // "feature/HOME" matches while "feature/home" falls through with a null intent.
            String feature = url.getFirstPathSegment();
            DLog.v("YCUrlResolver", "feature found: " + feature);
            // Registered resolvers are checked before the built-in names, so a resolver declaring
            // one of those names would take it over.
            AbstractYcUrlResolver resolver = resolvers.get(feature);
            if (resolver != null)
                intent = resolver.resolve(url, context);
            else if (feature.equals("HOME"))
                intent = new Intent(context, HomeActivity.class);
            else if (feature.equals("NEWS"))
            {
                intent = new Intent(context, NewsActivity.class);
                String news_id = url.getQueryParameter("id");//required
                // Extra keys are literal strings, and each must equal the key the receiving
                // activity reads.
                intent.putExtra("news article extra article id", news_id);
            }
            else if (feature.equals("VOD"))
            {
                intent = new Intent(context, VideoPlayerActivity.class);
                String url_token = url.getQueryParameter("url");//required
                DLog.v("YCUrl", "Video url found: " + url_token);
                String major_res = url.getQueryParameter("majorResource");//optional
                String minor_res = url.getQueryParameter("minorResource");//optional


                // The analytics extras are null when majorResource or minorResource is missing
                // from the query.
                intent.putExtra("Video player activity extra url", url_token);
                intent.putExtra("Video player activity extra analytics major res", major_res);
                intent.putExtra("Video player activity extra analytics minor res", minor_res);
            }
            else if (feature.equals("GALLERY"))
            {
                intent = new Intent(context, PhotoThumbsActivity.class);
                String gallery_id = url.getQueryParameter("id");//required
                String gallery_title = url.getQueryParameter("title");//optional
                String gallery_type = url.getQueryParameter("type");//required

                intent.putExtra("Photo thumbs activity extra gallery id", gallery_id);
                intent.putExtra("Photo thumbs activity extra name", gallery_title);
                intent.putExtra("Photo thumbs activity extra gallery type", gallery_type);
            }
            else if (feature.equals("EXTERNAL") || feature.equals("BROWSER"))
            {
                // This builds the same ACTION_VIEW intent as the non-YC path, but this one is
                // launched below.
                String browser_url = url.getQueryParameter("url");//required
                DLog.v("YCUrlResolver", "Found web url: " + browser_url);
                intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(browser_url));
            }
            else if (feature.equals("WEBSITE") || feature.equals("WEB") || feature.equals("WIDE_WEBSITE"))
            {
                String browser_url = url.getQueryParameter("url");//required
                String res_major = url.getQueryParameter("resMajor");//optional
                String web_title = url.getQueryParameter("title");//optional
                DLog.v("YCUrlResolver", "Found web url: " + browser_url);
                // A missing or empty url returns null before anything is launched.
                if (browser_url==null || browser_url.length() == 0)
                    return intent;

                intent = new Intent(context, WebActivity.class);
                intent.putExtra("Web activity extra url",browser_url);
                intent.putExtra("Web activity extra analytics major res",res_major);
                intent.putExtra("Web activity extra title",web_title);
                // Only WIDE_WEBSITE adds the two viewport flags, and WEBSITE and WEB build
                // identical intents.
                if (feature.equals("WIDE_WEBSITE"))
                {
                    intent.putExtra("Web Activity extra overview mode", true);
                    intent.putExtra("Web Activity extra wide viewport", true);
                }
            }

            //now handle actually launching the intent
            if (intent != null)
            {
                // SET_SECOND and SET_SECOND_DELAYED hand the intent to NavigationManager, the
                // delayed form with 300. DO_NOT_LAUNCH only returns it. PUSH_TOP, REPLACE_TOP and
                // any other value start it directly.
                switch(launch_type)
                {
                    case    SET_SECOND:
                                NavigationManager.setSecondIntent(context, intent);
                                break;
                    case    SET_SECOND_DELAYED:
                                NavigationManager.setSecondIntentDelayed(context, intent, 300);
                                break;
                    case    DO_NOT_LAUNCH:
                                break;
                    case    PUSH_TOP:
                    case    REPLACE_TOP:
                    default:
                                // The flag is added to every directly started feature intent,
                                // including those built by registered resolvers.
                                intent.putExtra("Yinz Menu Activity is low level feature", true);
                                context.startActivity(intent);
                                break;
                }
            }

        }
        else if (authority.toLowerCase(Locale.US).equals("action"))
        {
            // An action changes the app's state; it opens no screen, and null is returned.
            String action = url.getFirstPathSegment();
            // Actions other than FAV_PLAYERS are ignored.
            DLog.v("YCUrlResolver", "action found: " + action);
            if (action.equals("FAV_PLAYERS"))
            {
                // The chosen players are kept, and the card that chose them (and the feeds that
                // show them) reload.
                String ids = url.getQueryParameter("ids");
                // The ids are stored as given, including null when the parameter is missing.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_FAVORITE_PLAYER_IDS, ids).apply();
                // Integer.parseInt throws NumberFormatException if cardPosition is missing or not
                // numeric, but the preference write above has already been made.
                RxBus.getInstance().post(new CardRefreshEvent(Integer.parseInt(url.getQueryParameter("cardPosition"))));
            }
        }
        else if (authority.toLowerCase(Locale.US).equals(""))
        {
            // An empty authority starts HomeActivity at once and ignores launch_type, so the
            // low-level flag is not added.
            DLog.v("YCUrl", "Authority is empty, launching home");
            intent = new Intent(context, HomeActivity.class);
            context.startActivity(intent);
        }

        // The result is null for actions, for unmatched features or authorities, and for a web
        // feature without a url.
        return intent;

    }
}
