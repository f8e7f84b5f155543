/* STAND-IN: the qq sign-in (see ChannelSignIn). */
package com.tallara.dbtlogin.channel;

public class QQChannelLogin extends ChannelSignIn {
    public QQChannelLogin() {
        super("qq");
    }
}
