/*
 * Serializable wrapper around a list of NotificationData, which is null until it is set.
 */
package io.caldelia.Model;

import java.util.List;

public class NotificationList extends BaseModel {
    public List<NotificationData> notifications;
}
