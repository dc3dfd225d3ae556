/*
 * Carries one object for the install tasks, and formats byte digests as hex text.
 */
package app.melbetra.channel;

/**
 * Holds the PackageManager (kind 0) or the application Context (kind 1) for the install tasks.
 */
public final class PackageHolder {
    public final Object value;

    public PackageHolder(int kind, Object value) {
        this.value = value;
    }

    /** Lowercase hex of a digest, the one form in which file and signer digests are compared. */
    public static String encodeDigest(byte[] digest) {
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Each byte gives two digits even when negative: (byte) -1 formats as "ff", not "-1".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
