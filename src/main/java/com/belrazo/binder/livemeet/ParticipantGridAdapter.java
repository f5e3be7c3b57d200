/*
 * Backs a grid of call participants that always holds one extra sentinel entry, the invite tile.
 * The constructor adds the sentinel, and sort orders rows with ParticipantComparator so the
 * sentinel stays last. bindView draws either the invite tile or a participant's avatar, labels,
 * audio icon, presenter mark and network warning. newView builds and sizes each cell and registers
 * it with ViewRecycler. The static needsAttention works on a single participant and the current
 * meet state, independent of the adapter's rows.
 */
package com.belrazo.binder.livemeet;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.LayoutSizes;
import com.belrazo.binder.R;
import com.belrazo.binder.adapter.ObjectArrayAdapter;
import com.belrazo.binder.board.BinderTypes;
import com.belrazo.binder.board.CallParticipant;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.ImageLoader;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.util.ViewRecycler;

import java.net.URI;
import java.util.Comparator;

public class ParticipantGridAdapter extends ObjectArrayAdapter<CallParticipant> {

    /**
     * Guards only the scan in findById; other list operations go through the base adapter without
     * it.
     */
    private Object lock2 = new Object();
    /**
     * Shared by every instance; despite its name, it orders by several flags before it compares
     * names.
     */
    private static Comparator<CallParticipant> nameComparator = new ParticipantComparator();

    /**
     * Caches the child views of one grid cell so bindView can skip the lookups; newView stores it
     * as the cell's tag.
     */
    private static class GridViewHolder {
        public ImageView avatar;
        public View bottomBar;
        public TextView nameText;
        public TextView subtitleText;
        public TextView responseText;
        public ImageView audioStateIcon;
        public ImageView presenterIcon;
        public View networkIndicator;
    }

    /**
     * Shared sentinel, recognised by reference in bindView and the comparator; its own data is
     * never shown.
     */
    public final static CallParticipant inviteRow = new CallParticipant(null);

    public ParticipantGridAdapter(Context context) {
        super(context);
        // Added first so the invite tile exists even with no participants; sort keeps it at the
        // end as others are added.
        super.add(inviteRow);
    }

    public void sort() {
        super.sort(nameComparator);
    }

    /**
     * Linear scan that returns the first row whose timestamp equals id, or null when none matches.
     */
    public CallParticipant findById(long id) {
        synchronized (lock2) {
            int count = super.getCount();
            for (int i = 0; i < count; ++i) {
                CallParticipant item = super.getItem(i);
                if (item != null && id == item.getTimestamp()) {
                    return item;
                }
            }
        }
        return null;
    }

