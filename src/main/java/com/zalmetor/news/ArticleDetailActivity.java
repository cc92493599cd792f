/*
 * Shows either one news article fetched from the server or a bundled static page (how to play,
 * privacy policy, terms) in a WebView. onCreate reads the intent extras; when "flag" is true it
 * loads a packaged asset chosen by "content_type", otherwise it starts LoadArticleDetailAsyncTasks
 * with the article URL. The task fetches the article JSON and builds a full HTML page on a
 * background thread, then loads it into the shared WebView on the UI thread. The screen also
 * requests a banner ad and pairs analytics start and stop with onStart and onStop.
 */
package com.zalmetor.news;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalmetor.BaseActivity;
import com.zalmetor.JSONparser;
import com.zalmetor.ZalmeTorAdListener;
import com.zalmetor.R;
import com.zalmetor.helper.APIHelper;
import com.zalmetor.helper.Helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class ArticleDetailActivity extends BaseActivity {
	/**
	 * Written from two places: directly in onCreate for asset pages, and from the task's
	 * onPostExecute for a fetched article.
	 */
	WebView articleDetailWebView;
	String content_htmls;
	/**
	 * True selects the bundled-asset branch and skips the network fetch entirely.
	 */
	boolean flag=false;
	/**
	 * Read only when flag is true, where it is compared case-insensitively against three fixed
	 * keys.
	 */
	String content_type;
	private AdView mAdView;
	private LinearLayout linadview;
	//------------------------------------------------------------------------------------------------------------------------------------------------
	Context context;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.article_detail_layout);
		// If the intent lacks "articleId", getStringExtra returns null and that null is what
		// APIHelper receives.
		String articleID  = "";
		if(getIntent() != null) {
			articleID = getIntent().getStringExtra("articleId");
			content_type=getIntent().getStringExtra("content_type");
			flag=getIntent().getBooleanExtra("flag", false);
		}
		setTitle("News");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		articleDetailWebView = (WebView) findViewById(R.id.article_detail_webView);
		articleDetailWebView.getSettings().setJavaScriptEnabled(true);
		articleDetailWebView.setHorizontalScrollBarEnabled(false);
		String articleDetailURL = APIHelper.getArticleDetailUrl(articleID);
		if(flag){
			articleDetailWebView.setHorizontalScrollBarEnabled(false);
			articleDetailWebView.getSettings().setBuiltInZoomControls(false);
			// These are three separate checks, so a content_type that matches none leaves the
			// WebView blank under the title "News".
			if(content_type.equalsIgnoreCase("how_to_play")){
				setTitle("How To Play");
				articleDetailWebView.loadUrl("file:///android_asset/how_to_play.htm");
			}
			if(content_type.equalsIgnoreCase("privacy_policy")){
				setTitle("Privacy Policy");
				articleDetailWebView.loadUrl("file:///android_asset/privacy_policy.htm");
			}
			if(content_type.equalsIgnoreCase("terms_to_use")){
				setTitle("Terms of Service");
				articleDetailWebView.loadUrl("file:///android_asset/terms_of_service.htm");
			}
			
			articleDetailWebView.getSettings().setJavaScriptEnabled(true);
		}else{
			Log.e("ArticleDetail ", " -- Article Url  -- " +articleDetailURL);
			// The thread-pool executor lets this task run alongside other AsyncTasks instead of
			// waiting in the default serial queue.
			new LoadArticleDetailAsyncTasks(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, articleDetailURL);
		}
		coordinatorLayout=(CoordinatorLayout)findViewById(R.id.snackbarPosition);
		floatingActionButton = (FloatingActionButton)findViewById(R.id.speakerButton);
		linadview = (LinearLayout) findViewById(R.id.lin_adview_articaldetails);
		mAdView = (AdView) findViewById(R.id.adView_articledetails);
		mAdView.setAdListener(new ZalmeTorAdListener(context,linadview));
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		//---------- allow sharing details to navigation layer ----------
		setNavigationManagerDetails(activityName, "Article Activity", null,
				null, null, null, null);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Opens the analytics session that onStop closes.
		EasyTracker.getInstance().activityStart(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		// The action-bar Up button just finishes this screen, returning to whatever is below it in
		// the back stack.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/*
	 * Asynchronously loads the article detail and builds the HTML shown
	 * in the web view
	 */
	private class LoadArticleDetailAsyncTasks extends AsyncTask<String, Void, String> {

		FragmentActivity activity;
		private ProgressDialog pDialog;
		/**
		 * Filled in doInBackground; only the HTML string built from it reaches onPostExecute.
		 */
		JSONObject articleJson;

		public LoadArticleDetailAsyncTasks(FragmentActivity activity) {
			this.activity = activity;
			// The dialog is created here, shown in onPreExecute and dismissed in onPostExecute, so
			// one task instance owns exactly one dialog.
			pDialog = Helper.getProgressDialog(activity, "Loading...");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(null != pDialog){
				pDialog.show();
			}
		}
		@Override
		protected String doInBackground(String... params){
			// Stays empty when offline, when the response lacks "article", or when any step
			// throws; onPostExecute then loads an empty page if the network is up.
			String htmlContent = "";
			if(Helper.isNetworkConnected(context)){
				try{
					JSONparser jParser = new JSONparser();
					articleJson = jParser.getJSONFromUrl(params[0]);
					// getInt and getString throw if any of the six keys is missing, which the
					// catch below turns into an empty result.
					if(articleJson != null && articleJson.has("article")){
						JSONObject article = articleJson.getJSONObject("article");

						ArticleData articleData = new ArticleData();
						articleData.setId(article.getInt("id"));
						articleData.setTitle(article.getString("title"));
						articleData.setPreview(article.getString("preview"));
						articleData.setPublishedDate(article.getString("publish_date"));
						articleData.setContent(article.getString("content"));
						articleData.setImageUrl(article.getString("photo"));
						//---------- check content null or not ----------
						String content = "";
						if(null != articleData.getContent()){
							content = articleData.getContent();
						}

						/** Parsing the UTC date format from server to mobile Date format **/
						String publishDateOfArticle = "";
						// The server time is read as UTC and rewritten in the device time zone as
						// day, short month and year with a trailing space; a ParseException
						// discards the whole article.
						if((null != articleData.getPublishedDate()) && !articleData.getPublishedDate().equals("")){
							SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
							inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
							Date parsedDate = inputFormat.parse(articleData.getPublishedDate());
							Log.i("ConvertDateToUTC ", "Parsed Date " +parsedDate);

							SimpleDateFormat outputFmt = new SimpleDateFormat("dd MMM, yyyy ");
							outputFmt.setTimeZone(TimeZone.getDefault());
							Log.i("ConvertDateToUTC ", "Date " +outputFmt.format(parsedDate));
							publishDateOfArticle = outputFmt.format(parsedDate);
						}

						// Half the device width minus 20, e.g. a width of 1080 gives 520; it is
						// written into the style without a unit.
						int widthOfView = ((Helper.getDeviceWidth(activity))/2)-20;
						int titleFontSize = 21;
						int dateFontSize = 14;

						//---------- html headers for webview concatenation ----------
						String htmlStart =  "<html><head><meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; maximum-scale=1.0; user-scalable=0;\" /></head><body>";
						// The title and the image URL go through TextUtils.htmlEncode so quotes
						// and angle brackets stay text, while the article content is inserted
						// unencoded so its markup renders.
						String contentHeding = "<div class=\"date\" id=\"date\" align=\"left\";  style=\"width:"+ widthOfView +"; font-size:"+ dateFontSize +"; \">"
											  +"<p style=\"font-family:Helvetica; color:#A9A9A9; \"><b>"+publishDateOfArticle+"</b></p></div>"
											  +"<div class=\"title\" id=\"title\" align=\"left\";  style=\"width:"+ widthOfView +"; font-size:"+ titleFontSize +";" +" margin-top:-12px;\"  >"
											  +"<p style=\"font-family:Helvetica; color:#000000; margin-right:10px; \"><b>"+TextUtils.htmlEncode(articleData.getTitle())+"</b></p></div>";
						String imgContent =  "<img src=\""+TextUtils.htmlEncode(articleData.getImageUrl())+"\" width=\"280px\" >" ;
						String imgDiv = "<div align=\"center\";style=\"width:300px;margin-top:3px;margin-bottom:3px;\">"+imgContent+"</div>";
						// Page order is date, title, image, then the justified body.
						htmlContent = htmlStart + contentHeding + imgDiv +"<div><p align=\"justify\">"+content+"</p></div>" +"</body></html>";			
						Log.i("Article Detail Html", "Html content --"+htmlContent);
					}
				}catch(Exception e){
					Log.e("ArticleDetail", "Failed to load article detail", e);

				}
			}
			return htmlContent;		
		}	

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if(null != pDialog){
				pDialog.dismiss();
			}
			// The network is checked again here, so a connection lost during the fetch shows the
			// no-connection message instead of loading the result.
			if(Helper.isNetworkConnected(context)){
				Log.w("content", "content --- " +result);
				articleDetailWebView.setHorizontalScrollBarEnabled(false);
				articleDetailWebView.getSettings().setBuiltInZoomControls(false);
				String mime = "text/html";
				String encoding = "utf-8";
				// With a null base URL, the page is rendered straight from the string.
				articleDetailWebView.loadDataWithBaseURL(null, result, mime, encoding, null);
			}else{
				Helper.noConnection(context);
			}

		}
	}
}
