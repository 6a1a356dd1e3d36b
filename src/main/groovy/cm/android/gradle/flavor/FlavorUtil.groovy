/*
 * Helpers that build paths under rootDir/<Util.FLAVOR>/<flavor>/, read a flavor's config JSON,
 * copy its assets into build intermediates and match resource-merge task names. The config lookup
 * tries the flavor's own config.json first, then the env entry in the shared group/config.json.
 */
package cm.android.gradle.flavor

import cm.android.gradle.util.Util

import groovy.json.JsonSlurper

import java.util.regex.Matcher
import java.util.regex.Pattern

import org.gradle.api.Action
import org.gradle.api.Project
import org.gradle.api.file.CopySpec

class FlavorUtil {

    static def parseConfigJson(project, env) {
        def inputFile = new File(getFlavorFile(project, env, 'config.json'))
        if(inputFile.exists()) {
            def config_json = new JsonSlurper().parseText(inputFile.text)
            return config_json
        } else {
            // fall back to the shared group config, keyed by env
            inputFile = new File(getFlavorFile(project, 'group', 'config.json'))
            // If group/config.json is also absent, reading its text throws instead of returning
            // null.
            def all_json = new JsonSlurper().parseText(inputFile.text)
            def config_json = all_json.get("${env}")
            return config_json
        }
    }

    static def getConfigJson(project) {
        // Returns null when nothing was stored, for example when no assemble task was requested.
        return Util.getProperty(project, Util.CONFIG_JSON, null)
    }

    static def mergeFlavor(project, env, flavorName, buildTypeName) {
        return project.copy(new Action<CopySpec>() {
            @Override
            void execute(CopySpec copySpec) {
                copySpec.from(getFlavorFile(project, env, 'assets'))
                // For example, flavorName 'free' with buildTypeName 'debug' copies into
                // build/intermediates/assets/free/debug.
                copySpec.into("${project.buildDir}/intermediates/assets/${flavorName}/${buildTypeName}")
            }
        })
    }

    static def isTransformTask(taskName, flavorName, buildType) {
        // For example, flavor 'free' and type 'Debug' give
        // '^transformResourcesWithMerge.*.freeDebug$'. This match is case-insensitive, and '.*.'
        // needs at least one character before the suffix, so
        // 'transformResourcesWithMergeJavaResForFreeDebug' matches.
        String pattern = '^transformResourcesWithMerge.*.' + "${flavorName}" + "${buildType}" + '$'
        Pattern patterns = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE)
        Matcher matcher = patterns.matcher(taskName)
        return matcher.matches()
    }

    static String getFlavorPath(Project project, String flavor) {
        // The trailing slash lets getFlavorFile append a file name directly.
        return "${project.rootDir}/${Util.FLAVOR}/${flavor}/"
    }

    static String getFlavorFile(Project project, String flavor, String fileName) {
        return getFlavorPath(project, flavor) + "${fileName}"
    }

    /**
     * Returns the value of the project property with this name, or null if it is absent.
     */
    static def getEnv(Project project, String propertyName) {

        if (project == null) {
            throw new Exception("${project} is null")
        }

        if(Util.isEmpty(propertyName)) {
            return null
        }

        return project.gradle.startParameter.projectProperties.get(propertyName)
    }

}
