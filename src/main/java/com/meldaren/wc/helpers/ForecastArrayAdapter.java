/*
 * Binds an array of matches to list rows that show team names and flags, the user's guess, and a
 * section that depends on the match state: guess buttons, a live score or a final result. getView
 * gives a row a header only when its match differs from the one above it, by calendar day or by
 * group and phase, and then shows the sections that fit the state. The plus and minus buttons go
 * through changeLocalGoals or changeVisitorGoals into saveForecast. saveForecast updates the
 * logged user's forecasts at once and again when the server answers, and redraws the list each
 * time. setMatches keeps the previous array, so a match whose state changed between the two arrays
 * fades its sections in.
 */
package com.meldaren.wc.helpers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import com.meldaren.wc.R;
import com.meldaren.wc.domain.AppSession;
import com.meldaren.wc.domain.Forecast;
import com.meldaren.wc.domain.Group;
import com.meldaren.wc.domain.LiveMatch;
import com.meldaren.wc.domain.LiveScore;
import com.meldaren.wc.domain.Match;
import com.meldaren.wc.domain.Phase;
import com.meldaren.wc.domain.Team;
import com.meldaren.wc.domain.User;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

// Implements OnTouchListener in order to disable edit text focus when pressing on another item
public class ForecastArrayAdapter extends ArrayAdapter<Match> implements View.OnTouchListener {

    /**
     * Used to inflate rows, read resources and locale, show dialogs and send broadcasts.
     */
    private final Context context;
    /**
     * User whose forecasts fill the rows; guess changes go to the session's logged user instead.
     */
    private final User user;
    /**
     * Current array; getCount and getItem read it rather than the array handed to the superclass,
     * so setMatches changes what is shown.
     */
    private Match[] values;
    /**
     * Array shown before the last setMatches. It starts as the same array, so on the first bind
     * every match equals itself with the same state and nothing fades in.
     */
    private Match[] prevValues;
    /**
     * When false, every header is hidden and orderByDate is not used.
     */
    private boolean showHeaders;
    /**
     * True puts a day header over each calendar day; false puts headers by group, or by phase for
     * matches with no group.
     */
    private boolean orderByDate;

    /**
     * Holds the two goal views that onTouch reads from a touched row's tag.
     */
    private class ViewHolder {

        TextView localGoals;
        TextView visitorGoals;

    }

    public ForecastArrayAdapter(Context context, int resource, Match[] objects, boolean showHeaders, boolean orderByDate, User user) {
        super(context, resource, objects);

        this.context = context;
        this.values = objects;
        this.prevValues = objects;
        this.showHeaders = showHeaders;
        this.orderByDate = orderByDate;
        this.user = user;
    }

    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public Match getItem(int position) {
        return values[position];
    }

