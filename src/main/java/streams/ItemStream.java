package streams;

import java.util.ArrayList;
import java.util.List;

/**
 * A list turned into another list item by item.
 */
public class ItemStream<T> {

    public interface MapFunction<A, B> {
        B apply(A source);
    }

    private final List<T> items;

    private ItemStream(List<T> items) {
        this.items = items;
    }

    public static <T> ItemStream<T> of(List<T> items) {
        return new ItemStream<>(items);
    }

    public <R> ItemStream<R> map(MapFunction<? super T, ? extends R> function) {
        List<R> mapped = new ArrayList<>(items.size());
        for (T item : items) {
            mapped.add(function.apply(item));
        }
        return new ItemStream<>(mapped);
    }

    public List<T> toList() {
        return items;
    }
}
