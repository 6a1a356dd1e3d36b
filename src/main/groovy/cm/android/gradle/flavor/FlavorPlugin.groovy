/*
 * Gradle plugin that, when any requested task name contains 'assemble', requires a flavor project
 * property, loads that flavor's config JSON and stores it as an extra property. If the stored
 * config has a truthy source_sets entry, each Android build type's source set root is pointed at
 * the flavor directory. initFlavor must run before setSourceSets, because setSourceSets only reads
 * the config that initFlavor stored.
 */
package cm.android.gradle.flavor

import cm.android.gradle.util.Util

import java.util.concurrent.ExecutionException

import org.gradle.api.Plugin
import org.gradle.api.Project

class FlavorPlugin implements Plugin<Project> {

    @Override
    void apply(Project project) {
        initFlavor(project)
        setSourceSets(project)
    }

    static def initFlavor(Project project) {
        // Task names come from the command line, so the body runs once per matching name; for
        // example, 'assembleDebug assembleRelease' loads and stores the config twice.
        List list = project.gradle.startParameter.taskNames
        for (String s in list) {
            if (s.contains('assemble')) {
                // A missing property fails the build before any config file is read.
                if(!project.gradle.startParameter.projectProperties.containsKey(Util.P_FLAVOR)) {
                    throw new ExecutionException('-P' + Util.P_FLAVOR + ' is NULL', null)
                }

                def env = FlavorUtil.getEnv(project, Util.P_FLAVOR)
                def config_json = FlavorUtil.parseConfigJson(project, env)

                // The result is null when the shared group config has no entry for this env.
                if(config_json == null) {
                    throw new ExecutionException('-P' + Util.P_FLAVOR + "=${env}" + ' is error', null)
                }

                project.ext.setProperty(Util.CONFIG_JSON, config_json)
            }
        }
        return null
    }

    static void setSourceSets(Project project) {
        def config_json = FlavorUtil.getConfigJson(project)
        if (config_json != null && config_json.source_sets != null && config_json.source_sets) {
            project.android {
                sourceSets {
                    // all() also runs the closure for build types added later, not just the ones
                    // that already exist.
                    buildTypes.all { variant ->
                        def env = FlavorUtil.getEnv(project, Util.P_FLAVOR)
                        def build_type_name = variant.name
                        sourceSets."${build_type_name}".setRoot(FlavorUtil.getFlavorPath(project, env)) // 编译类型 风味路径（注：会覆盖掉main的风味）
                    }
                }
            }
        }
    }
}