    /**
     * Reads the previous array at the current position, or null past its end.
     */
    public Match getPrevItem(int position) {
        // Takes whatever match sat at the same index before, so callers check equals before
        // treating it as the same match.
        return position < prevValues.length ? prevValues[position] : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final Match match = getItem(position);
        final Team local = match.getLocal();
        final Team visitor = match.getVisitor();
        // From Android N the first entry of the locale list is used; older versions read the
        // single locale field. Both date formats use it.
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                context.getResources().getConfiguration().getLocales().get(0) :
                context.getResources().getConfiguration().locale;
        // Day and full month name, e.g. "14 June" in an English locale, used for day headers.
        final SimpleDateFormat df = new SimpleDateFormat("d MMMM", locale);
        final Date matchDate = match.getDate();
        View view = null;

        // A recycled row keeps the headers, texts and visibilities of its last match, so all of
        // them are set again below.
        if (convertView == null) {
            view = inflater.inflate(R.layout.list_item_forecast_live, parent, false);
        } else {
            view = convertView;
        }

        View header = view.findViewById(R.id.match_header);

        if (showHeaders) {
            // The first row always gets a header; later rows compare with the match just above.
            if (position > 0) {
                Match prevMatch = getItem(position - 1);

                if (orderByDate) {
                    // Times are stripped first, so matches at 16:00 and 20:00 on the same day
                    // compare equal and the second row shows no header.
                    if (noTimeDate(prevMatch.getDate()).compareTo(noTimeDate(matchDate)) == 0) {
                        header.setVisibility(View.GONE);
                    } else {
                        header.setVisibility(View.VISIBLE);

                        TextView headerLabel = (TextView) header.findViewById(R.id.list_header_title);

                        headerLabel.setText(df.format(matchDate));
                    }
                } else {
                    Group prevGroup = prevMatch.getGroup();

                    // The header hides only when both matches have a group with equal ids; if
                    // either has no group, the header shows.
                    if (prevGroup != null && match.getGroup() != null && Objects.equals(prevGroup.getId(), match.getGroup().getId())) {
                        header.setVisibility(View.GONE);
                    } else {
                        header.setVisibility(View.VISIBLE);

                        TextView headerLabel = (TextView) header.findViewById(R.id.list_header_title);

                        if (match.getGroup() != null) {
                            headerLabel.setText(String.format("%s %s", context.getString(R.string.match_group), match.getGroup().getLetter()));
                        } else {
                            // Without a group, equal phase ids hide the header again after it was
                            // made visible above.
                            Phase prevPhase = prevMatch.getPhase();

                            if (prevPhase != null && match.getPhase() != null && Objects.equals(prevPhase.getId(), match.getPhase().getId())) {
                                header.setVisibility(View.GONE);
                            } else {
                                String packageName = context.getPackageName();
                                // The phase name is looked up as a string resource name;
                                // getIdentifier gives 0 when there is none, and then the raw name
                                // is shown.
                                int resourceId = context.getResources().getIdentifier(match.getPhase().getName(), "string", packageName);

                                if (resourceId > 0) {
                                    headerLabel.setText(context.getString(resourceId));
                                } else {
                                    headerLabel.setText(match.getPhase().getName());
                                }
                            }
                        }
                    }
                }
            } else {
                header.setVisibility(View.VISIBLE);

                TextView headerLabel = (TextView) header.findViewById(R.id.list_header_title);

                if (orderByDate) {
                    headerLabel.setText(df.format(matchDate));
                } else {
                    if (match.getGroup() != null) {
                        headerLabel.setText(String.format("%s %s", context.getString(R.string.match_group), match.getGroup().getLetter()));
                    } else {
                        // Same phase lookup as for later rows: a string resource when one has that
                        // name, else the raw name.
                        String packageName = context.getPackageName();
                        int resourceId = context.getResources().getIdentifier(match.getPhase().getName(), "string", packageName);

                        if (resourceId > 0) {
                            headerLabel.setText(context.getString(resourceId));
                        } else {
                            headerLabel.setText(match.getPhase().getName());
                        }
                    }
                }
            }
        } else {
            // With headers off, no row shows a header.
            header.setVisibility(View.GONE);
        }

        View guessAddLayout = view.findViewById(R.id.match_guess_add);
        View guessMinusLayout = view.findViewById(R.id.match_guess_minus);
        View resultGroup = view.findViewById(R.id.match_result);
        View forecastGroup = view.findViewById(R.id.match_forecast);
        View liveForecastGroup = view.findViewById(R.id.match_live_forecast);
        View liveGroup = view.findViewById(R.id.match_live);

        // Every state section starts hidden on each bind; the switch below turns on only those for
        // the current state.
        guessAddLayout.setVisibility(View.GONE);
        guessMinusLayout.setVisibility(View.GONE);
        resultGroup.setVisibility(View.GONE);
        forecastGroup.setVisibility(View.GONE);
        liveForecastGroup.setVisibility(View.GONE);
        liveGroup.setVisibility(View.GONE);

        TextView localLabel = (TextView) view.findViewById(R.id.match_local_label);
        TextView visitorLabel = (TextView) view.findViewById(R.id.match_visitor_label);
        TextView gameInfoLabel = (TextView) view.findViewById(R.id.match_game_info);
        ImageView localIcon = (ImageView) view.findViewById(R.id.match_local_image);
        ImageView visitorIcon = (ImageView) view.findViewById(R.id.match_visitor_image);

        // Flags reset to the placeholder so a recycled row does not keep the last match's flags.
        localIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.team_placeholder));
        visitorIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.team_placeholder));

        final Button guessAddLocalButton = (Button) view.findViewById(R.id.match_guess_add_local);
        final Button guessAddVisitorButton = (Button) view.findViewById(R.id.match_guess_add_visitor);
        final Button guessMinusLocalButton = (Button) view.findViewById(R.id.match_guess_minus_local);
        final Button guessMinusVisitorButton = (Button) view.findViewById(R.id.match_guess_minus_visitor);
        final TextView resultLocalGoals = (TextView) view.findViewById(R.id.match_result_local_goals);
        final TextView resultVisitorGoals = (TextView) view.findViewById(R.id.match_result_visitor_goals);
        final TextView forecastLocalGoals = (TextView) view.findViewById(R.id.match_forecast_local_goals);
        final TextView forecastVisitorGoals = (TextView) view.findViewById(R.id.match_forecast_visitor_goals);
        final TextView liveForecastLocalGoals = (TextView) view.findViewById(R.id.match_live_forecast_local_goals);
        final TextView liveForecastVisitorGoals = (TextView) view.findViewById(R.id.match_live_forecast_visitor_goals);
        final TextView liveForecastPoints = (TextView) view.findViewById(R.id.match_live_forecast_points);
        final TextView liveLocalGoals = (TextView) view.findViewById(R.id.match_live_local_goals);
        final TextView liveVisitorGoals = (TextView) view.findViewById(R.id.match_live_visitor_goals);
        final CircleProgressView liveProgress = (CircleProgressView) view.findViewById(R.id.match_live_progress);

        // Forecasts
        final Forecast forecast = user.getForecastForMatch(match);

        // Both the guess group and the live guess group get the same values; the state decides
        // which of them is visible.
        if (forecast != null) {
            forecastLocalGoals.setText(String.valueOf(forecast.getLocalGoals()));
            forecastVisitorGoals.setText(String.valueOf(forecast.getVisitorGoals()));
            liveForecastLocalGoals.setText(String.valueOf(forecast.getLocalGoals()));
            liveForecastVisitorGoals.setText(String.valueOf(forecast.getVisitorGoals()));
        } else {
            forecastLocalGoals.setText("-");
            forecastVisitorGoals.setText("-");
            liveForecastLocalGoals.setText("-");
            liveForecastVisitorGoals.setText("-");
        }

        // Live score
        final LiveScore ls = LiveScore.getInstance();
        // lm is null when LiveScore has no entry for this match's live id; the live section then
        // falls back to the match's own fields.
        final LiveMatch lm = ls.getLiveMatch(match.getLiveMatchId());

        // Started matches, and not started ones whose live match is already running, show live data
        boolean showLive = false;

        // Matches are in one of four states. Any other value leaves every section hidden.
        switch (match.getState()) {
            case Match.NOT_READY:
                // A match not ready shows its own labels and number with its date, and no guess
                // buttons.
                localLabel.setText(match.getLocalLabel());
                visitorLabel.setText(match.getVisitorLabel());

                Picasso.with(context).load(R.drawable.team_placeholder).into(localIcon);
                Picasso.with(context).load(R.drawable.team_placeholder).into(visitorIcon);

                // The not-ready text is filled with the match number and followed by the date in
                // parentheses, e.g. "... (14 Jun 20:00)".
                gameInfoLabel.setText(String.format("%s (%s)",
                        String.format(view.getContext().getString(R.string.match_not_ready), String.valueOf(match.getNumber())),
                        new SimpleDateFormat("d MMM HH:mm", locale).format(matchDate)));

                break;
            case Match.NOT_STARTED:
                // A match not started whose live entry already reports it started is shown as
                // live; break only leaves the switch with showLive set.
                if (lm != null && lm.getStatus() == Match.STARTED) {
                    showLive = true;
                    break;
                }

                // Only rows of matches not started show the buttons for changing the guess.
                forecastGroup.setVisibility(View.VISIBLE);
                guessAddLayout.setVisibility(View.VISIBLE);
                guessMinusLayout.setVisibility(View.VISIBLE);
                // Short month with hour and minute, shown when no save feedback applies.
                SimpleDateFormat dfTime = new SimpleDateFormat("d MMM HH:mm", locale);

                if (forecast != null) {
                    // Recent wins over saving: a recent forecast shows the feedback with its two
                    // goal counts, a saving one shows the saving text, and otherwise the kick-off
                    // date is shown.
                    if (forecast.isRecent()) {
                        gameInfoLabel.setText(String.format(context.getString(R.string.forecast_feedback), forecast.getLocalGoals(), forecast.getVisitorGoals()));
                    } else if (forecast.isSaving()) {
                        gameInfoLabel.setText(R.string.saving_forecast);
                    } else {
                        gameInfoLabel.setText(dfTime.format(matchDate));
                    }
                } else {
                    gameInfoLabel.setText(dfTime.format(matchDate));
                }

                break;
            case Match.STARTED:
                showLive = true;
                break;
            case Match.FINISHED:
                resultGroup.setVisibility(View.VISIBLE);
                liveForecastGroup.setVisibility(View.VISIBLE);

                // The result fades in over 1000 ms only when the same match sat at this index in
                // the previous array with another state, e.g. STARTED before and FINISHED now.
                Match prevMatch = getPrevItem(position);

                if (prevMatch != null && prevMatch.equals(match) && prevMatch.getState() != match.getState()) {
                    resultGroup.setAlpha(0);
                    resultGroup.animate().alpha(1).setDuration(1000);
                }

                resultLocalGoals.setText(String.valueOf(match.getLocalGoals()));
                resultVisitorGoals.setText(String.valueOf(match.getVisitorGoals()));
                gameInfoLabel.setText(view.getContext().getString(R.string.match_finished));

                if (forecast != null) {
                    forecastLocalGoals.setText(String.valueOf(forecast.getLocalGoals()));
                    forecastVisitorGoals.setText(String.valueOf(forecast.getVisitorGoals()));
                    // Points for the finished match; with no forecast, 0 is shown.
                    liveForecastPoints.setText(String.valueOf(forecast.getPoints()));
                } else {
                    forecastLocalGoals.setText("-");
                    forecastVisitorGoals.setText("-");
                    liveForecastPoints.setText("0");
                }

                break;
            default:
                break;
        }

        if (showLive) {
            liveForecastGroup.setVisibility(View.VISIBLE);
            liveGroup.setVisibility(View.VISIBLE);

            Match prevMatch = getPrevItem(position);

            // Same fade rule as for finished matches, e.g. a match that was NOT_STARTED and is now
            // STARTED fades in both live sections.
            if (prevMatch != null && prevMatch.equals(match) && prevMatch.getState() != match.getState()) {
                liveForecastGroup.setAlpha(0);
                liveForecastGroup.animate().alpha(1).setDuration(1000);
                liveGroup.setAlpha(0);
                liveGroup.animate().alpha(1).setDuration(1000);
            }

            // Points are unknown until the match finishes.
            liveForecastPoints.setText("?");
            gameInfoLabel.setText(view.getContext().getString(R.string.match_started));

            if (lm != null) {
                liveLocalGoals.setText(String.valueOf(lm.getLocalGoals()));
                liveVisitorGoals.setText(String.valueOf(lm.getVisitorGoals()));
                liveProgress.setValue(lm.getPlayedTime());
                liveProgress.setText(lm.getLiveStatus());

                // A finished status tells LiveScore the live match has ended; this runs each time
                // the row is bound while the status stays finished.
                if (lm.getStatus() == Match.FINISHED) {
                    ls.liveMatchFinished();
                }
            } else {
                liveLocalGoals.setText(String.valueOf(match.getLiveLocalGoals()));
                liveVisitorGoals.setText(String.valueOf(match.getLiveVisitorGoals()));
                liveProgress.setValue(match.getPlayedTime());
                liveProgress.setText(match.getLiveStatus());
            }
        }

        // Real team names replace the labels set for not-ready matches only when both teams are
        // present.
        if (local != null && visitor != null) {
            String localName = local.getName();
            String visitorName = visitor.getName();
            String packageName = context.getPackageName();
            // Spaces become underscores to form a resource name, e.g. "Costa Rica" is looked up as
            // "Costa_Rica"; the plain name is used when no resource matches.
            int localResourceId = context.getResources().getIdentifier(localName.replace(" ", "_"), "string", packageName);
            int visitorResourceId = context.getResources().getIdentifier(visitorName.replace(" ", "_"), "string", packageName);

            if (localResourceId > 0) {
                localLabel.setText(context.getString(localResourceId));
            } else {
                localLabel.setText(local.getName());
            }

            if (visitorResourceId > 0) {
                visitorLabel.setText(context.getString(visitorResourceId));
            } else {
                visitorLabel.setText(visitor.getName());
            }

            // The placeholder shows while the flag loads from its URL.
            Picasso.with(context).load(local.getFlagURL()).placeholder(R.drawable.team_placeholder).into(localIcon);
            Picasso.with(context).load(visitor.getFlagURL()).placeholder(R.drawable.team_placeholder).into(visitorIcon);
        }

        // Listeners are set again on every bind so a recycled row's buttons act on this row's
        // match, not the one it showed before.
        guessAddLocalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ForecastArrayAdapter.this.changeLocalGoals(match, 1, resultLocalGoals, resultVisitorGoals);
            }
        });

        guessMinusLocalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ForecastArrayAdapter.this.changeLocalGoals(match, -1, resultLocalGoals, resultVisitorGoals);
            }
        });

        guessAddVisitorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForecastArrayAdapter.this.changeVisitorGoals(match, 1, resultLocalGoals, resultVisitorGoals);
            }
        });

        guessMinusVisitorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForecastArrayAdapter.this.changeVisitorGoals(match, -1, resultLocalGoals, resultVisitorGoals);
            }
        });

        return view;
    }

    /**
     * Builds a new forecast from the stored one, with the local goals moved by goals (+1 or -1)
     * but not below 0, and keeps its id so the same forecast is saved.
     */
    private void changeLocalGoals(Match match, int goals, TextView resultLocalGoals, TextView resultVisitorGoals) {
        User loggedUser = AppSession.getLoggedUser();

        Forecast forecast = AppSession.getLoggedUser().getForecastForMatch(match);
        Forecast newForecast = new Forecast(loggedUser, match);

        // Without a stored forecast the new one keeps the goals its constructor sets and gets no
        // id.
        if (forecast != null) {
            newForecast.setVisitorGoals(forecast.getVisitorGoals());
            // Math.max clamps at zero: 0 goals with -1 gives 0, and that forecast is still saved.
            newForecast.setLocalGoals(Math.max(0, forecast.getLocalGoals() + goals));
            newForecast.setId(forecast.getId());
        }

        saveForecast(newForecast, match);

        // The "goal" broadcast goes out on every press, whether saveForecast started a save or
        // showed the no-time alert.
        Intent intent = new Intent("goal");
        context.sendBroadcast(intent);
    }

    /**
     * Works like changeLocalGoals for the visitor side: visitor goals move by goals without going
     * below 0, while the local goals and id are copied from the stored forecast.
     */
    private void changeVisitorGoals(Match match, int goals, TextView resultLocalGoals, TextView resultVisitorGoals) {
        User loggedUser = AppSession.getLoggedUser();

        Forecast forecast = AppSession.getLoggedUser().getForecastForMatch(match);
        Forecast newForecast = new Forecast(loggedUser, match);

        if (forecast != null) {
            newForecast.setVisitorGoals(Math.max(0, forecast.getVisitorGoals() + goals));
            newForecast.setLocalGoals(forecast.getLocalGoals());
            newForecast.setId(forecast.getId());
        }

        saveForecast(newForecast, match);

        Intent intent = new Intent("goal");
        context.sendBroadcast(intent);
    }

    /**
     * Saves at once on screen, then on the server: the new forecast is stored with the saving
     * flag, and on success it is replaced by the server's copy. On failure the earlier one is put
     * back, or the new one removed when there was none.
     */
    private void saveForecast(final Forecast newForecast, final Match match) {
        // The state is checked again at press time, so a match that started after the row was
        // drawn gets the no-time alert instead of a save.
        if (match.notStarted()) {
            // Read before the new forecast replaces it, so a failed save can put it back.
            final Forecast oldForecast = AppSession.getLoggedUser().getForecastForMatch(match);

            // The saving flag makes the row show the saving text, and the redraw shows the new
            // goals before the server answers.
            newForecast.setIsSaving(true);
            AppSession.getLoggedUser().addForecastForMatch(newForecast, match);
            ForecastArrayAdapter.this.notifyDataSetChanged();

            newForecast.save(new Callback<Forecast>() {
                @Override
                public void success(Forecast forecast, Response response) {
                    // The server's copy replaces the local one, and its flag is cleared so the row
                    // stops showing the saving text.
                    forecast.setIsSaving(false);
                    AppSession.getLoggedUser().addForecastForMatch(forecast, match);

                    // The broadcast carries the match as JSON and the orderByDate flag under the
                    // "order_by_group" key.
                    Intent intent = new Intent("forecast_saved");
                    intent.putExtra("match_json", match.toJSON());
                    intent.putExtra("order_by_group", orderByDate);
                    ForecastArrayAdapter.this.context.sendBroadcast(intent);

                    // App rater
                    AppRater.forecast_added(forecast.getId(), context);

                    // The redraw picks up the server's copy, which the row can show as recent
                    // feedback.
                    ForecastArrayAdapter.this.notifyDataSetChanged();
                }

                @Override
                public void failure(RetrofitError error) {
                    // The earlier forecast is restored; without one, the unsaved one is dropped.
                    if (oldForecast != null) {
                        AppSession.getLoggedUser().addForecastForMatch(oldForecast, match);
                    } else {
                        // Found by identity, since an unsaved forecast has no id to compare.
                        List<Forecast> forecasts = AppSession.getLoggedUser().getForecasts();
                        // Walks backwards so that removing an entry does not shift the indices
                        // still to be checked.
                        for (int i = forecasts.size() - 1; i >= 0; i--) {
                            if (forecasts.get(i) == newForecast) forecasts.remove(i);
                        }
                        AppSession.getLoggedUser().setForecasts(forecasts);
                    }

                    ForecastArrayAdapter.this.notifyDataSetChanged();

                    // The error dialog follows the redraw, so the restored forecast is already on
                    // screen behind it.
                    if (context != null) {
                        new AlertDialog.Builder(context)
                                .setTitle(R.string.error_title)
                                .setMessage(R.string.error_found)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                }
            });
        } else {
            // Alert
            if (context != null) {
                // A match that has left the not-started state cannot take a new guess, so only
                // this alert is shown.
                new AlertDialog.Builder(context)
                        .setTitle(R.string.no_time_title)
                        .setMessage(R.string.no_time_message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        }
    }

    /**
     * Midnight of the same day in the default time zone, e.g. 14 June 20:00 becomes 14 June 00:00,
     * so two dates compare by day only.
     */
    private Date noTimeDate(Date date) {
        GregorianCalendar cal = new GregorianCalendar();

        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    /**
     * Touching an enabled EditText makes it focusable again. Touching anything else makes both
     * goal views of the row held in that view's tag unfocusable, which clears focus from them.
     * Returning false lets the touch go on to the view's other handlers.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        if (view instanceof EditText) {
            EditText item = (EditText) view;

            if (item.isEnabled()) {
                item.setFocusable(true);
                item.setFocusableInTouchMode(true);
            }
        } else {
            // We disable all the editTexts
            ViewHolder viewHolder = (ViewHolder) view.getTag();

            viewHolder.localGoals.setFocusable(false);
            viewHolder.localGoals.setFocusableInTouchMode(false);
            viewHolder.visitorGoals.setFocusable(false);
            viewHolder.visitorGoals.setFocusableInTouchMode(false);
        }

        return false;
    }

    /**
     * Only swaps the arrays; rows are not redrawn until notifyDataSetChanged is called, and the
     * old array becomes the base for the fade checks.
     */
    public void setMatches(Match[] matches) {
        this.prevValues = values;
        this.values = matches;
    }
}
