// Stand-in for the library's event queue wrapper.
package app.browser;

import androidx.fragment.app.u_2;

import java.util.HashMap;
import java.util.LinkedList;

import events.Event;

public class ClientWrapper {
    public final HashMap queueMap = new HashMap();

    public ClientWrapper(int capacity) {
    }

    public static void deliver(LinkedList queue, u_2 task) {
    }

    public Event poll() {
        return null;
    }
}
