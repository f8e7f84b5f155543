/*
 * STAND-IN: the game's WeChat entry activity, which the WeChat app answers in the real game. Here it
 * runs the WeChat channel's sign-in like DBTLoginActivity does (the WeChat stand-in cancels unless a
 * test sets another answer).
 */
package com.weltaria.game.wxapi;

import com.tallara.dbtlogin.DBTLoginActivity;

public class WXEntryActivity extends DBTLoginActivity {
}
