package callbacks;

import com.mercadopago.android.px.model.exceptions.ApiException;

/**
 * Answer of an asynchronous load: success with the data, or failure with the API error.
 */
public abstract class DataCallback<T> {
    public abstract void success(T data);

    public abstract void failure(ApiException exception);
}
