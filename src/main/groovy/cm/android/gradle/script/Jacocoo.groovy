/*
 * Sets up JaCoCo coverage reports for a Gradle root project, driven by lists and maps kept in the
 * root project's ext properties and checked up front. Each subproject not listed in
 * ignoredByJacoco gets a jacocoReport task whose classes, excludes and execution data are looked
 * up by project name. The root gets jacocoFullReport, which runs those tasks and merges their
 * inputs into one HTML and XML report. Before a module report runs, '$$' in its class file paths
 * becomes '$'.
 */
package cm.android.gradle.script

import cm.android.gradle.util.Util
import org.gradle.api.Project
import org.gradle.api.file.FileCollection
import org.gradle.testing.jacoco.tasks.JacocoReport

class Jacocoo {
    /**
     * These are the root ext properties that must exist before any task is configured;
     * moduleClassDirs, moduleJacocoExec and moduleExcludes are maps keyed by subproject name.
     */
    def static jacocoProps = [
            'jacocoDependsOn', 'jacocoVersion', 'ignoredByJacoco', 'moduleClassDirs', 'moduleJacocoExec', 'moduleExcludes'
    ]

    static void addJacocoReport(Project project) {
        Util.checkProperties(project, jacocoProps)

        // add submodule tasks
        project.subprojects { prj ->
            if (!rootProject.ext.ignoredByJacoco.contains(prj.name)) {
                apply plugin: 'jacoco'
                jacoco {
                    toolVersion project.rootProject.ext.jacocoVersion
                }
                prj.task(
                        [type: JacocoReport, dependsOn: rootProject.ext.jacocoDependsOn],
                        'jacocoReport') {
                    group = 'Reporting'
                    description = 'Generate Jacoco coverage reports after running tests.'
                    reports {
                        xml.enabled = true
                        html.enabled = true
                    }
                    classDirectories = prj.fileTree(
                            dir: rootProject.ext.moduleClassDirs[prj.name],
                            excludes: rootProject.ext.moduleExcludes[prj.name]
                    )
                    sourceDirectories = prj.files('src/main/java')
                    executionData = prj.files(rootProject.ext.moduleJacocoExec[prj.name])
                    doFirst {
                        // This runs at execution time, after the jacocoDependsOn tasks, so it sees
                        // freshly built classes; the path is resolved from the root project.
                        renameClasses(project, prj.name + File.separator + project.rootProject.ext.moduleClassDirs[prj.name])
                    }
                }
            }
        }

        // add full report task
        project.apply plugin: 'jacoco'

        project.jacoco {
            toolVersion project.rootProject.ext.jacocoVersion
        }

        project.task([type: JacocoReport, group: "Coverage reports"], 'jacocoFullReport') {
            group = 'Reporting'
            description = 'Generates an aggregate report from all subprojects'

            def projects = new ArrayList()
            project.rootProject.subprojects.each { prj ->
                if (!project.rootProject.ext.ignoredByJacoco.contains(prj.name))
                    projects.add(prj)
            }

            // Reading jacocoReport from the list gives each module's task, so every module report
            // runs first.
            dependsOn projects.jacocoReport

            additionalSourceDirs = generateSourceFiles(project, projects)
            sourceDirectories = generateSourceFiles(project, projects)
            classDirectories = generateClassDirs(project, projects, project.rootProject.ext.moduleClassDirs, project.rootProject.ext.moduleExcludes)
            executionData = project.files(projects.jacocoReport.executionData)

            reports {
                html {
                    enabled true
                    destination "build/reports/Jacoco/full"
                }

                xml {
                    enabled true
                    destination "build/reports/Jacoco/full/jacocoFullReport.xml"
                }
            }

            // Just before the report is built, this keeps only the exec files that exist, so a
            // module without test output does not break the aggregate.
            doFirst {
                executionData = project.files(executionData.findAll { it.exists() })
            }
        }
    }

    /**
     * Paths are relative to the given project and assume each module folder has its project's
     * name; app and lib give app/src/main/java and lib/src/main/java.
     */
    private static FileCollection generateSourceFiles(Project project, Collection projects) {
        List dirs = []
        projects.each { prj ->
            dirs.add("${prj.name}/src/main/java")
        }
        return project.files(dirs)
    }

    private static FileCollection generateClassDirs(Project project, Collection projects, def moduleClassDirs, def moduleExcludes) {
        // A tree over a directory that does not exist matches nothing, so it is an empty start
        // onto which each module's tree, with its own excludes, is added.
        def tree = project.fileTree('directory does not exists')
        projects.each { prj ->
                tree += project.fileTree(
                        dir: "${prj.name}/${moduleClassDirs[prj.name]}",
                        excludes: moduleExcludes[prj.name]
                )
        }
        return tree
    }

    private static List<File> listDirRecursive(File rootPath) {
        List result = new ArrayList() //递归获取指定目录内所有文件，存入到集合
        // listFiles returns null for a missing directory, and Groovy's each over null does
        // nothing, so the result is empty.
        List children = rootPath.listFiles()

        children.each { file ->
            if (file.isFile()) {
                result.add(file) //如果是文件，直接添加到集合
            } else if (file.isDirectory()) {
                result.addAll(listDirRecursive(file)) //如果是目录，则进行递归
            }
        }

        return result
    }

    /**
     * All files are gathered before any rename, and the replacement works on the full path;
     * Foo$$Binder.class becomes Foo$Binder.class.
     */
    private static void renameClasses(Project project, String rootPath) {
        List<File> classes = listDirRecursive(project.file(rootPath))
        classes.each { file ->
            if (file.name.contains('$$')) {
                file.renameTo(new File(file.path.replace('$$', '$')))
            }
        }
    }
}
