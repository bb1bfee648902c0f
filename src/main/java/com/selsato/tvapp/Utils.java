/*
 * Copies one stream into another in 1024-byte chunks until read returns -1. Neither stream is
 * closed, and any exception ends the copy without notice, so a partial copy looks the same as a
 * full one.
 */
package com.selsato.tvapp;

import java.io.InputStream;
import java.io.OutputStream;

public class Utils {
    public static void CopyStream(InputStream is, OutputStream os) {
        try {
            final int buffer_size = 1024;
            byte[] bytes_a = new byte[buffer_size];
            while (true) {
                int count = is
                        .read(bytes_a, 0, buffer_size);
                if (count == -1)
                    break;
                os.write(bytes_a, 0, count);
            }
        } catch (Exception ex) {
        }
    }
}
