package nmss.app;

/**
 * An int value held for the security engine, written with set and read back with get.
 */
public class NmssSvInt {
    private int value;

    public void set(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }
}
