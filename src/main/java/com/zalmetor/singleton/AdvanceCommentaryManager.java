/*
 * Reads per-match voice commentary aloud and manages the MQTT subscription that delivers it.
 * Everything is static, and initialize must run first because it sets the context, the preference
 * file and the speech engine that every other method uses. speak turns one commentary JSON message
 * into speech in the stored locale. subscribeToChannel and unSubscribeToChannel re-read the match
 * id, change the MQTT subscription, update the subscribed flag, broadcast the new state and
 * persist it in the application preferences.
 */
package com.zalmetor.singleton;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import com.zalmetor.ZalmeTorApplication;
import com.zalmetor.helper.Helper;

import java.util.Locale;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvanceCommentaryManager implements TextToSpeech.OnInitListener {

    /**
     * Set by the engine's init callback, which arrives after initialize returns; until then speak
     * parses its input but says nothing.
     */
    private static boolean ready = false;
    private static boolean allowed;
    /**
     * Tracks the outcome of the last subscribe or unsubscribe call; when the MQTT call throws, it
     * is set back to the state from before that call.
     */
    private static boolean subscribed = false;
    private static TextToSpeech textToSpeech;
    private static Context context;
    /**
     * The key used to pick the spoken string inside the "android" object of each message,
     * defaulting to "hindi".
     */
    private static String locale;
    private static SharedPreferences sharedPreferences;
    private static String matchid;

    public static void initialize(Context mContext) {

        context = mContext;
        // Engine start-up is asynchronous, so the voice is fixed to Hindi (India) and ready is set
        // only when this listener reports SUCCESS.
        textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    textToSpeech.setLanguage(new Locale("hi", "IN"));
                    ready = true;
                } else {
                    ready = false;
                }
            }
        });
        sharedPreferences = context.getSharedPreferences("lagaokhao_login_pref", Context.MODE_PRIVATE);

        locale = sharedPreferences.getString("locale", "hindi");
        // Presence is checked in ZalmeTorApplication.mPrefs, but the id is read from this class's
        // preference file. When the key is absent, matchid keeps whatever it held before, which is
        // null on first run.
        if (ZalmeTorApplication.mPrefs.contains("voice_commentary_match_id")) {
            matchid = sharedPreferences.getString("voice_commentary_match_id", null);
        }

    }

    public static boolean isSubscribed() {
        return subscribed;
    }

    public static void allow(boolean allow) {
        allowed = allow;
    }

    /**
     * Uses the device default locale rather than Hindi, and runs only when an instance is
     * registered as a listener; initialize registers its own anonymous listener instead.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {

            textToSpeech.setLanguage(Locale.getDefault());
            ready = true;

        } else {
            ready = false;
        }

    }

    /**
     * Expects a message shaped like {"text":{"android":{"hindi":"Four runs"}}}; with locale
     * "hindi" it speaks "Four runs". QUEUE_FLUSH cuts off anything still being spoken. Malformed
     * JSON is caught and printed, so nothing is spoken and nothing is thrown.
     */
    public static void speak(String speach) {

        try {
            JSONObject object = new JSONObject(speach);
            JSONObject eventJsonObject = Helper.getSafeObjectFromJson(object, "text");
            JSONObject androidObject = Helper.getSafeObjectFromJson(eventJsonObject, "android");

            String eventSpeach = Helper.getSafeStringObjectFromJson(androidObject, locale);

            if (ready) {

                // The four-argument speak exists from API 21; older devices fall back to the
                // three-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    textToSpeech.speak(eventSpeach, TextToSpeech.QUEUE_FLUSH, null, null);
                } else {
                    textToSpeech.speak(eventSpeach, TextToSpeech.QUEUE_FLUSH, null);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Queues a silence of duration milliseconds after whatever is already queued, because
     * QUEUE_ADD does not flush.
     */
    public void pause(int duration) {
        textToSpeech.playSilence(duration, TextToSpeech.QUEUE_ADD, null);
    }

    /**
     * Frees the engine; speak will not work again until initialize builds a new one.
     */
    public void destroy() {
        textToSpeech.shutdown();
    }


    /**
     * Re-reads the locale and match id so that values saved after initialize take effect. It does
     * nothing unless the MQTT client exists, is connected and a match id is known.
     */
    public static void subscribeToChannel() {

        locale = sharedPreferences.getString("locale", "hindi");
        if (ZalmeTorApplication.mPrefs.contains("voice_commentary_match_id")) {
            matchid = sharedPreferences.getString("voice_commentary_match_id", null);
        }

        if (ZalmeTorApplication.client != null && ZalmeTorApplication.client.isConnected() && matchid != null) {

            try {
                // With match id 42 the topic is "zalmetor/42_cricket_voice_commentary", at QoS 0.
                ZalmeTorApplication.client.subscribe("zalmetor/" + matchid + "_cricket_voice_commentary", 0);
                subscribed = true;
                Intent intent = new Intent();
                // Subscribe and unsubscribe both send this same action; receivers tell them apart
                // by the boolean "Subscription" extra.
                intent.setAction("unSubscribedChannel");
                intent.putExtra("Subscription", true);
                context.sendBroadcast(intent);
                // commit writes synchronously, so the stored flag matches the new state before the
                // method returns.
                ZalmeTorApplication.appEditor.putBoolean("voice_commentary_subscribes", true).commit();
            } catch (MqttException e) {
                e.printStackTrace();


                subscribed = false;
            }

        }
    }

    /**
     * Unlike subscribeToChannel, this does not re-read the locale; it needs only the match id to
     * rebuild the topic name.
     */
    public static void unSubscribeToChannel() {

        if (ZalmeTorApplication.mPrefs.contains("voice_commentary_match_id")) {
            matchid = sharedPreferences.getString("voice_commentary_match_id", null);
        }

        if (ZalmeTorApplication.client != null && ZalmeTorApplication.client.isConnected() && matchid != null) {

            try {
                ZalmeTorApplication.client.unsubscribe("zalmetor/" + matchid + "_cricket_voice_commentary");
                subscribed = false;
                Intent intent = new Intent();
                intent.setAction("unSubscribedChannel");
                intent.putExtra("Subscription", false);
                context.sendBroadcast(intent);
                ZalmeTorApplication.appEditor.putBoolean("voice_commentary_subscribes", false).commit();
            } catch (MqttException e) {
                e.printStackTrace();
                subscribed = true;
            }

        }
    }


}
