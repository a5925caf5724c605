/*
 * Receives the outcome of an HTTP request: the parsed body, or error text.
 */
package app.net;

public interface HttpCallback<T> {
    void onSuccess(T obj);
    void onFailure(String errMsg);
}
