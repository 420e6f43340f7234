/*
 * An empty class with no fields, constructors or methods of its own.
 */
package garteto;

public class EntryMeta {}
