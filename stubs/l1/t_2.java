// Stand-in for the outside downloader's holder of its single downloader.
package l1;

public class t_2 {
    public static final u_2 a = new u_2();
}
