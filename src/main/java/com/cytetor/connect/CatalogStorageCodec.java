package com.cytetor.connect;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** The stored form of a cached value: the value as Secrets encrypts it. */
final class CatalogStorageCodec {
    interface Secrets {
        String encrypt(String value) throws Exception;

        String decrypt(String value) throws Exception;
    }

    private CatalogStorageCodec() {}

    /** Throws when the stored text does not decrypt. */
    static String read(InputStream input, Secrets secrets) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = input.read(buffer)) != -1;) bytes.write(buffer, 0, read);
        return secrets.decrypt(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
    }

    static void write(OutputStream output, String value, Secrets secrets) throws Exception {
        output.write(secrets.encrypt(value).getBytes(StandardCharsets.UTF_8));
        output.flush();
    }
}
