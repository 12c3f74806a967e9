/*
 * A Binder whose constructor takes an MqttService but keeps no reference to it.
 */
package app.mqtt.service;

import android.os.Binder;

import org.eclipse.paho.android.service.MqttService;

public class MqttServiceBinder extends Binder {

    public MqttServiceBinder(MqttService service) {
        super();
    }
}
