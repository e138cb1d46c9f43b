#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (exec-maven-plugin), after maven-dependency-plugin
# has copied every AAR to target/aar/{main,test}/<groupId>.<artifactId>.aar.
#  1. unzips each AAR next to itself and merges its classes.jar (+ libs/*.jar) into
#     target/classes (main) or target/test-classes (test-scoped AARs such as
#     androidx.test:monitor), so kotlinc, javac and surefire see them
#     (Maven puts no AAR on a class path);
#  2. runs Debian's aapt (v1) over the app's res/ plus every AAR's res/, writing
#     R.java for cz.syredex.pro and for every library package that has an R
#     (--extra-packages) and the binary resource table target/resources.ap_
#     that Robolectric loads (see src/test/resources-filtered).
set -euo pipefail
base=${1:?basedir}; out=${2:?build dir}
app_pkg=${APP_PACKAGE:-cz.syredex.pro}
aar=$out/aar
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$fw" ] || { echo "$fw missing: apt-get install -y android-framework-res" >&2; exit 1; }

# AndroidX res/ is written for aapt2 and Android 12+; Debian's aapt is v1 and its
# framework-res.apk is Android 10 (API 29). Three rewrites make aapt v1 accept it:
fix_res() { # $1 = an unpacked res/ dir
  find "$1" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
    -e '/<attr name="android:lStar"[[:space:]]*\/>/d'
  # <id name=../>: aapt2-only syntax; format= on an android: attr: "already defined";
  # android:lStar (API 31) is missing from framework-res 29 (R.java gets an alias below).
}

unpack() { # $1 = dir holding *.aar, $2 = class output dir
  local f d j n stamp
  mkdir -p "$2/.aar-merged"
  for f in "$1"/*.aar; do
    [ -f "$f" ] || continue
    d=${f%.aar}; n=$(basename "$d")
    stamp="$2/.aar-merged/$n"              # lives in the class dir: gone when that is cleaned
    [ -d "$d" ] && [ "$stamp" -nt "$f" ] && continue     # already unpacked and merged
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$f" -d "$d" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || true
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$2"   # keep META-INF/*.kotlin_module: kotlinc needs them
    done
    [ -d "$d/res" ] && fix_res "$d/res"
    touch "$stamp"
  done
}
unpack "$aar/main" "$out/classes"
unpack "$aar/test" "$out/test-classes"

# aapt: the app's res first (it wins), then each library's res (--auto-add-overlay)
res=(-S "$base/src/main/res")
pkgs=()
for d in "$aar"/main/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] || continue                       # no R class in this library
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
rdir=$out/generated-sources/r
rm -rf "$rdir"; mkdir -p "$rdir"
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")   # Robolectric reads assets from the apk
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" ${assets[@]+"${assets[@]}"} \
  -I "$fw" -J "$rdir" -F "$out/resources.ap_" \
  --custom-package "$app_pkg" --extra-packages "cz.syredex${extra:+:$extra}"
# androidx.core reads R.styleable.ColorStateListItem_android_lStar: alias it to app:lStar;
# and drop aapt's javadoc (85% of R.java's 1.4 MB a package) to keep kotlinc/javac fast
find "$rdir" -name R.java -print0 | xargs -0 -r perl -0pi -e \
  's#/\*.*?\*/##gs; s#\n\s*\n#\n#g; s#^(\s*public static (?:final )?int )ColorStateListItem_lStar\s*=\s*(\d+);#$&\n$1ColorStateListItem_android_lStar = $2;#m'
