/*
 * Feeds an expandable list of events the user can RSVP to, with one group for each id in the rsvp
 * list passed to setEvents and one detail child under each group. Each id resolves to the first
 * event in the JSON array whose "Id" matches. The child row binds going and not-going buttons, a
 * head-count spinner and an add-to-calendar button to that event object. Answers are written
 * straight into a nested "RSVP" object on the event, under "Status" and "Feedback", so the
 * caller's array ends up holding the user's choices. A not-going answer passes that nested object
 * to the hosting context through FeedbackInterface, and each answer is reported to analytics when
 * a session exists.
 */
package com.belravel.nba.mobile.application.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.CalendarContract;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenbenor.cavaliers.R;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.nba.mobile.application.FeedbackInterface;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WGURSVPEventListAdapter extends BaseExpandableListAdapter
{
    // Members
    private Context mContext;                       // used for context purposes
    private JSONArray events;                       // the event data
    /**
     * Ids in display order; a group position indexes this list.
     */
    private ArrayList<String> rsvp;                 // the array of RSVP event ids

    /**
     * Assigned only when the context implements FeedbackInterface; otherwise it stays null.
     */
    private FeedbackInterface mListener;

    // Required for Analytics
    private String resourceMajor;
    /**
     * Passed unchanged to every analytics call along with resourceMajor.
     */
    private String resourceMinor;

    public WGURSVPEventListAdapter(Context context, String rMajor, String rMinor)
    {
        mContext = context;

        if(context instanceof FeedbackInterface)
        {
            mListener = (FeedbackInterface) context;
        }

        resourceMajor = rMajor;
        resourceMinor = rMinor;
    }

    /**
     * Both references are stored as given and no redraw is requested; refreshing a visible list is
     * left to the caller.
     */
    public void setEvents(JSONArray e, ArrayList<String> m)
    {
        events = e;
        rsvp = m;
    }

    @Override
    public int getGroupCount()
    {
        // Stays null until setEvents runs, so an empty adapter reports zero groups.
        if(rsvp != null) return rsvp.size();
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
            // are skipped, and no match or a JSON failure returns null.
            String id = rsvp.get(groupPosition);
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
            // Same lookup as getGroup; childPosition is ignored because each group has one child.
            String id = rsvp.get(groupPosition);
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
        // All ids are zero and not stable, so rows cannot be tracked by id across changes.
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
        final JSONObject object = (JSONObject) getGroup(groupPosition);

        // A row is inflated and given a holder only when no recycled view is passed; reused rows
        // take the holder from the tag.
        if(convertView == null)
        {
            LayoutInflater infalInflater = LayoutInflater.from(mContext);
            convertView = infalInflater.inflate(R.layout.rsvp_base_level, parent, false);
            ParentViewHolder parentViewHolder = new ParentViewHolder(convertView);
            convertView.setTag(parentViewHolder);
        }
        ParentViewHolder viewHolder = (ParentViewHolder) convertView.getTag();

        // Check to see if is expanded or not
        if(isExpanded)
        {
            // Set on every bind because a recycled row keeps the arrow of its previous group.
            viewHolder.expandIndicator.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.forward_arrow_thin_down));
        }
        else
        {
            viewHolder.expandIndicator.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.forward_arrow_thin_right));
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
     * Records one answer on the event. The "RSVP" object is created on the first answer, and
     * "Status" is overwritten each time. Going also resets "Feedback" to 1, the spinner's first
     * entry. Not going hands the nested object to showFeedback so the host can fill it in. The
     * final redraw makes button selection, calendar button and spinner visibility follow the new
     * status.
     */
    private void handleClickEvent(JSONObject object, boolean going)
    {
        // Record the RSVP status; not going asks for feedback
        try
        {
            // Only the first answer creates the object, so a later answer keeps any "Feedback"
            // already stored there.
            if(! object.has("RSVP")) object.put("RSVP", new JSONObject());
            JSONObject rsvpItem = object.getJSONObject("RSVP");
            rsvpItem.put("Status", going);
            if (!going)
            {
                mListener.showFeedback(rsvpItem);

                // Analytics
                if (AnalyticsManager.hasCurrentSession())
                {
                    AnalyticsManager.registerEventRsvpRemove(object.getString("Id"), resourceMajor, resourceMinor);
                }
            }
            else
            {
                // Every going answer resets the head count to 1, replacing any earlier spinner
                // choice.
                rsvpItem.put("Feedback", 1);

                // Analytics
                if (AnalyticsManager.hasCurrentSession())
                {
                    AnalyticsManager.registerEventRsvpAdd(object.getString("Id"), resourceMajor, resourceMinor);
                }
            }
            // Runs after either branch, so the row redraws for both answers.
            notifyDataSetChanged();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        final JSONObject object = (JSONObject) getChild(groupPosition, childPosition);

        if(convertView == null)
        {
            LayoutInflater infalInflater = LayoutInflater.from(mContext);
            convertView = infalInflater.inflate(R.layout.rsvp_expanded_level, parent, false);
            ChildViewHolder childViewHolder = new ChildViewHolder(convertView);
            convertView.setTag(childViewHolder);
        }
        ChildViewHolder viewHolder = (ChildViewHolder) convertView.getTag();

        // Implement the feedback dropdown
        ArrayList<String> feedback = new ArrayList<>();
        // Entries "1" to "4" sit at positions 0 to 3. The listener stores position + 1, and
        // binding selects Feedback - 1: for example, Feedback 3 selects position 2, which shows
        // "3".
        feedback.add("1");
        feedback.add("2");
        feedback.add("3");
        feedback.add("4");

        // A new adapter and listener are set on every bind, so a recycled spinner writes to its
        // current event.
        ArrayAdapter<String> feedbackAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_dropdown_item_1line, feedback);
        viewHolder.headCountSpinner.setAdapter(feedbackAdapter);
        viewHolder.headCountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Writes into the existing "RSVP" object; when the event has none,
                    // getJSONObject throws and the catch drops the choice.
                    object.getJSONObject("RSVP").put("Feedback", position + 1);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Populate custom views
        try
        {
            viewHolder.description.setText(object.optString("Description"));
            if (object.has("RSVP"))
            {
                JSONObject rsvpItem = object.getJSONObject("RSVP");
                // getBoolean throws when "Status" is missing. Control then jumps to the outer
                // catch and skips the button listeners set below.
                boolean rsvp = rsvpItem.getBoolean("Status");
                viewHolder.notGoingButton.setSelected(!rsvp);
                viewHolder.goingButton.setSelected(rsvp);
                // The calendar button and spinner appear only for a going answer; GONE removes
                // their space for not going.
                viewHolder.calendarButton.setVisibility(rsvp ? View.VISIBLE : View.GONE);
                viewHolder.headCountSpinner.setVisibility(!rsvp ? View.GONE : View.VISIBLE);

                // Set to initial value
                try
                {
                    if (rsvpItem.has("Feedback"))
                    {
                        int headCount = rsvpItem.getInt("Feedback");
                        // Maps the stored count 1 to 4 onto positions 0 to 3; the second argument
                        // asks the spinner to animate the change.
                        viewHolder.headCountSpinner.setSelection(headCount - 1, true);
                    }
                }
                catch (JSONException ee)
                {
                    ee.printStackTrace();
                }

            }
            else
            {
                // With no answer yet, neither button shows as selected.
                viewHolder.goingButton.setSelected(false);
                viewHolder.notGoingButton.setSelected(false);
            }

            // Both answer buttons are rebound on every bind, so a recycled row records its current
            // event.
            viewHolder.goingButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    handleClickEvent(object, true);
                }
            });
            viewHolder.notGoingButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    handleClickEvent(object, false);
                }
            });
            viewHolder.calendarButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // An insert intent with the calendar event item type opens a new-event
                        // screen prefilled with these extras. "DateTime" and "EndDateTime" are
                        // read as millisecond timestamps and passed through Date unchanged. Unlike
                        // the row text, "Description" here uses getString, so when it is missing
                        // nothing opens.
                        Intent intent = new Intent(Intent.ACTION_INSERT);
                        intent.setType("vnd.android.cursor.item/event");
                        intent.putExtra(CalendarContract.Events.TITLE, object.getString("Name"));
                        intent.putExtra(CalendarContract.Events.DESCRIPTION, object.getString("Description"));
                        Date date = new Date(object.getLong("DateTime"));
                        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, date.getTime());

                        // The end time is optional; without it only the start time is supplied.
                        if(object.has("EndDateTime"))
                        {
                            Date dateEnd = new Date(object.getLong("EndDateTime"));
                            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, dateEnd.getTime());
                        }

                        mContext.startActivity(intent);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Applied on every bind. At 320 dpi the factor is 2, giving 30 px on every side of both
        // answer buttons.
        int textPadding = 15; // padding in dips
        int padding = convertDpToPixel(textPadding, mContext);

        viewHolder.notGoingButton.setPadding(padding, padding, padding, padding);
        viewHolder.goingButton.setPadding(padding, padding, padding, padding);

        return convertView;
    }

    /**
     * Scales dp by densityDpi divided by 160 and truncates; 15 dp at 420 dpi is 39.375, returned
     * as 39.
     */
    private static int convertDpToPixel(float dp, Context context)
    {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Detail rows are not selectable; only their buttons and spinner respond.
        return false;
    }

    // === View Holders for Child and Parent ===
    private class ParentViewHolder
    {
        ImageView expandIndicator;
        TextView name;

        ParentViewHolder(View v)
        {
            expandIndicator = (ImageView) v.findViewById(R.id.rsvp_item_expand_indicator);
            name = (TextView) v.findViewById(R.id.rsvp_title_text);
        }
    }

    private class ChildViewHolder
    {
        TextView description;
        ImageView checkBox;
        TextView goingButton;
        TextView notGoingButton;
        TextView calendarButton;
        Spinner headCountSpinner;

        ChildViewHolder(View v)
        {
            // Looked up once per inflated row and reused on every later bind.
            description = (TextView) v.findViewById(R.id.rsvp_item_description);
            checkBox = (ImageView) v.findViewById(R.id.checkmark);
            goingButton = (TextView) v.findViewById(R.id.rsvp_item_going_button);
            notGoingButton = (TextView) v.findViewById(R.id.rsvp_item_not_going_button);
            calendarButton = (TextView) v.findViewById(R.id.rsvp_calendar_button);
            headCountSpinner = (Spinner) v.findViewById(R.id.head_count_spinner);
        }
    }
}
