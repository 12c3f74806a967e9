/*
 * A Runnable whose run calls SplashFragment.checkFirstLaunch on the fragment given at
 * construction, so that step can be handed to anything that runs a Runnable.
 */
package app.splash.callbacks;

import net.velnebex.passport.android.view.fragment.splash.SplashFragment;

public class SplashContinueTask implements Runnable
{
    public final SplashFragment splashFragment;

    public SplashContinueTask(SplashFragment splashFragment)
    {
        this.splashFragment = splashFragment;
    }

    @Override
    public void run()
    {
        SplashFragment.checkFirstLaunch(splashFragment);
    }
}
