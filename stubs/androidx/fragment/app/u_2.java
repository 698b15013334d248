// Stand-in for the fragment library's task type that ClientWrapper delivers to.
package androidx.fragment.app;

public class u_2 {
}
