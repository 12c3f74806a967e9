package i.a.a.a.tracking.lang;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import net.velnebex.passport.android.common.lang.entity.LangSettingEntity;

/**
 * {@link LangSettingEntity}の型指定する。\n
 */
public class LangSettingListToken extends TypeToken<List<LangSettingEntity>> {
}
