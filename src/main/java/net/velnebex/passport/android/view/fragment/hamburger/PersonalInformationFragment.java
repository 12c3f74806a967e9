/*
 * Shows a personal-information policy read from raw resources and turns configured phrases in it
 * into links that open in WebViewActivity. renderPolicyText sets the title and body, pairs
 * personal_link_map_keys with personal_link_map_values by index, and runs Linkify once per pair.
 * onViewCreated then installs a LinkClickMovementMethod whose listener disables the tapped text
 * for one second and starts the web view. If either raw read fails, an error dialog is shown and
 * the back stack is popped.
 */
package net.velnebex.passport.android.view.fragment.hamburger;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.settings.hamburger.LinkUrlTransformFilter;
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

public class PersonalInformationFragment extends MujiBaseFragment {

    /**
     * Holds the tapped TextView so the delayed runnable can re-enable it; the runnable reads the
     * field when it runs.
     */
    public TextView clickedView;

    @Override
    public void initViews() {
        hideActionBarViews();
        setActionBarTitleWithDescription(getString(R.string.personal_information_tos_title),
                getString(R.string.accessibility_personal_information_tos_title));
        showBackButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater factory = getActivity().getLayoutInflater();
        // Inflated with no parent, so layout params on the root are not applied against the
        // container.
        return factory.inflate(R.layout.fragment_personal_information, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An IOException from either raw read shows the error and pops this fragment; the movement
        // method below is still installed.
        try {
            renderPolicyText(view);
        } catch (IOException e) {
            AlertDialogFragment dialog = AlertDialogFragment.createWithMessage(
                    getResources().getString(R.string.api_error_message_failed));
            dialog.display(getFragmentManager());
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        }

        TextView linkView = view.findViewById(R.id.handling_of_personal_information);
        LinkClickMovementMethod linkClickMovementMethod = new LinkClickMovementMethod();
        linkClickMovementMethod.listener = new LinkClickMovementMethod.OnLinkClickListener() {
            @Override
            public void onLinkClick(TextView tv, Uri uri) {
                clickedView = tv;
                // Disabling the view for 1000 ms keeps repeated taps in that second from starting
                // several web activities; Handler() posts on the current thread's looper.
                tv.setEnabled(false);

                // 1000ms後にtrue
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickedView.setEnabled(true);
                    }
                }, 1000);

                Intent intent = new Intent(tv.getContext(), WebViewActivity.class);
                // The URL goes as a string under WEB_VIEW_URL, and fragmentClass selects
                // WebViewFragment inside the activity.
                intent.putExtra("WEB_VIEW_URL", String.valueOf(uri));
                intent.putExtra("fragmentClass", WebViewFragment.class);
                tv.getContext().startActivity(intent);
            }
        };

        linkView.setMovementMethod(linkClickMovementMethod);
    }

    public final void renderPolicyText(View view) throws IOException {
        // タイトルをファイルから読み込む
        String title = ResourceReader.readRawResource(R.raw.handling_of_personal_information_title);
        TextView titleView = view.findViewById(R.id.handling_of_personal_information_title);
        titleView.setText(title);

        // プライバシーポリシーをファイルから読み込む
        String privacyPolicy = ResourceReader.readRawResource(R.raw.handling_of_personal_information);
        TextView privacyPolicyView = view.findViewById(R.id.handling_of_personal_information);
        privacyPolicyView.setText(privacyPolicy);

        // プライバシーポリシー中の該当文言をリンクに
        // personal_link_map_keysに正規表現、personal_link_map_valuesに対象ページのURLを記載し、配列の順番が対応するようにする。
        String[] linkKeys = getResources().getStringArray(R.array.personal_link_map_keys);
        String[] linkValues = getResources().getStringArray(R.array.personal_link_map_values);

        // LinkedHashMap keeps array order for the Linkify passes; a repeated regex keeps its first
        // position but takes the later URL.
        Map<String, String> urlReplacements = new LinkedHashMap<>();

        for (int i = 0; i < linkKeys.length; i++) {
            // A pair with an empty or null key or URL is skipped, so neither side alone produces a
            // link.
            if (linkKeys[i] == null || linkKeys[i].isEmpty() || linkValues[i] == null || linkValues[i].isEmpty()) {
                continue;
            }

            urlReplacements.put(linkKeys[i], linkValues[i]);
        }

        for (Map.Entry<String, String> entry : urlReplacements.entrySet()) {
            Linkify.TransformFilter linkUrlTransformFilter =
                    new LinkUrlTransformFilter(PersonalInformationFragment.this, entry.getValue());

            // Every match of the regex becomes a link; the URL is passed as the scheme and also
            // given to LinkUrlTransformFilter, which shapes each match's target.
            Linkify.addLinks(privacyPolicyView, Pattern.compile(entry.getKey()),
                    entry.getValue(), null, linkUrlTransformFilter);
        }
    }
}
