/*
 * Generic interface with no methods; it only carries a type parameter.
 */
package app.util.generic;

public interface Box<T> {}
