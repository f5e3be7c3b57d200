/*
 * Adapter for one day's meetings, kept in start-time order by MeetTimeComparator. newView inflates
 * each row, applies a font to its texts and wires the action and reject buttons to the shared
 * click listener. bindView fills the holder with name, host, time and subtitle and shows at most
 * one action. Each action button carries a MeetActionTag whose code and meet tell the listener
 * what to do, while the reject button carries the meet itself.
 */
package com.belrazo.binder.calendar;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.adapter.FilterableArrayAdapter;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.BoardUserProfile;
import com.belrazo.binder.livemeet.MeetManager;
import com.belrazo.binder.util.BinderHelper;
import com.belrazo.binder.util.DurationFormatter;

import java.util.ArrayList;
import java.util.Comparator;

public class MeetListAdapter extends FilterableArrayAdapter<BoardItem> {
    private Comparator<BoardItem> comparator;
    private final View.OnClickListener clickListener;

    public MeetListAdapter(Context context, View.OnClickListener clickListener) {
        super(context, new ArrayList<BoardItem>());
        comparator = new MeetTimeComparator(this);
        this.clickListener = clickListener;
    }

    public void sortMeets() {
        // A start time of 0 sorts by the actual start time, through MeetTimeComparator.
        super.sort(comparator);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        final MeetRowHolder holder = (MeetRowHolder) view.getTag();

        BoardItem item=this.getItem(position);

        // Started or not-yet-ended meets get a transparent background. The background of other
        // rows is not set here.
        if(item.isStarted() || BinderHelper.isEndTimeInFuture(item)) {
            view.setBackgroundColor(Color.TRANSPARENT);
        }

        holder.secondaryText.setText(item.getName());
        holder.titleText.setText(ApplicationDelegate.getFormattedString(R.string.Host_, getHostName(item.getOwner())));
        long meetTime = item.getSessionStartTime();
        if (meetTime == 0) {
        	meetTime = item.getActualStartTime();
        }
        // Shows only the time of day, because each adapter holds a single day.
        holder.timeText.setText(DateUtils.formatDateTime(ApplicationDelegate.getContext(), meetTime, DateUtils.FORMAT_SHOW_TIME));
        // Text and indicator start gray and switch to orange with the active indicator for started
        // or not-yet-ended meets.
        int twilightColor = ApplicationDelegate.getColor(R.color.belrazo_darkgray);
        holder.indicatorView.setImageResource(com.belrazo.binder.R.drawable.meetlist_indicator_gray);

        if(item.isStarted() || BinderHelper.isEndTimeInFuture(item)) {
            holder.indicatorView.setImageResource(R.drawable.meetlist_indicator);
            twilightColor = ApplicationDelegate.getColor(R.color.orange2);
        } 

        holder.secondaryText.setTextColor(twilightColor);
        holder.timeText.setTextColor(twilightColor);

        holder.subtitleText.setText(getMeetSubtitle(item));

        // Both buttons are hidden and the action button's style is reset on every bind, because
        // rows are reused and the Play branch changes its look.
        holder.actionButton.setVisibility(View.GONE);
        holder.rejectButton.setVisibility(View.GONE);
        holder.actionButton.setBackgroundResource(R.drawable.topiclist_approve_background);
		holder.actionButton.setTextColor(Color.WHITE);
        
        
        
        // The branches are tried in order, and only the first match shows a button: soon, then
        // valid upcoming, then invitation, then playback. The codes pair with their labels: 4
        // Return, 1 Join, 0 Start, 2 Accept, 3 Play.
        if (BinderHelper.isMeetingSoon(item)) {
            holder.actionButton.setVisibility(View.VISIBLE);
            MeetActionTag tag = new MeetActionTag();
            tag.meet = item;
            holder.actionButton.setTag(tag);
            // Return is shown when MeetManager reports this session key as the current meet;
            // otherwise Join is shown.
            if (MeetManager.isCurrentMeet(item.getSessionKey())) {
                tag.action = 4;
                holder.actionButton.setText(R.string.Return);
            } else {
                tag.action = 1;
                holder.actionButton.setText(R.string.Join);
            }
        } else if (BinderHelper.isValidUpcoming(item)) {
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setText(R.string.Start);
            MeetActionTag tag = new MeetActionTag();
            tag.action = 0;
            tag.meet = item;
            holder.actionButton.setTag(tag);
        }else if(BinderHelper.isBoardInvited(item)){ //BOARD invitation
        	holder.actionButton.setVisibility(View.VISIBLE);
        	holder.actionButton.setText(R.string.Accept);
        	MeetActionTag tag = new MeetActionTag();
            tag.action = 2;
            tag.meet = item;
            holder.actionButton.setTag(tag);
            holder.rejectButton.setVisibility(View.VISIBLE);
            // The reject button's tag is the BoardItem itself, not a MeetActionTag, so the shared
            // listener has to tell the two apart by tag type.
            holder.rejectButton.setTag(item);
        } else {

        	Object timeline = item.getLatestItem();
        	// Only the null check matters here; the latest item itself is not used.
        	if( timeline != null) {
        		holder.actionButton.setVisibility(View.VISIBLE);
	        	holder.actionButton.setText(R.string.Play);
				holder.actionButton.setBackgroundResource(R.drawable.play_button_gray);
				holder.actionButton.setTextColor(Color.BLACK);
	        	MeetActionTag tag = new MeetActionTag();
	            tag.action = 3; 
	            tag.meet = item;
	            holder.actionButton.setTag(tag);
        	}
        }
    }
    
