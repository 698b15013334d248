/*
 * Saves a data URL to local storage, posted to the UI thread by JsBridge.down. run resolves its
 * texts through StringDecoder and decodeText, asks for storage permission on newer Android
 * versions, makes a file name from the URL's MIME type when none is given, strips the header up to
 * the first comma, and writes the payload through BrowserConfig.saveDataUrl. A file whose path
 * ends in a set suffix is renamed with its MD5, then a toast shows the path and MediaScanner
 * registers it. The switch's case 0 and default branches run the same steps. The context is cast
 * to WebHostActivity and Activity, and failures end in toasts rather than exceptions.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.MimeTypeMap;

import app.R;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import util.ToastUtil;

import app.core.scan.StringDecoder;
import client.home.scan.WebHostActivity;

import media.MediaScanner;

import files.FileHasher;

import compat.PermissionHelper;

import config.BrowserConfig;

public final class FileDownloadTask implements Runnable {
    /**
     * Only picks a switch branch in run; both branches behave the same.
     */
    public final int mode;
    public final Context context;
    /**
     * May be empty, in which case run generates a name from the MIME type.
     */
    public final String fileName;
    /**
     * Expected in the form "data:<mime>;...,<payload>"; the MIME type comes from before the first
     * ';' or ',' and the payload from after the first ','.
     */
    public final String url;

    public FileDownloadTask(Context context, String fileName, String url, int mode) {
        super();
        this.mode = mode;
        this.context = context;
        this.fileName = fileName;
        this.url = url;
        marker();
    }

    // Decodes the Base64 text, keeps the part after the separator and unescapes quotes and line breaks.
    public static String decodeText(String str) {
        String part;
        try {
            Executors.defaultThreadFactory();
            byte[] bytes = Base64.decode(str, Base64.DEFAULT);
            Locale.getDefault();
            String decoded = new String(bytes);
            marker();
            placeholder("", "");
            String[] split = decoded.split("");
            Collections.emptySet();
            part = split[1];
        } catch (Exception e) {
            marker();
            return str;
        }
        System.currentTimeMillis();
        marker();
        ViewConfiguration.getPressedStateDuration();
        marker();
        Looper.getMainLooper();
        String replace = part.replace("\\'", "'");
        Looper.getMainLooper();
        marker();
        placeholder("", "");
        marker();
        TimeUnit.values();
        String replace2 = replace.replace("", "\n");
        Locale.getDefault();
        marker();
        SystemClock.uptimeMillis();
        marker();
        System.nanoTime();
        String replace3 = replace2.replace("", "");
        Locale.getDefault();
        marker();
        return replace3;
    }

    public static void placeholder(String str, String str2) {
    }

    /**
     * Rejects names containing '/', '\' or NUL and the names "." and "..", so the name cannot
     * point into another directory when appended to the path prefix; "../a.png" fails on '/',
     * while "a..b.png" passes.
     */
    private static boolean isPlainFileName(String name) {
        return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0
                && !name.equals(".") && !name.equals("..");
    }

    public static String marker() {
        return "";
    }

    @Override
    public final void run() {
        marker();
        placeholder("", "");
        // All texts are resolved before the switch, including ones only the error paths use.
        String alphabet = StringDecoder.decode(decodeText(""));
        marker();
        placeholder("", "");
        String namePrefix = StringDecoder.decode(decodeText(""));
        marker();
        String savePathPrefix = StringDecoder.decode(decodeText(""));
        marker();
        placeholder("", "");
        String outOfMemoryTip = StringDecoder.decode(decodeText(""));
        marker();
        Runtime.getRuntime();
        String saveDir = StringDecoder.decode(decodeText(""));
        marker();
        placeholder(":", ":");
        marker();
        placeholder(";", ";");
        String url = this.url;
        marker();
        ViewConfiguration.getPressedStateDuration();
        marker();
        ViewConfiguration.getLongPressTimeout();
        String invalidNameTip = StringDecoder.decode(decodeText(""));
        marker();
        String companionPermission = StringDecoder.decode(decodeText(""));
        marker();
        System.currentTimeMillis();
        String fileName = this.fileName;
        marker();
        String failureTip = StringDecoder.decode(decodeText(""));
        marker();
        Calendar.getInstance();
        String requiredPermission = StringDecoder.decode(decodeText(""));
        marker();
        placeholder(",", ",");
        marker();
        placeholder("", "");
        String genericSuffix = StringDecoder.decode(decodeText(""));
        switch (mode) {
            case 0:
                {
                    saveFile: {
                        try {
                            // The permission request does not block; whether this run saves
                            // depends on checkStoragePermission, and when that returns false
                            // nothing is saved and no toast is shown.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                                    && PermissionHelper.checkPermission(context, requiredPermission) != PackageManager.PERMISSION_GRANTED) {
                                PermissionHelper.requestPermissions((Activity) context, new String[]{companionPermission, requiredPermission});
                            }
                            if (((WebHostActivity) context).checkStoragePermission()) {
                                if (fileName.equals("")) {
                                    // No name given: build one from the data URL's MIME type
                                    String mimeType = url.split("[;,]", 2)[0].substring(url.indexOf(":") + 1);
                                    // An unknown MIME type gives a null extension, which ends the
                                    // save with the invalid-name toast.
                                    String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                                    if (extension == null) {
                                        ToastUtil.showToast(context, invalidNameTip);
                                        break saveFile;
                                    }
                                    StringBuilder builder = new StringBuilder();
                                    Random random = new Random();
                                    StringBuilder randomPart = new StringBuilder(4);
                                    // Each of the four characters comes from the first 36
                                    // characters of alphabet, giving namePrefix + four characters
                                    // + "." + extension, e.g. namePrefix + "k3x9.png".
                                    for (int i = 0; i < 4; i++) {
                                        randomPart.append(alphabet.charAt(random.nextInt(36)));
                                    }
                                    fileName = builder.append(new StringBuilder(namePrefix).append(randomPart).toString())
                                            .append(".").append(extension).toString();
                                }
                                // A given name must contain a dot and pass isPlainFileName;
                                // otherwise only the invalid-name toast is shown.
                                if (fileName.contains(".") && isPlainFileName(fileName)) {
                                    if (url.contains(",")) {
                                        try {
                                            // Keeps everything after the first comma, so
                                            // "data:image/png;base64,AAAA" becomes "AAAA";
                                            // OutOfMemoryError is not an Exception, so copying a
                                            // very large URL needs its own catch.
                                            url = url.substring(url.indexOf(",") + 1);
                                        } catch (OutOfMemoryError e) {
                                            ToastUtil.showToast(context, outOfMemoryTip);
                                            break saveFile;
                                        }
                                    }
                                    // Creates saveDir with any missing parents, while the file
                                    // path itself is built from savePathPrefix.
                                    File file = new File(saveDir);
                                    if (!file.exists()) {
                                        file.mkdirs();
                                    }
                                    String savedPath = savePathPrefix + fileName;
                                    BrowserConfig.saveDataUrl(url, savedPath);
                                    // Every occurrence of genericSuffix in the path is replaced by
                                    // "." plus the MD5 of the written file, and the file is
                                    // renamed to match.
                                    if (savedPath.endsWith(genericSuffix)) {
                                        new FileHasher(context);
                                        String renamedPath = savedPath.replace(genericSuffix, "." + FileHasher.getFileMd5(new File(savedPath)));
                                        new File(savedPath).renameTo(new File(renamedPath));
                                        savedPath = renamedPath;
                                    }
                                    // The saved path is put into the R.string.jpc8 format for the
                                    // toast, then the file is handed to MediaScanner.
                                    ToastUtil.showToast(context, String.format(context.getString(R.string.jpc8), savedPath));
                                    MediaScanner.scanFile(context, new File(savedPath));
                                } else {
                                    ToastUtil.showToast(context, invalidNameTip);
                                }
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast(context, failureTip);
                        }
                    }
                    marker();
                    return;
                }
            // Every mode other than 0 arrives here and repeats case 0 step by step, so a change to
            // one branch must be copied to the other.
            default:
                {
                    saveFile: {
                        try {
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                                    && PermissionHelper.checkPermission(context, requiredPermission) != PackageManager.PERMISSION_GRANTED) {
                                PermissionHelper.requestPermissions((Activity) context, new String[]{companionPermission, requiredPermission});
                            }
                            if (((WebHostActivity) context).checkStoragePermission()) {
                                if (fileName.equals("")) {
                                    // Same MIME extraction as case 0: "data:image/png;base64,..."
                                    // yields "image/png".
                                    String mimeType = url.split("[;,]", 2)[0].substring(url.indexOf(":") + 1);
                                    String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                                    if (extension == null) {
                                        ToastUtil.showToast(context, invalidNameTip);
                                        break saveFile;
                                    }
                                    StringBuilder builder = new StringBuilder();
                                    Random random = new Random();
                                    StringBuilder randomPart = new StringBuilder(4);
                                    for (int i = 0; i < 4; i++) {
                                        randomPart.append(alphabet.charAt(random.nextInt(36)));
                                    }
                                    fileName = builder.append(new StringBuilder(namePrefix).append(randomPart).toString())
                                            .append(".").append(extension).toString();
                                }
                                if (fileName.contains(".") && isPlainFileName(fileName)) {
                                    if (url.contains(",")) {
                                        try {
                                            // Same payload cut as case 0, with the same separate
                                            // OutOfMemoryError catch.
                                            url = url.substring(url.indexOf(",") + 1);
                                        } catch (OutOfMemoryError e) {
                                            ToastUtil.showToast(context, outOfMemoryTip);
                                            break saveFile;
                                        }
                                    }
                                    File file = new File(saveDir);
                                    if (!file.exists()) {
                                        file.mkdirs();
                                    }
                                    String savedPath = savePathPrefix + fileName;
                                    BrowserConfig.saveDataUrl(url, savedPath);
                                    // Same MD5 rename as case 0 for paths ending in genericSuffix.
                                    if (savedPath.endsWith(genericSuffix)) {
                                        new FileHasher(context);
                                        String renamedPath = savedPath.replace(genericSuffix, "." + FileHasher.getFileMd5(new File(savedPath)));
                                        new File(savedPath).renameTo(new File(renamedPath));
                                        savedPath = renamedPath;
                                    }
                                    ToastUtil.showToast(context, String.format(context.getString(R.string.jpc8), savedPath));
                                    MediaScanner.scanFile(context, new File(savedPath));
                                } else {
                                    ToastUtil.showToast(context, invalidNameTip);
                                }
                            }
                        } catch (Exception e) {
                            // As in case 0, failures surface only as the failure toast.
                            ToastUtil.showToast(context, failureTip);
                        }
                    }
                    marker();
                    return;
                }
        }
    }
}
