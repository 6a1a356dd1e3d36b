/*
 * Shared names and helpers of the plugins: the project properties they read, project property
 * lookup and checks, logging, and copying this jar's resources out to files.
 */
package cm.android.gradle.util

import org.gradle.api.GradleException
import org.gradle.api.Project
import org.gradle.api.logging.Logger
import org.gradle.api.logging.Logging

class Util {
    /** -Pflavor=<env> names the flavor to build */
    static final String P_FLAVOR = 'flavor'
    /** -Psign=<name> names the signing config whose <name>.properties signs release */
    static final String P_SIGN = 'sign'
    /** folder under the root project holding one folder per flavor and group/config.json */
    static final String FLAVOR = 'flavor'
    /** ext property holding the parsed config of the flavor */
    static final String CONFIG_JSON = 'config_json'

    private static final Logger LOGGER = Logging.getLogger(Util)

    static def getProperty(Project project, String name, def defaultValue) {
        return project.hasProperty(name) ? project.property(name) : defaultValue
    }

    static boolean isEmpty(def value) {
        return value == null || value.isEmpty()
    }

    static void checkProperties(Project project, List<String> names) {
        names.each { name ->
            if (!project.hasProperty(name)) {
                throw new GradleException("Property '${name}' is missing in ${project}")
            }
        }
    }

    static void log(def message) {
        LOGGER.lifecycle("${message}")
    }

    static File getDestFiles(String script, File rootBuildDir, String dirScript, String version) {
        return new File(rootBuildDir, "${dirScript}/${version}/${script}")
    }

    static void extractFiles(File rootBuildDir, Collection<String> scripts, String dirScript, String version) {
        scripts.each { script ->
            copyResource("/${dirScript}/${script}", getDestFiles(script, rootBuildDir, dirScript, version))
        }
    }

    /**
     * Returns a file holding the resource at path, copied under java.io.tmpdir/dirName when
     * missing, so that tools that want a file can read it.
     */
    static File getResource(String dirName, String path) {
        File file = new File(new File(System.getProperty('java.io.tmpdir'), dirName), path)
        if (!file.exists()) {
            copyResource(path, file)
        }
        return file
    }

    private static void copyResource(String path, File dest) {
        InputStream input = Util.getResourceAsStream(path)
        if (input == null) {
            throw new GradleException("Resource ${path} is missing")
        }
        try {
            dest.parentFile.mkdirs()
            dest.bytes = input.bytes
        } finally {
            IoUtil.closeQuietly(input)
        }
    }
}
