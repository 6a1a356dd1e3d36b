package cm.android.gradle.script

import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.Task

/**
 * Project plugin
 * Generate task "initEnvironment" to extract necessary files
 */
class ScriptPlugin implements Plugin<Project> {
	@Override
	public void apply(Project project) {
		String taskName = "initEnvironment"
		// Create task initEnvironment to extractScriptFiles
		project.tasks.create(taskName) << {
			ScriptUtil.extractScriptFiles(project)
		}
		addQuality(project, taskName)
		addJacoco(project)
		// Add maven upload
		addMavenPublish(project)
		// Add check task
		addCheck(project)
	}

	/**
	 * Add quality check task
	 */
	private static void addQuality(Project project, def depends) {
		// Add quality tasks
		setQuality(project)
		Task task = ScriptUtil.getTask(project, depends)
		List projects = ScriptUtil.getNoEmptySubPrj(project)
		projects.each { subPrj ->
			Task checkstyle = ScriptUtil.getTask(subPrj, "checkstyle")
			Task findbugs = ScriptUtil.getTask(subPrj, "findbugs")
			ScriptUtil.setDependsOn(checkstyle, task)
			ScriptUtil.setDependsOn(findbugs, task)
		}
	}

	/**
	 * Add jacoco report
	 */
	private static void addJacoco(Project project) {
		Jacocoo.addJacocoReport(project)
	}

	/**
	 * Set quality check
	 */
	private static void setQuality(Project project) {
		Quality.addCheckStyle(project)
		Quality.addFindbugs(project)
		Quality.addLint(project)
		// The extra lint task is set up only when the command line names lintSummary.
		if (ScriptUtil.isCmdContainsTask(project, "lintSummary")) {
			Quality.addLintTask(project)
		}
	}

	/**
	 * Add check task
	 */
	private static void addCheck(Project project) {
		List projects = ScriptUtil.getNoEmptySubPrj(project)
		projects.each { subPrj ->
			Task check = ScriptUtil.getTask(subPrj, "check")
			Task checkstyle = ScriptUtil.getTask(subPrj, "checkstyle")
			Task findbugs = ScriptUtil.getTask(subPrj, "findbugs")
			ScriptUtil.setDependsOn(check, checkstyle)
			ScriptUtil.setDependsOn(check, findbugs)
		}
	}

	/**
	 * Add maven publish
	 */
	static void addMavenPublish(Project project) {
		List projects = ScriptUtil.getNoEmptySubPrj(project)
		projects.each { subPrj ->
			subPrj.afterEvaluate {
				if (ScriptUtil.hasPlugin(subPrj, "com.android.library")) {
					def currentDirName = subPrj.gradle.startParameter.getCurrentDir().name
					// Only directory names are compared, e.g. starting Gradle in any folder called
					// "mylib" matches a subproject directory named "mylib"; a publish task must
					// also be requested.
					if (subPrj.getProjectDir().name.equals(currentDirName)
							&& ScriptUtil.isCmdContainsTask(subPrj, "publish")) {
						return MavenPublish.mavenPublish(subPrj)
					}
					return null
				}
				return null
			}
		}
	}
}
