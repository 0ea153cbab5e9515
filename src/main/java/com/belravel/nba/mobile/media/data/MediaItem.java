/*
 * Models one media feed entry parsed from an XML Node: kind, URLs, dates, social share data, and
 * video details. Nested enums turn one-letter codes into values and fall back to a default for
 * unknown codes. The Node constructor turns the ISO-8601 timestamp into date and time strings. For
 * Turner videos, it also puts the configured latitude and longitude into the URL. The other two
 * constructors set only a few fields and leave the rest at their defaults.
 */
package com.belravel.nba.mobile.media.data;

import com.belravel.common.android.ads.AdData;
import com.belravel.common.android.ads.DynamicAd;
import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Date;

public class MediaItem {

	public String id;
	public Type type;
	public Subtype subtype;
	public String url;
	public String date;
	public String title;
	public String description;
	public String thumbUrl;
	public String timestamp;
	public String date_formatted;
	public String time_formatted;
	private final static String NODE_ID = "Id";
	private final static String NODE_DATE = "Date";
	private final static String NODE_TITLE = "Title";
	private final static String NODE_DESCR = "Description";
	private final static String NODE_URL = "MediaUrl";
	/**
	 * Placeholders in url that are replaced with BaseConfig.BEST_LAT and BEST_LONG for TURNER
	 * videos.
	 */
	public final static String LAT_SLUG = "?LAT?";
	public final static String LONG_SLUG = "?LNG?";
	private final static String NODE_THUMB = "ImageUrl"; 
	private final static String NODE_SOCIAL = "Social";
	private final static String NODE_SOCIAL_URL = "SocialUrl";
	private final static String ATTR_TYPE = "Type";
	
	public String featureImageUrl;
	
	public boolean exclusive;
	public boolean live_now;
	public boolean live_event;
	
	public boolean is_feature;
	
	public VideoType video_type;
	public String video_id;
	public String socialUrl;
	
	public SocialShareData social;
	
	public ThumbnailType thumbnailType;
	
	
	public enum ThumbnailType {
		SMALL, LARGE;
		
		public static ThumbnailType fromString(String in) {
			// Only "S" gives SMALL; any other string gives LARGE.
			return in.equals("S") ? SMALL : LARGE;
		}
	}
	
	public enum Type {
		NEWS, VIDEO, AUDIO, PHOTOS, BLOG;
		
		public static Type fromString(String in) {
			// "G" gives PHOTOS, and any unrecognised code gives NEWS.
			return in.equals("N") ? NEWS : (
				   in.equals("V") ? VIDEO : (
				   in.equals("A") ? AUDIO : (
                   in.equals("B") ? BLOG : (
				   in.equals("G") ? PHOTOS : NEWS))));
		}
		
		public static char toChar(Type type) {
			switch(type) {
			
			case NEWS:
				return 'N';
			case AUDIO:
				return 'A';
			case VIDEO:
				return 'V';
			case PHOTOS:
				return 'P';
            case BLOG:
                return 'B';
			}
			
			// Every current constant has a case above, so this return only satisfies the compiler.
			return 'N';
		}
		
		public static String stringValue(Type type) {
			switch(type) {
			case AUDIO:
				return "Audio";
			case NEWS:
				return "News";
			case PHOTOS:
				return "Photos";
			case VIDEO:
				return "Video";
            case BLOG:
                return "Blogs";
			}
			
			return "";
		}
		
		/**
		 * AUDIO stays AUDIO; every other ad type, YOUTUBE included, becomes VIDEO.
		 */
		public static MediaItem.Type fromAdType(AdData.Type other) {
			Type result;
			switch(other) {
			case AUDIO:
				result = AUDIO;
				break;
			case VIDEO:
				result = VIDEO;
				break;
			case YOUTUBE:
				result = VIDEO;
				break;
			default:
				result = VIDEO;
			}
			return result;
		}
	}
	
	public enum Subtype {
		NATIVE, WEBSITE;
		
