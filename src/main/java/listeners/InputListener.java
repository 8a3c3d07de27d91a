package listeners;

/**
 * Receives the text confirmed in an input dialog.
 */
public interface InputListener {
    void onInput(String inputValue);
}
