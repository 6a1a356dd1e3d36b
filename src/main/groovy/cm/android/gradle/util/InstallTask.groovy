/*
 * Gradle task that lists each APK under the build's outputs/apk directory with an index and stops
 * if adb reports no attached device. It then reads an index from standard input and reinstalls the
 * chosen APK with adb. The counter filled while indexing bounds the accepted input.
 */
package cm.android.gradle.util

import org.gradle.api.DefaultTask
import org.gradle.api.Project
import org.gradle.api.file.FileTree
import org.gradle.api.tasks.StopExecutionException
import org.gradle.api.tasks.TaskAction

class InstallTask extends DefaultTask {

    @TaskAction
    void done() {

        def apkDir = new File(project.getBuildDir().getCanonicalFile(), 'outputs/apk')
        FileTree tree = project.fileTree(dir: apkDir)
        tree.include '**/*.apk'
        // numbers each apk so the user can pick one by index
        Map mapFiles = new HashMap()
        // Ends as the APK count: three APKs get keys 0, 1 and 2 and leave i at 3, so an input of 3
        // is rejected.
        Integer i = 0
        tree.each { file ->
            mapFiles.put(i++, file)
        }

        mapFiles.each { mapFile ->
            println(mapFile.getValue().name + " -----> " + mapFile.getKey())
        }

        // StopExecutionException ends this task without failing the build.
        if (!getDevices(project)) {
            throw new StopExecutionException("no devices have connected!")
        }

        project.exec {
            BufferedReader br = new BufferedReader(new InputStreamReader(System.in))
            println("Please Input fileNumber:")
            def fileNumber = br.readLine()
            IoUtil.closeQuietly(br)
            println("You have input ${fileNumber}")
            // Non-numeric input makes Integer.valueOf throw NumberFormatException before this
            // check.
            if (Integer.valueOf(fileNumber) >= i || Integer.valueOf(fileNumber) < 0) {
                throw new IllegalArgumentException("The number ${fileNumber} is invalid!")
            }
            File file = mapFiles.get(Integer.valueOf(fileNumber))
            // The -r flag replaces an app that is already installed.
            commandLine(['adb', 'install', '-r', "${file}"])
        }
    }

    public static boolean getDevices(Project project) {
        def stdOut = new ByteArrayOutputStream()
        Integer deviceLine = 0
        project.exec {
            commandLine 'adb', 'devices'
            standardOutput = stdOut
        }
        // counts the lines of "adb devices" that list an attached device
        stdOut.toString().eachLine { line ->
            if (line =~ "^(.*)\\tdevice") {
                deviceLine++
            }
        }
        IoUtil.closeQuietly(stdOut)
        return deviceLine > 0
    }
}
