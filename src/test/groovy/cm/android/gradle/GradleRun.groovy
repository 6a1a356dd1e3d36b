package cm.android.gradle

/** Runs Debian's gradle on a temp copy of example/, with this build's classes as the plugins. */
class GradleRun {
    static final File ROOT = new File(System.getProperty('project.root', '.'))
    File dir
    String output
    int exit

    GradleRun() {
        dir = File.createTempDir('example', '')
        ['cp', '-rL', new File(ROOT, 'example').path + '/.', dir.path].execute().waitFor()
    }

    /** opts: in (folder of the copy to start in), env (extra variables), input (standard input) */
    GradleRun run(Map opts = [:], String... args) {
        def cmd = ['gradle', '--no-daemon', '-PcmClasses=' + System.getProperty('plugin.classes')] + args.toList()
        def builder = new ProcessBuilder(cmd).directory(file(opts.in ?: '.')).redirectErrorStream(true)
        builder.environment().put('PATH', new File(ROOT, 'stubs').path + ':' + System.getenv('PATH'))
        builder.environment().putAll(opts.env ?: [:])
        Process process = builder.start()
        process.outputStream.withWriter { it << (opts.input ?: '') }
        output = process.inputStream.text
        exit = process.waitFor()
        return this
    }

    File file(String path) {
        return new File(dir, path)
    }
}
