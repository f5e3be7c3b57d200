/*
 * Backs the plain list of call participants shown by ParticipantListFragment. The fragment adds
 * rows, sorts them and looks them up by timestamp. bindView draws each row from the participant's
 * current flags: the avatar from the screen URI, the name, presenter coloring, a join status or
 * role subtitle, an audio state icon and a network warning. Unlike the grid adapter, it holds no
 * invite sentinel. newView builds each row and registers it with ViewRecycler, and the fragment
 * releases those rows in onDestroy.
 */
package com.belrazo.binder.livemeet;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.adapter.ObjectArrayAdapter;
import com.belrazo.binder.board.BinderTypes;
import com.belrazo.binder.board.CallParticipant;
import com.belrazo.binder.contacts.ContactItem;
import com.belrazo.binder.util.ViewRecycler;
import com.belrazo.binder.widget.MXMeetAvatarImageView;

import java.net.URI;
import java.util.Comparator;

public class ParticipantListAdapter extends ObjectArrayAdapter<CallParticipant> {

    /**
     * Ordering comes from BoardItemComparator, which all instances share.
     */
    private static Comparator<CallParticipant> nameComparator = new BoardItemComparator();
    private Object lock3 = new Object();

    public ParticipantListAdapter(Context context) {
        super(context);
    }

    public void sort() {
        super.sort(nameComparator);
    }

    /**
     * Same lookup as the grid adapter: a linear scan under lock3 that compares id with each
     * participant's timestamp and returns null when nothing matches.
     */
    public CallParticipant findById(long id) {
        synchronized (lock3) {
            int count = super.getCount();
            for (int i = 0; i < count; ++i) {
                CallParticipant participant = super.getItem(i);
                if (participant != null && id == participant.getTimestamp()) {
                    return participant;
                }
            }
        }
        return null;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        CallParticipant user = getItem(position);
        ListViewHolder holder = (ListViewHolder) view.getTag();
        // The avatar uses only the screen URI, with no video fallback, and the contact index key
        // is passed alongside it.
        URI uri = user.getScreenUri();
        String avatarPath = (uri == null ? null : uri.getPath());
        holder.avatar.loadAvatar(avatarPath, ContactItem.getIndexKey(user));

        String name = user.getDisplayName();
        if(TextUtils.isEmpty(name)) {
            holder.titleText.setText(R.string.Unknown);
        }else {
            holder.titleText.setText(name);
        }

        // Both colors and the indicator are set in each branch because rows are reused and would
        // otherwise keep a previous participant's look.
        if(user.isScreenSharing()) {
            holder.titleText.setTextColor(context.getResources().getColor(R.color.belrazo_orange));
            holder.subtitleText.setTextColor(context.getResources().getColor(R.color.belrazo_orange));
            holder.avatar.setIndicatorVisible(true);

        }else {
            holder.titleText.setTextColor(Color.BLACK);
            holder.subtitleText.setTextColor(Color.BLACK);
            holder.avatar.setIndicatorVisible(false);
        }

        BinderTypes.ResponseState responseState = user.getJoinState();
        // Unjoined participants show their join status in the subtitle and hide the audio icon.
        if(responseState == BinderTypes.ResponseState.WAIT_FOR_RESPONSE){
            holder.subtitleText.setVisibility(View.VISIBLE);
            holder.subtitleText.setText(R.string.Waiting_to_join);
            holder.presenterIcon.setVisibility(View.GONE);
        }else if(responseState == BinderTypes.ResponseState.NO_RESPONSE) {
            holder.subtitleText.setVisibility(View.VISIBLE);
            holder.subtitleText.setText(R.string.No_Response);
            holder.presenterIcon.setVisibility(View.GONE);
        }else {
            // As in the grid, muted participants are labeled Host here, and the current user also
            // gets Me.
            if(user.isMuted() && user.isCurrentUser()) {
                String hostString = String.format("(%s, %s)",
                        ApplicationDelegate.getString(R.string.Host),
                        ApplicationDelegate.getString(R.string.Me));
                holder.subtitleText.setVisibility(View.VISIBLE);
                holder.subtitleText.setText(hostString);
            }else if(user.isMuted()){
                String hostString = String.format("(%s)", ApplicationDelegate.getString(R.string.Host));
                holder.subtitleText.setVisibility(View.VISIBLE);
                holder.subtitleText.setText(hostString);
            }else if(user.isCurrentUser()) {
                String meString = String.format("(%s)", ApplicationDelegate.getString(R.string.Me));
                holder.subtitleText.setVisibility(View.VISIBLE);
                holder.subtitleText.setText(meString);
            }else {
                holder.subtitleText.setVisibility(View.GONE);
            }

            // In this row presenterIcon holds the audio state, not a presenter mark.
            holder.presenterIcon.setVisibility(View.VISIBLE);
            boolean audioStreamActive = false;
            // Unlike the grid, app audio is checked before phone audio, so a participant with both
            // shows the audio icon.
            if (user.isAudioOn()) {
                if(user.isVideoOn()){
                    holder.presenterIcon.setImageResource(R.drawable.participant_audio_muted);
                }else {
                    holder.presenterIcon.setImageResource(R.drawable.participant_audio_on);
                }
                audioStreamActive = true;
            } else if (user.isMicMuted()) {
                holder.presenterIcon.setImageResource(R.drawable.participant_phone_on);
                // The user has joined the phone audio session
                audioStreamActive = true;
            } else {
                holder.presenterIcon.setImageResource(R.drawable.participant_audio_off);
                audioStreamActive = false;
            }
            boolean good = true;
            // Bad quality is flagged only while an audio stream is active.
            if (audioStreamActive) {
                if(user.getQuality() == CallParticipant.ConnectionQuality.Bad) {
                    good = false;
                }
            }
            holder.networkIndicator.setVisibility(good ? View.GONE : View.VISIBLE);
        }
    }
    /**
     * Caches a row's child views; newView stores it as the row's tag for bindView.
     */
    private static class ListViewHolder {
        public MXMeetAvatarImageView avatar;
        public TextView titleText;
        public TextView subtitleText;
        public ImageView presenterIcon;
        public ImageView networkIndicator;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        ListViewHolder holder = new ListViewHolder();
        View view = LayoutInflater.from(context).inflate(R.layout.row_participant_list, null);
        holder.avatar = (MXMeetAvatarImageView) view.findViewById(R.id.iv_avatar);
        // The indicator image is set once per row, and bindView only toggles its visibility for
        // screen sharers.
        holder.avatar.setIndicatorImageResource(R.drawable.liveshare_presenter_indicator);
        holder.presenterIcon = (ImageView) view.findViewById(R.id.iv_indicator);
        holder.titleText = (TextView) view.findViewById(R.id.tv_title);
        holder.subtitleText = (TextView) view.findViewById(R.id.tv_subtitle);
        holder.networkIndicator = (ImageView) view.findViewById(R.id.iv_network_indicator);
        ui.typeface.FontHelper.applyFontFromAsset(context, holder.titleText, "fonts/ProximaNova-Reg.otf");
        ui.typeface.FontHelper.applyFontFromAsset(context, holder.subtitleText, "fonts/ProximaNova-Reg.otf");
        view.setTag(holder);
        ViewRecycler.trackView(this, view);
        return view;
    }
}
