// Stand-in for the library's tracker of active jobs.
package jobs;

import java.util.HashSet;
import java.util.Set;

public class JobTracker {
    public Owner owner;
    public final Set<Integer> activeIds = new HashSet<>();

    public static class Owner {
        public JobQueue queue;
    }
}
