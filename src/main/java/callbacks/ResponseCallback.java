package callbacks;

/** An answer of type T from the server, or the error code. */
public interface ResponseCallback<T> {
    void onResponse(T data, boolean success, int errorCode);
}
