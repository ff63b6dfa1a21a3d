package com.hp.systinet.persistence.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * Reads a whole stream into memory (closing the source), computes its CRC32 and length, and serves the
 * bytes again; reset() goes back to the start (or to the last mark), so the data can be read again.
 */
public class CachedCRC32InputStream extends InputStream {

    private final ByteArrayInputStream cache;
    private final long crcValue;
    private final long length;

    public CachedCRC32InputStream(final InputStream source) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CRC32 crc = new CRC32();
        try {
            // The whole source is held in memory; the buffer size only sets the chunk per read.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = source.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
                // Each chunk goes to both the cache and the checksum, so getCrcValue and getLength
                // always describe exactly the bytes served.
                crc.update(buffer, 0, read);
            }
        } finally {
            // Closed even when a read fails; the source is read only here, so the caller need not
            // close it.
            source.close();
        }
        byte[] data = bytes.toByteArray();
        this.cache = new ByteArrayInputStream(data);
        this.crcValue = crc.getValue();
        this.length = data.length;
    }

    /** CRC32 of the whole data. */
    public long getCrcValue() {
        return crcValue;
    }

    /** Number of bytes of the whole data. */
    public long getLength() {
        return length;
    }

    public int read() {
        return cache.read();
    }

    public int read(final byte[] b, final int off, final int len) {
        return cache.read(b, off, len);
    }

    public long skip(final long n) {
        return cache.skip(n);
    }

    public int available() {
        return cache.available();
    }

    public boolean markSupported() {
        return true;
    }

    public synchronized void mark(final int readLimit) {
        // ByteArrayInputStream ignores readLimit, so a mark stays valid however far reading goes.
        cache.mark(readLimit);
    }

    /** Goes back to the start of the data (or to the last mark). */
    public synchronized void reset() throws IOException {
        cache.reset();
    }
}
