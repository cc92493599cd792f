/*
 * Renders one market-type row with a star that marks the market as a favourite, saved in the local
 * SQLite table Marketfav. getView opens the database, looks up the row's market_id to choose star2
 * (saved) or star1 (not saved), and closes the database again. The star's click handler reopens
 * the database, inserts or deletes the id, and flips the image. The market id travels from the map
 * to the star through its tag, so the handler works from that tag.
 */
package com.zalmetor.tournaments;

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

public class TournamentBetfairMarketTypeListItem implements Item {

	HashMap<String, String> map;
	Context context;
	/**
	 * Opened on each use and closed before getView and the click handler return, so it is only
	 * usable between Open_CreateDB and the matching close.
	 */
	SQLiteDatabase Betfairmarket_fav_db;
	Cursor cursor;
	
	public TournamentBetfairMarketTypeListItem(HashMap<String, String> map, Context context){
		this.map = map;
		this.context = context;
	}
	
	@Override
	public int getViewType() {
		return Helper.RowType.TOURNAMENT_BATFAIR_MARKET_TYPE_LIST_ITEM
				.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		ViewHolder holder;
		// A recycled view reuses the holder stored in its tag instead of inflating the layout
		// again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.match_markets_betfair_type_listitem_layout, null);
			holder.betfair_market_type = (TextView) convertView
					.findViewById(R.id.txtbetfaire_market_type_match_market);
			holder.betfair_market_favourites = (ImageView) convertView
					.findViewById(R.id.imgstar_match_market);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.betfair_market_type.setText(map.get("betfair_market_type"));
		// The whole row map is attached to the text view as its tag.
		holder.betfair_market_type.setTag(map);

		//open or create DB
		Open_CreateDB();
		
		//to chech market present in database or not     
	    String [] m_ids = {map.get("market_id")};
	    // Exact match on MARKET_ID; the resulting count picks the star image below.
	    cursor = Betfairmarket_fav_db.rawQuery("SELECT * FROM Marketfav WHERE MARKET_ID = ?", m_ids);
	    Log.e("msg",""+cursor.getCount());
	 
	    //set image by default for record not present in DB record
	    if(cursor.getCount()<=0){
			holder.betfair_market_favourites
			.setImageResource(R.drawable.star1);
			holder.betfair_market_favourites
					.setTag(map.get("market_id"));
	    }
	  //set image by default for record present in DB record
	    if(cursor.getCount()==1){
			holder.betfair_market_favourites
			.setImageResource(R.drawable.star2);
			holder.betfair_market_favourites
					.setTag(map.get("market_id"));
	    }
		 // Captured by the listener so a click updates this row's own star.
		 ViewHolder holderForClick = holder;
		 holder.betfair_market_favourites.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									// v is the star itself, so this lookup returns v, and its tag
									// is the market id set in getView.
									ImageView imgfav_star = (ImageView) v
											.findViewById(R.id.imgstar_match_market);
									Log.e("msg",
											""
													+ imgfav_star.getTag()
															.toString());
									// Needed because getView closed the database before it
									// returned.
									Open_CreateDB();
									Log.e("msg",
											"favourite_market_clicked");

									String [] market_id_view = new String[]{imgfav_star.getTag().toString()};

									cursor = Betfairmarket_fav_db.rawQuery("SELECT * FROM Marketfav WHERE MARKET_ID = ?", market_id_view);
								
									// Clicking an unsaved market inserts its id and shows star2.
									if (cursor == null
											|| cursor.getCount() <= 0) {
										holderForClick.betfair_market_favourites
												.setImageResource(R.drawable.star2);
										Insert_Record(imgfav_star.getTag()
												.toString());
									}
									// The cursor was queried before any insert, so its count
									// reflects the state at click time and a just-inserted id
									// stays saved.
									if (cursor.getCount() == 1) {
									
										holderForClick.betfair_market_favourites
												.setImageResource(R.drawable.star1);
										Delete_record(imgfav_star.getTag()
												.toString());
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								cursor.close();
								Betfairmarket_fav_db.close();
							}
						});
		// The click handler runs its own query, so this cursor is not needed after getView
		// returns.
		cursor.close();
		Betfairmarket_fav_db.close();
		return convertView;
	}
	
	class ViewHolder {
		TextView betfair_market_type;
		ImageView  betfair_market_favourites;
	}

	@Override
	public boolean isEnabled(int viewType) {
		return true;
	}
	
	/**
	 * Creates the table on first use; IF NOT EXISTS makes repeated calls harmless.
	 */
	public void Open_CreateDB(){
		Log.e("msg","Inside openorcreate DB");
		Betfairmarket_fav_db = context.openOrCreateDatabase("Betfair_favouriteDBlist.db",Context.MODE_PRIVATE, null);
		Betfairmarket_fav_db.execSQL("create table IF NOT EXISTS  Marketfav(Id INTEGER primary key AUTOINCREMENT,MARKET_ID TEXT);");
	}
	
	public void Insert_Record(String m_id){
		Log.e("msg","Inside InsertRecords() "+m_id);
		ContentValues insertvalues = new ContentValues();

		insertvalues.put("MARKET_ID", m_id);
		
		
		// insertOrThrow throws when the insert fails, and the click handler's catch absorbs the
		// exception.
		long ok =  Betfairmarket_fav_db.insertOrThrow("Marketfav",null, insertvalues);
		if(ok == -1){
			Log.d("msg", "RECORD INSERTION fAILED");
		}
	}

	
	public void Delete_record(String market_id){
		Log.e("msg","Inside Delete_record() "+market_id);
		
		// Removes every row holding this id, so duplicate entries are deleted together.
		int row_deleted = Betfairmarket_fav_db.delete("Marketfav", " MARKET_ID = ?", new String[]{market_id});
		Log.d("msg", "Row deleted at position("+ row_deleted +")"+market_id);
	
	}
}
