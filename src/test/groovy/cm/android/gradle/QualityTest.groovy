package cm.android.gradle

import org.junit.Test

class QualityTest {

    @Test
    void initEnvironmentCheckAndLintSummary() {
        def run = new GradleRun()
        run.file('app/build/outputs').mkdirs()
        // Two Warning issues and one Error issue, which lintSummary must report as ':app: Warning
        // 2, Error 1'.
        run.file('app/build/outputs/lint-results.xml').text = '''<issues format="4">
            <issue id="UnusedResources" severity="Warning"/><issue id="HardcodedText" severity="Warning"/>
            <issue id="MissingPermission" severity="Error"/></issues>'''
        // Appends a task that prints the lint config path, so the test can check that addLint set
        // it to the extracted lint.xml.
        run.file('app/build.gradle') << 'task lintConfig { doLast { println "lintConfig=${android.lintOptions.lintConfig}" } }'
        run.run('initEnvironment', 'check', 'lintSummary', ':app:lintConfig')
        assert run.exit == 0: run.output
        ['checkstyle/checkstyle.xml', 'findbugs/findbugs-exclude-android.xml', 'lint/lint.xml'].each {
            // Each file that initEnvironment extracts must appear under build/script/1 in the
            // copy's root.
            assert run.file("build/script/1/${it}").exists()
        }
        assert run.file('java/build/reports/checkstyle/checkstyle.xml').exists()
        assert run.file('java/build/reports/findbugs/findbugs.xml').exists()
        assert run.output.contains(':app: Warning 2, Error 1')
        assert run.output.contains('lintConfig=' + run.file('build/script/1/lint/lint.xml').canonicalPath)
    }

    @Test
    void brokenRuleFailsCheckstyleWithItsReport() {
        def run = new GradleRun()
        run.file('java/src/main/java/example/Bad.java').text = 'package example;\nclass Bad { static final int lower = 1; }\n'
        run.run('initEnvironment', ':java:checkstyle')
        assert run.exit != 0
        assert run.output.contains('Checkstyle rule violations were found. See the report at: file://' + run.file('java/build/reports/checkstyle/checkstyle.html').canonicalPath)
    }
}
