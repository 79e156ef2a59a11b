/*
 * Thrown by Scale.findBTDevices when the Bluetooth adapter is switched off.
 */
package model.Scales;

public class BlueToothDisabledException extends Exception {
}
