package com.zalmetor;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zalmetor.mqttp.MqttCallbackHandler;
import com.zalmetor.singleton.AdvanceCommentaryManager;
import com.zalmetor.singleton.DeviceManager;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds what every screen shares: the login preferences, the Volley queue and the MQTT client.
 * Screens subscribe their own match topics on the client; the app itself subscribes the score, odds
 * and session channels (those of PubnubService), whose messages MqttCallbackHandler sends out as
 * "Action_Pubnub".
 */
public class ZalmeTorApplication extends Application {

    private static final String TAG = ZalmeTorApplication.class.getSimpleName();

    // the preference file DeviceManager and AdvanceCommentaryManager also open by name
    private static final String PREF_NAME = "lagaokhao_login_pref";
    private static final String[] APP_TOPICS = {"zalmetor/odds", "zalmetor/scores", "zalmetor/session"};

    public static SharedPreferences mPrefs;
    public static SharedPreferences.Editor appEditor;
    public static volatile MqttClient client;
    private static RequestQueue requestQueue;
    // the app's topics and those the open screens subscribed, subscribed again on each (clean) reconnect
    private final Map<String, Integer> topics = new ConcurrentHashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();

        mPrefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        appEditor = mPrefs.edit();
        requestQueue = Volley.newRequestQueue(this);

        DeviceManager.initialize(this);
        AdvanceCommentaryManager.initialize(this);

        connectMqtt(true);
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    // Called from the red "retry" bar of the MQTT connection state.
    public void retryMqttConnection() {
        connectMqtt(false);
    }

    // Connects off the UI thread, then tells the screens the connection state. A new client (one per
    // application start) reports to this application; a retry reconnects the existing one.
    private void connectMqtt(final boolean newClient) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (ZalmeTorApplication.class) {
                    try {
                        if (newClient && client != null) {
                            closeQuietly(client);
                            client = null;
                        }
                        if (client == null) {
                            String brokerUrl = getString(R.string.mqtt_broker_url);
                            String clientId = MqttClient.generateClientId();
                            client = new MqttClient(brokerUrl, clientId, new MemoryPersistence()) {
                                @Override
                                public void subscribe(String topic, int qos) throws MqttException {
                                    super.subscribe(topic, qos);
                                    topics.put(topic, qos);
                                }

                                @Override
                                public void unsubscribe(String topic) throws MqttException {
                                    topics.remove(topic);
                                    super.unsubscribe(topic);
                                }
                            };
                            for (String topic : APP_TOPICS) {
                                topics.put(topic, 0);
                            }
                            client.setCallback(new MqttCallbackHandler(ZalmeTorApplication.this, brokerUrl + clientId));
                        }
                        if (!client.isConnected()) {
                            MqttConnectOptions options = new MqttConnectOptions();
                            options.setCleanSession(true);
                            client.connect(options);
                            for (Map.Entry<String, Integer> topic : topics.entrySet()) {
                                client.subscribe(topic.getKey(), topic.getValue());
                            }
                        }
                    } catch (MqttException e) {
                        Log.e(TAG, "MQTT connection failed", e);
                    }
                }
                sendBroadcast(new Intent("mqtt_connection_state"));
            }
        }).start();
    }

    private static void closeQuietly(MqttClient oldClient) {
        try {
            if (oldClient.isConnected()) {
                oldClient.disconnectForcibly(0, 1); // Paho would wait its whole 10 s timeout here
            }
            oldClient.close();
        } catch (MqttException e) {
            Log.e(TAG, "MQTT close failed", e);
        }
    }
}
