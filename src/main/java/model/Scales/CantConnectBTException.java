/*
 * Thrown by Scale.connect when the socket to the selected device cannot be opened.
 */
package model.Scales;

public class CantConnectBTException extends Exception {
}
