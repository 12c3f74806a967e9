/*
 * Makes every Linkify match link to one fixed URL. transformUrl ignores the matched text and
 * returns the URL given to the constructor.
 */
package app.settings.hamburger;

import android.text.util.Linkify;

import java.util.regex.Matcher;

import net.velnebex.passport.android.view.fragment.hamburger.PersonalInformationFragment;

/* アプリ内でURLのlinkify文字列をカスタマイズする */
public class LinkUrlTransformFilter implements Linkify.TransformFilter {

    public final String url;

    public LinkUrlTransformFilter(PersonalInformationFragment fragment, String faqUrl) {
        this.url = faqUrl;
    }

    @Override
    public String transformUrl(Matcher match, String url) {
        return this.url;
    }
}
