/*
 * Robolectric test of the in-game menu reached from the game's setting button. It walks the four
 * menu entries, recording each label and what its click starts. It then opens a second menu
 * instance to check that its close button cancels it and emits a task event. A sandbox member
 * login through Host comes first so the game activity and its setting button exist.
 */
package com.galratix.asdk.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.api.TaskEvent;
import com.galratix.asdk.test.Host;
import com.galratix.asdk.unity.UnityPlayerProxyActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DmmMenuActivityTest {

    @Test
    public void menuOpensThePagesAndClosesWithACancel() {
        Host.startServer();
        UnityPlayerProxyActivity game = Host.launchSandbox("member@example.com");
        game.findViewById(Host.id(game, "setting_button")).performClick();
        DmmMenuActivity menu = Host.startNext(game, DmmMenuActivity.class);

        List<String> seen = new ArrayList<>();
        // Each name selects both the label view text_<name> and the clickable menu_<name>, so the
        // list gets label then target for each entry in turn.
        for (String name : new String[] {"point", "setting", "inquiry", "terms"}) {
            seen.add(((TextView) menu.findViewById(Host.id(menu, "text_" + name))).getText().toString());
            menu.findViewById(Host.id(menu, "menu_" + name)).performClick();
            Intent page = shadowOf(menu).getNextStartedActivity();
            // An intent without a component is a plain URL, so its data string is recorded;
            // otherwise the PAGE extra is, defaulting to 0. Point gives "7", terms gives the rule
            // page URL.
            seen.add(page.getComponent() == null ? page.getDataString() : String.valueOf(page.getIntExtra("PAGE", 0)));
        }
        assertEquals(Arrays.asList("ポイント購入", "7", "設定", "4", "お問い合わせ", "3", "利用規約",
                "https://www.game-portal.example/sp/rule/"), seen);
        // Checked only after the loop, so at least one of the four clicks must leave the menu
        // finishing.
        assertTrue(menu.isFinishing());

        List<String> events = new ArrayList<>();
        // Registered before the second menu starts so its close event is caught; entries read
        // classType/eventType to match the "273/259" check.
        DmmSdk.registerTaskEventListener((TaskEvent e) -> events.add(e.getClassType() + "/" + e.getEventType()));
        Activity again = Host.start(DmmMenuActivity.class, new Intent(game, DmmMenuActivity.class));
        again.findViewById(Host.id(again, "btn_close")).performClick();
        assertTrue(events.toString(), events.contains("273/259"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());
    }
}
