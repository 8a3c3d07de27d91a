package event;

public interface EventTarget {
}
