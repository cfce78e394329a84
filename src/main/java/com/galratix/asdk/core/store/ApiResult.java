package com.galratix.asdk.core.store;

/**
 * 通信結果格納JavaBean
 */
public class ApiResult {

    /** イベント */
    private boolean event;
    /** 処理時間 */
    private float exectime;
    /** 使用メモリサイズ */
    private String memory;
    /** エラー文 */
    private String error;

    /**
     * @return event
     */
    public boolean getEvent() {
        // Unset fields keep Java defaults: event false, exectime 0.0, memory and error null.
        return event;
    }

    /**
     * @param event
     *            設定する event
     */
    public void setEvent(boolean event) {
        this.event = event;
    }

    /**
     * @return exectime
     */
    public float getExectime() {
        return exectime;
    }

    /**
     * @param exectime
     *            設定する exectime
     */
    public void setExectime(float exectime) {
        this.exectime = exectime;
    }

    /**
     * @return memory
     */
    public String getMemory() {
        return memory;
    }

    /**
     * @param memory
     *            設定する memory
     */
    public void setMemory(String memory) {
        // memory is stored as a string, not a number, so any arithmetic needs parsing first.
        this.memory = memory;
    }

    /**
     * @return error
     */
    public String getError() {
        // error is null until setError is called, and the setter accepts any value without checks.
        return error;
    }

    /**
     * @param error
     *            設定する error
     */
    public void setError(String error) {
        this.error = error;
    }

}
