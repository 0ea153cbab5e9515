/*
 * Feeds an expandable list of events on which the user marks interest, with a cap on how many
 * restricted events can be marked. Groups follow the ids list passed to setEvents; each id
 * resolves to the first JSON event whose "Id" matches, and each group has one detail child. Both
 * the group checkbox and the child's interested button call handleClickEvent. That method flips
 * the event's "ShownInterest" flag in place, adjusts the selected count for events not marked
 * "Unrestricted", reports the change to analytics when a session exists, and redraws the list.
 * setLimit should run before the user interacts, because limit and count both start at zero, and
 * with those values every restricted event is refused.
 */
package com.belravel.nba.mobile.application.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.fenbenor.cavaliers.R;
import com.belravel.common.android.analytics.AnalyticsManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WGUEventsListAdapter extends BaseExpandableListAdapter
{
    // Members
    private Context mContext;                       // used for context purposes
    private JSONArray events;                       // the event data
    /**
     * Event ids in display order; a group position indexes this list.
     */
    private ArrayList<String> ids;

    /**
     * Highest number of restricted events that may be marked at once.
     */
    private int limit;
    /**
     * Number of restricted events currently marked. handleClickEvent only adds to or subtracts
     * from it and never recounts it from the data.
     */
    private int currentlySelected;

    // Required for Analytics
    private String resourceMajor;
    /**
     * Passed unchanged to every analytics call along with resourceMajor.
     */
    private String resourceMinor;

    public WGUEventsListAdapter(Context context, String rMajor, String rMinor)
    {
        mContext = context;

        resourceMajor = rMajor;
        resourceMinor = rMinor;
    }

    /**
     * Both references are stored as given and no redraw is requested, so refreshing a visible list
     * is left to the caller.
     */
    public void setEvents(JSONArray e, ArrayList<String> m)
    {
        events = e;
        ids = m;
    }

    /**
     * current must equal the number of restricted events already marked in the data, because later
     * counting starts from this value.
     */
    public void setLimit(int l, int current)
    {
        limit = l;
        currentlySelected = current;
    }

    @Override
    public int getGroupCount()
    {
        // Stays null until setEvents runs, so an empty adapter shows zero groups.
        if(ids != null) return ids.size();
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // Every event has exactly one detail row.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        try
        {
            // Linear scan: the first object whose "Id" equals the id wins, objects without "Id"
            // are skipped, and no match returns null.
            String id = ids.get(groupPosition);
            for(int i = 0; i < events.length(); i++)
            {
                JSONObject temp = events.getJSONObject(i);
                if(temp.has("Id"))
                {
                    if(temp.getString("Id").equals(id))
                    {
                        return temp;
                    }
                }
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        try
        {
            // Same lookup as getGroup; childPosition is ignored because there is one child per
            // group.
            String id = ids.get(groupPosition);
            for(int i = 0; i < events.length(); i++)
            {
                JSONObject temp = events.getJSONObject(i);
                if(temp.has("Id"))
                {
                    if(temp.getString("Id").equals(id))
                    {
                        return temp;
                    }
                }
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        // All ids are zero and not stable, so the list cannot follow rows by id across changes.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return 0;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        // The checkbox listener captures this object, so a click changes the JSON event that backs
        // the row.
        final JSONObject object = (JSONObject) getGroup(groupPosition);

        // A row is inflated and its holder attached only when no recycled view is given; reused
        // rows go straight to the tag.
        if(convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.events_base_level, parent, false);
            ParentViewHolder parentViewHolder = new ParentViewHolder(convertView);
            convertView.setTag(parentViewHolder);
        }
        ParentViewHolder viewHolder = (ParentViewHolder) convertView.getTag();

        // Check to see if is expanded or not
        if(isExpanded)
        {
            // Set on every bind, since a recycled row still shows the arrow of its previous group.
            viewHolder.expandIndicator.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.forward_arrow_thin_down));
        }
        else
        {
            viewHolder.expandIndicator.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.forward_arrow_thin_right));
        }

        // On click
        viewHolder.checkbox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                handleClickEvent(object);
            }
        });

        // Set Image
        try
        {
            // If ShownInterest is absent or not a boolean, the exception is caught and the
            // checkbox shows no selection.
            if(object.getBoolean("ShownInterest"))
            {
                viewHolder.checkbox.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.event_selection));
            }
            else
            {
                viewHolder.checkbox.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.event_no_selection));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            viewHolder.checkbox.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.event_no_selection));
        }

        // Populate custom views
        try
        {
            // A missing "Name" makes getString throw, and the catch shows an empty title.
            viewHolder.name.setText(object.getString("Name"));
        }
        catch (JSONException e)
        {
            viewHolder.name.setText("");
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Toggles interest on one event. Example: with limit 2 and currentlySelected 2, marking a
     * restricted event only shows a toast. If that event has "Unrestricted" true, it is marked and
     * the count stays 2. Unmarking a restricted event drops the count to 1. Each path reads
     * "ShownInterest" and "Unrestricted" before changing anything, so an event lacking either
     * boolean reaches the catch with its flag and the count untouched.
     */
    private void handleClickEvent(JSONObject object)
    {
        // Update
        try
        {
            if(!object.getBoolean("ShownInterest"))
            {
                // Check for limit
                if(currentlySelected >= limit && !object.getBoolean("Unrestricted"))
                {
                    Toast.makeText(mContext, "Already at limit of " + limit, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Increase count
                    if (!object.getBoolean("Unrestricted")) currentlySelected++;

                    // Mark interest
                    object.put("ShownInterest", !object.getBoolean("ShownInterest"));
                    // Redraws both row levels so the checkbox image and the interested-button
                    // styling follow the new flag.
                    notifyDataSetChanged();

                    // Analytics
                    if (AnalyticsManager.hasCurrentSession())
                    {
                        // The id is sent only when an analytics session exists; otherwise the
                        // change is recorded only in the JSON.
                        AnalyticsManager.registerEventInterestAdd(object.getString("Id"), resourceMajor, resourceMinor);
                    }
                }
            }
            else
            {
                // Decrease count
                if (!object.getBoolean("Unrestricted")) currentlySelected--;

                // Remove interest
                object.put("ShownInterest", !object.getBoolean("ShownInterest"));
                // Same redraw as in the marking branch, after the flag is cleared.
                notifyDataSetChanged();

                // Analytics
                if (AnalyticsManager.hasCurrentSession())
                {
                    AnalyticsManager.registerEventInterestRemove(object.getString("Id"), resourceMajor, resourceMinor);
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        // The same JSON object as the group row, so both rows reflect one flag.
        final JSONObject object = (JSONObject) getChild(groupPosition, childPosition);

        if(convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.events_expanded_level, parent, false);
            ChildViewHolder childViewHolder = new ChildViewHolder(convertView);
            convertView.setTag(childViewHolder);
        }
        ChildViewHolder viewHolder = (ChildViewHolder) convertView.getTag();

        // Populate custom views
        try
        {
            viewHolder.description.setText(object.optString("Description"));
            // Rebound on every bind so a recycled detail row toggles its current event.
            viewHolder.interestedButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    handleClickEvent(object);
                }
            });

            // The flag sets three things together: checkmark visibility, text colour and button
            // background. INVISIBLE keeps the checkmark's space, so the button's layout does not
            // shift.
            if(object.getBoolean("ShownInterest"))
            {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.interestedText.setTextColor(ContextCompat.getColor(mContext, com.yinz.storyteller.R.color.primary_text));
                viewHolder.interestedButton.setBackground(ContextCompat.getDrawable(mContext, R.drawable.interest_button_background_interested));
            }
            else
            {
                viewHolder.checkBox.setVisibility(View.INVISIBLE);
                viewHolder.interestedText.setTextColor(ContextCompat.getColor(mContext, com.yinz.storyteller.R.color.secondary_text));
                viewHolder.interestedButton.setBackground(ContextCompat.getDrawable(mContext, R.drawable.interest_button_background));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Padding is recomputed in pixels on every bind. At 480 dpi the factor is 3, which gives
        // 75 px left, 21 px top and bottom, and 165 px right.
        int dpValue = 7; // padding in dips
        int horizontalDpValue = 25;
        int textPadding = 55;
        int pixVert = convertDpToPixel(dpValue, mContext);
        int pixHorizontal = convertDpToPixel(horizontalDpValue, mContext);
        int pixTextPadding = convertDpToPixel(textPadding, mContext);

        viewHolder.interestedButton.setPadding(pixHorizontal, pixVert, pixTextPadding, pixVert);


        return convertView;
    }

    /**
     * Scales dp by densityDpi divided by 160, the baseline density, then truncates. For example, 7
     * dp at 420 dpi is 7 * 2.625 = 18.375, returned as 18.
     */
    public static int convertDpToPixel(float dp, Context context)
    {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Detail rows are not selectable; only the interested button inside them responds.
        return false;
    }

    // === View Holders for Child and Parent ===
    private class ParentViewHolder
    {
        ImageView checkbox;
        ImageView expandIndicator;
        TextView name;

        public ParentViewHolder(View v)
        {
            // Looked up once per inflated row and reused on later binds.
            checkbox = (ImageView) v.findViewById(R.id.event_item_checkbox);
            expandIndicator = (ImageView) v.findViewById(R.id.event_item_expand_indicator);
            name = (TextView) v.findViewById(R.id.event_title_text);
        }
    }

    private class ChildViewHolder
    {
        TextView description;
        LinearLayout interestedButton;
        TextView interestedText;
        ImageView checkBox;

        public ChildViewHolder(View v)
        {
            description = (TextView) v.findViewById(R.id.event_item_description);
            interestedButton = (LinearLayout) v.findViewById(R.id.event_item_interested_button);
            interestedText = (TextView) v.findViewById(R.id.event_item_interested_text);
            checkBox = (ImageView) v.findViewById(R.id.checkmark);
        }
    }
}
