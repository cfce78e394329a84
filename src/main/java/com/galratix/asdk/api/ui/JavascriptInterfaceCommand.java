/*
 * Handler type stored in the JavaScript bridge's command map, one per command name.
 */
package com.galratix.asdk.api.ui;

import java.util.Map;

interface JavascriptInterfaceCommand {
	void execute(String functionName, Map<String, Object> params);
}
