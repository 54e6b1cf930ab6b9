/*
 * Serializable notification holding a URL, a key, and close and repeat flags.
 */
package io.caldelia.Model;

public class WebNotification extends BaseModel {

    public String url;

    public boolean allowClose;

    public boolean repeat;

    public String key;
}
