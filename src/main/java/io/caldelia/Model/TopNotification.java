/*
 * Serializable notification carrying a URL and a message text.
 */
package io.caldelia.Model;

public class TopNotification extends BaseModel {

    public String url;
    public String message;
}
