/*
 * Single callback that showUpgradeDialog fires when its dialog closes, or at once when none is
 * shown.
 */
package com.weltaria.route.upgrade;

/**
 * Told when the update dialog has closed, or that none was shown.
 */
public interface IUpgradeCallBack {
    void showDialogCallback();
}
