/*
 * Shows the feedback screen: a header with a close button and a title, an email row and a row for
 * reporting an app problem. The email name and description text come from the feedback settings.
 * Each is made visible only when that text is non-empty; otherwise it keeps the visibility set in
 * the layout. Every clickable view is routed to onClick, which acts on the view id.
 */
package com.belronor.android.weather.ui.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.uservoice.uservoicesdk.UserVoice;
import com.belronor.android.framework.app.settings.WSIAppFeedbackSettings;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.ShareUtils;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;

public class FeedbackFragment extends WSIAppFragment implements View.OnClickListener {

    @Override
    protected int getLayout() {
        return R.layout.feedback_fragment;
    }

    @Override
    protected DestinationEndPoint getScreenId() {
        return DestinationEndPoint.FEEDBACK;
    }

    @Override
    protected void initializeContent(final LayoutInflater inflater, final View view) {
        super.initializeContent(inflater, view);
        initView(view);
    }

    private void initView(View view) {
        Ui.viewById(view, R.id.configuration_screen_header_close_button).setOnClickListener(this);
        ((TextView)Ui.viewById(view, R.id.configuration_screen_header_title)).setText(R.string.feedback_title);
        TextView emailName = Ui.viewById(view, R.id.feedback_email_name);
        emailName.setOnClickListener(this);
        Ui.viewById(view, R.id.feedback_report_app_problem).setOnClickListener(this);
        final WSIAppFeedbackSettings settings = mWsiApp.getSettingsManager().getSettings(WSIAppFeedbackSettings.class);
        // With an empty name, the row keeps its layout visibility but still has its click
        // listener.
        if (!TextUtils.isEmpty(settings.getEmailName())) {
            emailName.setVisibility(View.VISIBLE);
            emailName.setText(settings.getEmailName());
        }
        if (!TextUtils.isEmpty(settings.getEmailDescription())) {
            final TextView emailDescription = Ui.viewById(view, R.id.feedback_email_description);
            emailDescription.setVisibility(View.VISIBLE);
            emailDescription.setText(settings.getEmailDescription());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.configuration_screen_header_close_button:
                mComponentsProvider.getNavigator().popBackStack();
                break;
            case R.id.feedback_email_name:
                // Settings are read again at click time, so the address reflects the settings as
                // they are when tapped.
                final WSIAppFeedbackSettings settings = mWsiApp.getSettingsManager().getSettings(WSIAppFeedbackSettings.class);
                // Passes the configured address, the app name and an empty string to
                // ShareUtils.share.
                ShareUtils.share(getActivity(), settings.getEmailAddress(), mWsiApp.getAppName(), "");
                break;
            case R.id.feedback_report_app_problem:
                UserVoice.launchContactUs(getActivity());
                break;
            default:
                break;
        }
    }
}
