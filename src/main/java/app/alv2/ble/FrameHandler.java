package app.alv2.ble;

/**
 * フレームハンドラ
 */
public abstract class FrameHandler {
    /**
     * データ送信
     */
    public abstract void onSend(byte[] buf, int len);

    /**
     * 受信完了
     */
    public void onComplete(byte[] buf, int len) { };

    /**
     * 受信エラー
     */
    public abstract void onError();

    /**
     * ACK受信
     */
    public void onAck(byte[] buf, int len) { };

    /**
     * データ読み込み
     */
    public void onReadData(byte[] buf, int len) { };

    /**
     * 通知受信
     */
    public void onNotify(byte[] buf, int len) { };

    /**
     * リセット
     */
    public void onReset() { };

    /**
     * 書き込みデータ確認
     */
    public void onWriteData(byte[] buf, int len){ };
}
