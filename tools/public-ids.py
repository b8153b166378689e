#!/usr/bin/env python3
# Regenerates src/main/res/values/public.xml: pins each resource defined under res/ to the id R.java gives it.
import os, re, sys, glob
root = sys.argv[1] if len(sys.argv) > 1 else '.'
rj = open(os.path.join(root, 'src/main/java/fi/dallatra/ape/R.java')).read()
ids = {}
for cls, body in re.findall(r'public static final class (\w+) \{(.*?)\n    \}', rj, re.S):
    for name, val in re.findall(r'public static int (\w+) = (-?\d+);', body):
        ids[(cls, name)] = int(val)
res = os.path.join(root, 'src/main/res')
defined = set()
for f in glob.glob(res + '/values*/*.xml'):
    if f.endswith('public.xml') or '/.' in f: continue
    x = open(f, encoding='utf-8').read()
    for tag, name in re.findall(r'<(string|color|dimen|style|string-array|integer-array|array|attr|bool|integer|plurals|declare-styleable)\s+name="([^"]+)"', x):
        t = {'string-array': 'array', 'integer-array': 'array', 'declare-styleable': 'styleable'}.get(tag, tag)
        defined.add((t, name.replace('.', '_')))
    for t, name in re.findall(r'<item\s+(?:type="(\w+)"\s+name="([^"]+)")', x):
        defined.add((t, name))
for d in os.listdir(res):
    if d.startswith('values') or d.startswith('.'): continue
    t = d.split('-')[0]
    for f in os.listdir(os.path.join(res, d)):
        defined.add((t, f.split('.')[0]))
        if t in ('layout', 'menu'):
            for i in re.findall(r'@\+id/(\w+)', open(os.path.join(res, d, f), encoding='utf-8').read()):
                defined.add(('id', i))
out = ['<?xml version="1.0" encoding="utf-8"?>', '<!-- Pins each resource to the id that the hand-written R.java gives it. -->', '<resources>']
for t, name in sorted(defined, key=lambda k: ids.get(k, 0)):
    if (t, name) in ids and t != 'styleable':
        n = name
        if t == 'style':
            # find the original dotted name
            for f in glob.glob(res + '/values*/*.xml'):
                m = re.search(r'<style\s+name="(%s)"' % name.replace('_', '[._]'), open(f, encoding='utf-8').read())
                if m: n = m.group(1)
        out.append('    <public type="%s" name="%s" id="0x%08x"/>' % (t, n, ids[(t, name)]))
out.append('</resources>')
tmp = os.path.join(res, 'values/.public.xml.%d' % os.getpid())
open(tmp, 'w').write('\n'.join(out) + '\n')
os.replace(tmp, os.path.join(res, 'values/public.xml'))
print('pinned', len(out) - 4, 'of', len(defined), 'defined')
