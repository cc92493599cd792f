/*
 * Renders a list row that shows a weather image for one match and opens a dialog with the forecast
 * web page when tapped. getView loads the image through Glide from a URL built from the row's
 * match_id and a cache-refresh value. It also attaches a click listener that checks connectivity
 * first. showWeatherForecastDialog builds an alert with a custom header (a title and a spinner)
 * and a WebView pointed at the match's weather page, and hides the spinner when a page finishes.
 */
package com.zalmetor.matchmarket;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalmetor.Item;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;

import java.util.HashMap;

public class MatchMarketListItemWeatherForecast implements Item {
    HashMap<String, String> map;
    Context context;
    /**
     * Goes into the image URL's query, so a new value gives a URL Glide has not cached and forces
     * a fresh download, while the same value can reuse the cached image.
     */
    String uniquenumber;

    public MatchMarketListItemWeatherForecast(Context context, HashMap<String, String> map, String uniquenumber) {
        super();
        this.map = map;
        this.context = context;
        this.uniquenumber = uniquenumber;
    }

    @Override
    public int getViewType() {
        return Helper.RowType.MATCH_MARKET_WEATHER_FORECAST_LIST_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.match_market_weather_forecast_layout, null);
            holder.relative_layout_weather_forecast_content = (RelativeLayout) convertView.findViewById(R.id.rel_match_market_weather_forecast_content);
            holder.imgweatherforecast = (ImageView) convertView.findViewById(R.id.img_match_market_weather_forecast);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String weather_url = "http://sportsfeed.example/api/v1/matches/" + map.get("match_id") + "/weather_image.json" + "?cache_refresh_id=" + uniquenumber;
        Log.e("Weather Forecast url>>>", weather_url);

        // The placeholder shows until the image arrives and covers whatever a recycled row showed
        // before.
        Glide.with(context).load(weather_url).
                placeholder(R.drawable.white_color_image).into(holder.imgweatherforecast);
        holder.relative_layout_weather_forecast_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, the tap only reports the missing connection and builds no dialog.
                if (Helper.isNetworkConnected(context)) {
                    showWeatherForecastDialog(v, map);
                } else {
                    Helper.noConnection(context);
                }

            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView imgweatherforecast;
        RelativeLayout relative_layout_weather_forecast_content;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    void showWeatherForecastDialog(View v, final HashMap<String, String> map) {
        ImageView imgweatherforecast = (ImageView) v.findViewById(R.id.img_match_market_weather_forecast);
        final HashMap<String, String> weathermap = map;
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        LayoutInflater factory = LayoutInflater.from(context);
        final View chart_view = factory.inflate(R.layout.chart_custom_dialog_layout, null);
        alert.setView(chart_view);

        WebView wv = (WebView) chart_view.findViewById(R.id.webview_custom_dialog_chart);

        View header_view = factory.inflate(R.layout.chart_custom_dialog_header_layout, null);
        TextView txtchartheader_title = (TextView) header_view.findViewById(R.id.txt_chart_header_title);
        final ProgressBar progressBar_chart_dialog = (ProgressBar) header_view.findViewById(R.id.progressBar_chart_dialog);
        txtchartheader_title.setText("Weather Forecast");
        alert.setCustomTitle(header_view);
        progressBar_chart_dialog.setVisibility(View.VISIBLE);
        // DOM storage and JavaScript let the page's scripts run and keep data. The window flag
        // lets scripts open windows without a user gesture.
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebChromeClient(new WebChromeClient());
        wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wv.loadUrl("http://sportsfeed.example/mobile_html/matches/" + weathermap.get("match_id") + "/weather");
        wv.setWebViewClient(new WebViewClient() {

            // Fires for each finished page, including links followed inside the dialog. The
            // spinner is not shown again for later pages.
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar_chart_dialog.setVisibility(View.INVISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Close only dismisses the dialog.
                dialog.dismiss();
            }
        });

        // The dialog appears at once while the page loads, with the header spinner visible until
        // onPageFinished.
        alert.show();

    }
}
