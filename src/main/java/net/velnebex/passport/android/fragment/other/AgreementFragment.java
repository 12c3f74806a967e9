/*
 * Shows the terms of service read from raw resources and turns configured phrases inside them into
 * links that open in the app's web view screen. onCreateView inflates the layout. onViewCreated
 * fills the title and body through loadTermsOfService, then installs a link click handler on the
 * body. A read failure shows an error dialog and leaves the screen by popping the back stack.
 */
package net.velnebex.passport.android.fragment.other;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.login.LinkUrlFilter;
import app.util.ResourceReader;
import app.text.link.LinkClickMovementMethod;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.activity.WebViewActivity;
import net.velnebex.passport.android.view.fragment.webview.WebViewFragment;

/**
 * <p>
 * 利用規約Fragment
 * </p>
 */
public class AgreementFragment extends MujiBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through the activity's inflater with no parent, so the inflater and container
        // passed in go unused and no layout params from the container are applied.
        LayoutInflater factory = getActivity().getLayoutInflater();
        View contentView = factory.inflate(R.layout.settings_agreement, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An IOException from either raw resource read stops loading at that point. The error
        // dialog is shown and, when a fragment manager is attached, this fragment is popped off
        // the back stack.
        try {
            loadTermsOfService(view);
        } catch (IOException e) {
            AlertDialogFragment.createWithMessage(getResources().getString(R.string.api_error_message_failed)).display(getFragmentManager());
            if (getFragmentManager() != null)
                getFragmentManager().popBackStack();
        }

        TextView mTexts = (TextView)view.findViewById(R.id.terms_of_service);
        // This is set after the text has been linkified, so it replaces any movement method
        // Linkify put on the view. Each tapped link's URI goes to WebViewActivity as a string,
        // together with the fragment class that activity should host.
        LinkClickMovementMethod mMovementHelper = new LinkClickMovementMethod();
        mMovementHelper.listener = new LinkClickMovementMethod.OnLinkClickListener() {
            @Override
            public void onLinkClick(TextView title, Uri uri) {
                Intent intent = new Intent(title.getContext(), WebViewActivity.class);
                intent.putExtra("WEB_VIEW_URL", String.valueOf(uri));
                intent.putExtra("fragmentClass", WebViewFragment.class);
                title.getContext().startActivity(intent);
            }
        };
        mTexts.setMovementMethod(mMovementHelper);
    }

    /**
     * The keys and values arrays are paired by index, so the values array must hold at least as
     * many entries as the keys array. A pair is skipped when either side is null or empty.
     */
    public final void loadTermsOfService(View view) throws IOException {
        TextView title = view.findViewById(R.id.terms_of_service_title);
        title.setText(ResourceReader.readRawResource(R.raw.terms_of_service_title));
        TextView content = view.findViewById(R.id.terms_of_service);
        content.setText(ResourceReader.readRawResource(R.raw.terms_of_service));
        // linkify
        //  対象文字列とそれに紐づくリンクurlのマップ
        String[] termsLinkKeys = getResources().getStringArray(R.array.terms_link_map_keys);
        String[] termsLinkValues = getResources().getStringArray(R.array.terms_link_map_values);
        // LinkedHashMap keeps the array order for linkifying. A repeated key keeps its first
        // position but takes the later value.
        Map<String, String> termsLinkMap = new LinkedHashMap<>();
        for (int i = 0; i < termsLinkKeys.length; i++) {
            if (termsLinkKeys[i] != null && !termsLinkKeys[i].isEmpty() &&
                    termsLinkValues[i] != null && !termsLinkValues[i].isEmpty()) {
                termsLinkMap.put(termsLinkKeys[i], termsLinkValues[i]);
            }
        }
        for (Map.Entry<String, String> entry: termsLinkMap.entrySet()) {
            // Each key is compiled as a regular expression, so regex metacharacters in a key
            // change what it matches. The mapped URL is passed to Linkify as the scheme and also
            // to LinkUrlFilter, which receives this fragment and the URL.
            Pattern pattern = Pattern.compile(entry.getKey());
            String linkUrl = entry.getValue();
            Linkify.addLinks(content, pattern, linkUrl, null, new LinkUrlFilter(this, linkUrl));
        }
    }

    // UIの初期設定
    @Override
    public void initViews() {
        hideActionBarViews();

        // タイトルをセット
        setActionBarTitleWithDescription(getString(R.string.tos_title), getString(R.string.accessibility_tos_title));

        // 戻るボタンを表示
        showBackButton();
    }

}
