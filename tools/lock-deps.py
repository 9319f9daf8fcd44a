#!/usr/bin/env python3
"""Flatten the Android dependency graph into an explicit Maven <dependencies> list.

Why: androidx POMs are written for Gradle. They pin siblings with hard ranges ([1.9.3]),
omit <type>aar</type> on AAR siblings, and point KMP root modules at their -android/-jvm
variants. Maven's resolver trips on all three. So pom.xml lists every artifact of the
closure explicitly, with its real type and an `*:*` exclusion, and Maven never walks the
transitive POMs at build time.

Input : deps.txt  (roots "g:a:v [test]", pins "pin g:a:v", drops "drop g:a" / "drop g:*")
Output: the block between the GENERATED markers in pom.xml is rewritten.

POMs are fetched with mvn only (batch `dependency:resolve` of type=pom artifacts);
parsing and version selection (highest wins, pins override, like Gradle) happen here.
Dev-time tool: the normal build does not run it.
"""
import os, re, subprocess, sys, tempfile, xml.etree.ElementTree as ET
from functools import cmp_to_key

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(HERE)
M2 = os.path.expanduser(os.environ.get("M2_REPO", "~/.m2/repository"))
NS = "{http://maven.apache.org/POM/4.0.0}"

# ---------------------------------------------------------------- versions
def _tok(v):
    out = []
    for part in re.split(r"[.\-]", v):
        m = re.match(r"^(\d+)(.*)$", part)
        if m:
            out.append((1, int(m.group(1)), ""))
            if m.group(2):
                out.append(_qual(m.group(2)))
        else:
            out.append(_qual(part))
    return out

QUAL = {"dev": -6, "alpha": -5, "a": -5, "beta": -4, "b": -4, "milestone": -3, "m": -3, "rc": -2, "cr": -2, "snapshot": -1, "": 0, "ga": 0, "final": 0, "release": 0}

def _qual(s):
    m = re.match(r"^([a-zA-Z]*)(\d*)$", s)
    if m and m.group(1).lower() in QUAL:
        return (0, QUAL[m.group(1).lower()], int(m.group(2) or 0))
    return (0, 1, s)  # unknown qualifier sorts after release

def vcmp(a, b):
    ta, tb = _tok(a), _tok(b)
    n = max(len(ta), len(tb))
    for i in range(n):
        x = ta[i] if i < len(ta) else (1, 0, "")
        y = tb[i] if i < len(tb) else (1, 0, "")
        if x[0] != y[0]:  # number vs qualifier: qualifier (pre-release) is lower
            return 1 if x[0] > y[0] else -1
        if x != y:
            try:
                return -1 if x < y else 1
            except TypeError:
                return -1 if str(x) < str(y) else 1
    return 0

def vmax(vs):
    return sorted(vs, key=cmp_to_key(vcmp))[-1]

def clean_version(v):
    """'[1.9.3]' -> '1.9.3'; '[1.0,2.0)' -> '1.0' (lower bound); plain stays."""
    v = v.strip()
    if v.startswith("[") or v.startswith("("):
        inner = v.strip("[]()")
        parts = [p for p in inner.split(",") if p.strip()]
        return parts[-1].strip() if v.endswith("]") and len(parts) == 1 else parts[0].strip()
    return v

# ---------------------------------------------------------------- POM access
def pom_path(g, a, v):
    return os.path.join(M2, g.replace(".", "/"), a, v, f"{a}-{v}.pom")

MISSING = set()

def fetch_poms(coords):
    """Download the POMs of coords (set of (g,a,v)) with one mvn run per batch."""
    todo = [c for c in coords if not os.path.exists(pom_path(*c)) and c not in MISSING]
    while todo:
        deps = "".join(
            f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
            f"<type>pom</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
            f"</exclusion></exclusions></dependency>\n" for g, a, v in todo)
        pom = ("<project xmlns=\"http://maven.apache.org/POM/4.0.0\"><modelVersion>4.0.0</modelVersion>"
               "<groupId>tmp</groupId><artifactId>pom-fetch</artifactId><version>1</version>"
               f"<dependencies>{deps}</dependencies></project>")
        with tempfile.TemporaryDirectory() as d:
            open(os.path.join(d, "pom.xml"), "w").write(pom)
            r = subprocess.run(["mvn", "-B", "-q", "-f", os.path.join(d, "pom.xml"), "dependency:resolve"],
                               capture_output=True, text=True)
        out = r.stdout + r.stderr
        miss = set()
        for m in re.finditer(r"([\w.\-]+):([\w.\-]+):pom:([\w.\-+]+)", out):
            c = (m.group(1), m.group(2), m.group(3))
            if c in todo and not os.path.exists(pom_path(*c)):
                miss.add(c)
        if r.returncode != 0 and not miss:
            sys.exit("mvn failed while fetching POMs:\n" + out[-3000:])
        for c in miss:
            print(f"  missing POM: {':'.join(c)}", file=sys.stderr)
        MISSING.update(miss)
        todo = [c for c in todo if not os.path.exists(pom_path(*c)) and c not in MISSING]

