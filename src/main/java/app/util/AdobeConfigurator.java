package app.util;

import com.adobe.marketing.mobile.AdobeCallback;
import com.adobe.marketing.mobile.MobileCore;


import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.my.R;

public class AdobeConfigurator implements AdobeCallback {
	public AdobeConfigurator(MujiApplication application) {

	}

	@Override
	public void call(Object o) {
		String APP_ID = MujiApplication.appContext.getString(R.string.launch_environment_id);

		// The SDK sends the configuration only once it is started; an empty ID is only logged.
		AppUtils.log();
		MobileCore.configureWithAppID(APP_ID);
	}
}
