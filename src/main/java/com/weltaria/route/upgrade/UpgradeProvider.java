package com.weltaria.route.upgrade;

/**
 * App update, as the game reaches it through DBTClient.getManager(UpgradeProvider.class).
 */
public interface UpgradeProvider {
    /** At the welcome screen: asks the update-strategy server whether an update dialog is due. */
    void onWelcomeLoadConfig();

    /** Shows the update dialog if one is due; the callback fires when it closes, or at once. */
    void showUpgradeDialog(IUpgradeCallBack callback);
}
