#!/usr/bin/env python3
"""Works out the compile set: compiles src/main/java (less the *.N.java pieces), stubs/ and the
generated R with javac, drops the files that fail until a fixed point, and with --write-pom writes
the dropped files into pom.xml's exclude list. Run after `mvn -q generate-sources`.
FP_ROOT: the checkout (default: this one); FP_ERRORS, FP_EXCLUDED, FP_WHY: where to write the
first pass's errors, the dropped files, and for each dropped file the pass that dropped it
(path:pass:line: message; pass 1 = errors of its own, later = it uses a dropped class)."""
import os,re,subprocess,sys,collections,shutil
os.chdir(os.environ.get('FP_ROOT',os.path.join(os.path.dirname(os.path.abspath(__file__)),'..')))
if not os.path.exists('target/cp.txt'):
    subprocess.run(['mvn','-q','-B','dependency:build-classpath','-Dmdep.outputFile=target/cp.txt','-DincludeScope=compile'],check=True)
cp=':'.join(j for j in open('target/cp.txt').read().strip().split(':') if not j.endswith('.aar'))+':target/classes'
def files(root):
    out=[]
    for d,_,fs in os.walk(root):
        for f in fs:
            if f.endswith('.java') and not re.search(r'\.\d+\.java$',f): out.append(os.path.join(d,f))
    return out
src=sorted(files('src/main/java')); extra=files('stubs') if os.path.isdir('stubs') else []
extra+=files('target/generated-sources/r')
excluded=set(); first=None; it=0
import tempfile; outdir=tempfile.mkdtemp(prefix='fp-')
while True:
    it+=1
    shutil.rmtree(outdir,ignore_errors=True); os.makedirs(outdir)
    cur=[f for f in src if f not in excluded]+extra
    open(outdir+'.files','w').write('\n'.join(cur))
    r=subprocess.run(['javac','-d',outdir,'-cp',cp,'-proc:none','-nowarn','-encoding','UTF-8','-Xmaxerrs','1000000','-J-Xmx6g','@'+outdir+'.files'],capture_output=True,text=True)
    errs=collections.defaultdict(list)
    lines=r.stderr.splitlines()
    for i,line in enumerate(lines):
        m=re.match(r'^(\S+\.java):(\d+): error: (.*)$',line)
        if m:
            sym=next((l.strip() for l in lines[i+1:i+5] if l.strip().startswith('symbol:')),'')
            errs[m.group(1)].append(m.group(2)+': '+m.group(3)+(' '+sym if sym else ''))
    if first is None: first=errs
    allerrs=globals().setdefault('allerrs',{})
    for k,v in errs.items():
        if k not in excluded and k not in allerrs: allerrs[k]=(it,v)
    bad=set(errs)
    nonsrc=[f for f in bad if not f.startswith('src/main/java')]
    if nonsrc:
        print('ERRORS OUTSIDE src/main/java:',file=sys.stderr)
        for f in nonsrc: print(f,errs[f][:5],file=sys.stderr)
    newbad=bad-excluded-set(nonsrc)
    print(f'iteration {it}: {len(bad)} files with errors, {len(newbad)} newly excluded',file=sys.stderr)
    if r.returncode==0 or not newbad:
        if r.returncode!=0 and not nonsrc: print(r.stderr[-3000:],file=sys.stderr)
        break
    excluded|=newbad
with open(os.environ.get('FP_ERRORS','target/compile-errors.txt'),'w') as f:
    for k in sorted(first):
        for e in first[k]: f.write(f'{k}:{e}\n')
open(os.environ.get('FP_EXCLUDED','target/compile-excluded.txt'),'w').write('\n'.join(sorted(excluded))+'\n')
print(f'compiled {len(src)-len(excluded)} of {len(src)}; excluded {len(excluded)}')
with open(os.environ.get('FP_WHY','target/compile-why.txt'),'w') as f:
    for k in sorted(globals().get('allerrs',{})):
        it,v=allerrs[k]
        for e in v: f.write(f'{k}:{it}:{e}\n')
if '--write-pom' in sys.argv:
    pom=open('pom.xml').read()
    body='\n'.join(f'                        <exclude>{x[len("src/main/java/"):]}</exclude>' for x in sorted(excluded))
    pom=re.sub(r'(<!-- EXCLUDES-BEGIN[^>]*-->\n).*?(\s*<!-- EXCLUDES-END -->)',lambda m:m.group(1)+body+m.group(2),pom,flags=re.S)
    open('pom.xml','w').write(pom)
