/*
 * Value object passed to TaskEventListener.onEvent through DmmSdk.dispatchTaskEvent. It carries a
 * class type naming the in-screen task, an event type naming what happened, and a mutable
 * parameter map. The constructor sets the two types without checking them, and the map is filled
 * afterwards through getParameters using the KEY_ constants.
 */
package com.galratix.asdk.api;

import java.util.HashMap;
import java.util.Map;

/**
 * DMM SDKの画面内タスク完了を報告するイベントを表すクラスです。<br/>
 * このイベントにより、DMM SDK外のアプリケーションへの制御を移す場合の前に行う処理を記述することが可能になります。
 * <ol>
 * <li>
 * {@link #CLASS_PROFILE_DIALOG}<BR/>
 * イベント種別 {@link #EVENT_OPEN}、{@link #EVENT_CLOSE}
 * </li>
 * </ol>
 *
 * @see TaskEventListener
 */
public class TaskEvent {

    /**
     * 未定義の画面内タスクを指し示すタイプです。<br/>
     */
    public static final int CLASS_UNKNOWN = 0x0000;

    /**
     * プロフィールUIを表す画面内タスクを指し示すタイプです。<br/>
     * イベント種別 {@link #EVENT_OPEN}、{@link #EVENT_CLOSE}
     */
    public static final int CLASS_PROFILE_DIALOG = 0x0101;

    /**
     * 友達招待用のUIを表す画面内タスクを指し示すタイプです。
     */
    public static final int CLASS_INVITE_DIALOG = 0x0102;

    /**
     * 課金UIを表す画面内タスクを指し示すタイプです。
     */
    public static final int CLASS_PAYMENT_DIALOG = 0x0103;

    /**
     * 設定更新UIを表す画面内タスクを指し示すタイプです。<br/>
     */
    public static final int CLASS_SETTING_DIALOG = 0x0104;

    /**
     * サポートUIを表す画面内タスクを指し示すタイプです。<br/>
     */
    public static final int CLASS_SUPPORT_DIALOG = 0x0105;

    /**
     * サポート問い合わせUIを表す画面内タスクを指し示すタイプです。<br/>
     */
    public static final int CLASS_INQUIRY_DIALOG = 0x0106;

    /**
     * ポイントUIを表す画面内タスクを指し示すタイプです。<br/>
     */
    public static final int CLASS_POINT_DIALOG = 0x0107;

    /**
     * スプラッシュ画面を表す画面内タスクを指し示すタイプです。<br/>
     */
    public static final int CLASS_SPLASH = 0x0110;

    /**
     * メインメニュー画面を表す画面内タスクを指し示すタイプです。<br/>
     */
    public static final int CLASS_MAIN_MENU = 0x0111;

    ///////////////////
    // イベントタイプ//
    ///////////////////

    /**
     * 画面内タスクの起動を表すイベントタイプです。
     */
    public static final int EVENT_OPEN = 0x0101;

    /**
     * 画面内タスクの終了を表すイベントタイプです。
     */
    public static final int EVENT_CLOSE = 0x0102;

    /**
     * 画面内タスクが正常にキャンセルしたことを表すイベントタイプです。
     */
    public static final int EVENT_CANCEL = 0x0103;

    /**
     * 画面内タスクがエラーの結果終了したことを表すイベントタイプです。<br/>
     * エラーの内容はExceptionを参照してください。<br/>
     */
    public static final int EVENT_ERROR = 0x0104;

    /**
     * 画面内タスクの破棄を表すイベントタイプです。<br/>
     */
    public static final int EVENT_DESTROY = 0x0105;

    ////////////////
    // パラメータ //
    ////////////////

    /**
     * タスクで実行された対話UIのActivityが格納されています。<br/>
     */
    public static final String KEY_ACTIVITY = "__ACTIVITY";

    /**
     * 対話UIの実行結果が格納されています。<br/>
     * nullの値の場合は、キャンセルされたことを示します(タスクタイプによっては、キャンセル時に結果が含まれぬこともあります)。
     */
    public static final String KEY_RESULT = "__RESULT";

    /**
     * リクエスト実行時の例外が格納されています。<br/>
     * エラーを処理する際にこの値を参照してエラーの種類ごとに処理を判定します。
     */
    public static final String KEY_EXCEPTION = "__EXCEPTION";

    /**
     * Class and event constants share numbers; for example, CLASS_PROFILE_DIALOG and EVENT_OPEN
     * are both 0x0101. Compare classType only with CLASS_ constants and eventType only with EVENT_
     * constants.
     */
    private int classType;

    private int eventType;

    /**
     * Created empty with each event and handed out by getParameters as the same object. Senders
     * add KEY_ACTIVITY, KEY_RESULT or KEY_EXCEPTION entries after construction, and listeners read
     * them from that map.
     */
    private Map<String, Object> parameters = new HashMap<String, Object>();

    /**
     * コンストラクタ
     *
     * @param classType イベントを発行したタスクタイプ({@link #CLASS_PROFILE_DIALOG}等)
     * @param eventType 発行したイベントタイプ({@link #EVENT_OPEN}等)
     */
    public TaskEvent(int classType, int eventType) {
        // Any int is accepted for either type, including values not defined above.
        this.classType = classType;
        this.eventType = eventType;
    }

    /**
     * イベントを発行したタスクタイプを取得します。
     *
     * @return タスクタイプ
     */
    public int getClassType() {
        return classType;
    }

    /**
     * イベント種別を取得します。
     *
     * @return イベント種別
     */
    public int getEventType() {
        return eventType;
    }

    /**
     * イベント時のパラメータを取得します。<br/>
     * 格納されている値は、{@link DmmSdk}のイベントタイプごとに異なります。<br/>
     * 詳しくは、各定数を参照してください。<br/>
     * イベントの種類に対して無効のキーを取得した場合にはnullが戻ります。<br/>
     *
     * @return パラメータ
     */
    public Map<String, Object> getParameters() {
        return parameters;
    }

}
