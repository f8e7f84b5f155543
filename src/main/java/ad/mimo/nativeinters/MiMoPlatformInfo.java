/*
 * Supplies the fixed description text and version string for this ad platform through
 * PlatformInfoProvider.
 */
package ad.mimo.nativeinters;

import ad.mimo.utils.PlatformInfoProvider;

//广告渠道介绍
public class MiMoPlatformInfo implements PlatformInfoProvider
{
    public static final String VERSION_MESSAGE = "小米sdk优化";
    public static final String VERSION_CODES = "1.8.2_02";

    @Override
    public String getPlatformMessage() {
        return VERSION_MESSAGE;
    }

    @Override
    public String getPlatformVersion() {
        return VERSION_CODES;
    }

}
