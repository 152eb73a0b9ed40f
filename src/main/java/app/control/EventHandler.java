/*
 * Callback contract for code that reacts to an Event handed to it.
 */
package app.control;

public interface EventHandler {
    void handle(Event event);
}
