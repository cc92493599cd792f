/*
 * Renders one row with two teams' names and scores, the match status, and either a bet status or
 * the latest event, reading every value from a string map by fixed keys. getView reuses a
 * passed-in view through its ViewHolder tag and rewrites all values and visibilities each time, so
 * recycled rows show only this item's data. getViewType ties the row to its RowType ordinal, and
 * isEnabled reports false.
 */
package com.zalmetor.proleague;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalmetor.Item;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;

import java.util.Map;

public class MatchBetOpenCloseProListItem implements Item
{
    private final Context context;
    String team1Name, team2Name, team1Score, team2Score, matchStatus, betStatus, eventOccured, event;
    /**
     * Keys read are team1_name, team2_name, team1_score, team2_score, match_status, bet_status,
     * event_occured_status and event_occured; a missing key yields null.
     */
    private final Map < String, String > betStatusList;
    
    public MatchBetOpenCloseProListItem(Context context, Map < String, String > betStatusList)
    {
        this.context = context;
        this.betStatusList = betStatusList;
    }
    
    @Override
    public int getViewType()
    {
        return Helper.RowType.MATCH_BET_OPEN_CLOSE_STATUS_LIST_ITEM.ordinal();
    }
    
    @Override
    public View getView(LayoutInflater inflater, View convertView)
    {
        ViewHolder holder;
        if(convertView == null)
        {
            holder = new ViewHolder();
            // Inflated without a parent, so the layout root's own layout params are not applied.
            convertView = inflater.inflate(R.layout.match_bet_openclose_list_item, null);
            convertView.setTag(holder);
            
            holder.team1NameTextView = (TextView) convertView.findViewById(R.id.team1NameTextView);
            holder.team2NameTextView = (TextView) convertView.findViewById(R.id.team2NameTextView);
            holder.team1ScoreTextView = (TextView) convertView.findViewById(R.id.team1ScoreTextView);
            holder.team2ScoreTextView = (TextView) convertView.findViewById(R.id.team2ScoreTextView);
            holder.matchStatusTextView = (TextView) convertView.findViewById(R.id.matchStatusTextView);
    
            holder.betStatus = (TextView) convertView.findViewById(R.id.betStatus);
            holder.eventScoreTextView = (TextView) convertView.findViewById(R.id.eventScoreTextView);
            holder.betText = (TextView) convertView.findViewById(R.id.betText);
            holder.eventTextView = (TextView) convertView.findViewById(R.id.eventTextView);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        
        team1Name = betStatusList.get("team1_name");
        team2Name = betStatusList.get("team2_name");

        team1Score = betStatusList.get("team1_score");
        team2Score = betStatusList.get("team2_score");
        
        matchStatus = betStatusList.get("match_status");
        betStatus = betStatusList.get("bet_status");
        eventOccured = betStatusList.get("event_occured_status");
        event = betStatusList.get("event_occured");
        
        // An event counts as occurred only when its status is "true" in any case; the bet text and
        // bet status are then hidden.
        if(eventOccured != null && eventOccured.equalsIgnoreCase("true"))
        {
            holder.betText.setVisibility(View.GONE);
            holder.betStatus.setVisibility(View.GONE);

            // These five event names, matched ignoring case, go to the plain event view; any other
            // event text, such as a run count of "4", goes to the score view.
            if(event.equalsIgnoreCase("free hit") || event.equalsIgnoreCase("not out") ||event.equalsIgnoreCase("third umpire") ||event.equalsIgnoreCase("ball start") || event.equalsIgnoreCase("wicket"))
            {
                holder.eventScoreTextView.setVisibility(View.GONE);
                holder.eventTextView.setVisibility(View.VISIBLE);
                holder.eventTextView.setText(event);

            }else {
                holder.eventScoreTextView.setVisibility(View.VISIBLE);
                holder.eventTextView.setVisibility(View.GONE);
                holder.eventScoreTextView.setText(event);

            }

        }
        else
        {
            // Each branch sets the visibility of all four views, so a recycled view never keeps
            // the other branch's state.
            holder.betText.setVisibility(View.VISIBLE);
            holder.betStatus.setVisibility(View.VISIBLE);
            holder.eventTextView.setVisibility(View.GONE);
            holder.eventScoreTextView.setVisibility(View.GONE);
            holder.betStatus.setText(betStatus);
        }
        // Team names, scores and match status are set in both branches, after the branch runs.
        holder.team1NameTextView.setText(team1Name);
        holder.team2NameTextView.setText(team2Name);
        holder.team1ScoreTextView.setText(team1Score);
        holder.team2ScoreTextView.setText(team2Score);
        holder.matchStatusTextView.setText(matchStatus);
        
        return convertView;
    }
    
    @Override
    public boolean isEnabled(int position)
    {
        return false;
    }
    
    class ViewHolder
    {
        TextView team1NameTextView, team2NameTextView, matchStatusTextView, team1ScoreTextView, team2ScoreTextView, betStatus, eventScoreTextView, betText,  eventTextView;
    }
}
