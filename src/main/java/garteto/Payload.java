/*
 * An empty class with no fields or methods of its own.
 */
package garteto;

public class Payload {}
