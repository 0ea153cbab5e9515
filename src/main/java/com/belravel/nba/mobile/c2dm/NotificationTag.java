package com.belravel.nba.mobile.c2dm;

import com.belravel.common.android.xml.Node;

public class NotificationTag {

	public String pref_string;
	public String description; //this is string name to display for tag prefs
	public String tag_id;
	public boolean enabled_by_default;
	public String exclusive_id;
	public boolean isHeader; //this determines whether the tag is just a header with description
	public boolean enabled; // this determines whether this tag is enabled
	public boolean hidden; //this is whether the tag should be hidden to user
	public boolean isTest; //this is whether the tag is a test thunder tag
	public String thunderHeadKey; //if we want to override the default key
	
	/**
	 * All fields stay null or false here.
	 */
	public NotificationTag(){}
	
	//build a tag from an xml node
	public NotificationTag(Node notification_tag_node){
		
		pref_string = notification_tag_node.getAttributeWithName("PrefString");
		description = notification_tag_node.getAttributeWithName("Description");
		tag_id = notification_tag_node.getAttributeWithName("TagId");
		enabled_by_default = notification_tag_node.getBooleanAttributeWithName("Default");
		exclusive_id = notification_tag_node.getAttributeWithName("ExclusiveId");
		hidden = notification_tag_node.getBooleanAttributeWithName("Hidden");
		isTest = notification_tag_node.getBooleanAttributeWithName("IsTest");
		// A missing type attribute gives false, since equalsIgnoreCase(null) is false.
		isHeader = "header".equalsIgnoreCase(notification_tag_node.getAttributeWithName("type"));
		//override default thunder head key, falling back to the pref string
		if(notification_tag_node.hasAttributeWithName("ThunderHeadKey")){
			thunderHeadKey = notification_tag_node.getAttributeWithName("ThunderHeadKey");
		}
		else{
			thunderHeadKey = pref_string;
		}
		
	}	
}
