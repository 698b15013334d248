package app.browser;

/** Posted when a page's video goes full screen. */
public final class StatEvent {
    public final int code;

    public StatEvent(int code) {
        this.code = code;
    }
}
