/*
 * Feedback message, serialized through BaseModel, that is stamped at construction with the account
 * email, package name, a fixed app version, the Android release and the creation time in epoch
 * milliseconds.
 */
package io.caldelia.Model;

import android.content.Context;
import android.os.Build;

import io.caldelia.Util.AccountHelper;
import io.caldelia.Util.AppSettings;

public class Feedback extends BaseModel {
    public String content;
    public String packageName;
    public String appVersion;
    public String email;
    public long created;
    public String androidVersion;

    /**
     * The empty constructor leaves every field unset, so Gson can use it when deserializing.
     */
    public Feedback() {

    }

    public Feedback(Context context, String content) {
        super();

        this.content = content;
        created = System.currentTimeMillis();
        email = AccountHelper.getAccountEmail(context);
        packageName = AppSettings.getInstance().packageName;
        appVersion = "1.0.2";
        androidVersion = Build.VERSION.RELEASE;
    }
}
