package io.caldelia.Model;

import com.crashlytics.android.Crashlytics;
import com.google.gson.annotations.SerializedName;

import io.caldelia.Util.GoogleAnalyticsHelper;
import io.caldelia.Util.AppSettings;

public class NotificationData extends BaseModel {

    public int id;
    public String key;
    public String title;
    public String text;

    public long scheduledTime;

    public long delay;

    @SerializedName("subsequent_delay")
    public long subsequentDelay; //The delay after the first send


    @SerializedName("should_repeat")
    public boolean shouldRepeat;

    @SerializedName("tab_to_open")
    public int tabToOpen;

    /**
     * Throws NullPointerException when text is null.
     */
    public boolean shouldShowTrackInfo() {

        return text.contains("TRACK_TITLE");
    }

    /**
     * The new_top_song key keeps one flag per id, for example "new_top_song_7_has_sent" for id 7,
     * while every other key has one "<key>_has_sent" flag for all its ids.
     */
    public boolean hasSent() {

        return key.equals("new_top_song") ?
                AppSettings.getInstance().prefs.getBoolean(String.format("%s_%s%s", key, id, "_has_sent"), false) :
                AppSettings.getInstance().prefs.getBoolean(key + "_has_sent", false);
    }

    /**
     * After the first send, a positive subsequentDelay replaces delay; a zero or negative value
     * keeps the original delay.
     */
    public long getPushDelay() {

        return hasSent() && subsequentDelay > 0 ? subsequentDelay : delay;
    }

    public boolean shouldSend() {

        boolean shouldSend = true;

        boolean hasSent = hasSent();

        // A delay of zero or less never counts as elapsed, so that notification is never sent.
        boolean timeElapsed = getPushDelay() > 0 && AppSettings.getInstance().getTimeSinceLaunch() >= getPushDelay();

        // If the analytics call throws, shouldSend already holds the computed result and is still
        // returned.
        try {
            // Send once the delay has passed, unless it was already sent and does not repeat
            shouldSend = timeElapsed && (shouldRepeat || !hasSent);

            GoogleAnalyticsHelper.sendLabeledEvent("Debug", String.format("%s: %s", key, shouldSend ? "Should send" : "Should Not Send"), String.format("Has sent: %b, Time has elapsed: %b, Should repeat: %b", hasSent, timeElapsed, shouldRepeat));

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return shouldSend;
    }

    /**
     * Same gate as shouldSend but without the elapsed-time check.
     */
    public boolean shouldSchedule() {
        return (getPushDelay() > 0 && (shouldRepeat || !hasSent()));
    }
}
