/*
 * Binds one market-type row and its favourite star, backed by an app-private SQLite table,
 * Marketfav, of market ids. Each bind opens the database, counts the rows holding this row's
 * market_id to choose the empty or filled star, then closes it. Tapping the star reopens the
 * database, inserts the id if absent or deletes it if present, swaps the image and closes again.
 * The cursor and database fields are reassigned on each open and shared by binding and the click
 * handler.
 */
package com.zalmetor.matchmarket;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmetor.Item;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;

import java.util.HashMap;

public class MatchBetfairMarketTypeListItem implements Item{

    HashMap<String, String> map;
    Context context;
    SQLiteDatabase Betfairmarket_fav_db;
    Cursor cursor;
    public MatchBetfairMarketTypeListItem(HashMap<String, String> map,Context context) {
        this.map = map;
        this.context=context;
    }


    @Override
    public int getViewType() {
        return Helper.RowType.MATCH_BETFAIR_MARKET_TYPE_LIST_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        ViewHolder holder;
        // A recycled view reuses its ViewHolder from the tag; everything below is rebound each
        // time because the view may have shown another market.
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.match_markets_betfair_type_listitem_layout, null);
            /* for text view */
            holder.betfair_market_type = (TextView)convertView.findViewById(R.id.txtbetfaire_market_type_match_market);
            holder.betfair_market_favourites=(ImageView)convertView.findViewById(R.id.imgstar_match_market);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        /* set view*/

        holder.betfair_market_type.setText(map.get("betfair_market_type"));
        holder.betfair_market_type.setTag(map);
        Open_CreateDB();
        String[] m_ids={map.get("market_id")};
        cursor=Betfairmarket_fav_db.rawQuery("SELECT * FROM Marketfav WHERE MARKET_ID = ?", m_ids);
        Log.e("msg", "" + cursor.getCount());
        // Zero rows means not a favourite (star1) and exactly one means favourite (star2). A count
        // above one matches neither branch, so the image and tag keep whatever the recycled view
        // had.
        if (cursor.getCount() <= 0) {
            holder.betfair_market_favourites.setImageResource(R.drawable.star1);
            holder.betfair_market_favourites.setTag(map.get("market_id"));
        }

        if (cursor.getCount()==1) {
            holder.betfair_market_favourites.setImageResource(R.drawable.star2);
            holder.betfair_market_favourites.setTag(map.get("market_id"));

        }

        // The listener is rebuilt on every bind and uses this final copy to change the star of the
        // row it was made for.
        final ViewHolder clickHolder = holder;
        holder.betfair_market_favourites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // findViewById on the clicked view returns that view itself when its id
                    // matches, so this is the tapped star, tagged with its market id.
                    ImageView imgfav_star=(ImageView)view.findViewById(R.id.imgstar_match_market);
                    Log.e("msg",""+imgfav_star.getTag().toString());
                    Open_CreateDB();
                        Log.e("msg","favourite_market_clicked");
                    String[] market_id_view={imgfav_star.getTag().toString()};
                         cursor=Betfairmarket_fav_db.rawQuery("SELECT * FROM Marketfav WHERE MARKET_ID = ?", market_id_view);
                        // Both checks read the count of one cursor queried before the insert or
                        // delete, so at most one branch runs. Zero rows inserts and fills the
                        // star; exactly one deletes and empties it.
                        if (cursor == null || cursor.getCount() <= 0) {
                            clickHolder.betfair_market_favourites.setImageResource(R.drawable.star2);
                            Insert_Record(imgfav_star.getTag().toString());
                        }
                        if (cursor.getCount()==1) {
                            clickHolder.betfair_market_favourites.setImageResource(R.drawable.star1);
                            Delete_record(imgfav_star.getTag().toString());
                        }
                    }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                cursor.close();
                Betfairmarket_fav_db.close();

            }
        });
        // The listener does not use these handles; it opens its own on each tap.
        cursor.close();
        Betfairmarket_fav_db.close();
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    class ViewHolder {
        TextView betfair_market_type;
        ImageView betfair_market_favourites;

    }

    /**
     * Must run before any query, insert or delete. The IF NOT EXISTS clause makes it fine to call
     * on every bind and tap, and MARKET_ID has no uniqueness constraint.
     */
    public void Open_CreateDB()
    {
        Log.e("msg", "Inside openorcreate DB");
        Betfairmarket_fav_db = context.openOrCreateDatabase("Betfair_favouriteDBlist.db",Context.MODE_PRIVATE, null);
        Betfairmarket_fav_db.execSQL("create table IF NOT EXISTS  Marketfav(Id INTEGER primary key AUTOINCREMENT,MARKET_ID TEXT);");

    }
    /**
     * A return of -1 is only logged; an SQLException thrown here reaches the click handler's
     * catch.
     */
    public void Insert_Record(String m_id)
    {
        Log.e("msg", "Inside InsertRecords() "+m_id);

        ContentValues insertvalues=new ContentValues();

        insertvalues.put("MARKET_ID", m_id);
        if((Betfairmarket_fav_db.insertOrThrow("Marketfav", null, insertvalues))==-1)
        {
            Log.d("msg", "RECORD INSERTION fAILED");
        }

    }

    /**
     * Deletes every row with this market id and logs the count removed.
     */
    public void Delete_record(String market_id)
    {
        Log.e("msg", "Inside Delete_record() "+market_id);
        int row_deleted=Betfairmarket_fav_db.delete("Marketfav", " MARKET_ID = ?", new String[]{market_id});
        Log.d("msg","Row deleted at position("+row_deleted+")"+market_id);
    }
}
