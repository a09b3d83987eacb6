/*
 * Tests the chunking loop of StreamCodec through Recorder, a subclass that logs every chunk size,
 * read count and callback. Recorder takes its per-round totals from a queue: each total is cut
 * into chunks of 4 plus a remainder. The empty queue ends the stream through StreamEndException,
 * and a negative total throws a plain IOException. The two tests show the normal end calls onEnd,
 * while any other IOException skips onEnd and propagates.
 */
package com.cmic.soo.sdk.streamcodec;

import static org.junit.Assert.*;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StreamCodecTest {

    /** Chunks of 4; the totals come from a queue and the end of the queue ends the stream. */
    private static class Recorder extends StreamCodec {
        final Deque<Integer> totals;
        final List<Integer> chunks = new ArrayList<>();
        final List<Integer> reads = new ArrayList<>();
        final StringBuilder events = new StringBuilder();

        Recorder(Integer... totals) {
            this.totals = new ArrayDeque<>(Arrays.asList(totals));
        }

        /**
         * The fixed chunk size of 4 is what turns a total of 10 into the chunks 4, 4, 2.
         */
        @Override protected int getChunkSize() { return 4; }

        /**
         * Fails loudly if the codec ever asks for the final chunk size while getNextChunkSize is
         * overridden.
         */
        @Override protected int getFinalChunkSize() {
            throw new AssertionError("getNextChunkSize is overridden");
        }

        @Override protected void onStart(PushbackInputStream in, OutputStream out) { events.append("start;"); }

        @Override protected void onEnd(PushbackInputStream in, OutputStream out) { events.append("end;"); }

        /**
         * The '|' written after each total shows in the output exactly where one round ends.
         */
        @Override protected void onChunkEnd(PushbackInputStream in, OutputStream out) throws IOException {
            events.append("chunkEnd;");
            out.write('|');
        }

        @Override protected int getNextChunkSize(PushbackInputStream in, OutputStream out) throws IOException {
            Integer total = totals.poll();
            if (total == null) {
                // This exception is the normal end of the stream: the loop stops and onEnd runs.
                throw new StreamEndException();
            }
            if (total < 0) {
                throw new IOException("broken");
            }
            return total;
        }

        @Override protected void processChunk(PushbackInputStream in, OutputStream out, int nbBytes) throws IOException {
            chunks.add(nbBytes);
            byte[] buffer = new byte[nbBytes];
            int read = readChunk(in, buffer, 0, nbBytes);
            reads.add(read);
            // Writing is skipped for a zero-length chunk and for the -1 returned when the input is
            // exhausted.
            if (read > 0) {
                out.write(buffer, 0, read);
            }
        }
    }

    @Test
    public void transformSplitsEachTotalIntoFullChunksAndARemainder() throws IOException {
        // Trace over 20 bytes: 10 gives 4,4,2 ("abcdefghij"); 8 gives 4,4 ("klmnopqr"); 0 still
        // makes one empty chunk. Then 3 finds only "st" left, 4 reads -1, and the empty queue ends
        // the stream, for five chunk ends in all.
        Recorder codec = new Recorder(10, 8, 0, 3, 4);
        byte[] out = codec.transformString("abcdefghijklmnopqrst");
        assertEquals(Arrays.asList(4, 4, 2, 4, 4, 0, 3, 4), codec.chunks);
        // readChunk: a short read gives the count read, nothing left gives -1
        assertEquals(Arrays.asList(4, 4, 2, 4, 4, 0, 2, -1), codec.reads);
        assertEquals("abcdefghij|klmnopqr||st||", new String(out, StandardCharsets.ISO_8859_1));
        assertEquals("start;chunkEnd;chunkEnd;chunkEnd;chunkEnd;chunkEnd;end;", codec.events.toString());
    }

    @Test
    public void anotherIOExceptionPropagatesWithoutOnEnd() {
        // 2 reads "ab" and ends one round; -1 then throws "broken", so only one chunkEnd is logged
        // and onEnd never runs.
        Recorder codec = new Recorder(2, -1);
        try {
            codec.transformString("ab");
            fail();
        } catch (IOException e) {
            assertEquals("broken", e.getMessage());
        }
        assertEquals("start;chunkEnd;", codec.events.toString());
    }
}
