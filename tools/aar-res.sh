#!/bin/bash
# Unzip AARs, put their classes on the class path, compile app + AAR resources with aapt2.
# usage: aar-res.sh <basedir> <builddir>
set -euo pipefail
BASE="$1"; T="$2"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
AAPT2=/usr/lib/android-sdk/build-tools/debian/aapt2
GEN="$T/generated-sources/aapt"
OUT="$T/aar"; FLAT="$T/aapt2-flat"
rm -rf "$OUT" "$GEN" "$FLAT"; mkdir -p "$OUT/main" "$OUT/test" "$GEN" "$FLAT" "$T/classes" "$T/test-classes"

# main-scope AARs -> target/classes ; test-only AARs (androidx.test:monitor ...) -> target/test-classes
for f in "$T"/aar-files/all/*.aar; do
  n=$(basename "$f" .aar)
  if [ -f "$T/aar-files/main/$n.aar" ]; then scope=main; cls="$T/classes"; else scope=test; cls="$T/test-classes"; fi
  d="$OUT/$scope/$n"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    case "$n" in
      caldroid-*) java -cp "$T/tools/asm.jar:$T/tools/asm-commons.jar:$T/tools/asm-tree.jar" "$BASE/tools/Jetify.java" "$j" "$cls" ;;
      *) unzip -q -o "$j" -d "$cls" ;;
    esac
  done
done
rm -f "$T"/classes/META-INF/*.SF "$T"/classes/META-INF/*.RSA "$T"/classes/META-INF/*.DSA

# compile each library's res, lowest priority first (aapt2 -R: later overlays win), app last
R=(); P=()
for d in "$OUT"/main/*; do
  n=$(basename "$d")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    "$AAPT2" compile --dir "$d/res" -o "$FLAT/$n.zip"
    R+=(-R "$FLAT/$n.zip")
  fi
  if [ -s "$d/R.txt" ]; then
    P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
python3 "$BASE/tools/public-ids.py" "$BASE"
"$AAPT2" compile --dir "$BASE/src/main/res" -o "$FLAT/app.zip"
R+=(-R "$FLAT/app.zip")
EXTRA=$(IFS=:; echo "${P[*]}")

"$AAPT2" link -I "$FRAMEWORK" --manifest "$BASE/src/main/AndroidManifest.xml" \
  --auto-add-overlay --non-final-ids --no-version-vectors \
  --java "$GEN" --extra-packages "$EXTRA" \
  -o "$T/resources.ap_" "${R[@]}"
# the app keeps its hand-written R.java (ids pinned by res/values/public.xml)
rm -rf "$GEN/fi/dallatra/ape"
echo "aapt2: $(find "$GEN" -name R.java | wc -l) library R classes, $T/resources.ap_"
