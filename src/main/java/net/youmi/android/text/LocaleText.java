/*
 * Picks between an English and a Chinese string for each text pair from LocaleStrings, according
 * to a static mode shared by all callers. The mode starts at 2, which selects English, until
 * setMode changes it.
 */
package net.youmi.android.text;

import java.util.Locale;

public class LocaleText
{
    protected static int mode = 2;

    public static String getLocalizedText()
    {
        return selectByLocale(LocaleStrings.textEn(), LocaleStrings.textZh());
    }

    /**
     * Mode 0 gives English only when the default locale has an empty country, so en_US, whose
     * country is US, still gets Chinese. Mode 1 always gives Chinese, and any other value gives
     * English.
     */
    protected static String selectByLocale(String englishText, String chineseText)
    {
        switch(mode)
        {
        case 0: 
            if(Locale.getDefault().getCountry() == null || Locale.getDefault().getCountry().toUpperCase().equals(""))
                chineseText = englishText;
            break;

        case 1:
            break;

        default:
            chineseText = englishText;
            break;
        }
        return chineseText;
    }

    /**
     * There is no validation: any int is accepted, and values other than 0 and 1 behave like the
     * default.
     */
    public static void setMode(int mode)
    {
        LocaleText.mode = mode;
    }

    public static String getLocalizedLabel()
    {
        return selectByLocale(LocaleStrings.labelEn(), LocaleStrings.labelZh());
    }

    public static String getLocalizedHint()
    {
        return selectByLocale(LocaleStrings.hintEn(), LocaleStrings.hintZh());
    }

    public static String getLocalizedTitle()
    {
        return selectByLocale(LocaleStrings.titleEn(), LocaleStrings.titleZh());
    }

    public static String getLocalizedMessage()
    {
        return selectByLocale(LocaleStrings.messageEn(), LocaleStrings.messageZh());
    }

    public static String getLocalizedButton()
    {
        return selectByLocale(LocaleStrings.buttonEn(), LocaleStrings.buttonZh());
    }

    public static String getLocalizedSubtitle()
    {
        return selectByLocale(LocaleStrings.subtitleEn(), LocaleStrings.subtitleZh());
    }

    public static String getLocalizedFooter()
    {
        return selectByLocale(LocaleStrings.footerEn(), LocaleStrings.footerZh());
    }

}
