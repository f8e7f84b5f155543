/*
 * Two text getters that each ad platform implements to describe itself.
 */
package ad.mimo.utils;

/** What an ad platform tells about itself. */
public interface PlatformInfoProvider {
    String getPlatformMessage();

    String getPlatformVersion();
}
