/*
 * Adds no behaviour, and its private constructor means no outside code creates one.
 */
package ad.mimo.utils;

/** The test-mode close button under its other name: CloseButtonHelper.getInstance() is CloseButtonManager's one instance. */
public class CloseButtonHelper extends CloseButtonManager {
    private CloseButtonHelper() {
    }
}
