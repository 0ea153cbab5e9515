/*
 * Feeds an expandable list of attended events, with one group for each id in the attended list and
 * one detail child under each group. setEvents supplies the full JSON event array and the ordered
 * id list. Each row lookup scans the array for the first object whose "Id" string equals the id at
 * that position. The group row shows the event name and an arrow that follows the expanded state.
 * The child row shows the description and a survey button that opens WebActivity, using the
 * event's own "SurveyUrl" when it is present and a fixed default address otherwise.
 */
package com.belravel.nba.mobile.application.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenbenor.cavaliers.R;
import com.belravel.nba.mobile.web.WebActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WGUAttendedEventListAdapter extends BaseExpandableListAdapter
{
    // Members
    private Context mContext;                       // used for context purposes
    /**
     * Full event array, which may hold events that are not attended; only events whose ids appear
     * in attended are shown.
     */
    private JSONArray events;                       // the event data
    /**
     * Ids in display order; a group position indexes this list, so its size is the group count.
     */
    private ArrayList<String> attended;             // the array of attended event ids

    public WGUAttendedEventListAdapter(Context context)
    {
        mContext = context;
    }

    /**
     * Both references are stored as given and no redraw is requested here, so refreshing a visible
     * list is left to the caller.
     */
    public void setEvents(JSONArray e, ArrayList<String> m)
    {
        events = e;
        attended = m;
    }

    @Override
    public int getGroupCount()
    {
        // Stays null until setEvents runs, so a list attached before data arrives shows zero
        // groups instead of failing.
        if(attended != null) return attended.size();
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // Every event has exactly one detail row, whatever its content.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        try
        {
            // Linear search: with n groups and m events, drawing every row can take up to n*m
            // comparisons. Objects without "Id" are skipped, the first match wins when ids repeat,
            // and an id with no match gives null.
            String id = attended.get(groupPosition);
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
            // A JSON failure, such as an array element that is not an object, ends the search, and
            // the method returns null.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        try
        {
            // Same lookup as getGroup; childPosition is ignored because each group has only one
            // child.
            String id = attended.get(groupPosition);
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
        // All ids are zero and hasStableIds is false, so the list cannot use ids to follow rows
        // across data changes.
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
        // May be null when no event matches; the title is then set to empty below.
        final JSONObject object = (JSONObject) getGroup(groupPosition);

        // Rows are recycled: a row is inflated and its holder stored as the tag only when no
        // convertView is passed, so reused rows skip the view lookups.
        if(convertView == null)
        {
            LayoutInflater infalInflater = LayoutInflater.from(mContext);
            convertView = infalInflater.inflate(R.layout.attended_base_level, parent, false);
            ParentViewHolder parentViewHolder = new ParentViewHolder(convertView);
            convertView.setTag(parentViewHolder);
        }
        ParentViewHolder viewHolder = (ParentViewHolder) convertView.getTag();

        // Check to see if is expanded or not
        if(isExpanded)
        {
            // The arrow is set on every call because a recycled row still shows the arrow of the
            // group it last displayed.
            viewHolder.expandIndicator.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.forward_arrow_thin_down));
        }
        else
        {
            viewHolder.expandIndicator.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.forward_arrow_thin_right));
        }

        try
        {
            // getString throws when "Name" is missing, and the catch turns that into an empty
            // title.
            viewHolder.name.setText(object != null ? object.getString("Name") : "");
        }
        catch (JSONException e)
        {
            viewHolder.name.setText("");
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        final JSONObject object = (JSONObject) getChild(groupPosition, childPosition);

        if(convertView == null)
        {
            LayoutInflater infalInflater = LayoutInflater.from(mContext);
            convertView = infalInflater.inflate(R.layout.attended_expanded_level, parent, false);
            ChildViewHolder childViewHolder = new ChildViewHolder(convertView);
            convertView.setTag(childViewHolder);
        }
        ChildViewHolder viewHolder = (ChildViewHolder) convertView.getTag();

        // Populate custom views
        try
        {
            // optString gives an empty string when "Description" is missing.
            viewHolder.description.setText(object != null ? object.optString("Description") : "");
            // The event's own link is used only when the key exists and its value is non-empty; a
            // missing or empty value takes the default branch.
            if(object != null && object.has("SurveyUrl") && !TextUtils.isEmpty(object.getString("SurveyUrl")))
            {
                viewHolder.surveyButton.setVisibility(View.VISIBLE);
                // The listener is replaced on every bind, so a recycled row never keeps the
                // previous event's link.
                viewHolder.surveyButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            // The link is read again at click time, so changes to the JSON object
                            // after binding are picked up.
                            Intent i = new Intent(mContext, WebActivity.class);
                            i.putExtra("Web activity extra url", object.getString("SurveyUrl"));
                            mContext.startActivity(i);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
            else
            {
                // Fall back to the default survey
                viewHolder.surveyButton.setVisibility(View.VISIBLE);
                viewHolder.surveyButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // This branch starts the activity from the clicked view's context, while
                        // the other branch uses mContext.
                        Intent i = new Intent(v.getContext(), WebActivity.class);
                        i.putExtra("Web activity extra url", "https://survey.example/jfe/form/SV_example");
                        v.getContext().startActivity(i);
                    }
                });
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Detail rows are not selectable, so within them only the survey button reacts to taps.
        return false;
    }

    // === View Holders for Child and Parent ===
    private class ParentViewHolder
    {
        ImageView expandIndicator;
        TextView name;

        ParentViewHolder(View v)
        {
            // Looked up once per inflated row and reused for every later bind of that row.
            expandIndicator = (ImageView) v.findViewById(R.id.attended_item_expand_indicator);
            name = (TextView) v.findViewById(R.id.attended_title_text);
        }
    }

    private class ChildViewHolder
    {
        TextView description;
        TextView surveyButton;

        ChildViewHolder(View v)
        {
            description = (TextView) v.findViewById(R.id.attended_item_description);
            surveyButton = (TextView) v.findViewById(R.id.attended_survey_button);
        }
    }
}
