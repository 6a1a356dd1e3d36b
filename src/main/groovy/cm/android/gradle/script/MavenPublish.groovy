/*
 * Publishes an Android library's release AAR with maven-publish, under the project's group, name
 * and version, to the repository whose URL the project property mavenUrl gives.
 */
package cm.android.gradle.script

import org.gradle.api.Project
import org.gradle.api.publish.maven.MavenPublication

class MavenPublish {
    static final String P_URL = 'mavenUrl'

    static def mavenPublish(Project project) {
        project.apply plugin: 'maven-publish'
        project.publishing {
            publications {
                aar(MavenPublication) {
                    groupId = project.group
                    artifactId = project.name
                    version = project.version
                    artifact("${project.buildDir}/outputs/aar/${project.name}-release.aar") {
                        extension = 'aar'
                        builtBy project.tasks.findByName('assembleRelease')
                    }
                }
            }
            repositories {
                maven { url project.property(P_URL) }
            }
        }
        return project.publishing
    }
}
