/*
 * Drives the search tab and the voice search screen under Robolectric, each test against a fresh
 * signed-in stub server that is stopped afterwards. The suggestion test reaches the search
 * destination through the main screen's navigation controller, types queries, and polls the main
 * looper until the suggestion list fills. It reads rows by creating and binding them through the
 * adapter. The voice tests open the voice screen in a ModalActivity with the microphone permission
 * granted and fire the Robolectric speech recognizer's callbacks directly. They then check the
 * started activity, the saved preference, the toast and the shown text.
 */
package net.velnebex.passport.android.view.fragment.search;

import static net.velnebex.passport.android.view.fragment.myshop.ShopTestSupport.count;
import static net.velnebex.passport.android.view.fragment.myshop.ShopTestSupport.row;
import static app.api.request.ApiTestSupport.find;
import static net.velnebex.passport.android.view.fragment.shopping.ShoppingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.SpeechRecognizer;
import android.view.View;

import net.velnebex.passport.android.MainActivity;
import net.velnebex.passport.android.ModalActivity;
import net.velnebex.passport.android.fragment.search.product.ScanBarcodeFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.activity.WebViewActivity;
import net.velnebex.passport.android.view.viewutil.VoiceUIView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.StubServer;

/** The search tab's suggestions and submit, and the voice search screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
    private StubServer server;

    @Before
    public void setUp() {
        // The wildcard import makes this the ShoppingTestSupport version, which signs in and
        // starts the server without adding the Play services metadata.
        server = startSignedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void typedWordsShowTheirSuggestionsAndSubmitOpensTheSearchPage() {
        MainActivity main = launchMain();
        // The four-tab menu has no search item: the destination is opened on the main screen's graph.
        nav(main).navigate(R.id.search_fragment);
        SearchFragment search = find(main, SearchFragment.class);

        // With submit false only the text changes, so no search page opens. The suggestions arrive
        // later, hence the wait on the row count rather than an immediate read.
        search.searchView.setQuery("ジーンズ", false);
        await(() -> count(search.suggestRecycler) > 0);
        // This is the two-argument texts from ShoppingTestSupport, reading every row from position
        // 0.
        assertEquals(Arrays.asList("衣料品 > 紳士 > ジーンズ", "ストレートジーンズ インディゴ・76"),
                texts(search.suggestRecycler, R.id.suggestion_button));
        search.searchView.setQuery("マグカップ", false);
        // The wait targets a specific new entry rather than a nonzero count, because the previous
        // query's two rows stay in the list until the new answer replaces them.
        await(() -> texts(search.suggestRecycler, R.id.suggestion_button).contains("磁器ベージュマグカップ 約350ml"));
        assertEquals(2, count(search.suggestRecycler));
        // A category suggestion opens its page through the search tab's action.
        row(search.suggestRecycler, 0).findViewById(R.id.suggestion_button).performClick();
        // Navigation completes asynchronously. Once the current destination is no longer the
        // search fragment, its back stack entry carries the page URL in its arguments.
        await(() -> nav(main).getCurrentDestination().getId() != R.id.search_fragment);
        assertTrue(nav(main).getCurrentBackStackEntry().getArguments().getString("web_view_url")
                .endsWith("/web/suggest_category/C30"));
        nav(main).popBackStack();
        // The wait keeps the query from being cleared until the search fragment is resumed again
        // after the pop.
        await(() -> search.isResumed());
        search.searchView.setQuery("", false);
        // An empty query hides the list as INVISIBLE, not GONE, and brings the scan button back.
        assertEquals(View.INVISIBLE, search.suggestRecycler.getVisibility());
        assertEquals(View.VISIBLE, search.scanBarcodeButton.getVisibility());

        // The scan button opens the scanner in a modal (camera present, permission granted).
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Both the camera feature and the permission are set before the click that the scanner
        // check depends on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        search.scanBarcodeButton.performClick();
        // started pops the started-activity queue until it finds a ModalActivity intent, and
        // throws if the queue runs out.
        Intent scanner = started(main, ModalActivity.class);
        assertEquals(ScanBarcodeFragment.class, scanner.getSerializableExtra("fragmentClass"));

        // Submitting sends the keyword; the space is encoded as a plus in the expected URL.
        search.searchView.setQuery("tote bag", true);
        await(() -> nav(main).getCurrentDestination().getId() != R.id.search_fragment);
        assertTrue(nav(main).getCurrentBackStackEntry().getArguments().getString("web_view_url")
                .endsWith("/web/search_suggest?keyword=tote+bag"));
    }

    @Test
    public void spokenPhraseOpensThePageTheServerAnswersAndExitClearsTheWords() {
        ModalActivity modal = openVoiceUi();
        VoiceUIView voice = find(modal, VoiceUiFragment.class).voiceUiView;

        speak(voice, "白 シャツ M");
        Intent page = started(modal, WebViewActivity.class);
        Uri url = Uri.parse(page.getStringExtra("web_view_url"));
        // The server's answer splits "白 シャツ M" into keyword シャツ, colorList 白 and sizeList M.
        assertEquals("シャツ", url.getQueryParameter("keyword"));
        assertEquals("白", url.getQueryParameter("colorList"));
        assertEquals("M", url.getQueryParameter("sizeList"));
        // The name the server's answer gave the spoken request is kept in the default shared
        // preferences under voiceUiLastIntent.
        assertEquals("search_item_keyword", PreferenceManager.getDefaultSharedPreferences(modal)
                .getString("voiceUiLastIntent", null));

        speak(voice, "終了");
        assertEquals(modal.getString(R.string.voice_ui_toast_word_reset), ShadowToast.getTextOfLatestToast());
        // The earlier WebViewActivity intent was already popped by started, so null here means the
        // exit word started nothing new.
        assertNull(shadowOf(modal).getNextStartedActivity());
    }

    @Test
    public void partialResultsShowTheBestGuessAndAnEmptyOneChangesNothing() {
        VoiceUIView voice = find(openVoiceUi(), VoiceUiFragment.class).voiceUiView;
        voice.micButton.performClick();
        // Idling runs whatever the mic click posted before the recognizer callback is triggered.
        shadowOf(Looper.getMainLooper()).idle();
        Bundle partial = new Bundle();
        // Two candidates are given; only the first, 白, is expected on screen.
        partial.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("白", "城")));
        shadowOf(voice.speechRecognizer).triggerOnPartialResults(partial);
        assertEquals("白", voice.resultTextView.getText().toString());

        // The same Bundle is reused, with the key overwritten by an empty list, which must leave
        // the previous text in place.
        partial.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>());
        shadowOf(voice.speechRecognizer).triggerOnPartialResults(partial);
        assertEquals("白", voice.resultTextView.getText().toString());
    }

    private static ModalActivity openVoiceUi() {
        // The permission is granted before the activity is built, and setup() takes the activity
        // through to resumed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModalActivity.class)
                .putExtra("fragmentClass", VoiceUiFragment.class);
        return Robolectric.buildActivity(ModalActivity.class, intent).setup().get();
    }

    /** A mic tap, then the recognizer's result; waits until the server's answer is handled. */
    private static void speak(VoiceUIView voice, String phrase) {
        voice.micButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(phrase)));
        shadowOf(voice.speechRecognizer).triggerOnResults(results);
        // Waiting for Ready, rather than idling once, covers the server's answer, which is handled
        // after the triggered callback returns.
        await(() -> voice.state == VoiceUIView.VoiceState.Ready);
    }
}
