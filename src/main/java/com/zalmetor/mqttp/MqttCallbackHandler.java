/*
 * Receives MQTT events from the Paho client and turns them into app-wide Android broadcasts.
 * messageArrived parses each payload as JSON, picks a broadcast action and extra key from its
 * "type" field, and sends the raw payload text. Voice commentary is also passed to
 * AdvanceCommentaryManager.speak. A lost connection is announced with a bare
 * "mqtt_connection_state" broadcast, and delivery confirmations are ignored.
 */
package com.zalmetor.mqttp;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalmetor.helper.Helper;
import com.zalmetor.singleton.AdvanceCommentaryManager;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;

public class MqttCallbackHandler implements MqttCallback
{

	/**
	 * Used to send every broadcast this handler makes.
	 */
	private Context context;
	private String clientHandle;
	
	
    public MqttCallbackHandler(Context context, String clientHandle) {
        this.context = context;
        this.clientHandle = clientHandle;
    }
	
	@Override
	public void connectionLost(Throwable cause) {
		// Carries no extras, so receivers learn only that the connection dropped, not why.
		context.sendBroadcast(new Intent("mqtt_connection_state"));
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {


	}

	@Override
	public void messageArrived(String topic, MqttMessage message) 
		throws Exception {
		
        String[] resultString = new String[2];
        // Decoded with the platform default charset; this text is what every branch forwards
        // unchanged.
        resultString[0] = new String(message.getPayload());
        resultString[1] = topic + ";qos:" + message.getQos() + ";retained:"
                + message.isRetained();
        
        Log.i("Json data", ""+resultString[0]);
        // A payload that is not a JSON object throws here, before any broadcast, and the exception
        // leaves messageArrived.
        JSONObject commentaryObject = new JSONObject(resultString[0]);
        
        String Type = Helper.getSafeStringObjectFromJson(commentaryObject,"type");
        
        // Route the payload to the broadcast matching its message type
        Intent myIntent = new Intent();
        // Types are compared ignoring case, so "Wall" and "wall" route the same way.
        if(Type.equalsIgnoreCase("commentary"))
        {
        	myIntent.setAction("Live_Commentary_Updates_Br");
        	myIntent.putExtra("commentary", resultString[0]);
        	Log.e("msg: ", "Send Broadcast is called for Commentry updates");

        }
        else if(Type.equalsIgnoreCase("tip_room_message"))
        {
            myIntent.setAction("Live_Tip_Room_Updates_Br");
            myIntent.putExtra("tip_room_message", resultString[0]);
            Log.e("msg: ", "Send Broadcast is called for chat updates");
        }
        else if(Type.equalsIgnoreCase("wall"))
        {
        	myIntent.setAction("Live_Chatting_Updates_Br");
        	myIntent.putExtra("wall_message", resultString[0]);
        	Log.e("msg: ", "Send Broadcast is called for chat updates");
        }else if(Type.equalsIgnoreCase("cricket_running_commentary"))
        {
            // Both cricket commentary types share the "Odds_Updates" action and "odds" extra, so
            // receivers cannot tell them apart by action.
            myIntent.setAction("Odds_Updates");
            myIntent.putExtra("odds", resultString[0]);
            Log.e("msg: ", "Send Broadcast is called for heroic_commentary updates");
        }
        else if(Type.equalsIgnoreCase("cricket_voice_commentary"))
        {
            myIntent.setAction("Odds_Updates");
            myIntent.putExtra("odds", resultString[0]);
            // Spoken before the broadcast is sent.
            AdvanceCommentaryManager.speak(resultString[0]);
            Log.e("msg: ", "Send Broadcast is called for heroic_commentary updates");
        }
        else
        {
        	// Every type not matched above lands here.
        	myIntent.setAction("Action_Pubnub");
            myIntent.putExtra("PubnubMsg", resultString[0]);
            Log.e("msg: ", "Send Broadcast is called for score/odds updates");
        }
        
        
		context.sendBroadcast(myIntent);
	}

	
}
