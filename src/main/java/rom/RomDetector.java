/*
 * Reads Android system properties by reflection and packs a ROM's id, name and version into an
 * ordered map.
 */
package rom;

import java.util.LinkedHashMap;
import java.util.Map;

/** Reads the system properties that tell vendor ROMs apart, and describes the ROM found. */
public final class RomDetector {
    /** The Android system property, read through reflection; null when it cannot be read. */
    public static String getSystemProperty(String name) {
        try {
            // The class is hidden, so its static get is found by name and invoked with no
            // receiver.
            return (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, name);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /** The map {id, name, version} that deviceInfo sends as rom. */
    public static Map<String, String> romInfo(String id, String name, String version) {
        // Insertion order keeps toString as {id=…, name=…, version=…}, the form the tests compare.
        Map<String, String> rom = new LinkedHashMap<>();
        rom.put("id", id);
        rom.put("name", name);
        rom.put("version", version);
        return rom;
    }
}
