/*
 * Receives broadcast intents whose actions start with com.cdo and forwards each recognized one to
 * Fabric Answers as a custom event, also writing a debug log line. onReceive initializes Fabric
 * with the Answers kit, then walks an if-else chain on the action string. Each branch builds an
 * event whose name is a fixed version prefix joined to a suffix, copies selected intent extras
 * into string attributes, and logs it. Actions with no matching branch are only written to the
 * debug log. No state is kept between broadcasts.
 */
package com.quaneto.flashlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;

/**
 * Each broadcast is handled on its own; onReceive reads no field other than TAG and writes none.
 */
public class BroadcastsFromCDO extends BroadcastReceiver {
    /**
     * Log tag used for every debug line written by onReceive.
     */
    private String TAG = "BROADCASTS FROM CDO";
    @Override
    public void onReceive(Context context, Intent intent) {
        // The action alone selects the branch, and equals is called on it, so each delivered
        // intent is expected to carry an action.
        String action = intent.getAction();
        String version =  "1.0.0.23";
        // Initializes Fabric with the Answers kit on every broadcast, before any branch calls
        // Answers.getInstance() to log its event.
        Fabric.with(context, new Answers());
        if(action.equals("com.cdo.ad.impression")){
            // A missing fill extra counts as filled (true) here, whereas the impression_error
            // branch defaults it to false.
            boolean fill = intent.getBooleanExtra("fill", true);
            // getStringExtra returns null when the sender left provider out, and that null is
            // passed on as the attribute value.
            String provider = intent.getStringExtra("provider");
            boolean reborn = intent.getBooleanExtra("reborn", false);
            // The event carries three attributes: status taken from fill, provider, and reborn,
            // which defaults to false when absent.
            CustomEvent customEvent = new CustomEvent(version+"_impression_ad");
            // Attributes are strings, so each boolean is concatenated with an empty string, giving
            // "true" or "false".
            customEvent.putCustomAttribute("status", ""+fill);
            customEvent.putCustomAttribute("provider", provider);
            customEvent.putCustomAttribute("reborn", ""+reborn);
            Log.d(TAG, "Sending ad impression to fabric."+" Provider="+provider+", fill="+fill+", reborn="+reborn);
            Answers.getInstance().logCustom(customEvent);
        }else if(action.equals("com.cdo.ad.fill_prio_success")){
            boolean fill = intent.getBooleanExtra("fill", true);
            String provider = intent.getStringExtra("provider");
            // A missing prio extra defaults to 0, so the attribute below reads prio0; a sent value
            // of 3 reads prio3.
            int prio = intent.getIntExtra("prio", 0);
            CustomEvent customEvent = new CustomEvent(version+"_fill_prio_success");
            customEvent.putCustomAttribute("prio", "prio"+prio);
            customEvent.putCustomAttribute("status", ""+fill);
            customEvent.putCustomAttribute("provider", provider);
            Log.d(TAG, "Sending ad stat to fabric."+" Provider="+provider+", fill="+fill);
            Answers.getInstance().logCustom(customEvent);
        }else if(action.equals("com.cdo.network.recovered")){
            CustomEvent customEvent = new CustomEvent(version+"_network_connected");
            Log.d(TAG, "Sending network recovered to fabric");
            Answers.getInstance().logCustom(customEvent);
        }
        else if(action.equals("com.cdo.network.started")) {
            CustomEvent customEvent = new CustomEvent(version+"_network_started");
            Log.d(TAG, "Sending network started to fabric");
            Answers.getInstance().logCustom(customEvent);
        }else if(action.equals("com.cdo.ad_too_old.stats")){
            CustomEvent customEvent = new CustomEvent(version+"_ad_too_old_reloading");
            Log.d(TAG, "Sending ad too old to fabric");
            Answers.getInstance().logCustom(customEvent);
        }
        else if(action.equals("com.cdo.service.stopped")){
            CustomEvent customEvent = new CustomEvent(version+"_service_stopped_2times_failed");
            Log.d(TAG, "Service stopped");
            Answers.getInstance().logCustom(customEvent);
        }else if(action.equals("com.cdo.service.started")){
            CustomEvent customEvent = new CustomEvent(version+"_service_started");
            Log.d(TAG, "Service started");
            Answers.getInstance().logCustom(customEvent);
        }else if(action.equals("com.cdo.ad.empty")){
            CustomEvent customEvent = new CustomEvent(version+"_ad_list_is_empty");
            Log.d(TAG, "Ad empty!");
            Answers.getInstance().logCustom(customEvent);
        }else if(action.equals("com.cdo.timer.start")){
            CustomEvent customEvent = new CustomEvent(version+"_timer_started");
            Log.d(TAG, "Timer start");
            Answers.getInstance().logCustom(customEvent);
        }else if(action.equals("com.cdo.ad.load")){
            CustomEvent customEvent = new CustomEvent(version+"_ad_load_started");
            Log.d(TAG, "Ad Loading");
            Answers.getInstance().logCustom(customEvent);
        }else if(action.equals("com.cdo.service.killed")){
            CustomEvent customEvent = new CustomEvent(version+"_service_killed");
            Log.d(TAG, "Service killed");
            Answers.getInstance().logCustom(customEvent);
        }else if(action.equals("com.cdo.ad.prio_mgr")){
            CustomEvent customEvent = new CustomEvent(version+"_prio_mgr_found_better_ad");
            customEvent.putCustomAttribute("class", intent.getStringExtra("classTag"));
            // A missing priority extra defaults to -1, which the concatenation turns into prio-1,
            // distinct from the prio0 that a sent 0 produces.
            customEvent.putCustomAttribute("priority", "prio"+intent.getIntExtra("priority", -1));
            customEvent.putCustomAttribute("message", intent.getStringExtra("message"));
            Answers.getInstance().logCustom(customEvent);
            Log.d(TAG, "Prio used event sent="+customEvent.toString());
        }else if(action.equals("com.cdo.ad.impression_error")){
            // fill is the only attribute of this event, and here it defaults to false when the
            // extra is absent.
            boolean fill = intent.getBooleanExtra("fill", false);
            String errorMsg = intent.getStringExtra("message");
            intent.putExtra("fill", false);
            intent.putExtra("message", errorMsg);
            CustomEvent customEvent = new CustomEvent(version+"_ad_impression_error='"+errorMsg+"'");
            customEvent.putCustomAttribute("status", ""+fill);
            Log.d(TAG, "Sending ad error to fabric."+" Error="+errorMsg);
            Answers.getInstance().logCustom(customEvent);
        }else if(action.equals("com.cdo.page.impression")){
            CustomEvent customEvent = new CustomEvent(version+"_page_impression");
            Answers.getInstance().logCustom(customEvent);
            Log.d(TAG, "Sending page impression to fabric");
        }else if(action.equals("com.cdo.rapporting.waterfall_entries")){
            // providerAndStatus is forwarded unparsed as a single attribute.
            String options = intent.getStringExtra("providerAndStatus");

            CustomEvent customEvent = new CustomEvent(version+"_waterfall_entries");
            customEvent.putCustomAttribute("provider_and_status", options);
            Answers.getInstance().logCustom(customEvent);
            Log.d(TAG, "Sending waterfall to fabric. providerAndStatus="+options);
        }
        else if(action.equals("com.cdo.ad.impression_time")){
            // The time extra is read as a String, so the sender must put it as a String; a numeric
            // extra under that key makes getStringExtra return null.
            String time = intent.getStringExtra("time");
            CustomEvent customEvent = new CustomEvent(version+"__impression_ad_time");
            customEvent.putCustomAttribute("time", time);
            Answers.getInstance().logCustom(customEvent);
            Log.d(TAG, "Sending ad time to fabric. Time="+time);
        }
        else if(action.equals("com.cdo.rapporting.waterfall_chain")){
            // classTag and methodTag feed attributes of the same name; the next branch reads the
            // same pair.
            String classTag = intent.getStringExtra("classTag");
            String methodTag = intent.getStringExtra("methodTag");
            CustomEvent customEvent = new CustomEvent(version+"_waterfall_chain");
            customEvent.putCustomAttribute("classTag", classTag);
            customEvent.putCustomAttribute("methodTag", methodTag);
            Answers.getInstance().logCustom(customEvent);
            Log.d(TAG, "Sending waterfall chain to fabric. classTag="+classTag+", methodTag="+methodTag);
        }else if(action.equals("com.cdo.rapporting.waterfall_status_loaders")) {
            String classTag = intent.getStringExtra("classTag");
            String methodTag = intent.getStringExtra("methodTag");
            CustomEvent customEvent = new CustomEvent(version+"_waterfall_status_loaders");
            customEvent.putCustomAttribute("classTag", classTag);
            customEvent.putCustomAttribute("methodTag", methodTag);
            Answers.getInstance().logCustom(customEvent);
            Log.d(TAG, "Sending waterfall loader status. ClassTag="+classTag+", MethodTag="+methodTag);
        }else if(action.equals("com.cdo.rapporting.waterfall")){
            // This action reads snake_case extra keys (class_tag, method_tag, start_end), unlike
            // the camelCase keys of the other waterfall branches, so senders must use these exact
            // names.
            String classTag = intent.getStringExtra("class_tag");
            String methodTag = intent.getStringExtra("method_tag");
            // start_end is reported under the attribute name status.
            String status = intent.getStringExtra("start_end");
            String result = intent.getStringExtra("result");
            CustomEvent customEvent = new CustomEvent(version+"_waterfall_status");
            customEvent.putCustomAttribute("class_tag", classTag);
            customEvent.putCustomAttribute("method_tag", methodTag);
            customEvent.putCustomAttribute("status", status);
            customEvent.putCustomAttribute("result", result);
            Answers.getInstance().logCustom(customEvent);
            Log.d(TAG, "Sending waterfall status="+status+", result="+result);
        }else if(action.equals("com.cdo.rapporting.waterfall_exceptions")) {
            // This branch and the three log branches below share one shape: classTag, methodTag
            // and one text extra. They differ only in the event suffix and in whether the third
            // extra is exception or message.
            String classTag = intent.getStringExtra("classTag");
            String methodTag = intent.getStringExtra("methodTag");
            String exception = intent.getStringExtra("exception");
            CustomEvent customEvent = new CustomEvent(version+"_waterfall_loader_exception");
            customEvent.putCustomAttribute("classTag", classTag);
            customEvent.putCustomAttribute("methodTag", methodTag);
            customEvent.putCustomAttribute("exception", exception);
            Answers.getInstance().logCustom(customEvent);
            Log.d(TAG, "Sending waterfall exception. exception="+exception);
        }else if(action.equals("com.cdo.rapporting.waterfall_logs")) {
            String classTag = intent.getStringExtra("classTag");
            String methodTag = intent.getStringExtra("methodTag");
            String message = intent.getStringExtra("message");
            CustomEvent customEvent = new CustomEvent(version+"_waterfall_logs");
            customEvent.putCustomAttribute("classTag", classTag);
            customEvent.putCustomAttribute("methodTag", methodTag);
            customEvent.putCustomAttribute("message", message);
            Answers.getInstance().logCustom(customEvent);
            Log.d(TAG, "Sending waterfall logs. message="+message);
        }else if(action.equals("com.cdo.rapporting.waterfall_dfp_logs")) {
            // Same extras and attributes as waterfall_logs; only the event suffix differs.
            String classTag = intent.getStringExtra("classTag");
            String methodTag = intent.getStringExtra("methodTag");
            String message = intent.getStringExtra("message");
            CustomEvent customEvent = new CustomEvent(version+"_waterfall_dfp_logs");
            customEvent.putCustomAttribute("classTag", classTag);
            customEvent.putCustomAttribute("methodTag", methodTag);
            customEvent.putCustomAttribute("message", message);
            Answers.getInstance().logCustom(customEvent);
            Log.d(TAG, "Sending waterfall dfp. message="+message);
        }else if(action.equals("com.cdo.rapporting.waterfall_facebook_logs")) {
            // Same extras and attributes as waterfall_logs; only the event suffix differs.
            String classTag = intent.getStringExtra("classTag");
            String methodTag = intent.getStringExtra("methodTag");
            String message = intent.getStringExtra("message");
            CustomEvent customEvent = new CustomEvent(version+"_waterfall_facebook_logs");
            customEvent.putCustomAttribute("classTag", classTag);
            customEvent.putCustomAttribute("methodTag", methodTag);
            customEvent.putCustomAttribute("message", message);
            Answers.getInstance().logCustom(customEvent);
            Log.d(TAG, "Sending waterfall facebook. message="+message);
        }
        else {
            // Actions without a branch are never sent to Answers, only written to the debug log.
            Log.d(TAG, ""+action);
        }
    }
}
