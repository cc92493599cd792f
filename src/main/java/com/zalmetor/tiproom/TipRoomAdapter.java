/*
 * Binds each tip room JSON object in the activity's list to a newly inflated row, and lets one row
 * at a time expand its read-more description. The adapter holds the same ArrayList the activity
 * appends to, and getCount reads its size, so notifyDataSetChanged on the activity side shows new
 * rooms. getView reads the nested "tip_room" object, fills in title, price, photo, preview and
 * description, and stores the room id as the row view's id, which the activity's click handler
 * uses as the feature id. The lastPosition field is shared by all rows.
 */
package com.zalmetor.tiproom;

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

/**
 * Custom Adapter class for display tip room list item.
 */
public class TipRoomAdapter extends ArrayAdapter {
    private final Context context;
    private final ArrayList<JSONObject> itemArray;
    /**
     * Holds the read-more panel that is currently expanded, or null when none is.
     */
    RelativeLayout lastPosition;
    /**
     * Overwritten on every getView call, so it holds only the id of the row bound last.
     */
    int id = 0;

    public TipRoomAdapter(Context context, ArrayList<JSONObject> itemArray) {
        // No list is given to the base class, so its own count would be 0. That is why getCount is
        // overridden to read itemArray.
        super(context, 0);
        this.context = context;
        this.itemArray = itemArray;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject itemJsonObject = itemArray.get(position);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused, so each row's
        // visibility state and listener start fresh.
        View view = inflater.inflate(R.layout.tip_room_list_item,
                parent, false);
        ImageView tipRoomListImage = (ImageView) view.findViewById(R.id.tipRoomListImage);
        TextView tipRoomListText = (TextView) view.findViewById(R.id.tipRoomListText);
        TextView tipRoomListCost = (TextView) view.findViewById(R.id.tipRoomListCost);
        TextView readMoreTextView = (TextView) view.findViewById(R.id.readMoreTextView);
        TextView preViewTextView = (TextView) view.findViewById(R.id.previewText);
        final TextView readMoreTextButton = (TextView) view.findViewById(R.id.readMoreTextButton);
        final RelativeLayout readMoreLayout = (RelativeLayout) view.findViewById(R.id.readMoreLayout);
        final LinearLayout coinTextLayout = (LinearLayout) view.findViewById(R.id.coinTextLayout);
        LinearLayout ViewTextLayout = (LinearLayout) view.findViewById(R.id.ViewTextLayout);
        try {
            JSONObject tipRoomObject = Helper.getSafeObjectFromJson(itemJsonObject, "tip_room");
            String previewText = Helper.getSafeStringObjectFromJson(tipRoomObject, "preview");
            String title = Helper.getSafeStringObjectFromJson(tipRoomObject, "title");
            String matchPrice = Helper.getSafeStringObjectFromJson(tipRoomObject, "price_per_match");
            String matchDecription = tipRoomObject.has("description") ? tipRoomObject.getString("description") : "";
            String tipRoomPhoto = Helper.getSafeStringObjectFromJson(tipRoomObject, "photo");
            String is_suscribed = Helper.getSafeStringObjectFromJson(tipRoomObject, "tip_room_subscribed");
            // The comparison ignores case, so "true" or "TRUE" shows ViewTextLayout and hides the
            // coin price. Any other value, or null, shows the price.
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
            // The preview is shown only when it is neither the literal text "null" nor empty. The
            // same rule decides below whether the read-more button appears.
            if (!previewText.equals("null") && !previewText.equals("")) {
                preViewTextView.setVisibility(View.VISIBLE);
                preViewTextView.setText(previewText);
            } else {
                preViewTextView.setVisibility(View.GONE);
            }
            id = Helper.getSafeIntObjectFromJson(tipRoomObject, "id");
            // The activity's onItemClick reads this id back as featureId.
            view.setId(id);
            if (!matchDecription.equals("null") && !matchDecription.equals("")) {
                readMoreTextButton.setVisibility(View.VISIBLE);
            } else {
                readMoreTextButton.setVisibility(View.GONE);
            }
            readMoreTextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For example, with row A open, tapping B hides A, shows B and sets
                    // lastPosition to B. Tapping B again falls into the else branch, hides B and
                    // resets lastPosition to null.
                    if (lastPosition != null && lastPosition != readMoreLayout) {
                        if (lastPosition.getVisibility() == View.VISIBLE) {
                            lastPosition.setVisibility(View.GONE);
                        }
                        readMoreLayout.setVisibility(View.VISIBLE);
                        lastPosition = readMoreLayout;
                    } else {
                        if (readMoreLayout.getVisibility() == View.GONE) {
                            readMoreLayout.setVisibility(View.VISIBLE);
                            lastPosition = readMoreLayout;
                        } else if (readMoreLayout.getVisibility() == View.VISIBLE) {
                            readMoreLayout.setVisibility(View.GONE);
                            lastPosition = null;

                        }
                    }

                }
            });
        } catch (JSONException e) {
            // A JSONException from getString("description") leaves the row partly filled, and the
            // row is still returned.
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public int getCount() {
        // Reading the shared list's size means rows appended by the activity are counted as soon
        // as the adapter is notified.
        return itemArray.size();
    }

}
