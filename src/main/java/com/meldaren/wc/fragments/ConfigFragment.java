/*
 * Settings screen. It shows the logged-in user's picture, name and points, and has an edit button
 * that opens EmailRegisterActivity for a result through the host activity. Five notification
 * checkboxes mirror boolean fields of the shared Installation from AppSession. Each change writes
 * the field and calls saveInstallation at once. The parent row of each checkbox toggles it, so the
 * whole row is tappable. onHiddenChanged reloads the user info each time the fragment is shown
 * again.
 */
package com.meldaren.wc.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldaren.wc.R;
import com.meldaren.wc.activities.user.EmailRegisterActivity;
import com.meldaren.wc.domain.AppSession;
import com.meldaren.wc.domain.Installation;
import com.squareup.picasso.Picasso;

public class ConfigFragment extends Fragment {
    /**
     * Request code for the edit screen; the result goes to the host activity's onActivityResult
     * because the activity starts it.
     */
    public static final int EDIT_CODE = 3000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Shared session object; the listeners below change its fields in place.
        final Installation installation = AppSession.getInstance().installation;

        final View view = inflater.inflate(R.layout.fragment_config, container, false);

        // Fills the user header before the controls are wired; it does nothing when no user is
        // logged in.
        loadUser(view);

        Button edit = view.findViewById(R.id.user_config_edit);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent edit = new Intent(getActivity(), EmailRegisterActivity.class);
                edit.putExtra("is_editing", true);

                // Guards against the fragment being detached when the click arrives.
                if(getActivity() != null)
                    getActivity().startActivityForResult(edit, EDIT_CODE);
            }
        });


        final CheckBox todayMatches = (CheckBox) view.findViewById(R.id.today_matches);
        final CheckBox matchFinished = (CheckBox) view.findViewById(R.id.match_finished);
        final CheckBox matchGoal = (CheckBox) view.findViewById(R.id.match_goal);
        final CheckBox partyInvite = (CheckBox) view.findViewById(R.id.party_invites);
        final CheckBox partyPost = (CheckBox) view.findViewById(R.id.party_posts);

        // Initial states are set before any change listener is attached, so filling the form does
        // not trigger saves.
        todayMatches.setChecked(installation.match_begins);
        matchFinished.setChecked(installation.match_finalization);
        partyInvite.setChecked(installation.party_invites);
        partyPost.setChecked(installation.party_posts);
        matchGoal.setChecked(installation.match_goals);

        // Each checkbox's direct parent must be a RelativeLayout in the layout, or this cast
        // throws.
        RelativeLayout row = (RelativeLayout) todayMatches.getParent();
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle fires the checked-change listener below, so a row tap also saves.
                todayMatches.toggle();
            }
        });

        todayMatches.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved right after each change; there is no separate save step.
                installation.match_begins = isChecked;
                AppSession.getInstance().saveInstallation();
            }
        });

        // Same row-tap and save pattern, for the match-finished option.
        row = (RelativeLayout) matchFinished.getParent();
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                matchFinished.toggle();
            }
        });

        matchFinished.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes the match-finished flag and saves it.
                installation.match_finalization = isChecked;
                AppSession.getInstance().saveInstallation();
            }
        });

        // Same pattern for goal notifications.
        row = (RelativeLayout) matchGoal.getParent();
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                matchGoal.toggle();
            }
        });

        matchGoal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes the goals flag and saves it.
                installation.match_goals = isChecked;
                AppSession.getInstance().saveInstallation();
            }
        });

        // Same pattern for party invites.
        row = (RelativeLayout) partyInvite.getParent();
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                partyInvite.toggle();
            }
        });

        partyInvite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes the invites flag and saves it.
                installation.party_invites = isChecked;
                AppSession.getInstance().saveInstallation();
            }
        });

        // Same pattern for party posts.
        row = (RelativeLayout) partyPost.getParent();
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                partyPost.toggle();
            }
        });

        partyPost.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes the posts flag and saves it.
                installation.party_posts = isChecked;
                AppSession.getInstance().saveInstallation();
            }
        });

        // Hide privacy policy
        view.findViewById(R.id.config_privacy_policy).setVisibility(View.GONE);

        // hide options
        if(getString(R.string.live_host).isEmpty()) {
            // The live-goals section is hidden only when the live_host string resource is empty.
            view.findViewById(R.id.config_match_live_goals).setVisibility(View.GONE);
        }
        view.findViewById(R.id.config_follow_all).setVisibility(View.GONE);

        return view;
    }

    /**
     * Fills the user header. It returns early with no view or no logged-in user, which leaves the
     * views as inflated.
     */
    public void loadUser(View view) {
        if(view == null)
            return;

        if(AppSession.getLoggedUser() == null)
            return;

        ImageView imageView = (ImageView) view.findViewById(R.id.user_config_image);
        TextView nameText = (TextView) view.findViewById(R.id.user_config_name);
        TextView pointsText = (TextView)view.findViewById(R.id.user_config_points);

        // The picture is loaded only when the user has an image URL.
        if(AppSession.getLoggedUser().getImageUrl() != null)
            Picasso.with(view.getContext()).load(AppSession.getLoggedUser().getImageUrl()).into(imageView);

        nameText.setText(AppSession.getLoggedUser().getFullName());
        // points_full_text is a format string whose placeholder takes the points as text.
        pointsText.setText(
                String.format(
                        view.getContext().getString(R.string.points_full_text),
                        String.valueOf(AppSession.getLoggedUser().getPoints())
                )
        );
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden) {
            // getView can be null here; loadUser returns early in that case.
            loadUser(getView());
        }
    }
}
