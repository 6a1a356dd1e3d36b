/*
 * Stand-in for the Android Gradle plugin (com.android.application and com.android.library), which
 * no registry here serves in a usable form. It holds only what this project's plugins call: an
 * 'android' extension with signingConfigs, buildTypes, sourceSets, applicationVariants and
 * lintOptions, and assembleDebug/assembleRelease, which zip a build type's source-set root into
 * build/outputs/apk/<project>-<type>.apk signed with the variant's config (a library packs an
 * unsigned build/outputs/aar/<project>-<type>.aar). It compiles nothing.
 */
package stub.android

import org.gradle.api.DomainObjectSet
import org.gradle.api.GradleException
import org.gradle.api.NamedDomainObjectContainer
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.internal.DefaultDomainObjectSet
import org.gradle.api.tasks.bundling.Zip

class AndroidPlugin implements Plugin<Project> {
    boolean library = false

    void apply(Project project) {
        project.apply plugin: 'base'
        def android = project.extensions.create('android', AndroidExtension, project, library)
        android.signingConfigs.create('debug')
        ['debug', 'release'].each { type ->
            android.buildTypes.create(type)
            android.sourceSets.create(type).setRoot("src/${type}")
            String name = "assemble${type.capitalize()}"
            // Unlike the Android plugin, which compiles code and resources into the package, this
            // task only zips the build type's source-set folder together with main's.
            Zip zip = project.tasks.create(name, Zip) {
                from { project.file(android.sourceSets.getByName(type).root) }
                from { project.file(android.sourceSets.main.root) }
                duplicatesStrategy = 'exclude'
                destinationDir = project.file("${project.buildDir}/outputs/${library ? 'aar' : 'apk'}")
                archiveName = "${project.name}-${type}.${library ? 'aar' : 'apk'}"
            }
            if (!library) {
                zip.doLast { sign(project, zip.archivePath, android.applicationVariants.find { it.name == type }.signingConfig) }
            }
            project.tasks.assemble.dependsOn zip
        }
        android.buildTypes.debug.signingConfig = android.signingConfigs.debug
        android.sourceSets.create('main').setRoot('src/main')
        project.afterEvaluate {
            if (!library) {
                android.buildTypes.each { android.applicationVariants.add(new Variant(name: it.name, signingConfig: it.signingConfig)) }
            }
        }
    }

    static void sign(Project project, File apk, SigningConfig config) {
        // A variant with no signing config fails the build here, whereas the Android plugin leaves
        // the release APK unsigned.
        if (config == null) {
            throw new GradleException("No signing config for ${apk.name}")
        }
        project.ant.signjar(jar: apk, keystore: config.storeFile, storepass: config.storePassword,
                alias: config.keyAlias, keypass: config.keyPassword)
    }
}

class LibraryPlugin extends AndroidPlugin {
    LibraryPlugin() { library = true }
}

class AndroidExtension {
    final NamedDomainObjectContainer<SigningConfig> signingConfigs
    final NamedDomainObjectContainer<BuildType> buildTypes
    final NamedDomainObjectContainer<SourceSet> sourceSets
    final DomainObjectSet<Variant> applicationVariants
    final LintOptions lintOptions = new LintOptions()

    AndroidExtension(Project project, boolean library) {
        signingConfigs = project.container(SigningConfig)
        buildTypes = project.container(BuildType)
        sourceSets = project.container(SourceSet)
        applicationVariants = library ? null : new DefaultDomainObjectSet<Variant>(Variant)
    }

    void signingConfigs(Closure c) { signingConfigs.configure(c) }

    void buildTypes(Closure c) { buildTypes.configure(c) }

    void sourceSets(Closure c) { sourceSets.configure(c) }

    void lintOptions(Closure c) { lintOptions.with(c) }
}

class SigningConfig {
    final String name
    def storeFile
    String storePassword
    String keyAlias
    String keyPassword

    SigningConfig(String name) { this.name = name }

    void storeFile(def file) { storeFile = file }

    void storePassword(String password) { storePassword = password }

    void keyAlias(String alias) { keyAlias = alias }

    void keyPassword(String password) { keyPassword = password }

    void initWith(SigningConfig other) {
        storeFile = other.storeFile
        storePassword = other.storePassword
        keyAlias = other.keyAlias
        keyPassword = other.keyPassword
    }
}

class BuildType {
    final String name
    SigningConfig signingConfig

    BuildType(String name) { this.name = name }

    void signingConfig(SigningConfig config) { signingConfig = config }
}

class SourceSet {
    final String name
    def root

    SourceSet(String name) { this.name = name }

    void setRoot(def path) { root = path }
}

class Variant {
    String name
    SigningConfig signingConfig
}

class LintOptions {
    /**
     * lintConfig is only stored here and no lint task reads it, unlike the Android plugin.
     */
    File lintConfig
}
