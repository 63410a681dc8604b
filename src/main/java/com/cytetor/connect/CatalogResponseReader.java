package com.cytetor.connect;

import java.io.FilterReader;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.Reader;

/**
 * Wraps a character Reader and fails with an IOException once the total characters read pass a
 * limit. Each read first checks the current thread's interrupt flag and throws
 * InterruptedIOException if it is set, so a cancelled request stops at the next read.
 */
final class CatalogResponseReader extends FilterReader {
    private final long limit;
    private long count;

    CatalogResponseReader(Reader source, long limit) {
        super(source);
        this.limit = limit;
    }

    long count() {
        return count;
    }

    private void check() throws InterruptedIOException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException("Catalog request cancelled");
        }
    }

    private void consumed(int value) throws IOException {
        // End of stream (-1) and empty reads add nothing. For example, with a limit of 1000, reads
        // of 600 and then 500 chars reach 1100 and throw on the second read, after those chars
        // were already copied into the buffer.
        if (value <= 0) return;
        count += value;
        if (count > limit) throw new IOException("Provider response too large");
    }

    @Override
    public int read() throws IOException {
        check();
        int value = super.read();
        if (value >= 0) consumed(1);
        return value;
    }

    @Override
    public int read(char[] buffer, int offset, int length) throws IOException {
        check();
        int value = super.read(buffer, offset, length);
        consumed(value);
        return value;
    }
}
