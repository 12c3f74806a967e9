package app.util;

import com.adobe.marketing.mobile.AdobeCallback;
import com.adobe.marketing.mobile.Core;
import com.adobe.marketing.mobile.Event;
import com.adobe.marketing.mobile.EventData;
import com.adobe.marketing.mobile.EventSource;
import com.adobe.marketing.mobile.EventType;
import com.adobe.marketing.mobile.Log;
import com.adobe.marketing.mobile.MobileCore;
import com.adobe.marketing.mobile.StringUtils;

import e.c.v.c_2;

import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.my.R;

public class AdobeConfigurator implements AdobeCallback {
	public AdobeConfigurator(MujiApplication application) {

	}

	@Override
	public void call(Object o) {
		String APP_ID = MujiApplication.appContext.getString(R.string.launch_environment_id);

		// Configuration is sent only when the core exists and APP_ID passes the check below. Every
		// other path only logs, and no event is dispatched.
		c_2.R();
		Core core = MobileCore.a_3;

		if (core == null) {
			Log.a("MobileCore",
					"Failed to set Adobe App ID (%s)",
					"Context must be set before calling SDK methods");
		} else if (StringUtils.a(APP_ID)) {
			Log.d("Configuration", "Unable to configure with null or empty AppID");
		} else {
			EventData configData = new EventData();
			// The app ID is sent under the "config.appId" key as event data for the configuration
			// event.
			configData.n("config.appId", APP_ID);

			Event.Builder builder = new Event.Builder(
					"Configure with AppID",
					EventType.g,
					EventSource.f
			);
			builder.b();
			builder.a.g = configData;

			Event event = builder.a();
			core.b.f(event);
		}
	}
}
