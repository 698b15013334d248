package events;

/** Implemented by the scan screen; nothing calls through it. */
public interface ScanListener {
}
