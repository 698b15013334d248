// Stand-in for the outside downloader's task: downloads a URL over HTTP on a background thread.
package l1;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class c_2 {
    public final String url;
    public final Options a = new Options();
    public String e;
    public boolean g;
    public Object f;
    public int i;
    public DownloadListener h;
    public boolean k;
    private volatile boolean stopped;
    private volatile HttpURLConnection connection;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public c_2(String url) {
        this.url = url;
    }

    public void c() {
        k = true;
        t_2.a.running = this;
        new Thread(this::download).start();
    }

    public void stop() {
        stopped = true;
        if (connection != null) {
            connection.disconnect();
        }
    }

    private void download() {
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status);
            }
            File file = g ? new File(e, Uri.parse(url).getLastPathSegment()) : new File(e);
            file.getAbsoluteFile().getParentFile().mkdirs();
            long total = connection.getContentLengthLong();
            long done = 0;
            long reported = System.currentTimeMillis();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while (!stopped && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (System.currentTimeMillis() - reported >= i) {
                        reported = System.currentTimeMillis();
                        long progress = done;
                        mainHandler.post(() -> h.onProgress(progress, total));
                    }
                }
            }
            if (!stopped) {
                mainHandler.post(() -> h.onComplete(file));
            }
        } catch (IOException ex) {
            if (!stopped) {
                mainHandler.post(() -> h.onError(String.valueOf(ex.getMessage())));
            }
        }
    }

    public static class Options {
        public final Speed f = new Speed();
    }

    public static class Speed {
        public int f;
    }
}
