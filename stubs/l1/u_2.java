// Stand-in for the outside downloader: keeps the running task so that it can be stopped.
package l1;

public class u_2 {
    public static Object c;
    public c_2 running;

    public void stop() {
        if (running != null) {
            running.stop();
        }
    }
}
