/*
 * Receives Google Cloud Messaging intents and turns the deleted-messages and ordinary message
 * types into a notification; any other type, and an intent with empty extras, is dropped.
 * sendNotification reads title, message, sound and match_id from the extras. It builds a
 * custom-layout notification whose tap opens the match market screen for that match, or the
 * dashboard when no match id is given. IntentService handles the intents on its worker thread, one
 * at a time.
 */
package com.zalmetor.gcm;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zalmetor.DashBoardActivity;
import com.zalmetor.R;
import com.zalmetor.matchmarket.MatchMarketHomeActivity;

import java.util.Date;

public class GCMIntentService extends IntentService {
	NotificationCompat.Builder nBuilder;
	NotificationManager nManager;
	
	 static final int NOTIFICATION_ID = 0;  
	 
    public GCMIntentService() {
        super("GCMIntentService");
    }
  
 
  
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        Log.e("Extras", extras.toString());
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type; send errors and
             * unknown message types are ignored.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
            	// A deleted-messages notice goes through the same builder, so its text comes from
            	// whatever title and message keys it carries.
            	sendNotification(extras);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
                // Post notification of received message.
            	
            	
            	Log.e("Notification Data", ""+extras.toString());
            	
            	
            	sendNotification(extras);
               
            }
        }
    }
  
	@SuppressLint("NewApi")
	private void sendNotification(Bundle extras) {
	  if (extras!=null) {
		  
		  Log.e("Notification Data", ""+extras.toString());
		   
		                   String message = extras.getString("message");
		   	   			   String title = extras.getString("title");
		   	   			   String sound = extras.getString("sound");
		   	   			   
		   	   			   String matchid = extras.getString("match_id");
					
		   	   			   
		   	   			  Log.e("Push notification received>>--","---Match_Id -- " + matchid);
		   	   			PendingIntent contentIntent;
		   	   			
		   	   		   // A null or empty match_id sends the tap to the dashboard instead.
		   	   		   if (matchid != null && !(matchid.equals(""))) {
		   	   			 
		   	   			 Intent notificationIntent = new Intent(GCMIntentService.this, MatchMarketHomeActivity.class); 	
		   	   			 notificationIntent.putExtra("match_id", matchid);
		   	   			 notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			   			 // The match id, parsed as an int, is the request code, so each match
			   			 // keeps its own PendingIntent. With FLAG_UPDATE_CURRENT, a second push
			   			 // for match 42 reuses code 42 and replaces the extras of the first.
			   			 contentIntent = PendingIntent.getActivity(GCMIntentService.this, Integer.parseInt(matchid), notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			    		
		   	   			}else {
		   	   		 
		   	   		  
		   	   			 Intent notificationIntent = new Intent(GCMIntentService.this, DashBoardActivity.class);
		   	   			 notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		   			 // The current time in milliseconds, cast to int, keeps only its low 32 bits.
		   			 // Taps built at different milliseconds get different request codes unless
		   			 // those bits coincide.
		   			 contentIntent = PendingIntent.getActivity(GCMIntentService.this, (int) new Date().getTime(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		   		
		   	   		}
		   			 
		   	   			Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.zalmetor_icon);
		   	   			
		   	   			// Create the custom view
		   	   			RemoteViews myContentView = new RemoteViews(getPackageName(), R.layout.removeview_layout_custom_notification);
		   	            // The custom layout shows the icon, title and message. Prefixing with an
		   	            // empty string turns a null message into the text "null".
		   	            myContentView.setImageViewBitmap(R.id.img_notigication_large_icon, largeIcon);
		   	            myContentView.setTextViewText(R.id.txt_notification_title, title);
		   	            myContentView.setTextViewText(R.id.txt_notification_content, ""+message);
		   	          
		   	            
		   	            
		   	   			
		   	   			 NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		   	   			 Notification notification = builder .setContentIntent(contentIntent)
		   	   					.setContentTitle(title)
		   	   					.setContentText(message)
		   	   					.setSmallIcon(R.drawable.zalmetor_icon)
		   	   					.setWhen(System.currentTimeMillis())
		   	   					.setContent(myContentView)
								 .setAutoCancel(true)
		   	   					.build();
		   	   			// User has tapped the notification, hide it.
	   	   		        notification.flags = Notification.FLAG_AUTO_CANCEL;
	   	   		        
		   	   			 if (sound != null) {
		   	   				 notification.defaults |= Notification.DEFAULT_VIBRATE;
		   	   				 String sound_string = "android.resource://" + this.getPackageName() + "/" + "raw/" + sound;
		   	   				 notification.sound = Uri.parse(sound_string);
		   	   			 }else {
		   	   				 notification.defaults |= Notification.DEFAULT_SOUND;
		   	 		         notification.defaults |= Notification.DEFAULT_VIBRATE;
		   	   			 }
		   	   			 
		   	   			 String ns = NOTIFICATION_SERVICE;
		   	   			NotificationManager mNotificationManager = (NotificationManager)getSystemService(ns);
		 	   			// With the fixed id 1, each new push replaces the notification still shown
		 	   			// from an earlier one.
		 	   			mNotificationManager.notify(1, notification);
		   
       

	  } else {
		  
		  String mId = extras.getString("match_id");
		  Log.e("Push notification opened>>","Matchid:" + mId);
		  
		  if (mId != null && !(mId.equals("")) ) {
     	    	
     	    		Intent i = new Intent(this, MatchMarketHomeActivity.class);
					i.putExtra("match_id", mId);
     				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
     				startActivity(i);
     	    	 
     		 
     		 } else {
     		 
     		     Intent i = new Intent(this, DashBoardActivity.class);
				 i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
  				 startActivity(i);

     	    }
     
	   }
		  
	 }
	
   }
