/*
 * Three logical operators, looked up by exact name in OperatorUtils.
 */
package garteto;

public enum Operator {
    AND,
    NOT,
    OR
}
