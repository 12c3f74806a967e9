/*
 * A Runnable whose run calls SplashFragment.checkFirstLaunch on the fragment it was built with,
 * which lets that splash step be scheduled as a task.
 */
package app.splash.callbacks;

import net.velnebex.passport.android.view.fragment.splash.SplashFragment;

public class SplashFinishTask implements Runnable
{
    public final SplashFragment splashFragment;

    public SplashFinishTask(SplashFragment splashFragment)
    {
        this.splashFragment = splashFragment;
    }

    @Override
    public void run()
    {

        SplashFragment.checkFirstLaunch(splashFragment);
    }
}
