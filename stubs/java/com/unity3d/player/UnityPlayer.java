/*
 * Unity エンジン (com.unity3d.player.UnityPlayer) のスタンドイン。
 * ゲームの画面を置く FrameLayout で、UnitySendMessage は Unity 側へ届くメッセージを
 * android.util.Log (タグ "Unity") に 1 行書く。pause / resume / quit は、エンジンが受けた指示を
 * android.util.Log (タグ "UnityPlayer") に 1 行書く。
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    private static final String TAG = "Unity";
    private static final String ENGINE_TAG = "UnityPlayer";

    /** UnityPlayer を作ったアクティビティ */
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
        currentActivity = (Activity) context;
    }

    /** ゲームを一時停止する。 */
    public void pause() {
        Log.i(ENGINE_TAG, "pause");
    }

    /** 一時停止したゲームを再開する。 */
    public void resume() {
        Log.i(ENGINE_TAG, "resume");
    }

    /** ゲームを終える。 */
    public void quit() {
        Log.i(ENGINE_TAG, "quit");
    }

    /**
     * Unity のゲームオブジェクトへメッセージを送る。
     *
     * @param gameObject 送り先のゲームオブジェクト名
     * @param method     呼び出すメソッド名
     * @param message    渡す文字列
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only logs; Unity would call the method on the named GameObject.
        Log.i(TAG, "UnitySendMessage " + gameObject + "." + method + ": " + message);
    }
}
