/*
 * Sends web page file-picker requests to the hosting activity by storing the page's callback on
 * the activity and opening the activity's menu dialog. The pick can then be answered later through
 * that stored callback. decodeUrlText is a separate static helper that shares no state with the
 * client.
 */
package app.web;

import android.net.Uri;
import android.util.Base64;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import client.home.scan.WebHostActivity;

// FileChooser
public final class FileChooserClient extends WebChromeClient {
    public final WebHostActivity target;

    @Override
    public final boolean onShowFileChooser(WebView v, ValueCallback<Uri[]> callback, FileChooserParams p) {
        // The Uri[] callback is kept in fileCallbackLegacy, while the single-Uri callback of
        // openFileChooser goes to fileCallback.
        target.fileCallbackLegacy = callback;
        target.showMenuDialog();
        // Returning true means the app has taken the request, so the stored callback must be
        // answered later.
        return true;
    }

    @Override
    public final void openFileChooser(ValueCallback<Uri> callback, String mimetype, String charset) {
        // 进入文件选择
        target.fileCallback = callback;
        target.showMenuDialog();
        sourceTag();
    }

    public FileChooserClient(WebHostActivity target) {
        super();
        this.target = target;
        sourceTag();
    }

    // Base64 解码后取分隔符后的部分，失败时原样返回
    public static String decodeUrlText(String encoded) {
        try {
            String[] parts;
            byte[] decodedBytes2 = Base64.decode(encoded, Base64.DEFAULT);
            String decoded2 = new String(decodedBytes2);
            // Works like DownloadHandler.decodeText but splits on a different separator.
            parts = decoded2.split("\u01d6e\u010b");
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

    public static String sourceTag() {
        return "szr6ff439kg3gxz8fxxvzjjmnrnu85zs32";
    }

    // 无操作
    public static void noOpNote(String label, String data) {}
}
