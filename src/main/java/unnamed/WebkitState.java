package unnamed;

public final class WebkitState {
    public static int value;

    private WebkitState() {
    }
}
