/*
 * Shows the add-binder screen with two buttons. One resets contact sources and pushes
 * CreateBinderFragment, and the other opens MXInviteActivity with invite type 12. The fragment
 * listens on the shared Otto event bus from onCreate until onDestroy and finishes its activity
 * when event 107, 147 or 212 arrives. Clicks from both buttons and from the right text button all
 * route through onClick by view id.
 */
package com.belrazo.binder.category;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.squareup.otto.Subscribe;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.contacts.ContactSourceFactory;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.fragment.ActionBarConfigurerProvider;
import com.belrazo.binder.fragment.BaseDialogHostFragment;
import com.belrazo.binder.member.MXInviteActivity;
import com.belrazo.binder.util.ActivityUtils;

public class AddBinderFragment extends BaseDialogHostFragment
        implements View.OnClickListener, ActionBarConfigurerProvider
{

    private Button addBinderButton;

    @Override
    public ActionBarConfigurer createConfigurer(boolean hasHistory)
    {
        return new AddBinderActionBarConfig(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps processEvent subscribed for the
        // fragment's whole lifetime, including while its view is destroyed, so the bus stops
        // delivering once the fragment is gone.
        SharedInstances.getSharedInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SharedInstances.getSharedInstance().unregister(this);
    }

    @Subscribe
    public void processEvent(Event event)
    {
        // Codes 107 and 147 close the activity with RESULT_OK and no data. Code 212 finishes the
        // stack activity without setting a result, and any other code is ignored.
        switch (event.getCode())
        {
            case 107:
            case 147:
                ActivityUtils.finishWithResult(getActivity(), Activity.RESULT_OK, null);
                break;

            case 212:
                ActivityUtils.finishStackActivity(getActivity());
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_new_binder, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        addBinderButton = (Button) view.findViewById(R.id.btn_add_new_binder);
        addBinderButton.setOnClickListener(this);
        ((Button)view.findViewById(R.id.btn_invite_team_members)).setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        // The right text button finishes the whole stack activity rather than popping this
        // fragment.
        if (R.id.btn_right_text == id)
        {
            ActivityUtils.finishStackActivity(getActivity());
        }
        else if (R.id.btn_add_new_binder == id)
        {
            addNewBinder();
        }
        else if (R.id.btn_invite_team_members == id)
        {
            openInviteTeam();
        }
    }

    private void openInviteTeam()
    {
        Bundle args = new Bundle();
        // Invite type 12 is the only argument MXInviteActivity receives from this screen.
        args.putInt("invite_type", 12);
        ActivityUtils.startStackActivityWithArgs(getActivity(), MXInviteActivity.class, args);
    }

    private void addNewBinder()
    {
        ContactSourceFactory.resetSources();

        CreateBinderFragment.open(getActivity());
    }
}
