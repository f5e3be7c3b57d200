/*
 * Base screen for a new-version message. It inflates fragment_new_version, puts the text from
 * getContentText into tv_content when that view exists, and supplies an action-bar configurer that
 * takes its title from getTitleText. Subclasses provide only these two strings.
 */
package com.belrazo.binder.landingpage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.fragment.ActionBarConfigurerProvider;
import com.belrazo.binder.fragment.BaseDialogHostFragment;

public abstract class NewVersionFragment extends BaseDialogHostFragment implements ActionBarConfigurerProvider {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_version, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after super.onViewCreated. If tv_content is absent, getContentText is never called.
        showVersionText(view);
    }

    private void showVersionText(final View rootView) {
        final TextView textView = (TextView) rootView.findViewById(R.id.tv_content);
        if (textView != null) {
            String contentText = getContentText();
            textView.setText(contentText);
        }
    }

    @Override
    public ActionBarConfigurer createConfigurer(final boolean isRoot) {
        return new NewVersionTitleSetter(this);
    }

    /**
     * Package-visible to NewVersionTitleSetter, which reads it when the action bar is configured.
     */
    protected abstract String getTitleText();

    protected abstract String getContentText();
}
