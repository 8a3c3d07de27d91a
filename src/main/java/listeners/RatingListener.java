package listeners;

/**
 * Receives the rating picked in the rating dialog, as the text of a whole number.
 */
public interface RatingListener {
    void onRatingSelected(String rating);
}
