package com.weltaria.common.utils;

/** The same as {@link VersionHelper}. */
public class AppVersionHelper extends VersionHelper {
}
