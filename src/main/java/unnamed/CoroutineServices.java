/*
 * Returns fixed iterators of coroutine service implementations: one Android exception pre-handler
 * and one Android main dispatcher factory. Any failure while building them is rethrown as
 * ServiceConfigurationError, the error type ServiceLoader itself reports.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

public final class CoroutineServices {

  /**
   * Always a one-element iterator, backed by a fixed-size list.
   */
  public static Iterator exceptionHandlers() {
    try {
      return Arrays.asList(new CoroutineExceptionHandler[] { new AndroidExceptionPreHandler() }).iterator();
    } catch (Throwable cause) {
      throw new ServiceConfigurationError(cause.getMessage(), cause);
    }
  }

  /**
   * Builds the single main dispatcher factory here, so construction errors surface as
   * configuration errors.
   */
  public static Iterator dispatcherFactories() {
    try {
      return Arrays.asList(new MainDispatcherFactory[] { new AndroidDispatcherFactory() }).iterator();
    } catch (Throwable cause) {
      throw new ServiceConfigurationError(cause.getMessage(), cause);
    }
  }
}
