package com.weltaria.common;

/** The constant config under another name: see {@link RemoteConfig}. */
public class AppConfig extends RemoteConfig {
}
