/*
 * Binds each transaction JSON object in the activity's shared list to a card showing title,
 * description, amount and time. Because rows live in that external list, getCount reads its size
 * rather than the ArrayAdapter's own storage, which stays empty. Each getView call inflates a
 * fresh card, reads fields nested under lk_money_transaction, and formats the signed amount and
 * the UTC timestamp.
 */
package com.zalmetor.lkmoney;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalmetor.R;
import com.zalmetor.helper.Helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionListAdapter extends ArrayAdapter {
    private final Context context;
    private final ArrayList<JSONObject> list;

    class ViewHolder {
        TextView titleText, descriptionText, rupeeText,txtTransactionTime;

    }

    public TransactionListAdapter(Context context, ArrayList<JSONObject> list) {
        // Passing resource 0 and no item array leaves the base adapter empty, so rows come only
        // from getView and counts only from list.
        super(context, 0);
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, ViewGroup parent) {

        JSONObject transactionBean = list.get(position);
        // Every call inflates a new card. convertView is replaced rather than reused, and the
        // holder only groups the view lookups.
        ViewHolder holder = new ViewHolder();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.transaction_card_view, parent, false);

        holder.titleText = (TextView) convertView.findViewById(R.id.titleText);
        holder.descriptionText = (TextView) convertView.findViewById(R.id.descriptionText);
        holder.rupeeText = (TextView) convertView.findViewById(R.id.rupeeText);
        holder.txtTransactionTime = (TextView)convertView.findViewById(R.id.txtTransactionTime);

        try {
            // If the nested object is missing, JSONException skips all binding and the card is
            // returned with its inflated default text.
            JSONObject jsonObject = transactionBean.getJSONObject("lk_money_transaction");
            String title = Helper.getSafeStringObjectFromJson(jsonObject, "title");
            String description = Helper.getSafeStringObjectFromJson(jsonObject, "description");
            holder.titleText.setText(title);
            holder.descriptionText.setText(description);
            float amount = Float.parseFloat(Helper.getSafeStringObjectFromJson(jsonObject, "amount"));
            // Only positive values keep the default colour. Zero and negatives are shown as their
            // absolute value in red, e.g. "-25.5" shows 25.5 in red and "0" shows 0.0 in red.
            // String.valueOf on a float always adds a decimal, so "100" shows 100.0.
            if (amount > 0) {
                holder.rupeeText.setText(String.valueOf(amount));
            } else {
                amount = Math.abs(amount);
                holder.rupeeText.setText(String.valueOf(amount));
                holder.rupeeText.setTextColor(Color.RED);
            }

            String dateString = Helper.getSafeStringObjectFromJson(jsonObject, "created_at");
            try {
                Log.i("Received Date ", " dateToFormat " + dateString);
                // The trailing Z is matched as a literal, so the zone is set to UTC explicitly.
                // The parsed instant is then shown in the device's zone as day, short month and
                // 12-hour time.
                SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date parsed = sourceFormat.parse(dateString);
                Log.i("ConvertDateToUTC ", "Parsed Date " + parsed);
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM, hh:mm a ");
                dateFormat.setTimeZone(TimeZone.getDefault());
                Log.i("ConvertDateToUTC ", "Date " + dateFormat.format(parsed));
                String convertedDate = dateFormat.format(parsed);
                holder.txtTransactionTime.setText(convertedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }



        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