    /**
     * Returns an empty string for a missing profile or an empty name, so the host label never
     * receives null.
     */
    private String getHostName(BoardUserProfile profile) {
    	if (profile == null) {
    		return "";
    	}
    	
    	String displayName = profile.getFullName();
        if(TextUtils.isEmpty(displayName)) {
            displayName = "";
        }
        return displayName;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        // The row is inflated without a parent. Its holder is stored in the tag for bindView.
        View view = LayoutInflater.from(context).inflate(R.layout.row_meet_list, null);
        MeetRowHolder holder = new MeetRowHolder();
        holder.indicatorView = (ImageView) view.findViewById(R.id.iv_indicator);
        holder.secondaryText = (TextView) view.findViewById(R.id.text2);
        holder.titleText = (TextView) view.findViewById(R.id.text);
        holder.timeText = (TextView) view.findViewById(R.id.time);
        holder.subtitleText = (TextView) view.findViewById(R.id.tv_subtitle);

        holder.actionButton = (Button) view.findViewById(R.id.btn_action);
        // Both buttons share the listener given to the constructor.
        holder.actionButton.setOnClickListener(clickListener);
        holder.rejectButton = (ImageButton) view.findViewById(R.id.btn_reject);
        holder.rejectButton.setOnClickListener(clickListener);
        
        // The same font asset is applied to all four text views.
        ui.typeface.FontHelper.applyFontFromAsset(context, holder.secondaryText, "fonts/ProximaNova-Reg.otf");
		ui.typeface.FontHelper.applyFontFromAsset(context, holder.titleText, "fonts/ProximaNova-Reg.otf");
		ui.typeface.FontHelper.applyFontFromAsset(context, holder.timeText, "fonts/ProximaNova-Reg.otf");
		ui.typeface.FontHelper.applyFontFromAsset(context, holder.subtitleText, "fonts/ProximaNova-Reg.otf");
		
        view.setTag(holder);

        return view;
    }

    private String getMeetSubtitle(BoardItem item) {
    	if (item == null) {
    		return "";
    	}
    	
    	// The participant count is taken from getMemberCount, cast to int.
    	final int participantsCount = (int)item.getMemberCount(); 
    	String subtitle = "";
    	// A started meet shows the Now label. Any other meet shows its planned length.
    	if (item.isStarted()) {
    		subtitle = ApplicationDelegate.getString(R.string.Now);
    	} else {
    		long start = item.getSessionStartTime();
    		long end = item.getSessionEndTime();
    		// If either time is 0, both are replaced with the actual start and end times. For
    		// example, 0 and 3600000 give a span of 3600000 ms.
    		if (start == 0 || end == 0) {
    			start = item.getActualStartTime();
    			end = item.getActualEndTime();
    		}
    		// The length is end minus start in milliseconds, formatted by DurationFormatter.
    		subtitle = DurationFormatter.format(ApplicationDelegate.getContext(), end - start);
    	}
    	
    	// Adds a suffix only for one or more participants: the singular string for exactly 1 and
    	// the plural for more than 1. For example, 3 gives the duration, a bullet, then the plural
    	// text formatted with 3. A count of 0 or less leaves the duration alone.
    	if (participantsCount > 1) {
    		subtitle= String.format("%s  \u2022  %s", subtitle, ApplicationDelegate.getFormattedString(R.string.Percent_Participants, participantsCount));
    	} else if (participantsCount == 1) {
    		subtitle = String.format("%s  \u2022  %s", subtitle, ApplicationDelegate.getFormattedString(R.string.Percent_Participant, participantsCount));
    	}
    	
    	return subtitle;
    }
    /**
     * Row view references cached in the row's tag.
     */
    private static class MeetRowHolder {
        public ImageView indicatorView;
        public TextView secondaryText;
        public TextView titleText;
        public TextView timeText;
        public TextView subtitleText;

        public Button actionButton;
        public ImageButton rejectButton;
    }

    /**
     * The action button's tag: action is the code chosen in bindView, and meet is that row's item.
     */
    public static class MeetActionTag {
        public int action;
        public BoardItem meet;
    }
}
