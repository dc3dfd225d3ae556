/*
 * Shadows that let Robolectric verify an APK's signatures. One hands the verifier the file's bytes
 * by positional reads. The other answers signer questions from the real SigningDetails whenever no
 * signatures were set on the shadow.
 */
package app.melbetra;

import android.content.pm.Signature;
import android.content.pm.SigningDetails;
import android.content.pm.SigningInfo;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.lang.reflect.Method;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSigningInfo;
import org.robolectric.util.ReflectionHelpers;

/** Test shadows (robolectric.properties) that let Robolectric read an APK's signers. */
public final class ApkShadows {
    /** Feeds the APK's bytes to the verifier through a FileChannel: OpenJDK cannot map them as Android does. */
    @Implements(className = "android.util.apk.MemoryMappedFileDataSource", isInAndroidSdk = false)
    public static class MappedFile {
        @RealObject private Object real;

        @Implementation
        protected void feedIntoDataDigester(@ClassName("android.util.apk.DataDigester") Object digester,
                long offset, int size) throws Exception {
            FileChannel channel = new FileInputStream((FileDescriptor) ReflectionHelpers.getField(real, "mFd")).getChannel();
            ByteBuffer buffer = ByteBuffer.allocate(size);
            // Reads start at the data source's own position in the file plus the requested offset.
            long position = (long) ReflectionHelpers.getField(real, "mFilePosition") + offset;
            // Positional reads leave the channel's position untouched. The loop refills until size
            // bytes are in or the file ends (-1), so a short file leaves the buffer only partly
            // filled.
            while (buffer.hasRemaining() && channel.read(buffer, position + buffer.position()) >= 0) {
            }
            // Flip so the digester reads from 0 up to the bytes actually filled.
            buffer.flip();
            Method consume = Class.forName("android.util.apk.DataDigester").getMethod("consume", ByteBuffer.class);
            // DataDigester is a hidden interface, so its consume method is opened before being
            // invoked.
            consume.setAccessible(true);
            consume.invoke(digester, buffer);
        }
    }

    /** Answers from the real signing details where ShadowSigningInfo was given no signatures. */
    @Implements(SigningInfo.class)
    public static class Signing extends ShadowSigningInfo {
        @RealObject private SigningInfo real;

        @Implementation
        protected boolean hasMultipleSigners() {
            // Null apk-contents signers means no signatures were set on the shadow, so the answer
            // comes from the real object.
            return super.getApkContentsSigners() == null
                    ? real.getSigningDetails().getSignatures().length > 1 : super.hasMultipleSigners();
        }

        @Implementation
        protected Signature[] getSigningCertificateHistory() {
            if (super.getApkContentsSigners() != null) return super.getSigningCertificateHistory();
            SigningDetails details = real.getSigningDetails();
            return details.hasPastSigningCertificates() ? details.getPastSigningCertificates() : details.getSignatures();
        }
    }
}
