package com.mellelia.eng.alwayshome.base.http;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * onSuccess when the server answers code 0; onFail for any other answer, and with no response on
 * a network error.
 */
public abstract class BaseHttpCallback<T extends BaseHttpResponse<?>> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        dismissDialog();
        if (response.body() != null && response.body().code == 0) {
            onSuccess(call, response);
        } else {
            onFail(call, response);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        dismissDialog();
        onFail(call, null);
    }

    public abstract void onSuccess(Call<T> call, Response<T> response);

    public void onFail(Call<T> call, Response<T> response) {
    }

    /**
     * Closes the progress dialog that a caller may show.
     */
    public void dismissDialog() {
    }

    /**
     * What a failed answer tells, for the user.
     */
    public static String getMessage(Response<? extends BaseHttpResponse<?>> response) {
        return response == null || response.body() == null ? "Network error" : response.body().msg;
    }
}
