/*
 * Reacts to a language radio selection by saving the chosen language and restarting the app. It
 * finds the checked button in the fragment's root view and parses that button's tag as a
 * LocaleEntity JSON. It stores the entity's language under applicationLangSetting and sets
 * LangSettingFlg to true. It then starts the intent built by RestartActivity.createRestartIntent.
 */
package app.settings.hamburger;

import app.util.AppUtils;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.google.gson.Gson;


import net.velnebex.passport.android.RestartActivity;
import net.velnebex.passport.android.common.lang.entity.LocaleEntity;
import net.velnebex.passport.android.view.fragment.hamburger.LangSettingsFragment;

/**
 * 言語設定変更イベント発火時の処理
 */
public class LangChangeListener implements RadioGroup.OnCheckedChangeListener {

    public final LangSettingsFragment fragment;
    public final RadioGroup group;

    public LangChangeListener(LangSettingsFragment fragment, RadioGroup group) {
        this.fragment = fragment;
        this.group = group;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // RadioGroup reports -1 when the check is cleared. A group with one child or none is also
        // ignored.
        if (checkedId == -1 || group.getChildCount() <= 1) {
            return;
        }
        View groupChildView = fragment.rootView.findViewById(checkedId);
        if (!(groupChildView instanceof AppCompatRadioButton)) {
            return;
        }
        // タグにはロケール情報がJSONで入っている
        String langTag = (String) ((AppCompatRadioButton) groupChildView).getTag();
        // タグ情報は存在しないことがあるのでチェックする
        if (TextUtils.isEmpty(langTag)) {
            return;
        }

        Gson gson = new Gson();
        // If the tag is not valid JSON, fromJson throws JsonSyntaxException out of this listener.
        LocaleEntity locale = gson.fromJson(langTag, LocaleEntity.class);

        Context context = fragment.getContext();
        String lang = locale.language;
        // 言語設定を書き込みしておく
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putString("applicationLangSetting", lang).commit();
        AppUtils.log();

        SharedPreferences.Editor flagEditor = PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).edit();
        flagEditor.putBoolean("LangSettingFlg", true);
        flagEditor.commit();
        // commit writes synchronously, so both preference values are stored before the restart
        // intent is launched.
        Intent intent = RestartActivity.createRestartIntent(fragment.getContext());
        fragment.startActivity(intent);
    }
}
