/*
 * Gradle plugin that sets the release signing config of an Android project. It runs SignUtil's
 * environment check and debug setup first. Without the sign property, release copies the debug
 * config. With it, the plugin builds a config named after the property value from SignUtil's
 * properties, and release copies that config.
 */
package cm.android.gradle.sign

import cm.android.gradle.util.Util

import java.util.concurrent.ExecutionException

import org.gradle.api.Plugin
import org.gradle.api.Project

/**
 * 仅用于 Android 项目，协助签名相关配置。
 *
 * 项目没有配置 Util.P_SIGN 属性时，release 使用 debug 的签名配置；
 * 配置了该属性时，以属性值作为签名名字，通过 SignUtil.getFullProps 取得签名属性
 * store_file、store_password、key_alias、key_password，
 * 生成同名的 signingConfig，并让 release 继承它。
 */
@Deprecated
class SignPlugin implements Plugin<Project> {
    void apply(Project project) {
        // Throwing here stops the build before any signingConfigs block reads project.android.
        if (!project.android) {
            Util.log('ggg only android')
            throw new ExecutionException('only android', null)
        }
        SignUtil.checkEnvironment(project)
        SignUtil.debugSign(project)

        /**
         * 配置要使用哪个 signingConfig(签名属性)
         */
        project.android.signingConfigs {
            if (!project.hasProperty(Util.P_SIGN)) {
                // project 模块用来签名的文件没有配置就使用默认 debug 信息
                release {
                    initWith(project.android.signingConfigs.debug)
                }
            } else {
                def signName = project.property(Util.P_SIGN)
                def props = SignUtil.getFullProps(project, signName)
                "${signName}" {
                    // A null or empty property set fails the build while this named config is
                    // being created.
                    if (props == null || props.isEmpty()) {
                        throw new ExecutionException("props = " + props, null)
                    }
                    storeFile(new File(props.store_file))
                    storePassword(props.store_password)
                    keyAlias(props.key_alias)
                    keyPassword(props.key_password)
                }
                release {
                    // The named config is declared just above, so it already exists when release
                    // copies it.
                    initWith(project.android.signingConfigs."${signName}")
                }
            }
        }
    }
}
