// Runs in generate-sources (gmavenplus): the Android build steps that Maven has no plugin for.
// 1. Copies src/main/java, less the files that stay out of the build, to the folder that is compiled.
// 2. Unpacks each AAR: its classes onto the class path, its resources for aapt.
// 3. aapt compiles the app's and the AARs' resources into R classes and the resource APK.
// 4. Writes the test_config.properties that tells Robolectric where the APK and manifest are.
import groovy.ant.AntBuilder

def base = project.basedir
def out = new File(project.build.directory)
def classes = new File(project.build.outputDirectory)
def testClasses = new File(project.build.testOutputDirectory)
def ant = new AntBuilder()
ant.project.buildListeners.each { it.messageOutputLevel = 1 }

// 1. Sources
def src = new File(out, 'src-main')
ant.sync(todir: src) { fileset(dir: new File(base, 'src/main/java'), excludes: project.properties['out.of.build']) }
def gen = new File(out, 'generated-sources/r')
gen.mkdirs()
project.compileSourceRoots.clear()
project.addCompileSourceRoot(src.path)
project.addCompileSourceRoot(gen.path)
def stubs = new File(base, 'stubs/src/main/java')
if (stubs.directory) project.addCompileSourceRoot(stubs.path)

// 2. AARs
def unpacked = new File(out, 'aar')
def resDirs = []
def packages = [] as LinkedHashSet
project.artifacts.findAll { it.type == 'aar' }.sort { it.artifactId }.each { a ->
    def dir = new File(unpacked, "${a.groupId}-${a.artifactId}-${a.version}")
    def into = a.scope == 'test' ? testClasses : classes
    def done = new File(dir, '.unpacked-' + into.name)
    if (!done.exists()) {
        ant.unzip(src: a.file, dest: dir)
        def jars = [new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles()?.toList() ?: [])
        jars.findAll { it.name.endsWith('.jar') && it.exists() }.each { ant.unzip(src: it, dest: into) }
        def res = new File(dir, 'res')
        if (res.directory) {
            // This aapt knows neither <id> nor android:lStar.
            res.eachFileRecurse { f ->
                if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) {
                    def t = f.text
                    def u = t.replaceAll(/<id name=("[^"]*")\s*\/>/, '<item type="id" name=$1/>')
                            .replaceAll(/<id name=("[^"]*")>([^<]*)<\/id>/, '<item type="id" name=$1>$2</item>')
                            .replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
                            .replace('android:lStar', 'android_lStar')
                            .replaceAll(/<attr format="[^"]*" name="(android:[^"]*)"\/>/, '<attr name="$1"/>')
                    if (u != t) f.text = u
                }
            }
        }
        done.text = ''
    }
    if (new File(dir, 'res').directory) resDirs << new File(dir, 'res')
    def rtxt = new File(dir, 'R.txt')
    if (rtxt.exists() && rtxt.length() > 0) {
        def m = new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/
        if (m.find()) packages << m.group(1)
    }
}

// The R packages that the code names: imported x.y.R, or R used in its own package.
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def appPackage = (manifest.text =~ /package="([^"]+)"/)[0][1]
project.compileSourceRoots.each { root ->
    new File(root).eachFileRecurse { f ->
        if (!(f.name.endsWith('.kt') || f.name.endsWith('.java'))) return
        def t = f.text
        (t =~ /(?m)^import\s+([\w.]+)\.R\b\s*;?\s*$/).each { packages << it[1] }
        def pkg = (t =~ /(?m)^package\s+([\w.]+)/)
        if (pkg.find() && t =~ /(?<![\w.])R\.(layout|id|string|drawable|style|color|font|dimen|array|raw|xml|mipmap|attr|bool|integer|anim)\./
                && !(t =~ /(?m)^import\s+[\w.]+\.R\s*;?\s*$/)) packages << pkg.group(1)
    }
}
packages.remove(appPackage)

// 3. aapt
def apk = new File(out, 'app-resources.apk')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest.path,
           '-I', '/usr/share/android-framework-res/framework-res.apk', '-J', gen.path, '-F', apk.path,
           '-S', new File(base, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
def assets = new File(base, 'src/main/assets')
if (assets.directory) cmd += ['-A', assets.path]
if (packages) cmd += ['--extra-packages', packages.join(':')]
def proc = cmd.execute()
def err = new StringBuilder()
proc.consumeProcessOutput(new StringBuilder(), err)
if (proc.waitFor() != 0) throw new RuntimeException("aapt failed:\n" + err)

// 4. Robolectric's test config
def config = new File(testClasses, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_resource_apk=${apk.absolutePath}\nandroid_merged_manifest=${manifest.absolutePath}\n" +
        "android_custom_package=${appPackage}\n"
