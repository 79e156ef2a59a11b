/*
 * Thrown by Scale.findBTDevices when the device has no Bluetooth adapter.
 */
package model.Scales;

public class NoBlueToothException extends Exception {
}
