// Stand-in for Facebook's share dialog (com.facebook.share.widget.ShareDialog): links only; show opens the link in a view
// intent for a result, which the CallbackManager hands back (OK: success, else: cancel).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private static final int REQUEST_CODE = 0xface;
    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return ShareLinkContent.class.isAssignableFrom(contentType);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result());
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(ShareLinkContent content) {
        try {
            // Starts a plain view intent for the link instead of Facebook's share UI, so the
            // result comes from whichever app opens it.
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, content.getContentUrl()), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onError(new FacebookException("Nothing can open " + content.getContentUrl()));
            }
        }
    }
}
