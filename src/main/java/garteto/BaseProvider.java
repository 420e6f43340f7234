/*
 * Declares no members, so any class can implement it without adding code.
 */
package garteto;

public interface BaseProvider {}
