/*
 * Shows a mile count in the centre of a circular chart. The constructor inflates the layout and
 * applies a bundled light typeface to the number, and to the label only if the selected language
 * setting allows it. setCurrentMile scales, formats and sizes the number. setViewSize sets the
 * inner area's size and shifts the label down in proportion.
 */
package net.velnebex.passport.android.view;

import app.util.AppUtils;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;


import support.request.RequestFactory;


import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.common.lang.entity.LangSettingEntity;
import net.velnebex.passport.android.my.R;

/**
 * Muji Mileを表示する円グラフ内のView
 */
public class InnerPieChartContentView extends FrameLayout {

    public int viewSize;

    public InnerPieChartContentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In a layout preview the constructor returns before inflating, so no font or language
        // lookup runs.
        if (isInEditMode()) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_inner_pie_chart_content, this, true);

        final Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "MUJI FONT Light.otf");

        // MUJI FONTを適用するかを言語設定から判定
        boolean isApplyMujiFont = true;
        Context c = this.getContext();
        Locale locale = AppUtils.getLocale(c);
        List<LangSettingEntity> langSettingEntityList = AppUtils.getLangSettingList(c);
        LangSettingEntity selectLangSettingEntity = null;
        LangSettingEntity langSettingEntityByDefault = null;
        // An exact match on country, language and variant wins and ends the loop. If no entry
        // matches, the last entry flagged as default is used. If there is neither,
        // selectLangSettingEntity stays null.
        for (LangSettingEntity langSettingEntity : langSettingEntityList) {
            // 端末の言語コードが存在する場合
            if (locale.getCountry().equals(langSettingEntity.country) && locale.getLanguage().equals(langSettingEntity.language) && locale.getVariant().equals(langSettingEntity.variant)) {
                selectLangSettingEntity = langSettingEntity;
                break;
            }
            // 無かった場合用にデフォルトの言語取得
            if (langSettingEntity.isDefaultLang) {
                langSettingEntityByDefault = langSettingEntity;
            }
        }
        // 見つかった言語コードのデータが無い場合は、デフォルトの言語を取得
        if (selectLangSettingEntity == null) {
            if (langSettingEntityByDefault != null) {
                selectLangSettingEntity = langSettingEntityByDefault;
            }
        }
        // The label font stays on unless the chosen entry holds an explicit Boolean for
        // "mujiMileLabel". No entry, no map, no key or a null value all keep it on.
        if (selectLangSettingEntity != null) {
            Map<String, Boolean> applyMujiFontForWord = selectLangSettingEntity.applyMujiFontForWord;
            if (applyMujiFontForWord != null && applyMujiFontForWord.containsKey("mujiMileLabel")) {
                Boolean applicable = applyMujiFontForWord.get("mujiMileLabel");
                if (applicable != null) {
                    String message = "applyMujiFontForWord key = " + "mujiMileLabel" + ", value = " + applicable + ", lang = " + selectLangSettingEntity.language;
                    AppUtils.log();
                    isApplyMujiFont = applicable;
                } else {
                    AppUtils.log();
                }
            } else {
                AppUtils.log();
            }
        } else {
            AppUtils.log();
        }

        if (isApplyMujiFont) {
            TextView tvMujiMileLabel = findViewById(R.id.muji_mile_label);
            tvMujiMileLabel.setTypeface(typeFace);    // フォント切り替え
        }
        // The number gets the typeface in every case; only the label depends on the language
        // setting.
        TextView tvMujiMile = findViewById(R.id.muji_mile);
        tvMujiMile.setTypeface(typeFace);    // フォント切り替え
    }

    /**
     * Example in an English locale: 17,345,678 divides to 17.345678, is cut down to 17.34 and
     * shows as "17.34" with the M scale string. 12,345 becomes "12.34" with K. 9,876 is set to
     * scale 2 and then formatted with no decimals as "9,876". Negative values fall into the
     * unscaled branch. Dividing a long by 1000 or 1000000 always terminates, so the exact divide
     * cannot throw.
     */
    public void setCurrentMile(long mile) {
        BigDecimal mileBigDecimal = new BigDecimal(mile);

        // Muji Mileの表示値
        BigDecimal mileValue;
        // muji mileの表記単位(スケール)
        String mileScale = "";
        // 万未満の場合はスケールしない
        boolean isNoScale = false;

        String description = "";
        String descriptionScale = "";
        // muji mileのスケール表記対応
        if (1000000 <= mile) {
            // "百万 <= mile"は百万にてスケールして、スケール表記: "M"
            //mileを1000000で除算する、例 mile=17000000, 17,000,000 --> 17M
            mileValue = mileBigDecimal.divide(new BigDecimal(1000000));
            mileScale = getContext().getString(R.string.membership_card_scale_m);
            descriptionScale = getContext().getString(R.string.accessibility_membership_card_scale_m);
        } else if (10000 <= mile) {
            // "万 <= mile < 百万"は千にてスケールして、スケール表記: "K"
            //mileを1000で除算する、例 mile=10,000, 10,000 --> 10k
            mileValue = mileBigDecimal.divide(new BigDecimal(1000));
            mileScale = getContext().getString(R.string.membership_card_scale_k);
            descriptionScale = getContext().getString(R.string.accessibility_membership_card_scale_k);
        } else {
            // "mile < 万"、スケールしない, mileはそのまま表示
            mileValue = mileBigDecimal;
            isNoScale = true;
        }

        // デジット桁数
        Integer mileValueDigits = 2;
        // 表示フォマート
        String mileValueDigitFormat;
        if (isNoScale) {
            // スケールしない場合は小数点以下を表示しない
            mileValueDigitFormat = String.format("%%,.0%sf", 0);
        } else {
            // 小数点以下の桁数はmileValueDigits
            mileValueDigitFormat = String.format("%%,.0%sf", mileValueDigits);
        }
        // MUJI MILEの数値を表記フォマートに従って、文字列に変換する
        mileValue = mileValue.setScale(mileValueDigits, BigDecimal.ROUND_DOWN);
        String muji_mile = String.format(mileValueDigitFormat, mileValue);
        String tempMile = RequestFactory.concat(muji_mile, mileScale);
        Point point = AppUtils.getDisplaySize(this.getContext());

        float textSize;
        // Size steps by the length of tempMile: up to 6 characters gives 44dp, 7 gives 40dp,
        // anything longer 36dp. On a display at most 1280 px tall, each is 6dp smaller, e.g. 44
        // becomes 38.
        if (tempMile.length() <= 6) {
            textSize = 44;
        } else if (tempMile.length() <= 7) {
            textSize = 40;
        } else {
            textSize = 36;
        }

        // 画面の高さが1280以下の場合は文字サイズを6小さくする
        if (point.y <= 1280) {
            textSize = textSize - 6;
        }
        TextView textView = findViewById(R.id.muji_mile);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

        // The size is already fixed from the number, so when an update is required the placeholder
        // text keeps that size while the number and scale are replaced.
        if (MujiApplication.instance.versionUpRequired) {
            muji_mile = getContext().getString(R.string.muji_mile_none);
            description = getContext().getString(R.string.accessibility_muji_mile_none);
            mileScale = "";
            descriptionScale = "";
        } else {
            description = muji_mile;
        }

        TextView muji_mile_view = findViewById(R.id.muji_mile);
        muji_mile_view.setText(muji_mile + mileScale);
        // Screen readers get the accessibility scale strings, not the short visual suffix.
        muji_mile_view.setContentDescription(description + descriptionScale);
    }

    /**
     * Example: labelSize 400 makes the inner area 400 by 400 and moves the label down 96 px, since
     * 400 times 0.24 is 96.
     */
    public void setViewSize(int labelSize) {
        viewSize = labelSize;
        getInnerContentArea().getLayoutParams().width = viewSize;
        getInnerContentArea().getLayoutParams().height = viewSize;
        findViewById(R.id.muji_mile_label).setTranslationY(viewSize * 0.24f);
    }

    public View getInnerContentArea() {
        return findViewById(R.id.inner_content_area);
    }
}
