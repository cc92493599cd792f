/*
 * Binds one list row for a market: its type, its status (blanked while open) and a star showing
 * whether the market id is saved in a local SQLite favourites table. getView reuses a ViewHolder
 * kept in the view tag and opens the database through Open_CreateDB. It then counts matching rows
 * to pick the star image, tags the star with the market id, and closes the cursor and database.
 * Tapping the star reopens the database and inserts or deletes that id, so Open_CreateDB must run
 * before Insert_Record and Delete_record.
 */
package com.zalmetor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmetor.helper.Helper;

public class MatchOddsHeader implements Item {

	String market_id, market_status, betfair_market_type;
	Context context;
	/**
	 * The database and cursor are shared fields: getView and the click listener each reassign
	 * them, through Open_CreateDB and rawQuery, before using them.
	 */
	SQLiteDatabase Betfairmarket_fav_db;
	Cursor cursor;

	public MatchOddsHeader(Context c, String m_id, String m_status, String bet_market_type) {
		this.market_id = m_id;
		context = c;
		market_status = m_status;
		betfair_market_type = bet_market_type;
	}

	@Override
	public int getViewType() {
		return Helper.RowType.MATCH_ODDS.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.home_match_odds_layout, null);
			holder.betfair_market_favourites = (ImageView) convertView.findViewById(R.id.imgstar_cricc);
			holder.txtmatchoddsstatus = (TextView) convertView.findViewById(R.id.txt_cricc_betfairmarkettype_status);
			holder.betfairmarkettype = (TextView) convertView.findViewById(R.id.txt_cricc_betfairmarkettype);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Concatenating with "" turns a null market type into the text "null" rather than
		// throwing.
		holder.betfairmarkettype.setText("" + betfair_market_type);

		// market_status must not be null here; any status other than open, compared ignoring case,
		// is shown as-is. An open market writes a blank, so a recycled row does not keep an older
		// status.
		if (!market_status.equalsIgnoreCase("open")) {
			holder.txtmatchoddsstatus.setText("" + market_status);
		} else {
			holder.txtmatchoddsstatus.setText(" ");
		}

		// For Market Favourites
		Open_CreateDB();
		String[] m_ids = { market_id };
		cursor = Betfairmarket_fav_db.rawQuery("SELECT * FROM Marketfav WHERE MARKET_ID = ?", m_ids);
		Log.e("msg", "" + cursor.getCount());

		// No row means not a favourite (star1) and exactly one means favourite (star2). A count
		// above one matches neither branch, so the star keeps the image and tag from whatever
		// market this view last showed.
		if (cursor == null || cursor.getCount() <= 0) {
			holder.betfair_market_favourites.setImageResource(R.drawable.star1);
			holder.betfair_market_favourites.setTag(market_id);
		}

		if (cursor.getCount() == 1) {

			holder.betfair_market_favourites.setImageResource(R.drawable.star2);
			holder.betfair_market_favourites.setTag(market_id);

		}
		final ViewHolder holder1 = holder;
		holder.betfair_market_favourites.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Toggle the selected favourite in the database
				try {
					// The listener sits on the star itself, so this lookup returns v, whose tag
					// holds the market id set in getView.
					ImageView imgfav_star = (ImageView) v.findViewById(R.id.imgstar_cricc);
					Open_CreateDB();
					Log.e("msg", "favourite_market_clicked");
					String[] market_id_view = { imgfav_star.getTag().toString() };
					Log.e("msg", "" + imgfav_star.getTag().toString());
					cursor = Betfairmarket_fav_db.rawQuery("SELECT * FROM Marketfav WHERE MARKET_ID = ?", market_id_view);
					// Both checks read a count taken before any write, so after an insert the
					// count is still zero and the delete below does not run; each tap flips the
					// favourite once.
					if (cursor == null || cursor.getCount() <= 0) {

						holder1.betfair_market_favourites.setImageResource(R.drawable.star2);
						Insert_Record(imgfav_star.getTag().toString());
					}

					if (cursor.getCount() == 1) {
						holder1.betfair_market_favourites.setImageResource(R.drawable.star1);
						Delete_record(imgfav_star.getTag().toString());

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				cursor.close();
				Betfairmarket_fav_db.close();
			}
		});

		// getView closes its own connection before returning, and the click listener later opens a
		// new one.
		cursor.close();
		Betfairmarket_fav_db.close();

		return convertView;
	}

	class ViewHolder {
		ImageView betfair_market_favourites;
		TextView betfairmarkettype, txtmatchoddsstatus;
	}

	/**
	 * Reports the whole row as disabled; the star still reacts to taps through its own listener.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	// For Market Favourites
	public void Open_CreateDB() {
		Log.e("msg", "Inside openorcreate DB");
		Betfairmarket_fav_db = context.openOrCreateDatabase(Match_Market_Betfair_favouriteDB_constant.DATABASE_NAME,
				Context.MODE_PRIVATE, null);

		// IF NOT EXISTS makes repeated calls harmless; MARKET_ID has no unique constraint, so
		// duplicate ids can be stored, and the delete below removes all of them.
		Betfairmarket_fav_db
				.execSQL("create table IF NOT EXISTS  "
						+ Match_Market_Betfair_favouriteDB_constant.TABLE_NAME
						+ "(Id INTEGER primary key AUTOINCREMENT,MARKET_ID TEXT);");

	}

	public void Insert_Record(String m_id) {
		Log.e("msg", "Inside InsertRecords() " + m_id);
		ContentValues insertvalues = new ContentValues();
		insertvalues.put("MARKET_ID", m_id);

		// insertOrThrow throws SQLException on a failed insert; on the click path that is caught
		// by the listener's catch block.
		if (Betfairmarket_fav_db.insertOrThrow(Match_Market_Betfair_favouriteDB_constant.TABLE_NAME, null, insertvalues) == -1) {
			Log.d("msg", "RECORD INSERTION fAILED");
		}
	}

	public void Delete_record(String market_id) {
		Log.e("msg", "Inside Delete_record() " + market_id);

		Betfairmarket_fav_db.delete(Match_Market_Betfair_favouriteDB_constant.TABLE_NAME, " MARKET_ID = ?",
				new String[] { market_id });
		Log.d("msg", "RECORD INSERTION fAILED");
	}

}
