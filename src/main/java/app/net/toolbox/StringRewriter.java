package app.net.toolbox;

/**
 * Rewrites a string.
 */
public interface StringRewriter {
    /**
     * Returns the rewritten string.
     */
    String rewrite(String originalUrl);
}
