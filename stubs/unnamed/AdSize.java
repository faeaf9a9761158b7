// Stand-in for the ad SDK's banner size: width and height in dp; d marks an adaptive size.
package unnamed;

public final class AdSize {
    public static final AdSize q = new AdSize(-3, -4);

    public final int width;
    public final int height;
    public boolean d;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
