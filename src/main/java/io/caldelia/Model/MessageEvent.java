/*
 * Immutable event carrying one MessageEventType, fixed at construction.
 */
package io.caldelia.Model;

public class MessageEvent {

    public final MessageEventType eventType;

    public MessageEvent(MessageEventType eventType) {
        this.eventType = eventType;
    }
}
