package cm.android.gradle.util

class IoUtil {

    /**
     * Closes the given stream or reader, ignoring null and any error while closing.
     */
    static void closeQuietly(Closeable closeable) {
        try {
            closeable?.close()
        } catch (IOException ignored) {
        }
    }
}
