/*
 * Turns the -Dcall property into one method call on the installer channel and can replay the
 * installer's outcome for the returned session. It then drains the main looper and prints what
 * Dart would have received.
 */
package app.melbetra;

import android.content.Intent;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example: MainActivity under Robolectric, driven as the Dart UI would drive it.
 * mvn -q test -Dtest=AppRun -Dcall="method key=value ..." [-Doutcome=STATUS]
 * sends the one method call (paths as a comma-separated list) and prints the reply and every
 * status event and platform-channel call that arrives. For install, -Doutcome plays the system
 * installer's PackageInstaller status for the committed session (-1 with a confirmation intent).
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void run() throws Exception {
        String[] words = System.getProperty("call", "deviceInfo").trim().split("\\s+");
        Map<String, Object> arguments = new LinkedHashMap<>();
        // Every word after the method is key=value. The split limit of 2 keeps any later '=' in
        // the value, so url=a=b gives url → a=b.
        for (String word : Arrays.copyOfRange(words, 1, words.length)) {
            String[] pair = word.split("=", 2);
            // paths=/a.apk,/b.apk becomes the list [/a.apk, /b.apk]; every other value stays a
            // String.
            arguments.put(pair[0], pair[0].equals("paths") ? Arrays.asList(pair[1].split(",")) : pair[1]);
        }
        Dart dart = new Dart();
        Dart.Reply reply = dart.call(Dart.INSTALLER, words[0], arguments);
        System.out.println("reply " + reply);
        String outcome = System.getProperty("outcome");
        if (outcome != null && reply.value instanceof Integer) {
            dart.outcome((Integer) reply.value, Integer.parseInt(outcome), (String) arguments.get("packageName"),
                    new Intent("android.content.pm.action.CONFIRM_INSTALL"));
        }
        // Fifty idle rounds give posted status events time to arrive before anything is printed.
        for (int i = 0; i < 50; i++) {
            Dart.idle();
        }
        dart.events.forEach(event -> System.out.println("event " + event));
        dart.platform.forEach(call -> System.out.println("platform " + call));
    }
}
