/*
 * Runs the example build through GradleRun with -Pflavor and -Psign, and checks the APKs it
 * produces: which flavor's files they pack, which certificate signs them, and which bad arguments
 * or missing signing setup stop the build with which message.
 */
package cm.android.gradle

import org.junit.Test

import java.util.zip.ZipFile

class FlavorSignTest {

    /**
     * Lists the entry names of the archive, so a test can look for a flavor's files in the APK.
     */
    static List<String> entries(File apk) {
        return new ZipFile(apk).entries().collect { it.name }
    }

    static String signer(File apk) {
        // Runs jarsigner -verify on the APK and keeps the first CN= value, cut at a comma, a
        // closing bracket or a newline; for example, CN=cm debug comes back as 'CN=cm debug'.
        return ['jarsigner', '-verify', '-verbose', '-certs', apk.path].execute().text.find(/CN=[^,\]\n]+/)
    }

    @Test
    void flavorSourceSetsAndDebugKeySignBothApks() {
        def run = new GradleRun().run(':app:assembleDebug', ':app:assembleRelease', '-Pflavor=dev')
        assert run.exit == 0: run.output
        ['debug', 'release'].each { type ->
            File apk = run.file("app/build/outputs/apk/app-${type}.apk")
            // dev.txt can only reach both APKs if -Pflavor=dev added the dev flavor folder to both
            // build types.
            assert entries(apk).contains('dev.txt')
            assert signer(apk) == 'CN=cm debug'
        }
    }

    @Test
    void signNameSignsReleaseFromJksDirElseRootJks() {
        def run = new GradleRun()
        File apk = run.file('app/build/outputs/apk/app-release.apk')
        assert run.run(':app:assembleRelease', '-Pflavor=prod', '-Psign=release').exit == 0: run.output
        assert signer(apk) == 'CN=cm release'
        File keys = File.createTempDir()
        // Moving jks out of the copy means the second release build can only find the key through
        // the jks.dir entry in local.properties.
        assert run.file('jks').renameTo(new File(keys, 'jks'))
        run.file('local.properties').text = "jks.dir=${new File(keys, 'jks').path}"
        assert run.run(':app:assembleRelease', '-Pflavor=prod', '-Psign=release').exit == 0: run.output
        assert signer(apk) == 'CN=cm release'
    }

    @Test
    void missingFlavorUnknownEnvUnknownSignAndUnsignedVariantFailTheBuild() {
        def run = new GradleRun()
        assert run.run(':app:assembleDebug').output.contains('-Pflavor is NULL')
        assert run.run(':app:assembleDebug', '-Pflavor=none').output.contains('-Pflavor=none is error')
        assert run.run(':app:assembleRelease', '-Pflavor=dev', '-Psign=none').output.contains('props = null')
        // Only the exit code of the last run is checked here, which is the one with -Psign=none.
        assert run.exit != 0
        // Removing the release signingConfig line leaves release without a config, so the plugin
        // must report it.
        run.file('app/build.gradle').text -= 'release { signingConfig signingConfigs.release }'
        assert run.run(':app:assembleRelease', '-Pflavor=dev').output.contains('signingConfig = null')
        assert run.exit != 0
    }
}
