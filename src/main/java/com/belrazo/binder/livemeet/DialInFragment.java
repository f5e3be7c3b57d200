/*
 * Shows the meeting's dial-in numbers along with the meet ID and participant ID, and asks the user
 * to confirm before calling a tapped number. onCreate reads the list from the meet model and
 * onCreateView binds it through DialInNumberAdapter. onItemClick records the chosen number in
 * selectedNumber, then shows a dialog whose confirm callback, DialInDialogCallback, reads that
 * field to place the call. Between onCreate and onDestroy the fragment listens on MeetEventBus, so
 * a lifecycle event of type 1796 closes both the screen and its dialog.
 */
package com.belrazo.binder.livemeet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.util.ActivityUtils;

import java.util.List;

/**
 * Fragment that displays dial-in information of the meeting.
 */
public class DialInFragment extends com.belrazo.binder.fragment.BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, com.belrazo.binder.fragment.ActionBarConfigurerProvider {
    /**
     * Package-visible so DialInDialogCallback can read it. It is set on each list tap and stays
     * null until the first one.
     */
    com.belrazo.media.MeetingData.DialInNumber selectedNumber;
    private ListView dialInList;
    private TextView meetIdView;
    private TextView participantIdView;
    private List<com.belrazo.media.MeetingData.DialInNumber> dialInNumbers;
    /**
     * A single instance, created in onCreate, is used both to show the confirm dialog and to
     * dismiss it by reference.
     */
    private com.belrazo.binder.util.MXAlertDialog.PositiveCallback confirmCallback;

    @Override
    public com.belrazo.binder.fragment.ActionBarConfigurer createConfigurer(boolean showOnly) {
        return new DialInActionBarConfig(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read in onCreate so the adapter from onCreateView and onItemClick index the same list.
        dialInNumbers = MeetManager.getMeetModel().getDialInNumbers();
        MeetEventBus.register(this);
        confirmCallback = new DialInDialogCallback(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        MeetEventBus.unregister(this);
        super.onDestroy();
    }

    @com.squareup.otto.Subscribe
    public void onAudioEvent(MeetEventBus.MeetLifecycleEvent event) {
        // Finishes the hosting activity and also dismisses the confirm dialog tied to
        // confirmCallback.
        if (event.getType() == 1796) {
            getActivity().finish();
            com.belrazo.binder.util.MXAlertDialog.dismissDialog(confirmCallback);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dial_in, container, false);
        dialInList = (ListView) rootView.findViewById(android.R.id.list);
        meetIdView = (TextView) rootView.findViewById(R.id.tv_meet_id);
        participantIdView = (TextView) rootView.findViewById(R.id.tv_participant_id);

        // Inserts a space after every three characters. For example, 123456789 becomes "123 456
        // 789 " and is shown as "123 456 789 #".
        String meetId = MeetManager.getMeetModel().getMeetId().replaceAll("(.{3})", "$1 ");
        meetIdView.setText(meetId + "#");
        participantIdView.setText(MeetManager.getCurrentUser().getRosterId() + " #");

        DialInNumberAdapter adapter = new DialInNumberAdapter(getActivity(), dialInNumbers);
        dialInList.setAdapter(adapter);
        dialInList.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onClick(View v) {
        // The right-text button ends the screen through finishStackActivity; no call is placed
        // here.
        if (v.getId() == R.id.btn_right_text) {
            dialIn();
        }
    }

    private void dialIn() {
        ActivityUtils.finishStackActivity(getActivity());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedNumber = dialInNumbers.get(position);
        // The app's label fills the Dial_return text so the message names this app.
        String appName = ApplicationDelegate.getContext().getPackageManager().getApplicationLabel(ApplicationDelegate.getContext().getApplicationInfo()).toString();
        String message = getString(R.string.Dial_confirm) + "\n" + String.format(getString(R.string.Dial_return), appName);
        com.belrazo.binder.util.MXAlertDialog.showMessageDialog(getActivity(), null, message, R.string.Dial, confirmCallback);
    }
}
