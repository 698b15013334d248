/*
 * Routes a click to one of several actions chosen by the integer kind fixed at construction, with
 * source and target holding the objects that action needs. One kind calls into a target object,
 * and one forwards a menu selection to a window callback. Another builds and starts a load request
 * for a string value and then flips the start and stop buttons of the hosting WebHostActivity. The
 * remaining kind copies an EditText's text to the clipboard and shows a short toast. Fixed text
 * for the request, the clipboard service name and the toast comes from decodeText followed by
 * StringDecoder.decode.
 */
package app.browser2;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.res.Resources;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Calendar;

import app.core.scan.StringDecoder;
import client.home.scan.WebHostActivity;
import app.browser2.b4;
import listener.TaskListener;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Branch selector read by onClick: 0, 1 and 2 have their own cases, and every other value
     * falls to the clipboard branch, including the 3 set by the Activity/EditText constructor.
     */
    public final int kind;
    /**
     * The meaning of source and target depends on kind, and they are only cast inside onClick, so
     * an object of the wrong type for its kind fails with ClassCastException at click time, not at
     * construction.
     */
    public final Object source;
    public final Object target;

    /**
     * General constructor: for kind 2 the source must be a WebHostActivity and the target a
     * String, and for kind 0 the target must be an h.c_2.
     */
    public ActionClickListener(KeyEvent.Callback source, Object target, int kind) {
        this.kind = kind;
        this.source = source;
        this.target = target;
        getTag();
    }

    /**
     * Menu-item form: kind 1 with the owner as source and, as target, a new i.a_2 built from the
     * owner's view context and its h field; it is created once here and reused on every click.
     */
    public ActionClickListener(b4 owner) {
        this.kind = 1;
        this.source = owner;
        this.target = new i.a_2(owner.a.getContext(), owner.h);
        getTag();
    }

    /**
     * Clipboard form: the roles are swapped relative to the other constructors, with the Activity
     * in target and the EditText in source, which is what the default branch of onClick expects.
     */
    public ActionClickListener(Activity activity, EditText editText) {
        this.kind = 3;
        this.target = activity;
        this.source = editText;
        getTag();
    }

    /**
     * Returns a fixed string; every call in these files discards it.
     */
    public static String getTag() {
        return "z0eawyxe118nndnqbx2";
    }

    /**
     * Empty body; calls to it have no effect.
     */
    public static void noOp(String left, String right) {
    }

    // Base64-decodes the text, keeps the part after the marker and unescapes it; returns the input on failure.
    public static String decodeText(String text) {
        String decoded;
        try {
            // Input that is not valid Base64 throws IllegalArgumentException here, and the catch
            // turns that into returning the text unchanged.
            byte[] decodedBytes = Base64.decode(text, Base64.DEFAULT);
            VelocityTracker.obtain();
            String raw = new String(decodedBytes);
            getTag();
            Calendar.getInstance();
            // Splitting on the marker leaves the payload in the second segment; for example, a
            // decoded string "A<marker>B<marker>C" gives parts {"A", "B", "C"} and keeps "B".
            String[] parts = raw.split("\u01dc\u01da\u0101");
            Resources.getSystem();
            // If the marker does not occur, parts has one element and this index throws, so the
            // method returns the original text.
            decoded = parts[1];
        } catch (Exception e) {
            getTag();
            return text;
        }

        Runtime.getRuntime();
        getTag();
        ViewConfiguration.getPressedStateDuration();
        getTag();
        Parcel.obtain();
        // The replacements turn escape sequences into real characters: backslash-quote becomes a
        // quote and backslash-n becomes a newline, while backslash-r is dropped entirely rather
        // than turned into a carriage return; for example, "a\\nb\\r" becomes "a", newline, "b".
        decoded = decoded.replace("\\'", "'");
        Looper.getMainLooper();
        getTag();
        getTag();
        noOp("\n", "\n");
        decoded = decoded.replace("\\n", "\n");
        getTag();
        Thread.yield();
        getTag();
        Calendar.getInstance();
        decoded = decoded.replace("\\r", "");
        getTag();
        return decoded;
    }

    /**
     * Dispatches on kind, and each branch returns after its action; the default branch also
     * catches any negative kind or any kind above 2.
     */
    @Override
    public final void onClick(View view) {
        String label;
        switch (kind) {
            // Calls a() on the target, which must be an h.c_2.
            case 0:
                ((h.c_2) target).a();
                getTag();
                return;
            case 1:
                b4 holder = (b4) source;
                Window.Callback callback = holder.k;
                // The selection is forwarded only when the owner has a callback set and its l flag
                // is true; otherwise the click does nothing.
                if (callback != null && holder.l) {
                    callback.onMenuItemSelected(0, (i.a_2) target);
                }
                getTag();
                return;
            case 2:
                Object state = l1.u_2.c;
                l1.u_2 instance = l1.t_2.a;
                // The target string is the value the request is built around and is passed to the
                // l1.c_2 constructor.
                String value = (String) target;
                l1.c_2 loadRequest = new l1.c_2(value);
                getTag();
                noOp("YmTEg8ecx5rEgVpNZVl4STFqWWNTREwzTmtZMkZ5WkM5UWFXTjBkWEpsYzJOaHhJTmpaY1NQx5zHmsSBx5bHmsSD", "YmTEg8ecx5rEgVpNZVl4STFqWWNTREwzTmtZMkZ5WkM5UWFXTjBkWEpsYzJOaHhJTmpaY1NQx5zHmsSBx5bHmsSD");
                label = decodeText("YmTEg8ecx5rEgVpNZVl4STFqWWNTREwzTmtZMkZ5WkM5UWFXTjBkWEpsYzJOaHhJTmpaY1NQx5zHmsSBx5bHmsSD");
                // Request settings: e gets the decoded text, g is set true, f is cleared, i is set
                // to 300 and a.f.f to 400, and h receives a TaskListener tied to this listener.
                loadRequest.e = StringDecoder.decode(label);
                loadRequest.g = true;
                loadRequest.f = null;
                loadRequest.i = 300;
                loadRequest.a.f.f = 400;
                loadRequest.h = new TaskListener(this);
                // If the request's k flag is already set, the branch throws IllegalStateException
                // with a decoded message before c() runs, so the buttons stay as they were.
                if (loadRequest.k) {
                    getTag();
                    noOp("ZceaxIXHnMeaxIFaV2JFajJOaHhJTkpaaUI1YjNVZ2MzUmhjblFnZEdobElIUmhjMnNnYldGdWRXRnNiSGtzSUdsMElHMWxZVzV6SUhSb2FYTWdkR0Z6YXlCa2IyVnpibHduZENCaVpXeHZibWNnZEc4Z1lTQnhkV1YxWlN3Z2MyOGdlVzkxSUcxMWMzUWdibTkwSUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM0psWVdSNUtDa2diM0lnU1c1UmRXVjFaVlJoYzJzalpXNXhkV1YxWlNncElHSmxabTl5WlNCNWIzVWdjM1JoY25Rb0tTQjBhR2x6SUcxbGRHaHZaQzRnUm05eUlHUmxkR0ZwYkRvZ1NXWWdkR2hwY3lCMFlYTnJJR1J2WlhOdVhDZDBJR0psYkc5dVp5QjBieUJoSUhGMVpYVmxMQ0IzYUdGMElHbHpJR3AxYzNRZ1lXNGdhWE52YkdGMFpXUWdkR0Z6YXl3Z2VXOTFJR3AxYzNRZ2JtVmxaQ0IwYnlCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU56ZEdGeWRDZ3BJSFJ2SUhOMFlYSjBJSFJvYVhNZ2RHRnpheXdnZEdoaGRGd25jeUJoYkd3dUlFbHVJRzkwYUdWeUlIZHZjbVJ6TENCSlppQjBhR2x6SUhSaGMyc2daRzlsYzI1Y0ozUWdZbVZzYjI1bklIUnZJR0VnY1hWbGRXVXNJSGx2ZFNCdGRYTjBJRzV2ZENCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU55WldGa2VTZ3BJRzFsZEdodlpDQnZjaUJKYmxGMVpYVmxWR0Z6YXlObGJuRjFaWFZsS0NrZ2JXVjBhRzlrSUdKbFptOXlaU0JwYm5admEyVWdRbUZ6WlVSdmQyNXNiMkZrVkdGemF5TnpkR0Z5ZENncExDQkpaaUI1YjNVZ1pHOGdkR2hoZENCaGJtUWdhV1lnZEdobGNtVWdhWE1nZEdobElITmhiV1VnYkdsemRHVnVaWElnYjJKcVpXTjBJSFJ2SUhOMFlYSjBJR0VnY1hWbGRXVWdhVzRnWVc1dmRHaGxjaUIwYUhKbFlXUXNJSFJvYVhNZ2RHRnpheUJ0WVhrZ1ltVWdZWE56WlcxaWJHVmtJR0o1SUhSb1pTQnhkV1YxWlN3Z2FXNGdkR2hoZENCallYTmxMQ0IzYUdWdUlIbHZkU0JwYm5admEyVWdRbUZ6WlVSdmQyNXNiMkZrVkdGemF5TnpkR0Z5ZENncElHMWhiblZoYkd4NUlIUnZJSE4wWVhKMElIUm9hWE1nZEdGemF5QnZjaUIwYUdseklIUmhjMnNnYVhNZ2MzUmhjblJsWkNCaWVTQjBhR1VnY1hWbGRXVXNJSFJvWlhKbElHbHpJR0Z1SUdWNFkyVndkR2x2YmlCaWRYSnBaV1FnYVc0Z2RHaGxjbVVzSUdKbFkyRjFjMlVnZEdocGN5QjBZWE5ySUc5aWFtVmpkQ0JwY3lCemRHRnlkR1ZrSUhSM2J5QjBhVzFsY3lCM2FYUm9iM1YwSUdSbFkyeGhjbVVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU55WlhWelpTZ3BJRG9nTVM0Z2VXOTFJR2x1ZG05clpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzTjBZWEowS0NrZ2JXRnVkV0ZzYkhrN0lDQXlMaUIwYUdVZ2NYVmxkV1VnYzNSaGNuUWdkR2hwY3lCMFlYTnJJR0YxZEc5dFlYUnBZMkZzYkhrdVkySEVnOGVZeGF2RWtRPT3HnMeaxIFjxavEhQ==", "ZceaxIXHnMeaxIFaV2JFajJOaHhJTkpaaUI1YjNVZ2MzUmhjblFnZEdobElIUmhjMnNnYldGdWRXRnNiSGtzSUdsMElHMWxZVzV6SUhSb2FYTWdkR0Z6YXlCa2IyVnpibHduZENCaVpXeHZibWNnZEc4Z1lTQnhkV1YxWlN3Z2MyOGdlVzkxSUcxMWMzUWdibTkwSUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM0psWVdSNUtDa2diM0lnU1c1UmRXVjFaVlJoYzJzalpXNXhkV1YxWlNncElHSmxabTl5WlNCNWIzVWdjM1JoY25Rb0tTQjBhR2x6SUcxbGRHaHZaQzRnUm05eUlHUmxkR0ZwYkRvZ1NXWWdkR2hwY3lCMFlYTnJJR1J2WlhOdVhDZDBJR0psYkc5dVp5QjBieUJoSUhGMVpYVmxMQ0IzYUdGMElHbHpJR3AxYzNRZ1lXNGdhWE52YkdGMFpXUWdkR0Z6YXl3Z2VXOTFJR3AxYzNRZ2JtVmxaQ0IwYnlCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU56ZEdGeWRDZ3BJSFJ2SUhOMFlYSjBJSFJvYVhNZ2RHRnpheXdnZEdoaGRGd25jeUJoYkd3dUlFbHVJRzkwYUdWeUlIZHZjbVJ6TENCSlppQjBhR2x6SUhSaGMyc2daRzlsYzI1Y0ozUWdZbVZzYjI1bklIUnZJR0VnY1hWbGRXVXNJSGx2ZFNCdGRYTjBJRzV2ZENCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU55WldGa2VTZ3BJRzFsZEdodlpDQnZjaUJKYmxGMVpYVmxWR0Z6YXlObGJuRjFaWFZsS0NrZ2JXVjBhRzlrSUdKbFptOXlaU0JwYm5admEyVWdRbUZ6WlVSdmQyNXNiMkZrVkdGemF5TnpkR0Z5ZENncExDQkpaaUI1YjNVZ1pHOGdkR2hoZENCaGJtUWdhV1lnZEdobGNtVWdhWE1nZEdobElITmhiV1VnYkdsemRHVnVaWElnYjJKcVpXTjBJSFJ2SUhOMFlYSjBJR0VnY1hWbGRXVWdhVzRnWVc1dmRHaGxjaUIwYUhKbFlXUXNJSFJvYVhNZ2RHRnpheUJ0WVhrZ1ltVWdZWE56WlcxaWJHVmtJR0o1SUhSb1pTQnhkV1YxWlN3Z2FXNGdkR2hoZENCallYTmxMQ0IzYUdWdUlIbHZkU0JwYm5admEyVWdRbUZ6WlVSdmQyNXNiMkZrVkdGemF5TnpkR0Z5ZENncElHMWhiblZoYkd4NUlIUnZJSE4wWVhKMElIUm9hWE1nZEdGemF5QnZjaUIwYUdseklIUmhjMnNnYVhNZ2MzUmhjblJsWkNCaWVTQjBhR1VnY1hWbGRXVXNJSFJvWlhKbElHbHpJR0Z1SUdWNFkyVndkR2x2YmlCaWRYSnBaV1FnYVc0Z2RHaGxjbVVzSUdKbFkyRjFjMlVnZEdocGN5QjBZWE5ySUc5aWFtVmpkQ0JwY3lCemRHRnlkR1ZrSUhSM2J5QjBhVzFsY3lCM2FYUm9iM1YwSUdSbFkyeGhjbVVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU55WlhWelpTZ3BJRG9nTVM0Z2VXOTFJR2x1ZG05clpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzTjBZWEowS0NrZ2JXRnVkV0ZzYkhrN0lDQXlMaUIwYUdVZ2NYVmxkV1VnYzNSaGNuUWdkR2hwY3lCMFlYTnJJR0YxZEc5dFlYUnBZMkZzYkhrdVkySEVnOGVZeGF2RWtRPT3HnMeaxIFjxavEhQ==");
                    label = StringDecoder.decode(decodeText("ZceaxIXHnMeaxIFaV2JFajJOaHhJTkpaaUI1YjNVZ2MzUmhjblFnZEdobElIUmhjMnNnYldGdWRXRnNiSGtzSUdsMElHMWxZVzV6SUhSb2FYTWdkR0Z6YXlCa2IyVnpibHduZENCaVpXeHZibWNnZEc4Z1lTQnhkV1YxWlN3Z2MyOGdlVzkxSUcxMWMzUWdibTkwSUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM0psWVdSNUtDa2diM0lnU1c1UmRXVjFaVlJoYzJzalpXNXhkV1YxWlNncElHSmxabTl5WlNCNWIzVWdjM1JoY25Rb0tTQjBhR2x6SUcxbGRHaHZaQzRnUm05eUlHUmxkR0ZwYkRvZ1NXWWdkR2hwY3lCMFlYTnJJR1J2WlhOdVhDZDBJR0psYkc5dVp5QjBieUJoSUhGMVpYVmxMQ0IzYUdGMElHbHpJR3AxYzNRZ1lXNGdhWE52YkdGMFpXUWdkR0Z6YXl3Z2VXOTFJR3AxYzNRZ2JtVmxaQ0IwYnlCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU56ZEdGeWRDZ3BJSFJ2SUhOMFlYSjBJSFJvYVhNZ2RHRnpheXdnZEdoaGRGd25jeUJoYkd3dUlFbHVJRzkwYUdWeUlIZHZjbVJ6TENCSlppQjBhR2x6SUhSaGMyc2daRzlsYzI1Y0ozUWdZbVZzYjI1bklIUnZJR0VnY1hWbGRXVXNJSGx2ZFNCdGRYTjBJRzV2ZENCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU55WldGa2VTZ3BJRzFsZEdodlpDQnZjaUJKYmxGMVpYVmxWR0Z6YXlObGJuRjFaWFZsS0NrZ2JXVjBhRzlrSUdKbFptOXlaU0JwYm5admEyVWdRbUZ6WlVSdmQyNXNiMkZrVkdGemF5TnpkR0Z5ZENncExDQkpaaUI1YjNVZ1pHOGdkR2hoZENCaGJtUWdhV1lnZEdobGNtVWdhWE1nZEdobElITmhiV1VnYkdsemRHVnVaWElnYjJKcVpXTjBJSFJ2SUhOMFlYSjBJR0VnY1hWbGRXVWdhVzRnWVc1dmRHaGxjaUIwYUhKbFlXUXNJSFJvYVhNZ2RHRnpheUJ0WVhrZ1ltVWdZWE56WlcxaWJHVmtJR0o1SUhSb1pTQnhkV1YxWlN3Z2FXNGdkR2hoZENCallYTmxMQ0IzYUdWdUlIbHZkU0JwYm5admEyVWdRbUZ6WlVSdmQyNXNiMkZrVkdGemF5TnpkR0Z5ZENncElHMWhiblZoYkd4NUlIUnZJSE4wWVhKMElIUm9hWE1nZEdGemF5QnZjaUIwYUdseklIUmhjMnNnYVhNZ2MzUmhjblJsWkNCaWVTQjBhR1VnY1hWbGRXVXNJSFJvWlhKbElHbHpJR0Z1SUdWNFkyVndkR2x2YmlCaWRYSnBaV1FnYVc0Z2RHaGxjbVVzSUdKbFkyRjFjMlVnZEdocGN5QjBZWE5ySUc5aWFtVmpkQ0JwY3lCemRHRnlkR1ZrSUhSM2J5QjBhVzFsY3lCM2FYUm9iM1YwSUdSbFkyeGhjbVVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU55WlhWelpTZ3BJRG9nTVM0Z2VXOTFJR2x1ZG05clpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzTjBZWEowS0NrZ2JXRnVkV0ZzYkhrN0lDQXlMaUIwYUdVZ2NYVmxkV1VnYzNSaGNuUWdkR2hwY3lCMFlYTnJJR0YxZEc5dFlYUnBZMkZzYkhrdVkySEVnOGVZeGF2RWtRPT3HnMeaxIFjxavEhQ=="));
                    throw new IllegalStateException(label);
                }
                // c() is called only after every field above is set; on return, the source is
                // taken as the WebHostActivity, its start button is disabled and its stop button
                // enabled.
                loadRequest.c();
                WebHostActivity webHostActivity = (WebHostActivity) source;
                webHostActivity.startButton.setEnabled(false);
                webHostActivity.stopButton.setEnabled(true);
                getTag();
                return;
            default:
                // Default branch: target is the Activity and source the EditText, as set by the
                // two-argument constructor.
                Activity activity = (Activity) target;
                getTag();
                noOp("xavHlMSHx5zHmsSBeDVySG1zU1JZMkhFZzJOc2FYQmliMkZ5WkdOaHhJTml3N3JFa3c9Pcecx5rEgWZjxIc=", "xavHlMSHx5zHmsSBeDVySG1zU1JZMkhFZzJOc2FYQmliMkZ5WkdOaHhJTml3N3JFa3c9Pcecx5rEgWZjxIc=");
                label = decodeText("xavHlMSHx5zHmsSBeDVySG1zU1JZMkhFZzJOc2FYQmliMkZ5WkdOaHhJTml3N3JFa3c9Pcecx5rEgWZjxIc=");
                // The system service name is decoded at click time and the returned service is
                // cast to ClipboardManager.
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(StringDecoder.decode(label));
                // The EditText's current text serves as both the clip label and its content.
                ClipData clip = ClipData.newPlainText(((EditText) source).getText(), ((EditText) source).getText());
                clipboard.setPrimaryClip(clip);
                getTag();
                Parcel.obtain();
                // After the clip is set, a short toast with a decoded message is shown on the
                // given activity.
                Toast.makeText(activity, StringDecoder.decode(decodeText("x5hhxInHnMeaxIFZY2VjeEpOalljU0Q1cHk2NVptbzU2Q0I1YmV5NTd1UDVvdTM2TFNkNVlpdzVZbXE1WWlINXAyL1kySEVnMlpseEpVPcecx5rEgceY7p+IxIk=")), Toast.LENGTH_SHORT).show();
                getTag();
        }
    }
}
