/*
 * A BaseApiRequest that only stores its context and adds no requests.
 */
package app.voice;

import android.content.Context;

import app.api.request.BaseApiRequest;

public class SimpleApiRequest extends BaseApiRequest {

	public Context context;

	public SimpleApiRequest(Context context) {
		super(context);
		this.context = context;
	}
}
