package dramerex;

/** String builders started with one or two parts. */
public final class yu3 {
    private yu3() {
    }

    public static StringBuilder t(String first) {
        StringBuilder builder = new StringBuilder();
        builder.append(first);
        return builder;
    }

    public static StringBuilder u(String first, String second) {
        StringBuilder builder = new StringBuilder();
        builder.append(first);
        builder.append(second);
        return builder;
    }
}
