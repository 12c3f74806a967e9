/*
 * Microphone button widget that runs Android speech recognition and sends the best recognized
 * phrase to a detect-intent endpoint through VoiceUiHelper. A small state machine drives it: Ready
 * moves to Listening when a tap starts the recognizer, and Listening moves to Loading when a
 * result arrives; errors or an empty result go back to Ready. The mic button, a container of six
 * animated bars and a container of three pulsing dots share one frame, and visibility decides
 * which of them shows. The result text view shows partial and final text unless round style is
 * set. onLayout rescales the parts to the measured height. A one-time tips balloon is gated by a
 * preference flag.
 */
package net.velnebex.passport.android.view.viewutil;

import app.util.AppUtils;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;


import app.core.lib.common.NetworkActivity;
import app.api.auth.AuthParams;
import app.voice.VoiceUiHelper;
import app.cache.RequestParams;
import app.account.support.VoiceUiClickListener;
import app.account.support.VoiceUiResponseCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.velnebex.passport.android.dialog.BaseBalloonDialogFragment;
import net.velnebex.passport.android.my.R;

public class VoiceUIView extends LinearLayout {

    /**
     * toggleRecognition acts only in Ready and Listening, so taps in Loading or Disable change
     * nothing there; getAuthorizeStatus sets Disable.
     */
    public enum VoiceState {
        Ready,
        Listening,
        Loading,
        Disable
    }


    // UI
    // ========================================================

    public FrameLayout container;
    /**
     * Both overlay containers sit on top of micButton inside container and reuse
     * buttonLayoutParams.
     */
    public FrameLayout loadingContainer;
    public FrameLayout listeningContainer;
    public AppCompatImageButton micButton;

    /**
     * The second layer, pressBackground, stays empty; circleBackground gets a fill and stroke only
     * in round style.
     */
    public LayerDrawable buttonBackground;
    public GradientDrawable circleBackground;

    public TextView resultTextView;

    // view settings
    public int size = 50;
    /**
     * Read from index 0 of the VoiceUIView styleable in the constructor.
     */
    public Boolean isRoundStyle = false;
    /**
     * Refreshed again in the constructor and on every changed layout.
     */
    public float density = getResources().getDisplayMetrics().density;
    /**
     * One instance shared by micButton and both containers, so a change made in onLayout resizes
     * all three once it is reapplied to each.
     */
    public FrameLayout.LayoutParams buttonLayoutParams;

    // animations
    public ArrayList<AnimatorSet> listeningAnimations = new ArrayList<>();
    /**
     * Filled by setLoadingAnimation and cleared in onLayout before the animations are rebuilt.
     */
    public ArrayList<AnimatorSet> loadingAnimations = new ArrayList<>();

    // balloon dialog
    // ========================================================

    public static class VoiceUITipsBalloonFragment extends BaseBalloonDialogFragment {

        public View tipsView;

        /**
         * When true, a tap writes voiceUiIsFirstShow=false so showTipsBalloon skips later; it is
         * saved and restored because the no-arg constructor leaves it false after recreation.
         */
        public Boolean markFirstShow = false;