		public static Subtype fromString(String in) {
			// Anything other than "W" is NATIVE.
			return in.equals("N") ? NATIVE : (in.equals("W") ? WEBSITE : NATIVE);
		}
	}
	
	public enum VideoType {
		NATIVE, YOUTUBE, TURNER;
		
		public static VideoType fromString(String in) {
			return in.equals("Y") ? YOUTUBE : (in.equals("T") ? TURNER: NATIVE);
		}
	}
	
	public MediaItem(Node itemNode) {
		
		type = Type.fromString(itemNode.getAttributeWithName(ATTR_TYPE));
		subtype = Subtype.fromString(itemNode.getAttributeWithName("Subtype"));
		id = itemNode.getTextForChild(NODE_ID);
		url = itemNode.getTextForChild(NODE_URL);
		date = itemNode.getTextForChild(NODE_DATE);
		title = itemNode.getTextForChild(NODE_TITLE);
		thumbUrl = itemNode.getTextForChild(NODE_THUMB);
		featureImageUrl = itemNode.getTextForChild("FullImageUrl");
		socialUrl = itemNode.getTextForChild(NODE_SOCIAL_URL);
		
		// Social share fields are read from the Social child element.
		social = new SocialShareData(itemNode.getChildWithName(NODE_SOCIAL));
		
		description = itemNode.getTextForChild(NODE_DESCR);
		
		this.exclusive = itemNode.getBooleanChildWithName("Exclusive");
		
		// thumbnailType stays null when the element is absent.
		if (itemNode.hasChildWithName("ThumbnailType")) {
			thumbnailType = ThumbnailType.fromString(itemNode.getTextForChild("ThumbnailType"));
		}
		
		this.timestamp = itemNode.getTextForChild("Timestamp");
		
		try {
		    Date parsed_date = DateFormatter.parseIso8601(this.timestamp);
		    this.time_formatted = DateFormatter.formatTime(parsed_date, false);
		    this.date_formatted = DateFormatter.formatNumericDate(parsed_date);
		} catch (ParseException e) {
		    this.time_formatted = "";
		    this.date_formatted = this.date;     // fallback
		}
		
		live_event = itemNode.getBooleanChildWithName("LiveEvent");
		live_now = itemNode.getBooleanChildWithName("LiveNow");
		
		is_feature = (itemNode.getBooleanAttributeWithName("Featured"));
		
		// The Video child's Type attribute chooses video_type ("Y" YouTube, "T" Turner, otherwise
		// native), and its Id attribute gives video_id.
		Node video_node = itemNode.getChildWithName("Video");
		video_type = VideoType.fromString(video_node.getAttributeWithName("Type"));
		video_id = video_node.getAttributeWithName("Id");
		
		if (video_type == VideoType.TURNER) {
		    // Both placeholders are replaced, so the Turner URL carries the configured
		    // coordinates.
		    String lat = formatLocationValue(BaseConfig.BEST_LAT);
	        String lng = formatLocationValue(BaseConfig.BEST_LONG);
		    url = url.replace(LAT_SLUG,lat);
		    url = url.replace(LONG_SLUG,lng);
		}
		
	}
	
	private static String formatLocationValue(double doubleValue) {

        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // The separator is forced to '.' whatever the device locale. "#.####" keeps up to four
        // decimals and drops trailing zeros, so 40.44062 becomes "40.4406" and 40.5 becomes
        // "40.5".
        symbols.setDecimalSeparator('.');


        DecimalFormat df = new DecimalFormat("#.####", symbols);
        return df.format(doubleValue);
    }
	
	/**
	 * Only type and url are set; all other fields keep their defaults.
	 */
	public MediaItem(Type type, String url) {
		this.type = type;
		this.url = url;
	}
	
	// wrap an ad in a MediaItem
	public MediaItem(DynamicAd ad) {
		this.title = ad.title;
		this.url = ad.url;
		this.id = ad.id;
		// Besides title, url and id, only the type carries over, mapped through fromAdType.
		this.type = MediaItem.Type.fromAdType(ad.type);
	}
}
