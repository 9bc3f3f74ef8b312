/*
 * Plain record of one past alert: a long id, an int timestamp and the message body.
 */
package com.dalrevio.google.entity;

public class AlertHistory {
    public long id;
    public int timestamp;
    public String body;

    public AlertHistory() {

    }

    public AlertHistory(long id, int timestamp, String body) {
        this.id = id;
        this.timestamp = timestamp;
        this.body = body;
    }
}
