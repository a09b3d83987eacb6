package com.cmic.soo.sdk.streamcodec;

import java.io.IOException;

/**
 * Thrown by a StreamCodec hook to end StreamCodec.transform; onEnd then runs.
 */
public class StreamEndException extends IOException {
}
