package app.payment.timer;

/**
 * Paymentのタイマーイベント
 */
public interface PaymentTimerListener {

}
