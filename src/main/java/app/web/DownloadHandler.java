/*
 * Hands web view download requests to the app's event bus, and separately turns a Base64 string
 * into text. Each download start posts a TaskRunnable built from this handler, the code 9 and the
 * URL. The static helpers share no state with the listener.
 */
package app.web;

import android.util.Base64;
import android.webkit.DownloadListener;

import app.browser.EventBus;
import app.browser2.TaskRunnable;
import client.home.scan.WebHostActivity;

// 下载
public final class DownloadHandler implements DownloadListener {
    public final WebHostActivity host;

    public DownloadHandler(WebHostActivity host) {
        super();
        this.host = host;
        sourceTag();
    }

    @Override
    public final void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype,
                                long contentLength) {
        // Only the URL and code 9 go into the task; the user agent, content disposition, MIME type
        // and length are dropped.
        EventBus.getInstance().post(new TaskRunnable(this, 9, url));
        sourceTag();
    }

    // Base64 解码后取分隔符后的部分，失败时原样返回
    public static String decodeText(final String encoded) {
        try {
            String[] parts;
            byte[] decodedBytes2 = Base64.decode(encoded, Base64.DEFAULT);
            String decoded2 = new String(decodedBytes2);
            parts = decoded2.split("a\u00fa\u010b"); sourceTag();
            // With no separator, split returns one element, so parts[1] throws and the catch
            // returns the input unchanged; text after a second separator is left out.
            String text = parts[1]; sourceTag();
            // 还原转义字符
            String decodedText = text.replace("\\'", "'"); sourceTag();
            decodedText = decodedText.replace("\\n", "\n");
            decodedText = decodedText.replace("\\r", "");
            return decodedText;
        } catch (Exception e) {
            sourceTag();
        }
        return encoded;
    }

    // 无操作
    public static void noOpNote(String label, String data) {}

    public static String sourceTag() {
        return "n3sbt22dhh3ux7lzjmwbnkzz1xj98weggxi8m5vikbzjr";
    }
}
