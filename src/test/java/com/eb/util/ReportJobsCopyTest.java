package com.eb.util;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.Writer;

import org.junit.Test;

/**
 * Exporting a report and caching its images copy files: a copy that fails part way says so, and
 * leaves no stream open.
 */
public class ReportJobsCopyTest {

    @Test
    public void aCopyThatFailsPartWayThrowsAndClosesBothStreams() throws Exception {
        boolean[] closed = new boolean[3];
        // a source that fails after its first bytes, as a bad disk does
        InputStream source = new InputStream() {
            int left = 10;
            public int read() throws IOException {
                if (left-- > 0) {
                    return 'x';
                }
                throw new IOException("read error");
            }
            public void close() {
                closed[0] = true;
            }
        };
        ByteArrayOutputStream copy = new ByteArrayOutputStream() {
            public void close() {
                closed[1] = true;
            }
        };
        assertThrows(IOException.class, () -> EBToolkit.copyStream(source, copy));
        assertTrue(closed[0] && closed[1]);

        // a full disk refuses the text and its close as well
        Writer full = new Writer() {
            public void write(char[] chars, int off, int len) throws IOException {
                throw new IOException("disk full");
            }
            public void flush() {
            }
            public void close() throws IOException {
                throw new IOException("disk full");
            }
        };
        StringReader text = new StringReader("report") {
            public void close() {
                closed[2] = true;
            }
        };
        assertThrows(IOException.class, () -> EBToolkit.copyReader(text, full));
        assertTrue("the source is closed when closing the copy fails", closed[2]);
    }
}
