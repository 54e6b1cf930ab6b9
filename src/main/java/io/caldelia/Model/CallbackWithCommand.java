/*
 * Adapts a Retrofit callback so that a non-null response body goes to the stored Command, while
 * error bodies and network failures are only logged.
 */
package io.caldelia.Model;

import android.util.Log;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CallbackWithCommand<T> implements Callback<T> {

    Command<T> command;

    public CallbackWithCommand(Command<T> command) {
        this.command = command;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {

        // A null body, even on success, skips the command; after that, only unsuccessful responses
        // that carry an error body get logged.
        if (command != null && response != null && response.body() != null) {
            command.execute(response.body());
        } else {
            if (response !=null && !response.isSuccessful() && response.errorBody() != null) {
                try {
                    // string() consumes the error body stream; on IOException the stack trace is
                    // printed and logging continues.
                    Log.i("RETROFIT_ERROR_RESPONSE", response.errorBody().string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!response.isSuccessful()) {
                    Log.i("RETROFIT_ERROR_RESPONSE", "RESPONSE NOT SUCCESSFUL");
                }
            }
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Log.i("RETROFIT_ERROR_FAILURE", "RETROFIT FAILED");
    }
}
