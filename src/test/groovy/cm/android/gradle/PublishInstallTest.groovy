/*
 * Checks the publishing and install setup of the example build. A release AAR is published only
 * when gradle starts in the library folder. Install lists the built APKs, installs the one the
 * user's answer picks when a device is present, and fails on an invalid answer.
 */
package cm.android.gradle

import org.junit.Test

class PublishInstallTest {

    @Test
    void libraryFolderPublishesReleaseAarAndRootSetsNothingUp() {
        def run = new GradleRun()
        File local = File.createTempDir()
        // mavenUrl and maven.repo.local both point at the temp folder, so publishToMavenLocal
        // writes there and the test can check the result.
        run.run(in: 'lib', 'assembleRelease', 'publishToMavenLocal', '-Pflavor=dev', '-PmavenUrl=' + local.toURI(), '-Dmaven.repo.local=' + local.path)
        assert run.exit == 0: run.output
        assert new File(local, 'cm/example/lib/1.0/lib-1.0.aar').exists()
        assert new File(local, 'cm/example/lib/1.0/lib-1.0.pom').text.contains('<artifactId>lib</artifactId>')
        // Started from the root, the same task must be unknown, so publishing is set up only when
        // gradle starts in lib.
        assert run.run(':lib:publishToMavenLocal', '-PmavenUrl=' + local.toURI()).output.contains("Task 'publishToMavenLocal' not found in project ':lib'")
    }

    @Test
    void installPicksTheTypedApkOrStopsWithoutDeviceOrFailsOnBadIndex() {
        def run = new GradleRun()
        File log = new File(run.dir, 'adb.log')
        def device = [ADB_DEVICES: 'emulator-5554', ADB_LOG: log.path]
        run.run(in: 'app', env: device, input: '1\n', 'assembleDebug', 'assembleRelease', 'install', '-Pflavor=dev')
        assert run.exit == 0: run.output
        // The number the output shows beside the APK answers input 1, and the adb log must hold
        // that APK's full path.
        assert log.text.trim() == run.file('app/build/outputs/apk/' + run.output.find(/(\S+\.apk) -----> 1/) { it[1] }).canonicalPath
        // With no ADB_DEVICES the task still lists app-debug.apk, but nothing is installed, so the
        // log keeps its one line.
        run.run(in: 'app', env: [ADB_LOG: log.path], 'install')
        assert run.exit == 0 && run.output.contains('app-debug.apk -----> ')
        assert log.readLines().size() == 1
        // Answering 2 must print this message and end with a nonzero exit.
        assert run.run(in: 'app', env: device, input: '2\n', 'install').output.contains('The number 2 is invalid!')
        assert run.exit != 0
    }
}