def _t(el, name):
    x = el.find(NS + name)
    return x.text.strip() if x is not None and x.text else None

MODELS = {}

def model(g, a, v):
    """Effective-enough model: properties, depMgmt (with BOM imports), deps, packaging."""
    key = (g, a, v)
    if key in MODELS:
        return MODELS[key]
    p = pom_path(g, a, v)
    if not os.path.exists(p):
        fetch_poms({key})
    if not os.path.exists(p):
        MODELS[key] = None
        return None
    root = ET.parse(p).getroot()
    parent = root.find(NS + "parent")
    props, mgmt = {}, {}
    if parent is not None:
        pg, pa, pv = _t(parent, "groupId"), _t(parent, "artifactId"), _t(parent, "version")
        pm = model(pg, pa, pv)
        if pm:
            props.update(pm["props"]); mgmt.update(pm["mgmt"])
    props.update({"project.version": v, "project.groupId": g, "version": v, "pom.version": v,
                  "project.artifactId": a})
    if parent is not None:
        props["project.parent.version"] = _t(parent, "version")
        props["project.parent.groupId"] = _t(parent, "groupId")
    pe = root.find(NS + "properties")
    if pe is not None:
        for c in pe:
            props[c.tag.replace(NS, "")] = (c.text or "").strip()

    def sub(s):
        for _ in range(5):
            if not s or "${" not in s:
                break
            s = re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s)
        return s

    dm = root.find(NS + "dependencyManagement")
    if dm is not None:
        for d in dm.iter(NS + "dependency"):
            dg, da, dv = sub(_t(d, "groupId")), sub(_t(d, "artifactId")), sub(_t(d, "version"))
            if _t(d, "scope") == "import" and dv:
                bm = model(dg, da, clean_version(dv))
                if bm:
                    for k, val in bm["mgmt"].items():
                        mgmt.setdefault(k, val)
            elif dv:
                mgmt[(dg, da)] = clean_version(dv)
    deps = []
    de = root.find(NS + "dependencies")
    if de is not None:
        for d in de.findall(NS + "dependency"):
            dg, da = sub(_t(d, "groupId")), sub(_t(d, "artifactId"))
            dv = sub(_t(d, "version")) or mgmt.get((dg, da))
            scope = _t(d, "scope") or "compile"
            if scope not in ("compile", "runtime") or (_t(d, "optional") == "true"):
                continue
            if not dv or "${" in dv:
                print(f"  WARN no version for {dg}:{da} in {g}:{a}:{v}", file=sys.stderr)
                continue
            excl = set()
            ee = d.find(NS + "exclusions")
            if ee is not None:
                for x in ee.findall(NS + "exclusion"):
                    excl.add((_t(x, "groupId"), _t(x, "artifactId")))
            deps.append((dg, da, clean_version(dv), frozenset(excl)))
    m = {"props": props, "mgmt": mgmt, "deps": deps, "packaging": _t(root, "packaging") or "jar"}
    MODELS[key] = m
    return m

def artifact_type(g, a, v, m):
    """aar / jar / None (no artifact of its own: KMP root, BOM, parent)."""
    if m is None:
        return None
    names = {(dg, da) for dg, da, _, _ in m["deps"]}
    if (g, a + "-android") in names or (g, a + "-jvm") in names:
        return None  # Kotlin Multiplatform root module: its jar holds only metadata
    pk = m["packaging"]
    if pk == "pom":
        return None
    return "aar" if pk == "aar" else "jar"

# ---------------------------------------------------------------- config
def read_config(path):
    roots, pins, drops, aligns = [], {}, set(), {}
    for line in open(path):
        line = line.split("#", 1)[0].strip()
        if not line:
            continue
        w = line.split()
        if w[0] == "pin":
            g, a, v = w[1].split(":"); pins[(g, a)] = v
        elif w[0] == "align":  # every artifact of the group at one version, unless pinned
            aligns[w[1]] = w[2]
        elif w[0] == "drop":
            g, a = w[1].split(":"); drops.add((g, a))
        else:
            g, a, v = w[0].split(":")
            roots.append(((g, a), v, w[1] if len(w) > 1 else "compile"))
            pins.setdefault((g, a), v)
    return roots, AlignedPins(pins, aligns), drops


