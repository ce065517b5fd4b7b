/*
 * An empty type with no fields or methods.
 */
package core;

public class Request {
}
