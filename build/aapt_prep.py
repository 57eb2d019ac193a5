#!/usr/bin/env python3
"""Makes current AAR resources linkable by Debian's aapt 1 (Android 10), keeping their meaning:
<id> tags as <item type="id">, no format on redeclared android: attrs, percent dimens as fractions,
@macro references expanded, and every @+id declared up front (target/r-ids). Then writes
target/framework-delta.apk: the public framework resources of the android-all platform (API 35) that
framework-res.apk (API 29) lacks, with their real ids, for a second -I.
Usage: aapt_prep.py TARGET_DIR FRAMEWORK_RES_APK"""
import glob, os, re, subprocess, sys, zipfile

t, fw = sys.argv[1], sys.argv[2]
base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
res_dirs = sorted(glob.glob(os.path.join(t, 'aar', 'main', '*', 'res')))
xml_files = [f for d in res_dirs for f in glob.glob(os.path.join(d, '*', '*.xml'))]

macros = {}
for f in xml_files:
    if os.path.basename(os.path.dirname(f)).startswith('values'):
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding='utf-8').read()):
            macros[name] = value.strip()

ids = set()
for d in [os.path.join(base, 'src', 'main', 'res')] + res_dirs:
    for f in glob.glob(os.path.join(d, '*', '*.xml')):
        ids.update(re.findall(r'@\+id/([A-Za-z0-9_.]+)', open(f, encoding='utf-8').read()))

for f in xml_files:
    s = open(f, encoding='utf-8').read()
    o = s
    s = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], s)
    if os.path.basename(os.path.dirname(f)).startswith('values'):
        s = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', s)
        s = re.sub(r'<id name="([^"]+)"\s*(/>|>\s*</id>)', r'<item type="id" name="\1"/>', s)
        s = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', s)
        s = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', s)
        s = re.sub(r'<dimen name="([^"]+)">([0-9.]+%p?)</dimen>', r'<item type="dimen" name="\1" format="fraction">\2</item>', s)
    if s != o:
        open(f, 'w', encoding='utf-8').write(s)

with open(os.path.join(t, 'r-ids', 'values', 'ids.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    out.writelines(f'  <item type="id" name="{i}"/>\n' for i in sorted(ids))
    out.write('</resources>\n')

# the framework delta, made once per target folder
delta = os.path.join(t, 'framework-delta.apk')
if os.path.exists(delta):
    sys.exit(0)
have = set()
dump = subprocess.run(['aapt', 'dump', 'resources', fw], capture_output=True, text=True).stdout
for typ, name, flags in re.findall(r'spec resource 0x[0-9a-f]+ android:([a-z]+)/([^:]+): flags=(0x[0-9a-f]+)', dump):
    if int(flags, 16) & 0x40000000:
        have.add((typ, name))
rdir = os.path.join(t, 'platform', 'r')
with zipfile.ZipFile(os.path.join(t, 'platform', 'android-all.jar')) as z:
    classes = [n for n in z.namelist() if re.fullmatch(r'android/R\$[a-z]+\.class', n)]
    z.extractall(rdir, classes)
defaults = {'color': '<color name="{}">#ff000000</color>', 'dimen': '<dimen name="{}">0dp</dimen>',
            'string': '<string name="{}"></string>', 'integer': '<integer name="{}">0</integer>',
            'bool': '<bool name="{}">false</bool>', 'id': '<item type="id" name="{}"/>',
            'style': '<style name="{}" parent=""/>', 'drawable': '<item type="drawable" name="{}">#00000000</item>',
            'attr': '<attr name="{}" format="reference|string|color|dimension|boolean|integer|float|fraction"/>'}
public, defs = [], []
for c in classes:
    typ = c[len('android/R$'):-len('.class')]
    if typ not in defaults:
        continue
    out = subprocess.run(['javap', '-constants', '-cp', rdir, 'android.R$' + typ], capture_output=True, text=True).stdout
    for name, value in re.findall(r'public static final int (\w+) = (-?\d+);', out):
        if typ == 'style':
            name = name.replace('_', '.')
        if (typ, name) in have:
            continue
        public.append(f'  <public type="{typ}" name="{name}" id="0x{int(value) & 0xffffffff:08x}"/>\n')
        defs.append('  ' + defaults[typ].format(name) + '\n')
d = os.path.join(t, 'framework-delta')
os.makedirs(os.path.join(d, 'res', 'values'), exist_ok=True)
open(os.path.join(d, 'AndroidManifest.xml'), 'w').write('<manifest package="android"/>\n')
for fname, lines in (('public.xml', public), ('defs.xml', defs)):
    with open(os.path.join(d, 'res', 'values', fname), 'w', encoding='utf-8') as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        out.writelines(lines)
        out.write('</resources>\n')
subprocess.run(['aapt', 'package', '-f', '-x', '-M', os.path.join(d, 'AndroidManifest.xml'),
                '-S', os.path.join(d, 'res'), '-F', delta], check=True)
