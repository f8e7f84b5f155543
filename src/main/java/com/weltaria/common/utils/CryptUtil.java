package com.weltaria.common.utils;

/** The same as {@link CryptoUtil}. */
public class CryptUtil extends CryptoUtil {
}
