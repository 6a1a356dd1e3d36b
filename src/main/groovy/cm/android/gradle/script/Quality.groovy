/*
 * Quality checks of the leaf subprojects: a checkstyle and a findbugs task each, reading the
 * script files that initEnvironment extracts, the extracted lint.xml for Android modules, and
 * lintSummary, which counts each Android module's lint issues by severity.
 */
package cm.android.gradle.script

import cm.android.gradle.util.Util
import org.gradle.api.Project
import org.gradle.api.plugins.quality.Checkstyle
import org.gradle.api.plugins.quality.FindBugs

class Quality {
    static final String CHECKSTYLE_VERSION = '10.12.5'
    /**
     * Resolved against each module's buildDir when lintSummary reads lint results.
     */
    static final String LINT_RESULTS = 'outputs/lint-results.xml'

    static void addCheckStyle(Project project) {
        ScriptUtil.getNoEmptySubPrj(project).each { prj ->
            prj.apply plugin: 'base'
            prj.apply plugin: 'checkstyle'
            prj.checkstyle.toolVersion = CHECKSTYLE_VERSION
            prj.checkstyle.sourceSets = []
            prj.tasks.create('checkstyle', Checkstyle) {
                configFile = scriptFile(project, 'checkstyle/checkstyle.xml')
                source 'src/main/java'
                include '**/*.java'
                // The task gets no compiled classes; it checks the Java files under src/main/java
                // only.
                classpath = prj.files()
            }
        }
    }

    static void addFindbugs(Project project) {
        ScriptUtil.getNoEmptySubPrj(project).each { prj ->
            prj.apply plugin: 'findbugs'
            prj.findbugs.sourceSets = []
            prj.tasks.create('findbugs', FindBugs) { task ->
                dependsOn prj.tasks.matching { it.name == 'classes' }
                // Reads class files from the fixed Gradle build/classes/java/main folder, not from
                // a source set's output.
                classes = prj.fileTree(dir: "${prj.buildDir}/classes/java/main", include: '**/*.class')
                source 'src/main/java'
                classpath = prj.files()
                includeFilter = scriptFile(project, 'findbugs/findbugs-include.xml')
                // The Android plugins are applied by the subproject's own script, so isAndroid is
                // only reliable after that project is evaluated, and the exclude filter is chosen
                // then.
                prj.afterEvaluate {
                    task.excludeFilter = scriptFile(project, isAndroid(prj)
                            ? 'findbugs/findbugs-exclude-android.xml' : 'findbugs/findbugs-exclude.xml')
                }
            }
        }
    }

    static void addLint(Project project) {
        ScriptUtil.getNoEmptySubPrj(project).each { prj ->
            prj.afterEvaluate {
                if (isAndroid(prj)) {
                    prj.android.lintOptions.lintConfig = scriptFile(project, 'lint/lint.xml')
                }
            }
        }
    }

    static void addLintTask(Project project) {
        project.tasks.create('lintSummary') {
            group = 'verification'
            description = 'Counts the lint issues of each Android module by severity.'
            doLast {
                ScriptUtil.getNoEmptySubPrj(project).findAll { isAndroid(it) }.each { prj ->
                    File results = new File(prj.buildDir, LINT_RESULTS)
                    if (!results.exists()) {
                        Util.log("${prj.path}: no lint results at ${results}")
                        // Leaves only this closure, so a module without results is logged and the
                        // others are still counted.
                        return
                    }
                    // Groups the issue elements by their severity attribute; for example, two
                    // Warning issues and one Error issue give [Warning: 2, Error: 1].
                    def counts = new XmlSlurper().parse(results).issue.countBy { it.@severity.text() }
                    // The map above is printed as ':app: Warning 2, Error 1'; an empty map joins
                    // to an empty string, which is false, so 'no issues' is printed.
                    Util.log("${prj.path}: ${counts.collect { k, v -> "${k} ${v}" }.join(', ') ?: 'no issues'}")
                }
            }
        }
    }

    private static File scriptFile(Project project, String script) {
        // Uses the same dirScript/version/script layout that Util.getDestFiles writes to when
        // extracting.
        return ScriptUtil.getScriptFile(project, "${ScriptUtil.DIR_SCRIPT}/${ScriptUtil.VERSION}/${script}")
    }

    private static boolean isAndroid(Project prj) {
        return ScriptUtil.hasPlugin(prj, 'com.android.application') || ScriptUtil.hasPlugin(prj, 'com.android.library')
    }
}
