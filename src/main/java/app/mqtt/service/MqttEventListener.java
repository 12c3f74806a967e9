/*
 * An empty interface that declares no methods for implementers to supply.
 */
package app.mqtt.service;

public interface MqttEventListener {
}
