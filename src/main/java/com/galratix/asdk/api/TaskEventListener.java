package com.galratix.asdk.api;

/**
 * DMM SDKの画面内タスク完了を報告するイベントのリスナーインターフェースです。
 *
 * @see DmmSdk#registerTaskEventListener(TaskEventListener)
 * @see DmmSdk#unregisterTaskEventListener(TaskEventListener)
 */
public interface TaskEventListener {

    /**
     * イベントが発生した場合は、このメソッドが呼び出されます。
     * 呼び出されるスレッドは予定されていません。
     *
     * @param event 発生したイベント
     */
    void onEvent(TaskEvent event);

}
