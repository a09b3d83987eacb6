/*
 * Splits an input stream into fixed-size pieces and hands each piece to a subclass, which writes
 * the transformed bytes. transform wraps the input in a PushbackInputStream and calls onStart. It
 * then repeats rounds: each round asks getNextChunkSize for the round's total, feeds that total to
 * processChunk in steps of getChunkSize with a shorter last step, and calls onChunkEnd. Rounds
 * stop only when a hook throws StreamEndException, after which onEnd runs; transformString runs
 * the same path over an in-memory string.
 */
package com.cmic.soo.sdk.streamcodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

/**
 * Override the followed methods
 * getFinalChunkSize();
 * processChunk();
 * getChunkSize()
 * 
 */
public abstract class StreamCodec {

    protected abstract int getChunkSize();

    protected abstract int getFinalChunkSize();

    protected void onStart(PushbackInputStream in, OutputStream out)
            throws IOException {
    }

    protected void onEnd(PushbackInputStream pbin, OutputStream out)
            throws IOException {
    }

    /**
     * By default every round has the same total, getFinalChunkSize; an override can peek at pbin
     * and unread bytes to choose a size per round.
     */
    protected int getNextChunkSize(PushbackInputStream pbin, OutputStream out)
            throws IOException {
        return getFinalChunkSize();
    }

    protected void onChunkEnd(PushbackInputStream pbin, OutputStream out)
            throws IOException {
    }

    protected abstract void processChunk(PushbackInputStream in, OutputStream out, int byteCount)
            throws IOException;

    /**
     * Returns length when the buffer was filled, the count read so far if the stream ended
     * partway, or -1 if it ended before any byte.
     */
    protected int readChunk(InputStream in, byte[] buffer, int offset, int length)
            throws IOException {
        for (int i = 0; i < length; ++i) {
            int b = in.read();
            if (b == -1) {
                return i == 0 ? -1 : i;
            }
            buffer[offset + i] = (byte) b;

        }
        return length;
    }

    public void transform(InputStream in, OutputStream out) throws IOException {
        PushbackInputStream pbin = new PushbackInputStream(in);
        onStart(pbin, out);
        int finalChunkSize;
        while (true) {
            try {
                finalChunkSize = getNextChunkSize(pbin, out);
                int i = 0;
                // Full chunks are taken while one more still leaves bytes over; e.g. chunk 3 and
                // total 7 give 3, 3, then a final 1 from the else branch, while total 6 gives 3
                // and then a last full 3.
                for (i = 0; (i + getChunkSize()) < finalChunkSize; i += getChunkSize()) {
                    processChunk(pbin, out, getChunkSize());
                }
                if ((i + getChunkSize()) == finalChunkSize) {
                    processChunk(pbin, out, getChunkSize());
                } else {
                    processChunk(pbin, out, finalChunkSize - i);
                }
                onChunkEnd(pbin, out);
            } catch (StreamEndException e) {
                break;
            }
        }
        onEnd(pbin, out);
    }

    public byte[] transformString(String string) throws IOException {
        byte[] bytes = new byte[string.length()];
        // This getBytes overload keeps only the low-order byte of each char, so each char becomes
        // exactly one byte.
        string.getBytes(0, string.length(), bytes, 0);

        ByteArrayInputStream bain = new ByteArrayInputStream(bytes);
        ByteArrayOutputStream baout = new ByteArrayOutputStream();
        transform(bain, baout);
        return baout.toByteArray();
    }
}
