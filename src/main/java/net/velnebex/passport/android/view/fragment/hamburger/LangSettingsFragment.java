/*
 * Builds the language picker at runtime: each entry from AppUtils.getLangSettings becomes a radio
 * button followed by a divider, and each button is tagged with its locale as JSON. The first
 * choice is the saved "applicationLangSetting" language when there is one. Otherwise it is an
 * entry forced as default, or one matching the system locale exactly, with the isDefaultLang entry
 * as the last fallback. The change listener is attached only after this selection is made.
 */
package net.velnebex.passport.android.view.fragment.hamburger;

import app.util.AppUtils;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;


import app.settings.hamburger.LangChangeListener;

import java.util.Locale;
import java.util.Map;

import net.velnebex.passport.android.common.lang.entity.LangSettingEntity;
import net.velnebex.passport.android.common.lang.entity.LocaleEntity;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.my.R;

/**
 * 言語設定画面
 */
public class LangSettingsFragment extends MujiBaseFragment {

	///// メンバ /////

	/**
	 * ルートView
	 */
	public View rootView;


	///// 初期化 /////

	/**
	 * コンストラクタ
	 */
	public LangSettingsFragment() {
	}

	/**
	 * 生成時コールバック
	 * @param savedInstanceState インスタンスに保存した状態
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 破棄時処理
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 画面の初期化
	 */
	@Override
	public void initViews() {

		// アクションバーを隠す
		hideActionBarViews();

		// アクションバーのタイトルをセット
		setActionBarTitleWithDescription(getString(R.string.choose_language_title), getString(R.string.accessibility_choose_language_title));

		// 戻るボタンだけさせる
		showBackButton();
	}

	/**
	 * Viewを作成する
	 * @param inflater     インフレータ
	 * @param container    コンテナ
	 * @param savedInstanceState インスタンスに保存した状態
	 * @return 生成されたView
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_lang_settings, container, false);

		return rootView;
	}

	/**
	 * Viewを生成後に呼ばれる。
	 * @param view               ビュー
	 * @param savedInstanceState セーブした状態
	 */
	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// ラジオボタングループ
		final RadioGroup radioGroup = view.findViewById(R.id.lang_setting_radio_group);

		// ラジオボタンの追加
		Map<Integer, LangSettingEntity> langSettings = AppUtils.getLangSettings(getContext());
		// -1 is RadioGroup's "nothing selected" id and marks each of the three candidates as
		// unset.
		int defaultLangCheckId = -1, remoteConfigCheckId = -1, localFlow = -1;
		int marginLarge = getResources().getDimensionPixelSize(R.dimen.margin_large);
		int buttonHeight = getResources().getDimensionPixelSize(R.dimen.lang_setting_radio_button_height);
		int dividerHeight = getResources().getDimensionPixelSize(R.dimen.lang_setting_radio_button_border_height);

		String langSettingValue = "";
		// Empty when nothing was saved, which sends every entry down the forced-default and
		// system-locale branch.
		String last_lang = PreferenceManager.getDefaultSharedPreferences(getContext())
				.getString("applicationLangSetting", "");
		if (last_lang != null && !last_lang.equals("")) {
			langSettingValue = last_lang;
		}

		Gson gson = new Gson();


		// The map's iteration order sets the button order and, when several entries qualify, which
		// id is kept, since later ones overwrite earlier ones.
		for (Map.Entry<Integer, LangSettingEntity> entry : langSettings.entrySet()) {

			LangSettingEntity langSettingEntity = entry.getValue();

			// ラジオボタン
			RadioButton radioButton = (AppCompatRadioButton) getLayoutInflater().inflate(R.layout.lang_setting_radio_button, null);

			// ラジオボタンのパラメータ
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, buttonHeight);
			params.setMargins(marginLarge ,0, marginLarge, 0);
			radioButton.setLayoutParams(params);

			radioButton.setText(langSettingEntity.titleName);
			radioButton.setContentDescription(langSettingEntity.contentDescription);
			LocaleEntity data = new LocaleEntity();
			data.country = langSettingEntity.country;
			data.language = langSettingEntity.language;
			data.variant = langSettingEntity.variant;
			// The tag holds country, language and variant as a JSON string, so the full locale
			// travels with each button.
			radioButton.setTag(gson.toJson(data, LocaleEntity.class));

			radioGroup.addView(radioButton);

			// Ids are read only after addView, because RadioGroup gives a child without an id a
			// generated one when it is added.
			if(!TextUtils.isEmpty(langSettingValue)) {
				// Only the language is compared with the saved value, and each match calls check,
				// so the last matching button stays selected.
				if (langSettingValue.equals(langSettingEntity.language)) {
					radioGroup.check(radioButton.getId());
				}
			} else {
				if (langSettingEntity.isForceDefaultLang) {
					defaultLangCheckId = radioButton.getId();
				} else {
					Locale locale = AppUtils.getSystemLocale();
					// All three parts must equal the system locale's, so an entry that differs
					// only in variant does not match.
					if (langSettingEntity.country.equals(locale.getCountry()) &&
							langSettingEntity.language.equals(locale.getLanguage()) &&
							langSettingEntity.variant.equals(locale.getVariant())) {
						remoteConfigCheckId = radioButton.getId();
					}
				}
			}

			// ボーダーを追加
			View divider = getLayoutInflater().inflate(R.layout.lang_setting_radio_button_border, null);
			ConstraintLayout.LayoutParams dividerParams = new ConstraintLayout.LayoutParams(
					ConstraintLayout.LayoutParams.MATCH_PARENT,
					dividerHeight
			);
			dividerParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
			divider.setLayoutParams(dividerParams);
			radioGroup.addView(divider);


			// Recorded on every pass, even when a saved value exists, so it can serve as the final
			// fallback.
			if (langSettingEntity.isDefaultLang) {
				localFlow = radioButton.getId();
			}
		}

		// 初期選択
		if (defaultLangCheckId != -1) {
			radioGroup.check(defaultLangCheckId);
		} else if (remoteConfigCheckId != -1) {
			radioGroup.check(remoteConfigCheckId);
		} else if (radioGroup.getCheckedRadioButtonId() == -1 && localFlow != -1) { // 前回チェックしてたのがなければ、デフォルトの言語をチェックする
			radioGroup.check(localFlow);
		}

		// Attached after the initial check calls, so those selections do not reach
		// LangChangeListener.
		radioGroup.setOnCheckedChangeListener(new LangChangeListener(this, radioGroup));
	}
}
