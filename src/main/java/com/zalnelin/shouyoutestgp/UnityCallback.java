/*
 * Each method forwards to UnityPlayer.UnitySendMessage. The receiving method is named by a string,
 * so it must match a method on the game object.
 */
package com.zalnelin.shouyoutestgp;

import com.unity3d.player.UnityPlayer;

/**
 * Sends the SDK's answers to the game: one UnitySendMessage each, to GAME_OBJECT.
 */
public class UnityCallback {

    /** The game object that receives the SDK's messages. */
    public static final String GAME_OBJECT = "SDKManager";

    public enum FuncName {
        Init, Login, Logout, Exit
    }

    /**
     * The enum constant's name is the method called, so renaming a constant changes which game
     * method is called.
     */
    public static void Invoke(FuncName funcName, String message) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, funcName.name(), message);
    }

    public static void OnPaySuccess(String productId, String orderId, String exParam, String extra, String message) {
        // The five values are joined with commas into one message. A comma inside a value can't be
        // told apart from a separator, and a null value appears as the text null.
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnPaySuccess", String.join(",", productId, orderId, exParam, extra, message));
    }

    public static void OnPayFail(String productId, String orderId, String exParam, String extra, String message) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnPayFail", String.join(",", productId, orderId, exParam, extra, message));
    }
}
