// Stand-in for the library's job.
package jobs;

public class Job {
    public int id;
}
