package cm.android.gradle.script

import cm.android.gradle.util.Util
import org.gradle.api.Project
import org.gradle.api.Task

class ScriptUtil {
    static final String VERSION = '1'
    static final String DIR_SCRIPT = "script"
    static final Set<String> SCRIPT = [
            'checkstyle/checkstyle.xml',
            'findbugs/findbugs-exclude.xml',
            'findbugs/findbugs-exclude-android.xml',
            'findbugs/findbugs-include.xml',
            'lint/lint.xml',
    ].asImmutable()

    /**
     * Each destination is resolved from the root project's build directory, DIR_SCRIPT and
     * VERSION, so every subproject shares one extracted copy.
     */
    public static void extractScriptFiles(Project project) {
        Iterator scripts = SCRIPT.iterator()
        // Extracts all script files again whenever one of them is missing
        scripts.each { script ->
            File file = Util.getDestFiles(script, project.getRootProject().getBuildDir(), DIR_SCRIPT, VERSION)
            if (!file.exists()) {
                Util.extractFiles(project.getRootProject().getBuildDir(), SCRIPT, DIR_SCRIPT, VERSION)
                // Returning from the each closure ends only the current step.
                return true
            }
        }
    }

    public static File getScriptFile(Project project, Object fileName) {
        if (project == null || Util.isEmpty(fileName)) {
            throw new IllegalArgumentException("project = " + project + ",fileName = " + fileName)
        }
        // The name is resolved against the canonical root build directory, not against this
        // project.
        File file = new File(project.rootProject.getBuildDir().getCanonicalFile(), fileName)
        return file
    }

    public static Task getTask(Project project, Object taskName) {
        if (project == null || taskName == null) {
            throw new IllegalArgumentException("project = " + project + ",taskName = " + taskName)
        }
        // Gradle's findByName yields null for an unknown task rather than throwing.
        return project.tasks.findByName(taskName)
    }

    /**
     * A null task or null argument array makes this a silent no-op.
     */
    public static void setDependsOn(Task task, Object... dependsOnTasks) {
        if (task == null) {
            return
        }
        if (dependsOnTasks == null) {
            return
        }
        task.dependsOn(dependsOnTasks)
    }

    /**
     * Collects the root's subprojects that have no child projects of their own, so it returns the
     * leaf projects.
     */
    public static List<Project> getNoEmptySubPrj(Project project) {
        List projects = new ArrayList()
        project.rootProject.subprojects { subPrj ->
            if (isSubEmpty(subPrj)) {
                projects.add(subPrj)
            }
        }
        return projects
    }

    public static boolean isSubEmpty(Project project) {
        if (project == null) {
            throw new Exception("project is null")
        }
        return project.subprojects.empty
    }

    public static boolean hasPlugin(Project project, Object pluginName) {
        if (project == null || pluginName == null) {
            throw new IllegalArgumentException("project = " + project + ",pluginName = " + pluginName)
        }
        return project.plugins.hasPlugin(pluginName)
    }

    public static boolean isCmdContainsTask(Project project, Object taskName) {
        if (project == null || taskName == null) {
            throw new IllegalArgumentException("project = " + project + ",taskName = " + taskName)
        }
        // Matches by substring on the joined list, so with [assembleDebug] a taskName of
        // 'assemble' also returns true.
        def taskNames = project.gradle.startParameter.taskNames.toString()
        if (taskNames.contains(taskName)) {
            return true
        } else {
            return false
        }
    }
}