class AlignedPins(dict):
    """Explicit pins first, then the group's aligned version (Gradle's group alignment)."""
    def __init__(self, pins, aligns):
        super().__init__(pins); self.aligns = aligns
    def get(self, ga, default=None):
        if dict.__contains__(self, ga):
            return dict.__getitem__(self, ga)
        return self.aligns.get(ga[0], default)

def dropped(ga, drops):
    return ga in drops or (ga[0], "*") in drops or any(
        d[1] == "*" and d[0].endswith(".*") and ga[0].startswith(d[0][:-1]) for d in drops)

def excluded(ga, excl):
    return any((eg in ("*", ga[0])) and (ea in ("*", ga[1])) for eg, ea in excl)

# ---------------------------------------------------------------- resolution
def resolve(roots, pins, drops):
    selected = {ga: v for ga, v, _ in roots}
    for it in range(30):
        proposals = {}
        seen = set()
        stack = [(ga, frozenset()) for ga, _, _ in roots]
        # prefetch every reachable POM level by level
        while stack:
            fetch_poms({(ga[0], ga[1], selected[ga]) for ga, _ in stack})
            nxt = []
            for ga, excl in stack:
                if (ga, excl) in seen:
                    continue
                seen.add((ga, excl))
                m = model(ga[0], ga[1], selected[ga])
                if m is None:
                    continue
                for dg, da, dv, dex in m["deps"]:
                    d = (dg, da)
                    if dropped(d, drops) or excluded(d, excl):
                        continue
                    proposals.setdefault(d, set()).add(dv)
                    if d not in selected:
                        selected[d] = pins.get(d, dv)
                    nxt.append((d, excl | dex))
            stack = nxt
        changed = False
        for d, vs in proposals.items():
            want = pins.get(d) or vmax(vs | {selected[d]} if d in selected else vs)
            if selected.get(d) != want:
                selected[d] = want; changed = True
        if not changed:
            return selected, proposals
    sys.exit("resolution did not converge")

def reachable(starts, selected, drops):
    out, stack = set(), [(ga, frozenset()) for ga in starts]
    seen = set()
    while stack:
        ga, excl = stack.pop()
        if (ga, excl) in seen:
            continue
        seen.add((ga, excl)); out.add(ga)
        m = model(ga[0], ga[1], selected[ga])
        if m is None:
            continue
        for dg, da, _, dex in m["deps"]:
            d = (dg, da)
            if not dropped(d, drops) and not excluded(d, excl) and d in selected:
                stack.append((d, excl | dex))
    return out

def main():
    cfg = os.path.join(HERE, "deps.txt")
    roots, pins, drops = read_config(cfg)
    selected, proposals = resolve(roots, pins, drops)
    main_set = reachable([ga for ga, _, s in roots if s == "compile"], selected, drops)
    prov_set = reachable([ga for ga, _, s in roots if s == "provided"], selected, drops) - main_set
    all_set = reachable([ga for ga, _, s in roots], selected, drops)
    lines = []
    notes = []
    for ga in sorted(all_set):
        v = selected[ga]
        m = model(ga[0], ga[1], v)
        t = artifact_type(ga[0], ga[1], v, m)
        if t is None:
            continue
        scope = "compile" if ga in main_set else ("provided" if ga in prov_set else "test")
        vs = proposals.get(ga, set()) - {v}
        if vs and vcmp(vmax(vs), v) > 0:
            notes.append(f"{ga[0]}:{ga[1]} pinned {v}, graph asked up to {vmax(vs)}")
        typ = "" if t == "jar" else f"<type>{t}</type>"
        sc = "" if scope == "compile" else f"<scope>{scope}</scope>"
        lines.append(f"    <dependency><groupId>{ga[0]}</groupId><artifactId>{ga[1]}</artifactId>"
                     f"<version>{v}</version>{typ}{sc}<exclusions><exclusion><groupId>*</groupId>"
                     f"<artifactId>*</artifactId></exclusion></exclusions></dependency>")
    block = "\n".join(lines)
    pom = os.path.join(ROOT, "pom.xml")
    text = open(pom).read()
    begin, end = "<!-- BEGIN GENERATED by tools/lock-deps.py from deps.txt -->", "<!-- END GENERATED -->"
    i, j = text.index(begin) + len(begin), text.index(end)
    text = text[:i] + "\n" + block + "\n    " + text[j:]
    open(pom, "w").write(text)
    n_aar = sum(1 for l in lines if "<type>aar</type>" in l)
    print(f"wrote {len(lines)} dependencies ({n_aar} AARs) into pom.xml")
    for n in notes:
        print("  note:", n)

if __name__ == "__main__":
    main()
