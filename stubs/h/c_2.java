// Stand-in for the library's click target that ActionClickListener kind 0 calls.
package h;

public class c_2 {
    public void a() {
    }
}
