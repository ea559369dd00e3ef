#!/usr/bin/env python3
"""Android build steps that Maven has no plugin for, run at generate-sources (see pom.xml).

Unpacks the AARs that maven-dependency-plugin copied into target/aar/{main,test}, puts their
classes on the classpaths, runs Debian's aapt over the app's and the libraries' resources to make
R.java and target/resources.ap_, and writes the test_config.properties through which Robolectric
finds the app.
"""
import glob, os, re, subprocess, sys, zipfile

base = os.path.abspath(sys.argv[1])
target = os.path.join(base, 'target')
framework = '/usr/share/android-framework-res/framework-res.apk'


def unpack(kind, classes):
    res_dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(target, 'aar', kind, '*.aar'))):
        out = os.path.join(target, 'aar-x', os.path.basename(aar)[:-4])
        if not os.path.isdir(out):
            zipfile.ZipFile(aar).extractall(out)
            for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        z.extractall(classes, [n for n in z.namelist() if not n.startswith('META-INF/') or n.endswith('.kotlin_module')])
            for xml in glob.glob(os.path.join(out, 'res', '**', '*.xml'), recursive=True):
                with open(xml, encoding='utf-8') as f:
                    text = f.read()
                fixed = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', text)
                fixed = re.sub(r'<attr name="android:lStar"\s*/>', '', fixed)
                if fixed != text:
                    with open(xml, 'w', encoding='utf-8') as f:
                        f.write(fixed)
        manifest = os.path.join(out, 'AndroidManifest.xml')
        if os.path.exists(manifest):
            found = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read())
            if found:
                packages.append(found.group(1))
        if glob.glob(os.path.join(out, 'res', '*')):
            res_dirs.append(os.path.join(out, 'res'))
    return res_dirs, packages


res_dirs, packages = unpack('main', os.path.join(target, 'classes'))
unpack('test', os.path.join(target, 'test-classes'))

app_package = 'com.example.mycompose.ammusic'
manifest = os.path.join(base, 'src', 'main', 'AndroidManifest.xml')
r_dir = os.path.join(target, 'generated-sources', 'r')
os.makedirs(r_dir, exist_ok=True)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id', '-M', manifest]
app_res = os.path.join(base, 'src', 'main', 'res')
for res in ([app_res] if os.path.isdir(app_res) else []) + res_dirs:
    cmd += ['-S', res]
cmd += ['-I', framework, '-J', r_dir, '--extra-packages', ':'.join(sorted(set(packages)) + [app_package]),
        '-F', os.path.join(target, 'resources.ap_')]
subprocess.run(cmd, check=True)

config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write(f'android_merged_manifest={manifest}\n'
            f'android_resource_apk={os.path.join(target, "resources.ap_")}\n'
            f'android_custom_package={app_package}\n'
            f'android_merged_assets={os.path.join(base, "src", "main", "assets")}\n')
