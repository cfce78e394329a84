/*
 * Bridges JavaScript calls to registered command handlers. executeCommand looks up the handler by
 * name, decodes the JSON argument into a Map with JSONIC, and runs the handler. Names with no
 * handler are ignored.
 */
package com.galratix.asdk.api.ui;

import android.webkit.JavascriptInterface;

import com.galratix.asdk.core.Log;

import java.util.HashMap;
import java.util.Map;

import net.arnx.jsonic.JSON;

class DmmJavascriptInterface {
    private Map<String, JavascriptInterfaceCommand> commandMap = new HashMap<String, JavascriptInterfaceCommand>();

    @JavascriptInterface
    public void executeCommand(String commandName, String json) {
        JavascriptInterfaceCommand command = commandMap.get(commandName);
        Log.d("com.galratix.asdk.api.ui", "Command: " + commandName);
        Log.d("com.galratix.asdk.api.ui", "json: " + json);
        if (command != null) {
            command.execute(commandName, JSON.decode(json, Map.class));
        }
    }

    /* package */ Map<String, JavascriptInterfaceCommand> getCommandMap() {
        // Returns the live map, so commands that same-package code registers through it become
        // callable from JavaScript.
        return commandMap;
    }
}
