package com.lorlatra.common.privacyv2.config;

/** Privacy settings shared by the provider and its pages. */
public class PrivacyConfig {
    /** The game's registration (beian) is shown: its names and age level, and the start page. */
    public static boolean beianEnabled = false;
}
