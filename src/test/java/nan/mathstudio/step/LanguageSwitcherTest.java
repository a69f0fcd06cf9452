package nan.mathstudio.step;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.i18n.Translator;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class LanguageSwitcherTest {

    /**
     * "-1" follows the device, here German; a language named in the settings wins over it, and
     * Polish, the texts' own language, needs no file.
     */
    @Test
    public void deviceLanguageOrTheChosenOneTranslatesTheTexts() {
        Context context = RuntimeEnvironment.getApplication();
        LanguageSwitcher.apply(context, context.getAssets(), context.getResources(), "-1");
        assertEquals("Einstellungen", Translator.translate("Ustawienia"));

        LanguageSwitcher.apply(context, context.getAssets(), context.getResources(), "français");
        assertEquals("Paramètres", Translator.translate("Ustawienia"));

        LanguageSwitcher.apply(context, context.getAssets(), context.getResources(), "polski");
        assertEquals("Ustawienia", Translator.translate("Ustawienia"));
    }
}
