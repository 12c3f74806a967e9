/*
 * Helpers for the app's WebView screens: classifying a URL into a PageType code, moving back
 * through history, and tagging the user agent. resolvePageType removes the location/language
 * prefix from the URL path, then tries string-array resources in a fixed order, and the first
 * stage that matches decides the type. The first four stages use regex templates expanded by
 * resolveRegex and tested with matchesRegex. The last stages use plain path prefixes, split by
 * isDirectoryPath into detail and list pages. getBackPageUrl moves the WebView back and returns
 * the target URL, skipping an auth callback entry.
 */
package app.text.link;

import android.content.Context;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import app.util.AppUtils;
import app.webview.PageType;


import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.my.R;

/**
 * WebViewユーティリティクラス
 */
public class WebViewUtils {

    /**
     * 認証コールバックURL の pattern
     */
    public static final Pattern authCallbackPattern = Pattern.compile(".+/store/auth/callback.+");

    /**
     * URLからページのタイプを判定します。
     *
     * @param context
     *            Context
     * @param targetUrl
     *            タイプを判定したいURL
     * @return ページのタイプ。{@link PageType}のTypeを返します。
     */
    public static int resolvePageType(final Context context, final String targetUrl) {
        // Every branch assigns this before getType, with the final else falling back to
        // SettingProcess.
        PageType type;

        //
        // 詳細(商品系)
        //
        boolean isMatch = false;
        String[] patterns;
        // Stage one tests product-detail templates against the path after the locale prefix is
        // removed. A malformed targetUrl throws here and in every later stage, so such a URL
        // always ends as SettingProcess.
        try {
            final String path = getLocalizedPath(new URL(targetUrl));
            final String[] availableFormats =
                    context.getResources().getStringArray(R.array.url_web_view_dir_type_product_detail);
            for (final String format : availableFormats) {
                // Each resource entry is a template; the expanded pattern must match the whole
                // path, not just part of it.
                final String pattern = resolveRegex(context, format);
                isMatch = matchesRegex(path, pattern);
                if (isMatch) {
                    break;
                }
            }
        } catch (final MalformedURLException e) {
            AppUtils.log();
            final String buffer = e.getLocalizedMessage();
        }
        // Because the first matching stage wins, a path matching templates in several arrays takes
        // the earliest type in this order: product detail, other list, product list, other detail.
        if (isMatch) {
            type = PageType.ProductDetail;
        } else {
            //
            // 一覧(自社コンテンツ)
            //
            isMatch = false;
            try {
                final String path = getLocalizedPath(new URL(targetUrl));
                patterns = context.getResources().getStringArray(R.array.url_web_view_dir_type_other_list);
                for (final String format : patterns) {
                    final String pattern = resolveRegex(context, format);
                    isMatch = matchesRegex(path, pattern);
                    if (isMatch) {
                        break;
                    }
                }
            } catch (final MalformedURLException e) {
                AppUtils.log();
                final String buffer = e.getLocalizedMessage();
            }
            if (isMatch) {
                type = PageType.OtherList;
            } else {
                //
                // 一覧(商品系)
                //
                isMatch = false;
                try {
                    final String path = getLocalizedPath(new URL(targetUrl));
                    patterns = context.getResources().getStringArray(R.array.url_web_view_dir_type_product_list);
                    for (final String format : patterns) {
                        final String pattern = resolveRegex(context, format);
                        isMatch = matchesRegex(path, pattern);
                        if (isMatch) {
                            break;
                        }
                    }
                } catch (final MalformedURLException e) {
                    AppUtils.log();
                    final String buffer = e.getLocalizedMessage();
                }
                if (isMatch) {
                    type = PageType.ProductList;
                } else {
                    //
                    // 詳細(自社コンテンツ)
                    //
                    isMatch = false;
                    try {
                        final String path = getLocalizedPath(new URL(targetUrl));
                        patterns = context.getResources().getStringArray(R.array.url_web_view_dir_type_other_detail);
                        for (final String format : patterns) {
                            final String pattern = resolveRegex(context, format);
                            isMatch = matchesRegex(path, pattern);
                            if (isMatch) {
                                break;
                            }
                        }
                    } catch (final MalformedURLException e) {
                        AppUtils.log();
                        final String buffer = e.getLocalizedMessage();
                    }
                    if (isMatch) {
                        type = PageType.OtherDetail;
                    } else {
                        //
                        // 詳細画面（商品系）
                        //
                        isMatch = false;
                        // The same url_web_view_type_product prefixes serve both detail and list,
                        // and isDirectoryPath decides which. A URL not ending in "/" before any
                        // query can only become ProductDetail here, and one ending in "/" can only
                        // become ProductList.
                        if (!isDirectoryPath(targetUrl)) {
                            try {
                                // Unlike the regex stages, this uses startsWith, so any path
                                // beginning with a listed prefix matches.
                                final String path = stripLocalePrefix(new URL(targetUrl).getPath());
                                patterns = context.getResources().getStringArray(R.array.url_web_view_type_product);
                                for (final String pattern : patterns) {
                                    final boolean isEqualHead = path.startsWith(pattern);
                                    if (isEqualHead) {
                                        isMatch = true;
                                        break;
                                    }
                                }
                            } catch (final MalformedURLException e) {
                                AppUtils.log();
                                final String buffer = e.getLocalizedMessage();
                            }
                        }
                        if (isMatch) {
                            type = PageType.ProductDetail;
                        } else {
                            //
                            // 一覧画面（商品系）
                            //
                            isMatch = false;
                            if (isDirectoryPath(targetUrl)) {
                                try {
                                    final String path = stripLocalePrefix(new URL(targetUrl).getPath());
                                    patterns = context.getResources().getStringArray(R.array.url_web_view_type_product);
                                    for (final String pattern : patterns) {
                                        final boolean isEqualHead = path.startsWith(pattern);
                                        if (isEqualHead) {
                                            isMatch = true;
                                            break;
                                        }
                                    }
                                } catch (final MalformedURLException e) {
                                    AppUtils.log();
                                    final String buffer = e.getLocalizedMessage();
                                }
                            }
                            if (isMatch) {
                                type = PageType.ProductList;
                            } else {
                                //
                                // 詳細画面(自社コンテンツ)
                                //
                                isMatch = false;
                                // The same detail/list split applies to url_web_view_type_other,
                                // tried only after both product prefix checks fail.
                                if (!isDirectoryPath(targetUrl)) {
                                    try {
                                        final String path = stripLocalePrefix(new URL(targetUrl).getPath());
                                        patterns = context.getResources().getStringArray(R.array.url_web_view_type_other);
                                        for (final String pattern : patterns) {
                                            final boolean isEqualHead = path.startsWith(pattern);
                                            if (isEqualHead) {
                                                isMatch = true;
                                                break;
                                            }
                                        }
                                    } catch (final MalformedURLException e) {
                                        AppUtils.log();
                                        final String buffer = e.getLocalizedMessage();
                                    }
                                }
                                if (isMatch) {
                                    type = PageType.OtherDetail;
                                } else {
                                    //
                                    // 一覧画面（自社コンテンツ）
                                    //
                                    isMatch = false;
                                    if (isDirectoryPath(targetUrl)) {
                                        try {
                                            final String path = stripLocalePrefix(new URL(targetUrl).getPath());
                                            patterns = context.getResources().getStringArray(R.array.url_web_view_type_other);
                                            for (final String pattern : patterns) {
                                                final boolean isEqualHead = path.startsWith(pattern);
                                                if (isEqualHead) {
                                                    isMatch = true;
                                                    break;
                                                }
                                            }
                                        } catch (final MalformedURLException e) {
                                            AppUtils.log();
                                            final String buffer = e.getLocalizedMessage();
                                        }
                                    }
                                    if (isMatch) {
                                        type = PageType.OtherList;
                                    } else {
                                        //
                                        // 何もせずに次へ
                                        //
                                        final PageType pageType = PageType.SettingProcess;
                                        type = pageType;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return type.getType();
    }

    /**
     * URLのロケールパスを除去します。<br>
     * ex) /jp/ja/product/xxxxxx/ -> /product/xxxxxx/
     *
     * @param urlPath
     *            URLパス部分
     * @return ロケールパスを除去したURLを返します。
     */
    public static String stripLocalePrefix(final String urlPath) {
        // The prefix is rebuilt on every call from the application-wide context's location and
        // language codes, as "/" + location + "/" + language.
        final String prefixPattern ="/" + MujiApplication.appContext.getString(R.string.url_location_code)
                + "/" + MujiApplication.appContext.getString(R.string.url_language_code);

        // A path that lacks the prefix at its start is returned unchanged.
        if (urlPath.startsWith(prefixPattern)) {
            // Only the leading prefix is removed.
            return urlPath.substring(prefixPattern.length());
        }
        return urlPath;
    }

    /**
     * {@link WebView#copyBackForwardList()}のHistoryから現在表示されているページ<br>
     * の戻るべきページのURLを取得します。
     *
     * @param view
     *            WebView
     * @return 戻るべきページのURL
     */
    public static String getBackPageUrl(final WebView view) {
        // Stays "" when view is null or no move backwards is possible.
        String url = "";
        if (view == null) {
            return url;
        }
        // A negative offset for goBackOrForward: -1 is one page back, and each skipped entry
        // subtracts one more.
        int backStep = -1;

        final WebBackForwardList historyList = view.copyBackForwardList();
        if ((historyList != null) && (historyList.getCurrentItem() != null)) {
            final int cureentIndex = historyList.getCurrentIndex();
            int index = cureentIndex;
            // 不正なURLの履歴と認証コールバックの履歴は飛ばして戻る
            while ((index >= 0)) {
                // Walks from the current entry toward older ones. A malformed URL counts as
                // skipped and the walk continues. The first well-formed entry stops the walk, and
                // if its original URL is an auth callback, one more step is added. For example, a
                // well-formed, non-callback current entry leaves the step at -1.
                try {
                    new URL(historyList.getItemAtIndex(index).getUrl());
                } catch (final MalformedURLException e) {
                    --backStep;
                    --index;
                    continue;
                }
                final String originalUrl = historyList.getItemAtIndex(index).getOriginalUrl();
                // The pattern needs text both before and after "/store/auth/callback", and
                // matches() tests the whole URL.
                final Matcher matcher = authCallbackPattern.matcher(originalUrl);
                if (matcher.matches()) {
                    --backStep;
                }
                break;
            }
        }
        // If every entry was malformed, the step reaches past the first entry, so this is false
        // and "" is returned.
        if (view.canGoBackOrForward(backStep)) {
            WebBackForwardList latestList = null;
            latestList = view.copyBackForwardList();
            // Subtracting -backStep adds the negative step, so current index 5 and a step of -2
            // read item 3 before navigating there.
            url = latestList.getItemAtIndex(latestList.getCurrentIndex() - -backStep).getUrl();
            view.goBackOrForward(backStep);
        }
        return url;
    }

    /**
     * {@link URL}からロケールの入っていないパス文字列を取得します。
     *
     * @param url
     *            処理対象のURL
     * @return ロケールの入っていないパス文字列。
     */
    public static String getLocalizedPath(final URL url) {
        return stripLocalePrefix(url.getPath());
    }

    /**
     * {@code url}がディレクトリパスかどうかを判定します。
     *
     * @param url
     *            判定するURL
     * @return trueであればディレクトリパスと判定しています。
     */
    public static boolean isDirectoryPath(final String url) {
        String path = url;
        if (path.contains("?")) {
            path = path.substring(0, path.indexOf("?"));
        }
        final boolean result = path.endsWith("/");
        return result;
    }

    /**
     * 正規表現文字列にマッチするか<br>
     * を判定する。
     *
     * @param targetCharSequence
     *            判定対象文字列
     * @param regex
     *            正規表現文字列
     * @return 正規表現のパターンに一致する場合にのみtrueを返します。
     */
    public static boolean matchesRegex(final String targetCharSequence, final String regex) {
        // Compiles on every call and uses matches(), so the whole string must match: "(?!/).+"
        // matches "abc" but not "/abc". An invalid regex throws PatternSyntaxException.
        final Pattern pattern = Pattern.compile(regex);
        final Matcher matcher = pattern.matcher(targetCharSequence);
        return matcher.matches();
    }

    /**
     * テンプレート文字列を正規表現として使える形式の文字列に変換します
     *
     * @param context
     *            コンテキスト
     * @param regexTemplate
     *            テンプレート
     * @return 正規表現として使える文字列
     */
    public static String resolveRegex(final Context context, final String regexTemplate) {
        // 正規表現でのパターンに書き換えます。
        final String storeCodeReplaceRegex = context.getString(R.string.regex_store_code);
        final String searchWordReplaceRegex = context.getString(R.string.regex_search_word);
        // A store code placeholder becomes exactly six digits. A search word placeholder becomes
        // one or more characters whose first is not "/".
        final String storeCodeRegex = "[0-9]{6}";
        final String searchWordRegex = "(?!/).+";
        String result = regexTemplate;
        // Only one placeholder kind is replaced: a template holding the store-code placeholder
        // keeps any search-word placeholder as literal text. Every occurrence of the chosen
        // placeholder is swapped, and a template with neither is returned unchanged.
        if (regexTemplate.contains(storeCodeReplaceRegex)) {
            result = regexTemplate.replace(storeCodeReplaceRegex, storeCodeRegex);
        } else if (regexTemplate.contains(searchWordReplaceRegex)) {
            result = regexTemplate.replace(searchWordReplaceRegex, searchWordRegex);
        }
        return result;
    }

    /**
     * ネイティブアプリであることを示すユーザーエージェントを設定します。
     *
     * @param context
     *            コンテキスト
     *
     * @param webView
     *            WebView
     */
    public static void applyUserAgent(final Context context, final WebView webView) {
        appendUserAgentSuffix(webView, AppUtils.getVersionName(context));
    }

    /**
     * ユーザーエージェントの末尾にアプリ名とバージョンを追加します。
     *
     * @param webView
     *            WebView
     *
     * @param versionName
     *            追加するバージョン文字列
     */
    public static void appendUserAgentSuffix(final WebView webView, final String versionName) {
        // Reads the current string and appends to it, so calling this twice on one WebView adds
        // the suffix twice.
        final String userAgent = webView.getSettings().getUserAgentString();
        // The suffix is a space, a fixed app token, a slash and versionName.
        webView.getSettings().setUserAgentString(userAgent + " MUJIpassport/" + versionName);
    }

}
