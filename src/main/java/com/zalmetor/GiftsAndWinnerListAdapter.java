/*
 * ArrayAdapter that draws one row per gift JSON object from a list the caller owns. getCount reads
 * that list directly, so items the caller adds show up after notifyDataSetChanged. getView
 * inflates a new row for every position and fills in rank, title and gift photo. When the gift has
 * a user object, it also loads the winner's photo with Glide.
 */
package com.zalmetor;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalmetor.helper.Helper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONObject;

public class GiftsAndWinnerListAdapter extends ArrayAdapter {

    private final Context context;
    private final ArrayList<JSONObject> giftsList;
    LayoutInflater inflater;
    /**
     * Overwritten on every getView call, so they only hold the values of the row drawn last.
     */
    String giftName,rank, tripImage,winnerImage;


    public GiftsAndWinnerListAdapter(@NonNull Context context, @NonNull ArrayList<JSONObject> giftsList) {
        // The superclass gets no items; the getCount override below supplies the count.
        super(context,0);
        this.context = context;
        this.giftsList = giftsList;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return giftsList.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        JSONObject giftObject = giftsList.get(position);
        GiftsAndWinnerListAdapter.ViewHolder        holder;
        holder              = new GiftsAndWinnerListAdapter.ViewHolder();
        // convertView is replaced, so rows are never recycled; a null root means the row's own
        // layout parameters are not applied.
        convertView         = inflater.inflate(R.layout.gifts_and_winner_list_item_layout, null);
        holder.textRank     = (TextView)          convertView.findViewById(R.id.textRank);
        holder.textGiftName     = (TextView)          convertView.findViewById(R.id.textGiftName);
        holder.tripImage    = ( ImageView)        convertView.findViewById(R.id.tripImage);
        holder.winnerImage  = (CircleImageView)   convertView.findViewById(R.id.winnerImage);

        rank       = Helper.getSafeStringObjectFromJson(giftObject, "rank");
        giftName       = Helper.getSafeStringObjectFromJson(giftObject, "title");
        tripImage    = Helper.getSafeStringObjectFromJson(giftObject, "photo");
        // A rank of 2 displays as Prize 2.
        holder.textRank.setText("Prize "+rank);
        holder.textGiftName.setText(giftName);
        Glide.with(context).load(tripImage).into(holder.tripImage);
        // Without a user key, the avatar keeps the visibility set in the row layout.
        if(giftObject.has("user")){
            JSONObject userObject = Helper.getSafeObjectFromJson(giftObject,"user");
            // The photo URL is read from the gift object, not from the nested user object.
            winnerImage  = Helper.getSafeStringObjectFromJson(giftObject, "user_photo_url");
            if(userObject!=null){
                holder.winnerImage.setVisibility(View.VISIBLE);
                Glide.with(context).load(winnerImage).into(holder.winnerImage);
            }else {
                holder.winnerImage.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    class ViewHolder{
        TextView textRank,textGiftName;
        ImageView tripImage;
        CircleImageView winnerImage;

    }
}
