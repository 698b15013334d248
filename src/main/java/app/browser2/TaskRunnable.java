/*
 * Runs one small UI or bookkeeping action on demand, with a kind code choosing the action and two
 * untyped slots carrying its inputs. The actions include opening a menu's overflow popup,
 * attaching or unregistering a lifecycle watcher, invoking a method reflectively, delivering a
 * task to a queue, retiring a finished job, posting the next event to an EventBus, loading or
 * opening URLs, answering web page permission requests, announcing a saved file with a dialog, and
 * showing a toast. run() casts first and second to the types its kind expects, so each creator
 * must pair a kind with matching payloads or get a ClassCastException. Text that is shown, logged
 * or matched is made by passing decodeBase64 output through StringDecoder.decode.
 */
package app.browser2;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import actions.DialogClickListener;
import app.browser.ClientWrapper;
import app.main.R;
import app.web.DownloadHandler;
import app.webview.BrowserChromeClient;
import app.webview.ChromeClient;
import compat.LifecycleWatcher;
import compat.PermissionHelper;
import compat.ReflectiveCalls;
import dialog.DialogBuilder;
import dialog.DialogParams;
import dialog.ObjectPool;
import events.Event;
import org.greenrobot.eventbus.EventBus;
import jobs.Job;
import jobs.JobQueue;
import jobs.JobTracker;
import app.core.scan.StringDecoder;
import client.home.scan.WebHostActivity;
import menu.MenuCallback;
import menu.OptionsMenu;
import util.ToastUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

