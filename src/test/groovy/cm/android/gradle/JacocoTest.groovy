/*
 * Runs the example build's jacocoFullReport and checks that the merged report and each module's
 * report are written, that the agent of the root jacocoVersion is used, and that a missing
 * jacocoVersion stops the build.
 */
package cm.android.gradle

import org.junit.Test

class JacocoTest {

    @Test
    void fullReportMergesModuleReportsOnJacocoVersionWithRenamedClasses() {
        def run = new GradleRun()
        run.file('java/src/main/java/example/Gen.java').text = 'package example;\nclass Gen { static class $Bar { } }\n'
        run.run('jacocoFullReport')
        assert run.exit == 0: run.output
        assert run.file('build/reports/Jacoco/full/jacocoFullReport.xml').text.contains('example/Calc')
        assert run.file('java/build/reports/jacoco/jacocoReport/jacocoReport.xml').exists()
        // The expanded agent jar shows that the version set in the root build.gradle was the one
        // resolved.
        assert run.file('java/build/tmp/expandedArchives').list().any { it.startsWith('org.jacoco.agent-0.8.12.jar') }
        assert run.file('java/build/classes/java/main/example/Gen$Bar.class').exists()
        assert !run.file('java/build/classes/java/main/example/Gen$$Bar.class').exists()
    }

    @Test
    void missingRootPropertyFailsTheBuild() {
        def run = new GradleRun()
        // Removing the line leaves jacocoVersion undefined, so checkProperties must fail the
        // build.
        run.file('build.gradle').text -= "jacocoVersion = '0.8.12'"
        assert run.run('tasks').output.contains("Property 'jacocoVersion' is missing")
        assert run.exit != 0
    }
}
