/*
 * Does blocking installer work chosen by mode: the SHA-256 of one file, the package name, version
 * code and signer digests of an APK, or an install session filled from a list of files. The first
 * two jobs take the host's packageManagerHolder and the install takes appContextHolder. Digests
 * become return values through PackageHolder.encodeDigest. Any throwable leaves invoke()
 * unchanged, and the install job first abandons its session when an Exception escapes.
 */
package app.melbetra.channel;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import app.melbetra.installer.InstallResultReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.MapsKt;

/**
 * Mode 0 hashes a file, mode 1 reads APK metadata, and any other mode installs. InstallRunnable
 * runs invoke() and posts the result or exception to the main handler.
 */
public final class InstallTask implements kotlin.jvm.functions.Function0 {
    public final int mode;
    public final InstallChannelHandler host;
    public final b0.a_2 params;

    public InstallTask(InstallChannelHandler host, b0.a_2 params, int mode) {
        this.mode = mode;
        this.host = host;
        this.params = params;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.mode) {
                case 0: {
                    // SHA-256 of the file at "path".
                    PackageHolder packageHolder = this.host.packageManagerHolder;
                    String path = (String) this.params.x("path");
                    // getClass() throws NullPointerException when the holder is null, so a missing
                    // holder fails before the file is opened.
                    packageHolder.getClass();
                    MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
                    FileInputStream fileInputStream = new FileInputStream(new File(path));
                    try {
                        byte[] buffer = new byte[65536];
                        // read returns -1 only at end of stream, so each pass hashes exactly the
                        // bytes read; a 100000-byte file is hashed as 65536 bytes and then 34464.
                        for (int read = fileInputStream.read(buffer); read >= 0; read = fileInputStream.read(buffer)) {
                            sha256.update(buffer, 0, read);
                        }
                    } catch (Throwable e) {
                        try {
                            throw e;
                        } catch (Throwable rethrown) {
                            // closeFinally closes the stream and keeps the original throwable as
                            // the one that propagates.
                            kotlin.io.CloseableKt.closeFinally(fileInputStream, e);
                            throw rethrown;
                        }
                    }
                    fileInputStream.close();
                    byte[] digest = sha256.digest();
                    return PackageHolder.encodeDigest(digest);
                }
                case 1: {
                    // Package name, version code and signer digests of the APK at "path".
                    PackageHolder packageHolder = this.host.packageManagerHolder;
                    String path = (String) this.params.x("path");
                    packageHolder.getClass();
                    PackageInfo packageInfo;
                    // The PackageInfoFlags overload exists from API 33; older levels use the
                    // int-flags form with the same GET_SIGNING_CERTIFICATES request.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        packageInfo = ((PackageManager) packageHolder.value).getPackageArchiveInfo(path, PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES));
                    } else {
                        packageInfo = ((PackageManager) packageHolder.value).getPackageArchiveInfo(path, PackageManager.GET_SIGNING_CERTIFICATES);
                    }
                    // getPackageArchiveInfo returns null when the file cannot be parsed as a
                    // package.
                    if (packageInfo == null) {
                        throw new IllegalArgumentException("无法解析安装包");
                    }
                    SigningInfo signingInfo = packageInfo.signingInfo;
                    Signature[] apkContentsSigners;
                    // With several signers the current signer set is hashed; with one signer the
                    // whole certificate history is hashed, which can include earlier rotated keys;
                    // without signing info the signers list is empty.
                    if (signingInfo == null) {
                        apkContentsSigners = new Signature[0];
                    } else if (signingInfo.hasMultipleSigners()) {
                        apkContentsSigners = signingInfo.getApkContentsSigners();
                    } else {
                        apkContentsSigners = signingInfo.getSigningCertificateHistory();
                        if (apkContentsSigners == null) {
                            apkContentsSigners = new Signature[0];
                        }
                    }
                    // One digest object serves every signer, because digest() resets it after each
                    // call.
                    MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
                    kotlin.Pair packageNameEntry = new kotlin.Pair("packageName", packageInfo.packageName);
                    // getLongVersionCode puts versionCodeMajor in the high 32 bits and versionCode
                    // in the low 32 bits.
                    Long longVersionCode = packageInfo.getLongVersionCode();
                    kotlin.Pair versionCodeEntry = new kotlin.Pair("versionCode", longVersionCode);
                    ArrayList signerDigests = new ArrayList(apkContentsSigners.length);
                    for (Signature signature : apkContentsSigners) {
                        byte[] digest = sha256.digest(signature.toByteArray());
                        signerDigests.add(PackageHolder.encodeDigest(digest));
                    }
                    return MapsKt.mapOf(new kotlin.Pair[]{packageNameEntry, versionCodeEntry,
                            new kotlin.Pair("signers", kotlin.collections.CollectionsKt.toList(signerDigests))});
                }
                default: {
                    // Writes every file of "paths" into a new install session and commits it;
                    // the outcome is delivered to InstallResultReceiver.
                    PackageHolder packageHolder = this.host.appContextHolder;
                    b0.a_2 call = this.params;
                    Object packageNameArg = call.x("packageName");
                    String packageName = (String) packageNameArg;
                    Object pathsArg = call.x("paths");
                    List<String> paths = (List) pathsArg;
                    // This is the same null-holder check as above, and it runs before any session
                    // is created.
                    packageHolder.getClass();
                    Context context = (Context) packageHolder.value;
                    PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
                    // Files keep the order of paths, and that order sets both the write order and
                    // each entry's index prefix.
                    ArrayList files = new ArrayList(paths.size());
                    for (String path : paths) {
                        files.add(new File(path));
                    }
                    // MODE_FULL_INSTALL replaces the whole app instead of adding splits to an
                    // installed one.
                    PackageInstaller.SessionParams sessionParams = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
                    sessionParams.setAppPackageName(packageName);
                    Iterator it = files.iterator();
                    // The summed lengths become the session size hint, so files of 30 MB and 2 MB
                    // give 32 MB. File.length() is 0 for a missing path, and such a path then
                    // fails when it is opened below.
                    long totalSize = 0;
                    while (it.hasNext()) {
                        totalSize += ((File) it.next()).length();
                    }
                    sessionParams.setSize(totalSize);
                    // The session id serves as the PendingIntent request code, as the job's result
                    // and as the id abandoned on failure.
                    int createSession = packageInstaller.createSession(sessionParams);
                    try {
                        PackageInstaller.Session openSession = packageInstaller.openSession(createSession);
                        try {
                            Iterator fileIterator = files.iterator();
                            int i = 0;
                            while (fileIterator.hasNext()) {
                                Object next = fileIterator.next();
                                int nextIndex = i + 1;
                                // i turns negative only after int overflow, which would need more
                                // than 2147483647 files.
                                if (i < 0) {
                                    throw new ArithmeticException("Index overflow has happened.");
                                }
                                File file = (File) next;
                                // Entry names carry the index, so two files both named base.apk
                                // from different folders become "0-base.apk" and "1-base.apk" and
                                // cannot collide. The declared length is the file's length at this
                                // moment.
                                OutputStream openWrite = openSession.openWrite(i + "-" + file.getName(), 0L, file.length());
                                try {
                                    FileInputStream input = new FileInputStream(file);
                                    try {
                                        byte[] buffer = new byte[65536];
                                        for (int read = input.read(buffer); read >= 0; read = input.read(buffer)) {
                                            openWrite.write(buffer, 0, read);
                                        }
                                    } catch (Throwable e) {
                                        try {
                                            throw e;
                                        } catch (Throwable rethrown) {
                                            // Closes the input while keeping the original
                                            // throwable; the enclosing handler then closes the
                                            // session stream in the same way.
                                            kotlin.io.CloseableKt.closeFinally(input, e);
                                            throw rethrown;
                                        }
                                    }
                                    input.close();
                                    // fsync forces the written bytes to storage before the stream
                                    // is closed.
                                    openSession.fsync(openWrite);
                                } catch (Throwable e) {
                                    try {
                                        throw e;
                                    } catch (Throwable rethrown) {
                                        kotlin.io.CloseableKt.closeFinally(openWrite, e);
                                        throw rethrown;
                                    }
                                }
                                openWrite.close();
                                i = nextIndex;
                            }
                            // The result Intent is explicit, pinned to this app's own package and
                            // tagged with a fixed action.
                            Intent intent = new Intent(context, InstallResultReceiver.class);
                            intent.setAction("app.melbetra.INSTALL_RESULT");
                            intent.setPackage(context.getPackageName());
                            // From SDK 31 a mutability flag is required. FLAG_MUTABLE lets the
                            // installer add its result extras.
                            int mutabilityFlag = 0;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                mutabilityFlag = PendingIntent.FLAG_MUTABLE;
                            }
                            // Using the session id as request code gives each session its own
                            // PendingIntent.
                            openSession.commit(PendingIntent.getBroadcast(context, createSession, intent, PendingIntent.FLAG_UPDATE_CURRENT | mutabilityFlag).getIntentSender());
                        } catch (Throwable e) {
                            try {
                                throw e;
                            } catch (Throwable rethrown) {
                                // A failed write or commit closes the session before the outer
                                // catch abandons it.
                                kotlin.io.CloseableKt.closeFinally(openSession, e);
                                throw rethrown;
                            }
                        }
                        openSession.close();
                        // commit() returns before the install finishes, so the id is returned
                        // while the outcome is still pending.
                        return Integer.valueOf(createSession);
                    } catch (Exception e) {
                        // Any Exception after createSession, including one from openSession,
                        // discards the partial session; Errors skip this step.
                        packageInstaller.abandonSession(createSession);
                        throw e;
                    }
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions such as IOException and NoSuchAlgorithmException reach
            // InstallRunnable unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions unchanged, since invoke() declares none.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at run time; the RuntimeException return
        // type only lets callers write throw.
        throw (T) thrown;
    }
}
