package com.weltaria.common.utils;

/** The same as {@link AppInstallUtil}. */
public class PackageUtil extends AppInstallUtil {
}
