/*
 * Decides when to push a share prompt and builds the text and links used for sharing.
 * isShareLimitReached compares play or playlist counts from AppSettings against remote-config
 * limits, and callers then open the forced dialog or the optional one, both of which log an
 * analytics event. Share text comes from remote-config templates passed through replaceTokens,
 * which fills TRACK_TITLE with a length-capped title and APP_NAME with the app name resource. The
 * dialog methods cast the constructor's context to MainActivity to reach its fragment manager, so
 * that context must be a MainActivity.
 */
package io.caldelia.Util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.audiorave.R;
import io.caldelia.Activity.MainActivity;
import io.caldelia.Fragment.Dialog.OptionalShareDialogFragment;
import io.caldelia.Fragment.Dialog.ShareDialogFragment;

public class ShareManager {
  private Context context;

  public ShareManager(Context context) {
    this.context = context;
  }

  /**
   * After the user has shared or reviewed, this returns false. Otherwise only the two known type
   * strings can return true: with totalPlaysLimit 10, the tenth played track makes
   * "share_type_total_plays" true. Any other type string returns false.
   */
  public boolean isShareLimitReached(String shareType) {
    if(AppSettings.getInstance().hasSharedOrReviewed()){
      return false;
    }

    FirebaseRemoteConfig fbConfig = AppSettings.getInstance().remoteConfig;

    return (shareType.equals("share_type_total_plays") &&
            AppSettings.getInstance().getTotalTracksPlayed() >= fbConfig.getLong("totalPlaysLimit")) ||
           (shareType.equals("share_type_playlist_tracks") &&
            AppSettings.getInstance().getCurrentPlaylist().tracks.size() >= fbConfig.getLong("totalPlaylistTracksLimit"));
  }

  public ShareDialogFragment showShareDialog(String shareType) {
    Bundle args = new Bundle();
    args.putString("shareType", shareType);

    ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
    shareDialogFragment.setArguments(args);
    // The forced dialog can't be dismissed by back press or an outside touch, so the user has to
    // act on it.
    shareDialogFragment.setCancelable(false);

    shareDialogFragment.show(((MainActivity) context).getSupportFragmentManager(), "share");

    // Unknown share types send the event with a null label.
    String label = null;
    if (shareType.equals("share_type_total_plays")) {
      label = "Total Plays";
    } else if (shareType.equals("share_type_playlist_tracks")) {
      label = "Playlist Tracks";
    }

    GoogleAnalyticsHelper.sendLabeledEvent("Social Share", "Dialog Prompted", label);
    FirebaseAnalyticsTracker.getInstance().logSeenForcedShare();

    return shareDialogFragment;
  }

  public OptionalShareDialogFragment showOptionalShareDialog() {
    OptionalShareDialogFragment optionalShareDialogFragment =
        new OptionalShareDialogFragment();
    optionalShareDialogFragment.show(((MainActivity) context).getSupportFragmentManager(), "share");

    GoogleAnalyticsHelper.sendEvent("Social Share", "Optional Share Dialog Prompted");

    return optionalShareDialogFragment;
  }

  /**
   * A title longer than shareTrackTitleLimit is cut and given an ellipsis: with a limit of 5,
   * "Midnight" becomes "Midni...". A null or empty title is returned unchanged.
   */
  private String getTrackTitle() {
    String trackTitle = AppSettings.getInstance().getCurrentTrackTitle();

    if ((trackTitle != null && trackTitle.length() > 0)) {
      int trackTitleLimit = (int) AppSettings.getInstance()
        .remoteConfig.getLong("shareTrackTitleLimit");

      if (trackTitle.length() > trackTitleLimit) {
        trackTitle = trackTitle.substring(0, trackTitleLimit);
        trackTitle += "...";
      }
    }

    return trackTitle;
  }

  private String replaceTokens(String message) {
    if (message.contains("TRACK_TITLE")) {
      String trackTitle = getTrackTitle();
      // With no title, the TRACK_TITLE token stays in the text.
      if (trackTitle != null) {
        message = message.replace("TRACK_TITLE", trackTitle);
      }
    }

    if (message.contains("APP_NAME")) {
      message = message.replace("APP_NAME", context.getString(R.string.app_name));
    }

    return message;
  }

  public String getShareMessage(boolean isForceTweet) {
    String message = AppSettings.getInstance().remoteConfig
      .getString("socialShareTrackMessage");

    if (isForceTweet) {
      message = AppSettings.getInstance().remoteConfig.getString("socialShareForceTweetMessage");
    }

    message = replaceTokens(message);

    // Falls back to a built-in sentence when the configured template is empty, so the share still
    // has text.
    if (message == null || message.length() <= 0) {
      message = String.format("I'm listening to %s on %s", getTrackTitle(),
        context.getString(R.string.app_name));
    }

    return message;
  }

  public String getFacebookShareDescription() {
    String description = AppSettings.getInstance().remoteConfig.getString("fbShareDescription");
    return replaceTokens(description);
  }

  public void shareToTwitter(boolean isForceTweet) {
    String twMessage = getShareMessage(isForceTweet);
    String twUrl = AppSettings.getInstance().remoteConfig.getString("twShareUrl");

    // Both the link and the message are URL-encoded so that spaces and ampersands in them don't
    // break the query string. The view intent lets the system open the tweet page in a browser or
    // an app that handles it.
    String url = "http://www.twitter.com/intent/tweet?url=" + Uri.encode(twUrl) +
      "&text=" + Uri.encode(twMessage);
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(url));
    context.startActivity(intent);
  }

  public static boolean isInstagramShareAvailable() {
    FirebaseRemoteConfig fbConfig = AppSettings.getInstance().remoteConfig;
    // True only when three things hold: a non-empty share image in config, the enable flag, and
    // the Instagram package enabled on the device.
    return (fbConfig.getString("igShareImg") != null && fbConfig.getString("igShareImg").length() > 0) &&
      fbConfig.getBoolean("enableIgOption") &&
      AppSettings.getInstance().isPackageEnabled("com.instagram.android");
  }
}
