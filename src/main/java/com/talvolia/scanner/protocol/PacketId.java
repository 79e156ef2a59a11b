package com.talvolia.scanner.protocol;

/**
 * Marks the scanner's packet types.
 */
public interface PacketId {
}
