/*
 * A type the callbacks of the views are passed as.
 */
package garteto;

public interface ViewCallback {}
