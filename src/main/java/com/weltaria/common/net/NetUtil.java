package com.weltaria.common.net;

/** The network helper under another name: see {@link NetworkUtil}. */
public class NetUtil extends NetworkUtil {
}
