/*
 * Linkify transform filter that ignores both the matched text and the URL Linkify built, and
 * returns the one URL given at construction for every match.
 */
package app.login;

import android.text.util.Linkify;

import java.util.regex.Matcher;

import net.velnebex.passport.android.fragment.other.AgreementFragment;

public class LinkUrlFilter implements Linkify.TransformFilter {
  public final String URL;

  public LinkUrlFilter(AgreementFragment fragment, final String URL) {
    this.URL = URL;
  }

  @Override
  public String transformUrl(Matcher match, String url) {
    return URL;
  }
}
