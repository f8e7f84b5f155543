/*
 * Maps the key of each login channel to the fully qualified class that implements ChannelLogin for
 * it.
 */
package com.tallara.dbtlogin;

/**
 * The login channels by key, with the class that runs each one's sign-in.
 */
public enum DBTLoginChannelConfig {
    QQ("qq", "com.tallara.dbtlogin.channel.QQChannelLogin"),
    WX("wx", "com.tallara.dbtlogin.channel.WXChannelLogin"),
    FACEBOOK("facebook", "com.tallara.dbtlogin.channel.FacebookChannelLogin"),
    GOOGLE("google", "com.tallara.dbtlogin.channel.GoogleChannelLogin"),
    LINE("line", "com.tallara.dbtlogin.channel.LineChannelLogin"),
    GOOGLE_GAME_SERVICE("google_game_service", "com.tallara.dbtlogin.channel.GoogleGameServiceChannelLogin");

    /**
     * The lookup key that getClassByKey matches exactly.
     */
    public final String name;
    /**
     * Must name a class with a public no-arg constructor, as ChannelLogin requires.
     */
    public final String className;

    DBTLoginChannelConfig(String name, String className) {
        this.name = name;
        this.className = className;
    }

    /** The class name of the channel with this key, or null for an unknown key. */
    public static String getClassByKey(String key) {
        // Linear scan with case-sensitive equals: "qq" finds QQ but "QQ" does not, and a null key
        // matches nothing.
        for (DBTLoginChannelConfig channel : values()) {
            if (channel.name.equals(key)) {
                return channel.className;
            }
        }
        return null;
    }
}
