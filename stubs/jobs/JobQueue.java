// Stand-in for the library's job queue.
package jobs;

public class JobQueue {
    public void remove(Job job) {
    }
}
