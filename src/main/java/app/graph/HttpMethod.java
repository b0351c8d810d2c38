/*
 * Lists the three HTTP request methods available here.
 */
package app.graph;

public enum HttpMethod {
    GET,
    POST,
    DELETE
}
