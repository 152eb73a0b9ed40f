/*
 * Checked exception for load failures, built empty, from a message, or wrapping another exception.
 */
package app.control;

public final class LoadException extends Exception {
    
    public LoadException() {
        super();
    }
    
    public LoadException(String message) {
        super(message);
    }
    
    public LoadException(Exception e) {
        super(e);
    }
    
}
