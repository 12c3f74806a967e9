/*
 * A single volatile running flag, visible across threads once written.
 */
package app.mqtt.service;

public class ConnectionFlags {
    public volatile boolean running;
}
