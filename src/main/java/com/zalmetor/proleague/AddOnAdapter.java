/*
 * Builds each row of the tip-room list from a list of JSON objects, each holding its room under a
 * "tip_room" key. getView inflates a new row on every call, shows a fixed group header above the
 * first two positions, fills in the title, cost, photo, preview and description, and picks the
 * coin-cost or view layout from the subscribed flag. A field shared by all rows remembers the one
 * expanded description panel, so opening a panel in one row closes the panel open in another.
 * getCount reports the backing list's size, because the superclass is built without items.
 */
package com.zalmetor.proleague;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddOnAdapter extends ArrayAdapter {
    private final Context context;
    private final ArrayList<JSONObject> itemArray;
    /**
     * Expanded description panel of whichever row was opened last, or null when none is open;
     * every row's click listener shares it, so these clicks leave at most one panel open.
     */
    RelativeLayout lastPosition;


    /**
     * Passes resource 0 and no items to the superclass; rows come from items through getView and
     * getCount, so the caller keeps the list and must call notifyDataSetChanged after changing it.
     */
    public AddOnAdapter(Context mcontext, ArrayList<JSONObject> items) {
        super(mcontext, 0);
        this.context = mcontext;
        this.itemArray = items;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        JSONObject itemJsonObject = itemArray.get(position);


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is not reused, so no text or
        // visibility from an earlier row can carry into this one.
        View rowView = inflater.inflate(R.layout.tip_room_list_item, parent, false);


        ImageView tipRoomListImage = (ImageView) rowView.findViewById(R.id.tipRoomListImage);
        TextView tipRoomListText = (TextView) rowView.findViewById(R.id.tipRoomListText);
        TextView tipRoomListCost = (TextView) rowView.findViewById(R.id.tipRoomListCost);
        TextView readMoreTextView = (TextView) rowView.findViewById(R.id.readMoreTextView);
        TextView preViewTextView = (TextView) rowView.findViewById(R.id.previewText);
        TextView readMoreTextButton = (TextView) rowView.findViewById(R.id.readMoreTextButton);
        RelativeLayout readMoreLayout = (RelativeLayout) rowView.findViewById(R.id.readMoreLayout);
        LinearLayout coinTextLayout = (LinearLayout) rowView.findViewById(R.id.coinTextLayout);
        LinearLayout ViewTextLayout = (LinearLayout) rowView.findViewById(R.id.ViewTextLayout);

        LinearLayout header_linearlayout = (LinearLayout) rowView.findViewById(R.id.groupHeader);
        TextView headingTitle = (TextView) rowView.findViewById(R.id.groupHeaderTitle);


        JSONObject tipObject;
        String previewText;


        // display group header


        if (position == 0 || position == 1) {
            header_linearlayout.setVisibility(View.VISIBLE);
            if (position == 0) {
                headingTitle.setText("Advance Commentary");
            } else {
                headingTitle.setText("Tip Rooms");
            }
        } else {
            header_linearlayout.setVisibility(View.GONE);
        }


        try {
            tipObject = Helper.getSafeObjectFromJson(itemJsonObject, "tip_room");
            previewText = Helper.getSafeStringObjectFromJson(tipObject, "preview");
            String title = Helper.getSafeStringObjectFromJson(tipObject, "title");
            String matchPrice = Helper.getSafeStringObjectFromJson(tipObject, "price_per_match");
            // Unlike the other fields, description is read with getString, which throws
            // JSONException when the key is missing; the catch then leaves the rest of the row
            // unfilled.
            String matchDecription = tipObject.getString("description");
            String tipRoomPhoto = Helper.getSafeStringObjectFromJson(tipObject, "photo");
            String is_suscribed = Helper.getSafeStringObjectFromJson(tipObject, "tip_room_subscribed");


            // The subscribed flag arrives as text and matches "true" in any case; a subscribed
            // room hides the coin cost and shows the view layout, and any other value, including
            // an absent one, does the reverse.
            if (is_suscribed != null && is_suscribed.equalsIgnoreCase("true")) {
                coinTextLayout.setVisibility(View.GONE);
                ViewTextLayout.setVisibility(View.VISIBLE);
            } else {
                coinTextLayout.setVisibility(View.VISIBLE);
                ViewTextLayout.setVisibility(View.GONE);
            }


            Glide.with(context).load(tipRoomPhoto).centerCrop().placeholder(R.drawable.matchplaceholder).into(tipRoomListImage);
            tipRoomListText.setText(title);
            tipRoomListCost.setText(matchPrice);
            readMoreTextView.setText(matchDecription);

            // Both the text "null" and an empty string count as no preview, and the preview view
            // is hidden.
            if (previewText.equals("null") || previewText.equals("")) {
                preViewTextView.setVisibility(View.GONE);
            } else {
                preViewTextView.setVisibility(View.VISIBLE);
                preViewTextView.setText(previewText);

            }

            // The room id is stored in the shared id field and set as the row view's id, so code
            // holding the row can read the room id through getId.
            id = Helper.getSafeIntObjectFromJson(tipObject, "id");
            rowView.setId(id);

            // The read-more button shows only when the description is neither empty nor the text
            // "null".
            if (matchDecription.equals("null") || matchDecription.equals("")) {
                readMoreTextButton.setVisibility(View.GONE);
            } else {
                readMoreTextButton.setVisibility(View.VISIBLE);
            }


            readMoreTextButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // With no panel open, or with this row's panel as the last one opened, a click
                    // toggles this panel and sets or clears lastPosition. Otherwise the other
                    // row's panel is hidden if still visible and this one opens. For example, open
                    // row A and then click row B: A's panel becomes GONE, B's becomes VISIBLE, and
                    // lastPosition becomes B's panel.
                    if (lastPosition == null || lastPosition == readMoreLayout) {
                        if (readMoreLayout.getVisibility() == View.GONE) {
                            readMoreLayout.setVisibility(View.VISIBLE);
                            lastPosition = readMoreLayout;
                        } else if (readMoreLayout.getVisibility() == View.VISIBLE) {
                            readMoreLayout.setVisibility(View.GONE);
                            lastPosition = null;
                        }
                    } else {
                        if (lastPosition.getVisibility() == View.VISIBLE) {
                            lastPosition.setVisibility(View.GONE);
                        }
                        readMoreLayout.setVisibility(View.VISIBLE);
                        lastPosition = readMoreLayout;

                    }

                }
            });


        } catch (JSONException e) {
            // On a JSON error the stack trace is printed and the partly filled row is still
            // returned.
            e.printStackTrace();
        }

        return rowView;
    }


    /**
     * getView writes this for each row it builds, so it holds the id of the row built most
     * recently.
     */
    int id = 0;


    class ViewHolder {
        ImageView tipRoomListImage;
        TextView tipRoomListText;
        TextView tipRoomListCost;
        TextView readMoreTextView;
        TextView preViewTextView;
        TextView readMoreTextButton;
        RelativeLayout readMoreLayout;
        LinearLayout coinTextLayout;
        LinearLayout ViewTextLayout;
    }


    @Override
    public int getCount() {
        return itemArray.size();
    }


}
