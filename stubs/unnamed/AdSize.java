// Stand-in for the ad SDK's banner size: width and height in dp; adaptive marks a size worked out from the screen.
package unnamed;

public final class AdSize {
    public static final AdSize INVALID = new AdSize(0, 0);

    public final int width;
    public final int height;
    public boolean adaptive;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
