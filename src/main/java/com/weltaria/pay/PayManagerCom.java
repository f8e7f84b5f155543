/*
 * Base pay manager holding the state of one order in flight. buyProduct records its product and
 * order id, and onLoginResult resumes or fails it while payStatus is PAYING. platSucceed or
 * payFailed set the final status and report it through tellGame. tellGame reports only for the
 * order buyProduct recorded and then clears productId, so each order reaches the game at most
 * once. Most other methods return empty defaults.
 */
package com.weltaria.pay;

import android.app.Application;
import android.content.Context;

import com.weltaria.ad.PayManager;
import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.login.LoginDelegate;
import com.weltaria.game.callback.GameCallback;

/**
 * The base of the platform's pay manager: the game's pay and store-login entry. It keeps the current
 * order, its pay status and its final result; the platform's subclass does the store's work.
 */
public class PayManagerCom {
    /**
     * These are the status values tellGame passes to the game; in this class only setPayStatus can
     * set PAYING.
     */
    public static final int PAY_STATUS_NONE = 0;
    public static final int PAY_STATUS_PAYING = 1;
    public static final int PAY_STATUS_SUCCEED = 2;
    public static final int PAY_STATUS_FAILED = 3;

    protected Context mContext;
    /** The product of the order that buyProduct started, until the game is told how it ended. */
    protected String productId = "";
    /**
     * Order id recorded by buyProduct; tellGame reports a result only when its order id equals
     * this one.
     */
    protected String orderId = "";
    protected int payStatus = PAY_STATUS_NONE;
    /** The final result of the last order: its message on failure, "" on success. */
    protected String payResultMsg = "";

    /** The platform pay manager of this build. */
    public static PayManagerCom getInstance() {
        // Delegates to PayManager, whose return type shows it is a PayManagerCom.
        return PayManager.getInstance();
    }

    public void initInApplication(Application application) {
        log("initInApplication");
    }

    public void init(Context context) {
        mContext = context;
    }

    public void init(Context context, boolean debug) {
        mContext = context;
    }

    public void initInGameFirstSceneLoadEnd(Context context) {
    }

    public int getMarketType() {
        return 0;
    }

    public void thirdUserLogin(LoginDelegate delegate) {
        log("thirdUserLogin");
    }

    /** An order still paying waited on this login: it goes on once logged in, and fails otherwise. */
    public void onLoginResult(boolean success) {
        log("onLoginResult " + success);
        // A login with no order waiting, including one after an order has already ended, changes
        // nothing.
        if (payStatus != PAY_STATUS_PAYING) {
            return;
        }
        if (success) {
            // Retries the recorded order; the base buyProduct only records it again and clears
            // payResultMsg.
            buyProduct(productId, orderId);
        } else {
            // Passes the recorded orderId, so tellGame matches it and the failure reaches the
            // game.
            payFailed(orderId, "购买失败", true);
        }
    }

    public void newOrderInfo(String productId, String cpOrderId, ResultCallback<String> result) {
        // The base answer is an empty order number, given at once on the caller's thread.
        result.result("");
    }

    public void buyProduct(String productId, String orderId) {
        this.productId = productId;
        this.orderId = orderId;
        // Cleared so a message from an earlier failure does not carry over to this order.
        payResultMsg = "";
        log("buyProduct " + productId + " order " + orderId);
    }

    public void setPayStatus(int status) {
        payStatus = status;
    }

    public void platSucceed(String orderId, String platOrderId) {
        // Set before tellGame, because tellGame passes payStatus to the game.
        payStatus = PAY_STATUS_SUCCEED;
        payResultMsg = "";
        log("platSucceed order " + orderId + " platform order " + platOrderId);
        tellGame(orderId);
    }

    public void payFailed(String orderId, String msg, boolean fromPlatform) {
        // The message is also logged as the reason.
        payFailed(orderId, msg, msg, fromPlatform);
    }

    public void payFailed(String orderId, String msg, String reason, boolean fromPlatform) {
        payStatus = PAY_STATUS_FAILED;
        payResultMsg = msg;
        log("payFailed order " + orderId + ": " + msg + " (" + reason + ")");
        tellGame(orderId);
    }

    /** Tells the game once how the order that buyProduct started ended. */
    private void tellGame(String orderId) {
        // Example: buyProduct with gem and A1, then platSucceed for A1, reports once; a second
        // platSucceed for A1 finds productId empty and is dropped, and so is a result for order
        // B2.
        if (!productId.isEmpty() && orderId.equals(this.orderId)) {
            GameCallback.create().onItemPurchased(productId, payStatus, orderId);
            // Only productId is cleared; orderId and payStatus keep the last order's values.
            productId = "";
        }
    }

    public boolean supportExit() {
        return false;
    }

    public void exit(Context context) {
        log("exit");
    }

    /** Leaves the game: closes its activities and ends the process. */
    public void exitGame(Context context) {
        log("exitGame");
        UserAppHelper.getInstance().doAppExit();
    }

    public String getPlatKey() {
        return "";
    }

    public String getProductName(String productId) {
        return "";
    }

    public String getProductDesc(String productId) {
        return "";
    }

    public float getProductPrice(String productId) {
        return 0;
    }

    public boolean canJumpStoreComment() {
        return false;
    }

    public void jumpStoreComment() {
    }

    private void log(String msg) {
        UserApp.LogD("PayManagerCom", msg);
    }
}
