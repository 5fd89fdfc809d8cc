/*
 * Stand-in for the async HTTP client's file response handler, under the obfuscated name that
 * HttpClient uses: the body of a successful response is written to the file, with a(written,
 * total) as it goes, then a(status, headers, file); a failure gives a(status, headers, error,
 * file).
 */
package com.b.a.a;

import b.a.a.a.e_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class e extends h {

    private final File file;

    public e(File file) {
        this.file = file;
    }

    public void a(int statusCode, e_2[] headers, File file) {
    }

    public void a(int statusCode, e_2[] headers, Throwable error, File file) {
    }

    public void a(long bytesWritten, long totalSize) {
    }

    @Override
    void respond(final int status, final e_2[] headers, InputStream in, final long length, Throwable error) {
        if (error == null) {
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                long written = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    written += n;
                    final long soFar = written;
                    post(new Runnable() {
                        public void run() {
                            a(soFar, length);
                        }
                    });
                }
            } catch (IOException x) {
                error = x;
            }
        }
        final Throwable failure = error;
        post(new Runnable() {
            public void run() {
                if (failure == null) {
                    a(status, headers, file);
                } else {
                    a(status, headers, failure, file);
                }
            }
        });
    }
}
