// Stand-in for the library's event type.
package events;

public class Event {
}