    public boolean contains(CallParticipant item) {
        return super.indexOf(item) != -1;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        CallParticipant user = getItem(position);
        GridViewHolder holder = (GridViewHolder) view.getTag();
        // Because cells are reused, this branch hides every optional child and clears the bar
        // color that a participant row may have set.
        if(user == inviteRow){ // show invite button
            holder.bottomBar.setBackgroundColor(Color.TRANSPARENT);
            holder.nameText.setText(R.string.Invite_Attendees);
            holder.subtitleText.setVisibility(View.GONE);
            holder.audioStateIcon.setVisibility(View.GONE);
            holder.presenterIcon.setVisibility(View.GONE);
            ImageLoader.loadResource(holder.avatar, R.drawable.liveshare_invite_attendee);
            holder.responseText.setVisibility(View.GONE);
            holder.networkIndicator.setVisibility(View.GONE);
        }else {
            holder.bottomBar.setBackgroundColor(ApplicationDelegate.getColor(R.color.translucent_black));

            String name = user.getDisplayName();
            // Subtitle precedence: a participant who is both muted and the current user shows Host
            // and Me, muted alone shows Host, and current user alone shows Me.
            if(TextUtils.isEmpty(name)) {
                holder.nameText.setText(R.string.Unknown);
            }else if(user.isMuted() && user.isCurrentUser()) {
                holder.nameText.setText(name);
                holder.subtitleText.setText(String.format("(%s, %s)", ApplicationDelegate.getString(R.string.Host),
                        ApplicationDelegate.getString(R.string.Me)));
                holder.subtitleText.setVisibility(View.VISIBLE);
            }else if(user.isMuted()){
                String hostString = String.format("(%s)", ApplicationDelegate.getString(R.string.Host));
                holder.nameText.setText(name);
                holder.subtitleText.setText(hostString);
                holder.subtitleText.setVisibility(View.VISIBLE);
            }else if(user.isCurrentUser()) {
                holder.nameText.setText(name);
                holder.subtitleText.setText(String.format("(%s)", ApplicationDelegate.getString(R.string.Me)));
                holder.subtitleText.setVisibility(View.VISIBLE);
            }else {
                holder.nameText.setText(name);
                holder.subtitleText.setVisibility(View.GONE);
            }

            // Set only when a joined participant has phone audio or audio on; it later decides
            // whether a bad connection is flagged.
            boolean audioStreamActive = false;
            BinderTypes.ResponseState responseState = user.getJoinState();
            // Invited participants who have not joined get the absent avatar and a status line
            // instead of an audio icon; INVISIBLE keeps the icon's space in the layout.
            if(responseState == BinderTypes.ResponseState.WAIT_FOR_RESPONSE){
                ImageLoader.loadResource(holder.avatar, R.drawable.liveshare_participant_absented);
                holder.audioStateIcon.setVisibility(View.INVISIBLE);
                holder.responseText.setVisibility(View.VISIBLE);
                holder.responseText.setText(R.string.Waiting_to_join);
            }else if(responseState == BinderTypes.ResponseState.NO_RESPONSE){
                ImageLoader.loadResource(holder.avatar, R.drawable.liveshare_participant_absented);
                holder.audioStateIcon.setVisibility(View.INVISIBLE);
                holder.responseText.setVisibility(View.VISIBLE);
                holder.responseText.setText(R.string.No_Response);
            }else{
                URI uri = user.getVideoUri();
                // fall back to the other image when there is no video URI
                if (uri == null){
                    uri = user.getScreenUri();
                }
                String avatarPath = (uri == null ? null : uri.getPath());
                // A null path is passed through when neither URI exists.
                ImageLoader.displayImage(holder.avatar, avatarPath);
                holder.audioStateIcon.setVisibility(View.VISIBLE);
                // Phone audio is checked before app audio, so a participant with both shows the
                // phone icon.
                if (user.isMicMuted()) {
                    // The user has joined the phone audio session
                    holder.audioStateIcon.setImageResource(R.drawable.phone_state_on);
                    audioStreamActive = true;

                } else if (user.isAudioOn()) {
                    // With audio on, video on selects the muted-looking icon and video off selects
                    // the unmuted one.
                    if(user.isVideoOn()){
                        holder.audioStateIcon.setImageResource(R.drawable.audio_state_muted);
                    }else {
                        holder.audioStateIcon.setImageResource(R.drawable.audio_state_unmuted);
                    }
                    audioStreamActive = true;

                } else {
                    holder.audioStateIcon.setImageResource(R.drawable.audio_state_none);
                    audioStreamActive = false;
                }
                holder.responseText.setVisibility(View.GONE);
            }
            boolean isScreenSharing = user.isScreenSharing();
            holder.presenterIcon.setVisibility(isScreenSharing ? View.VISIBLE : View.INVISIBLE);
            // Resource 0 clears the image when the participant is not presenting.
            holder.presenterIcon.setImageResource(isScreenSharing ? R.drawable.meet_presenter_indicator : 0);

            // show network indicator
            boolean good = true;
            // The warning appears only when an audio stream is active and quality is Bad; for
            // waiting, unanswered or silent participants it stays hidden whatever the quality.
            if(audioStreamActive) {
                if(user.getQuality() == CallParticipant.ConnectionQuality.Bad) {
                    good = false;
                }
            }
            holder.networkIndicator.setVisibility(good ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        GridViewHolder holder = new GridViewHolder();
        // Inflated without a parent, so the cell has no layout params until applyGridSize sets
        // them.
        View view = LayoutInflater.from(context).inflate(R.layout.row_participant_grid, null);
        holder.bottomBar = view.findViewById(R.id.bottom_bar);
        holder.avatar = (ImageView) view.findViewById(R.id.iv_avatar);
        holder.audioStateIcon = (ImageView) view.findViewById(R.id.iv_audio_state);
        holder.nameText = (TextView) view.findViewById(R.id.tv_username);
        holder.subtitleText = (TextView) view.findViewById(R.id.tv_subtitle);
        holder.presenterIcon = (ImageView) view.findViewById(R.id.iv_indicator);
        holder.networkIndicator = view.findViewById(R.id.iv_network_indicator);
        holder.responseText = (TextView) view.findViewById(R.id.tv_response_state);
        ui.typeface.FontHelper.applyFontFromAsset(context, holder.nameText, "fonts/ProximaNova-Reg.otf");
        ui.typeface.FontHelper.applyFontFromAsset(context, holder.subtitleText, "fonts/ProximaNova-Reg.otf");
        ui.typeface.FontHelper.applyFontFromAsset(context, holder.responseText, "fonts/ProximaNova-Reg.otf");
        view.setTag(holder);
        // Registers the cell with ViewRecycler under this adapter; the participant fragment
        // releases its own adapter's cells the same way in onDestroy.
        ViewRecycler.trackView(this, view);
        applyGridSize(context, view);
        return view;
    }

    /**
     * Gives each cell full width and a fixed height taken from the second entry of the tablet or
     * phone grid size, scaled by screen density. Example: an entry of 120 at density 2.0 yields
     * 240 pixels, and the cast drops any fraction.
     */
    private void applyGridSize(Context context, View view) {
        float density = ActivityUtils.getDensity(context);
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int minHeight = UiUtils.isTablet(context) ? (int) (LayoutSizes.tabletGridSize[1] * density) : (int) (LayoutSizes.phoneGridSize[1] * density);
        int height = minHeight;
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);
        view.setLayoutParams(params);
    }

    /**
     * Returns true if the participant needs attention.
     *
     * @param participant The participant need to check
     * @return true if needs attention
     */
    public static boolean needsAttention(CallParticipant participant) {
        boolean needAttention = false;

        if (participant != null) {
            // first check if the current user hosts or presents
            final boolean hostOrPresenter = MeetManager.isCurrentUserHost() || MeetManager.isCurrentUserPresenter();

            final boolean isCurrentUser = participant.isCurrentUser();
            CallParticipant local = MeetManager.getCurrentUser();
            // True for the current user whenever the local user's audio is on, host or not.
            boolean localAudioActive = local != null && local.isAudioOn() && isCurrentUser;

            boolean screenSharing = false;
            boolean remoteAudioStreamActive = false;  // only remote user
            boolean localAudioStreamActive  = false;  // only local user

            // For a host or presenter, any participant who is not screen sharing counts. Remote
            // participants count when their audio is on, their video is off and the local user's
            // audio is on. Every participant counts when the local user's audio is on.
            if (hostOrPresenter) {
                screenSharing = !participant.isScreenSharing();
                // only other users
                remoteAudioStreamActive = participant.isAudioOn() && !participant.isVideoOn() && !isCurrentUser
                        && local != null && local.isAudioOn();
                localAudioStreamActive = local != null && local.isAudioOn();
            }

            // only local user
            boolean localSelfAudio = isCurrentUser && local != null && local.isAudioOn();
            boolean localSelfNoAudio = isCurrentUser && local != null && !local.isAudioOn();

            boolean inviteFailed = false;
            if (participant != null) {
                // A participant who has not joined loses every flag set above except
                // localAudioActive, and also counts when the invite got no response.
                if (!participant.isJoined()) {
                    inviteFailed = participant.getJoinState() == BinderTypes.ResponseState.NO_RESPONSE;
                    localAudioStreamActive = remoteAudioStreamActive = localSelfAudio = screenSharing = localSelfNoAudio = false;
                }
            }

            // Example: when a host views a joined remote participant who is not sharing,
            // screenSharing alone makes this true; an unjoined remote participant whose response
            // is still pending gives false.
            needAttention = (screenSharing || remoteAudioStreamActive || localAudioActive || localSelfAudio
                    || localAudioStreamActive || localSelfNoAudio || inviteFailed);
        }

        return needAttention;
    }
}
