package com.weltaria.common;

/** The constant config under another name: see {@link RemoteConfig}. */
public class AppConfigReader extends RemoteConfig {
}