// Runs one of several tasks, selected by kind.
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch of run(): values 0 to 12 each have their own case, and any other value
     * shows a toast.
     */
    public final int kind;
    /**
     * First payload; its type depends on kind, for example a MenuPresenter for kind 0 or a File
     * for kind 12.
     */
    public final Object first;
    /**
     * Second payload, cast in run() to the type that kind expects.
     */
    public final Object second;

    /**
     * Stores the same three values as the other two-payload constructor, only in a different
     * parameter order.
     */
    public TaskRunnable(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        emptyString();
    }

    /**
     * Parameter order here is (second, first, kind), so swapping the arguments swaps which slot
     * each payload lands in.
     */
    public TaskRunnable(Object second, Object first, int kind) {
        this.kind = kind;
        this.second = second;
        this.first = first;
        emptyString();
    }

    /**
     * Fixes kind 6, so run() pulls one event from a new ClientWrapper and posts it to this bus.
     */
    public TaskRunnable(EventBus bus) {
        kind = 6;
        first = bus;
        second = new ClientWrapper(10);
        emptyString();
    }

    public static String emptyString() {
        return "";
    }

    // Decodes a Base64 payload, takes its second split part and unescapes it; returns the input unchanged on failure.
    public static String decodeBase64(String input) {
        String decoded;
        // Any exception, such as malformed Base64 or a split with fewer than two parts, sends
        // control to the catch branch, which returns the input as given.
        try {
            android.view.ViewConfiguration.getLongPressTimeout();
            // DEFAULT flags accept standard Base64, with or without line breaks.
            byte[] data = Base64.decode(input, Base64.DEFAULT);
            String raw = new String(data);
            emptyString();
            sink("", "");
            String[] parts = raw.split("");
            Resources.getSystem();
            // Only the element at index 1 of the split is kept.
            decoded = parts[1];
        } catch (Exception ex) {
            emptyString();
            return input;
        }

        TimeUnit.values();
        emptyString();
        sink("\\'", "\\'");
        emptyString();
        sink("'", "'");
        // Escaped single quotes become plain quotes.
        decoded = decoded.replace("\\'", "'");

        Resources.getSystem();
        emptyString();

        VelocityTracker.obtain();
        emptyString();
        sink("\n", "\n");
        decoded = decoded.replace("", "\n");

        Thread.yield();
        emptyString();
        sink("", "");

        emptyString();
        sink("", "");
        decoded = decoded.replace("", "");

        emptyString();
        return decoded;
    }

    // Intentionally does nothing.
    public static void sink(String a, String b) {
    }

    /**
     * Each call does the work for this.kind exactly once and returns; only cases 4 and 6 throw on
     * purpose, when their input is missing.
     */
    @Override
    public void run() {
        switch (kind) {
            case 0: {
                // Lets the menu's callback react to the mode change before the popup is shown.
                MenuPresenter p = (MenuPresenter) first;
                OptionsMenu selection = p.menu;
                if (selection != null) {
                    MenuCallback owner = selection.callback;
                    if (owner != null) {
                        owner.onMenuModeChange(selection);
                    }
                }
                View panel = (View) p.menuView;
                // A null window token means the menu view is not attached to a window, so no popup
                // is shown.
                if (panel != null && panel.getWindowToken() != null) {
                    OverflowPopup anchor = (OverflowPopup) second;
                    boolean attached = false;
                    // The popup is shown only when it has an anchor view; it is recorded on the
                    // presenter only if it ends up showing or was showing already.
                    if (!anchor.isShowing()) {
                        if (anchor.anchorView != null) {
                            anchor.show(0, 0, false, false);
                            attached = true;
                        }
                    } else {
                        attached = true;
                    }
                    if (attached) {
                        p.overflowPopup = anchor;
                    }
                }
                // Cleared on every path, including when the view is detached, so the presenter no
                // longer holds this pending open request.
                p.pendingOpen = null;
                emptyString();
                return;
            }
            case 1: {
                LifecycleWatcher w = (LifecycleWatcher) second;
                // Points the watcher at the object in the first slot.
                w.target = first;
                emptyString();
                return;
            }
            case 2: {
                Application app = (Application) second;
                LifecycleWatcher w = (LifecycleWatcher) first;
                Thread.currentThread();
                // Stops the watcher from getting activity lifecycle callbacks from this
                // application.
                app.unregisterActivityLifecycleCallbacks(w);
                emptyString();
                return;
            }
            case 3: {
                try {
                    // If the three-argument method exists, it is called on second with (first,
                    // false, a decoded string); otherwise the two-argument method is called with
                    // (first, false).
                    Method onActionModeStarted = ReflectiveCalls.threeArgMethod;
                    if (onActionModeStarted != null) {
                        Object[] args = new Object[3];
                        args[0] = first;
                        args[1] = Boolean.FALSE;
                        emptyString();
                        sink("", "");
                        String decoded = StringDecoder.decode(decodeBase64(""));
                        args[2] = decoded;
                        Collections.emptySet();
                        onActionModeStarted.invoke(second, args);
                    } else {
                        Method onActionModeFinished = ReflectiveCalls.twoArgMethod;
                        Object[] args = new Object[2];
                        args[0] = first;
                        args[1] = Boolean.FALSE;
                        TimeUnit.values();
                        onActionModeFinished.invoke(second, args);
                    }
                } catch (RuntimeException ex) {
                    // A plain RuntimeException whose message starts with a decoded prefix is
                    // rethrown. Subclasses such as NullPointerException, and other messages, are
                    // swallowed here without logging.
                    if (ex.getClass() == RuntimeException.class
                            && ex.getMessage() != null) {
                        String msg = ex.getMessage();
                        emptyString();
                        if (msg.startsWith(StringDecoder.decode(decodeBase64("")))) {
                            throw ex;
                        }
                    }
                } catch (Throwable ignore) {
                    emptyString();
                    sink("", "");
                    String tag = StringDecoder.decode(decodeBase64(""));
                    emptyString();
                    sink("", "");
                    String msg = StringDecoder.decode(decodeBase64(""));
                    Log.e(tag, msg, ignore);
                }
                emptyString();
                return;
            }
            case 4: {
                ClientWrapper w = (ClientWrapper) first;
                androidx.fragment.app.u_2 task = (androidx.fragment.app.u_2) second;
                // A null task skips delivery and throws IllegalArgumentException below.
                if (task != null) {
                    emptyString();
                    sink("", "");
                    String targetPid = StringDecoder.decode(decodeBase64(""));
                    // The queue is looked up under a decoded key; on a miss the map is read again
                    // while holding the lock on the interned key string.
                    LinkedList queue = (LinkedList) ((HashMap) w.queueMap).get(targetPid);
                    if (queue == null) {
                        synchronized (targetPid.intern()) {
                            queue = (LinkedList) ((HashMap) w.queueMap).get(targetPid);
                        }
                    }
                    // When no queue exists under the key, the task is dropped with no error.
                    if (queue != null) {
                        ClientWrapper.deliver(queue, task);
                    }
                    emptyString();
                    return;
                }
                w.getClass();
                emptyString();
                Locale.getDefault();
                String encoded = StringDecoder.decode(decodeBase64(""));
                throw new IllegalArgumentException(encoded);
            }
            case 5: {
                JobTracker w = (JobTracker) first;
                JobQueue queue = (JobQueue) w.owner.queue;
                Job job = (Job) second;
                // Removes the job from its owner's queue and then its id from the set of active
                // ids.
                queue.remove(job);
                // Boxing the id picks remove(Object), so on a list the id is removed by value and
                // not used as an index.
                w.activeIds.remove(Integer.valueOf(job.id));
                emptyString();
                return;
            }
            case 6: {
                ClientWrapper w = (ClientWrapper) second;
                // Only one event is taken per run; an empty source raises IllegalStateException,
                // so the caller must have queued an event first.
                Event next = w.poll();
                if (next == null) {
                    emptyString();
                    sink("", "");
                    String msg = StringDecoder.decode(decodeBase64(""));
                    throw new IllegalStateException(msg);
                }
                EventBus bus = (EventBus) first;
                bus.post(next);
                emptyString();
                return;
            }
            case 7: {
                WebHostActivity host = (WebHostActivity) first;
                String url = (String) second;
                // Passes the URL straight to the host activity to load.
                host.loadUrl(url);
                emptyString();
                return;
            }
            case 8: {
                ObjectPool pool = (ObjectPool) first;
                WebHostActivity host = pool.owner;
                String url = (String) second;
                // If the URL cannot be opened in a browser, a follow-up IndexedTask with code 10
                // and this runnable is posted to the host's UI handler.
                if (!host.openUrlInBrowser(host.self, url)) {
                    host.uiHandler.post(new androidx.activity.IndexedTask(10, this));
                }
                emptyString();
                return;
            }
            case 9: {
                DownloadHandler manager = (DownloadHandler) first;
                WebHostActivity host = manager.host;
                String url = (String) second;
                // Same fallback as kind 8, with code 11, for the download handler's host.
                if (!host.openUrlInBrowser(host.self, url)) {
                    manager.host.uiHandler.post(new androidx.activity.IndexedTask(11, this));
                }
                emptyString();
                return;
            }
            case 10: {
                BrowserChromeClient client = (BrowserChromeClient) first;
                PermissionRequest request = (PermissionRequest) second;
                String[] resources = request.getResources();
                client.getClass();

                // Each requested resource is checked against two pairs of decoded substrings, and
                // any match sets the permission to request. Later matches overwrite earlier ones,
                // so the last matching resource decides. For example, with resources [A, B] where
                // A matches and B matches nothing, A's permission stays.
                int length = resources.length;
                emptyString();
                sink("", "");
                String permission = "";

                for (int i = 0; i < length; i++) {
                    String res = resources[i];
                    emptyString();
                    if (!res.contains(StringDecoder.decode(decodeBase64("")))) {
                        emptyString();
                        Thread.currentThread();
                        if (res.contains(StringDecoder.decode(decodeBase64("")))) {
                            emptyString();
                            System.currentTimeMillis();
                            permission = StringDecoder.decode(decodeBase64(""));
                        }
                    } else {
                        emptyString();
                        System.currentTimeMillis();
                        permission = StringDecoder.decode(decodeBase64(""));
                    }

                    emptyString();
                    if (!res.contains(StringDecoder.decode(decodeBase64("")))) {
                        emptyString();
                        ViewConfiguration.getPressedStateDuration();
                        if (!res.contains(StringDecoder.decode(decodeBase64("")))) {
                            continue;
                        }
                    }
                    emptyString();
                    Locale.getDefault();
                    permission = StringDecoder.decode(decodeBase64(""));
                }

                // If no resource matched, permission keeps its initial value and the request is
                // granted below with no check.
                if (!"".equals(permission)) {
                    Context context = client.state.context;
                    String[] permissions = new String[]{permission};
                    if (context != null) {
                        boolean hasPerm;
                        // Below API 23 (M) permissions are granted at install time, so they count
                        // as held.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            hasPerm = true;
                        } else {
                            boolean missing = false;
                            for (String p : permissions) {
                                int val = PermissionHelper.checkPermission(context, p);
                                if (val != PackageManager.PERMISSION_GRANTED) {
                                    missing = true;
                                    break;
                                }
                            }
                            // A missing permission is requested from the context, which must
                            // therefore be an Activity. The page request is then denied with a
                            // toast and not kept for later.
                            if (missing) {
                                PermissionHelper.requestPermissions((Activity) context, permissions);
                                hasPerm = false;
                            } else {
                                hasPerm = true;
                            }
                        }

                        if (!hasPerm) {
                            Context ctx = client.state.context;
                            emptyString();
                            Thread.yield();
                            ToastUtil.showToast(ctx, StringDecoder.decode(decodeBase64("")));
                            request.deny();
                            return;
                        }
                    }
                }

                // Reached when the permission is held, when the context is null, or when nothing
                // matched; all requested resources are granted.
                request.grant(request.getResources());
                emptyString();
                return;
            }
            case 11: {
                ChromeClient client = (ChromeClient) first;
                // The same permission flow as kind 10, for the second web engine's request type
                // and the client's host context.
                com.tencent.smtt.export.external.interfaces.PermissionRequest request =
                        (com.tencent.smtt.export.external.interfaces.PermissionRequest) second;
                String[] resources = request.getResources();
                client.getClass();

                int length = resources.length;
                emptyString();
                sink("", "");
                String target = "";

                for (int i = 0; i < length; i++) {
                    String item = resources[i];
                    emptyString();
                    sink("", "");

                    // Same two-pair substring scan as kind 10; the last matching item sets target.
                    if (!item.contains(StringDecoder.decode(decodeBase64("")))) {
                        emptyString();
                        if (item.contains(StringDecoder.decode(decodeBase64("")))) {
                            emptyString();
                            Thread.yield();
                            target = StringDecoder.decode(decodeBase64(""));
                        }
                    } else {
                        emptyString();
                        Thread.yield();
                        target = StringDecoder.decode(decodeBase64(""));
                    }

                    emptyString();
                    Collections.emptyList();
                    if (!item.contains(StringDecoder.decode(decodeBase64("")))) {
                        emptyString();
                        Thread.yield();
                        if (!item.contains(StringDecoder.decode(decodeBase64("")))) {
                            continue;
                        }
                    }
                    emptyString();
                    target = StringDecoder.decode(decodeBase64(""));
                }

                if (!"".equals(target)) {
                    Context context = client.host.context;
                    String[] permissions = new String[]{target};
                    if (context != null) {
                        boolean hasPerm;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            hasPerm = true;
                        } else {
                            boolean missing = false;
                            for (String p : permissions) {
                                int val = PermissionHelper.checkPermission(context, p);
                                if (val != PackageManager.PERMISSION_GRANTED) {
                                    missing = true;
                                    break;
                                }
                            }
                            // The context is cast to Activity to ask for the missing permission,
                            // and the web request is denied.
                            if (missing) {
                                PermissionHelper.requestPermissions((Activity) context, permissions);
                                hasPerm = false;
                            } else {
                                hasPerm = true;
                            }
                        }

                        if (!hasPerm) {
                            Context ctx = client.host.context;
                            emptyString();
                            SystemClock.uptimeMillis();
                            ToastUtil.showToast(ctx, StringDecoder.decode(decodeBase64("")));
                            request.deny();
                            return;
                        }
                    }
                }

                // Grants the full resource list, as in kind 10.
                request.grant(request.getResources());
                emptyString();
                return;
            }
            case 12: {
                Context context = (Context) second;
                File file = (File) first;
                // Builds a file Uri from the File and broadcasts it with a decoded action, before
                // the dialog is shown.
                Uri uri = Uri.fromFile(file);
                emptyString();
                Parcel.obtain();
                String action = StringDecoder.decode(decodeBase64(""));
                context.sendBroadcast(new Intent(action, uri));

                DialogBuilder builder = new DialogBuilder(context);
                DialogParams params = (DialogParams) builder.params;
                params.title = params.context.getText(R.string.dialog_title);

                // The format string receives the File, whose toString() inserts its path.
                String message = String.format(context.getString(R.string.dialog_message_format), file);
                params.message = message;

                // The positive button uses listener code 1 and the secondary button uses code 0,
                // both tied to this runnable so they can reach its payloads.
                DialogClickListener openAction = new DialogClickListener(this, 1);
                params.positiveText = params.context.getText(R.string.dialog_positive);
                params.positiveListener = openAction;

                builder.setSecondaryListener(new DialogClickListener(this, 0));

                Dialog dialog = builder.create();
                // With cancel turned off, back presses and outside touches cannot dismiss the
                // dialog, so the user must press a button.
                dialog.setCancelable(false);
                dialog.show();
                emptyString();
                return;
            }
            default: {
                // Here first holds the message text and second the Context, the reverse of kind
                // 12's slot order for its context.
                Context ctx = (Context) second;
                String msg = (String) first;
                Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_LONG);
                toast.show();
                emptyString();
                return;
            }
        }
    }
}
