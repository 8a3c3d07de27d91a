package flow;

/**
 * A stream of values, as returned by app.core.util.
 */
public interface ValueStream {
}