        /**
         * commit writes the flag synchronously before dismiss; the balloon closes on any tap
         * either way.
         */
        public View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (markFirstShow) {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("voiceUiIsFirstShow", false);
                    editor.commit();
                }
                dismiss();
            }
        };

        /** Used when the fragment manager re-creates the balloon. */
        public VoiceUITipsBalloonFragment() {
        }

        public VoiceUITipsBalloonFragment(Boolean markFirst) {
            markFirstShow = markFirst;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState != null) {
                markFirstShow = savedInstanceState.getBoolean("markFirstShow", false);
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putBoolean("markFirstShow", markFirstShow);
        }

        /**
         * Builds a plain untitled Dialog with a transparent background, full width and content
         * height; the text comes straight from the string resource.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(this.getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            tipsView = this.getActivity().getLayoutInflater().inflate(R.layout.voice_ui_balloon, null);
            ((TextView) tipsView.findViewById(R.id.voiceUiBalBase)).setText(R.string.voice_ui_tips);
            tipsView.setOnClickListener(clickListener);
            dialog.setContentView(tipsView);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Clearing FLAG_DIM_BEHIND leaves the screen behind the balloon undimmed.
            dialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            return dialog;
        }
    }


    // constructors
    // ========================================================

    public VoiceUiHelper voiceRepository = new VoiceUiHelper(getContext());
    public VoiceUITipsBalloonFragment tipsBalloon = null;
    /**
     * Whatever fragment occupies R.id.content at construction time.
     */
    public Fragment parentFragment;
    /**
     * Recreated each time listening starts; destroyed on stop or detach.
     */
    public SpeechRecognizer speechRecognizer;
    public VoiceState state = VoiceState.Ready;
    /**
     * The context is cast to NetworkActivity, so inflating this view with any other context throws
     * here.
     */
    public NetworkActivity activity;

    public VoiceUIView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attaching to this view makes the inflated children part of this layout.
        View _view = LayoutInflater.from(context).inflate(R.layout.voice_ui_btn, this, true);
        this.container = (FrameLayout) _view.findViewById(R.id.voice_ui_btn_view);
        this.resultTextView = (TextView) _view.findViewById(R.id.voice_ui_recog_view);
        activity = (NetworkActivity) getContext();
        // Needs activity, so it must follow the cast above.
        parentFragment = activity.getSupportFragmentManager().findFragmentById(R.id.content);

        // カスタムビュー属性取得
        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.VoiceUIView);
        this.isRoundStyle = attr.getBoolean(0, false);
        // Returns the TypedArray to the pool; it must not be read after this.
        attr.recycle();

        AppUtils.log();
        density = getResources().getDisplayMetrics().density;
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Params are read back as MarginLayoutParams to add 5dp right and bottom margins.
        MarginLayoutParams params = (MarginLayoutParams)getLayoutParams();
        params.rightMargin = (int)(5 * density);
        params.bottomMargin = (int)(5 * density);
        setLayoutParams(params);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // 50dp in pixels, for example 100 px at density 2.0.
        int elemSize = (int)(50 * density);
        buttonLayoutParams = new FrameLayout.LayoutParams(elemSize, elemSize);

        circleBackground = new GradientDrawable();
        if (isRoundStyle) {
            // A radius of 25dp, half of the 50dp side, turns the square into a circle.
            circleBackground.setCornerRadius((int)(25 * density));
            circleBackground.setColor(Color.WHITE);
            circleBackground.setStroke((int)(1 * density), ContextCompat.getColor(getContext(), R.color.gray550));
        }

        GradientDrawable pressBackground = new GradientDrawable();

        Drawable[] layers = new Drawable[2];
        layers[0] = circleBackground;
        layers[1] = pressBackground;

        buttonBackground = new LayerDrawable(layers);

        this.micButton = new AppCompatImageButton(getContext(), null);
        micButton.setLayoutParams(buttonLayoutParams);
        micButton.setBackgroundDrawable(buttonBackground);
        // The same resource id is restored by resetViews and restoreIdleView.
        micButton.setImageResource(2131231061);
        // Must run after activity is set, since the rationale check uses it; a false result also
        // sets state to Disable.
        final Boolean isAuthorized = getAuthorizeStatus();
        if (!isAuthorized) {
            // mutate keeps the grey filter from altering other users of the same drawable; the
            // button is shown greyed and disabled.
            micButton.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.gray400), PorterDuff.Mode.SRC_ATOP);
            micButton.setEnabled(false);
        } else {
            micButton.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.gray550), PorterDuff.Mode.SRC_ATOP);
            micButton.setEnabled(true);
        }
        micButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        micButton.setAdjustViewBounds(true);
        micButton.setOnClickListener(new VoiceUiClickListener(this));

        listeningContainer = new FrameLayout(getContext());
        listeningContainer.setLayoutParams(buttonLayoutParams);
        int dimension = 50;
        // Built at 36dp (50 - 14), matching the default 50dp size until onLayout rebuilds it.
        setListeningAnimation(dimension - 14);

        loadingContainer = new FrameLayout(getContext());
        loadingContainer.setLayoutParams(buttonLayoutParams);
        setLoadingAnimation(dimension - 14);

        // Both overlays stay hidden until a tap or a result reveals one of them.
        loadingContainer.setVisibility(INVISIBLE);
        listeningContainer.setVisibility(INVISIBLE);

        // FrameLayout draws later children on top, so the overlays cover the mic button when
        // visible.
        container.addView(micButton);
        container.addView(loadingContainer);
        container.addView(listeningContainer);

        LinearLayout.LayoutParams resultLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, elemSize);
        resultTextView.setLayoutParams(resultLayoutParams);
        GradientDrawable textViewBackground = new GradientDrawable();
        textViewBackground.setCornerRadius((int)(16 * density));
        textViewBackground.setColor(Color.WHITE);
        textViewBackground.setStroke((int)(1 * density), ContextCompat.getColor(getContext(), R.color.gray350));
        resultTextView.setBackground(textViewBackground);

        // Round style shows only the button.
        if (isRoundStyle) {
            resultTextView.setVisibility(GONE);
        }
    }

    /**
     * Shows the balloon only while voiceUiIsFirstShow is unset or true. It cannot be cancelled, so
     * the tap that clears the flag is the way to close it. Each call made while the flag is still
     * true creates a new balloon on parentFrag's fragment manager.
     */
    public void showTipsBalloon(Fragment parentFrag) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        Boolean isFirst = pref.getBoolean("voiceUiIsFirstShow", true);

        if (isFirst) {
            Bundle args = new Bundle();
            args.putString("text", getResources().getString(R.string.voice_ui_tips));
            tipsBalloon = new VoiceUITipsBalloonFragment(true);
            tipsBalloon.setCancelable(false);
            tipsBalloon.setArguments(args);
            tipsBalloon.setTargetFragment(parentFrag, 0);
            tipsBalloon.show(parentFrag.getFragmentManager(), "BaseBalloonDialogFragment");
        }
    }

    // events
    // ============================================================

    public static void toggleRecognition(VoiceUIView self) {
        // Starts or stops listening depending on state, but only once RECORD_AUDIO is granted.
        Boolean permitted = (ContextCompat.checkSelfPermission(self.getContext(),
                android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);

        if (!permitted) {
            // Either branch leaves permitted false, so this tap never starts listening. The system
            // dialog is requested only when no rationale is due, and a later tap after the grant
            // does the work.
            if (ActivityCompat.shouldShowRequestPermissionRationale(self.activity, android.Manifest.permission.RECORD_AUDIO)) {
                permitted = false;
            } else {
                ActivityCompat.requestPermissions(self.activity, new String[]{android.Manifest.permission.RECORD_AUDIO}, 1);
                permitted = false;
            }
        }


        if (permitted) {

            // 録音開始
            if (self.state == VoiceState.Ready) {
                AppUtils.log();

                // Any earlier recognizer is destroyed so that only one is live and delivering
                // callbacks.
                if (self.speechRecognizer != null) {
                    self.speechRecognizer.destroy();
                }

                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                // Partial results are requested so onPartialResults can fill the text view while
                // the user speaks.
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, AppUtils.currentLocale().toString());
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, self.getContext().getPackageName());
                intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
                self.speechRecognizer = SpeechRecognizer.createSpeechRecognizer(self.getContext());
                // The inner listener is bound to this view instance and updates its fields
                // directly.
                self.speechRecognizer.setRecognitionListener(self.new SpeechListener());
                self.speechRecognizer.startListening(intent);
                self.micButton.setBackground(self.buttonBackground);
                // Clearing the image lets the bar overlay show in the button's place.
                self.micButton.setImageResource(0);
                self.listeningContainer.setVisibility(VISIBLE);
                self.loadingContainer.setVisibility(INVISIBLE);
                self.resultTextView.setText(null);
                // State flips at once; onReadyForSpeech sets Listening again when the recognizer
                // is ready.
                self.state = VoiceState.Listening;
            }
            // 録音終了
            else if (self.state == VoiceState.Listening) {
                AppUtils.log();
                if (self.speechRecognizer != null) {
                    // Destroying the recognizer stops its callbacks, so no result follows; the
                    // view returns to idle.
                    self.speechRecognizer.destroy();
                    self.restoreIdleView();
                    self.state = VoiceState.Ready;
                }
            }
        }

    }

    /**
     * The text is ignored; only the views are reset and the state stays as it was.
     */
    public static void onTextChanged(VoiceUIView self, String text) {
        self.resetViews();
    }

    /**
     * Returning to Ready lets the next tap start a fresh recognition.
     */
    public static void resetOnError(VoiceUIView self) {
        AppUtils.log();
        self.resetViews();
        self.state = VoiceState.Ready;
    }

    /**
     * Receives the recognizer's callbacks and drives the enclosing view's state and animations.
     */
    public class SpeechListener implements RecognitionListener {
        @Override
        public void onReadyForSpeech(Bundle params) {
            AppUtils.log();
            state = VoiceState.Listening;
        }

        @Override public void onBufferReceived(byte[] buffer) {}
        @Override public void onEvent(int eventType, Bundle params) {}
        @Override public void onRmsChanged(float rmsdB) {}

        @Override
        public void onBeginningOfSpeech() {
            AppUtils.log();
            // The bars animate only once speech is heard, each set staggered by 100 ms.
            for (AnimatorSet anim : listeningAnimations) {
                anim.start();
            }
        }

        @Override
        public void onEndOfSpeech() {
            AppUtils.log();
        }

        @Override
        public void onError(int error) {
            AppUtils.log();

            // Every branch only logs, so any error code ends in resetOnError.
            switch (error) {
                // NO MATCH
                case 7: {
                    AppUtils.log();
                    break;
                }

                // SPEECH TIMEOUT
                case 6: {
                    AppUtils.log();
                    break;
                }

                default: {
                    break;
                }
            }

            resetOnError(VoiceUIView.this);

        }


        @Override
        public void onResults(Bundle results) {
            // The first entry is the recognizer's best hypothesis.
            List<String> resultsList = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (resultsList.size() > 0 ) {
                String keyword = resultsList.get(0);
                AppUtils.log();
                resultTextView.setText(resultsList.get(0));

                // 非同期アクセス
                VoiceUIView view = VoiceUIView.this;
                String text = resultsList.get(0);
                AppUtils.log();
                // Within this class, only resetOnError moves Loading back to Ready; the response
                // callback is handed this view.
                view.state = VoiceState.Loading;
                view.micButton.setBackground(view.buttonBackground);
                view.micButton.setImageResource(0);
                view.listeningContainer.setVisibility(INVISIBLE);
                view.loadingContainer.setVisibility(VISIBLE);

                VoiceUiHelper helper = view.voiceRepository;
                VoiceUiResponseCallback callback = new VoiceUiResponseCallback(view);
                // The request carries the common auth params plus the helper's session id, the
                // recognized text and a language code from resources.
                RequestParams requestParams = AuthParams.buildCommonParams(helper.context);
                requestParams.map.put("sessionID", helper.requestId);
                requestParams.map.put("text", text);
                requestParams.map.put("languageCode", helper.context.getString(R.string.api_detect_intent_param_language_code));
                helper.execute(AppUtils.buildUrl(helper.context.getString(R.string.url_corporate_domain),
                        helper.context.getString(R.string.api_detect_intent)), callback, requestParams, true);
            } else {
                // An empty result list is treated like an error.
                AppUtils.log();
                resetOnError(VoiceUIView.this);
            }
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            // Partial hypotheses replace the text as they arrive; an empty list leaves it
            // unchanged.
            ArrayList<String> results = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            // Shows the best partial hypothesis, which is the first entry.
            if (results.isEmpty()) {
                return;
            }
            String recognizedText = results.get(0);
            resultTextView.setText(recognizedText);
        }
    }

    // view utils
    // ============================================================

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only acts when the bounds change. size is the height in dp, and a height of exactly 50dp
        // keeps the constructor's layout. Example at density 2 and height 300 px: size 150,
        // elemSize 300. Round style gives a 300 px button. Otherwise the button is 100 px, the
        // text 80 px tall with a 74 px top margin, and the animations are rebuilt at 36dp.
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            density = getResources().getDisplayMetrics().density;
            int _h = b - t;
            size = (int)(_h / density);

            float ratio = size / 50.0f;
            if (ratio != 1.0f) {
                int elemSize = (int)(size * density);

                // ボタンサイズの調整
                if (isRoundStyle) {
                    buttonLayoutParams.width = elemSize;
                    buttonLayoutParams.height = elemSize;
                } else {
                    // 丸型じゃないときは3で割る
                    buttonLayoutParams.width = (int)(elemSize / 3);
                    buttonLayoutParams.height = (int)(elemSize / 3);

                    // テキストビューの調整
                    LinearLayout.LayoutParams textLayoutParams1 = (LinearLayout.LayoutParams) resultTextView.getLayoutParams();
                    textLayoutParams1.height = (int)(((size / 3) - 10) * density);
                    resultTextView.setLayoutParams(textLayoutParams1);

                    // マージンの調整
                    MarginLayoutParams textLayoutParams2 = (MarginLayoutParams)resultTextView.getLayoutParams();
                    textLayoutParams2.topMargin = (int)((size / 4) * density);
                    resultTextView.setLayoutParams(textLayoutParams2);
                }
                micButton.setLayoutParams(buttonLayoutParams);
                listeningContainer.setLayoutParams(buttonLayoutParams);
                loadingContainer.setLayoutParams(buttonLayoutParams);

                // アニメーション部分のView作り直し
                circleBackground.setCornerRadius((int)(elemSize / 2));

                int dimension = size - 14;
                // 丸型じゃないときは小さくする
                if (!isRoundStyle) {
                    dimension = (int)(size / 3) - 14;
                }

                // Old bars and dots are removed and their animator sets dropped, so stale
                // animators don't pile up or get ended by resetViews.
                listeningContainer.removeAllViews();
                listeningAnimations.clear();
                setListeningAnimation(dimension);

                loadingContainer.removeAllViews();
                loadingAnimations.clear();
                setLoadingAnimation(dimension);
            }
        }
    }

    /**
     * The recognizer is released so it does not outlive the view; only the Listening UI is reset,
     * and Loading is left as it is.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
            speechRecognizer = null;
            if (state == VoiceState.Listening) {
                restoreIdleView();
                state = VoiceState.Ready;
            }
        }
        super.onDetachedFromWindow();
    }

    /**
     * Returns false only when permission is missing and a rationale should be shown. A missing
     * permission with no rationale due returns true, so the button stays enabled and a tap can
     * request it.
     */
    private boolean getAuthorizeStatus() {
        if (ContextCompat.checkSelfPermission(getContext(),
                android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.RECORD_AUDIO)) {
            state = VoiceState.Disable;
            return false;
        }
        return true;
    }

    /**
     * Lays out six bars, each barWidth wide and four times as tall, stepping by barWidth +
     * amongWidth after a 7dp inset. At dimension 36: barWidth 3, barHeight 12, amongWidth 2. Left
     * margins run from 9dp to 34dp, and the top margin is 19dp.
     */
    private void setListeningAnimation(int dimension) {
        int barWidth = (int)(dimension / 12);

        int barHeight = (int)(dimension / 3);
        int amongWidth = (int)((dimension - (barWidth * 6)) / 7);

        for (int i = 0; i < 6; i++) {
            LinearLayout.LayoutParams listeningLayoutParams = new LinearLayout.LayoutParams((int)(barWidth * density), (int)(barWidth * 4 * density));
            listeningLayoutParams.leftMargin = (int)((barWidth * i + amongWidth * (i + 1) + 7) * density);
            listeningLayoutParams.topMargin = (int)((barHeight + 7) * density);

            View bar = new View(getContext());
            bar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray550));
            bar.setLayoutParams(listeningLayoutParams);

            // アニメーション作成
            ObjectAnimator animation = createScaleAnimator(bar, "scaleY", 0.3f, 300);
            AnimatorSet animation_s = new AnimatorSet();
            animation_s.play(animation);
            // The delay staggers the bars 100 ms apart; onBeginningOfSpeech starts the sets.
            animation_s.setStartDelay(i * 100);
            animation_s.end();

            listeningAnimations.add(animation_s);

            listeningContainer.addView(bar);
        }
    }

    /**
     * Lays out three round dots that share one background drawable. At dimension 36: dotSize 7,
     * amongWidth 3, left margins 10, 20 and 30dp, top margin 21dp.
     */
    private void setLoadingAnimation(int dimension) {
        int dotSize = (int)(dimension / 5);
        int amongWidth = (int)((dimension - (dotSize * 3)) / 4);

        GradientDrawable loadingBackground = new GradientDrawable();
        // Integer halving first: 7 / 2 gives a 3dp radius.
        loadingBackground.setCornerRadius((int)(dotSize / 2 * density));
        loadingBackground.setColor(ContextCompat.getColor(getContext(), R.color.gray550));

        for (int i = 0; i < 3; i++) {
            LinearLayout.LayoutParams loadingLayoutParams = new LinearLayout.LayoutParams((int) (dotSize * density), (int) (dotSize * density));
            loadingLayoutParams.leftMargin = (int) ((dotSize * i + amongWidth * (i + 1) + 7) * density);
            loadingLayoutParams.topMargin = (int) ((dotSize * 2 + 7) * density);

            View bar = new View(getContext());
            bar.setBackground(loadingBackground);
            bar.setLayoutParams(loadingLayoutParams);
            ObjectAnimator animation_x = createScaleAnimator(bar, "scaleX", 0.3f, 300);
            ObjectAnimator animation_y = createScaleAnimator(bar, "scaleY", 0.3f, 300);

            AnimatorSet animation_s = new AnimatorSet();
            animation_s.play(animation_x).with(animation_y);
            // The dots start pulsing at once and keep repeating while hidden, so visibility alone
            // decides when they show.
            animation_s.start();
            animation_s.setStartDelay(i * 100);

            loadingAnimations.add(animation_s);

            loadingContainer.addView(bar);
        }
    }


    /**
     * Restores the icon, hides both overlays and ends the bar animations; the loading animations
     * and state are left unchanged.
     */
    public final void resetViews() {
        this.micButton.setImageResource(2131231061);
        this.listeningContainer.setVisibility(INVISIBLE);
        this.loadingContainer.setVisibility(INVISIBLE);
        for (AnimatorSet anim : listeningAnimations) {
            anim.end();
        }
    }

    /**
     * Does the same steps as resetViews; the stop path and detach use it before setting Ready.
     */
    public final void restoreIdleView() {
        this.micButton.setImageResource(2131231061);
        this.listeningContainer.setVisibility(INVISIBLE);
        this.loadingContainer.setVisibility(INVISIBLE);
        for (AnimatorSet anim : listeningAnimations) {
            anim.end();
        }
    }

    /**
     * With a single target value, the property runs from its current value to scale and back, each
     * leg lasting duration ms, forever. Example: 0.3f and 300 take a 1.0 scale down to 0.3 in 300
     * ms, then back up.
     */
    public final ObjectAnimator createScaleAnimator(View target, String propertyName, Float scale, Integer duration) {
        ObjectAnimator animation = ObjectAnimator.ofFloat(target, propertyName, scale);
        animation.setDuration(duration);
        animation.setRepeatMode(ObjectAnimator.REVERSE);
        animation.setRepeatCount(ObjectAnimator.INFINITE);
        return animation;
    }

    // view utils
    // ============================================================

    public static void collectFragmentViews(Collection<Fragment> fragments, Map<View, Fragment> fragmentViews) {
        // Walks the fragment tree depth-first and maps each view to its fragment. A fragment with
        // no view is skipped along with its children, and a repeated view keeps the last fragment
        // put for it.
        if (fragments == null) {
            return;
        }

        for (Fragment fm: fragments) {
            if (fm != null && fm.getView() != null) {
                fragmentViews.put(fm.getView(), fm);
                // Descend into child fragments after creating a mapping for this fragment
                collectFragmentViews(fm.getChildFragmentManager().getFragments(), fragmentViews);
            }
        }
    }
}
