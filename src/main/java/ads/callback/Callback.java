package ads.callback;

/**
 * The answer to a load: a result, or an error message.
 */
public interface Callback<T> {
    void onSuccess(T result);

    /**
     * Receives only a message string, so no exception object reaches the caller.
     */
    void onFailure(String error);
}
