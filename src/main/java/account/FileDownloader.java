/*
 * Each call starts a new thread that streams the URL's body into a sibling file named name +
 * ".part" in dir, and renames it to the target name only after the whole body is written. While
 * reading, the callback receives percentage progress when the server sent a length. It then gets
 * onSuccess with the target file, or onFailure with the exception after the partial file is
 * deleted. All callbacks run on that download thread, not the caller's.
 */
package account;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file into a folder on a background thread.
 */
public class FileDownloader {
    /**
     * Shared instance; the class keeps no other state, so concurrent downloads do not interfere
     * through it.
     */
    private static final FileDownloader INSTANCE = new FileDownloader();

    public interface DownloadCallback {
        void onProgress(int progress);

        void onSuccess(File file);

        void onFailure(Exception e);
    }

    public static FileDownloader getInstance() {
        return INSTANCE;
    }

    /**
     * Returns at once; callbacks arrive on the new thread, so they must not touch views directly.
     */
    public void download(final String url, final String dir, final String name, final DownloadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File target = new File(dir, name);
                // Writing into a separate .part file keeps a half-finished body from ever
                // appearing under the final name.
                File part = new File(dir, name + ".part");
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        // Any status other than 200, such as 206 or 404, becomes an IOException
                        // and so reaches onFailure.
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            throw new java.io.IOException("HTTP " + connection.getResponseCode() + " for " + url);
                        }
                        // This is -1 when the server sent no length; progress is then never
                        // reported.
                        long total = connection.getContentLengthLong();
                        long done = 0;
                        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                            byte[] buffer = new byte[8192];
                            // read returns -1 at end of stream; the > 0 test ends the loop on that
                            // and on a zero-byte read.
                            for (int n; (n = in.read(buffer)) > 0; ) {
                                out.write(buffer, 0, n);
                                done += n;
                                if (total > 0) {
                                    // Integer percent computed in long arithmetic so done*100
                                    // cannot overflow on large files, e.g. 4096 of 16384 bytes
                                    // gives 25.
                                    callback.onProgress((int) (done * 100 / total));
                                }
                            }
                        }
                    } finally {
                        // Runs whether or not reading failed, so the connection is released before
                        // the rename or the failure handling.
                        connection.disconnect();
                    }
                    // renameTo reports failure by returning false, so it is turned into an
                    // exception to reach the cleanup in the catch below.
                    if (!part.renameTo(target)) {
                        throw new java.io.IOException("cannot write " + target);
                    }
                    callback.onSuccess(target);
                } catch (Exception e) {
                    // Removes any partial .part file; an existing target file is left untouched.
                    part.delete();
                    callback.onFailure(e);
                }
            }
        }).start();
    }
}
