package qualifier;

/**
 * Tells apart definitions of the same type; its value goes into a definition's key.
 */
public interface Qualifier {
    String getValue();
}
