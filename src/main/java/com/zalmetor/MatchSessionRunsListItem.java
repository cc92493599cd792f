/*
 * Renders one session-run row of a match list. The row has a yes button and a no button, and each
 * opens a stake dialog, posts a session bet over HTTP and then offers to share it. getView fills
 * the row from the session map and wires both buttons. A tap checks the stored auth token, builds
 * the dialog and previews liability and profit while the stake is typed; place-bet then runs an
 * AsyncTask that posts JSON, writes the returned balance to shared preferences and opens
 * NoticeDialogFragment. Every instance and every static share method shares the static context,
 * mTwitter and map fields: the constructor sets the first two, and each yes or no tap sets map,
 * which the Twitter share later reads.
 */
package com.zalmetor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.WebDialog;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.ShareDialog;
import com.zalmetor.helper.Helper;
import com.zalmetor.twitter.TwitterSharing;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchSessionRunsListItem implements Item
{
	/**
	 * Log tag for the stake watcher's parse error and the Facebook publishing helpers.
	 */
	static String TAG="MatchSessionRunsListItem1";
	/**
	 * Session map of the most recent yes or no tap, shared by all rows and null until the first
	 * tap. The bet AsyncTasks read it when they run, and clickToShareOnTwitter reads it with no
	 * argument, so a later tap on any row changes what both of them see.
	 */
	static HashMap<String, String> map;

	/**
	 * Static, so each constructor call replaces it for every row, for the static share methods and
	 * for NoticeDialogFragment. It is cast to FragmentActivity to show the share dialog, so it
	 * must be one.
	 */
	static Activity context;

	/**
	 * Also static: the instance from the latest constructor call is the one clickToShareOnTwitter
	 * uses.
	 */
	private static TwitterSharing mTwitter;

	/**
	 * Row data keyed by server field names. It is also the tag of both buttons, so the puts made
	 * after a successful bet land in this same map.
	 */
	HashMap<String, String> mapSession;
	/**
	 * True labels the row by innings and overs; false labels it by the session title.
	 */
	boolean session_type;
	/**
	 * Set on a successful placement and cleared once the confirmation toast and share dialog are
	 * shown.
	 */
	boolean placebet=false;
	boolean placebetDismiss=false;
	boolean showcaseview=true;
	/**
	 * Copy of the row's pro_event_subscription_coins value, refreshed on every getView. A non-null
	 * value selects the pro balance preference and the v2 bet endpoint.
	 */
	String matchCoin;
	/**
	 * Mirrors matchCoin != null and decides which preference key holds the balance that is shown
	 * and updated.
	 */
	boolean is_pro_event_subscribed =false;
	/**
	 * The same permission string that hasPublishPermission checks as a literal.
	 */
	public static final String PERMISSION = "publish_actions";
	/**
	 * Read only by the log in postStatusUpdate.
	 */
	public boolean canPresentShareDialog;
	CallbackManager callbackManager;


	/**
	 * Stores the arguments. context and mTwitter go into static fields, so the newest item's
	 * values serve all rows.
	 */
	public MatchSessionRunsListItem(Activity context, HashMap<String, String> mapSession,
									TwitterSharing mTwitter, CallbackManager callbackManager, boolean session_type)
	{
		super();
		this.context = context;
		this.mapSession = mapSession;
		this.mTwitter=mTwitter;
		this.callbackManager = callbackManager;
		this.session_type = session_type;
	}

	/**
	 * The ordinal of SESSION_RUN_LISTITEM1 identifies this row layout to callers of
	 * Item.getViewType.
	 */
	@Override
	public int getViewType()
	{
		return Helper.RowType.SESSION_RUN_LISTITEM1.ordinal();
	}

	/**
	 * Reuses convertView when one is passed; otherwise it inflates the row and caches its child
	 * views in a ViewHolder on the tag. It then binds this item's map and sets new click listeners
	 * on every call, because a recycled view may still hold another row's listeners.
	 */
	@Override
	public View getView(LayoutInflater inflater, View convertView)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.home_match_session_runs_layout, null);
			holder.chart_image=(ImageView)convertView.findViewById(R.id.img_chart_session);
			holder.txt_session_name = (TextView)convertView.findViewById(R.id.txt_session_name);
			holder.yes = (Button)convertView.findViewById(R.id.btn_yes);
			holder.no = (Button)convertView.findViewById(R.id.btn_no);
			
			holder.relativelayout_main=(RelativeLayout)convertView.findViewById(R.id.rel_layout_session_score);
			holder.relativelayout_main_btn_yes = (FrameLayout)convertView.findViewById(R.id.rel_btn_yes);
			holder.relativelayout_main_btn_no = (FrameLayout)convertView.findViewById(R.id.rel_btn_no);
			
			holder.view_main_semi_transparent = (View)convertView.findViewById(R.id.view_layout_session_score_semitranseparent);
			holder.view_yes_semi_transparent = (View)convertView.findViewById(R.id.view_layout_session_btn_yes_score_semitranseparent);
			holder.view_no_semi_transparent = (View)convertView.findViewById(R.id.view_layout_session_btn_no_score_semitranseparent);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}


		// can_yes and can_no must be present, because equals is called on them below. Only the
		// exact string "false" marks a side as closed.
		String session_innings = mapSession.get("innings");
		String session_overs = mapSession.get("overs");
		String session_can_yes = mapSession.get("can_yes");
		String session_can_no = mapSession.get("can_no");
		String session_title = mapSession.get("title");
		String session_no_run = mapSession.get("no_run");
		String session_yes_run = mapSession.get("yes_run");
		matchCoin = mapSession.get("pro_event_subscription_coins");

		// The overlays are reset first because a recycled row may still show the previous item's
		// overlays.
		holder.view_main_semi_transparent.setVisibility(View.GONE);
		holder.view_yes_semi_transparent.setVisibility(View.GONE);
		holder.view_no_semi_transparent.setVisibility(View.GONE);

		if (matchCoin != null){
			is_pro_event_subscribed = true;
		}else {
			is_pro_event_subscribed = false;
		}
		// When both sides are closed, one overlay covers the whole row. Otherwise each closed side
		// gets its own overlay, so can_yes "false" with can_no "true" shades only the yes button.
		if(session_can_yes.equals("false")&&session_can_no.equals("false"))
		{
			holder.view_main_semi_transparent.setVisibility(View.VISIBLE);
		}
		else
		{
			if(session_can_yes.equals("false"))
			{
				holder.view_yes_semi_transparent.setVisibility(View.VISIBLE);
			}
			if(session_can_no.equals("false"))
			{
				holder.view_no_semi_transparent.setVisibility(View.VISIBLE);
			}
		}

		if(session_type)
		{
			// For example, innings "2" and overs "20" give "Innings 2, 20 Overs".
			holder.txt_session_name.setText("Innings "+session_innings+", "+session_overs +" Overs");
		}
		else
		{
			holder.txt_session_name.setText(session_title);
		}

		// Each button carries the session map as its tag, and the click handler reads it back from
		// there rather than from this item.
		holder.yes.setText(session_yes_run);
		holder.yes.setTag(mapSession);

		holder.no.setText(session_no_run);
		holder.no.setTag(mapSession);

		// Yes side. Without prefs or an auth_token it opens LoginActivity; with them it opens a
		// stake dialog for a bet that the session score reaches yes_run.
		holder.yes.setOnClickListener(new View.OnClickListener() 
		{
			@SuppressLint({ "ResourceAsColor"})
			public void onClick(View v) 
			{	

				if (ZalmeTorApplication.mPrefs!=null)
				{
					if(ZalmeTorApplication.mPrefs.contains("auth_token"))
					{
						// v is the yes button itself, so findViewById returns v. Its tag becomes
						// the static map used for the rest of this flow.
						final Button btnyes_session = (Button)v.findViewById(R.id.btn_yes);
						map= (HashMap<String, String>) btnyes_session.getTag();
						// Runs only when the button shows a run value and the side is open;
						// otherwise the tap does nothing.
						if(!btnyes_session.getText().equals("")&&!map.get("can_yes").equals("false"))
						{

							// Captured by the AsyncTask below, which appends it to the request
							// URL.
							final String auth_token = ZalmeTorApplication.mPrefs.getString("auth_token", "");
							final MyDialog dialog = new MyDialog(context);
							LayoutInflater factory = LayoutInflater.from(context);
							View view_main = factory.inflate(R.layout.home_custom_betfair_back_lay_layout, null);
							LinearLayout linearLayout = (LinearLayout)view_main.findViewById(R.id.custom_dialog_main_content);
							linearLayout.setBackgroundColor(context.getResources().getColor(R.color.yes_color));
							TextView txt_bay = (TextView)view_main.findViewById(R.id.txt_change_bettting_possiblity_title);
							final TextView txt_availablecoins = (TextView)view_main.findViewById(R.id.txt_back_lay_Dialog_availablecoins);
							TextView txt_odds = (TextView)view_main.findViewById(R.id.txt_back_lay_Dialog_odds);
							TextView txt_oddst = (TextView)view_main.findViewById(R.id.txt_back_lay_Dialog_oddst);
							TextView txt_betagainst = (TextView)view_main.findViewById(R.id.txt_back_lay_Dialog_betfor);
							final TextView txt_liability = (TextView)view_main.findViewById(R.id.txt_back_lay_Dialog_liability);
							final TextView txt_profit = (TextView)view_main.findViewById(R.id.txt_back_lay_Dialog_profit);  final EditText edt_stakes = (EditText)view_main.findViewById(R.id.edt_back_lay_Dialog_stakes);
							final Button btn_placebet = (Button)view_main.findViewById(R.id.btn_back_lay_Dialog_placebet);

							// Shows the balance the bet will draw on: pro subscription coins for
							// pro events, ordinary coins otherwise.
							if (is_pro_event_subscribed){
								if(ZalmeTorApplication.mPrefs.contains("auth_token"))
								{
									txt_availablecoins.setText(ZalmeTorApplication.mPrefs.getString("pro_event_subscription_coins", ""));
								}
							}else {
								if(ZalmeTorApplication.mPrefs.contains("auth_token"))
								{
									txt_availablecoins.setText(ZalmeTorApplication.mPrefs.getString("coins", ""));
								}
							}

							// innings must be a numeric string or parseInt throws here. Values 1
							// to 3 map to first, second and third; any other value, such as 4 or
							// 0, maps to fourth.
							int innings= Integer.parseInt(map.get("innings"));
							String innsString="";
							if(innings==1)
							{
								innsString="first";
							}
							else if(innings==2)
							{
								innsString="second";
							}
							else if(innings==3)
							{
								innsString="third";
							}
							else
							{
								innsString="fourth";
							}
							// For example, overs "20", yes_run "160" and innings 1 read "20 overs
							// score will be greater than or equal to 160 in first innings".
							txt_bay.setText(map.get("overs")+" overs score will be greater than or equal to "+map.get("yes_run")+" in "+innsString+ " innings");
							// The session stake layout is shared, and its odds and bet-for rows
							// are hidden here because odds are fixed at 2.0 in the previews below.
							txt_odds.setVisibility(View.GONE);
							txt_oddst.setVisibility(View.GONE);
							txt_betagainst.setVisibility(View.GONE);
							dialog.setView(view_main);
							// The header view holds the cancel button and the progress bar shown
							// while the bet posts.
							View view = factory.inflate(R.layout.home_custom_dialog_betfair_header_layout, null);
							RelativeLayout relativeLayout_title =  (RelativeLayout)view.findViewById(R.id.custom_dialog_title_content);
							
							final Button btn_dialog_cancel = (Button)view.findViewById(R.id.btn_back_lay_Dialog_cancel);
							TextView txt_dialog_title =(TextView)view.findViewById(R.id.txt_dialog_back_lay_title);
							
							final ImageView view1 = (ImageView) view.findViewById(R.id.matchProImageView);
							final ProgressBar progressBar_dialog = (ProgressBar) view.findViewById(R.id.progressBar_back_lay_Dialog);
							relativeLayout_title.setBackgroundColor(context.getResources().getColor(R.color.yes_color));
							txt_dialog_title.setText("  Enter Session Stakes");
							dialog.setCustomTitle(view);
							// The dialog is not shown while the Activity is finishing. The
							// listeners below are still attached to its views.
							if (!context.isFinishing()) {
								dialog.show();
							}

							// Recomputes the preview on every edit. Fewer than three characters
							// disables place-bet, so 100 is the smallest multiple of 100 that
							// enables it.
							edt_stakes.addTextChangedListener(new TextWatcher() {

						        @Override
						        public void onTextChanged(CharSequence s, int start, int before, int count) {
						        	// Resets the button colour that a place-bet tap turned light
						        	// blue.
						        	btn_placebet.setBackgroundResource(R.color.White);
						            if(s.length() >=3)
						            {
						                btn_placebet.setEnabled(true);
						        	
							        	try
							        	{
							        		// At odds 2.0 the yes side sets liability equal to the
							        		// stake and profit to stake times (2.0 - 1), so 300
							        		// gives liability 300 and profit 300. A value such as
							        		// 250 leaves both fields unchanged and shows a toast.
							        		long stakes_value = Long.parseLong(edt_stakes.getText().toString());
							        		//if multiple of 100 stakes are entered then change potential profit value
							        		if(stakes_value%100==0)
							        		{
							        			double odds_value = Double.parseDouble("2.0");
							        			long liability_value = stakes_value;
									        	long profit_value =(long) (stakes_value * ( odds_value - 1)) ;
									        	// Formatting a whole number with "#.##" and parsing
									        	// it back yields the same value: 300 becomes "300"
									        	// and then 300 again.
									        	DecimalFormat df = new DecimalFormat("#.##");
									        	liability_value = Long.valueOf(df.format(liability_value));
									        	profit_value = Long.valueOf(df.format(profit_value));
									        		
									        	txt_liability.setText(""+liability_value);
									        	txt_profit.setText(""+profit_value);
									        	}
							        		else 
							        		{
							        			if(dialog.isShowing())
							        			{
							        				Toast toast = Toast.makeText(context, "Please Enter the Stake multiple of 100", Toast.LENGTH_SHORT);
													toast.setGravity(Gravity.TOP, 0, 0);
													toast.show();
							        			}
							        		}
							        	}
							        	catch(NumberFormatException e)
							        	{
							        		// Reached for text that does not parse as a long, such
							        		// as a number above Long.MAX_VALUE. The preview then
							        		// falls back to 0 and 0.
							        		Log.e(TAG, "Exception>>>"+e.toString());
							        		long stakes_value = 0;
							        		double odds_value = Double.parseDouble("2.0");
				        					long liability_value = stakes_value;
				        					long profit_value = (long) (stakes_value * ( odds_value - 1));
							        		txt_liability.setText(""+liability_value);
							        		txt_profit.setText(""+profit_value);
							        	}
						            }
					            	else
					            		btn_placebet.setEnabled(false);
						        }
						         
						        @Override
						        public void beforeTextChanged(CharSequence s, int start, int count,
						                int after) {
						        }
						         
						        @Override
						        public void afterTextChanged(Editable s) {
						        }
						    });
							btn_placebet.setOnClickListener(new View.OnClickListener()
							{

								@Override
								public void onClick(View arg0)
								{
									// Validates again at tap time because the watcher only warns.
									// The stake must parse, be a multiple of 100 and be non-zero,
									// so "000" passes the watcher but is rejected here.
									progressBar_dialog.setVisibility(View.VISIBLE);
									btn_placebet.setBackgroundResource(R.color.lightBlue);
									try
									{
										long stakes_valueTocheck = Long.parseLong(edt_stakes.getText().toString());
										if(stakes_valueTocheck%100==0&&stakes_valueTocheck!=0)
										{
											// Without a network, the button colour and progress
											// bar are restored and nothing is sent.
											if(Helper.isNetworkConnected(context))
											{

												// Stake and profit are captured as text on the UI
												// thread. The profit string later becomes
												// potential_profit for sharing.
												final String stakesString=edt_stakes.getText().toString();
												final String profitString=txt_profit.getText().toString();

												btn_placebet.setEnabled(false); // one bet a tap: the dialog closes when it is answered
												// The Boolean result carries nothing. doInBackground
												// fills the fields below, and onPostExecute reads
												// them on the UI thread.
												new AsyncTask<String , Void, Boolean>()
												{
													JSONObject jsonplacebet;
													String userupdatescoins;
													boolean stakes=false;
													String status="",message="",success="";

													@Override
													protected Boolean doInBackground(String... params)
													{
														// stakes marks an empty stake string, which
														// onPostExecute reports instead of posting.
														if(stakesString.equals(""))
														{
															stakes=true;
														}
														else
														{
															try
															{
																// The request body holds the stake as a number, the
																// session identifiers from map, the yes_run line and
																// the action "yes".
																JSONObject parent = new JSONObject();
																parent.put("coins_debited", Long.parseLong(stakesString));
																parent.put("match_id",map.get("match_id"));
																parent.put("session_id", map.get("session_id"));
																parent.put("session_run_id", map.get("session_run_id"));
																parent.put("runs", map.get("yes_run"));
																parent.put("actions","yes");

																Log.e("msg", ""+ parent.toString());

																JSONparser jParser= new JSONparser(context, "zalmetor_placebet");

																String url= "";
																// A non-null matchCoin sends the bet to the v2
																// pro-event endpoint, otherwise to v1. The auth
																// token travels in the query string.
																if(matchCoin!=null) {
																	url = "https://betting.example/api/v2/pro_event_session_bet_slips?auth_token=" + auth_token;
																}else{
																	url = "https://betting.example/api/v1/session_bet_slips.json?auth_token=" + auth_token;
																}

																// log the endpoint without the auth token
																Log.e("msg", ""+ url.split("\\?")[0]);
																// Blocking call made on the background thread. A
																// null result leaves jsonplacebet null, which
																// onPostExecute reports as a generic error.
																String result = jParser.setJSONtourl(parent, url);

																Log.e("Response>", ""+ result);
																if (result!=null)
																{
																	jsonplacebet = new JSONObject(result);
																	if(jsonplacebet!=null)
																	{
																		// balance holds the new coin count to store.
																		// bet_slip, when present, copies the placed bet into
																		// map for the share dialog, using coins_debited for
																		// both stake and liability.
																		userupdatescoins=Helper.getSafeStringObjectFromJson(jsonplacebet,"balance");
																		JSONObject betslipjson=Helper.getSafeObjectFromJson(jsonplacebet,"bet_slip");
																		if(betslipjson!=null)
																		{
																			map.put("actions",betslipjson.getString("action"));
																			map.put("stake",betslipjson.getString("coins_debited"));
																			map.put("liability",betslipjson.getString("coins_debited"));
																			map.put("odds","2.0");
																			map.put("potential_profit",profitString);
																		}

																		// These three values decide the outcome:
																		// onPostExecute treats empty status and success as
																		// success and otherwise shows message.
																		status=Helper.getSafeStringObjectFromJson(jsonplacebet, "status");
																		success =Helper.getSafeStringObjectFromJson(jsonplacebet, "success");
																		message=Helper.getSafeStringObjectFromJson(jsonplacebet, "message");
																	}
																}

															} catch (JSONException e)
															{
																// Failures are only printed, and the fields keep
																// whatever was set before the throw.
																e.printStackTrace();
															} catch (ClientProtocolException e)
															{
																e.printStackTrace();
															} catch (IOException e)
															{
																e.printStackTrace();
															}
														}
														return null;
													}

													@SuppressLint("NewApi") @Override
													protected void onPostExecute(Boolean result)
													{
														super.onPostExecute(result);
														// Hides the progress bar in every outcome.
														progressBar_dialog.setVisibility(View.INVISIBLE);
														if(stakes)
														{
															Toast toast = Toast.makeText(context, "Please Enter the Stake", Toast.LENGTH_SHORT);
															toast.setGravity(Gravity.TOP, 0, 0);
															toast.show();

														}
														else
														{
															if(jsonplacebet != null)
															{
																if ((status.equals(""))&&(success.equals("")))
																{

																	// The returned balance is stored only under a key
																	// that already exists. Only the ordinary-coins path
																	// broadcasts Action_betplace.
																	placebet = true;

																	if(is_pro_event_subscribed)
																	{
																		if(ZalmeTorApplication.mPrefs.contains("pro_event_subscription_coins"))
																		{
																			ZalmeTorApplication.appEditor.putString
																					("pro_event_subscription_coins",userupdatescoins);
																			ZalmeTorApplication.appEditor.commit();
																		}

																	}else {
																		if(ZalmeTorApplication.mPrefs.contains("coins"))
																		{
																			ZalmeTorApplication.appEditor.putString("coins",userupdatescoins);
																			ZalmeTorApplication.appEditor.commit();
																			Intent refreshIntent = new Intent();
																			refreshIntent.setAction("Action_betplace");  
																			context.sendBroadcast(refreshIntent); 
																		}
																	}

																	// Dismiss runs before the check, so isShowing is
																	// false here and the toast and share dialog follow.
																	dialog.dismiss();
																	if(!dialog.isShowing()&&placebet)
																	{

																		Toast toast = Toast.makeText(context, "Bet has been placed", Toast.LENGTH_SHORT);
																		toast.setGravity(Gravity.TOP, 0, 0);
																		toast.show();

																		placebet = false;
																		// Passes the map holding the bet_slip values written
																		// in doInBackground. context must be a
																		// FragmentActivity for the cast.
																		DialogFragment shareDialog = new NoticeDialogFragment(map);
																		shareDialog.show(((FragmentActivity) context) .getSupportFragmentManager(), "SharingDialogFragment");

									                                }
																}
																else
																{
																	// Server-reported failure: the dialog closes and the
																	// server's message is toasted in the centre.
																	dialog.dismiss();
																	Toast toast = Toast.makeText(context,""+ message, Toast.LENGTH_SHORT);
																	toast.setGravity(Gravity.CENTER, 0, 0);
																	toast.show();
																}

															}
															else
															{
																// No parsed response, either because the result was
																// null or because parsing failed.
																Toast toast = Toast.makeText(context,"Something Went Wrong", Toast.LENGTH_SHORT);
																toast.setGravity(Gravity.CENTER, 0, 0);
																toast.show();
																dialog.dismiss();
															}
														}
													}
												}.execute();
											}
											else
											{
												btn_placebet.setBackgroundResource(R.color.White);
												progressBar_dialog.setVisibility(View.INVISIBLE);
												Helper.noConnection(context);
											}
										}
										else 
										{
											// Invalid stake. The warning toast appears only while
											// the dialog is showing, and the button stays enabled
											// for another try.
											if(dialog.isShowing())
											{
												progressBar_dialog.setVisibility(View.INVISIBLE);
												Toast toast = Toast.makeText(context, "Please Enter the Stake multiple of 100", Toast.LENGTH_SHORT);
												toast.setGravity(Gravity.TOP, 0, 0);
												toast.show();
											}
										}
									}
									catch(NumberFormatException e)
									{
										// Empty or unparsable stake text ends up here.
										e.printStackTrace();
										progressBar_dialog.setVisibility(View.INVISIBLE);
										Toast toast = Toast.makeText(context, "Please Enter the Stake", Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.TOP, 0, 0);
										toast.show();
									}
								}
							});
							// Closes the dialog without sending anything.
							btn_dialog_cancel.setOnClickListener(new  View.OnClickListener() 
							{
								@Override
								public void onClick(View arg0)
								{
									dialog.dismiss();
								}
							});
						}
						else if(btnyes_session.getText().equals("")||!map.get("can_yes").equals("false"))
						{
						}
					}
					else
					{
						// Prefs exist but there is no auth_token, so the user is sent to log in.
						Intent loginintent=new Intent(context,LoginActivity.class);
						context.startActivity(loginintent);
					}
				}
				else
				{
					// A missing preferences object is handled the same way.
					Intent loginintent=new Intent(context,LoginActivity.class);
					context.startActivity(loginintent);
				}
			}
		});
		// No side. It follows the yes flow for the opposite bet, that the score stays below
		// no_run, with the no colour, the action "no" and a title-less window.
		holder.no.setOnClickListener(new View.OnClickListener() 
		{
			@SuppressLint("ResourceAsColor") 
			public void onClick(View v)
			{
				if (ZalmeTorApplication.mPrefs!=null) 
				{
					if(ZalmeTorApplication.mPrefs.contains("auth_token"))
					{
						final Button btnno_session = (Button)v.findViewById(R.id.btn_no);
						map= (HashMap<String, String>) btnno_session.getTag();
						if(!btnno_session.getText().equals("")&&!map.get("can_no").equals("false"))
						{

							final String auth_token = ZalmeTorApplication.mPrefs.getString("auth_token", "");
							final MyDialog dialog = new MyDialog(context);
							// Requested before show, which window features require.
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							LayoutInflater factory = LayoutInflater.from(context);
							View view_main = factory.inflate(R.layout.home_custom_betfair_back_lay_layout, null);
							LinearLayout linearLayout = (LinearLayout)view_main.findViewById(R.id.custom_dialog_main_content);
							linearLayout.setBackgroundColor(context.getResources().getColor(R.color.no_color));
							TextView txt_lay = (TextView)view_main.findViewById(R.id.txt_change_bettting_possiblity_title);
							final TextView txt_availablecoins = (TextView)view_main.findViewById(R.id.txt_back_lay_Dialog_availablecoins);
							TextView txt_odds = (TextView)view_main.findViewById(R.id.txt_back_lay_Dialog_odds);
							TextView txt_oddst = (TextView)view_main.findViewById(R.id.txt_back_lay_Dialog_oddst);
							TextView txt_betagainst = (TextView)view_main.findViewById(R.id.txt_back_lay_Dialog_betfor);
							final TextView txt_liability = (TextView)view_main.findViewById(R.id.txt_back_lay_Dialog_liability);
							final EditText edt_stakes = (EditText)view_main.findViewById(R.id.edt_back_lay_Dialog_stakes);
							final TextView txt_profit = (TextView)view_main.findViewById(R.id.txt_back_lay_Dialog_profit);  
							final Button btn_placebet = (Button)view_main.findViewById(R.id.btn_back_lay_Dialog_placebet);

							if (is_pro_event_subscribed){
								if(ZalmeTorApplication.mPrefs.contains("auth_token"))
								{
									txt_availablecoins.setText(ZalmeTorApplication.mPrefs.getString("pro_event_subscription_coins", ""));
								}
							}else {
								if(ZalmeTorApplication.mPrefs.contains("auth_token"))
								{
									txt_availablecoins.setText(ZalmeTorApplication.mPrefs.getString("coins", ""));
								}
							}
							// Uses the same innings mapping as the yes side, so 5 also reads as
							// fourth.
							int innings= Integer.parseInt(map.get("innings"));
							String innsString="";
							if(innings==1)
							{
								innsString="first";
							}
							else if(innings==2)
							{
								innsString="second";
							}
							else if(innings==3)
							{
								innsString="third";
							}
							else
							{
								innsString="fourth";
							}
							// For example, no_run "155" over 20 overs in innings 2 reads "20 overs
							// score will be less than 155 in second innings".
							txt_lay.setText(map.get("overs")+" overs score will be less than "+map.get("no_run")+" in "+innsString+ " innings");
							txt_odds.setVisibility(View.GONE);
							txt_oddst.setVisibility(View.GONE);
							txt_betagainst.setVisibility(View.GONE);
							dialog.setView(view_main);
							View view = factory.inflate(R.layout.home_custom_dialog_betfair_header_layout, null);
							RelativeLayout relativeLayout_title =  (RelativeLayout)view.findViewById(R.id.custom_dialog_title_content);
							final TextView txt_dialog_title =(TextView)view.findViewById(R.id.txt_dialog_back_lay_title);
							final Button btn_dialog_cancel = (Button)view.findViewById(R.id.btn_back_lay_Dialog_cancel);
							final ImageView view1 = (ImageView) view.findViewById(R.id.matchProImageView);
							final ProgressBar progressBar_dialog = (ProgressBar) view.findViewById(R.id.progressBar_back_lay_Dialog);
							relativeLayout_title.setBackgroundColor(context.getResources().getColor(R.color.no_color));
							txt_dialog_title.setText("  Enter Session Stakes");
							dialog.setCustomTitle(view);
							if (!context.isFinishing()) {
								dialog.show();
							}
							edt_stakes.addTextChangedListener(new TextWatcher() {

								@Override
								public void onTextChanged(CharSequence s, int start, int before, int count)
								{
									btn_placebet.setBackgroundResource(R.color.White);
									if(s.length() >=3)
									{
										btn_placebet.setEnabled(true);
										try
										{
											// The no side sets liability to stake times (2.0 - 1)
											// and profit to the stake, which also gives 300 and
											// 300 for a 300 stake. Only the order of the two
											// formulas differs from the yes side.
											long stakes_value = Long.parseLong(edt_stakes.getText().toString());
											//if multiple of 100 stakes are entered then change potential profit value
											if(stakes_value%100==0)
											{
												double odds_value = Double.parseDouble("2.0");
												long liability_value = (long) (stakes_value * ( odds_value - 1));
												long profit_value = stakes_value;
												DecimalFormat df = new DecimalFormat("#.##");
												liability_value = Long.valueOf(df.format(liability_value));
												profit_value = Long.valueOf(df.format(profit_value));
												txt_liability.setText(""+liability_value);
												txt_profit.setText(""+profit_value);
											}
											else
											{
												if(dialog.isShowing())
												{
													Toast toast = Toast.makeText(context, "Please Enter the Stake multiple of 100", Toast.LENGTH_SHORT);
													toast.setGravity(Gravity.TOP, 0, 0);
													toast.show();
												}
											}
										}
										catch(NumberFormatException e)
										{
											// Unparsable text resets the preview to 0 and 0;
											// unlike the yes side, nothing is logged.
											long stakes_value = 0;
											double odds_value = Double.parseDouble("2.0");
											long liability_value = (long) (stakes_value * ( odds_value - 1));
											long profit_value = stakes_value;
											txt_liability.setText(""+liability_value);
											txt_profit.setText(""+profit_value);
										}
									}
									else
										btn_placebet.setEnabled(false);
								
						        	
								}

								@Override
								public void beforeTextChanged(CharSequence arg0, int arg1,
										int arg2, int arg3) {

								}
								@Override
								public void afterTextChanged(Editable arg0) {

								}
							});


							btn_placebet.setOnClickListener(new View.OnClickListener()
							{

								@Override
								public void onClick(View arg0)
								{
									// Applies the same checks and sends the same request as the
									// yes side. The body differs only in runs, taken from no_run,
									// and the action "no".
									progressBar_dialog.setVisibility(View.VISIBLE);
									btn_placebet.setBackgroundResource(R.color.lightBlue);

									try
									{
										long  stakes_valueTocheck=Long.parseLong(edt_stakes.getText().toString());
										if(stakes_valueTocheck%100==0&&stakes_valueTocheck!=0)
										{
											if(Helper.isNetworkConnected(context))
											{

													final String stakesString=edt_stakes.getText().toString();
													final String profitString=txt_profit.getText().toString();
													btn_placebet.setEnabled(false); // one bet a tap: the dialog closes when it is answered
													new AsyncTask<String , Void, Boolean>()
													{
														JSONObject jsonplacebet;
														boolean stakes=false;
														String userupdatescoins,status="",message="",success="";

														@Override
														protected Boolean doInBackground(String... params)
														{
															if(stakesString.equals(""))
															{
																stakes=true;
															}
															else
															{
																try
																{
																	// The body uses the same keys as the yes request, so
																	// the server tells the sides apart by actions and
																	// runs.
																	JSONObject parent = new JSONObject();
																	parent.put("coins_debited", Long.parseLong(stakesString));
																	parent.put("match_id",map.get("match_id"));
																	parent.put("session_id", map.get("session_id"));
																	parent.put("session_run_id", map.get("session_run_id"));
																	parent.put("runs", map.get("no_run"));
																	parent.put("actions","no");

																	Log.e("msg", ""+ parent.toString());
																	JSONparser jParser= new JSONparser(context, "zalmetor_placebet");


																	String url = "";
																	// Endpoint choice matches the yes side: a non-null
																	// matchCoin selects v2.
																	if(matchCoin!=null) {
																		url = "https://betting.example/api/v2/pro_event_session_bet_slips?auth_token=" + auth_token;
																	}else{
																		url = "https://betting.example/api/v1/session_bet_slips.json?auth_token=" + auth_token;
																	}

																	// log the endpoint without the auth token
																	Log.e("msg", ""+ url.split("\\?")[0]);
																	String result = jParser.setJSONtourl(parent, url);

																	Log.e("Response>", ""+ result);

																	if (result!=null)
																	{
																		jsonplacebet = new JSONObject(result);
																		if(jsonplacebet!=null)
																		{
																			// Copies the bet_slip fields into map in the same
																			// way as the yes side, so sharing works for either
																			// side.
																			userupdatescoins=Helper.getSafeStringObjectFromJson(jsonplacebet,"balance");
																			JSONObject betslipjson=Helper.getSafeObjectFromJson(jsonplacebet,"bet_slip");
																			if(betslipjson!=null)
																			{
																				map.put("actions",betslipjson.getString("action"));
																				map.put("stake",betslipjson.getString("coins_debited"));
																				map.put("liability",betslipjson.getString("coins_debited"));
																				map.put("odds","2.0");
																				map.put("potential_profit",profitString);
																			}
																			status=Helper.getSafeStringObjectFromJson(jsonplacebet, "status");
																			success =Helper.getSafeStringObjectFromJson(jsonplacebet, "success");
																			message=Helper.getSafeStringObjectFromJson(jsonplacebet, "message");
																		}
																	}

																} catch (JSONException e)
																{
																	e.printStackTrace();
																} catch (ClientProtocolException e)
																{
																	e.printStackTrace();
																} catch (IOException e)
																{
																	e.printStackTrace();
																}
															}
															return null;
														}

														@SuppressLint("NewApi") @Override
														protected void onPostExecute(Boolean result)
														{
															super.onPostExecute(result);
															progressBar_dialog.setVisibility(View.INVISIBLE);
															if(stakes)
															{
																Toast toast = Toast.makeText(context, "Please Enter the Stake", Toast.LENGTH_SHORT);
																toast.setGravity(Gravity.TOP, 0, 0);
																toast.show();

															}
															else
															{
																if(jsonplacebet != null)
																{
																	// Same success rule as the yes side. The balance
																	// branches are ordered the other way round but store
																	// the same keys.
																	if ((status.equals(""))&&(success.equals("")))
																	{
																		placebet = true;


																		if(!is_pro_event_subscribed)
																		{
																			if(ZalmeTorApplication.mPrefs.contains("coins"))
																			{
																				ZalmeTorApplication.appEditor.putString("coins",userupdatescoins);
																				ZalmeTorApplication.appEditor.commit();
																				Intent refreshIntent = new Intent();
																				refreshIntent.setAction("Action_betplace");
																				context.sendBroadcast(refreshIntent);
																			}
																		}else
																		{
																			if(ZalmeTorApplication.mPrefs.contains("pro_event_subscription_coins"))
																			{
																				ZalmeTorApplication.appEditor.putString("pro_event_subscription_coins",userupdatescoins);
																				ZalmeTorApplication.appEditor.commit();
																			}

																		}


																		// Dismissed before the check, so the confirmation
																		// and share dialog always follow a success.
																		dialog.dismiss();
																		if(!dialog.isShowing()&&placebet)
																		{

																			Toast toast = Toast.makeText(context, "Bet has been placed", Toast.LENGTH_SHORT);
																			toast.setGravity(Gravity.TOP, 0, 0);

																			toast.show();
																			placebet = false;
																			DialogFragment shareDialog = new NoticeDialogFragment(map);
																			shareDialog.show(((FragmentActivity) context) .getSupportFragmentManager(), "SharingDialogFragment");

																		}
																	}
																	else
																	{
																		dialog.dismiss();
																		Toast toast = Toast.makeText(context,""+ message, Toast.LENGTH_SHORT);
																		toast.setGravity(Gravity.CENTER, 0, 0);
																		toast.show();
																	}
																}
																else
																{
																	Toast toast = Toast.makeText(context,"Something Went Wrong", Toast.LENGTH_SHORT);
																	toast.setGravity(Gravity.CENTER, 0, 0);
																	toast.show();
																	dialog.dismiss();
																}
															}
														}
													}.execute();

											}
											else
											{
												// Offline: the progress bar and button colour are
												// restored and nothing is posted.
												progressBar_dialog.setVisibility(View.INVISIBLE);
												btn_placebet.setBackgroundResource(R.color.White);
												Helper.noConnection(context);
												
											}
										}
										else 
										{
											if(dialog.isShowing())
											{
												progressBar_dialog.setVisibility(View.INVISIBLE);
												Toast toast = Toast.makeText(context, "Please Enter the Stake multiple of 100", Toast.LENGTH_SHORT);
												toast.setGravity(Gravity.TOP, 0, 0);
												toast.show();
											}
										}
									}
									catch(NumberFormatException e)
									{
										e.printStackTrace();
										progressBar_dialog.setVisibility(View.INVISIBLE);
										Toast toast = Toast.makeText(context, "Please Enter the Stake", Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.TOP, 0, 0);
										toast.show();
									}
								}
							});
							// Closes the dialog without sending anything.
							btn_dialog_cancel.setOnClickListener(new  View.OnClickListener() 
							{
								@Override
								public void onClick(View arg0)
								{
									dialog.dismiss();
								}
							});
						}
						else if(btnno_session.getText().equals("")||!map.get("can_no").equals("false"))
						{
						}
					}

					else
					{
						// Prefs exist but there is no auth_token, so the user is sent to log in.
						Intent loginintent=new Intent(context,LoginActivity.class);
						context.startActivity(loginintent);
					}
				}
				else
				{
					// A missing preferences object is handled the same way.
					Intent loginintent=new Intent(context,LoginActivity.class);
					context.startActivity(loginintent);
				}
			}
		});

		return convertView;
	}

	/**
	 * Reports the row as not enabled for any position. The yes and no buttons keep their own click
	 * listeners.
	 */
	@Override
	public boolean isEnabled(int position) 
	{
		return false;
	}
	/**
	 * Plain AlertDialog subclass with the default theme, built from the static context.
	 */
	class MyDialog extends AlertDialog 
	{

		public MyDialog(Context ctx)
		{
			super(ctx);
		}
	}


	/**
	 * Share prompt shown after a placed bet, offering Facebook and Twitter. It keeps the bet map
	 * in its arguments Bundle so that a recreated fragment gets the map back.
	 */
	public static class NoticeDialogFragment extends DialogFragment {
		HashMap<String, String> map;

		/** For the framework, which makes the dialog again after a rotation or a restored process. */
		public NoticeDialogFragment() {
		}

		/**
		 * HashMap is Serializable, so the map goes into the arguments directly.
		 */
		public NoticeDialogFragment(HashMap<String, String> map1){
			Bundle args = new Bundle();
			args.putSerializable("map", map1);
			setArguments(args);
		}

		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Reads the map back from the arguments on every creation, including after recreation
			// through the no-argument constructor.
			map = (HashMap<String, String>) getArguments().getSerializable("map");
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.popup_theme));
			// Inflates with the outer static context rather than with getActivity().
			LayoutInflater mInflater = LayoutInflater.from(context);
			View dialogView = mInflater.inflate(R.layout.custom_dialog_layout, null, false);
			builder.setView(dialogView);
			// The dialog's only button is labelled Cancel and just dismisses it.
			builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			// Facebook needs a network. The handler dismisses the dialog and shares this
			// fragment's map.
			dialogView.findViewById(R.id.share_on_facebook).setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					if(Helper.isNetworkConnected(context)) {

						dismiss();

						shareDataWithFB(map);

					}else {
						Helper.noConnection(context);
					}
				}
			});

			// Twitter dismisses without a network check here, because clickToShareOnTwitter makes
			// its own check. That method reads the outer static map, not this fragment's copy.
			dialogView.findViewById(R.id.share_on_twitter).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
						dismiss();

						clickToShareOnTwitter();
					
				}
			});
			return builder.create();
		}
	}



	/**
	 * Cached child views, stored as the row's tag so a recycled row skips the lookups.
	 */
	class ViewHolder 
	{
		ImageView chart_image;
		TextView txt_session_name;
		Button yes, no;
		
		RelativeLayout relativelayout_main;
		FrameLayout relativelayout_main_btn_yes,relativelayout_main_btn_no;
		
		View view_main_semi_transparent;
		View view_yes_semi_transparent;
		View view_no_semi_transparent;

	}


	/**
	 * Shares an Open Graph "zalmetor:place" action with the bet as its preview object. Nothing
	 * happens when the share dialog cannot show Open Graph content.
	 */
	private static void shareDataWithFB(HashMap<String, String> map) {


		// The values come from the session map plus the keys added after a successful bet. actions
		// must be set, or the equals below throws.
		String m_batteam_name = map.get("batteamname");
		String title=map.get("title");
		String market_type = map.get("betfair_market_type");
		String y_r = map.get("yes_run");
		String n_r = map.get("no_run");
		String overs = map.get("overs");
		String bet_action=map.get("actions");
		String liability=map.get("liability");
		String stake=map.get("stake");
		String profit = map.get("potential_profit");
		String photo=map.get("photo");
		if (ShareDialog.canShow(ShareOpenGraphContent.class))
		{
			String tournament_title;
			// For example, actions "yes", batteamname "A", yes_run "160" and overs "20" give "A
			// will score greater than or equal to 160 in 20 overs".
			if (bet_action.equals("yes")) {
				tournament_title = m_batteam_name + " will score greater than or equal to " + y_r + " in " + overs + " overs";

			} else {
				tournament_title = m_batteam_name + " will score less than " + n_r + " in " + overs + " overs";

			} 

			
			ShareOpenGraphObject object =  new ShareOpenGraphObject.Builder()
			.putString("og:type", "zalmetor:bet")
			.putString("og:title", tournament_title)
			.putString("og:description", market_type)
			.putString("og:description", " stake : "+stake+"\t liability : "+liability+ "\t profit : "+profit)
			.putString("og:image", photo)
			.build();


			ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
			.setActionType("zalmetor:place")
			.putObject("bet", object)
			.build();

			ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
			.setPreviewPropertyName("bet")
			.setAction(action)
			.build();
			// Shown through the static context.
			ShareDialog.show(context, content);

		}


	}


	/**
	 * Tweets the last placed bet through mTwitter using the static map. It needs a yes or no tap
	 * to have set map and the bet response to have filled actions, stake and potential_profit,
	 * because the code parses and compares them directly. Without a network it only shows the
	 * no-connection notice.
	 */
	public static void clickToShareOnTwitter()
	{

		if(Helper.isNetworkConnected(context)){
			String odds = map.get("odds");
			String tournament_title=map.get("match_title");
			String m_batteam_name = map.get("batteamname");
			String market_type = map.get("betfair_market_type");
			String title=map.get("title");
			String y_r=map.get("yes_run");
			String n_r=map.get("no_run");
			String overs=map.get("overs");
			String bet_action=map.get("actions");
			// Both values parse as doubles and are cast to int in the text, so "300" prints as 300
			// and any fraction is dropped.
			double potential_profit =Double.parseDouble(map.get("potential_profit"));
			double stake =Double.parseDouble(map.get("stake"));
		
		long currenttime = System.currentTimeMillis();
			Date date = new Date(currenttime);
			// Twelve-hour time with an AM/PM marker in the device's default zone, such as "07:45
			// PM ", trailing space included.
			SimpleDateFormat outputFmt = new SimpleDateFormat("hh:mm a ");
			outputFmt.setTimeZone(TimeZone.getDefault());
			String msg = "";
			// Only the bet clause differs between the sides: yes uses yes_run with "greater than
			// or equal to", and no uses no_run with "less than".
			if(bet_action.equals("yes"))
			{
				msg = "#ZalmeTor "+outputFmt.format(date)+", I just placed a bet in"+tournament_title+" in Lagai Khai ,"
						+m_batteam_name+" will score greater than or equal to "+y_r+" in "+overs+" overs"
								+" for "+(int)stake+" stake. Potential profit "+(int)potential_profit;

			}
			else
			{
				msg = "#ZalmeTor "+outputFmt.format(date)+", I just placed a bet in"+tournament_title+" in Lagai Khai ,"
						+m_batteam_name+" will score less than "+n_r+" in "+overs+" overs"
								+" for "+(int)stake+" stake. Potential profit "+(int)potential_profit;
			}

			mTwitter.shareToTwitter(msg);
		}else{
			Helper.noConnection(context);
		}


	}
	/**
	 * Only forwards to performPublish.
	 */
	private void onClickPostStatusUpdate(HashMap<String, String> map) {
		performPublish(map);
	}

	/**
	 * Only logs canPresentShareDialog and does not read map.
	 */
	@SuppressLint("DefaultLocale")
	private void postStatusUpdate(HashMap<String, String> map) {
		Log.e(TAG, "---canPresetShareDialog:  " + canPresentShareDialog);
	}


	/**
	 * Opens a Facebook feed WebDialog describing the bet when a current AccessToken exists; with
	 * none it does nothing. Any exception while building or showing the dialog is only printed.
	 */
	@SuppressLint("DefaultLocale")
	private void publishStoryUsinAPI(HashMap<String, String> map) {
		try {

		String odds = map.get("odds");
		String tournament_title = map.get("match_title");
		String m_batteam_name = map.get("batteamname");
		String market_type = map.get("betfair_market_type");
		String session_title = map.get("title");
		String y_r = map.get("yes_run");
		String n_r = map.get("no_run");
		String overs = map.get("overs");
		String bet_action = map.get("actions");
		String liability = map.get("liability");
		String stake = map.get("stake");
		String profit = map.get("potential_profit");
		String imageURL =map.get("photo");

		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if(accessToken != null)
		{
			String title = "I just placed a bet in " + tournament_title + " with Lagai Khai";

			Bundle postParams = new Bundle();

			// The post name is the same bet sentence used for the Open Graph share: yes_run with
			// "greater than or equal to", or no_run with "less than".
			if(bet_action.equals("yes"))
			{
				postParams.putString("name", m_batteam_name + " will score greater than or equal to " + y_r + " in " + overs + " overs");
			}
			else
			{

				postParams.putString("name", m_batteam_name + " will score less than " + n_r + " in " + overs + " overs");
			}
			
			// For example, "Stake: 300 | Liability: 300 | Profit: 300".
			String caption = "Stake: " + stake + " | Liability: " + liability + " | Profit: " + profit;

			postParams.putString("caption", caption);

			postParams.putString("description", title);

			// Both links go under the same Bundle key, so when match_id is present the match link
			// replaces the tournament link.
			if(map.get("tournament_id")!=null)
			{
				postParams.putString("link", "http://betting.example/tournaments/" + map.get("tournament_id"));
			}
			if(map.get("match_id")!=null)
			{
				postParams.putString("link", "http://betting.example/matches/" + map.get("match_id"));
			}
		 
			postParams.putString("picture", imageURL);

			new WebDialog.Builder(context, AccessToken.getCurrentAccessToken().getUserId(), postParams).setOnCompleteListener(new WebDialog.OnCompleteListener()
			{

				@Override
				public void onComplete(Bundle values, FacebookException error) {
					// A post_id means the post went through. No error but no post_id is reported
					// as cancelled.
					if (error == null)
					{
						final String postId = values.getString("post_id");
						if (postId != null) {
							Toast.makeText(context,
									"Bet has been shared on Facebook.",
									Toast.LENGTH_SHORT).show();

						} else {
							// User clicked the Cancel button
							Toast.makeText(context.getApplicationContext(), 
									"Publish cancelled", 
									Toast.LENGTH_SHORT).show();
						}
					} else if (error instanceof FacebookOperationCanceledException) {
						// User clicked the "x" button
						Toast.makeText(context.getApplicationContext(), 
								"Publish cancelled", 
								Toast.LENGTH_SHORT).show();
					} else {
						// Generic, ex: network error
						Toast.makeText(context.getApplicationContext(), 
								"Error posting story", 
								Toast.LENGTH_SHORT).show();
					}

				}

			}).build().show();

		}
		} catch(Exception e1)
		{
			e1.printStackTrace();
		}
		
	}


	/**
	 * Branches on the current AccessToken. With a null token string it calls postStatusUpdate,
	 * whatever hasPublishPermission returns. With a non-null token string, or with no token at
	 * all, it calls getFBLoginThenShare.
	 */
	private void performPublish( HashMap<String, String> map) {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null) {
			if (accessToken.getToken() == null) {
				if (hasPublishPermission()) {
					postStatusUpdate(map);
				} else {
					postStatusUpdate(map);
				}
			} else {
				getFBLoginThenShare(map);
			}
			Log.i(TAG,"--- perFormePublish Session is not null ---");
		} else {
			getFBLoginThenShare(map);
		}
	}


	/**
	 * True only when a current token exists and its permissions include publish_actions.
	 */
	private boolean hasPublishPermission() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null && accessToken.getPermissions().contains("publish_actions");
	}

	/**
	 * Calls publishStoryUsinAPI only when a current AccessToken exists and its getToken() returns
	 * null.
	 */
	private void getFBLoginThenShare(HashMap<String, String> map) {
		Log.i(TAG,"--- Pressed getFbLoginTenShare ---");
		if(AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getToken()== null) {
			if(AccessToken.getCurrentAccessToken() != null)
			{
				publishStoryUsinAPI(map);
			}
		}
	}


}
