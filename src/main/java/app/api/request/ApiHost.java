package app.api.request;

import android.content.Context;

import app.model.LineProfile2;

/**
 * Holds the context used by API requests.
 */
public class ApiHost {
	public Context context;

	public ApiHost(Context context) {
		this.context = context;
	}

	/**
	 * onSuccess may receive null when the server returns a non-zero result.
	 */
	public interface LoginListener {
		void onSuccess(LineProfile2 profile);

		void onFailure(String errorMessage);
	}
}
