/*
 * Sets up Android signing for a Gradle project: a bundled debug keystore, a check that each
 * application variant has a signing config, and lookup of named signing properties. getFullProps
 * asks getLocalJksDir for the jks.dir entry in the root project's local.properties. It then loads
 * <sign_name>.properties from that directory through getProps, falling back to the root project's
 * jks directory when that gives nothing.
 */
package cm.android.gradle.sign

import cm.android.gradle.util.IoUtil
import cm.android.gradle.util.Util

import java.util.concurrent.ExecutionException

public class SignUtil {

    public static final String LOCAL_PROPS = "local.properties"

    public static final String JKS_DIR = "jks.dir"

    public static final String JKS = "jks"

    public SignUtil() {

    }

    /*
     * 基于调试签名
     */
    static void debugSign(project) {
        project.android.signingConfigs {
            // dbg holds the bundled keystore; debug copies it with initWith so the standard debug
            // config signs with it.
            dbg {
                storeFile Util.getResource("cm_gradle", "/jks/cm_debug.jks")
                storePassword "<debug-password>"
                keyAlias "mdm_debug"
                keyPassword "<debug-password>"
            }
            debug {
                initWith dbg
            }
        }
    }

    /*
     * 检查签名是否存在
     */
    static void checkEnvironment(project) {
        project.android.applicationVariants.all { variant ->
            if (variant.signingConfig == null) {
                throw new ExecutionException("signingConfig = null", null)
            }
        }
    }

    /**
     * 获取完整的签名文件配置
     *
     */
    def static Properties getFullProps(project, sign_name) {
        String jks_dir = getLocalJksDir(project)
        Properties props = getProps(jks_dir, sign_name)
        if (props == null || props.isEmpty()) {
            jks_dir = new File(project.rootDir, JKS).getAbsolutePath()
            props = getProps(jks_dir, sign_name)
        }
        // A relative store_file resolves against the directory the properties came from, e.g.
        // "a.jks" in "/x/jks" gives "/x/jks/a.jks".
        if (props) {
            props.store_file = new File(jks_dir, props.store_file).getAbsolutePath()
        }
        return props
    }

    /**
     * 获取本地签名文件路径
     *
     */
    def static String getLocalJksDir(project) {
        InputStream local = null
        Properties props = new Properties()
        String s
        try {
            local = project.rootProject.file(LOCAL_PROPS).newDataInputStream()
            props.load(local)
            s = props.getProperty(JKS_DIR)
        } catch (Exception e) {
            Util.log(e.getMessage())
            // An empty string makes getProps return null, which triggers the fallback directory.
            s = ""
        } finally {
            IoUtil.closeQuietly(local)
        }
        return s
    }

    /**
     * 读取签名配置文件
     *
     */
    def static Properties getProps(String jks_dir, sign_name) {
        if (Util.isEmpty(jks_dir)) {
            return null
        }
        InputStream jks = null
        Properties properties = new Properties()
        try {
            jks = new BufferedInputStream(new FileInputStream(new File(jks_dir, sign_name + ".properties")))
            properties.load(jks)
        } catch (Exception e) {
            Util.log(e.getMessage())
            // Open or parse failures give null rather than an exception, so getFullProps can fall
            // back.
            return null
        } finally {
            IoUtil.closeQuietly(jks)
        }
        return properties
    }
}
